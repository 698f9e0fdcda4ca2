/*
 * Feeds a ListView whose first row is one large product detail block and whose other rows are user
 * comments. Row 0 reads its values from the String map at position 0 of the data given to
 * SimpleAdapter, and row n reads commentlist entry n minus 1, set through setCommentList. Rows are
 * inflated once per view type, their sections tagged with fixed child ids, and rebound on every
 * getView call, so each bind method must reset whatever a previous row changed. Taps open the
 * comment detail, shop, shop list, map, ShaituanActivity or login screens with a slide-left
 * animation.
 */
package com.lorbevex.ItemDatail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.VKLog;
import com.lorbevex.activitytab.CommentDetailActivity;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.activitytab.ShaituanActivity;
import com.lorbevex.activitytab.ShopInfoActivity;
import com.lorbevex.activitytab.ShopListActivity;
import com.lorbevex.activitytab.VKMainListActivity;
import com.lorbevex.custom.VKAudioManager;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.data.Comment;
import com.lorbevex.data.UserInfo;
import com.lorbevex.log.LogActivity;
import com.lorbevex.map.BDMapActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VKItemDetailAdapter extends SimpleAdapter {
	
	Comment comment;
    ArrayList<HashMap<String, Object>> commentarraylist = new ArrayList<HashMap<String, Object>>();
    /**
     * Row count comes from the SimpleAdapter data list, so this list needs at least that size
     * minus one entries; otherwise the lookup in getView fails inside its catch.
     */
    ArrayList<Comment> commentlist = new ArrayList<Comment>();
    
	private Context mContext;
    /**
     * Static, so it counts inflations across every instance; it appears only in log messages.
     */
    private static int viewCount = 0;
    private LayoutInflater mFlater;
    private ListView mListView;
    private VKMainListActivity vkMainList;
    
	public VKItemDetailAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to,ArrayList<Comment> list,ListView lv,VKMainListActivity vkmianlist) {
		super(context, data, resource, from, to);
		mContext = context;
		mFlater = LayoutInflater.from(context);
		mListView = lv;
		this.vkMainList = vkmianlist;
		
	}
	  private static final int ITEM_TYPE_DETAIL = 0;
	    private static final int ITEM_TYPE_COMMENT = 1;
	    private static final int ITEM_TYPE_SHOP = 2;
	    /**
	     * Must cover both values getItemViewType returns (0 and 1) so the list recycles rows only
	     * within the same type.
	     */
	    public int getViewTypeCount () {
	    	return 2;
	    }
	    public int getItemViewType (int position) {
	    	if (position == 0) {
	    		return ITEM_TYPE_DETAIL;
	    	}else {
	    		return ITEM_TYPE_COMMENT;
	    	}
	    }
	    // Sub-views are tagged with fixed ids (1 product, 2 shop, 3 write, 4 comment, 6 notice) to find them on reuse
	    @SuppressWarnings("unchecked")
		public View getView (final int position, View convertView, ViewGroup parent) {
	    	try{
    		// Every row fetches a data map, comment rows included, although only the detail row
    		// uses it.
    		HashMap<String, String> map = (HashMap<String, String>) getItem(position);
	    	int tipe = getItemViewType(position);
	    	// Sections are chosen only when a row is first inflated, so a recycled detail row
	    	// keeps the sections it was built with.
	    	if (convertView == null) {
	    		switch (tipe) {
				case ITEM_TYPE_DETAIL:
					VKLog.all("TAG", "ITEM_TYPE_DETAIL:"+ viewCount++);
		    		convertView = mFlater.inflate(R.layout.vk_detail_item, null);
		    		LinearLayout layout = (LinearLayout) convertView;
		    		View detailpro = getDetailPro();
		    		detailpro.setId(1);
		    		layout.addView(detailpro);
		    		View cut1 = getCutLine();
	    			layout.addView(cut1);  
		    		// The map must hold usernotice and addr; a missing key throws here, and the
		    		// catch below returns the partly built row.
		    		if (!map.get("usernotice").equals("")) {
		    			detailpro = getUserInstruction();
		    			detailpro.setId(6);
		    			layout.addView(detailpro);
			    		 cut1 = getCutLine();
		    			layout.addView(cut1);    			
					}
		    		if (!map.get("addr").equals("")) {
		    			View detailinfo = getDetailInfo();
		    			detailinfo.setId(2);
		    			layout.addView(detailinfo);
			    		View cut = getCutLine();
		    			layout.addView(cut);
					}
		    		View write = getWriteLine();
		    		write.setId(3);
		    		layout.addView(write);
					break;
				case ITEM_TYPE_COMMENT:
					VKLog.all("TAG", "ITEM_TYPE_COMMENT:"+viewCount++);
					convertView = mFlater.inflate(R.layout.vk_detail_item, null);
					LinearLayout layout1 = (LinearLayout)convertView;
		    		View comView = getCommentCell();
		    		comView.setId(4);
		    		layout1.addView(comView);
					break;
				default:
					break;
				}

	    	}
	    	
	    	// Binding runs on new and recycled rows alike.
	    	switch (tipe) {
			case ITEM_TYPE_DETAIL:
				View detailpro = convertView.findViewById(1);
				bindDetailPro(detailpro, map);
				// findViewById returns null for a section left out above, which bindDetailinfo and
				// bindUserNoticeComment check.
				View detailinfo = convertView.findViewById(2);
				bindDetailinfo(detailinfo, map);
				View write = convertView.findViewById(3);
				bindDetailShaituan(write, map);
				View userNotice = convertView.findViewById(6);
				bindUserNoticeComment(userNotice,map);
				break;
			case ITEM_TYPE_COMMENT:
				View comView = convertView.findViewById(4);
	    		// Offset by one because row 0 is the detail block: position 3 shows commentlist
	    		// entry 2.
	    		bindComment(comView, commentlist.get(position - 1));
	    		// Set again on each bind so a recycled cell opens the comment it now shows, not
	    		// the one it was first built for.
	    		comView.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putSerializable("comment", commentlist.get(position - 1));
						mContext.startActivity(new Intent(mContext,CommentDetailActivity.class).putExtras(b));
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				break;
			default:
				break;
			}
	    	}catch (Exception e) {
				e.printStackTrace();
				// Any failure leaves this row partly bound, but the view is still returned.
				System.gc();
			}
	    	
		return convertView;
	    	
		}
	    
		private void bindUserNoticeComment(View v,
				HashMap<String, String> map) {
			// Null when the row was built without a notice section.
			if (v == null) {
				return;
			}
			String notice = map.get("usernotice");
			TextView userNotice = (TextView)v.findViewById(R.id.textview_userNotice);
			userNotice.setText(notice);
		}
		private View getUserInstruction() {
			 return mFlater.inflate(R.layout.userinstruction, null);
		}
	    
		private void bindDetailShaituan(View v, final HashMap<String, String> map) {
			ImageButton ib = (ImageButton) v.findViewById(R.id.imbtn_shaituan);
			ib.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Logged-in users go to ShaituanActivity; everyone else is sent to
					// LogActivity.
					if (!UserInfo.getInstance().isLogOut()) {
							ShaituanActivity.getInstance();
					        // The product id is passed both through this static field and as the
					        // "pid" extra, with request code 0.
					        ShaituanActivity.id = map.get("pid");
							((Activity) mContext).startActivityForResult(
									new Intent(mContext, ShaituanActivity.class).putExtra("pid", map.get("pid")),
									0);
							((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else {
						Intent intent = new Intent(mContext, LogActivity.class);
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
		}

		private void bindDetailinfo(View v, final HashMap<String, String> map) {
			if (v != null) {
				// shoplist must parse as an integer: "7" shows the bar with a button naming 7
				// shops, while 1 or less leaves the bar as it is.
				if (Integer.parseInt(map.get("shoplist")) > 1) {
					LinearLayout lin = (LinearLayout)v.findViewById(R.id.detail_show_allshop);
					Button showallshopBtn = (Button)v.findViewById(R.id.detail_show_othershop);
					showallshopBtn.setText("查看适合该团购的" + Integer.parseInt(map.get("shoplist")) + "家商铺");
					lin.setVisibility(View.VISIBLE);
					showallshopBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mContext.startActivity(new Intent(mContext,ShopListActivity.class).putExtra("pid", map.get("pid")));
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					});
				}
				
				Button map_btn = (Button) v.findViewById(R.id.detail_map_btn);
				TextView phone_tv1 = (TextView) v.findViewById(R.id.detail_phone_tv1);
				TextView phone_tv2 = (TextView) v.findViewById(R.id.detail_phone_tv2);
				final Button shop_btn = (Button) v.findViewById(R.id.detail_shop_btn);
				
				shop_btn.setText(map.get("shopname"));
				map_btn.setText(map.get("addr"));
				
				String s = map.get("phone");
				String phone1 = "", phone2 = "";

				// The loop checks every character and overwrites both parts at each slash, so the
				// last slash wins: "111 / 222 / 333" gives "111 / 222" and "333".
				if(s.contains("/"))
                {
					phone_tv2.setVisibility(View.VISIBLE);
					for (int j = 0; j < s.length(); j++)
                    {
						if(s.substring(j, j+1).equals("/"))
                        {
							phone1 = s.substring(0, j).trim();
							phone2 = s.substring(j + 1, s.length()).trim();
                        }
                    }
					phone_tv1.setText(phone1);
					phone_tv2.setText(phone2);
                }
				else
					phone_tv1.setText(map.get("phone"));
				
				shop_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Only a non-empty shopid opens the shop page; otherwise the tap does
						// nothing.
						if (map.get("shopid") != null && !map.get("shopid").equals("")) {
							mContext.startActivity(new Intent(mContext, ShopInfoActivity.class).putExtra("shopid",map.get("shopid")));
							((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				});
				
				map_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
                        Intent in=new Intent(mContext,BDMapActivity.class);
                        in.putExtra("isDetail","isDetail");
                        in.putExtra("lat",map.get("lat"));
                        in.putExtra("lon",map.get("lon"));
                        in.putExtra("addr",map.get("addr"));
						// The map title comes from the "name" key, not "title".
						in.putExtra("title",map.get("name"));
						in.putExtra("cateid",map.get("cateid"));
                        mContext.startActivity(in);
						((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
		}

		private void bindDetailPro(View v, HashMap<String, String> map) {
			if (v!=null) {
				VKImageButton pic = (VKImageButton) v.findViewById(R.id.vk_comment_bigimage);
				TextView price = (TextView) v.findViewById(R.id.detail_currentprice);
				TextView oldprice = (TextView) v.findViewById(R.id.detail_originalprice);
				TextView soldcount = (TextView) v.findViewById(R.id.detail_soldcount);
				TextView discount = (TextView) v.findViewById(R.id.detail_discount);
				TextView description = (TextView) v.findViewById(R.id.detail_productdescription);
				soldcount.setText(map.get("count")+"人");
				discount.setText(map.get("rebate")+"折");
				description.setText(map.get("context"));
				pic.setUrlPath(map.get("picbig"));
				// Up to two decimals with no trailing zeros: 12.50 shows as "12.5" and 99.0 as
				// "99".
				DecimalFormat df = new DecimalFormat("###.##");
				try {
					price.setText(df.format(Double.parseDouble(map.get("price").toString()))+"元");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String original = map.get("yuanjia");
				// Without yuanjia, the original price is worked back from the rebate in tenths:
				// price 30 at rebate 6 gives 30 / 6 * 10 = 50.
				if (original == null) {
					try {
						original = df.format(Double.parseDouble(map.get("price").toString())/Double.parseDouble(map.get("rebate").toString())*10);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// setFlags replaces all paint flags, leaving only strike-through and
				// anti-aliasing.
				oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				
				// If original is still null here, parsing throws and getView's catch takes over.
				oldprice.setText(df.format(Double.parseDouble(original))+"元");
				// Hands the product fields to the static bottom toolbar when one exists; this runs
				// on every bind of row 0.
				if(ProductInfoActivity.toolbarbottom!=null)
					ProductInfoActivity.toolbarbottom.initAction(map.get("pid"), map.get("lat"), map.get("lon"), map.get("context"),
							map.get("picbig"), map.get("title"), map.get("addr"), map.get("cateid"), map.get("shopid"));
			}
		}

		private View getDetailInfo() {
			 return mFlater.inflate(R.layout.detail_shop, null);
		}

		private View getDetailPro() {
			 return mFlater.inflate(R.layout.detail_pro, null);
	    }
	    /**
	     * Section views are inflated without a parent; getView attaches them with addView.
	     */
	    View getCutLine () {
	    	return		mFlater.inflate(R.layout.vk_cut_cell, null);
	    }
	    
	    View getWriteLine () {
	    	return		mFlater.inflate(R.layout.vk_write_cell, null);
	    }
	    View getCommentCell () {
	    	return mFlater.inflate(R.layout.vk_comment_cell, null);
	    }
	    void bindComment (View v, final Comment com) {
	    	VKImageButton icon = (VKImageButton)v.findViewById(R.id.vk_comment_icon);
	    	final VKImageButton voice = (VKImageButton)v.findViewById(R.id.vk_comment_voice);
	    	VKImageButton image = (VKImageButton)v.findViewById(R.id.vk_comment_image);
	    	TextView time = (TextView)v.findViewById(R.id.vk_comment_time);
	    	TextView name = (TextView)v.findViewById(R.id.vk_comment_name);
	    	TextView content = (TextView)v.findViewById(R.id.vk_comment_content);
	    	TextView commentfrom = (TextView)v.findViewById(R.id.vk_comment_frommobile);
	    	icon.setDefaultImage(R.drawable.icon);
	    	icon.setUrlPath(com.getCommentUserImage());
	    	// Each optional part sets visibility on both branches, so a recycled cell drops the
	    	// previous comment's image, voice button or source label. Only the first image URL is
	    	// shown.
	    	if (com.getCommentImgUrl()!=null&&com.getCommentImgUrl().size()>0) {
	    		image.setVisibility(View.VISIBLE);
	    		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	    		image.setUrlPath(com.getCommentImgUrl().get(0));
	    		
			}else {
	    		image.setVisibility(View.GONE);
			}
	    	// Voice URLs of four characters or fewer count as no voice.
	    	if (com.getCommentVoiceUrl().length()>4) {
	    		voice.setVisibility(View.VISIBLE);
	    		voice.setOnClickListener(new View.OnClickListener() {	
	    			@Override
	    			public void onClick(View v) {
	    				VKAudioManager.getInstance().autoPlayUrl(com.getCommentVoiceUrl());
	    			}
	    		});
			}else {
				voice.setVisibility(View.GONE);
			}
	    	
	    	if (com.getCommentFrom()!=null&&com.getCommentFrom().equals("1")) {
	    		commentfrom.setVisibility(View.VISIBLE);
			}else {
				// INVISIBLE rather than GONE keeps the label's space in the layout.
				commentfrom.setVisibility(View.INVISIBLE);
			}
	    	
	    	time.setText(com.getCommentTime());
	    	name.setText(com.getCommentUsername());
	    	content.setText(com.getCommentMessage());
	    }
	    
	    public void setCommentList (ArrayList<Comment> commentList) {
	    	// Keeps the caller's list itself, not a copy, so later changes to it show on the next
	    	// bind.
	    	commentlist = commentList;
	    }
	    
	    public ArrayList<Comment> getCommentList () {
	    	// Returns the same live list the comment rows read from.
	    	return commentlist;
	    }
}
