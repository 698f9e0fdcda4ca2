/*
 * Previews the bitmaps in the static imgList: a Gallery strip selects an image and a large
 * ImageView shows it. Swiping horizontally on the large image moves the strip selection with
 * wrap-around, and a tap toggles the title bar. The delete button removes the selected bitmap from
 * the shared list, or empties the list and closes when fewer than two remain. Back, whether the
 * button or the key, finishes with result code 6 and no data.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.lorbevex.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GalleryActivity extends Activity implements View.OnClickListener{
	public static GalleryActivity galleryActivity;
	public static GalleryActivity getInstance() {
		if (galleryActivity == null) {
			galleryActivity = new GalleryActivity();
		}
		return galleryActivity;
	}
	ImageAdapter adapter;
	Button backBtn;
	Button deleteBtn;
    Gallery gallery;
    /**
     * Static, so it is shared at class level and outlives any one activity; the adapter holds this
     * same list reference.
     */
    public static ArrayList<Bitmap> imgList = new ArrayList<Bitmap>();
    /**
     * x positions of the last press and release on the large image, compared in the touch
     * listener.
     */
    private int upX = 0;
    private int downX = 0;
    private ImageView largeImage;
    LinearLayout ll;
    TextView tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_gallery);
        ll = (LinearLayout)findViewById(R.id.title_bar);
        backBtn = (Button)ll.findViewById(R.id.back_btn);
        deleteBtn = (Button)ll.findViewById(R.id.commit_btn);
        largeImage = (ImageView) findViewById(R.id.switcher);
        ((TextView)findViewById(R.id.tv_id)).setText("图片预览");
        deleteBtn.setText("删除");
        backBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        largeImage.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN is what makes Android deliver the matching
				// ACTION_UP; other actions such as moves are not consumed.
				boolean result = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
				    downX = (int) event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
				    upX = (int) event.getX();
				    int position = 0;
				    // A rightward drag of more than 100 px goes to the previous image, wrapping
				    // from the first to the last; e.g. down 50, up 200 on item 0 of 4 selects item
				    // 3.
				    if (upX - downX > 100) {
				        if (gallery.getSelectedItemPosition() == 0) {
				            position = gallery.getCount() - 1;
				        } else {
				            position = gallery.getSelectedItemPosition() - 1;
				        }
				        // With animation on, the selection change fires onItemSelected, which
				        // updates the large image.
				        gallery.setSelection(position, true);
				    } else if (downX - upX > 100) {
				        if (gallery.getSelectedItemPosition() == gallery.getCount() - 1) {
				            position = 0;
				        } else {
				            position = gallery.getSelectedItemPosition() + 1;
				        }
				        gallery.setSelection(position, true);
				    }else{
				    	if(ll.getVisibility()==View.INVISIBLE){
				    		ll.setVisibility(View.VISIBLE);
				    	}else{
				    		ll.setVisibility(View.INVISIBLE);
				    	}
				    }
				}
				else{
					result = false;
				}
				return result;
			}
        });
        gallery = (Gallery) findViewById(R.id.gallery);
        adapter = new ImageAdapter(this,imgList);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The large image follows the strip's selection through this callback.
				largeImage.setImageBitmap(imgList.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

        });
    }
    /**
     * getItem returns the position rather than the bitmap, and getView builds a fresh ImageView on
     * every call without reusing convertView.
     */
    public class ImageAdapter extends BaseAdapter implements SpinnerAdapter {

        ArrayList<Bitmap> bitMapList = null;

        private Context mContext;
        public ImageAdapter(Context c, ArrayList<Bitmap> bitmap) {
            mContext = c;
            bitMapList = bitmap;
        }

        public int getCount() {
            return bitMapList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(mContext);
            i.setImageBitmap(bitMapList.get(position));
            i.setAdjustViewBounds(true);
            i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return i;
        }
    }

    /** Returns a new ImageView to be used to display an image. */
    public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundColor(Color.BLACK);
        i.setScaleType(ImageView.ScaleType.CENTER);
        i.setLayoutParams(
            new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        return i;
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			// Result code 6 with no data is the only result this screen sets.
			setResult(6, null);
			GalleryActivity.this.finish();
			overridePendingTransition(0,0); 
			System.gc();
			break;
		case R.id.commit_btn:
			Bitmap temp;
			// When fewer than two images remain, delete empties the static list, sets it to null
			// and closes the screen.
			if(imgList.size()<2){
				temp = imgList.get(0);
				imgList.clear();
				imgList = null;
				setResult(6, null);
				GalleryActivity.this.finish();
				overridePendingTransition(0,0); 
				System.gc();
			}else{
				// The selected bitmap is removed, the adapter is refreshed and the title bar is
				// hidden. The large view shows the image now at that place (the new last one when
				// the last was removed), as no selection callback fires for an unchanged position.
				int position = gallery.getSelectedItemPosition();
				temp = imgList.get(position);
				imgList.remove(position);
				adapter.notifyDataSetChanged();
				// For example, removing position 2 from three images leaves size 2, and min(2, 1)
				// shows the image at index 1.
				largeImage.setImageBitmap(imgList.get(Math.min(position, imgList.size() - 1)));
				if(ll.getVisibility()==View.VISIBLE){
					ll.setVisibility(View.INVISIBLE);
				}
				System.gc();
			}
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
    public void onBackPressed() {
		// The back key does the same as the back button: result 6, no animation, then a
		// garbage-collection request.
		setResult(6, null);
		GalleryActivity.this.finish();
		overridePendingTransition(0,0); 
		System.gc();
	}
}
