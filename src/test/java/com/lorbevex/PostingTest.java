/*
 * Drives the app end to end under Robolectric to post deal comments and shop reviews with text,
 * photos, recorded voice and location, then checks both what the screens show and what the local
 * server stored. Each test walks the screens by clicking. It then hands every started activity's
 * result back to its caller with receiveResult, because Robolectric does not deliver results
 * between activities by itself. The Mic shadow stands in for the microphone with one fixed PCM
 * clip, so the recorded file, the uploaded voice file and the played sound can each be compared
 * byte for byte with it. The server's stored records are read by reflection, and its query
 * endpoint is called directly to check the totals it computes.
 */
package com.lorbevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorbevex.activitytab.GalleryActivity;
import com.lorbevex.activitytab.PageActivity;
import com.lorbevex.activitytab.PickScorePopupWindow;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.activitytab.RotateActivity;
import com.lorbevex.activitytab.SelectPicPopupWindow;
import com.lorbevex.activitytab.ShaituanActivity;
import com.lorbevex.activitytab.ShopInfoActivity;
import com.lorbevex.activitytab.ShopShaituanActivity;
import com.lorbevex.activitytab.TodayActivity;
import com.lorbevex.custom.VKAudioManager;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.log.LogActivity;
import com.lorbevex.map.InitLocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Mic takes the place of Robolectric's AudioRecord shadow for every test in the class, so each
 * recording reads the same fixed clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp", shadows = PostingTest.Mic.class)
public class PostingTest {

	/**
	 * The server is started once for the class and all tests share its store, so checks read the
	 * newest stored record rather than assume an empty store.
	 */
	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	/**
	 * The microphone: the PCM bytes, then silence until the button is let go. Robolectric's own
	 * AudioRecord shadow gives a minimum buffer that is no whole number of stereo frames, which the
	 * real AudioRecord then refuses.
	 */
	@Implements(AudioRecord.class)
	public static class Mic {
		/**
		 * Every test compares recorded files, uploaded voice files and played audio against
		 * exactly this array.
		 */
		static final byte[] PCM = new byte[6000];
		/**
		 * Read position in PCM, advanced by the recording thread and polled by the test thread,
		 * hence volatile. Tests set it to 0 before each recording so the clip is read again from
		 * its start.
		 */
		static volatile int pos;

		static {
			// Since 7 is odd, i*7 cut to a byte repeats only every 256 bytes, so a lost or
			// repeated chunk changes the compared bytes unless its length is a multiple of 256.
			for (int i = 0; i < PCM.length; i++)
				PCM[i] = (byte) (i * 7);
		}

		/**
		 * Gives a tenth of a second of 16-bit samples: at 44100 Hz in stereo, 44100 / 10 * 2 * 2 =
		 * 17640 bytes, which is 4410 whole four-byte frames. The result is always a multiple of
		 * channels * 2, so it is always a whole number of frames.
		 */
		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			return rate / 10 * channels * 2;
		}

		/**
		 * Copies at most size bytes from pos, so a read asking for more than is left gets only the
		 * tail. Once the clip is used up it returns no data, sleeping 5 ms per call so a reading
		 * loop that keeps calling does not spin.
		 */
		@Implementation
		protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
			if (pos == PCM.length) {
				SystemClock.sleep(5);
				return 0;
			}
			int n = Math.min(size, PCM.length - pos);
			System.arraycopy(PCM, pos, data, offset, n);
			pos += n;
			return n;
		}
	}

	/** From the Today tab: a category's icon, then the deal's row. */
	static ProductInfoActivity openDeal(int category, String dealId) {
		TabChange tabs = AppRun.start();
		TodayActivity today = (TodayActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// Icons in the path view are found by view id category - 1, so category 2 clicks the child
		// whose id is 1.
		today.findViewById(R.id.vk_path_view).findViewById(category - 1).performClick();
		final PageActivity page = AppRun.follow(today, PageActivity.class);
		AppRun.waitFor(() -> page.productListArray.size() > 0);
		int row = 0;
		// If the deal id is not in the loaded list, get throws IndexOutOfBoundsException once row
		// passes the end.
		while (!page.productListArray.get(row).getProductID().equals(dealId))
			row++;
		// The click position is the data index plus one, one list row ahead of the products.
		page.mListView.performItemClick(null, row + 1, 0);
		final ProductInfoActivity deal = AppRun.follow(page, ProductInfoActivity.class);
		// The deal screen counts as ready once its comment button is in the view tree.
		AppRun.waitFor(() -> deal.findViewById(R.id.imbtn_shaituan) != null);
		return deal;
	}

	static void logIn(final LogActivity log) {
		// The default account most tests log in with.
		logIn(log, "xiaoming", "123456");
	}

	static void logIn(final LogActivity log, String name, String password) {
		((EditText) log.findViewById(R.id.logView_editText_name)).setText(name);
		((EditText) log.findViewById(R.id.logView_editText_password)).setText(password);
		log.findViewById(R.id.logView_button_login).performClick();
		// A successful login finishes the login screen, and that is what the wait checks for. A
		// refused login never meets the condition.
		AppRun.waitFor(() -> log.isFinishing());
	}

	static Uri galleryPhoto(int w, int h, int color) throws Exception {
		// Written as a real JPEG file so the app reads it through a file Uri, as it would a
		// gallery pick.
		File f = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(f);
		bitmap(w, h, color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(f);
	}

	static Bitmap bitmap(int w, int h, int color) {
		// eraseColor fills every pixel with the one color.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** The add button, the popup's choice (a gallery Uri, or a camera Bitmap), then the rotate screen's OK. */
	static void addPhoto(Activity screen, Object photo) {
		// The intent to the popup is peeked, not taken, before follow, so it can be passed back
		// later in receiveResult as the request the result answers.
		screen.findViewById(R.id.shaituan_addpic_btn).performClick();
		Intent toPopup = shadowOf(screen).peekNextStartedActivity();
		SelectPicPopupWindow popup = AppRun.follow(screen, SelectPicPopupWindow.class);
		// A Uri means a gallery pick; anything else is treated as a camera shot.
		popup.findViewById(photo instanceof Uri ? R.id.btn_pick_photo : R.id.btn_take_photo).performClick();
		Intent picker = shadowOf(popup).getNextStartedActivity();
		// The gallery result carries the picked Uri as its data. The camera result carries the
		// Bitmap under the "data" extra, the way camera apps return a thumbnail.
		Intent picked = photo instanceof Uri ? new Intent().setData((Uri) photo) : new Intent().putExtra("data", (Bitmap) photo);
		// The popup finishes by itself once it has the picture; its result code and intent are
		// then forwarded to the screen here.
		shadowOf(popup).receiveResult(picker, Activity.RESULT_OK, picked);
		assertTrue(popup.isFinishing());
		shadowOf(screen).receiveResult(toPopup, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

		Intent toRotate = shadowOf(screen).peekNextStartedActivity();
		RotateActivity rotate = AppRun.follow(screen, RotateActivity.class);
		// One right turn: the 64x48 gallery picture comes back taller than wide, which the first
		// test checks.
		rotate.findViewById(R.id.rotate_right).performClick();
		rotate.findViewById(R.id.commit_btn).performClick();
		// Forwarding the rotate screen's result is the step after which the picture counts in the
		// screen's bitmapList.
		shadowOf(screen).receiveResult(toRotate, shadowOf(rotate).getResultCode(), shadowOf(rotate).getResultIntent());
	}

	/** The send button while the network is down: the screen says so and stays open. */
	static void sendFails(final Activity screen) {
		// Nothing listens on port 1 of localhost, so the connection is refused and the send fails
		// without reaching the test server's store.
		String base = HttpConnect.baseUrl;
		HttpConnect.baseUrl = "http://localhost:1/index.php?";
		// Clearing toasts first keeps an older failure toast from meeting the wait.
		ShadowToast.reset();
		screen.findViewById(R.id.commit_btn).performClick();
		AppRun.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		HttpConnect.baseUrl = base;
		// The screen must stay open after a failure, keeping its text and pictures for the next
		// send that later steps make.
		assertFalse(screen.isFinishing());
	}

	/** Holds the record button until the microphone's bytes are in the file, then lets go. */
	static void recordVoice(Activity screen) {
		// Restarting the clip lets a test record more than once.
		Mic.pos = 0;
		View button = screen.findViewById(R.id.shaituan_recond_btn);
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Both conditions are needed. A drained mic only means the bytes were read; the file
		// length shows they were also written. Letting go earlier could cut the clip short.
		AppRun.waitFor(() -> Mic.pos == Mic.PCM.length && new File(VKAudioManager.voicePath).length() == Mic.PCM.length);
		// The up event keeps the press's down time with an event time 500 ms later, so both events
		// belong to one held press.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static List<byte[]> jpegs(List<Bitmap> bitmaps) {
		List<byte[]> out = new ArrayList<byte[]>();
		for (Bitmap b : bitmaps) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The uploaded files are compared with these bytes exactly, so encoding the same
			// bitmaps at quality 70 must give the same bytes as the app's upload.
			b.compress(Bitmap.CompressFormat.JPEG, 70, bytes);
			out.add(bytes.toByteArray());
		}
		return out;
	}

	static Object store(String field) {
		// Reads the server's private store field, then one named collection on it, both by
		// reflection.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(AppRun.server(), "store"), field);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> last(String list) {
		List<Map<String, Object>> all = (List<Map<String, Object>>) store(list);
		// The newest record; throws if the list is empty.
		return all.get(all.size() - 1);
	}

	@SuppressWarnings("unchecked")
	static byte[] file(Object url) {
		// Stored URLs have the form /files/<key>. The prefix is cut off to look up the bytes in
		// the files map, which yields null for an unknown key.
		return ((Map<String, byte[]>) store("files")).get(String.valueOf(url).substring("/files/".length()));
	}

	static String ask(String query) throws Exception {
		// Queries the server directly, bypassing the app, to read what it now reports.
		return new String(new java.net.URL("http://localhost:" + AppRun.server().port() + "/index.php?m=Android&" + query)
				.openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void commentOnADealWithPhotosVoiceAndPlace() throws Exception {
		// Starts logged out, so the first tap on the comment button leads to the login screen.
		UserInfo.getInstance().setLogOut(true);
		final ProductInfoActivity deal = openDeal(2, "104");
		// External storage is marked mounted before the screens that save photo and voice files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		deal.findViewById(R.id.imbtn_shaituan).performClick();
		logIn(AppRun.follow(deal, LogActivity.class));
		// After logging in, the same button now opens the writing screen.
		deal.findViewById(R.id.imbtn_shaituan).performClick();
		Intent toWrite = shadowOf(deal).peekNextStartedActivity();
		final ShaituanActivity write = AppRun.follow(deal, ShaituanActivity.class);
		assertEquals("104", toWrite.getStringExtra("pid"));

		((EditText) write.findViewById(R.id.text_view)).setText("影厅很新 & 音效好");
		// A red 64x48 picture from the gallery, then a blue 40x40 one from the camera.
		addPhoto(write, galleryPhoto(64, 48, Color.RED));
		addPhoto(write, bitmap(40, 40, Color.BLUE));
		assertEquals(2, write.bitmapList.size());
		assertTrue(write.bitmapList.get(0).getHeight() > write.bitmapList.get(0).getWidth());
		// Opens the picture gallery. Its commit button deletes the picture shown, which is the
		// first one, leaving the blue one.
		write.addpicView.performClick();
		Intent toGallery = shadowOf(write).peekNextStartedActivity();
		GalleryActivity gallery = AppRun.follow(write, GalleryActivity.class);
		Bitmap kept = write.bitmapList.get(1);
		gallery.findViewById(R.id.commit_btn).performClick();
		// the large view shows the picture left, not the one deleted
		assertTrue(((BitmapDrawable) ((ImageView) gallery.findViewById(R.id.switcher)).getDrawable()).getBitmap() == kept);
		// Back returns the remaining pictures to the writing screen through its result.
		gallery.findViewById(R.id.back_btn).performClick();
		shadowOf(write).receiveResult(toGallery, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		assertEquals(1, write.bitmapList.size());
		// Captured after the delete, so it holds exactly the one picture that should be uploaded.
		List<byte[]> sent = jpegs(write.bitmapList);

		recordVoice(write);
		// The play button is shown once a clip has been recorded.
		View play = write.findViewById(R.id.shaituan_play_btn);
		assertEquals(View.VISIBLE, play.getVisibility());
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Collects every byte written to any AudioTrack. The listener is global, so it is removed
		// as soon as the clip has been heard.
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				played.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(speaker);
		play.performClick();
		// Waits for exactly the clip's length. The played bytes are then compared with the mic
		// bytes, so neither recording nor playback may change or add anything.
		AppRun.waitFor(() -> played.size() == Mic.PCM.length);
		ShadowAudioTrack.removeAudioDataListener(speaker);
		assertArrayEquals(Mic.PCM, played.toByteArray());

		// Attaches the current location, checked later against InitLocation.nowLocation.
		write.findViewById(R.id.shaituan_position_btn).performClick();
		write.findViewById(R.id.commit_btn).performClick();
		AppRun.waitFor(() -> write.isFinishing());
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
		// Passing the writer's result back makes the deal screen show its comments again, now with
		// the new one.
		shadowOf(deal).receiveResult(toWrite, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		AppRun.waitFor(() -> AppRun.texts(deal.getWindow().getDecorView()).contains("影厅很新 & 音效好"));

		List<String> texts = AppRun.texts(deal.getWindow().getDecorView());
		// The name right after the comments heading is the newest comment's author.
		assertEquals("xiaoming", texts.get(texts.indexOf("网友点评") + 1));
		// The first vk_comment_content in the tree belongs to the newest comment, and its parent
		// is that comment's cell.
		View first = (View) deal.findViewById(R.id.vk_comment_content).getParent();
		assertEquals("影厅很新 & 音效好", ((TextView) first.findViewById(R.id.vk_comment_content)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.vk_comment_image).getVisibility());
		assertEquals(View.VISIBLE, first.findViewById(R.id.vk_comment_voice).getVisibility());

		Map<String, Object> c = last("comments");
		assertEquals("104", c.get("dealid"));
		assertEquals("影厅很新 & 音效好", c.get("message"));
		assertEquals(InitLocation.nowLocation.getLatitude(), (Double) c.get("lat"), 1e-9);
		assertTrue(String.valueOf(c.get("address")).endsWith("附近"));
		// The uploaded voice file is the mic clip, unchanged.
		assertArrayEquals(Mic.PCM, file(c.get("voice")));
		List<?> images = (List<?>) c.get("img");
		assertEquals(1, images.size());
		// The one stored image matches the JPEG bytes of the picture left after the delete.
		assertArrayEquals(sent.get(0), file(images.get(0)));
	}

	static void pickScore(ShopShaituanActivity review, int button, int index) {
		// The picker value is an index one below the score: index 3 shows "(4分)", index 2 shows
		// "(3分)" and index 4 shows a five.
		review.findViewById(button).performClick();
		Intent toPicker = shadowOf(review).peekNextStartedActivity();
		PickScorePopupWindow picker = AppRun.follow(review, PickScorePopupWindow.class);
		((NumberPicker) picker.findViewById(R.id.picker)).setValue(index);
		// OK finishes the picker; its result is forwarded so the review screen updates the button
		// label.
		picker.findViewById(R.id.btn_ok).performClick();
		shadowOf(review).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static ListView reviews(ShopInfoActivity shop) {
		return (ListView) shop.findViewById(R.id.shopdetail_list);
	}

	@Test
	public void reviewAShopWithScoresSpendPhotoVoiceAndPlace() throws Exception {
		UserInfo.getInstance().setLogOut(true);
		ProductInfoActivity deal = openDeal(2, "104");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		deal.findViewById(R.id.detail_shop_btn).performClick();
		final ShopInfoActivity shop = AppRun.follow(deal, ShopInfoActivity.class);
		// The shop screen counts as ready once its review button exists.
		AppRun.waitFor(() -> shop.findViewById(R.id.shop_gocomment_btn) != null);
		shop.findViewById(R.id.shop_gocomment_btn).performClick();
		logIn(AppRun.follow(shop, LogActivity.class));
		// After logging in, the same button opens the review screen.
		shop.findViewById(R.id.shop_gocomment_btn).performClick();
		Intent toReview = shadowOf(shop).peekNextStartedActivity();
		final ShopShaituanActivity review = AppRun.follow(shop, ShopShaituanActivity.class);
		// Deal 104 belongs to shop 3, and that id is what the review screen receives.
		assertEquals("3", toReview.getStringExtra("shopid"));

		// Index 3 gives 4 points, 2 gives 3 and 4 gives 5, as the labels here and the list row
		// later show.
		pickScore(review, R.id.shop_shaituan_product_btn, 3);
		pickScore(review, R.id.shop_shaituan_environment_btn, 2);
		pickScore(review, R.id.shop_shaituan_sevice_btn, 4);
		assertEquals("体验(4分)", ((TextView) review.findViewById(R.id.shop_shaituan_product_btn)).getText().toString());
		assertEquals("环境(3分)", ((TextView) review.findViewById(R.id.shop_shaituan_environment_btn)).getText().toString());
		((RatingBar) review.findViewById(R.id.ratingbar)).setRating(3.5f);
		assertEquals("综合评分:(3.5星)", ((TextView) review.findViewById(R.id.tv_shopScoreComposite)).getText().toString());
		((EditText) review.findViewById(R.id.shopshaituan_pertake)).setText("120");
		((EditText) review.findViewById(R.id.text_view)).setText("银幕大，座椅舒服");
		addPhoto(review, galleryPhoto(50, 30, Color.GREEN));
		// A failed send between the two photos must keep the first photo, so both are uploaded in
		// order afterwards.
		sendFails(review);
		addPhoto(review, bitmap(30, 30, Color.MAGENTA));
		// Both pictures, in order, for comparison with the uploaded img list.
		List<byte[]> sent = jpegs(review.bitmapList);
		recordVoice(review);
		review.findViewById(R.id.shaituan_position_btn).performClick();
		review.findViewById(R.id.commit_btn).performClick();
		AppRun.waitFor(() -> review.isFinishing());
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());

		// Forwarding the result makes the shop screen show its reviews again, with the new one.
		shadowOf(shop).receiveResult(toReview, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
		AppRun.waitFor(() -> AppRun.texts(reviews(shop)).contains("银幕大，座椅舒服"));
		List<String> texts = AppRun.texts(reviews(shop));
		int at = texts.indexOf("银幕大，座椅舒服");
		// The new review comes before an older one, so the list is newest first.
		assertTrue(at < texts.indexOf("音效棒"));
		// Each score shows as label, word and points, and the entered spend of 120 shows per
		// person.
		assertTrue(texts.containsAll(List.of("体验:好(4分)", "环境:一般(3分)", "服务:很好(5分)", "人均：120元")));

		Map<String, Object> v = last("reviews");
		assertEquals("3", v.get("shopid"));
		// The overall score is sent as the bar's value, "3.5".
		assertEquals("3.5", v.get("zonghe"));
		assertArrayEquals(Mic.PCM, file(v.get("voice")));
		assertArrayEquals(sent.get(0), file(((List<?>) v.get("img")).get(0)));
		assertArrayEquals(sent.get(1), file(((List<?>) v.get("img")).get(1)));
		// The shop's totals now count two reviews, the new one included; the expected averages
		// also depend on the review stored before it.
		String info = ask("a=shopinfo&shopids=3");
		for (String s : new String[] { "\"count\":\"2\"", "\"zonghe\":\"4.3\"", "\"xiaoguo\":\"4.5\"",
				"\"huanjing\":\"4.0\"", "\"fuwu\":\"4.5\"", "\"renjun\":\"80\"" })
			assertTrue(info, info.contains(s));
	}

	/** A running, logged-in app, then the screen as its caller starts it. */
	static <T extends Activity> T screen(Class<T> type, Intent intent) {
		// The target screen is built directly rather than reached by clicking, so a separate login
		// screen is built and used first.
		AppRun.start();
		LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
		logIn(log);
		// setClass points the caller's intent at the type while keeping the extras it was given.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	@Test
	public void bodyRecordsComeBackAsSentVoiceFirstThenEachPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The static id is set to the same deal as the pid extra before the screen is built.
		ShaituanActivity.id = "103";
		final ShaituanActivity write = screen(ShaituanActivity.class, new Intent().putExtra("pid", "103"));
		((EditText) write.findViewById(R.id.text_view)).setText("两张照片");
		// A 20x10 camera picture, then a failed send, then a 30x60 gallery picture.
		addPhoto(write, bitmap(20, 10, Color.YELLOW));
		// a send that fails, a second photo, then a send that goes through with both
		sendFails(write);
		addPhoto(write, galleryPhoto(30, 60, Color.CYAN));
		// jpegs keeps bitmapList order, and the uploaded img list must follow it.
		List<byte[]> sent = jpegs(write.bitmapList);
		recordVoice(write);
		write.findViewById(R.id.commit_btn).performClick();
		AppRun.waitFor(() -> write.isFinishing());

		Map<String, Object> c = last("comments");
		assertEquals("两张照片", c.get("message"));
		assertArrayEquals(Mic.PCM, file(c.get("voice")));
		List<?> images = (List<?>) c.get("img");
		assertEquals(2, images.size());
		assertArrayEquals(sent.get(0), file(images.get(0)));
		// The second image stored is the picture added after the failed send.
		assertArrayEquals(sent.get(1), file(images.get(1)));
	}

	@Test
	public void textOnlyCommentHasNoPhotosAndAnEmptyOneIsRefused() throws Exception {
		ShaituanActivity.id = "105";
		final ShaituanActivity write = screen(ShaituanActivity.class, new Intent().putExtra("pid", "105"));
		// With no text, picture or voice, the send is refused with a toast and nothing is posted.
		write.findViewById(R.id.commit_btn).performClick();
		assertEquals("图片/语音/文字都没有的时候，不能发表晒团", ShadowToast.getTextOfLatestToast());
		// The refused send never reached the server: deal 105's list is still empty.
		assertEquals("{\"data\":[]}", ask("a=shaituanlist&dealid=105&pageid=1"));

		((EditText) write.findViewById(R.id.text_view)).setText("只有文字");
		write.findViewById(R.id.commit_btn).performClick();
		AppRun.waitFor(() -> write.isFinishing());
		String list = ask("a=shaituanlist&dealid=105&pageid=1");
		assertTrue(list, list.contains("\"message\":\"只有文字\""));
		// A text-only comment is stored with an empty voice URL and an empty image list.
		assertTrue(list, list.contains("\"voice_url\":\"\""));
		assertTrue(list, list.contains("\"img_url\":[]"));
	}

	@Test
	public void scoresLeftUnpickedAreSentAsFiveOfFive() throws Exception {
		final ShopShaituanActivity review = screen(ShopShaituanActivity.class,
				new Intent().putExtra("shopid", "5").putExtra("cateid", "3"));
		// a user whose name has a space and an ampersand
		ask("a=register&name=lao%20wang%26co&password=pw");
		// The login uses the raw name, so for the stored username to match, the app must encode
		// the space and the ampersand itself.
		logIn(Robolectric.buildActivity(LogActivity.class).setup().get(), "lao wang&co", "pw");
		// Index 1 means 2 points, stored below as "2" for huanjing.
		pickScore(review, R.id.shop_shaituan_environment_btn, 1);
		((EditText) review.findViewById(R.id.text_view)).setText("只打了环境分");
		// the untouched overall bar shows the five stars it sends
		assertEquals(5f, ((RatingBar) review.findViewById(R.id.ratingbar)).getRating(), 0f);
		// Nothing else is set: the overall bar is untouched, and the product and service scores
		// were never picked.
		review.findViewById(R.id.commit_btn).performClick();
		AppRun.waitFor(() -> review.isFinishing());

		Map<String, Object> v = last("reviews");
		assertEquals("只打了环境分", v.get("comment"));
		assertEquals("lao wang&co", v.get("username"));
		// Scores that were never picked are sent as "5".
		assertEquals("5", v.get("xiaoguo"));
		assertEquals("5", v.get("fuwu"));
		assertEquals("2", v.get("huanjing"));
		assertEquals("5", v.get("zonghe"));
	}

	@Test
	public void aGalleryPhotoSmallerThanTheScreenGoesToTheRotateScreenWhole() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShaituanActivity.id = "105";
		ShaituanActivity write = screen(ShaituanActivity.class, new Intent().putExtra("pid", "105"));
		// The same steps as addPhoto, stopping as the rotate screen is started so its intent can
		// be read.
		write.findViewById(R.id.shaituan_addpic_btn).performClick();
		Intent toPopup = shadowOf(write).peekNextStartedActivity();
		SelectPicPopupWindow popup = AppRun.follow(write, SelectPicPopupWindow.class);
		popup.findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(popup).receiveResult(shadowOf(popup).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(galleryPhoto(64, 48, Color.RED)));
		shadowOf(write).receiveResult(toPopup, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		// The imagepath extra of the rotate intent decodes to the full 64x48 picture, so a picture
		// smaller than the screen is not scaled down.
		Bitmap shown = BitmapFactory.decodeFile(shadowOf(write).peekNextStartedActivity().getStringExtra("imagepath"));
		assertEquals(Arrays.asList(64, 48), Arrays.asList(shown.getWidth(), shown.getHeight()));
	}

	@Test
	public void aPressAfterACancelledOneAndAPlayDuringAPlayKeepTheClipWhole() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShaituanActivity.id = "105";
		ShaituanActivity write = screen(ShaituanActivity.class, new Intent().putExtra("pid", "105"));
		View button = write.findViewById(R.id.shaituan_recond_btn);
		// Starts the clip afresh for the first press.
		Mic.pos = 0;
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The first press drains the mic before it is cancelled.
		AppRun.waitFor(() -> Mic.pos == Mic.PCM.length);
		// the press is cancelled, so that recording goes on until the next press
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Reset after the second press, so the file must end up holding exactly one copy of the
		// clip, as checked by length and then by content.
		Mic.pos = 0;
		AppRun.waitFor(() -> Mic.pos == Mic.PCM.length && new File(VKAudioManager.voicePath).length() == Mic.PCM.length);
		button.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 700, MotionEvent.ACTION_UP, 1, 1, 0));
		assertArrayEquals(Mic.PCM, Files.readAllBytes(new File(VKAudioManager.voicePath).toPath()));

		// play, and play again while the first play's thread is between two chunks of the clip
		final Map<AudioTrack, ByteArrayOutputStream> heard = new LinkedHashMap<AudioTrack, ByteArrayOutputStream>();
		// Holds the thread that made the first write seen by the listener.
		final AtomicReference<Thread> first = new AtomicReference<Thread>();
		// held tells the test that the first write has reached the listener; go lets that write go
		// on.
		final CountDownLatch held = new CountDownLatch(1), go = new CountDownLatch(1);
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				try {
					// The first writing thread blocks here at its first chunk until the test has
					// pressed play a second time.
					if (first.compareAndSet(null, Thread.currentThread())) {
						held.countDown();
						go.await(10, TimeUnit.SECONDS);
					} else if (first.get() != Thread.currentThread()) {
						first.get().join(10000);
					}
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				// The map is filled from playback threads and read from the test thread, so both
				// sides lock it.
				synchronized (heard) {
					// LinkedHashMap keeps tracks in order of first write, so index 1 is the second
					// play's track.
					heard.computeIfAbsent(track, k -> new ByteArrayOutputStream()).write(data, 0, data.length);
				}
			}
		};
		ShadowAudioTrack.addAudioDataListener(speaker);
		try {
			View play = write.findViewById(R.id.shaituan_play_btn);
			play.performClick();
			assertTrue(held.await(10, TimeUnit.SECONDS));
			play.performClick();
			go.countDown();
			AppRun.waitFor(() -> {
				synchronized (heard) {
					// Uses >= so the wait also ends if more bytes arrive; the exact comparison
					// follows.
					return heard.size() == 2 && new ArrayList<ByteArrayOutputStream>(heard.values()).get(1).size() >= Mic.PCM.length;
				}
			});
			assertArrayEquals(Mic.PCM, new ArrayList<ByteArrayOutputStream>(heard.values()).get(1).toByteArray());
		} finally {
			// The listener list is global to ShadowAudioTrack, so it is removed even when the test
			// fails.
			ShadowAudioTrack.removeAudioDataListener(speaker);
		}
	}
}
