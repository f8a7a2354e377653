package com.garvaza.cruise.fragment;

import android.support.v4.app.Fragment;

import com.garvaza.cruise.widget.SwipeRefreshLayout;

/**
 * 页签基类
 */
public class BaseFragment extends Fragment {
	/**
	 * 下拉刷新控件，由子类在找到视图后赋值
	 */
	protected SwipeRefreshLayout mSwipeLayout;
}
