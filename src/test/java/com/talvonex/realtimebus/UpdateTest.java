/*
 * Tests the app update path. The settings screen compares the served version with the installed
 * one. The yMthreadDownLoad downloader keeps its progress record in yDBHelper and is tried fresh,
 * resumed, with bad records, over a stale file and on a tiny file. UpdateVerServices drops an APK
 * whose signature differs from the app's. download() builds a yFileBean, can plant a leftover file
 * and a record, and starts the loader; the what of every handler message is collected in messages
 * for the checks. A download counts as complete when the stored record reaches 2048 of 2048 bytes,
 * and the record for APK_URL is removed before each test.
 */
package com.talvonex.realtimebus;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.talvonex.realtimebus.activity.SetttingActivity;
import com.talvonex.realtimebus.model.yFileBean;
import com.talvonex.realtimebus.service.UpdateVerServices;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.yDBHelper;
import com.talvonex.realtimebus.utils.yMthreadDownLoad;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestBase {
	private static final String APK_URL = HttpUtil.UPDATE_URL + "app/realtimebusoftj.apk";
	/**
	 * Holds the what of every handler message in arrival order; tests clear it between phases so
	 * each check sees only its own messages.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();

	@Before
	public void forgetDownload() {
		// The helper is given the application context first, and the APK_URL record is then
		// deleted so every test starts with no download record.
		yDBHelper.setmContext(RuntimeEnvironment.getApplication());
		yDBHelper.deleteFileByUrl(APK_URL);
	}

	@Test
	public void versionComparedSegmentWiseWithInstalledOne() throws Exception {
		SetttingActivity activity = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		// The served JSON is edited in place so the next check sees the new version; the finally
		// block restores it for the other tests.
		JSONObject app = server.data.getJSONArray("apps").getJSONObject(0);
		String served = app.getString("versionName");
		try {
			assertEquals("有新版本，是否升级？\r\n更新内容:\r\n" + app.getString("updateContent"), checkUpdate(activity));
			// Versions 1.0.0, 0.9 and 1.0 are equal to, lower than and equal to the installed one,
			// so none of them counts as an update.
			for (String version : new String[] {"1.0.0", "0.9", "1.0"}) {
				app.put("versionName", version);
				assertEquals(version, "当前已是最新版本", checkUpdate(activity));
			}
			// a segment that the installed 1.0.0 lacks counts as 0
			app.put("versionName", "1.0.0.1");
			assertEquals("有新版本，是否升级？\r\n更新内容:\r\n" + app.getString("updateContent"), checkUpdate(activity));
		} finally {
			app.put("versionName", served);
		}
	}

	@Test
	public void downloadCompletesThenReportsFileAlreadyThere() throws Exception {
		// With no leftover and no record, the loader fetches the whole file from the start.
		File file = download(null, null);
		awaitComplete();
		assertArrayEquals(serverFile(), Files.readAllBytes(file.toPath()));
		// More than one message, all DOWN_LOAD_OK, shows that progress is reported in steps and
		// that none of them was an error.
		assertTrue(messages.size() > 1 && messages.stream().allMatch(m -> m == yMthreadDownLoad.DOWN_LOAD_OK));
		messages.clear();
		// Once the record is complete, a second start only reports NO_DOWN and fetches nothing.
		download(null, null);
		idleUntil(() -> !messages.isEmpty());
		assertEquals(Arrays.asList(yMthreadDownLoad.NO_DOWN), messages);
	}

	@Test
	public void downloadResumesPartialFileWithRange() throws Exception {
		byte[] full = serverFile();
		// A 700-byte leftover and the record {0, size, 700, size} make the loader continue from
		// byte 700; the finished file must still equal the full download.
		download(Arrays.copyOf(full, 700), new int[] {0, full.length, 700, full.length});
		awaitComplete();
		assertArrayEquals(full, Files.readAllBytes(new File(path()).toPath()));
		assertTrue(messages.stream().allMatch(m -> m == yMthreadDownLoad.DOWN_LOAD_OK));
	}

	@Test
	public void badRecordReportedAndStaleFileReplaced() throws Exception {
		// Two bad records: 3000 bytes complete out of a 2048-byte size, and an end and size of -1.
		// Each must yield DOWN_FILE_ERROR alone.
		for (int[] bad : new int[][] {{0, 2048, 3000, 2048}, {0, -1, 0, -1}}) {
			download(new byte[10], bad);
			idleUntil(() -> !messages.isEmpty());
			assertEquals(Arrays.asList(yMthreadDownLoad.DOWN_FILE_ERROR), messages);
			messages.clear();
			// The record is removed so the next case starts from nothing.
			yDBHelper.deleteFileByUrl(APK_URL);
		}
		// 3000 bytes with no record is longer than the 2048 served, so the loader has to replace
		// the file rather than extend it.
		byte[] stale = new byte[3000];
		Arrays.fill(stale, (byte) 'x');
		File file = download(stale, null);
		awaitComplete();
		assertArrayEquals(serverFile(), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void fileUnder50BytesDownloads() throws Exception {
		// awaitComplete expects 2048 bytes, so this case waits only for progress on its 40-byte
		// record and compares the first 40 bytes.
		File file = download(new byte[0], new int[] {0, 40, 0, 40});
		idleUntil(() -> record().mCompleteSize > 0);
		assertArrayEquals(Arrays.copyOf(serverFile(), 40), Arrays.copyOf(Files.readAllBytes(file.toPath()), 40));
	}

	@Test
	public void fileNotSignedAsAppIsDeletedWithoutInstaller() throws Exception {
		SetttingActivity activity = Robolectric.buildActivity(SetttingActivity.class).setup().get();
		checkUpdate(activity);
		// Confirming the update dialog starts the update service, with the APK URL given as
		// apkUrl.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent bound = shadowOf(activity).getNextStartedService();
		assertEquals(APK_URL, bound.getStringExtra("apkUrl"));
		// Robolectric only records the started service, so the test builds and binds it itself
		// from that intent.
		UpdateVerServices service = Robolectric.buildService(UpdateVerServices.class, bound).create().bind().get();
		// every progress message waits in the queue until the download has ended
		for (int i = 0; i < 500 && !isComplete(record()); i++) {
			// The loop waits for the record to complete, at most 500 × 20 ms, about ten seconds.
			Thread.sleep(20);
		}
		// Draining the queue delivers the progress and completion messages, after which the
		// service must have stopped itself.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service).isStoppedBySelf());
		Application app = RuntimeEnvironment.getApplication();
		String saved = app.getSharedPreferences("realtime_ver", Context.MODE_PRIVATE).getString("update_ver_url", null);
		// The saved path ends in APK_URL's hashCode plus .apk, and after the signature check that
		// file must be gone.
		assertTrue(saved, saved.endsWith("/" + APK_URL.hashCode() + ".apk"));
		assertFalse(new File(saved).exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		// Exactly one log line under tag gwd ends with the signature-mismatch text, so the file
		// was checked once.
		assertEquals(1, ShadowLog.getLogsForTag("gwd").stream().filter(l -> l.msg.endsWith("签名与当前应用不一致")).count());
	}

	/**
	 * Remembers the latest dialog, clicks the check, waits for a different dialog and returns its
	 * message. Because dialogs are compared by identity, the check can be repeated on one
	 * activity.
	 */
	private String checkUpdate(SetttingActivity activity) throws Exception {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.rlayoutCheckUpdate).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String path() {
		// The leftover and the downloaded file share this path under the external cache, so
		// planted bytes are what the loader finds.
		return RuntimeEnvironment.getApplication().getExternalCacheDir() + "/update/app.apk";
	}

	/** Starts the downloader on the given leftover file and record {start, end, complete, size}. */
	private File download(byte[] leftover, int[] rec) throws Exception {
		yFileBean bean = new yFileBean();
		bean.mContext = RuntimeEnvironment.getApplication();
		bean.mUrl = APK_URL;
		bean.mSaveFullPath = path();
		bean.mSavePath = new File(path()).getParent();
		bean.mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		yMthreadDownLoad loader = new yMthreadDownLoad(bean);
		// The leftover is written after the loader is built but before it starts, so startDownLoad
		// sees it.
		if (leftover != null) {
			new File(bean.mSavePath).mkdirs();
			Files.write(new File(path()).toPath(), leftover);
		}
		// The record is stored as {start, end, complete, size} under APK_URL, where the loader
		// looks it up.
		if (rec != null) {
			yFileBean r = new yFileBean();
			r.mUrl = APK_URL;
			r.mStartPos = rec[0];
			r.mEndPos = rec[1];
			r.mCompleteSize = rec[2];
			r.mFileSize = rec[3];
			yDBHelper.updateFile(r);
		}
		loader.startDownLoad();
		return new File(path());
	}

	/**
	 * After the record completes, idling also delivers the queued handler messages, so messages is
	 * whole before it is checked.
	 */
	private static void awaitComplete() throws InterruptedException {
		idleUntil(() -> isComplete(record()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static yFileBean record() {
		return yDBHelper.getFileByUrl(APK_URL);
	}

	/**
	 * 2048 is the size these tests expect of the served file; a missing record counts as not
	 * complete.
	 */
	private static boolean isComplete(yFileBean r) {
		return r != null && r.mFileSize == 2048 && r.mCompleteSize == 2048;
	}

	/**
	 * Reads the served bytes directly, giving the expected content of every finished download.
	 */
	private static byte[] serverFile() throws Exception {
		try (InputStream in = new URL(APK_URL).openStream()) {
			return in.readAllBytes();
		}
	}
}
