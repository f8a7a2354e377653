/*
 * Auto-advancing image carousel. start builds one ImageView per URL, loads each through the shared
 * ImageLoader, adds one indicator dot per page, and installs an adapter that serves those same
 * views. A single Handler reposts turnRunnable every switchTime ms to move to the next page. A
 * touch-down cancels it, lifting the finger restarts the full delay, and window attach and detach
 * resume or stop it. Page changes from swipes or timer turns reach showPage through
 * onPageSelected, which repaints the dots and the caption. start can be called again: it cancels
 * the pending turn and replaces all pages.
 */
package com.garvaza.cruise.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvaza.cruise.utils.GarvazaConstans;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图：按网址加载图片，每隔switchTime毫秒翻一页，下方圆点指示当前页
 */
public class MyPagerGalleryView extends ViewPager {

	public interface MyOnItemClickListener {
		void onItemClick(int curIndex);
	}

	private MyOnItemClickListener myOnItemClickListener;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private LinearLayout ovalLayout;
	private int focusedId;
	private int normalId;
	private List<String> txtList;
	private TextView adgalleryTxt;
	private int switchTime;
	/**
	 * Set only by start. Until then touch and attach never schedule turns, so a gallery that was
	 * never started stays still.
	 */
	private boolean started;
	private final Handler handler = new Handler();
	/**
	 * Reposts itself on each run, so one post keeps the carousel turning until removeCallbacks.
	 * The modulo wraps the last page to the first: with 3 pages, item 2 goes to (2+1)%3 = 0. With
	 * 0 or 1 page it only reschedules.
	 */
	private final Runnable turnRunnable = new Runnable() {
		@Override
		public void run() {
			if (imageViews.size() > 1) {
				setCurrentItem((getCurrentItem() + 1) % imageViews.size());
			}
			handler.postDelayed(this, switchTime);
		}
	};

	public MyPagerGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Catches page changes from swipes and timer turns alike, keeping dots and caption in
		// step.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
	}

	/**
	 * @param urlList 图片网址
	 * @param drawables 各页加载完成前显示的图片，可为null
	 * @param switchTime 翻页间隔（毫秒）
	 * @param ovalLayout 放圆点的布局，可为null
	 * @param focusedId 当前页圆点
	 * @param normalId 其它页圆点
	 * @param txtList 各页标题，可为null
	 * @param adgalleryTxt 显示标题的TextView，可为null
	 */
	public void start(Context context, List<String> urlList, Drawable[] drawables, int switchTime,
			LinearLayout ovalLayout, int focusedId, int normalId, List<String> txtList, TextView adgalleryTxt) {
		// Drops any turn pending from an earlier start, so two timers never run together.
		handler.removeCallbacks(turnRunnable);
		this.switchTime = switchTime;
		this.ovalLayout = ovalLayout;
		this.focusedId = focusedId;
		this.normalId = normalId;
		this.txtList = txtList;
		this.adgalleryTxt = adgalleryTxt;

		// A fresh list on each call. The adapter reads imageViews live, so the old pages are gone
		// once the new adapter is set.
		imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < urlList.size(); i++) {
			// A per-iteration copy of i, so each click reports its own page index.
			final int index = i;
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder is optional per page. A shorter array or a null entry leaves that
			// page blank until the loader finishes.
			if (drawables != null && i < drawables.length && drawables[i] != null) {
				imageView.setImageDrawable(drawables[i]);
			}
			ImageLoader.getInstance().displayImage(urlList.get(i), imageView, GarvazaConstans.optionsBanner);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myOnItemClickListener != null) {
						myOnItemClickListener.onItemClick(index);
					}
				}
			});
			imageViews.add(imageView);
		}

		if (ovalLayout != null) {
			// Clears dots from a previous start so their count matches the new page count.
			ovalLayout.removeAllViews();
			// A 4 dp side margin in pixels: at density 2.0 this is 8 px on each side of every dot.
			int margin = (int) (4 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < imageViews.size(); i++) {
				ImageView dot = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(margin, 0, margin, 0);
				ovalLayout.addView(dot, params);
			}
		}

		setAdapter(new GalleryAdapter());
		// setAdapter reports no selection, so page 0's dots and caption are painted here. This
		// also gives the fresh dots, created without an image, their first images.
		showPage(0);
		started = true;
		// The first turn comes one full switchTime after start.
		handler.postDelayed(turnRunnable, switchTime);
	}

	public void setMyOnItemClickListener(MyOnItemClickListener myOnItemClickListener) {
		this.myOnItemClickListener = myOnItemClickListener;
	}

	private void showPage(int position) {
		// Casts every child to ImageView, which holds because start fills ovalLayout only with
		// dots.
		if (ovalLayout != null) {
			for (int i = 0; i < ovalLayout.getChildCount(); i++) {
				((ImageView) ovalLayout.getChildAt(i)).setImageResource(i == position ? focusedId : normalId);
			}
		}
		// Captions are optional and may be fewer than the pages. Positions without one keep the
		// previous text.
		if (adgalleryTxt != null && txtList != null && position < txtList.size()) {
			adgalleryTxt.setText(txtList.get(position));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时不自动翻页
		if (started) {
			// The timer is cancelled on DOWN and re-armed with a full delay on UP or CANCEL. A
			// held finger never sees the page jump, and each page stays at least switchTime after
			// release.
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				handler.removeCallbacks(turnRunnable);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(turnRunnable);
				handler.postDelayed(turnRunnable, switchTime);
				break;
			}
		}
		// Touches still go to ViewPager, so swiping works as usual.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-arms turning when the view returns to a window, since detaching removed the callback.
		if (started) {
			handler.removeCallbacks(turnRunnable);
			handler.postDelayed(turnRunnable, switchTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting runnable once the view leaves the window, so it does not keep
		// running and keep holding this view.
		handler.removeCallbacks(turnRunnable);
		super.onDetachedFromWindow();
	}

	/**
	 * Serves the ImageViews built by start instead of inflating new ones. Each view is its own key
	 * object, which isViewFromObject compares by identity.
	 */
	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so destroyItem must remove it before ViewPager asks
			// for the same position again.
			View view = imageViews.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
