/*
 * Holds the child views of one adapter_item row so ItemListAdapter can rebind a recycled row
 * through the view's tag without calling findViewById again.
 */
package com.lorbevex.ItemList;

import android.widget.TextView;

import com.lorbevex.custom.VKImageButton;

public final class ItemListModule {
	public VKImageButton imageView;
	public TextView text_Info;
	public TextView text_Price;
	public TextView text_Oldprice;
	public TextView text_Distance;
	public TextView text_freeappointment;
	public TextView text_multidistrict;
	public TextView text_shopname;
	public TextView text_commentnum;
	public TextView text_Hotflag;
	public TextView text_Distance_icon;
	public TextView text_From;
	public TextView btn_go_comment;
}
