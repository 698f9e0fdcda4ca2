/*
 * Fills a two-type list for a shop page. Row 0 stacks several inflated sections in one
 * LinearLayout: scores, address and phone, a map with a single pin, impression keywords, up to two
 * product images and a write-comment button. Every later row shows one comment cell. Each section
 * is tagged with a fixed id from 0x01 to 0x07 when a convertView is first built, and every getView
 * call finds the sections by those ids and rebinds them. The shop comes from the "type" entry of
 * the first data map, comments come from setComment, and row n reads comment n−1. Clicks start
 * activities through mContext cast to Activity, and product, impression and map actions call back
 * into the owning ShopInfoActivity.
 */
package com.lorbevex.ItemDatail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.TabChange;
import com.lorbevex.activitytab.CommentDetailActivity;
import com.lorbevex.activitytab.CorrectActivity;
import com.lorbevex.activitytab.SellingProduct;
import com.lorbevex.activitytab.ShopInfoActivity;
import com.lorbevex.activitytab.ShopSellingProductActivity;
import com.lorbevex.activitytab.ShopShaituanActivity;
import com.lorbevex.custom.VKAudioManager;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.custom.VKeywordsFlow;
import com.lorbevex.data.ShopComment;
import com.lorbevex.data.ShopDetail;
import com.lorbevex.data.UserInfo;
import com.lorbevex.log.LogActivity;
import com.lorbevex.map.BDMapActivity;
import com.lorbevex.map.BDPinModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as its own listener for the product image buttons (onClick) and for rating bars
 * (onRatingChanged).
 */
public class VKShopDetailAdapter extends SimpleAdapter implements RatingBar.OnRatingBarChangeListener,
		View.OnClickListener {
	/**
	 * Row 0 uses the detail type and every other position uses the comment type; see
	 * getItemViewType.
	 */
	private static final int ITEM_TYPE_DETAIL = 0;
	private static final int ITEM_TYPE_COMMENT = 1;
	private LayoutInflater inflat;
	private Context mContext;
	private ShopDetail shopDetail;
	ShopComment commentList = new ShopComment(); // 当前条数的评论
	/**
	 * Comment for list row n sits at index n−1 here, because row 0 is the detail row; setComment
	 * replaces this list as a whole.
	 */
	ArrayList<ShopComment> shopCommentList = new ArrayList<ShopComment>(); // 商户所有评论
	private ShopInfoActivity shopInfoActivity;

	public VKShopDetailAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, ShopDetail shop, ShopInfoActivity shopInfoActivity) {
		super(context, data, resource, from, to);
		this.mContext = context;
		this.shopInfoActivity = shopInfoActivity;
		this.inflat = LayoutInflater.from(context);
		// shopDetail is read only from the first map's "type" value; with empty data it stays
		// null.
		if (data.size() > 0) {
			shopDetail = (ShopDetail) data.get(0).get("type");
		}
	}

	// 指定子项的布局类型
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so ListView keeps a separate recycle
		// pool for the detail row and for comment rows.
		return 2;
	}

	// 获取当前项的布局类型
	public int getItemViewType(int position) {
		return (position == 0) ? ITEM_TYPE_DETAIL : ITEM_TYPE_COMMENT;
	}

	// 返回标记图标ID
	public int getMarkType(int i) {
		// Category ids 1 to 10 pick cate_1 to cate_10; any other value, including 0 and negatives,
		// falls back to cate_6.
		int markType = 0;
		switch (i) {
		case 1:
			markType = R.drawable.cate_1;
			break;
		case 2:
			markType = R.drawable.cate_2;
			break;
		case 3:
			markType = R.drawable.cate_3;
			break;
		case 4:
			markType = R.drawable.cate_4;
			break;
		case 5:
			markType = R.drawable.cate_5;
			break;
		case 6:
			markType = R.drawable.cate_6;
			break;
		case 7:
			markType = R.drawable.cate_7;
			break;
		case 8:
			markType = R.drawable.cate_8;
			break;
		case 9:
			markType = R.drawable.cate_9;
			break;
		case 10:
			markType = R.drawable.cate_10;
			break;
		default:
			markType = R.drawable.cate_6;
			break;
		}
		return markType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Sections are created only when convertView is null, but they are rebound on every call,
		// so the binding below must work on recycled views.
		HashMap<String, ?> data = (HashMap<String, ?>) getItem(position);
		int type = getItemViewType(position);
		// 第一次加载convertView为空，创建布局
		if (convertView == null) {
			switch (type) {
			case ITEM_TYPE_DETAIL:
				convertView = inflat.inflate(R.layout.vk_detail_item, null);
				LinearLayout taolunlayout = (LinearLayout) convertView;
				View view_1 = getScoreView();
				// These ids let the bind pass below find each section inside a recycled view, so
				// each id must stay distinct and match its findViewById lookup.
				view_1.setId(0x01);
				taolunlayout.addView(view_1);

				View view_2 = getShopInfoView();
				view_2.setId(0x02);
				taolunlayout.addView(view_2);

				View view_3 = getShopMapView();
				view_3.setId(0x03);
				taolunlayout.addView(view_3);

				// Cut lines get no id because nothing is bound to them later.
				View cutView = getCutLine();
				taolunlayout.addView(cutView);

				View view_4 = getShopImpressView();
				view_4.setId(0x04);
				taolunlayout.addView(view_4);

				View view_5 = getShopShoppingView();
				view_5.setId(0x05);
				taolunlayout.addView(view_5);

				View cutView1 = getCutLine();
				taolunlayout.addView(cutView1);

				View view_6 = getShopCommentView();
				view_6.setId(0x06);
				taolunlayout.addView(view_6);

				break;

			case ITEM_TYPE_COMMENT:
				convertView = inflat.inflate(R.layout.vk_detail_item, null);
				LinearLayout taolunlayout2 = (LinearLayout) convertView;
				// With an empty comment list the row stays a bare container, and the bind step
				// below skips it for the same reason.
				if (position > 0 && shopCommentList != null) {
					if (shopCommentList.size() > 0) {
						View view = getShopCommentList();
						view.setId(0x07);
						taolunlayout2.addView(view);
					}
				}
				break;
			}
		}
		switch (type) {
		case ITEM_TYPE_DETAIL:
			View view1 = convertView.findViewById(0x01);
			bindScoreData(view1, shopDetail);

			View view2 = convertView.findViewById(0x02);
			bindShopInfoData(view2, shopDetail);

			View view3 = convertView.findViewById(0x03);

			MapView mMapView = (MapView) view3.findViewById(R.id.bmapView1);
			// The flag is set and the activity's service is started on every bind of row 0, not
			// only when the row is first built.
			BDMapActivity.isShopDetail = true;
			shopInfoActivity.initservice();
			// 设置地图属性
			MapController mMapController = mMapView.getController();
			String lat = shopDetail.getShopbaidu_lat();
			String lng = shopDetail.getShopbaidu_lng();
			// Only latitude is tested; when it is empty, both coordinates fall back to a fixed
			// point so the map still has a centre.
			if (lat.equals("")) {
				lat = "39.9052";
				lng = "116.59572";

			}
			// GeoPoint takes integer microdegrees, so a latitude string "31.5" becomes 31.5 × 1E6
			// = 31500000.
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(lat) * 1E6),
					(int) (Double.parseDouble(lng) * 1E6));
			// 地图中心点;
			mMapController.setCenter(point);
			// 地图面板缩放等级;
			mMapController.setZoom(14);

			try {
				// 注册图层
				BDPinModel pinModel = new BDPinModel();
				int markerType = 0;
				// An empty category id asks for marker type 0; otherwise the id must parse as an
				// integer, or the exception skips the pin.
				if (shopDetail.getShopCateId().equals(""))
					markerType = BDMapActivity.getMarkType(0); // 标记
				else
					markerType = BDMapActivity.getMarkType(Integer.valueOf(shopDetail.getShopCateId()));// 标记
				// These parse the shop's own coordinates, not the fallback, so an empty latitude
				// throws here and the map stays centred without a new pin; the overlays are
				// cleared only after parsing and drawable lookup succeed.
				double detailLat = Double.parseDouble(shopDetail.getShopbaidu_lat());
				double detailLon = Double.parseDouble(shopDetail.getShopbaidu_lng());
				pinModel.drawable = mContext.getResources().getDrawable(markerType);
				pinModel.type = 0;
				pinModel.pinInfo.latitude = (float) (detailLat);
				pinModel.pinInfo.longitude = (float) (detailLon);
				pinModel.pinInfo.name = shopDetail.getShopName(); // 名称;
				pinModel.pinInfo.address = shopDetail.getShopAddr(); // 地址;

				PinView pin = new PinView(pinModel);
				// Clearing first stops a rebind of a recycled row from stacking a second pin on
				// the same map.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(pin);
			} catch (Exception e) {
				e.printStackTrace();
			}

			bindShopMap(view3, shopDetail.getShopId());

			View view4 = convertView.findViewById(0x04);
			bindShopImpressView(view4, shopDetail);

			View view5 = convertView.findViewById(0x05);
			bindShopShoppingView(view5, shopDetail);

			View view6 = convertView.findViewById(0x06);
			bindGoComment(view6, shopDetail.getShopId(), shopDetail.getShopCateId());
			break;

		case ITEM_TYPE_COMMENT:
			// The listener is reattached on every bind, so it captures the comment this recycled
			// cell now shows rather than an earlier one.
			if (position > 0 && shopCommentList != null) {
				if (shopCommentList.size() > 0) {
					View view = convertView.findViewById(0x07);
					bindCommentData(shopCommentList.get(position - 1), view);
					final ShopComment shopComment = shopCommentList.get(position - 1);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle b = new Bundle();
							b.putSerializable("shopcomment", shopComment);
							mContext.startActivity(new Intent(mContext, CommentDetailActivity.class).putExtras(b));
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
			}
			break;
		}

		return convertView;
	}

	private void bindGoComment(View view, final String shopId, final String cateId) {
		Button b = (Button) view.findViewById(R.id.shop_gocomment_btn);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users go to the login screen; otherwise the comment screen opens for
				// a result with request code 0, which comes back to the hosting activity's
				// onActivityResult.
				if (UserInfo.getInstance().isLogOut()) {
					Intent intent = new Intent();
					intent.setClass(mContext, LogActivity.class);
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else {
					Intent in = new Intent(mContext, ShopShaituanActivity.class);
					in.putExtra("shopid", shopId);
					in.putExtra("cateid", cateId);
					((Activity) mContext).startActivityForResult(in, 0);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

			}
		});

	}

	private void bindCommentData(ShopComment shopComment, View view) {
		if (view != null) {
			// Every field is reset on each call because cells are recycled; the picture and voice
			// buttons start GONE and are shown only when this comment has content.
			VKImageButton userIcon = (VKImageButton) view.findViewById(R.id.vk_comment_icon);
			VKImageButton pic = (VKImageButton) view.findViewById(R.id.vk_comment_image);
			VKImageButton voice = (VKImageButton) view.findViewById(R.id.vk_comment_voice);

			TextView userName = (TextView) view.findViewById(R.id.vk_comment_name);
			TextView time = (TextView) view.findViewById(R.id.vk_comment_time);

			LinearLayout layout = (LinearLayout) view.findViewById(R.id.scorelinear);
			layout.setVisibility(View.VISIBLE);
			TextView score = (TextView) view.findViewById(R.id.vk_comment_score);
			TextView environment = (TextView) view.findViewById(R.id.vk_comment_environment);
			TextView service = (TextView) view.findViewById(R.id.vk_comment_service);

			// scoreName looks up the same id as userName, so the prefixed name set near the end
			// replaces the plain username set earlier.
			TextView scoreName = (TextView) view.findViewById(R.id.vk_comment_name);
			TextView scoreAverage = (TextView) view.findViewById(R.id.vk_comment_average);

			TextView content = (TextView) view.findViewById(R.id.vk_comment_content);

			userIcon.setDefaultImage(R.drawable.icon_lorbevex);
			userIcon.setUrlPath(shopComment.getCommentUserImage());
			pic.setVisibility(View.GONE);
			// Only the first image URL is shown; a null or empty list keeps the picture hidden.
			if (shopComment.getCommentImgUrl() != null) {
				if (shopComment.getCommentImgUrl().size() > 0) {
					pic.setVisibility(View.VISIBLE);
					pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					pic.setUrlPath(shopComment.getCommentImgUrl().get(0));
				}
			}

			userName.setText(shopComment.getCommentUsername());
			time.setText(shopComment.getCommentTime());

			content.setText(shopComment.getCommentMessage());
			userName.setText(shopComment.getCommentUsername());

			scoreAverage.setText("人均：" + shopComment.getCommentPerTake() + "元");
			environment.setText("环境:" + getScoreText(shopComment.getCommentScoreEnvironment()));

			String cateid = shopComment.getCommentCateId();
			String label = "";
			// Ids 1 to 5 pick a specific product-score label and any other number picks the
			// default; a null or empty id leaves the label empty, so the text starts with ":"; a
			// non-numeric id throws NumberFormatException.
			if (cateid != null) {
				if (!cateid.equals("")) {
					switch (Integer.parseInt(cateid)) {
					case 1:
						label = "口味";
						break;
					case 2:
						label = "体验";
						break;
					case 3:
						label = "效果";
						break;
					case 4:
						label = "产品";
						break;
					case 5:
						label = "房间";
						break;
					default:
						label = "质量";
						break;
					}
				}
			}
			score.setText(label + ":" + getScoreText(shopComment.getCommentScoreProduct()));
			service.setText("服务:" + getScoreText(shopComment.getCommentScoreService()));

			Log.e("username", shopComment.getCommentUsername());

			scoreName.setText("名称:" + shopComment.getCommentUsername());

			voice.setVisibility(View.GONE);
			// The voice button appears only for URLs longer than four characters; the listener is
			// set either way, but a GONE view receives no clicks.
			if (shopComment.getCommentVoiceUrl() != "" && shopComment.getCommentVoiceUrl().length() > 4) {
				voice.setVisibility(View.VISIBLE);
			}
			voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					VKAudioManager.getInstance().autoPlayUrl(shopComment.getCommentVoiceUrl());

				}
			});

			TextView fromwebsite = (TextView) view.findViewById(R.id.vk_comment_fromsite);
			String s = shopComment.getCommentFromWebSite();
			// A recycled cell may still show the note of the comment it showed before.
			fromwebsite.setVisibility(View.GONE);
			if (s != null) {
				if (!s.equals("")) {
					fromwebsite.setVisibility(View.VISIBLE);
					fromwebsite.setText("(来自" + s + "的评论)");
				}
			}
		}

	}

	// 获取分数描述 1-5
	private String getScoreText(String commentScore) {
		// The score string is parsed as a float and truncated, so "4.7" lands in case 4; values
		// below 1 or from 6 up return an empty string, and a null or non-numeric string throws.
		String text = "";
		float socre = Float.valueOf(commentScore);
		switch ((int) socre) {
		case 1:
			text = "很差(1分)";
			break;
		case 2:
			text = "较差(2分)";
			break;
		case 3:
			text = "一般(3分)";
			break;
		case 4:
			text = "好(4分)";
			break;
		case 5:
			text = "很好(5分)";
			break;

		default:
			break;
		}
		return text;
	}

	// 单条评论的布局
	private View getShopCommentList() {
		// Inflates a fresh, unattached comment cell each time it is called.
		return inflat.inflate(R.layout.vk_comment_cell, null);
	}

	private void bindShopShoppingView(View view, ShopDetail shopDetail) {
		// Nothing is touched when the list is null or empty, so a recycled row keeps what it
		// showed before.
		final ArrayList<SellingProduct> sellingList = shopDetail.getShopSellingProduct();
		// after get data
		if (view != null && sellingList != null) {
			if (sellingList.size() > 0) {
				TextView shopcount = (TextView) view.findViewById(R.id.shop_shoping_count);
				shopcount.setText("商家正在进行的" + shopDetail.getShopProductNum() + "个团购");

				Button showallshopBtn = (Button) view.findViewById(R.id.shop_allshop_btn);

				LinearLayout ll = (LinearLayout) view.findViewById(R.id.scrollView_h);
				// Clearing first stops a rebind from appending a second set of images.
				ll.removeAllViews();
				// Each image gets half of the width left after subtracting half of the button
				// background: with SCREENWIDTH "720" and an 80-pixel background, allwidth = 720 −
				// 40 = 680 and width = 340.
				int allwidth = Integer.valueOf(C_SYSTEM_SETTING.SCREENWIDTH).intValue()
						- showallshopBtn.getBackground().getIntrinsicWidth() / 2;
				int width = allwidth / 2;
				// At most two products are shown: the bound is min(size, 2).
				for (int i = 0; i < (sellingList.size() > 2 ? 2 : sellingList.size()); i++) {
					VKImageButton iv = new VKImageButton(mContext);
					final SellingProduct product = sellingList.get(i);
					iv.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.FILL_PARENT));
					// Falls back to the full image when the small image URL is null.
					iv.setUrlPath(sellingList.get(i).getProductSmallImage() == null ? sellingList.get(i)
							.getProductImage() : sellingList.get(i).getProductSmallImage());
					ll.addView(iv);
					iv.setShape(true);

					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					// The product id is stored on the button so this adapter's onClick can hand it
					// to the activity.
					iv.setExtraObj(product.getProductId());
					iv.setOnClickListener(this);
				}

				// The show-all button is visible only with more than two products; INVISIBLE
				// rather than GONE keeps the space that the width calculation above already set
				// aside for it.
				if (sellingList.size() > 2) {
					showallshopBtn.setVisibility(View.VISIBLE);
					final String shopids = shopDetail.getShopId();
					showallshopBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.startActivity(new Intent(mContext, ShopSellingProductActivity.class).putExtra(
									"shopid", shopids));
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});

				} else {
					showallshopBtn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private void bindShopImpressView(View view, ShopDetail shopDetail) {
		final ArrayList<String> impressionList = shopDetail.getShopImpression();
		// after get data
		if (view != null) {
			if (impressionList.size() >= 0) {
				final VKeywordsFlow keywordsFlow = (VKeywordsFlow) view.findViewById(R.id.keywordsflow);
				// Each touch clears the flow and refills it with a new random draw; returning
				// false leaves the touch event unconsumed.
				keywordsFlow.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						keywordsFlow.rubKeywords();
						feedKeywordFlow(keywordsFlow, impressionList);
						keywordsFlow.go2Show(2);
						return false;
					}
				});
				keywordsFlow.setDuration(800l);
				// Initial fill, shown once when the row is bound.
				feedKeywordFlow(keywordsFlow, impressionList);
				keywordsFlow.go2Show(1);

				// 我要表达
				Button b = (Button) view.findViewById(R.id.btn_duscribe);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The typed text is sent as it is, including an empty string, through the
						// owning activity.
						final EditText et = new EditText(mContext);
						et.setLines(1);
						final AlertDialog adialog = new AlertDialog.Builder(mContext).setTitle("请输入印象")
								.setIcon(R.drawable.mainlist_ticket).setView(et)
								.setPositiveButton("发送", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										shopInfoActivity.requestShopImpress(shopDetail.getShopId(),
												String.valueOf(et.getText()));
									}
								}).setNegativeButton("取消", null).show();
						// getWindow is used only after show() has created the dialog; the soft
						// keyboard is forced open for the single-line field.
						adialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				});
			}
		}
	}

	// 从印象列表中随机取10个关键词
	private void feedKeywordFlow(VKeywordsFlow keywordsFlow, ArrayList<String> shopImpression) {
		// Draws ten picks with replacement, so words can repeat and a list shorter than ten always
		// repeats some; a null or empty list feeds nothing.
		if (shopImpression == null || shopImpression.isEmpty()) {
			return;
		}
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			int ran = random.nextInt(shopImpression.size());
			keywordsFlow.feedKeyword(shopImpression.get(ran));
		}
	}

	private void bindShopMap(View view, final String shopId) {
		// after get data
		if (view != null) {
			if (shopId != "") {
				// The error-correction button opens CorrectActivity for this shop id.
				Button b = (Button) view.findViewById(R.id.correct_err);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent(mContext, CorrectActivity.class).putExtra("shopid", shopId));
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

					}
				});
			}
		}
	}

	private View getCutLine() {
		// Each of these helpers inflates a fresh view with a null parent, so the root's layout
		// params come from the LinearLayout it is added to.
		return inflat.inflate(R.layout.vk_cut_cell, null);
	}

	private View getShopCommentView() {
		return inflat.inflate(R.layout.shop_detail_comment, null);
	}

	private View getShopShoppingView() {
		return inflat.inflate(R.layout.shop_detail_shoppingimage, null);
	}

	private View getShopMapView() {
		return inflat.inflate(R.layout.shop_detail_map, null);
	}

	private View getShopImpressView() {
		return inflat.inflate(R.layout.shop_detail_impression, null);
	}

	private View getShopInfoView() {
		return inflat.inflate(R.layout.shop_detail_info, null);
	}

	private void bindShopInfoData(View view, final ShopDetail data) {

		// after get data
		if (view != null) {
			if (data.getShopAddr() != "") {
				// 地址跳转地图
				Button shopAddr = (Button) view.findViewById(R.id.shopAddr);
				shopAddr.setText(data.getShopAddr());
				shopAddr.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The map intent carries the shop's raw coordinates, address, name and
						// category; it is built with TabChange.tabChange as its context but
						// started through mContext.
						Intent in = new Intent(TabChange.tabChange, BDMapActivity.class);
						// 在灵团地图
						in.putExtra("isDetail", "isDetail");
						// 从详情也跳转的坐标
						in.putExtra("lat", data.getShopbaidu_lat());
						in.putExtra("lon", data.getShopbaidu_lng());
						in.putExtra("addr", data.getShopAddr());
						in.putExtra("title", data.getShopName());
						in.putExtra("cateid", data.getShopCateId());

						mContext.startActivity(in);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});

				// 电话
				TextView phone_tv1 = (TextView) view.findViewById(R.id.shop_phone_tv1);
				TextView phone_tv2 = (TextView) view.findViewById(R.id.shop_phone_tv2);

				// The phone number comes from the shopDetail field rather than the data parameter;
				// getView passes that same object.
				String s = shopDetail.getShopTel();
				String phone1 = "";
				String phone2 = "";
				// 电话中含有"/"号 显示两条电话
				if (s.contains("/")) {
					phone_tv2.setVisibility(View.VISIBLE);
					for (int j = 0; j < s.length(); j++) {
						if (s.substring(j, j + 1).equals("/")) {
							phone1 = s.substring(0, j).trim();
							phone2 = s.substring(j + 1, s.length()).trim();
						}
					}
					phone_tv1.setText(phone1);
					phone_tv2.setText(phone2);
				} else {
					phone_tv1.setText(s);
				}
			}
		}
	}

	private void bindScoreData(View view, ShopDetail data) {

		// after get data
		if (view != null) {
			TextView shopName = (TextView) view.findViewById(R.id.shopName);

			TextView numScore = (TextView) view.findViewById(R.id.scoreCount);
			RatingBar ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
			RatingBar ratingBar2 = (RatingBar) view.findViewById(R.id.ratingBar2);
			RatingBar ratingBar3 = (RatingBar) view.findViewById(R.id.ratingBar3);
			RatingBar ratingBar4 = (RatingBar) view.findViewById(R.id.ratingBar4);
			TextView scorePer = (TextView) view.findViewById(R.id.scorePer);

			shopName.setText(data.getShopName());
			// A null score count is shown as 0.
			numScore.setText("  " + "(共"
					+ ((data.getShopScoreNum() == null) ? Integer.valueOf(0) : data.getShopScoreNum()) + "人评分)");
			// All four score strings must parse as floats; a null or non-numeric value throws and
			// stops the rest of this binding.
			ratingBar1.setRating(Float.parseFloat(data.getShopScoreComposite()));
			ratingBar2.setRating(Float.parseFloat(data.getShopScoreProduct()));
			ratingBar3.setRating(Float.valueOf(data.getShopScoreService()));
			ratingBar4.setRating(Float.valueOf(data.getShopScoreEnvironment()));

			// 人均消费
			scorePer.setText("人均消费：" + data.getShopScorePerPerson() + "元");

			// Same id-to-label mapping as the comment cell; a null or empty id leaves scoreLabel
			// with its previous text.
			String cateid = data.getShopCateId();
			if (cateid != null) {
				if (!cateid.equals("")) {
					String label = "";
					TextView scoreLabel = (TextView) view.findViewById(R.id.shop_detail_scorelabel);
					switch (Integer.parseInt(cateid)) {
					case 1:
						label = "口味";
						break;
					case 2:
						label = "体验";
						break;
					case 3:
						label = "效果";
						break;
					case 4:
						label = "产品";
						break;
					case 5:
						label = "房间";
						break;
					default:
						label = "质量";
						break;
					}

					scoreLabel.setText(label);
				}
			}
		}
	}

	// 评分布局
	private View getScoreView() {
		return inflat.inflate(R.layout.shop_detail_score, null);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Every rating change is ignored, because the switch has only a default branch that
		// returns.
		switch (ratingBar.getId()) {
		default:
			return;
		}
	}

	/**
	 * Overlay holding exactly one item, the shop pin; size() is fixed at 1, and createItem ignores
	 * its index.
	 */
	public class PinView extends ItemizedOverlay<OverlayItem> {
		public PinView(BDPinModel data) {
			// boundCenterBottom anchors the marker's bottom centre on the pin's point.
			super(boundCenterBottom(data.drawable));
			mModel = data;
			// populate() builds the item from the model's coordinates, so it must run after mModel
			// is set.
			populate();
		}

		BDPinModel mModel = null;
		OverlayItem self = null;

		@Override
		protected OverlayItem createItem(int arg0) {
			// Converts the model's float degrees to microdegrees and keeps the created item in
			// self.
			return self = new OverlayItem(new GeoPoint((int) (mModel.pinInfo.latitude * 1E6),
					(int) (mModel.pinInfo.longitude * 1E6)), "", "");
		}

		@Override
		public int size() {
			return 1;
		}
	}

	public void setComment(ArrayList<ShopComment> commentList) {
		// Only the reference is replaced and the adapter is not notified; the row count still
		// comes from the constructor's data list, so showing every comment needs that list to hold
		// one map more than this one.
		this.shopCommentList = commentList;
	}

	public ArrayList<ShopComment> getComment() {
		// Returns the same list object that the adapter reads, not a copy.
		return this.shopCommentList;
	}

	// 商品图片点击
	@Override
	public void onClick(View v) {

		// Only the product image buttons register this adapter as their click listener, so the
		// cast holds; the product id stored on the button is passed to the activity.
		VKImageButton vkimageButton = (VKImageButton) v;
		String s = String.valueOf(vkimageButton.getExtraObj());
		if (s != "") {
			shopInfoActivity.clickItemList(s);
		}
	}
}
