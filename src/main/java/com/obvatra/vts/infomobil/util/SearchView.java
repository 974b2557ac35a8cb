/*
 * Extends the appcompat SearchView so that the child with id search_edit_frame lays out left to
 * right, even under a right-to-left locale.
 */
package com.obvatra.vts.infomobil.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obvatra.vts.infomobil.R;

public class SearchView extends androidx.appcompat.widget.SearchView {

    public SearchView(Context context) {
        super(context);
        init();
    }

    /**
     * Each constructor calls this after super, because the child view exists only once the parent
     * has inflated its layout.
     */
    private void init(){
        LinearLayout ll = findViewById(R.id.search_edit_frame);
        ll.setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchView(Context context, AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
