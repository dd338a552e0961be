/*
 * Sends push broadcasts through the receiver, checks the stored rows, the notification and the
 * badge on the main screen, then drives the message centre: reading, long-press selection, select
 * all, and delete. The two payload shapes differ: PUSH1 has its fields at the top level, while
 * PUSH2 carries them as an escaped JSON string inside Message. Messages are stored under
 * Constants.mUserId, which setUp sets to "1" and tearDown restores, so every read goes through
 * findByHuman("1"). open and leave move between the main screen and the message centre through
 * their lifecycles, so the badge can be checked after each visit.
 */
package com.qualaNo.wine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.qualaNo.wine.activity.MainActivity;
import com.qualaNo.wine.activity.MessageActivity;
import com.qualaNo.wine.bean.Message;
import com.qualaNo.wine.dao.DBHelper;
import com.qualaNo.wine.dao.MessageDao;
import com.qualaNo.wine.receiver.GetuiPushReceiver;
import com.qualaNo.wine.util.Constants;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Push messages are stored, notified and badged; the message centre reads, selects, deletes. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	private static final String PUSH1 = "{\"MessageType\":\"0\",\"Title\":\"到货\","
			+ "\"Message\":\"青山干红已到店\",\"CreatTime\":\"2024-03-01 10:00:00\"}";
	private static final String PUSH2 = "{\"MessageType\":\"1\",\"Message\":\"{\\\"Title\\\":\\\"活动\\\","
			+ "\\\"Message\\\":\\\"酱香节满300返酒钱\\\",\\\"CreatTime\\\":\\\"2024-03-02 09:00:00\\\"}\"}";
	private Application app;
	@Rule
	public final Run.Server server = new Run.Server();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// DBHelper keeps its handles in statics, opened by an earlier test's application.
		Field helper = DBHelper.class.getDeclaredField("helper");
		helper.setAccessible(true);
		((DBHelper) helper.get(null)).close();
		helper.set(null, null);
		DBHelper.load(app);
		// Received pushes are stored under this user, which is why the tests read them back with
		// findByHuman("1").
		Constants.mUserId = "1";
	}

	@After
	public void tearDown() {
		// The default user is put back so later tests start as a guest again.
		Constants.mUserId = Constants.mDefaultId;
	}

	private Intent push(String payload) {
		// The intent carries the extras the receiver reads: action 10001, a task and message id,
		// and the payload as UTF-8 bytes; a null payload leaves that extra out.
		Intent in = new Intent(PushManager.ACTION_PUSH).setPackage(app.getPackageName());
		in.putExtra("action", 10001);
		in.putExtra("taskid", "t1");
		in.putExtra("messageid", "m1");
		if (payload != null) {
			in.putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
		}
		return in;
	}

	private static ActivityController<MessageActivity> open(ActivityController<MainActivity> main) {
		main.get().findViewById(R.id.mMsgLayout).performClick();
		Intent in = shadowOf(main.get()).getNextStartedActivity();
		// The main screen is paused before the message centre is built, as in a real switch, so
		// leave can resume it afterwards.
		main.pause();
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class, in).setup();
		Run.settle(100);
		return c;
	}

	private static void leave(ActivityController<MessageActivity> c, ActivityController<MainActivity> main) {
		c.get().findViewById(R.id.left_button).performClick();
		assertTrue(c.get().isFinishing());
		// After the back button finishes the message centre, its lifecycle is run to the end and
		// the main screen resumed; the badge checks after leave are made after this resume.
		c.pause().stop().destroy();
		main.resume();
		Run.settle(100);
	}

	private static TextView content(ListView list, int row) {
		// Rows are fetched by child index, which equals the list position only while the list is
		// scrolled to the top.
		return list.getChildAt(row).findViewById(R.id.mMsgContent);
	}

	@Test
	public void pushesAreListedReadSelectedAndDeleted() {
		app.sendBroadcast(push(PUSH1));
		app.sendBroadcast(push(PUSH2));
		// Idling the main looper delivers both broadcasts before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(10001);
		assertEquals("酒易提", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification under 10001 shows the later push's text, so the second push leaves its
		// own text in place of the first.
		assertEquals("酱香节满300返酒钱", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Run.settle(200);
		View badge = main.get().findViewById(R.id.mTvMsgNum);
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Both are listed; leaving with them unread keeps the badge.
		ActivityController<MessageActivity> c = open(main);
		ListView list = c.get().findViewById(R.id.mListView);
		List<String> texts = Run.texts(list);
		assertTrue(texts.toString(), texts.contains("青山干红已到店") && texts.contains("酱香节满300返酒钱"));
		leave(c, main);
		assertEquals(View.VISIBLE, badge.getVisibility());

		// A tap shows the message and greys it.
		c = open(main);
		list = c.get().findViewById(R.id.mListView);
		// Row 0 is PUSH1, since rows come back in the order they were inserted.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Run.settle(100);
		TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.mTvContext);
		assertEquals("青山干红已到店", shown.getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		// A read row turns grey (0xFF999999), while an unread row keeps 0xFF333333.
		assertEquals(0xFF999999, content(list, 0).getCurrentTextColor());
		assertEquals(0xFF333333, content(list, 1).getCurrentTextColor());

		// A long press selects, and opens nothing; select all, then delete removes both from the
		// database.
		Dialog read = ShadowDialog.getLatestDialog();
		View row = list.getChildAt(1);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for a second before ACTION_UP passes the long-press timeout, so the press counts
		// as a long press and not a tap.
		Run.settle(1000);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Run.settle(100);
		assertSame(read, ShadowDialog.getLatestDialog());
		// Row 1 keeps its unread colour because a long press selects it without reading it.
		assertEquals(0xFF333333, content(list, 1).getCurrentTextColor());
		TextView toggle = c.get().findViewById(R.id.right_text);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertEquals("全选", toggle.getText().toString());
		toggle.performClick();
		Run.settle(100);
		assertEquals("取消全选", toggle.getText().toString());
		for (int i = 0; i < 2; i++) {
			assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.mMsgCheck)).isChecked());
		}
		// Unselecting all leaves the delete label grey (and shown); selecting all again makes it blue.
		TextView delete = c.get().findViewById(R.id.mTvDelete);
		toggle.performClick();
		assertEquals(0xFF575757, delete.getCurrentTextColor());
		toggle.performClick();
		assertEquals(c.get().getResources().getColor(R.color.font_lightblue), delete.getCurrentTextColor());
		delete.performClick();
		// The delete also removes the rows from the database, not just from the list.
		assertEquals(0, MessageDao.getInstance().findByHuman("1").size());
		assertEquals(0, list.getAdapter().getCount());
		leave(c, main);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void daoKeepsEachUsersMessagesTheirStatusAndDeletes() {
		MessageDao dao = MessageDao.getInstance();
		// Three rows for two users; the true passed here reads back as false, so findByHuman
		// doesn't restore that flag.
		dao.insertMessage(new Message("t1", "1", "a", "1", "2024-03-01 10:00:00", "0", true));
		dao.insertMessage(new Message("t2", "2", "b", "1", "2024-03-01 11:00:00", "0", false));
		dao.insertMessage(new Message("t3", "1", "c'", "1", "2024-03-01 12:00:00", "0", false));
		List<Message> mine = dao.findByHuman("1");
		assertEquals(2, mine.size());
		Message a = mine.get(0), c = mine.get(1);
		assertEquals("t1|1|a|1|2024-03-01 10:00:00|0|false", a.getTitle() + "|" + a.getHuman() + "|"
				+ a.getContent() + "|" + a.getJump() + "|" + a.getTime() + "|" + a.getStatus() + "|" + a.getCheck());
		// The apostrophe checks that content with a quote is stored and read back unchanged.
		assertEquals("c'", c.getContent());
		// Marking c as read sets its status to "1" and leaves a at "0".
		dao.modifyMessageStatus(c.getId());
		mine = dao.findByHuman("1");
		assertEquals("0", mine.get(0).getStatus());
		assertEquals("1", mine.get(1).getStatus());
		dao.deleteById(a.getId());
		mine = dao.findByHuman("1");
		assertEquals(1, mine.size());
		assertEquals(c.getId(), mine.get(0).getId());
		// Deleting and status changes for user "1" leave user "2"'s row untouched.
		assertEquals(1, dao.findByHuman("2").size());
	}

	@Test
	public void receiverReadsBothPayloadShapesAndFillsDefaults() {
		GetuiPushReceiver receiver = new GetuiPushReceiver();
		receiver.onReceive(app, push(PUSH1));
		receiver.onReceive(app, push(PUSH2));
		receiver.onReceive(app, push("{\"MessageType\":\"0\",\"Title\":\"\",\"Message\":\"null\"}"));
		receiver.onReceive(app, push("not json"));
		receiver.onReceive(app, push(null));
		Intent cid = new Intent(PushManager.ACTION_PUSH).putExtra("action", 10002).putExtra("clientid", "x");
		// The six calls store four rows; the 10002 clientid broadcast adds no message.
		receiver.onReceive(app, cid);
		List<Message> got = MessageDao.getInstance().findByHuman("1");
		assertEquals(4, got.size());
		// Default rows get the current time, so only the date prefix in yyyy-MM-dd form is
		// compared.
		String now = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		String[][] want = { { "到货", "青山干红已到店", "2024-03-01 10:00:00" },
				{ "活动", "酱香节满300返酒钱", "2024-03-02 09:00:00" },
				{ "酒易提", "您有新的消息", now }, { "酒易提", "您有新的消息", now } };
		for (int i = 0; i < 4; i++) {
			Message m = got.get(i);
			assertEquals(want[i][0], m.getTitle());
			assertEquals(want[i][1], m.getContent());
			assertTrue(m.getTime(), m.getTime().startsWith(want[i][2]));
			assertEquals("0", m.getStatus());
		}
		// The receiver also sets newMessageFlag in the login preferences.
		assertTrue(app.getSharedPreferences(Constants.mSpLogin, Context.MODE_PRIVATE)
				.getBoolean("newMessageFlag", false));
	}
}
