/*
 * An expandable list of nearby shops, where each shop opens to show its products.
 * refreshPopProduct copies the shops into two parallel lists: one single-entry map per shop under
 * "obj" and, at the same index, a list of single-entry maps per product under "subobj".
 * sortAdapter then sizes the list view, installs a new adapter over those lists and expands the
 * first shop. The adapter draws its rows itself through bindGroup and bindChild, and
 * setProductClickListener reports a clicked product together with its shop's id.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.data.ProductList;
import com.lorbevex.data.ProductNearList;
import com.lorbevex.map.BDMapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VKPopProductList extends LinearLayout {
	public ExpandableListView mListView;
	/**
	 * Replaced on every refresh. The child-click handler reads from whichever adapter is current
	 * when the click happens.
	 */
	VKPopProductListAdapter mAdapter;
	boolean hasExpand = false;
	/**
	 * Entry i here is the shop whose products are entry i of mChildSource. Both lists are given to
	 * the adapter as they are, not copied.
	 */
	public ArrayList<HashMap<String, ProductNearList>> mGroupSource = new ArrayList<HashMap<String,ProductNearList>>();
	ArrayList<ArrayList<HashMap<String,ProductList>>> mChildSource = new ArrayList<ArrayList<HashMap<String,ProductList>>>();
	private VKMapProductClickListener mListener;

	public VKPopProductList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * A null array throws, and an empty one leaves the list empty. A shop whose getGoods is empty
	 * gets an empty child list, so expanding it shows no products.
	 */
	public void refreshPopProduct(ArrayList<ProductNearList> productsArray){
		// Clearing first keeps the two lists the same length and index-aligned.
		mGroupSource.clear();
		mChildSource.clear();
		for (int i=0;i<productsArray.size();i++) {
			ProductNearList shop = productsArray.get(i);
			HashMap<String, ProductNearList> map = new HashMap<String, ProductNearList>();
			map.put("obj", shop);
			ArrayList<HashMap<String, ProductList>> childSource = new ArrayList<HashMap<String,ProductList>>();
			for (ProductList product : shop.getGoods()) {
				HashMap<String, ProductList> subMap = new HashMap<String, ProductList>();
				subMap.put("subobj", product);
				childSource.add(subMap);
			}
			mGroupSource.add(map);
			mChildSource.add(childSource);
		}
		sortAdapter();
	}
	
	private void sortAdapter(){
		mListView  = (ExpandableListView)this.findViewById(R.id.vk_map_product_list);
		ViewGroup.LayoutParams linearParams = mListView.getLayoutParams();
		int height = this.getResources().getInteger(R.integer.map_product_height);
		// Sizes the list in pixels for four rows plus 20. For example, a resource value of 60
		// gives 60*4+5+15 = 260.
		linearParams.height = height*4+5+15;
		mListView.setLayoutParams(linearParams);
		// The from and to arrays are null and the row layouts are passed to the base class, but
		// getGroupView and getChildView inflate and bind their own layouts.
		mAdapter = new VKPopProductListAdapter(getContext(), mGroupSource, R.layout.vk_address_item, null, null,
				mChildSource, R.layout.vk_address_item, null, null);
		mListView.setAdapter(mAdapter);
		// This runs on every refresh, so the adapter is replaced and the first shop, if any, is
		// opened again.
		if (!mGroupSource.isEmpty()) mListView.expandGroup(0);//默认展开第一行
		mListView.setBackgroundResource(R.drawable.map_product_background);
	}
	
	private class VKPopProductListAdapter extends SimpleExpandableListAdapter{
		
		public VKPopProductListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo, childData,
					childLayout, childFrom, childTo);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			HashMap<String, ProductNearList> groupItem = (HashMap<String, ProductNearList>) getGroup(groupPosition);
			// Recycled views are reused, so the arrow and the texts are set again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.vk_map_product_group, null);
			}
			
			ImageView parentImageViw = (ImageView) convertView.findViewById(R.id.vk_shop_arrow);
			if (isExpanded) {
				parentImageViw.setBackgroundResource(R.drawable.map_group_up);
			}
			else{
				parentImageViw.setBackgroundResource(R.drawable.map_group_down);
			}
			bindGroup(convertView,groupItem.get("obj"));
			return convertView;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			HashMap<String, ProductList> childItem = (HashMap<String, ProductList>) 
						getChild(groupPosition, childPosition);
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.vk_map_product_child, null);
			}
			bindChild(childPosition,convertView,childItem.get("subobj"));
			return convertView;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}
	
	private void bindGroup(View convertView,ProductNearList productNearList){
		TextView shopName = (TextView)convertView.findViewById(R.id.vk_shop_name);
		TextView shopAddress = (TextView)convertView.findViewById(R.id.vk_shop_address);
		ImageView shopIcon = (ImageView)convertView.findViewById(R.id.vk_shop_icon);
		// getCatePid must be numeric text. Otherwise Integer.valueOf throws NumberFormatException
		// while the row is being drawn.
		int cate_type = Integer.valueOf(productNearList.getCatePid());
		shopName.setText(productNearList.getShopName());
		shopAddress.setText(productNearList.getRealAddr());
		shopIcon.setImageResource(BDMapActivity.getMarkType(cate_type));
	}
	
	private void bindChild(int index,View convertView,ProductList productList){
		ImageView productIndexImg = (ImageView)convertView.findViewById(R.id.vk_product_index);
		TextView  productName = (TextView)convertView.findViewById(R.id.vk_product_name);
		TextView productPrice = (TextView)convertView.findViewById(R.id.vk_product_price);
		// The product's category id selects the icon through the same getMarkType lookup used for
		// shops.
		int type = Integer.parseInt(productList.getProductCategoryid());
		productIndexImg.setImageResource(BDMapActivity.getMarkType(type));
		productName.setText(productList.getProductDescription());
		double price = Double.valueOf(productList.getProductCurrentPrice());
		// Whole prices are shown without decimals. "12.0" gives 12.0 − 12 = 0, so the text is
		// "12元". "12.5" gives 0.5 > 0, so the original "12.5元" is kept.
		int prices = (int) Float.valueOf(productList.getProductCurrentPrice()).floatValue();
		if (price-prices>0) {
			productPrice.setText(productList.getProductCurrentPrice()+"元");
		}else{
			productPrice.setText(prices+"元");
		}
	}
	
	
	public interface VKMapProductClickListener{
		public void onProductClick(VKPopProductList list,ProductList product,String shopID);
	}
	
	/**
	 * A null listener leaves any earlier listener and handler in place. The list is looked up
	 * here, so this can be called before the first refresh.
	 */
	public void setProductClickListener(VKMapProductClickListener listener){
		mListView  = (ExpandableListView)this.findViewById(R.id.vk_map_product_list);
		if (listener != null) {
			mListener = listener;
			mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					@SuppressWarnings("unchecked")
					HashMap<String, ProductList> chDate = (HashMap<String, ProductList>) 
										mAdapter.getChild(groupPosition, childPosition);
					// Exceptions from the shop lookup or from the listener are printed and
					// swallowed, so the click handler still returns.
					try {
						ProductNearList proNearList = mGroupSource.get(groupPosition).get("obj");
						mListener.onProductClick(VKPopProductList.this, chDate.get("subobj"),proNearList.getShopID());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Returning false reports the click as not handled by this handler.
					return false;
				}
			});
		}
	}
}
