/*
 * Drives the personal centre and the screens it opens under Robolectric, checking what each one
 * shows and stores against the stub server kept by AppTestBase. Login and logout go through
 * LoginActivity and the settings screen, and UserStore is the state the personal centre reads back
 * after a pause and resume. The other tests cover the cache size and clearing, the about and
 * update-log pages, notices, the school-bus list that only a stored user of type "1" sees,
 * sharing, and feedback posting. Each test builds its own activities, and the feedback test counts
 * server posts relative to those already recorded.
 */
package com.talvonex.realtimebus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonex.realtimebus.activity.AboutActivity;
import com.talvonex.realtimebus.activity.FeedBackActivity;
import com.talvonex.realtimebus.activity.HomeActivity;
import com.talvonex.realtimebus.activity.LoginActivity;
import com.talvonex.realtimebus.activity.NotifyActivity;
import com.talvonex.realtimebus.activity.PersonalCenterActivity;
import com.talvonex.realtimebus.activity.SchooBusActivity;
import com.talvonex.realtimebus.activity.SetttingActivity;
import com.talvonex.realtimebus.activity.UpdateLogActivity;
import com.talvonex.realtimebus.activity.WebviewActivity;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.User;
import com.talvonex.realtimebus.utils.UserStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterTest extends AppTestBase {

	/**
	 * Fills an input by view id; the view must be an EditText or the cast throws.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void login() throws Exception {
		ActivityController<PersonalCenterActivity> me = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		// With no stored user, the login row shows the login prompt.
		assertEquals("点击登录", text(me.get(), R.id.textLogin));
		LoginActivity login = open(me.get(), R.id.rlayoutLogin, LoginActivity.class);
		login.findViewById(R.id.login).performClick();
		// Validation runs in order: an empty account is reported before the password is checked.
		assertEquals("请输入账号名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_eidttext_username, "tester");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No dialog yet means neither failed attempt reached the request stage.
		assertNull("nothing sent", ShadowDialog.getLatestDialog());

		type(login, R.id.login_eidttext_password, "bus2024");
		login.findViewById(R.id.login).performClick();
		// Login finishes its activity once the server answers, so waiting for isFinishing waits
		// for the whole round trip.
		idleUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The stored user carries the account name and type "1" from the server reply.
		User user = UserStore.fetch(login);
		assertEquals("tester", user.getName());
		assertEquals("1", user.getType());
		// The personal centre picks up the stored user only on resume, so the pause and resume
		// cycle is what refreshes the label.
		me.pause().resume();
		assertEquals("tester", text(me.get(), R.id.textLogin));

		SetttingActivity settings = open(me.get(), R.id.btnSetting, SetttingActivity.class);
		settings.findViewById(R.id.rlayoutExsit).performClick();
		// Confirming the logout dialog clears the stored user; its type reads back as an empty
		// string rather than the user being null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(settings::isFinishing);
		assertEquals("", UserStore.fetch(settings).getType());
		me.pause().resume();
		assertEquals("点击登录", text(me.get(), R.id.textLogin));
	}

	@Test
	public void settings() throws Exception {
		File cached = new File(RealtimeManager.getImageCahce(), "bus.png");
		cached.getParentFile().mkdirs();
		// 3072 zero bytes must show as 3.0KB (3072 / 1024). mkdirs comes first because Files.write
		// does not create parent folders.
		Files.write(cached.toPath(), new byte[3072]);
		SetttingActivity settings = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		assertEquals("3.0KB", text(settings, R.id.tvCache));
		settings.findViewById(R.id.rlayoutClearCache).performClick();
		AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("缓存大小为3.0KB", shadowOf(clear).getMessage().toString());
		// In this dialog the negative button is the one that starts clearing; the size label then
		// drops to 0KB and the file is gone.
		clear.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> "0KB".equals(text(settings, R.id.tvCache)));
		assertFalse(cached.exists());

		AboutActivity about = open(settings, R.id.rlayoutAbout, AboutActivity.class);
		assertEquals("1.0.0", text(about, R.id.versionname));
		UpdateLogActivity log = open(settings, R.id.rlayoutLog, UpdateLogActivity.class);
		// The update log has no id to find, so the test walks from the content frame to its first
		// child and reads that page's second child.
		ViewGroup page = (ViewGroup) ((ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) page.getChildAt(1)).getText().toString().startsWith("版本 1.0.0\n\n· 附近站点"));
	}

	@Test
	public void notices() throws Exception {
		NotifyActivity notify = open(Robolectric.buildActivity(PersonalCenterActivity.class).setup().get(),
				R.id.rlayoutNotice, NotifyActivity.class);
		ListView list = notify.findViewById(R.id.listView);
		// The notice list fills from the server in the background, so the test waits for two rows
		// before reading them.
		idleUntil(() -> list.getCount() == 2);
		// populateItems lays out the rows so that getChildAt returns real views.
		shadowOf(list).populateItems();
		assertEquals("1路临时改道通知", text(list.getChildAt(0), R.id.tvTitle));
		assertEquals("3路周末免费乘车", text(list.getChildAt(1), R.id.tvTitle));
		shadowOf(list).performItemClick(1);
		Intent web = nextStarted(notify);
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		// The second row, at position 1, opens the web page for notice id 2.
		assertTrue(web.getStringExtra("linkUrl").endsWith("/realtimebus/notice?id=2"));
	}

	@Test
	public void schoolBus() throws Exception {
		ActivityController<PersonalCenterActivity> me = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
		// Without a stored user, the school-bus row stays hidden.
		assertEquals(View.GONE, me.get().findViewById(R.id.rlayoutSchoolBus).getVisibility());
		User user = new User();
		user.setName("tester");
		user.setType("1");
		UserStore.store(me.get(), user);
		// Storing a type "1" user and resuming makes the row visible.
		me.pause().resume();
		assertEquals(View.VISIBLE, me.get().findViewById(R.id.rlayoutSchoolBus).getVisibility());

		SchooBusActivity photos = open(me.get(), R.id.rlayoutSchoolBus, SchooBusActivity.class);
		ListView list = photos.findViewById(R.id.listView);
		idleUntil(() -> list.getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals("1号校车 学院路—第三大街", text(list.getChildAt(0), R.id.tvBusDes));
		assertEquals("2号校车 滨海南站—泰达中心", text(list.getChildAt(1), R.id.tvBusDes));
		// Each row holds a grid of photos, and the first bus has two.
		assertEquals(2, ((GridView) list.getChildAt(0).findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void share() throws Exception {
		Activity me = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		me.findViewById(R.id.rlayoutShare).performClick();
		// Sharing goes through a chooser that wraps an ACTION_SEND intent carrying SHARE_TEXT.
		Intent chooser = nextStarted(me);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(RealtimeManager.SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedback() throws Exception {
		FeedBackActivity form = open(Robolectric.buildActivity(PersonalCenterActivity.class).setup().get(),
				R.id.rlayoutFeedBack, FeedBackActivity.class);
		// Counting posts first keeps the check independent of feedback that earlier tests sent to
		// the same server.
		int sent = server.feedbacks.size();
		form.findViewById(R.id.send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// An empty content field is refused before any progress dialog or post.
		assertNull("nothing posted", ShadowDialog.getLatestDialog());

		type(form, R.id.feedback_eidttext_content, "  3路早班车能否提前  ");
		type(form, R.id.edtPhoneNum, "13800000000");
		type(form, R.id.feedback_eidttext_mail, "rider@example.com");
		form.findViewById(R.id.send).performClick();
		idleUntil(form::isFinishing);
		assertEquals(sent + 1, server.feedbacks.size());
		Map<String, String> post = server.feedbacks.get(sent);
		assertEquals("意见建议", post.get("type"));
		// Leading and trailing spaces in the content are trimmed before posting, and the type
		// field always carries the same fixed value.
		assertEquals("3路早班车能否提前", post.get("content"));
		assertEquals("13800000000", post.get("phone"));
		assertEquals("rider@example.com", post.get("mail"));
	}
}
