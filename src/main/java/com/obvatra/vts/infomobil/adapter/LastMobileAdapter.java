/*
 * Lists recent mobile names as search_mobile_cell rows in a RecyclerView, fed through UpdateData,
 * with the divider hidden under the last row.
 */
package com.obvatra.vts.infomobil.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class LastMobileAdapter extends RecyclerView.Adapter<LastMobileAdapter.LastMobileHolder> {
    public List<String> myDataset = new ArrayList<>();
    private final Context context;

    public LastMobileAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Copies into the owned list rather than keeping the caller's, then redraws every row so the
     * divider moves to the new last row.
     */
    public void UpdateData(List<String> myDataset) {
        this.myDataset.clear();
        this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LastMobileHolder lastMobileHolder, int position) {
        lastMobileHolder.setData(myDataset.get(position), position);
    }

    @Override
    public LastMobileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View lastMobileCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_mobile_cell, parent, false);
        return new LastMobileHolder(lastMobileCell);
    }

    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }

    public class LastMobileHolder extends RecyclerView.ViewHolder {
        private TextView mobileAlias;
        private View seperator;

        public LastMobileHolder(View itemView) {
            super(itemView);
            mobileAlias = (TextView) itemView.findViewById(R.id.mobile_search_map);
            seperator = itemView.findViewById(R.id.separator25);
        }

        /**
         * The text is set at once, but the divider change is posted to the UI thread of
         * MainActivity.Current, so it runs after this bind returns and compares the position with
         * the list size at that later moment.
         */
        public void setData(String str, int position) {
            mobileAlias.setText(str);
            MainActivity.Current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (position == myDataset.size() - 1) {
                        seperator.setVisibility(View.GONE);
                    } else {
                        seperator.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

    }


}
