/*
 * Shows point names as search results, with a separator between rows. UpdateData keeps the
 * caller's list itself, without copying it, both as the displayed list and as the source for
 * filtering. Each filter call builds a new list from that source, so filtering never changes the
 * source. The last row hides its separator.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.CustomerPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PointSearchAdapter extends RecyclerView.Adapter<PointSearchAdapter.PointHolder> {

    public List<CustomerPoint> myDataset = new ArrayList<>();
    private List<CustomerPoint> copyList;

    /**
     * Both fields then refer to the caller's list, so later changes the caller makes to that list
     * appear here too.
     */
    public void UpdateData(List<CustomerPoint> myDataset) {
        this.myDataset = myDataset;
        copyList = myDataset;
        notifyDataSetChanged();
    }

    public void filter(String newText) {
        // filter needs UpdateData to have run first, because copyList starts out null. Assigning a
        // new list instead of clearing matters: right after UpdateData, myDataset and copyList are
        // the same list, so clearing one would empty the other.
        myDataset = new ArrayList<>();
        if (newText.isEmpty()) {
            myDataset.addAll(copyList);
        } else {
            String searchText = newText.toLowerCase();
            for (CustomerPoint point : copyList) {
                // Unlike PointAdapter, a null point throws here; a point without a name never matches.
                if (point.getName() != null && point.getName().toLowerCase().contains(searchText)) {
                    myDataset.add(point);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public PointSearchAdapter.PointHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_point_cell, parent, false);
        return new PointSearchAdapter.PointHolder(view);
    }

    @Override
    public void onBindViewHolder(PointHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.setData(myDataset.get(position), position);
    }

    /**
     * Returns a HashSet holding the list's elements. Elements that are equal collapse into one,
     * and the list order is lost.
     */
    public static <T> HashSet<T> convertListToSet(List<T> list) {

        // create an empty set
        HashSet<T> set = new HashSet<>();

        // Add each element of list into the set
        for (T t : list)
            set.add(t);

        // return the set
        return set;
    }

    @Override
    public int getItemCount() {
        if (myDataset != null) {
            return myDataset.size();
        }
        return 0;
    }

    public class PointHolder extends RecyclerView.ViewHolder {
        private TextView pointName;
        private View seperator;

        public PointHolder(View itemView) {
            super(itemView);
            pointName = itemView.findViewById(R.id.point_search_map);
            seperator = itemView.findViewById(R.id.separatorP);
        }

        @SuppressLint("SetTextI18n")
        public void setData(final CustomerPoint point, int position) {
            pointName.setText(point.getName());
            // Only the last row hides its separator. With 5 rows, position 4 hides it and
            // positions 0 to 3 show it.
            if (position == myDataset.size() - 1) {
                seperator.setVisibility(View.GONE);
            } else {
                seperator.setVisibility(View.VISIBLE);
            }
        }
    }
}
