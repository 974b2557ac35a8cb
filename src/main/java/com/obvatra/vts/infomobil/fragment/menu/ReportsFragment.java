/*
 * Shows report groups in a list. handler builds the adapter and reuses the groups already held in
 * reportListWithGroup when there are any. Otherwise it runs ReportsTask. An error description or
 * an empty group list from the task opens a dialog that leaves the screen when confirmed, and a
 * valid result fills the adapter. onDestroy drops the held result, so a recreated fragment fetches
 * again.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.adapter.ReportGroupAdapter;
import com.obvatra.vts.infomobil.db.FetchReportListWithGroup;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.ReportsTask;
import com.obvatra.vts.infomobil.util.Config;

public class ReportsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ReportGroupAdapter mAdapter;
    /**
     * Holds the last fetched result for the life of this fragment object, so handler can skip the
     * request when groups are already present.
     */
    private FetchReportListWithGroup reportListWithGroup;

    public static ReportsFragment newInstance() {
        Bundle bundle = new Bundle();
        ReportsFragment fragment = new ReportsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public ReportsFragment() {
        layoutId = R.layout.fragment_reports;
    }


    @Override
    public void setViewRef(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerReports);
    }

    @Override
    public void handler() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new ReportGroupAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        // Only a non-empty held list counts; a null or empty one triggers a new request.
        if (reportListWithGroup != null && reportListWithGroup.getReportGroupList() != null
                && reportListWithGroup.getReportGroupList().size() != 0) {
            mAdapter.UpdateData(reportListWithGroup.getReportGroupList());
        } else {

            getRunner().executeAsync(new ReportsTask(getContext(), new AsyncResponse() {
                @Override
                public void processFinish(Object output) {


                    if (output == null)
                        return;
                    // A detached fragment or a destroyed adapter means nothing can be shown, so
                    // the result is dropped.
                    if (getContext() == null || mAdapter == null)
                        return;

                    reportListWithGroup = (com.obvatra.vts.infomobil.db.FetchReportListWithGroup) output;

                    if (reportListWithGroup == null) return;
                    // A non-empty error description takes priority: it becomes the dialog text
                    // even when groups were returned, and the default no-reports message is used
                    // only otherwise.
                    if (Config.isNotNull(reportListWithGroup.getErrorDesc()) ||
                            reportListWithGroup.getReportGroupList() == null || reportListWithGroup.getReportGroupList().size() == 0) {


                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setTitle("");

                        String str = Config.isNotNull(reportListWithGroup.getErrorDesc()) ? reportListWithGroup.getErrorDesc()
                                : getContext().getResources().getString(R.string.no_reports_message);

                        alert.setMessage(str);
                        alert.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface inf, int i) {
                                inf.dismiss();
                                // Confirming the dialog pops the back stack, so the user does not
                                // stay on an empty report screen.
                                getFragmentManager().popBackStack();
                            }
                        });

                        AlertDialog dialog = alert.create();
                        dialog.show();
                        // Direction 1 right-aligns the message and, when the framework title view
                        // can be found by name, the title as well.
                        if (Config.getLayoutDirection() == 1) {
                            ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.RIGHT);
                            int resId = getContext().getResources().getIdentifier("alertTitle", "id", "android");
                            TextView title = dialog.findViewById(resId);
                            if (title != null)
                                title.setGravity(Gravity.RIGHT);
                        }
                        return;
                    }
                    if (reportListWithGroup.getReportGroupList() != null)
                        mAdapter.UpdateData(reportListWithGroup.getReportGroupList());
                }
            }));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        reportListWithGroup = null;
        recyclerView = null;
        mAdapter = null;
    }
}
