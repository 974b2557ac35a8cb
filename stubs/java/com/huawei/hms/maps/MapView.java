/* Stand-in for Huawei Mobile Services maps (com.huawei.hms.maps.MapView), which no reachable
 * registry serves: a plain FrameLayout with a plain background (it draws no map). Once onCreate has
 * run, getMapAsync hands the view's one HuaweiMap to the callback on the main looper; a callback
 * given before onCreate waits for it. */
package com.huawei.hms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int BACKGROUND = 0xFFE8E4DC;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private HuaweiMap map;
    private boolean created;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(BACKGROUND);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACKGROUND);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(BACKGROUND);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) deliver(callback);
        else waiting.add(callback);
    }

    private void deliver(final OnMapReadyCallback callback) {
        if (map == null) map = new HuaweiMap(this);
        main.post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Read-back for tests: the map this view has handed out, or null before getMapAsync. */
    public HuaweiMap getMap() {
        return map;
    }
}
