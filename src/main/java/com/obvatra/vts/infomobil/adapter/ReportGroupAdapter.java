/*
 * Shows report groups, each with its translated name and a nested list of its reports. Each row
 * holder creates its own ReportAdapter and attaches it to the inner RecyclerView. Binding a group
 * sets its name, sets up the inner layout manager, and passes the group's reports to that inner
 * adapter, which copies them.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.model.ReportGroup;

import java.util.ArrayList;
import java.util.List;

public class ReportGroupAdapter extends RecyclerView.Adapter<ReportGroupAdapter.MyViewHolder> {
    /**
     * Private, and changed only by the copy in UpdateData.
     */
    private List<ReportGroup> myDataset = new ArrayList<>();
    private Context context;

    public ReportGroupAdapter(Context context) {
        this.context = context;
    }

    public void UpdateData(List<ReportGroup> myDataset) {
        this.myDataset.clear();
        this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public ReportGroupAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_group_cell, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.setData(myDataset.get(position), position);
        setDates(holder, position);
    }

    /**
     * Passes this group's reports to the row's own inner adapter, replacing the reports of
     * whatever group the recycled row showed before.
     */
    private void setDates(MyViewHolder holder, int position) {
        holder.mAdapter.UpdateData(myDataset.get(position).getReport());
    }

    @Override
    public int getItemCount() {
        if (myDataset != null) {
            return myDataset.size();
        }
        return 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ReportAdapter mAdapter;
        public FrameLayout frameLayout;
        public RecyclerView recyclerView;
        private TextView rgName;


        public MyViewHolder(View itemView) {
            super(itemView);
            rgName = itemView.findViewById(R.id.rgName);
            recyclerView = itemView.findViewById(R.id.reports_rw);
            frameLayout = itemView.findViewById(R.id.reportGroupFrameLayout);
            // One inner adapter per holder, created once and reused while the holder is recycled,
            // so only its data changes between binds.
            mAdapter = new ReportAdapter();
            recyclerView.setAdapter(mAdapter);
        }

        /**
         * Runs on every bind, so a new LinearLayoutManager replaces the previous one each time.
         * setHasFixedSize tells RecyclerView that changes to the content do not change its own
         * size.
         */
        private void setRecyclerView() {
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        }

        @SuppressLint("SetTextI18n")
        public void setData(ReportGroup reportGroup, final int position) {
            rgName.setText(reportGroup.getRg_name_translated());
            setRecyclerView();
        }
    }

}
