/*
 * A flat list of nearby shops, one row per shop showing its name, address and category icon.
 * refreshPopProduct builds the same shop and product map lists as VKPopProductList, but
 * sortAdapter hands only the shop list to a SimpleAdapter, so the rows come from the shops alone.
 * Each row is bound in getView through bindGroup. setProductClickListener stores the listener and
 * attaches a row click handler.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.data.ProductList;
import com.lorbevex.data.ProductNearList;
import com.lorbevex.map.BDMapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VKPopShopList extends LinearLayout {
	ListView mListView;
	VKPopProductListAdapter mAdapter;
	/**
	 * The adapter reads this list directly through VKPopShopList.this, so clearing and refilling
	 * it changes what the current adapter holds.
	 */
	ArrayList<HashMap<String, ProductNearList>> mGroupSource = new ArrayList<HashMap<String,ProductNearList>>();
	ArrayList<ArrayList<HashMap<String,ProductList>>> mChildSource = new ArrayList<ArrayList<HashMap<String,ProductList>>>();
	private VKMapProductClickListener mListener;

	public VKPopShopList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * A null array throws, and an empty one gives an empty list. Shops are added in the order
	 * given, and each becomes one row.
	 */
	public void refreshPopProduct(ArrayList<ProductNearList> productsArray){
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
		// Looked up on every refresh. The layout must contain a ListView with this id, or the cast
		// fails.
		mListView  = (ListView)this.findViewById(R.id.vk_map_product_list);
		mAdapter = new VKPopProductListAdapter(getContext(), mGroupSource, R.layout.vk_address_item, null, null,
				mChildSource, R.layout.vk_address_item, null, null);
		mListView.setAdapter(mAdapter);
	}
	
	private class VKPopProductListAdapter extends SimpleAdapter{
		
		/**
		 * Binds the rows to this view's mGroupSource, whatever groupData and childData are passed
		 * in.
		 */
		public VKPopProductListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			// childLayout, which is vk_address_item here, becomes the row layout of the base
			// class. getView ignores it and inflates vk_map_product_group.
			super(context, VKPopShopList.this.mGroupSource, childLayout, childFrom, childTo);
		}
		
		/**
		 * Each row is a shop, bound by bindGroup as in VKPopProductList, since from and to are
		 * null and SimpleAdapter cannot bind them.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and bindGroup then overwrites the name, address
			// and icon.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.vk_map_product_group, null);
			}
			bindGroup(convertView, ((HashMap<String, ProductNearList>) getItem(position)).get("obj"));
			return convertView;
		}
	}
	
	private void bindGroup(View convertView,ProductNearList productNearList){
		TextView shopName = (TextView)convertView.findViewById(R.id.vk_shop_name);
		TextView shopAddress = (TextView)convertView.findViewById(R.id.vk_shop_address);
		ImageView shopIcon = (ImageView)convertView.findViewById(R.id.vk_shop_icon);
		// As in VKPopProductList, a non-numeric getCatePid throws NumberFormatException while the
		// row is being drawn.
		int cate_type = Integer.valueOf(productNearList.getCatePid());
		shopName.setText(productNearList.getShopName());
		shopAddress.setText(productNearList.getRealAddr());
		shopIcon.setImageResource(BDMapActivity.getMarkType(cate_type));
	}
	
	private void bindChild(int index,View convertView,ProductList productList){
		TextView productIndex = (TextView)convertView.findViewById(R.id.vk_product_index);
		TextView  productName = (TextView)convertView.findViewById(R.id.vk_product_name);
		TextView productPrice = (TextView)convertView.findViewById(R.id.vk_product_price);
		// Numbers the rows from one, so index 0 shows "1".
		productIndex.setText((index+1)+"");
		productName.setText(productList.getProductDescription());
		productPrice.setText(productList.getProductPrice());
	}
	
	public interface VKMapProductClickListener{
		public void onProductClick(VKPopShopList list,ProductList product);
	}
	
	/**
	 * A null listener keeps the earlier listener. The list is looked up here, so this can run
	 * before the first refresh.
	 */
	public void setProductClickListener(VKMapProductClickListener listener){
		mListView  = (ListView)this.findViewById(R.id.vk_map_product_list);
		if (listener != null) {
			mListener = listener;
			// An AdapterView refuses setOnClickListener; rows take item clicks.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
				}
			});
		}
	}
}
