/*
 * Checks the shop screen under Robolectric: its detail header, map, impression cloud, running
 * deals and reviews, and the mistake report screen, all fed by a local server started once for the
 * class. A shop is reached either by clicking through from a deal, or by building ShopInfoActivity
 * directly with a shop id and an optional "more" extra that opens it at its reviews. Server state
 * is read back through ask, which queries the server directly, and through reports, which reads
 * its stored reports by reflection. Each check can therefore look at what the app sent, not only
 * at what it shows.
 */
package com.lorbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.ui.RecognizerDialog;
import com.lorbevex.activitytab.CorrectActivity;
import com.lorbevex.activitytab.PageActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.activitytab.ShopInfoActivity;
import com.lorbevex.activitytab.ShopSellingProductActivity;
import com.lorbevex.activitytab.TodayActivity;
import com.lorbevex.custom.VKeywordsFlow;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.ShopDetail;
import com.lorbevex.map.BDMapActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class ShopTest {

	@BeforeClass
	public static void server() {
		AppRun.server();
	}

	/** From the Today tab: category 1's icon, then the deal's row. */
	static ProductInfoActivity openDeal(String dealId) {
		TabChange tabs = AppRun.start();
		TodayActivity today = (TodayActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// Category icons are found by view id; id 0 is the first category.
		today.findViewById(R.id.vk_path_view).findViewById(0).performClick();
		final PageActivity page = AppRun.follow(today, PageActivity.class);
		AppRun.waitFor(() -> page.productListArray.size() > 0);
		int row = 0;
		while (!page.productListArray.get(row).getProductID().equals(dealId))
			row++;
		// The click position is the data index plus one, matching the list's row positions.
		page.mListView.performItemClick(null, row + 1, 0);
		final ProductInfoActivity deal = AppRun.follow(page, ProductInfoActivity.class);
		// The deal screen counts as ready once its shop button exists.
		AppRun.waitFor(() -> deal.findViewById(R.id.detail_shop_btn) != null);
		return deal;
	}

	/** The deal's shop button. */
	static ShopInfoActivity openShopOfDeal(String dealId) {
		ProductInfoActivity deal = openDeal(dealId);
		deal.findViewById(R.id.detail_shop_btn).performClick();
		return loaded(AppRun.follow(deal, ShopInfoActivity.class));
	}

	/** A shop screen as a shop row starts it, in a running app. */
	static ShopInfoActivity shop(String shopId, String more) {
		// A shop row needs only the "shopid" extra; "more" is added only when given.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class).putExtra("shopid", shopId);
		if (more != null)
			in.putExtra("more", more);
		return loaded(Robolectric.buildActivity(ShopInfoActivity.class, in).setup().get());
	}

	static ShopInfoActivity loaded(final ShopInfoActivity shop) {
		// The shopName view appearing marks the shop details as loaded.
		AppRun.waitFor(() -> shop.findViewById(R.id.shopName) != null);
		return shop;
	}

	static ListView list(ShopInfoActivity shop) {
		return (ListView) shop.findViewById(R.id.shopdetail_list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static float rating(View root, int id) {
		return ((RatingBar) root.findViewById(id)).getRating();
	}

	static String ask(String query) throws Exception {
		return new String(new URL("http://localhost:" + AppRun.server().port() + "/index.php?m=Android&" + query)
				.openStream().readAllBytes(), "UTF-8");
	}

	static List<Map<String, Object>> reports() {
		// The list is the live store list, so its size taken before a submit is the index the new
		// report will get.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(AppRun.server(), "store"), "reports");
	}

	static ShopDetail detail(ShopInfoActivity shop) {
		// The first item of itemShopDetailShow holds the ShopDetail under "type"; any later items
		// are reviews.
		return (ShopDetail) shop.itemShopDetailShow.get(0).get("type");
	}

	/**
	 * Only a down event is sent, and that alone is what the impression test repeats to redraw the
	 * cloud.
	 */
	static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static void sendImpression(ShopInfoActivity shop, String word) {
		shop.findViewById(R.id.btn_duscribe).performClick();
		// The impression dialog's content view is the EditText itself.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(word);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void shopOfADealShowsItsDetailMapCloudDealsAndReviews() {
		// Deal 101 belongs to shop 1.
		final ShopInfoActivity shop = openShopOfDeal("101");
		View root = shop.getWindow().getDecorView();
		assertEquals("老北京涮肉(王府井店)", text(root, R.id.shopName));
		// The count text keeps its two leading spaces.
		assertEquals("  (共2人评分)", text(root, R.id.scoreCount));
		assertEquals(4.5f, rating(root, R.id.ratingBar2), 0);
		assertEquals(4.5f, rating(root, R.id.ratingBar3), 0);
		assertEquals(3.5f, rating(root, R.id.ratingBar4), 0);
		assertEquals("人均消费：78元", text(root, R.id.scorePer));
		assertEquals("口味", text(root, R.id.shop_detail_scorelabel));
		assertEquals("010-65121234", text(root, R.id.shop_phone_tv1));
		MapView map = (MapView) root.findViewById(R.id.bmapView1);
		assertEquals(1, map.getOverlays().size());
		// 39.9186 degrees in microdegrees: 39.9186 * 1e6 = 39918600, the same point as the
		// "39.9186" lat extra sent to the route screen below.
		assertEquals(39918600, map.getMapCenter().getLatitudeE6());
		final VKeywordsFlow cloud = (VKeywordsFlow) root.findViewById(R.id.keywordsflow);
		// The cloud is filled after the screen loads, so its words are awaited.
		AppRun.waitFor(() -> cloud.getChildCount() > 0);
		for (String word : AppRun.texts(cloud))
			assertTrue(word, word.equals("锅底地道") || word.equals("羊肉新鲜"));
		assertEquals("商家正在进行的2个团购", text(root, R.id.shop_shoping_count));
		// One child per running deal in the horizontal strip.
		assertEquals(2, ((ViewGroup) root.findViewById(R.id.scrollView_h)).getChildCount());

		((ViewGroup) root.findViewById(R.id.scrollView_h)).getChildAt(0).performClick();
		assertEquals("101", shadowOf(shop).getNextStartedActivity().getStringExtra("productid"));
		root.findViewById(R.id.shopAddr).performClick();
		Intent route = shadowOf(shop).getNextStartedActivity();
		assertEquals(BDMapActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("39.9186", route.getStringExtra("lat"));
		assertEquals("116.40752", route.getStringExtra("lon"));
		root.findViewById(R.id.correct_err).performClick();
		assertEquals("1", AppRun.follow(shop, CorrectActivity.class).shopid);

		// The row tagged 1000 loads the reviews; after it, itemShopDetailShow holds the detail and
		// two reviews.
		list(shop).findViewWithTag(1000).performClick();
		AppRun.waitFor(() -> shop.itemShopDetailShow.size() == 3);
		List<String> texts = AppRun.texts(list(shop));
		assertTrue(texts.toString(), texts.contains("羊肉新鲜，服务周到"));
		assertTrue(texts.contains("味道正宗"));
		assertTrue(texts.contains("(来自大众点评网的评论)"));
		assertTrue(texts.contains("口味:很好(5分)"));
		assertTrue(texts.contains("人均：80元"));
		// A second click removes the row without loading the reviews again, so the count stays at
		// 3.
		list(shop).findViewWithTag(1000).performClick();
		AppRun.waitFor(() -> list(shop).findViewWithTag(1000) == null);
		assertEquals(3, shop.itemShopDetailShow.size());
	}

	@Test
	public void impressionIsSentStoredAndJoinsTheCloud() throws Exception {
		final ShopInfoActivity shop = openShopOfDeal("101");
		// The ampersand checks that the app encodes the word in its request.
		sendImpression(shop, "涮肉&一绝");
		AppRun.waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ask("a=shopinfo&shopids=1").contains("涮肉&一绝"));
		assertTrue(detail(shop).getShopImpression().contains("涮肉&一绝"));
		final VKeywordsFlow cloud = (VKeywordsFlow) shop.findViewById(R.id.keywordsflow);
		// a touch draws ten of the shop's impressions anew
		AppRun.waitFor(() -> {
			// Each touch draws a new set of impressions, so touching repeats until the new word is
			// among them.
			touch(cloud);
			return AppRun.texts(cloud).contains("涮肉&一绝");
		});
	}

	@Test
	public void emptyImpressionIsRefusedAndNotAdded() throws Exception {
		AppRun.start();
		ShopInfoActivity shop = shop("2", null);
		// An empty word is refused with a toast.
		sendImpression(shop, "");
		AppRun.waitFor(() -> "印象不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, detail(shop).getShopImpression().size());
		// The server's impressions for shop 2 are unchanged.
		assertTrue(ask("a=shopinfo&shopids=2").contains("\"shopidea\":[{\"content\":\"包房干净\"},{\"content\":\"歌多\"}]"));
	}

	@Test
	public void allDealsOfAShopOpenFromItsAllButton() {
		ShopInfoActivity shop = openShopOfDeal("102");
		View all = shop.findViewById(R.id.shop_allshop_btn);
		// The shop of deal 102 runs three deals, so the all button is shown.
		assertEquals(View.VISIBLE, all.getVisibility());
		assertEquals("商家正在进行的3个团购", text(shop.getWindow().getDecorView(), R.id.shop_shoping_count));
		all.performClick();
		final ShopSellingProductActivity deals = AppRun.follow(shop, ShopSellingProductActivity.class);
		AppRun.waitFor(() -> deals.productListArray.size() == 3);
		assertEquals("产品列表", text(deals.getWindow().getDecorView(), R.id.tv_id));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			ids.add(deals.productListArray.get(i).getProductID());
		assertTrue(ids.toString(), ids.containsAll(Arrays.asList("102", "110", "112")));
		// Plus one, for the row offset of the list.
		int row = ids.indexOf("112") + 1;
		deals.mListView.performItemClick(null, row, 0);
		ProductInfoActivity deal = AppRun.follow(deals, ProductInfoActivity.class);
		assertEquals("112", deal.getIntent().getStringExtra("productid"));
	}

	@Test
	public void mistakeReportFromTheDealToolbarIsStored() throws Exception {
		ProductInfoActivity deal = openDeal("101");
		deal.findViewById(R.id.vk_toolbar4).performClick();
		CorrectActivity correct = AppRun.follow(deal, CorrectActivity.class);
		// cb2 and rb1 put their texts into the report text, and the typed addition is appended
		// after them.
		correct.cb2.performClick();
		correct.rb1.performClick();
		correct.textView.append("，实为010-65120000");
		correct.findViewById(R.id.btn_speak).performClick();
		// The speak button opens the speech recognizer dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof RecognizerDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		RecognizerResult heard = new RecognizerResult();
		heard.text = "晚上十点关门";
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		results.add(heard);
		// Recognized text is handed to the screen directly and appended to the report text.
		correct.onResults(results, true);
		String text = "电话有误地图位置偏差较大，实为010-65120000晚上十点关门";
		assertEquals(text, correct.textView.getText().toString());
		// The store's size before submitting is the index of the new report.
		int before = reports().size();
		correct.findViewById(R.id.commit_btn).performClick();
		AppRun.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, Object> report = reports().get(before);
		assertEquals("1", report.get("shopid"));
		// The checked box's text is sent as message, the chosen map option as map_error, and the
		// whole text as content.
		assertEquals("电话有误", report.get("message"));
		assertEquals("地图位置偏差较大", report.get("map_error"));
		assertEquals(text, report.get("content"));
	}

	@Test
	public void scoreLabelFollowsTheShopCategory() {
		AppRun.start();
		// cateid 1..6: shops 1, 2, 5, 20, 7, 24
		String[][] cases = { { "1", "口味" }, { "2", "体验" }, { "5", "效果" }, { "20", "产品" }, { "7", "房间" },
				{ "24", "质量" } };
		for (String[] c : cases)
			assertEquals(c[0], c[1], text(shop(c[0], null).getWindow().getDecorView(), R.id.shop_detail_scorelabel));
	}

	@Test
	public void allButtonHiddenForTwoDealsOrFewer() {
		AppRun.start();
		// shop 1 runs 101 and 110 (108 has ended), shop 3 runs 104 only
		String[][] cases = { { "1", "2" }, { "3", "1" } };
		for (String[] c : cases) {
			View root = shop(c[0], null).getWindow().getDecorView();
			// With two running deals or fewer, the all button is hidden and the strip holds every
			// one of them.
			assertEquals(View.INVISIBLE, root.findViewById(R.id.shop_allshop_btn).getVisibility());
			assertEquals(Integer.parseInt(c[1]),
					((ViewGroup) root.findViewById(R.id.scrollView_h)).getChildCount());
		}
	}

	@Test
	public void reportTextFollowsTheCheckedBoxes() {
		AppRun.start();
		// Built directly for shop 3, with no deal screen before it.
		CorrectActivity correct = Robolectric.buildActivity(CorrectActivity.class,
				new Intent().putExtra("shopid", "3")).setup().get();
		correct.cb1.performClick();
		correct.cb3.performClick();
		correct.rb2.performClick();
		// The texts follow box order, cb1 then cb3, then the rb2 map option.
		assertEquals("商户已关闭地址有误地图上找不到商户", correct.textView.getText().toString());
		correct.rb3.performClick();
		correct.cb1.performClick();
		// an unchecked box leaves a space; the map choice is replaced, not added
		assertEquals(" 地址有误" + correct.rb3.getText(), correct.textView.getText().toString());
		// The store's size before submitting is the index of the new report.
		int before = reports().size();
		correct.findViewById(R.id.commit_btn).performClick();
		AppRun.waitFor(() -> reports().size() > before);
		Map<String, Object> report = reports().get(before);
		// The stored message keeps the leading space left by the unchecked box.
		assertEquals(" 地址有误", report.get("message"));
		assertEquals(correct.rb3.getText().toString(), report.get("map_error"));
	}

	@Test
	public void moreOpensTheShopAtItsReviews() {
		AppRun.start();
		// The "more" extra opens the shop with its reviews loaded.
		final ShopInfoActivity shop = shop("1", "more");
		AppRun.waitFor(() -> shop.itemShopDetailShow.size() == 3);
		assertTrue(AppRun.texts(list(shop)).contains("味道正宗"));
		// the cell of 阿花's review from 大众点评网, scrolled off and reused for lily's own review
		View cell = shop.shopDetailAdapter.getView(2, null, list(shop));
		assertTrue(AppRun.texts(cell).contains("(来自大众点评网的评论)"));
		// A reused cell must hide the from-site label when it shows the app's own review.
		shop.shopDetailAdapter.getView(1, cell, list(shop));
		assertTrue(AppRun.texts(cell).contains("羊肉新鲜，服务周到"));
		assertEquals(View.GONE, cell.findViewById(R.id.vk_comment_fromsite).getVisibility());

		// the server cannot be reached for the reviews: the shop stays, without them
		final ShopInfoActivity again = shop("1", null);
		// Nothing listens on port 1 of localhost, so the review request fails.
		HttpConnect.baseUrl = "http://localhost:1/index.php?";
		try {
			list(again).findViewWithTag(1000).performClick();
			AppRun.waitFor(() -> list(again).findViewWithTag(1000) == null);
			// Only the shop detail item remains, with no reviews added.
			assertEquals(1, again.itemShopDetailShow.size());
		} finally {
			// Sets the online flag back to true for the tests that follow.
			CityList.getInstance().setIsOnLine(true);
		}
	}
}
