/*
 * Holds one history row's title, info, price and rebate texts and its image.
 */
package com.lorbevex.myLorbevex;

import android.widget.ImageView;
import android.widget.TextView;

public class HistoryRecordModule {
	public  TextView text_Title;
	public  TextView text_Info;
	public  TextView text_Price;
	public  TextView text_Rebate;
	public  ImageView imageView;
}
