/*
 * Opens single deals against the test backend and checks their detail, comment paging, buying in
 * the web view, favourites behind log-in, sharing, a two-shop deal, comment voice playback, and
 * deals that were removed or have expired. Helpers open a Today category, tap the deal's row and
 * wait for itemDetailShow to fill. Detail rows are rendered through itemDetailAdapter.getView
 * rather than read from the laid-out list. get fetches backend responses over HTTP so a test can
 * check what the app stored there.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.lorbevex.ItemDatail.DetailWebView;
import com.lorbevex.activitytab.CommentDetailActivity;
import com.lorbevex.activitytab.PageActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.activitytab.ShopInfoActivity;
import com.lorbevex.activitytab.ShopListActivity;
import com.lorbevex.activitytab.TodayActivity;
import com.lorbevex.custom.VKErrorView;
import com.lorbevex.custom.VKPathView;
import com.lorbevex.data.UserInfo;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.log.LogActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIImpl;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DealTest {

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	/** The Today tab's category icon (1 餐饮美食, 2 休闲娱乐), its list loaded. */
	static PageActivity category(int id) {
		TabChange tabs = AppRun.start();
		// Path icons carry plain view ids that start at 0, so the next line taps view id - 1:
		// category 1 is view 0.
		TodayActivity today = (TodayActivity) tabs.getLocalActivityManager().getCurrentActivity();
		((VKPathView) today.findViewById(R.id.vk_path_view)).findViewById(id - 1).performClick();
		final PageActivity page = AppRun.follow(today, PageActivity.class);
		AppRun.waitFor(() -> page.productListArray.size() > 0);
		return page;
	}

	static int row(PageActivity page, String pid) {
		int row = 0;
		// The loop has no bound: a pid missing from the list runs past its end and fails with
		// IndexOutOfBoundsException.
		while (!page.productListArray.get(row).getProductID().equals(pid)) {
			row++;
		}
		return row;
	}

	/** A tap on the deal's row in its category list, the detail loaded. */
	static ProductInfoActivity openDeal(int category, String pid) {
		PageActivity page = category(category);
		// row 0 of the list is the pull-to-refresh header
		page.mListView.performItemClick(null, row(page, pid) + 1, 0);
		return loaded(AppRun.follow(page, ProductInfoActivity.class));
	}

	static ProductInfoActivity loaded(final ProductInfoActivity info) {
		// The detail counts as loaded once itemDetailShow holds its first entry; comments are
		// added later as further entries.
		AppRun.waitFor(() -> info.itemDetailShow.size() > 0);
		return info;
	}

	static View detailRow(ProductInfoActivity info, int position) {
		// Builds a new row from the adapter with no view to reuse, so it shows the adapter's
		// current data whether or not the list has laid that row out.
		return info.itemDetailAdapter.getView(position, null, info.mListView);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String get(String pathAndQuery) {
		try {
			URL url = new URL("http://localhost:" + AppRun.server().port() + pathAndQuery);
			return new String(url.openStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void dealDetailShowsTheDealItsShopAndTimeThenCommentsPageByPage() {
		final ProductInfoActivity info = openDeal(1, "101");
		View detail = detailRow(info, 0);
		assertEquals("88元", text(detail, R.id.detail_currentprice));
		assertEquals("168元", text(detail, R.id.detail_originalprice));
		assertEquals("5.2折", text(detail, R.id.detail_discount));
		assertEquals("1520人", text(detail, R.id.detail_soldcount));
		assertEquals("仅售88元！价值168元的老北京涮肉4人套餐", text(detail, R.id.detail_productdescription));
		assertTrue(((String) detail.findViewById(R.id.vk_comment_bigimage).getTag()).endsWith("/img/deal101.png"));
		assertEquals("免预约\r\n不与其他优惠同享", text(detail, R.id.textview_userNotice));
		assertEquals("老北京涮肉(王府井店)", text(detail, R.id.detail_shop_btn));
		assertEquals("东城区王府井大街138号", text(detail, R.id.detail_map_btn));
		assertEquals("010-65121234", text(detail, R.id.detail_phone_tv1));
		// Only the start of the label is compared, so whatever follows it may change.
		assertTrue(text(info.mTimerBar, R.id.time_label).startsWith("剩余9天"));

		// The footer tagged 1000 loads comments when tapped: one page takes itemDetailShow from 1
		// entry to 3, the detail and two comments.
		final View more = info.mListView.findViewWithTag(1000);
		assertEquals("点击查看点评...", text(more, R.id.vk_more_text));
		more.performClick();
		AppRun.waitFor(() -> info.itemDetailShow.size() == 3);
		View newest = detailRow(info, 1);
		assertEquals("lily", text(newest, R.id.vk_comment_name));
		assertEquals("羊肉很新鲜，锅底也不错", text(newest, R.id.vk_comment_content));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.vk_comment_frommobile).getVisibility());
		assertEquals("人有点多，要排队", text(detailRow(info, 2), R.id.vk_comment_content));
		// page 2 is empty: the footer goes
		more.performClick();
		AppRun.waitFor(() -> info.mListView.findViewWithTag(1000) == null);
		assertEquals(3, info.itemDetailShow.size());
	}

	@Test
	public void buyButtonOpensTheDealsPageWithTheReferalHeader() {
		ProductInfoActivity info = openDeal(1, "101");
		info.mTimerBar.findViewById(R.id.go_shopping).performClick();
		DetailWebView web = AppRun.follow(info, DetailWebView.class);
		WebView view = (WebView) web.findViewById(R.id.detail_webview);
		String url = shadowOf(view).getLastLoadedUrl();
		// The buy button loads the deal's page from the loopback backend, on the port the test
		// server reports.
		assertEquals("http://localhost:" + AppRun.server().port() + "/deal/101", url);
		assertEquals("http://www.groupbuy.example", shadowOf(view).getLastAdditionalHttpHeaders().get("referal"));
		assertTrue(get(url.substring(url.indexOf("/deal/"))).contains("老北京涮肉4人套餐"));
		// the app object is there for the app's own host only: a link to another site takes it away
		assertNotNull(shadowOf(view).getJavascriptInterface("demo"));
		// Calls the client's override hook directly with a link to another host; the client loads
		// that link itself and removes the "demo" interface.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.groupbuy.example/");
		assertEquals("http://www.groupbuy.example/", shadowOf(view).getLastLoadedUrl());
		assertNull(shadowOf(view).getJavascriptInterface("demo"));
	}

	@Test
	public void favouriteWhileLoggedOutAsksToLogInThenIsStored() {
		// The user is logged out first, so the favourite tap opens LogActivity instead of storing
		// the deal.
		UserInfo.getInstance().setLogOut(true);
		ProductInfoActivity info = openDeal(1, "102");
		info.findViewById(R.id.vk_toolbar1).performClick();
		final LogActivity log = AppRun.follow(info, LogActivity.class);
		// Before log-in, the backend's favourites for the account do not include deal 102.
		assertFalse(get("/index.php?m=Android&a=collectList&username=xiaoming").contains("\"ProductID\":\"102\""));

		((EditText) log.findViewById(R.id.logView_editText_name)).setText("xiaoming");
		((EditText) log.findViewById(R.id.logView_editText_password)).setText("123456");
		log.findViewById(R.id.logView_button_login).performClick();
		// A successful log-in finishes LogActivity; the second tap then stores the favourite.
		AppRun.waitFor(() -> log.isFinishing());

		info.findViewById(R.id.vk_toolbar1).performClick();
		// The toast's message is read from its custom view.
		assertEquals(List.of("收藏成功"), AppRun.texts(ShadowToast.getLatestToast().getView()));
		assertTrue(get("/index.php?m=Android&a=collectList&username=xiaoming").contains("\"ProductID\":\"102\""));
	}

	@Test
	public void shareOffersWeChatMomentsSmsAndMail() {
		ProductInfoActivity info = openDeal(1, "101");
		String desc = "仅售88元！价值168元的老北京涮肉4人套餐";
		// The application's api object is cast to WXAPIImpl, whose lastReq keeps the last request
		// the app sent.
		WXAPIImpl wx = (WXAPIImpl) ((lorbevexApplication) info.getApplication()).api;

		share(info, 0);
		// Item 0 sends to a session and item 1 to the timeline, both with the deal's mobile page
		// link.
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.lastReq.scene);
		assertEquals("http://m.shop.example/tuangou-101", wx.lastReq.message.mediaObject.webpageUrl);
		assertEquals(desc, wx.lastReq.message.title);
		assertTrue(wx.lastReq.message.thumbData.length > 0);
		share(info, 1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.lastReq.scene);
		assertEquals("http://m.shop.example/tuangou-101", wx.lastReq.message.mediaObject.webpageUrl);

		share(info, 2);
		// Item 2 starts a view intent that carries the description as sms_body.
		Intent sms = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(desc, sms.getStringExtra("sms_body"));
		share(info, 3);
		// The mail intent arrives wrapped: the started intent carries it as EXTRA_INTENT, as a
		// chooser does.
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("领团分享", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(desc, mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	static void share(ProductInfoActivity info, int item) {
		info.findViewById(R.id.vk_toolbar2).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Checks the dialog's item order on every call before clicking the item by its index.
		assertEquals("微信朋友圈", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void dealWithTwoShopsListsThemAndARowOpensTheShop() {
		ProductInfoActivity info = openDeal(2, "109");
		View button = detailRow(info, 0).findViewById(R.id.detail_show_othershop);
		// The button text carries the shop count, 2 for this deal.
		assertEquals("查看适合该团购的2家商铺", ((TextView) button).getText().toString());
		button.performClick();
		final ShopListActivity shops = AppRun.follow(info, ShopListActivity.class);
		AppRun.waitFor(() -> shops.shopListArray.size() == 2);
		List<String> first = AppRun.texts(shops.itemListAdapter.getView(0, null, shops.mListView));
		List<String> second = AppRun.texts(shops.itemListAdapter.getView(1, null, shops.mListView));
		// nearest first, so the order follows the device's location
		int ktv = first.get(0).equals("麦乐迪KTV(东直门店)") ? 0 : 1;
		assertEquals(List.of("麦乐迪KTV(东直门店)", "地址：东城区东直门内大街5号", "联系电话：010-84471166"), ktv == 0 ? first : second);
		assertEquals(List.of("三里屯咖啡馆", "地址：朝阳区三里屯路19号", "联系电话：010-64168899"), ktv == 0 ? second : first);
		shops.mListView.performItemClick(null, ktv + 1, 0);
		ShopInfoActivity shop = AppRun.follow(shops, ShopInfoActivity.class);
		assertEquals("2", shop.getIntent().getStringExtra("shopid"));
	}

	@Test
	public void commentButtonOpensTheCommentsAndAWholeCommentPlaysItsVoice() throws Exception {
		// Storage is reported as mounted so the clip can be kept under the external storage
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final AtomicInteger played = new AtomicInteger();
		// Counts every byte written to any AudioTrack, so the test can wait for the whole clip.
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
				played.addAndGet(data.length);
			}
		});
		PageActivity page = category(1);
		// Taps the comment button inside deal 101's row view rather than the row itself; this
		// opens the detail with its comments.
		page.itemListAdapter.getView(row(page, "101"), null, page.mListView).findViewById(R.id.itemlist_comment_btn).performClick();
		final ProductInfoActivity info = loaded(AppRun.follow(page, ProductInfoActivity.class));
		// "more": the first page of comments comes without a tap on the footer
		AppRun.waitFor(() -> info.itemDetailShow.size() == 3);

		// View id 4 in the comment row opens the full comment.
		detailRow(info, 1).findViewById(4).performClick();
		CommentDetailActivity comment = AppRun.follow(info, CommentDetailActivity.class);
		assertEquals("羊肉很新鲜，锅底也不错", text(comment.getWindow().getDecorView(), R.id.vk_comment_content));
		ViewGroup pictures = (ViewGroup) comment.findViewById(R.id.vk_comment_piclayout);
		// The last picture view's tag holds its image URL.
		assertTrue(((String) pictures.getChildAt(pictures.getChildCount() - 1).getTag()).endsWith("/img/comment1.png"));
		View voice = comment.findViewById(R.id.vk_comment_voice);
		assertEquals(View.VISIBLE, voice.getVisibility());

		final File clip = new File(Environment.getExternalStorageDirectory(), "lorbevex/filecache/comment1.pcm");
		// The clip file must not exist before the tap; afterwards, its length must equal the bytes
		// that were played.
		assertFalse(clip.exists());
		voice.performClick();
		AppRun.waitFor(() -> played.get() == 88200);
		assertEquals(88200, clip.length());
	}

	@Test
	public void dealTheServerNoLongerHasShowsTheErrorViewAndAnEmptyPeriodLoadsAsExpired() {
		AppRun.start();
		// a deal from the history that the server has removed: it answers an empty array
		final ProductInfoActivity info = Robolectric.buildActivity(ProductInfoActivity.class,
				new Intent().putExtra("productid", "999")).setup().get();
		// The detail list's adapter is replaced by VKErrorView once the empty answer arrives, and
		// no detail entry is added.
		AppRun.waitFor(() -> ((HeaderViewListAdapter) info.mListView.getAdapter()).getWrappedAdapter() instanceof VKErrorView);
		assertTrue(info.itemDetailShow.isEmpty());
		// a detail whose period is empty still loads, with no time left
		HashMap<String, Object> detail = VKItemUtils.parsalJsonToDetail(
				"[{\"ProductID\":\"101\",\"ProductEffectivePeriod\":\"\"}]").get(0);
		// parsalJsonToDetail maps ProductID to "pid" and an empty period to "0" for "day".
		assertEquals("101", detail.get("pid"));
		assertEquals("0", detail.get("day"));
	}

	@Test
	public void expiredDealWithOneShopShowsExpiredAndNoShopList() {
		AppRun.start();
		// an expired deal is in no list; it opens from the favourites or the history
		ProductInfoActivity info = loaded(Robolectric.buildActivity(ProductInfoActivity.class,
				new Intent().putExtra("productid", "108")).setup().get());
		assertEquals("已过期", text(info.mTimerBar, R.id.time_label));
		View detail = detailRow(info, 0);
		assertEquals("老北京涮肉(王府井店)", text(detail, R.id.detail_shop_btn));
		// With a single shop, the all-shops button is hidden entirely: GONE rather than INVISIBLE.
		assertEquals(View.GONE, detail.findViewById(R.id.detail_show_allshop).getVisibility());
	}
}
