/*
 * End-to-end Robolectric tests of the customer-service screens against the test backend and the
 * in-process IM manager. openChat drives the home page's service button into a ChatActivity. rows
 * reads what a list's adapter would show, and settle waits for screens whose work finishes on
 * another thread. The tests use start, next, login and idle from JobTest to pass each screen's
 * Intent to the next.
 */
package com.easemob.helpdeskdemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.helpdeskdemo.DemoApplication;
import com.garvaza.JobTest;
import com.garvaza.cruise.fragment.ChatUserInfo;
import com.garvaza.cruise.fragment.MainActivity;
import com.garvaza.pindai.R;
import com.garvaza.server.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Customer-service chat from the home page's service button, its info screen and the left messages. */
public class HelpdeskJobsTest extends JobTest {

	/** The home page's service button, as a logged-in user taps it in a fresh app (the IM session
	 * outlives a test); gives the chat it opens. */
	static ActivityController<ChatActivity> openChat(int user) {
		// Logging out first makes each chat open as this test's user, not one left logged in by an
		// earlier test.
		EMChatManager.getInstance().logout(null);
		login(user);
		MainActivity home = start(MainActivity.class, new Intent());
		idle();
		home.findViewById(R.id.iv_service).performClick();
		Intent next = next(home);
		// Checks that the button really targets the chat screen before building it from that same
		// Intent.
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		// setup takes the activity through create, start and resume, so its list and buttons are
		// live.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, next).setup();
		idle();
		return chat;
	}

	/** The texts of the list's rows, as the list shows them. */
	static String rows(ListView list, int textId) {
		StringBuilder sb = new StringBuilder();
		// Builds each row through getView with no recycled view, as the list would. Rows "a" and
		// "b" give "a|b|", and no adapter or no rows give the empty string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText()).append('|');
		}
		return sb.toString();
	}

	/** Lets a screen's worker thread post back to the main thread. */
	static void settle(Activity a, int id, int visibility) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart (about 2 s), until the view has the wanted visibility
		// or the screen finishes. It does not fail on timeout; the asserts after it do.
		for (int i = 0; i < 100 && a.findViewById(id).getVisibility() != visibility && !a.isFinishing(); i++) {
			Thread.sleep(20);
			// Each pass runs the main looper so results posted from the worker can land.
			idle();
		}
	}

	@Test
	public void chatWithTheServiceThenClearTheHistory() throws Exception {
		ChatActivity chat = openChat(TestBackend.newUser()).get();
		ListView list = (ListView) chat.findViewById(R.id.listView);
		((EditText) chat.findViewById(R.id.etContent)).setText("你好，请问怎么下单？");
		chat.findViewById(R.id.btnSend).performClick();
		idle();
		// Sending adds the user's text as the only row and empties the input.
		assertEquals("你好，请问怎么下单？|", rows(list, R.id.tvContent));
		assertEquals("", ((EditText) chat.findViewById(R.id.etContent)).getText().toString());

		chat.findViewById(R.id.btnUserInfo).performClick();
		Intent open = shadowOf(chat).getNextStartedActivity();
		ChatUserInfo info = start(ChatUserInfo.class, open);
		assertEquals("客服", ((TextView) info.findViewById(R.id.tvName)).getText().toString());
		info.findViewById(R.id.rl_switch_block_groupmsg).performClick();
		// The block switch swaps its two images once the worker is done.
		settle(info, R.id.iv_switch_unblock_groupmsg, View.VISIBLE);
		assertEquals(View.INVISIBLE, info.findViewById(R.id.iv_switch_block_groupmsg).getVisibility());
		info.findViewById(R.id.btnReport).performClick();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.clear_all_history).performClick();
		// Clearing history finishes the info screen, which settle also accepts as done.
		settle(info, R.id.clear_all_history, View.GONE);
		assertTrue(info.isFinishing());
		// The info screen was started apart from the chat, so its result is handed back through
		// receiveResult. The chat then shows no rows.
		shadowOf(chat).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("", rows(list, R.id.tvContent));
	}

	@Test
	public void leaveAMessageAndSeeItListed() {
		ChatActivity chat = openChat(TestBackend.newUser()).get();
		chat.findViewById(R.id.tvLeaveMsg).performClick();
		ActivityController<ShowLeaverMessageListActivity> lc = Robolectric.buildActivity(
				ShowLeaverMessageListActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
		idle();
		ShowLeaverMessageListActivity tickets = lc.get();
		// A new user has no tickets yet, so the empty view shows.
		assertEquals(View.VISIBLE, tickets.findViewById(R.id.rlNoData).getVisibility());

		tickets.findViewById(R.id.tv_sendLeaverMsg).performClick();
		NewLeaverMsgAvtivitys form = start(NewLeaverMsgAvtivitys.class, shadowOf(tickets).getNextStartedActivity());
		((EditText) form.findViewById(R.id.etName)).setText("王五");
		((EditText) form.findViewById(R.id.etPhone)).setText("13911112222");
		((EditText) form.findViewById(R.id.etContent)).setText("发票怎么开？");
		form.findViewById(R.id.btnSubmit).performClick();
		idle();
		assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());

		// Pausing and resuming the list screen makes it fetch again, now with the new ticket.
		lc.pause().resume();
		idle();
		ListView list = (ListView) tickets.findViewById(R.id.listView);
		assertEquals("王五|", rows(list, R.id.tvName));
		assertEquals("13911112222|", rows(list, R.id.tvLiuYanTel));

		// turned, the screen still holds one ticket list
		lc.recreate();
		idle();
		// A recreate must not add a second copy of the ticket list into the frame.
		assertEquals(1, ((ViewGroup) lc.get().findViewById(R.id.frame)).getChildCount());
	}

	@Test
	public void emptyTextIsNotSentAndTheServiceReplyShowsOnTheLeft() {
		int user = TestBackend.newUser();
		ChatActivity chat = openChat(user).get();
		chat.findViewById(R.id.btnSend).performClick();
		// An empty input only shows a toast, and nothing is added to the list.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) chat.findViewById(R.id.listView);
		assertEquals(0, list.getAdapter().getCount());

		// The chat's service account, as the home page passed it.
		String service = chat.getIntent().getStringExtra("userId");
		EMChatManager im = EMChatManager.getInstance();
		// Plays the service side: log in as the service, send to this user, then log back in as
		// the user so the reply is waiting in their chat.
		im.login(service, "", callback);
		im.sendMessage(new EMMessage(String.valueOf(user), "您好，有什么可以帮您？"), callback);
		im.login(String.valueOf(user), "", callback);
		idle();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("您好，有什么可以帮您？", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
		// Incoming messages use the left-hand avatar and hide the right one.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgLeft).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.imgRight).getVisibility());
	}

	@Test
	public void aMessageNeedsContentAndAPhoneOrMailAndShowsItsReply() {
		// Starts logged out to reach the first check.
		DemoApplication.getInstance().setUserName(null);
		NewLeaverMsgAvtivitys form = start(NewLeaverMsgAvtivitys.class, new Intent());
		// Validation runs in order: login, then content, then phone or mail. Each failing tap
		// leaves the form open.
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请先登录账户", ShadowToast.getTextOfLatestToast());
		login(TestBackend.newUser());
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.etContent)).setText("在吗");
		form.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请留下电话或邮箱", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());

		// User 11's first ticket in the test backend has a reply, and its detail dialog shows both
		// the question and the replier.
		login(11);
		ShowLeaverMessageListActivity tickets = start(ShowLeaverMessageListActivity.class, new Intent());
		idle();
		ListView list = (ListView) tickets.findViewById(R.id.listView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.tvMore).performClick();
		idle();
		String details = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(details, details.contains("下单后多久能收到货？"));
		assertTrue(details, details.contains("客服小拼"));
	}

	/**
	 * Ignores every outcome; the tests check results through idle and the screens instead of
	 * through callbacks.
	 */
	static final EMCallBack callback = new EMCallBack() {
		public void onSuccess() {
		}

		public void onError(int code, String message) {
		}

		public void onProgress(int progress, String status) {
		}
	};
}
