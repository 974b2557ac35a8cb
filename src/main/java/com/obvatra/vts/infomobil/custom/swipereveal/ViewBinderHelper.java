/*
 * Keeps a map from string ids to SwipeRevealLayout's open or closed state. bind registers a
 * listener that writes each settled state under its id, then puts the row into the stored state
 * without animation. saveStates and restoreStates copy the map into and out of a nested Bundle
 * under one fixed key.
 */
package com.obvatra.vts.infomobil.custom.swipereveal;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open or closed state of each SwipeRevealLayout row by an id, so a recycled row shows
 * the state of the item it is bound to, and the states survive through a Bundle.
 */
public class ViewBinderHelper {
    private static final String BUNDLE_MAP_KEY = "ViewBinderHelper_Bundle_Map_Key";

    /**
     * Each get and put is synchronized on its own; iteration needs the map's lock, which
     * saveStates takes.
     */
    private final Map<String, Integer> mapStates = Collections.synchronizedMap(new HashMap<String, Integer>());

    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        swipeLayout.abort();
        swipeLayout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStateChanged(int state) {
                mapStates.put(id, state);
            }
        });

        Integer state = mapStates.get(id);
        if (state != null && state == SwipeRevealLayout.STATE_OPEN) {
            swipeLayout.open(false);
        } else {
            // An id seen for the first time is stored as closed, so every bound id has an entry
            // that saveStates will write.
            mapStates.put(id, SwipeRevealLayout.STATE_CLOSE);
            swipeLayout.close(false);
        }
    }

    public void saveStates(Bundle outState) {
        if (outState == null) {
            return;
        }
        Bundle statesBundle = new Bundle();
        synchronized (mapStates) {
            for (Map.Entry<String, Integer> entry : mapStates.entrySet()) {
                statesBundle.putInt(entry.getKey(), entry.getValue());
            }
        }
        outState.putBundle(BUNDLE_MAP_KEY, statesBundle);
    }

    public void restoreStates(Bundle inState) {
        if (inState == null || !inState.containsKey(BUNDLE_MAP_KEY)) {
            return;
        }
        Bundle statesBundle = inState.getBundle(BUNDLE_MAP_KEY);
        // Restored entries are merged over the current map; ids missing from the Bundle keep their
        // present state.
        for (String key : statesBundle.keySet()) {
            mapStates.put(key, statesBundle.getInt(key));
        }
    }
}
