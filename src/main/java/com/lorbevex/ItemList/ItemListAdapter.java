/*
 * Binds each product map in the inherited data list to an adapter_item row, reusing recycled rows
 * through an ItemListModule kept in the view's tag. A row shows the picture, the source and
 * description, two prices (the old one struck through), flag labels, comment count, shop name and
 * distance. Its comment button opens ProductInfoActivity for that row's pid.
 */
package com.lorbevex.ItemList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.activitytab.ProductInfoActivity;
import com.lorbevex.custom.VKImageButton;
import com.lorbevex.data.VKItemUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ItemListAdapter extends VKBaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Not used for display; it is passed unchanged as the isSelectSence extra when the comment
	 * button opens ProductInfoActivity.
	 */
	private boolean isSelectSence = false;
	
	/**
	 * Leaves context, data and layoutInflater null, so they must be set before the adapter is
	 * shown.
	 */
	public ItemListAdapter(){
		
	}
	
	/**
	 * Each row is one HashMap with keys such as pic, price and distance; the list is stored by
	 * reference, not copied.
	 */
	public ItemListAdapter(Context context, ArrayList<HashMap<String, Object>> data, boolean isSelectSence) {
		this.isSelectSence = isSelectSence;
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemListModule itemListModule = null;
		// No recycled row is available, so the layout is inflated once and its child views are
		// cached in a tag holder, letting later binds skip findViewById.
		if (convertView == null) {
			itemListModule = new ItemListModule();
			convertView = layoutInflater.inflate(R.layout.adapter_item, null);
			itemListModule.imageView = (VKImageButton) convertView.findViewById(R.id.item_ad_image);
			itemListModule.text_Info = (TextView) convertView.findViewById(R.id.item_ad_textview_context);
			itemListModule.text_Price = (TextView) convertView.findViewById(R.id.item_ad_textview_price);
			itemListModule.text_Oldprice = (TextView) convertView.findViewById(R.id.item_ad_textview_rebate);
			itemListModule.text_Distance = (TextView) convertView.findViewById(R.id.distance);
			itemListModule.text_Hotflag = (TextView) convertView.findViewById(R.id.item_new);
			itemListModule.text_From = (TextView) convertView.findViewById(R.id.item_ad_textview_from);
			itemListModule.text_Distance_icon = (TextView) convertView.findViewById(R.id.itemlist_distance_icon);
			itemListModule.text_freeappointment = (TextView) convertView.findViewById(R.id.item_freeappointment);
			itemListModule.text_multidistrict = (TextView) convertView.findViewById(R.id.item_multidistrict);
			itemListModule.text_commentnum = (TextView) convertView.findViewById(R.id.item_commentcount);
			itemListModule.text_shopname = (TextView) convertView.findViewById(R.id.item_name);
			itemListModule.btn_go_comment = (TextView) convertView.findViewById(R.id.itemlist_comment_btn);
			convertView.setTag(itemListModule);
		} else {
			itemListModule = (ItemListModule) convertView.getTag();
		}
		
		// A missing key or unparsable number throws here and is only logged, so the row is
		// returned with just the fields set before the failure; on a recycled view the rest still
		// show an earlier row's values.
		try {
			convertView.setId(position);
			itemListModule.imageView.setUrlPath((String)data.get(position).get("pic"), R.drawable.loading150x);
			String from = data.get(position).get("from").toString().trim();
			String context = data.get(position).get("context").toString().trim();
			itemListModule.text_From.setText(from);
			itemListModule.text_Info.setText(VKItemUtils.makeFirstInByString(from, 14, this.context) + context);
			DecimalFormat df=new DecimalFormat("###.##");   
			// Prices are numeric strings; the pattern drops trailing zeros and keeps at most two
			// decimals, so "30.00" shows as 30元 and "12.5" as 12.5元.
			itemListModule.text_Price.setText(df.format(Double.parseDouble((String)data.get(position).get("price")))+"元");
			itemListModule.text_Oldprice.setText(df.format(Double.parseDouble((String)data.get(position).get("oldprice")))+"元");
			// setFlags replaces the whole flag set, adding strike-through while keeping
			// anti-aliasing.
			itemListModule.text_Oldprice.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			if(data.get(position).get("dailysingle").toString().equals("1")){
				itemListModule.text_Hotflag.setVisibility(View.VISIBLE);
			}
			
			itemListModule.text_commentnum.setText((String)data.get(position).get("commentnum"));
			// Both branches set visibility because a recycled row keeps the state of the row it
			// showed before.
			if(data.get(position).get("freeappointment").toString().equals("1")){
				itemListModule.text_freeappointment.setVisibility(View.VISIBLE);
			} else {
				itemListModule.text_freeappointment.setVisibility(View.INVISIBLE);
			}
			if(data.get(position).get("dailysingle").toString().equals("1")){
				itemListModule.text_Hotflag.setVisibility(View.VISIBLE);
			} else {
				itemListModule.text_Hotflag.setVisibility(View.INVISIBLE);
			}
			itemListModule.text_multidistrict.setText(data.get(position).get("multidistrict").toString());
			
			String name = data.get(position).get("shopname").toString();
			if(name != null){
            	itemListModule.text_shopname.setText(name);
            }
			
			// A new listener is attached on each bind so it captures this position; the cast
			// requires the context to be an Activity, which gets the result under request code 0.
			itemListModule.btn_go_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Activity) ItemListAdapter.this.context).startActivityForResult(new Intent(ItemListAdapter.this.context,ProductInfoActivity.class).putExtra("productid",data.get(position).get("pid").toString()).putExtra("more", "more").putExtra("isSelectSence", isSelectSence), 0);
					((Activity) ItemListAdapter.this.context).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
			
			String distance = data.get(position).get("distance").toString();
			if (distance.length() > 0) {
				itemListModule.text_Distance.setVisibility(View.VISIBLE);
				// distance is in kilometres; below 1 km it is shown in metres
				float mDistance = 0;
				try{
					// If parsing fails, mDistance stays 0 and the finally block still shows 0.0米;
					// otherwise 0.5 becomes 500.0米 and 2.5 shows as 2.5公里.
					mDistance = Float.valueOf(distance) ;
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if (mDistance < 1) {
						itemListModule.text_Distance.setText(mDistance * 1000
								+ "米");
					} else {
						itemListModule.text_Distance.setText(mDistance + "公里");
					}
					itemListModule.text_Distance_icon.setVisibility(View.VISIBLE);
				}
				
			 }else{
				itemListModule.text_Distance.setText("");
				itemListModule.text_Distance.setVisibility(View.GONE);
				itemListModule.text_Distance_icon.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
