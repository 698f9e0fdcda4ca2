/*
 * Robolectric tests that drive the login, register, third-party sign-in, log-out and profile-edit
 * screens through clicks, against a server AppRun starts once for the class. Screens pass results
 * to each other only through receiveResult calls made here. Outcomes are read from UserInfo's
 * static state, TabChange's title bar fields and the shared preferences LoadingActivity uses.
 * Because the server and UserInfo outlive each test, every test begins logged out and new accounts
 * get names unique to this JVM.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevex.activitytab.CropActivity;
import com.lorbevex.activitytab.MyLorbeVexActivity;
import com.lorbevex.activitytab.MyLorbeVexEditActivity;
import com.lorbevex.activitytab.SelectPicPopupWindow;
import com.lorbevex.custom.CropImageView;
import com.lorbevex.data.UserInfo;
import com.lorbevex.log.ChangeNameActivity;
import com.lorbevex.log.LogActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	// The server lives as long as the JVM: accounts made here get new names.
	static final String RUN = Long.toString(System.currentTimeMillis() % 100000, 36);
	/**
	 * A time value of 12345 gives RUN = 9ix in base 36, and newName then joins prefix, RUN and
	 * this counter: reg9ix0, then reg9ix1.
	 */
	static int serial;

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	// A fresh process: nobody is logged in until the app logs in itself.
	@Before
	public void loggedOut() {
		UserInfo.getInstance().setLogOut(true);
	}

	static String newName(String prefix) {
		return prefix + RUN + (serial++);
	}

	static SharedPreferences prefs() {
		// The same preferences file LogActivity writes its login choices into.
		return RuntimeEnvironment.getApplication().getSharedPreferences(LoadingActivity.SP_FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Marks UserInfo logged out, drops the start requests earlier screens queued, then starts the
	 * app again, so what follows reflects only what was saved.
	 */
	static TabChange restart() {
		UserInfo.getInstance().setLogOut(true);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return AppRun.start();
	}

	static MyLorbeVexActivity myTab(TabChange tabs) {
		// Tab 3 must hold MyLorbeVexActivity, or the cast below fails.
		TabChange.tabHost.setCurrentTab(3);
		return (MyLorbeVexActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	static List<Object> rows(MyLorbeVexActivity my) {
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < my.mySimpleAdapter.getCount(); i++) {
			// Each row's text is the ItemText value of its map item, so rows() gives for example
			// [浏览记录, 登录] when logged out.
			out.add(((HashMap<?, ?>) my.mySimpleAdapter.getItem(i)).get("ItemText"));
		}
		return out;
	}

	// My's logged-out row 2, 登录.
	static LogActivity openLog(MyLorbeVexActivity my) {
		// Checking the row first makes a changed menu fail here instead of clicking a different
		// entry.
		assertEquals("登录", rows(my).get(1));
		((ListView) my.findViewById(R.id.my_list)).performItemClick(null, 2, 0);
		return AppRun.follow(my, LogActivity.class);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// Waits for the screen to close or to say why not; the action comes after ShadowToast.reset().
	static void waitForEnd(final Activity a) {
		// Without that reset, a toast from an earlier action would satisfy the condition
		// immediately.
		AppRun.waitFor(() -> a.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	/**
	 * Ends with the screen either finished or showing a toast; an empty field gives its toast at
	 * once, without any request.
	 */
	static void logIn(LogActivity log, String name, String password) {
		type(log, R.id.logView_editText_name, name);
		type(log, R.id.logView_editText_password, password);
		ShadowToast.reset();
		log.findViewById(R.id.logView_button_login).performClick();
		waitForEnd(log);
	}

	static void register(LogActivity log, String name, String password) {
		log.findViewById(R.id.goregister_btn).performClick();
		type(log, R.id.register_editText_phonenum, name);
		type(log, R.id.register_editText_sms, "someone@mail.example");
		// With name and e-mail filled, this first press moves to step 2.
		log.findViewById(R.id.register_button_handIn).performClick();
		// The register page is the content view now, so this shared id finds its password field
		// rather than the login page's.
		type(log, R.id.logView_editText_password, password);
		type(log, R.id.register_editText_confirmpassword, password);
		ShadowToast.reset();
		log.findViewById(R.id.register_button_handIn).performClick();
		waitForEnd(log);
	}

	// The sign-in stand-in's dialog: the account name, then 授权.
	static void signIn(LogActivity log, int button, String account) {
		log.findViewById(button).performClick();
		// The latest dialog is the sign-in one, and its content view is the account field.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(account);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void logOut(MyLorbeVexActivity my) {
		ListView list = (ListView) my.findViewById(R.id.my_list);
		// The log-out button sits in the adapter's last item, so that item's view is built here to
		// reach it.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		View button = footer.findViewById(R.id.mylingtuan_logout);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Confirms the dialog, then waits until the log-out has taken effect.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.waitFor(() -> UserInfo.getInstance().isLogOut());
	}

	static String header(MyLorbeVexActivity my, int id) {
		return ((TextView) my.findViewById(id)).getText().toString();
	}

	@Test
	public void logInFromTheMyTab() {
		MyLorbeVexActivity my = myTab(AppRun.start());
		LogActivity log = openLog(my);
		logIn(log, "xiaoming", "123456");
		assertTrue(log.isFinishing());
		assertEquals("xiaoming", UserInfo.getUserName());
		assertEquals("xiaoming", TabChange.textView_Title.getText().toString());
		// Logged in, the My list has four rows, and the last one shows the current points.
		assertEquals("[浏览记录, 收藏记录, 我的消息, 我的积分:" + UserInfo.getPoint() + "]", rows(my).toString());
		assertEquals(View.VISIBLE, TabChange.btn_right.getVisibility());
		assertTrue(prefs().getBoolean(LoadingActivity.isLogNextTime, false));
		assertEquals("xiaoming", prefs().getString(LoadingActivity.nameSp, ""));
	}

	@Test
	public void qqSignInPicksANameAndTheNextStartLogsInThroughQq() {
		MyLorbeVexActivity my = myTab(AppRun.start());
		LogActivity log = openLog(my);
		// The & in the name must survive the requests and come back intact for the title checks to
		// pass.
		String name = newName("qq") + "&co";
		signIn(log, R.id.logbytx_button, "friend" + name);
		final ChangeNameActivity change = AppRun.follow(log, ChangeNameActivity.class);
		// The name screen starts with the sign-in's nickname, which the test then replaces.
		assertEquals("friend" + name, ((EditText) change.findViewById(R.id.logView_editText_name)).getText().toString());
		type(change, R.id.logView_editText_name, name);
		ShadowToast.reset();
		change.findViewById(R.id.logView_button_login).performClick();
		waitForEnd(change);
		assertTrue(change.isFinishing());
		// Robolectric does not pass results back on its own, so the test hands the name screen's
		// result to the login screen, which closes on code 1.
		shadowOf(log).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertTrue(log.isFinishing());
		assertEquals(name, TabChange.textView_Title.getText().toString());
		assertEquals(2, MyLorbeVexActivity.TypeLogin);
		assertEquals("qq", prefs().getString(LoadingActivity.logFrom, ""));
		assertEquals(change.getIntent().getStringExtra("openid"), prefs().getString(LoadingActivity.openid, ""));

		TabChange tabs = restart();
		// The restart logs in again through qq using the saved openid, token and expiry.
		AppRun.waitFor(() -> !UserInfo.getInstance().isLogOut());
		myTab(tabs);
		assertEquals(name, TabChange.textView_Title.getText().toString());
	}

	@Test
	public void registerLogsTheNewUserIn() {
		MyLorbeVexActivity my = myTab(AppRun.start());
		LogActivity log = openLog(my);
		String name = newName("reg");
		register(log, name, "pw" + name);
		assertTrue(log.isFinishing());
		assertEquals(name, UserInfo.getUserName());
		assertEquals(name, TabChange.textView_Title.getText().toString());
		// Four rows means the logged-in menu is showing.
		assertEquals(4, rows(my).size());
		assertEquals(name, prefs().getString(LoadingActivity.nameSp, ""));
	}

	@Test
	public void logOutFromMyFooterStaysLoggedOutAtTheNextStart() {
		MyLorbeVexActivity my = myTab(AppRun.start());
		logIn(openLog(my), "lily", "lily2013");
		assertFalse(UserInfo.getInstance().isLogOut());
		logOut(my);
		// With a default of true, this passes only if log-out stored false, not if the key is
		// merely missing.
		assertFalse(prefs().getBoolean(LoadingActivity.isLogNextTime, true));
		assertEquals("[浏览记录, 登录]", rows(my).toString());
		assertEquals("我的", TabChange.textView_Title.getText().toString());
		assertEquals(View.INVISIBLE, TabChange.btn_right.getVisibility());
		assertEquals(null, UserInfo.getMyInfo());

		restart();
		AppRun.waitFor(() -> true);
		assertTrue(UserInfo.getInstance().isLogOut());
	}

	@Test
	public void editMyProfileWithACroppedAvatar() throws Exception {
		MyLorbeVexActivity my = myTab(AppRun.start());
		String name = newName("ed");
		register(openLog(my), name, "pw" + name);
		assertEquals("编辑", TabChange.btn_right.getText().toString());
		TabChange.btn_right.performClick();
		final MyLorbeVexEditActivity edit = AppRun.follow(my, MyLorbeVexEditActivity.class);

		// the avatar: from the gallery, turned right, its crop rectangle dragged out to the corner
		edit.findViewById(1000).performClick();
		SelectPicPopupWindow pick = AppRun.follow(edit, SelectPicPopupWindow.class);
		pick.findViewById(R.id.btn_pick_photo).performClick();
		// The pick screen's gallery request is taken, and a 200x100 blue PNG is served under a
		// content URI as its answer.
		Intent gallery = shadowOf(pick).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(edit.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(pick.isFinishing());
		// The pick screen finished on the gallery result; its own result is then handed to the
		// edit screen, which opens the crop screen.
		shadowOf(edit).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

		CropActivity crop = AppRun.follow(edit, CropActivity.class);
		crop.findViewById(R.id.rotate_right).performClick();
		CropImageView view = (CropImageView) crop.findViewById(R.id.rotate_image);
		// The view must be laid out before its image matrix can map picture points to screen
		// points.
		AppRun.waitFor(() -> view.getWidth() > 0);
		// 200x100, smaller than the screen, comes whole from the gallery and to the crop screen at 100x50,
		// turned to 50x100 with the rectangle at (5,10)-(45,90)
		drag(view, 45, 90);
		crop.findViewById(R.id.commit_btn).performClick();
		String path = shadowOf(crop).getResultIntent().getStringExtra("rotateimage");
		Bitmap cropped = BitmapFactory.decodeFile(path);
		// The corner stops at the turned picture's edge, (50,100), so the crop is 50-5 = 45 wide
		// and 100-10 = 90 high.
		assertEquals(45, cropped.getWidth());
		assertEquals(90, cropped.getHeight());
		shadowOf(edit).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		String newName = newName("新名");
		type(edit, R.id.mylingtuan_edit_name, newName);
		type(edit, R.id.mylingtuan_edit_age, "31");
		edit.findViewById(1001).performClick();
		type(edit, R.id.mylingtuan_edit_sign, "爱 爬山 & 摄影");
		ShadowToast.reset();
		edit.findViewById(R.id.commit_btn).performClick();
		waitForEnd(edit);
		// If the screen did not finish, the latest toast becomes the assertion message.
		assertTrue(ShadowToast.getTextOfLatestToast(), edit.isFinishing());
		shadowOf(my).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(newName, TabChange.textView_Title.getText().toString());
		assertEquals("女", header(my, R.id.mylingtuan_sex));
		// Right after editing, the header shows the age with 岁; after the restart below, it shows
		// the stored 31 alone.
		assertEquals("31岁", header(my, R.id.mylingtuan_age));
		assertEquals("爱 爬山 & 摄影", header(my, R.id.mylingtuan_sign));

		// what the server stored comes back with the next start's login
		my = myTab(restart());
		assertEquals(newName, TabChange.textView_Title.getText().toString());
		assertEquals("女", header(my, R.id.mylingtuan_sex));
		assertEquals("31", header(my, R.id.mylingtuan_age));
		assertEquals("爱 爬山 & 摄影", header(my, R.id.mylingtuan_sign));
		// the cropped avatar was uploaded with them
		assertTrue(UserInfo.getMyInfo().getImageUrl(), UserInfo.getMyInfo().getImageUrl().endsWith(".jpg"));
	}

	@Test
	public void aPictureTheCropScreenCannotReadGivesNoPicture() throws Exception {
		// the host's decoder refuses what is no picture, as Android's does
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File notAnImage = File.createTempFile("half", ".jpg");
		// Three bytes that no decoder accepts.
		Files.write(notAnImage.toPath(), new byte[] { 1, 2, 3 });
		ShadowToast.reset();
		CropActivity crop = Robolectric.buildActivity(CropActivity.class,
				new Intent().putExtra("imagepath", notAnImage.getPath())).setup().get();
		// Rotating both ways and committing must still end cancelled with the save-failure toast,
		// not with an exception.
		crop.findViewById(R.id.rotate_left).performClick();
		crop.findViewById(R.id.rotate_right).performClick();
		crop.findViewById(R.id.commit_btn).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
	}

	// Drags the crop rectangle's corner at (x, y) of the picture past the view's bottom right corner.
	static void drag(CropImageView view, float x, float y) {
		float[] at = { x, y };
		// Picture coordinates go through the view's image matrix to become touch coordinates.
		view.getImageMatrix().mapPoints(at);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// The move and up events share one point outside the view, 50 pixels past each edge.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, view.getWidth() + 50, view.getHeight() + 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, view.getWidth() + 50, view.getHeight() + 50, 0));
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefused() {
		LogActivity log = openLog(myTab(AppRun.start()));
		logIn(log, "xiaoming", "");
		// This toast comes from the empty-field check, before any request is made.
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		logIn(log, "xiaoming", "654321");
		// This one is the server's refusal, shown from UserInfo's message.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(log.isFinishing());
		assertTrue(UserInfo.getInstance().isLogOut());
		// A refused login writes no preferences at all.
		assertFalse(prefs().contains(LoadingActivity.isLogNextTime));
	}

	@Test
	public void takenNameIsRefused() {
		LogActivity log = openLog(myTab(AppRun.start()));
		register(log, "xiaoming", "other");
		// Registering a name already taken gets the server's refusal, and the login that would
		// follow is skipped.
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		assertFalse(log.isFinishing());
		assertTrue(UserInfo.getInstance().isLogOut());
		// the same with the name picked after a Sina sign-in
		log.findViewById(R.id.register_button_goLog).performClick();
		// The register page's button leads back to the login page first, where the sign-in buttons
		// are.
		signIn(log, R.id.logbysina_button, newName("wb"));
		ChangeNameActivity change = AppRun.follow(log, ChangeNameActivity.class);
		type(change, R.id.logView_editText_name, "lily");
		ShadowToast.reset();
		change.findViewById(R.id.logView_button_login).performClick();
		waitForEnd(change);
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
		// The name screen stays open for another name.
		assertFalse(change.isFinishing());
		assertTrue(UserInfo.getInstance().isLogOut());
	}

	@Test
	public void theNextStartLogsInTheWayTheUserLastDid() {
		// 小雨 logged in through Sina last time
		prefs().edit().putBoolean(LoadingActivity.isLogNextTime, true).putString(LoadingActivity.logFrom, "sina")
				.putString(LoadingActivity.openid, "38B27BF6494CA43C84FDAE990CF94A70").putString(LoadingActivity.access_token, "t")
				.putString(LoadingActivity.expires_in, "7776000").commit();
		// Preferences are seeded as a sina login would leave them, so this start logs in through
		// sina.
		TabChange tabs = AppRun.start();
		AppRun.waitFor(() -> !UserInfo.getInstance().isLogOut());
		MyLorbeVexActivity my = myTab(tabs);
		// The title shows the account the server holds for that openid.
		assertEquals("小雨", TabChange.textView_Title.getText().toString());
		// then out, and in with an account and password
		logOut(my);
		logIn(openLog(my), "kevin", "kevin123");
		my = myTab(restart());
		assertEquals("kevin", TabChange.textView_Title.getText().toString());
		// without the remember box the next start stays logged out
		logOut(my);
		LogActivity log = openLog(my);
		((CheckBox) log.findViewById(R.id.logView_checkBox_rememberPassword)).setChecked(false);
		// With the box unchecked, isLogNextTime is stored false, though name and password are
		// still saved.
		logIn(log, "kevin", "kevin123");
		assertFalse(UserInfo.getInstance().isLogOut());
		restart();
		AppRun.waitFor(() -> true);
		// So the next start stays logged out.
		assertTrue(UserInfo.getInstance().isLogOut());
	}
}
