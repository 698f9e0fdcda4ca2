/*
 * Caches one comment row's three text views as its tag.
 */
package com.lorbevex.comment;

import android.widget.TextView;

public class CommentListModule {

    public TextView name;
    public TextView time;
    public TextView context;

}
