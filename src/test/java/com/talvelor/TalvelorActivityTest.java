/*
 * Tests the main screen under Robolectric: the four-row list, the one-time shortcut prompt,
 * extracting the bundled database to internal or mounted storage, the extraction dialog across
 * rotation and close, the update, exchange, feedback, about and exit actions, and checkDB's MD5
 * warning. start() resets INI.DBPATH, builds the activity, polls until the extraction worker sets
 * DBPATH, then idles the main looper. QueryActivityTest and Launch reuse start() and idle(). The
 * update test puts MobclickAgent.updateStatus back in a finally block.
 */
package com.talvelor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.talvelor.utils.DBHelper;
import com.talvelor.utils.FileMD5;
import com.talvelor.utils.INI;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalvelorActivityTest {

	/** Starts the app as the launcher does and waits for dataBase(), which sets INI.DBPATH last. */
	static TalvelorActivity start() throws InterruptedException {
		// Zero means not yet extracted; a value left over from an earlier test would end the wait
		// below at once.
		INI.DBPATH = 0;
		TalvelorActivity a = Robolectric.buildActivity(TalvelorActivity.class).setup().get();
		// Waits at most 1000 × 10 ms, about 10 s, then goes on even if DBPATH is still 0, and the
		// test's own assertions fail.
		for (int i = 0; INI.DBPATH == 0 && i < 1000; i++)
			Thread.sleep(10);
		// The worker reports through the main-thread handler, so its messages run only when the
		// looper is idled here.
		idle();
		return a;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last dialog shown whose title or message is text, or null. */
	static AlertDialog shown(String text) {
		AlertDialog found = null;
		// The loop does not stop at the first match, so the last matching dialog shown wins; null
		// if none matches.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && (text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))
					|| text.equals(String.valueOf(shadowOf(d).getTitle()))))
				found = (AlertDialog) d;
		return found;
	}

	static File sdFile() {
		// The path the app extracts to when external storage is mounted; the mounted-storage test
		// checks it against INI.SDPATH.
		return new File(Environment.getExternalStorageDirectory(), ".Keyuninfo/talvelor.db");
	}

	@Test
	public void mainScreenShowsFourRowsWithoutTitle() throws Exception {
		TalvelorActivity a = start();
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNull(a.getActionBar());
		ListView lv = (ListView) a.findViewById(R.id.lvselect);
		String[] texts = { "站站查询", "车站查询", "推荐下载", "检查更新" };
		assertEquals(4, lv.getCount());
		for (int i = 0; i < 4; i++) {
			// getView builds each row straight from the adapter, so all four are checked even if
			// not laid out.
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.big)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.itemicon)).getDrawable());
		}
	}

	@Test
	public void shortcutConfirmBroadcastsAndIsAskedOnce() throws Exception {
		TalvelorActivity a = start();
		AlertDialog prompt = shown("是否创建快捷方式");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<Intent> sent = shadowOf(a.getApplication()).getBroadcastIntents();
		// The shortcut is taken as the last broadcast sent.
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(a.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(a.getResources().getResourceName(R.drawable.ic_launcher), icon.resourceName);
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The shortcut's intent must resolve back to the main activity.
		assertEquals(TalvelorActivity.class.getName(),
				a.getPackageManager().resolveActivity(open, 0).activityInfo.name);

		// A second start shows no new prompt: the last dialog with that title is still the first
		// one.
		start();
		assertSame(prompt, shown("是否创建快捷方式"));
	}

	@Test
	public void shortcutCancelOnlyCloses() throws Exception {
		TalvelorActivity a = start();
		// Counted before Cancel, to show that Cancel sends no broadcast.
		int sent = shadowOf(a.getApplication()).getBroadcastIntents().size();
		AlertDialog prompt = shown("是否创建快捷方式");
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(prompt.isShowing());
		assertEquals(sent, shadowOf(a.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void extractsInternallyWhenNoStorageIsMounted() throws Exception {
		TalvelorActivity a = start();
		// With no storage state set, as here, the app chooses INI.MOBILE and extracts to its
		// database path.
		assertEquals(INI.MOBILE, INI.DBPATH);
		assertTrue(a.getDatabasePath("talvelor.db").exists());
		assertFalse(sdFile().exists());
		// The extraction dialog is no longer showing by the time start() returns.
		assertFalse(shown("正在解压数据库,请稍后...").isShowing());
		DBHelper helper = new DBHelper(a);
		assertEquals("北京", helper.selectCheZhan("北京", helper.getdb()).get(0).getName());
		// A write that fails partway, as on a full disk, leaves no part-written file behind.
		File full = new File(a.getCacheDir(), "talvelor.db");
		// A symlink to /dev/full makes every write fail for lack of space, on hosts that have that
		// device.
		Files.createSymbolicLink(full.toPath(), new File("/dev/full").toPath());
		// Unzip is given a directory ending in /, and talvelor.db at that path must be gone
		// afterwards.
		a.Unzip(a.getCacheDir() + "/");
		assertFalse(full.exists());
	}

	@Test
	public void closingOrTurningTheScreenDuringExtraction() throws Exception {
		INI.DBPATH = 0;
		ActivityController<TalvelorActivity> c = Robolectric.buildActivity(TalvelorActivity.class).setup();
		TalvelorActivity a = c.get();
		Configuration turned = new Configuration(a.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(turned);
		// The same instance after the change shows that rotation does not recreate the activity,
		// so the worker's handler still reaches it.
		assertSame(a, c.get());
		for (int i = 0; INI.DBPATH == 0 && i < 1000; i++)
			Thread.sleep(10);
		idle();
		// The worker's SHOW, then the screen is closed and the worker still reports.
		a.myHandler.sendEmptyMessage(TalvelorActivity.SHOW);
		idle();
		a.finish();
		c.pause().stop().destroy();
		// Destroying the activity dismisses the dialog.
		assertFalse(a.dialog.isShowing());
		// A SHOW that arrives after destroy must not bring the dialog back.
		a.myHandler.sendEmptyMessage(TalvelorActivity.SHOW);
		idle();
		assertFalse(a.dialog.isShowing());
	}

	@Test
	public void extractsToMountedStorageAndOpensThatFile() throws Exception {
		// Mounted storage makes the app extract to sdFile() and record that path in INI.SDPATH.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TalvelorActivity a = start();
		assertEquals(INI.SD, INI.DBPATH);
		assertEquals(sdFile().getPath(), INI.SDPATH);
		assertTrue(sdFile().exists());
		// Nothing is also written to the internal path.
		assertFalse(a.getDatabasePath("talvelor.db").exists());
		SQLiteDatabase db = new DBHelper(a).getdb();
		// DBHelper opens the external file, not the internal database.
		assertEquals(sdFile().getPath(), db.getPath());
		db.close();
	}

	@Test
	public void existingFileIsLeftAlone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sdFile().getParentFile().mkdirs();
		// A one-byte file already at the target: start() must neither overwrite it nor show the
		// extraction dialog.
		FileOutputStream out = new FileOutputStream(sdFile());
		out.write('x');
		out.close();
		start();
		assertEquals("x", new String(Files.readAllBytes(sdFile().toPath())));
		assertNull(shown("正在解压数据库,请稍后..."));
	}

	@Test
	public void recommendedDownloadsShowTheExchangeScreen() throws Exception {
		TalvelorActivity a = start();
		ListView lv = (ListView) a.findViewById(R.id.lvselect);
		// Row 2 is 推荐下载.
		lv.performItemClick(null, 2, 0);
		assertTrue(shown("推荐下载").isShowing());
	}

	@Test
	public void checkForUpdateToastsTheAnswer() throws Exception {
		TalvelorActivity a = start();
		ListView lv = (ListView) a.findViewById(R.id.lvselect);
		// Row 3 checks for updates; the stub answers 1 by default, which the app shows as this
		// toast.
		lv.performItemClick(null, 3, 0);
		idle();
		assertEquals("现在已是最新版本!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateStatusesTimeoutAndNewVersion() throws Exception {
		TalvelorActivity a = start();
		try {
			// Status 3 gives the timeout toast and 0 the update dialog.
			MobclickAgent.updateStatus = 3;
			a.updateApp();
			// The answer is posted to the main looper, so idle() runs before the toast is read.
			idle();
			assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
			MobclickAgent.updateStatus = 0;
			a.updateApp();
			idle();
			assertTrue(shown("更新").isShowing());
		} finally {
			// Restored because the static value would otherwise leak into later tests.
			MobclickAgent.updateStatus = 1;
		}
	}

	@Test
	public void exitAsksAndFinishesOnlyOnConfirm() throws Exception {
		TalvelorActivity a = start();
		// A PopupMenu provides a real Menu to fill, so the 退出 title can be checked.
		Menu menu = new PopupMenu(a, a.findViewById(R.id.lvselect)).getMenu();
		a.onCreateOptionsMenu(menu);
		assertEquals("退出", menu.findItem(R.id.tuichu).getTitle().toString());
		shadowOf(a).clickMenuItem(R.id.tuichu);
		AlertDialog exit = shown("退出确认");
		// Cancel closes the dialog and leaves the activity running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(exit.isShowing());
		assertFalse(a.isFinishing());
		shadowOf(a).clickMenuItem(R.id.tuichu);
		shown("退出确认").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void feedbackShowsTheFeedbackScreen() throws Exception {
		TalvelorActivity a = start();
		shadowOf(a).clickMenuItem(R.id.fankui);
		assertTrue(shown("反馈").isShowing());
	}

	@Test
	public void aboutShowsVersionAuthorAndMail() throws Exception {
		TalvelorActivity a = start();
		shadowOf(a).clickMenuItem(R.id.about);
		// The about dialog's view is a TextView holding the version, the author and the mail
		// address.
		String text = ((TextView) shadowOf(shown("版本信息")).getView()).getText().toString();
		assertTrue(text, text.contains("版本:  1.0") && text.contains("appdev") && text.contains("appdev@mail.example"));
	}

	@Test
	public void checkDBRecordsTheMd5AndWarnsWhenItDiffers() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TalvelorActivity a = start();
		File db = a.getDatabasePath("talvelor.db");
		a.checkDB();
		// The first checkDB stores the file's MD5 under md5 in the isShowIcon preferences.
		String md5 = a.getSharedPreferences("isShowIcon", 0).getString("md5", "");
		assertTrue(md5.matches("[0-9a-f]{32}"));
		assertEquals(FileMD5.md5sum(db.getPath()), md5);
		// The same file gives the same hash, so no warning is shown.
		a.checkDB();
		idle();
		assertNull(shown("警告!"));
		// Appending one byte changes the hash, so the third call shows the warning.
		FileOutputStream out = new FileOutputStream(db, true);
		out.write('x');
		out.close();
		a.checkDB();
		idle();
		assertEquals("数据库可能损坏!建议重新解压数据库!", shadowOf(shown("警告!")).getMessage().toString());
	}

	@Test
	public void statisticsAndAdsLetTheAppRun() throws Exception {
		// Runs the whole lifecycle once, so a failing call into the statistics or ad SDKs during
		// it fails the test.
		Robolectric.buildActivity(TalvelorActivity.class).setup().pause().resume().pause().stop().destroy();
	}
}
