// Stand-in for the image selector library's MultiImageSelectorActivity: lists the pictures in the
// device's pictures folder (and, with show_camera, offers taking one). In single mode a tap answers
// that picture; in multi mode taps toggle up to max_select_count pictures and 完成 answers them.
// The answer is RESULT_OK with select_result, an ArrayList of file paths.
package com.byl.imageselector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MultiImageSelectorActivity extends Activity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	private static final int REQUEST_CAMERA = 100;

	private int maxCount;
	private int mode;
	private final ArrayList<File> images = new ArrayList<File>();
	private final ArrayList<String> selected = new ArrayList<String>();
	private Button btnConfirm;
	private BaseAdapter adapter;
	private int thumbSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		thumbSize = Math.round(64 * getResources().getDisplayMetrics().density);

		collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextSize(18);
		title.setPadding(thumbSize / 4, 0, 0, 0);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		if (showCamera) {
			Button btnCamera = new Button(this);
			btnCamera.setText("拍照");
			btnCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(MultiImageSelectorActivity.this, "没有可用的相机", Toast.LENGTH_SHORT).show();
					}
				}
			});
			bar.addView(btnCamera);
		}
		if (mode == MODE_MULTI) {
			btnConfirm = new Button(this);
			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWithResult();
				}
			});
			bar.addView(btnConfirm);
			updateConfirm();
		}
		root.addView(bar);

		ListView list = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("没有图片");
		empty.setGravity(Gravity.CENTER);
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		list.setEmptyView(empty);
		adapter = new ImageAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = images.get(position).getAbsolutePath();
				if (mode != MODE_MULTI) {
					selected.clear();
					selected.add(path);
					finishWithResult();
					return;
				}
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < maxCount) {
					selected.add(path);
				} else {
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
				updateConfirm();
				adapter.notifyDataSetChanged();
			}
		});
		setContentView(root);
	}

	/** A taken picture is saved in the app's pictures folder and answered at once. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		if (bitmap == null) {
			return;
		}
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File file = new File(dir != null ? dir : getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mode != MODE_MULTI || selected.size() >= maxCount) {
			selected.clear();
		}
		selected.add(file.getAbsolutePath());
		finishWithResult();
	}

	private void collect(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase(Locale.US);
			if (f.isDirectory()) {
				collect(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
				images.add(f);
			}
		}
	}

	private void updateConfirm() {
		btnConfirm.setText("完成(" + selected.size() + "/" + maxCount + ")");
		btnConfirm.setEnabled(!selected.isEmpty());
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(selected));
		setResult(RESULT_OK, data);
		finish();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(MultiImageSelectorActivity.this);
				row.setGravity(Gravity.CENTER_VERTICAL);
				int pad = thumbSize / 8;
				row.setPadding(pad, pad, pad, pad);
				ImageView thumb = new ImageView(MultiImageSelectorActivity.this);
				thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
				row.addView(thumb, new LinearLayout.LayoutParams(thumbSize, thumbSize));
				TextView name = new TextView(MultiImageSelectorActivity.this);
				name.setPadding(pad * 2, 0, pad * 2, 0);
				row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				CheckBox check = new CheckBox(MultiImageSelectorActivity.this);
				check.setClickable(false);
				check.setFocusable(false);
				check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
				row.addView(check);
			}
			File file = images.get(position);
			((ImageView) row.getChildAt(0)).setImageBitmap(thumbnail(file));
			((TextView) row.getChildAt(1)).setText(file.getName());
			((CheckBox) row.getChildAt(2)).setChecked(selected.contains(file.getAbsolutePath()));
			return row;
		}

		private Bitmap thumbnail(File file) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(file, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= thumbSize && options.outHeight / (sample * 2) >= thumbSize) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return decode(file, options);
		}

		private Bitmap decode(File file, BitmapFactory.Options options) {
			try {
				FileInputStream in = new FileInputStream(file);
				try {
					return BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
		}
	}
}
