/*
 * A screen showing a chat contact's name and avatar. It offers a do-not-disturb toggle, a
 * clear-history action for that conversation, and a report button. UserName and UserID come from
 * the intent extras, and UserID keys both the avatar lookup and the conversation deletion. The
 * toggle and the clear action share one lazily created ProgressDialog: it is shown before a worker
 * thread starts and is dismissed back on the UI thread. Clearing the history returns RESULT_OK and
 * finishes; the toggle stays on screen.
 */
package com.garvaza.cruise.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.pindai.R;

/**
 * app用户进入用户信息
 */
public class ChatUserInfo extends BaseActivity {
	private TextView btnBack,btnInvitation;
	private TextView tvName;
	private ImageView imgHead;
	private String UserID;
	/**
	 * The block and unblock images form a pair; exactly one is visible, and the click handler
	 * reads the block image's visibility to decide which way to flip.
	 */
	private ImageView iv_switch_block_groupmsg;
	private ImageView iv_switch_unblock_groupmsg;
	private RelativeLayout rl_switch_block_groupmsg;
	private RelativeLayout clear_all_history;
	private Button btnReport;
	/**
	 * Created on the first toggle or clear and reused afterwards; setCanceledOnTouchOutside(false)
	 * keeps outside taps from hiding it while work runs.
	 */
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_chat);
		findView(); 
		btnBack.setOnClickListener(listener);
		
		// getExtras must be non-null and should hold UserName and UserID; a missing UserID leaves
		// the avatar lookup and the deletion without a key.
		String UserName = getIntent().getExtras().getString("UserName");
		tvName.setText(UserName);
		UserID = getIntent().getExtras().getString("UserID");
		rl_switch_block_groupmsg.setOnClickListener(listener);
		clear_all_history.setOnClickListener(listener);
		btnReport.setOnClickListener(listener);
		btnInvitation.setOnClickListener(listener);//邀请添加好友暂不做
		EaseUserUtils.setUserAvatar(getBaseContext(),UserID,imgHead);//环信的方法根据成员名称从本地取头像
		new loadAsyncTask().execute();
	}
	private void findView() {
		btnBack = (TextView)findViewById(R.id.btnBack);
		tvName = (TextView)findViewById(R.id.tvName);
		btnInvitation = (TextView)findViewById(R.id.btnInvitation);
		imgHead= (ImageView)findViewById(R.id.imgHead);		
		iv_switch_block_groupmsg=(ImageView)findViewById(R.id.iv_switch_block_groupmsg);//打开
		iv_switch_unblock_groupmsg=(ImageView)findViewById(R.id.iv_switch_unblock_groupmsg);//关闭
		rl_switch_block_groupmsg=(RelativeLayout)findViewById(R.id.rl_switch_block_groupmsg);//免打扰
		clear_all_history=(RelativeLayout)findViewById(R.id.clear_all_history);//清楚记录
		btnReport = (Button)findViewById(R.id.btnReport);//举报
	}
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				finish();
				break;
			case R.id.rl_switch_block_groupmsg://屏蔽消息
				// A visible block image means the switch is on, so this branch turns it off; the
				// else branch does the reverse.
				if (iv_switch_block_groupmsg.getVisibility() == View.VISIBLE) {
                		if (progressDialog == null) {
                            progressDialog = new ProgressDialog(ChatUserInfo.this);
                            progressDialog.setCanceledOnTouchOutside(false);
                        }
                        progressDialog.setMessage(getString(R.string.waiting));
                        progressDialog.show();
					
	                	new Thread(new Runnable() {
							public void run() {
								try {
									// Views may only be changed on the main thread, so the worker
									// thread posts the image swap and the dismissal back through
									// runOnUiThread.
									runOnUiThread(new Runnable() {
										public void run() {
											iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
											iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
											progressDialog.dismiss();
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											progressDialog.dismiss();
											Show(getString(R.string.option_error));
										}
									});
								}
							}
						}).start();
					 
				} else {
					if (progressDialog == null) {
	                    progressDialog = new ProgressDialog(ChatUserInfo.this);
	                    progressDialog.setCanceledOnTouchOutside(false);
	                }
	                progressDialog.setMessage(getString(R.string.waiting));
	                progressDialog.show();
					
					new Thread(new Runnable() {
						public void run() {
							try {
								runOnUiThread(new Runnable() {
										public void run() {
											iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
											iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
											progressDialog.dismiss();
										}
								});
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											progressDialog.dismiss();
											Show(getString(R.string.message_forbid_error));
										}
									});
								}
							}
						}).start();
					
                }
				break;
			case R.id.clear_all_history://删除聊天记录
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(ChatUserInfo.this);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.setMessage(getString(R.string.waiting));
				progressDialog.show();
				
				new Thread(new Runnable() {
					public void run() {
						try {
							//清空聊天记录
							EMChatManager.getInstance().deleteConversation(UserID, false);//false为单聊, true为群聊
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									// RESULT_OK tells a caller that started this screen for a
									// result that the history was cleared.
									setResult(Activity.RESULT_OK);
									finish();
								}
							});
						} catch (final Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
									Show(getString(R.string.option_error));
								}
							});
						}
					}
				}).start();
				break;
			case R.id.btnReport://举报
                // Only a success message is shown; this handler sends no report request.
                Show(getString(R.string.report_success));
				break;
			default:
				break;
			}
		}
	};
	private class loadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
		  public loadAsyncTask() {
		  }
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}
	
		@Override
		protected void onPostExecute(Boolean result) { 	   
			super.onPostExecute(result);
		}
	}

	
}
