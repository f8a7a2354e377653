/*
 * Extends the support pull-to-refresh layout with load-more. After the first layout it finds the
 * first AbsListView inside it, depth first, and tries load when that list's last row is visible or
 * when an upward swipe ends. load runs the listener only when the list and its parents up to this
 * layout are all at their bottom and the mLoading and mCanLoad gates are open. It then closes
 * mLoading itself, so callers must reopen it with setLoading(false) when their data arrives.
 * setMode(null) turns off both gestures.
 */
package com.garvaza.cruise.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * 下拉刷新，列表滑到底部时加载更多。
 * 列表是包在本控件里的第一个AbsListView（子控件或更深层）。
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	/** BOTH：下拉刷新和上拉加载都可用；null：都不可用 */
	public enum Mode {
		BOTH
	}

	public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	private OnLoadListener mOnLoadListener;
	private Mode mMode = Mode.BOTH;
	// 列表不满一屏时是否也加载
	private boolean mLoadNoFull;
	// 还有更多数据可加载
	private boolean mCanLoad = true;
	/**
	 * Set by load before calling onLoad and cleared only by setLoading, so a load cannot start
	 * twice while one is pending.
	 */
	private boolean mLoading;
	/**
	 * Looked up in onLayout once children exist. It stays null if none is an AbsListView, and load
	 * then does nothing.
	 */
	private AbsListView mListView;
	private final int mTouchSlop;
	private float mDownY;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setColor(int color1, int color2, int color3, int color4) {
		setColorSchemeResources(color1, color2, color3, color4);
	}

	public void setMode(Mode mode) {
		mMode = mode;
		// A null mode also disables the superclass, so the pull-down gesture stops too.
		setEnabled(mode != null);
	}

	public void setLoadNoFull(boolean loadNoFull) {
		mLoadNoFull = loadNoFull;
	}

	public void setCanLoad(boolean canLoad) {
		mCanLoad = canLoad;
	}

	public void setLoading(boolean loading) {
		mLoading = loading;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mListView == null) {
			// Searched only until found, so a list added later is picked up on a later layout.
			mListView = findListView(this);
			if (mListView != null) {
				// Takes the list's single scroll listener slot, so a listener set elsewhere on the
				// list is replaced.
				mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// True once the last row is on screen: first 10, 6 visible and 16 in total
						// gives 16 >= 16. It fires on every scroll callback there, and load's
						// gates stop repeats.
						if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
							load();
						}
					}
				});
			}
		}
	}

	@Override
	public boolean canChildScrollUp() {
		// The superclass checks its direct child, but the list may sit deeper, so it is asked too.
		// This keeps pull-down from stealing an upward scroll of the list.
		return super.canChildScrollUp() || (mListView != null && mListView.canScrollVertically(-1));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The superclass handles the refresh gesture first. The bookkeeping here never consumes
		// events.
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 上拉
			if (mDownY - ev.getY() > mTouchSlop) {
				// The finger moved up more than the touch slop: with a slop of 24 px, down at 800
				// and up at 760 gives 40 > 24.
				load();
			}
			break;
		}
		return handled;
	}

	private void load() {
		if (mOnLoadListener == null || mMode == null || !mCanLoad || mLoading || isRefreshing()
				|| mListView == null || mListView.getCount() == 0) {
			return;
		}
		// 列表及其外层直到本控件都已滑到底部
		boolean full = false;
		// Walks from the list up through its parents to this layout. Any view still able to scroll
		// down means the bottom is not reached yet. Any view able to scroll up marks the content
		// as longer than the screen.
		for (View v = mListView; v != this && v != null; v = (View) v.getParent()) {
			if (v.canScrollVertically(1)) {
				return;
			}
			if (v.canScrollVertically(-1)) {
				full = true;
			}
			// Stops at the hierarchy's root, whose parent is not a View, so the cast in the loop
			// step cannot fail.
			if (!(v.getParent() instanceof View)) {
				break;
			}
		}
		// Short content loads only after setLoadNoFull(true).
		if (!full && !mLoadNoFull) {
			return;
		}
		// Closed before the call, so a re-entry from inside onLoad is also refused.
		mLoading = true;
		mOnLoadListener.onLoad();
	}

	private static AbsListView findListView(ViewGroup group) {
		// Depth first in child order: a direct child list wins only if it comes before any group
		// that holds another list.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return (AbsListView) child;
			}
			if (child instanceof ViewGroup) {
				AbsListView list = findListView((ViewGroup) child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
