// Stand-in for the IM SDK's EMCallBack: the answer of an asynchronous IM call.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
