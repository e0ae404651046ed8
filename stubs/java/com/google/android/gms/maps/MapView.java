/*
 * Stand-in for com.google.android.gms.maps.MapView of the Google Maps SDK for Android, which draws its
 * map through the Google Play services app, not available here. A FrameLayout with a plain background
 * that owns one GoogleMap. getMapAsync posts onMapReady on the main thread; it comes once the view has
 * been laid out, so the map has a size. The lifecycle calls are accepted and do nothing. A person's
 * touches become the map's events: a tap goes to GoogleMap (info window, marker, polygon or map click);
 * a long press on a draggable marker, then moving, drags it (when scroll gestures are on); any other
 * drag moves the camera (when scroll gestures are on), and camera-idle follows when the finger lifts.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private final GoogleMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private Marker pressed;
    private Marker dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffe8e4dc);
        map = new GoogleMap(this);
    }

    /**
     * The real MapView needs onCreate, onResume, onPause, onDestroy and onSaveInstanceState passed
     * on from its host to create, show, pause, release and save its map; this stub needs none of
     * them.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isLaidOut()) {
                    callback.onMapReady(map);
                    map.cameraChanged();
                } else {
                    addOnLayoutChangeListener(new OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            removeOnLayoutChangeListener(this);
                            getMapAsync(callback);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only the first pointer's position is read, so there is no pinch or double-tap zoom and
        // no two-finger rotation here, unlike the real MapView.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                dragging = null;
                // A long press that does not start a marker drag gives no event in this stub,
                // while the real MapView reports a long press on the map to its long-click
                // listener.
                pressed = map.uiSettings.scrollGesturesEnabled ? map.markerAt(x, y) : null;
                if (pressed != null && pressed.isDraggable()) {
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                } else {
                    pressed = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == null && pressed != null && !moved
                        && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                    startDrag();
                }
                if (dragging != null) {
                    dragging.setPosition(map.getProjection().fromScreen(x, y));
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDrag(dragging);
                    }
                } else {
                    if (!moved && Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        moved = true;
                        handler.removeCallbacks(longPress);
                    }
                    if (moved && map.uiSettings.scrollGesturesEnabled) {
                        map.scrollBy(lastX - x, lastY - y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPress);
                pressed = null;
                if (dragging != null) {
                    Marker marker = dragging;
                    dragging = null;
                    if (map.markerDragListener != null) {
                        map.markerDragListener.onMarkerDragEnd(marker);
                    }
                } else if (moved) {
                    if (map.uiSettings.scrollGesturesEnabled) {
                        map.cameraChanged();
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    map.tap(x, y);
                }
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void startDrag() {
        dragging = pressed;
        pressed = null;
        if (map.markerDragListener != null) {
            map.markerDragListener.onMarkerDragStart(dragging);
        }
    }
}
