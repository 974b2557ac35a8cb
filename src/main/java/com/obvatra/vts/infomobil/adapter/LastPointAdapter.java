/*
 * Shows search_point_cell rows for a list of point names, hiding the divider under the last one.
 */
package com.obvatra.vts.infomobil.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;

import java.util.ArrayList;
import java.util.List;

public class LastPointAdapter extends RecyclerView.Adapter<LastPointAdapter.LastPointHolder> {

    public List<String> myDataset = new ArrayList<>();

    /**
     * Keeps the caller's list itself instead of a copy, so edits the caller makes later change
     * what getItemCount and binding see, while the view only redraws when UpdateData runs again.
     * Passing null gives an empty list, because getItemCount returns 0 for it.
     */
    public void UpdateData(final List<String> data) {
        this.myDataset = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(LastPointHolder lastPointHolder, int position) {
        lastPointHolder.setData(myDataset.get(position), position);
    }

    @Override
    public LastPointHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View lastPointCell = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_point_cell, parent, false);
        return new LastPointHolder(lastPointCell);
    }

    @Override
    public int getItemCount() {
        return myDataset != null ? myDataset.size() : 0;
    }

    public class LastPointHolder extends RecyclerView.ViewHolder {
        private TextView pointName;
        private View seperator;

        public LastPointHolder(View itemView) {
            super(itemView);
            pointName = (TextView) itemView.findViewById(R.id.point_search_map);
            seperator = itemView.findViewById(R.id.separatorP);
        }

        public void setData(String str, int position) {
            pointName.setText(str);
            // With three names, rows 0 and 1 show the divider and row 2 does not.
            if (position == myDataset.size() - 1) {
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }
        }
    }
}
