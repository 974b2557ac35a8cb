/*
 * Attaches one shared click listener to the row views of a RecyclerView and turns a tap into the
 * row's adapter position for the registered OnItemClickListener. addTo keeps the instance in the
 * RecyclerView's tag, so calling it again returns the same object. Rows attached later get the
 * click listener from the attach listener once a listener is set, and setOnItemClickListener
 * covers rows already on screen.
 */
package com.obvatra.vts.infomobil.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;

/**
 * Reports taps on the rows of a RecyclerView with their adapter position. One instance per
 * RecyclerView, kept as its tag.
 */
public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The tapped view is a direct child row, so getChildViewHolder finds its holder,
                // and the position is read at tap time.
                RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(v);
                mOnItemClickListener.onItemClicked(mRecyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Rows that attach before any listener is set stay without a click listener until
            // setOnItemClickListener walks the current children.
            if (mOnItemClickListener != null) {
                view.setOnClickListener(mOnClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The tag under this resource id is what addTo looks up, so a second addTo does not
        // register a second attach listener.
        mRecyclerView.setTag(R.id.item_click_support, this);
        mRecyclerView.addOnChildAttachStateChangeListener(mAttachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        // Setting null leaves the click listeners on the rows, and onClick then does nothing
        // because of its null check.
        mOnItemClickListener = listener;
        // Rows already on screen get the listener too.
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            mRecyclerView.getChildAt(i).setOnClickListener(mOnClickListener);
        }
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
