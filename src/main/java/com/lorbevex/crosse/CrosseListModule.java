/*
 * Holds one meetup row's child views, found once at inflation and stored as its tag for reuse.
 */
package com.lorbevex.crosse;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class CrosseListModule {

    public RelativeLayout layout;
    public ImageView imageView;
    public ImageView sortImage;
    public LinearLayout distancebg;
    public TextView distance;
    public TextView flag;
    public TextView title;
    public TextView name;
    public TextView sex;
    public TextView age;
    public TextView sign;
    public TextView closedImage;

}
