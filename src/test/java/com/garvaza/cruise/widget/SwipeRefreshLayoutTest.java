/*
 * Checks the load-more behaviour of SwipeRefreshLayout around a ListView inside a bare Robolectric
 * activity. Each test fills the list, forces a 480×800 layout pass and counts onLoad calls in the
 * loads field. A load is only triggered during a layout pass, so every scroll or flag change is
 * followed by layout().
 */
package com.garvaza.cruise.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Load-more: the list's pages are fetched when it reaches the bottom, once per page, and not
 * after the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {

	private Activity activity;
	private SwipeRefreshLayout swipe;
	private ListView list;
	private int loads;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		swipe = new SwipeRefreshLayout(activity, null);
		list = new ListView(activity);
		swipe.addView(list);
		swipe.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				loads++;
			}
		});
	}

	private void showRows(int count) {
		String[] rows = new String[count];
		for (int i = 0; i < count; i++) {
			rows[i] = "第" + i + "行";
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		layout();
	}

	private void layout() {
		// Without the explicit measure and layout the list would never be laid out, and the bottom
		// would never be detected.
		list.requestLayout();
		swipe.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		swipe.layout(0, 0, 480, 800);
	}

	private void scrollToBottom() {
		list.setSelection(list.getCount() - 1);
		layout();
	}

	@Test
	public void loadsWhenTheListReachesTheBottom() {
		showRows(50);
		assertEquals(0, loads);

		scrollToBottom();
		assertEquals(1, loads);
	}

	@Test
	public void doesNotLoadAgainWhileLoading() {
		showRows(50);
		scrollToBottom();
		// While the first load is still flagged as loading, another layout at the bottom does not
		// load again. setLoading(false) lets the next pass load.
		layout();
		assertEquals(1, loads);

		swipe.setLoading(false);
		layout();
		assertEquals(2, loads);
	}

	@Test
	public void doesNotLoadWhenItCannotLoad() {
		swipe.setCanLoad(false);
		showRows(50);
		scrollToBottom();
		assertEquals(0, loads);
	}

	@Test
	public void loadsAShortListOnlyWithLoadNoFull() {
		// Three rows do not fill 800 pixels, so the bottom is never reached by scrolling; only
		// setLoadNoFull(true) makes such a list load.
		showRows(3);
		assertEquals(0, loads);

		swipe.setLoadNoFull(true);
		layout();
		assertEquals(1, loads);
	}
}
