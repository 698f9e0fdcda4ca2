/*
 * Plain holder of references to the views of a product detail screen: rating images, small and
 * large pictures, price and shop text, layout containers and action buttons. It has no behaviour
 * of its own; the public fields are set directly by whatever fills it, and each stays null until
 * assigned.
 */
package com.lorbevex.ItemDatail;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemDatailModule {

	/**
	 * Five rating image slots, numbered 0 to 4.
	 */
	public ImageView rating0;
	public ImageView rating1;
	public ImageView rating2;
	public ImageView rating3;
	public ImageView rating4;
	
	public ImageView imageSmall;
	public ImageView imageBig;
	
	public TextView text_Price;
	public TextView text_Yuanjia;
	public TextView text_Rebate;
	public TextView text_Count;
	public TextView text_Time;
	public TextView text_Title;
	public TextView text_Info;
	public TextView text_Notes;
	public TextView text_Loc;
	public TextView text_Phone;
	public TextView text_Detail;
	
    public LinearLayout layout_L;
    public LinearLayout layout_LB;
    public LinearLayout layout_LB1;
    public LinearLayout layout_LB2;
    public FrameLayout  layout_F1;
    public FrameLayout  layout_F2;
  
	
	public ImageButton btn_Url;
	public Button btn_Say;
	public Button btn_Phone;
	public Button btn_write;
	public Button btn_Save;
	public Button btn_Share;
	public Button btn_Map;
	

}
