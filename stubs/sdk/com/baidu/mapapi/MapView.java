// Stand-in for the Baidu map SDK's MapView: a plain ViewGroup that keeps overlays, centre and zoom, draws the overlays, pans on drag and places child views at their geo point.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 18;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	private MKMapViewListener listener;

	private boolean tracking;
	private boolean moved;
	private float downX, downY, lastX, lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	int getZoomLevel() {
		return zoom;
	}

	void setZoomLevel(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		requestLayout();
		invalidate();
	}

	void moveTo(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
		if (listener != null)
			listener.onMapMoveFinish();
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	/**
	 * The body is empty, so no zoom buttons appear, unlike the SDK, which shows them when this is
	 * true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void setDrawOverlayWhenZooming(boolean on) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Rect out = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int align = Gravity.TOP | Gravity.LEFT;
			Rect container = new Rect(0, 0, r - l, b - t);
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				align = lp.alignment;
				if (lp.point != null) {
					// the given point of the child (by its alignment) sits on the projected geo point
					Point p = projection.toPixels(lp.point, null);
					container.set(p.x + lp.x, p.y + lp.y, p.x + lp.x, p.y + lp.y);
				}
			}
			Gravity.apply(align, child.getMeasuredWidth(), child.getMeasuredHeight(), container, out);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	/**
	 * No map tiles are drawn here, only the overlays, so the view's background shows beneath them.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this, false);
	}

	/**
	 * Only a one-finger drag pans the map here; there is no pinch zoom, unlike the SDK's map view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			if (o.onTouchEvent(event, this)) {
				tracking = false;
				return true;
			}
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = true;
			moved = false;
			downX = lastX = x;
			downY = lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking)
				break;
			if (!moved && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				moved = true;
			if (moved) {
				// the map follows the finger
				center = projection.fromPixels(Math.round(getWidth() / 2f - (x - lastX)), Math.round(getHeight() / 2f - (y - lastY)));
				lastX = x;
				lastY = y;
				requestLayout();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!tracking)
				break;
			tracking = false;
			if (moved) {
				if (listener != null)
					listener.onMapMoveFinish();
			} else {
				GeoPoint p = projection.fromPixels((int) x, (int) y);
				List<Overlay> list = new ArrayList<Overlay>(overlays);
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i).onTap(p, this))
						break;
				}
			}
			break;
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		GeoPoint point;
		int x;
		int y;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
