// Stand-in for the IM UI kit's EaseUserUtils: shows an IM account's avatar. This IM stand-in keeps
// no pictures, so the avatar is drawn locally: a coloured disc with the account's first character.
package com.easemob.easeui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class EaseUserUtils {

	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String name = username == null ? "" : username;
		float[] hsv = { (name.hashCode() & 0x7fffffff) % 360, 0.5f, 0.8f };
		paint.setColor(Color.HSVToColor(hsv));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		if (name.length() > 0) {
			paint.setColor(Color.WHITE);
			paint.setTextSize(size / 2f);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics fm = paint.getFontMetrics();
			canvas.drawText(name.substring(0, name.offsetByCodePoints(0, 1)), size / 2f,
					size / 2f - (fm.ascent + fm.descent) / 2f, paint);
		}
		imageView.setImageBitmap(bitmap);
	}
}
