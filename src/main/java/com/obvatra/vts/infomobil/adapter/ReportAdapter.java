/*
 * Lists the reports of one group by their translated names. Tapping a row stores that report in
 * Config.selectedReport and opens the report selection fragment through MainActivity.
 * ReportGroupAdapter creates one of these adapters for each group row.
 */
package com.obvatra.vts.infomobil.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.activity.MainActivity;
import com.obvatra.vts.infomobil.fragment.menu.SelectionReportsFragment;
import com.obvatra.vts.infomobil.model.Report;
import com.obvatra.vts.infomobil.util.Config;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter<ReportAdapter.ReportHolder> {
    public List<Report> myDataset = new ArrayList<>();

    /**
     * Copies the caller's reports into the adapter's own list, so later changes to the caller's
     * list do not reach the rows.
     */
    public void UpdateData(List<Report> myDataset) {
        this.myDataset.clear();
        this.myDataset.addAll(myDataset);
        notifyDataSetChanged();
    }

    @Override
    public ReportAdapter.ReportHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reports_cell, parent, false);
        return new ReportAdapter.ReportHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.setData(myDataset.get(position));
        // A new listener is set on every bind and replaces the one a recycled row had before.
        holder.reportFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the report from the list at tap time, using the position captured when the
                // row was bound. The opened fragment finds the selection through Config.
                Config.selectedReport = myDataset.get(position);
                MainActivity.Current.changeFragment(SelectionReportsFragment.newInstance(), "SelectionReports", "SelectionReportFragment", null);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (myDataset != null) {
            return myDataset.size();
        }
        return 0;
    }

    public class ReportHolder extends RecyclerView.ViewHolder {
        public TextView reportName;
        public FrameLayout reportFrame;

        public ReportHolder(View itemView) {
            super(itemView);
            reportName = itemView.findViewById(R.id.reportName);
            reportFrame = itemView.findViewById(R.id.reportLayout);
        }

        public void setData(final Report report) {
            // The leading tab indents the report name under its group heading.
            reportName.setText("\t" + report.getReport_name_translated());
        }

    }

}
