/*
 * Collects a date range and a set of vehicles for the report in Config.selectedReport, asks the
 * service for a link to that report, then downloads the PDF and offers it to a viewer app. After
 * setViewRef has bound the views, handler() runs the setup: it clears the selected flags on the
 * shared group and mobile lists, shows only the date and mobile frames, and wires every listener.
 * The two bottom sheets change the selected flags on the shared Group and Mobile objects and
 * publish the choice through Config.selectedReportGroup and Config.selectedMobileListReports,
 * which createReportLink later reads. The create button checks the dates, builds the URL, runs
 * FetchReportLinkTask, and passes a returned link to download, which writes the file and starts a
 * chooser.
 */
package com.obvatra.vts.infomobil.fragment.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.obvatra.vts.infomobil.R;
import com.obvatra.vts.infomobil.adapter.GroupAdapter;
import com.obvatra.vts.infomobil.adapter.MobileAliasAdapter;
import com.obvatra.vts.infomobil.db.FetchReportLink;
import com.obvatra.vts.infomobil.db.ServiceConfig;
import com.obvatra.vts.infomobil.fragment.BaseFragment;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.task.AsyncResponse;
import com.obvatra.vts.infomobil.task.FetchReportLinkTask;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;
import com.obvatra.vts.infomobil.util.SearchView;
import com.obvatra.vts.infomobil.util.Utils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.lifecycle.viewmodel.CreationExtras;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;


/**
 * Fragment backed by fragment_selection_report. The string fields hold form values as the
 * listeners last set them, and the two inner bottom-sheet classes change this instance's public
 * fields directly.
 */
public class SelectionReportsFragment extends BaseFragment {

    private ImageButton backButton;
    private TextView createButton;
    private CheckBox distanceFlag;
    private LinearLayout selectDateLayout;
    public Spinner dateSpinner;
    private String[] dateIntervals;
    private CheckBox pointCustomerCB;
    private CheckBox pointCloseCB;
    private CheckBox hourKFlag;
    private CheckBox speedFlag;
    private TextView endDate, startDate;
    private TextView reportTitle;

    private FrameLayout groupFrame, mobileFrame, pointFrame, dateFrame, hourKFrame, speedFrame, distanceFrame, timeFrame;
    private TextView minTime, minDistance, speedFilter;
    private String selectedGroupsString = "null";
    private String selectedMobilesString = "";
    private String minDistanceString = "";
    private String minTimeString = "";
    /**
     * Each flag string is "0" or "1". hourK is "1" when its box is checked, while
     * distanceFlagString and speedFlagString work the other way, "0" when checked, so their "1"
     * defaults match unchecked boxes.
     */
    private String hourK = "0";
    private String speedFlagString = "1";
    private String speedFilterString = "";
    private String pointCustomer = "1";
    private String distanceFlagString = "1";
    private String startDateString = "";
    private String endDateString = "";
    /**
     * -1 means no group is chosen, and the group OK handler treats it that way by clearing the
     * group and falling back to every mobile.
     */
    public int selectedGroupId = -1;
    /**
     * True while no mobile is known to be ticked. The mobile OK handler reads it to choose between
     * clearing the published selection and collecting the ticked mobiles.
     */
    public boolean isEmpty = true;

    private int mobileId;
    private int rowNo;
    private boolean ready = false;
    /**
     * handler assigns these from Config, so they are the same list objects. A setSelected call
     * made through them changes the flags every other holder of those lists sees.
     */
    public List<Group> groupList;
    public List<Mobile> mobileList;

    private FrameLayout spinnerGroupsReport;
    private FrameLayout spinnerMobilesReport;
    public TextView selectedGroup;
    public TextView selectedPlate;
    private TextView selectedGroupTW;
    private TextView selectedMobilesTW;

    private NestedScrollView scrollView;
    public MobileBottomSheetLayout mobile_bs;
    public GroupBottomSheetLayout group_bs;
    public boolean groupNew = false;
    public boolean groupChanged = false;
    /**
     * Each OK button sets its flag just before dismiss, so the dismiss listener can tell a
     * confirmed close from any other close. The listener then resets the flag.
     */
    private Boolean clickMobileOk = false, clickGroupOk = false;

    private String file_name;
    /**
     * Created by the create handler and set back to null on each path that ends the request, so a
     * later click never finds a stale dialog still showing.
     */
    private ProgressDialog mProgressDialog;


    public SelectionReportsFragment() {
        layoutId = R.layout.fragment_selection_report;
    }


    /**
     * Moves back by calendar days in the default time zone. A daysCount of 1 gives the previous
     * day, and 6 gives the start of a seven-day span that ends on the given day.
     */
    private static Date dayBefore(Date day, int daysCount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(day);
        cal.add(Calendar.DATE, -daysCount);
        return cal.getTime();
    }

    /**
     * Always yields yyyy-MM-dd. This dot-free form is what createReportLink uses to tell preset
     * ranges apart from custom ones.
     */
    private static String dayStr(Date day) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return formatter.format(day);
    }

/**
 * Fetches the report file without blocking. The create handler calls it only after
 * FetchReportLinkTask has returned a non-empty link, and the progress dialog opened there stays up
 * until one of these callbacks closes it.
 */
private void download(String url) {
    // The current epoch milliseconds make each name distinct, so a second report a moment later
    // gets a new file rather than the old name.
    file_name = "report_" + String.valueOf(new Date().getTime()) + ".pdf";
    final File folder = new File(Utils.getRootDirPath(getContext()));

    final Request.Builder builder = new Request.Builder();
    builder.url(url);
    final Request request = builder.build();
    final OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
    okBuilder.connectTimeout(90, TimeUnit.SECONDS);
    okBuilder.readTimeout(90, TimeUnit.SECONDS);
    final OkHttpClient okHttpClient = okBuilder.build();
    // enqueue returns at once. Exactly one of the two callbacks runs later on an OkHttp worker
    // thread, which is why the error toasts go through showMessage and runOnUiThread.
    okHttpClient.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

            // On a network failure the dialog is closed and its reference cleared before the error
            // toast, so the next create click builds a new dialog.
            if (SelectionReportsFragment.this.mProgressDialog != null) SelectionReportsFragment.this.mProgressDialog.dismiss();
            mProgressDialog = null;

            showMessage();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Check if the request was successful
            if (!response.isSuccessful()) {
                response.close();
                if (SelectionReportsFragment.this.mProgressDialog != null) SelectionReportsFragment.this.mProgressDialog.dismiss();
                mProgressDialog = null;
                showMessage();
            } else {

                // mkdir creates only the last directory level, so the parent path from
                // Utils.getRootDirPath must already exist.
                if (!folder.exists())
                    folder.mkdir();

                File dest = new File(folder.getPath() + "/" + file_name);

                // A file left with the same name is removed and then recreated empty, so the write
                // below always starts from zero length.
                if (dest.exists())
                    dest.delete();

                dest.createNewFile();

                BufferedSink output = Okio.buffer(Okio.sink(dest));
                try {
                    output.writeAll(response.body().source());
                } finally {
                    output.close();
                    if (SelectionReportsFragment.this.mProgressDialog != null) SelectionReportsFragment.this.mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // The dialog closes only after the output has been closed, so the spinner stays up
                // for the whole write.
                if (SelectionReportsFragment.this.mProgressDialog != null) SelectionReportsFragment.this.mProgressDialog.dismiss();
                mProgressDialog = null;

                // Nothing is offered once the fragment has left its activity.
                if (getContext() == null)
                    return;

                // If the file is gone after writing, the error toast is shown instead of the
                // viewer.
                if (dest.exists()) {
                    // The file is opened with ACTION_VIEW as application/pdf. The read-permission
                    // flag lets the chosen app read the content URI, and the chooser asks the user
                    // which app to use each time.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri fileUri = FileProvider.getUriForFile(
                            getContext(),
                            "com.example.vehicletracker.fileprovider", dest);
                    intent.setDataAndType(fileUri, "application/pdf");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Intent chooserViewIntent = Intent.createChooser(intent, getResources().getString(R.string.open_report));
                    getContext().startActivity(chooserViewIntent);
                } else {
                    showMessage();
                }

            }

        }

    });
}

/**
 * Hides all eight option frames so that showSelectedFrames can then reveal only the ones this form
 * uses.
 */
private void hideAllFrames() {
    showView(groupFrame, false);
    showView(mobileFrame, false);
    showView(pointFrame, false);
    showView(dateFrame, false);
    showView(hourKFrame, false);
    showView(speedFrame, false);
    showView(distanceFrame, false);
    showView(timeFrame, false);
}


/**
 * Whatever report is selected, only the date and mobile frames are shown, and the point, speed,
 * distance, time, hour and group frames stay hidden.
 */
private void showSelectedFrames() {
    hideAllFrames();
    showView(dateFrame, true);
    showView(mobileFrame, true);
}

/**
 * Runs before any change listener is attached, so these setChecked calls leave the flag strings at
 * their defaults. With pointCustomerCB already checked by setViewRef, the first point check is
 * skipped and the second one checks pointCustomerCB again, leaving exactly one point box checked.
 */
private void setListeners() {
    if (!distanceFlag.isChecked())
        distanceFlag.setChecked(false);

    if (!speedFlag.isChecked())
        speedFlag.setChecked(false);

    if (!hourKFlag.isChecked())
        hourKFlag.setChecked(false);

    if (!pointCustomerCB.isChecked()) {
        pointCustomerCB.setChecked(false);
        pointCloseCB.setChecked(true);
    }

    if (!pointCloseCB.isChecked()) {
        pointCloseCB.setChecked(false);
        pointCustomerCB.setChecked(true);
    }
    // Each tap builds and inflates a new group sheet, so the sheet always reflects the current
    // groupList and the fragment's latest state.
    spinnerGroupsReport.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SelectionReportsFragment.this.group_bs = new GroupBottomSheetLayout(SelectionReportsFragment.this.getContext(), R.style.CustomBottomSheetDialogTheme);
            SelectionReportsFragment.this.group_bs.init();

            // The selection frame, which holds the remove option, appears only when a report group
            // is already chosen.
            if (Config.selectedReportGroup != null)
                SelectionReportsFragment.this.group_bs.selectionFrame.setVisibility(View.VISIBLE);
            else
                SelectionReportsFragment.this.group_bs.selectionFrame.setVisibility(View.GONE);

            // Any close without OK clears every group's selected flag and resets the label. The
            // remove-selection button also dismisses without setting clickGroupOk, so it ends here
            // as well and its choose_group label is replaced by selectGroup.
            SelectionReportsFragment.this.group_bs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (clickGroupOk) {
                        clickGroupOk = false;
                    } else {
                        for (int j = 0; j < groupList.size(); j++) {
                            groupList.get(j).setSelected(false);
                        }
                        selectedGroupTW.setText(getResources().getString(R.string.selectGroup));
                        selectedGroupTW.setText(getResources().getString(R.string.selectGroup));
                    }

                }
            });
            SelectionReportsFragment.this.group_bs.show();

        }
    });
    spinnerMobilesReport.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new mobile sheet is built on each tap. showOkMobile must come after init, because
            // it reads mobile_bs.okMobileButton, which init assigns.
            SelectionReportsFragment.this.mobile_bs = new MobileBottomSheetLayout(SelectionReportsFragment.this.getContext(), R.style.CustomBottomSheetDialogTheme);
            SelectionReportsFragment.this.mobile_bs.init();

            SelectionReportsFragment.this.showOkMobile(true);

            SelectionReportsFragment.this.mobile_bs.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // When the sheet closes without OK, the label is reset only if the current
                    // list has no mobiles. Otherwise the ticks stay as the user left them, and
                    // Config.selectedMobileListReports keeps its earlier value.
                    if (clickMobileOk == false) {
                        if ((mobileList == null) || (mobileList.size() == 0)) {
                            selectedMobilesTW.setText(getResources().getString(R.string.selectMobile));
                            for (int i = 0; i < mobileList.size(); i++) {
                                mobileList.get(i).setSelected(false);
                            }
                        }
                    } else {
                        clickMobileOk = false;
                    }

                }
            });


            SelectionReportsFragment.this.mobile_bs.show();
        }
    });

    // Together with the pointCloseCB listener, this keeps exactly one point box checked. Trace:
    // checking customer unchecks close, the close listener then re-checks customer (already
    // checked, so no event) and writes "1", and this branch writes "1" again, so pointCustomer
    // ends at "1".
    pointCustomerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {
            if (checked) {
                pointCloseCB.setChecked(false);
                pointCustomer = "1";
            } else {
                pointCloseCB.setChecked(true);
                pointCustomer = "0";
            }
        }
    });

    pointCloseCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {
            if (checked) {
                pointCustomerCB.setChecked(false);
                pointCustomer = "0";
            } else {
                pointCustomerCB.setChecked(true);
                pointCustomer = "1";
            }
        }
    });

    // Checked gives "0" and unchecked gives "1", matching the default "1" for an unchecked box.
    distanceFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {
            if (checked)
                distanceFlagString = "0";
            else
                distanceFlagString = "1";
        }
    });

    speedFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {
            if (checked)
                speedFlagString = "0";
            else
                speedFlagString = "1";
        }
    });

    // The reverse mapping of the distance and speed boxes: checked gives "1".
    hourKFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean checked) {
            if (checked)
                hourK = "1";
            else
                hourK = "0";
        }
    });

    // The three watchers copy the text into their string fields on every edit. Non-blank text
    // restores the plain border, while blank text leaves the current background as it is.
    speedFilter.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            speedFilterString = s.toString();

            if (!speedFilterString.trim().equals("")) {
                speedFilter.setBackground(getContext().getResources().getDrawable(R.drawable.border));
            }
        }
    });

    minDistance.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            minDistanceString = s.toString();

            if (!minDistanceString.trim().equals("")) {
                minDistance.setBackground(getContext().getResources().getDrawable(R.drawable.border));
            }
        }
    });

    minTime.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            minTimeString = s.toString();

            if (!minTimeString.trim().equals("")) {
                minTime.setBackground(getContext().getResources().getDrawable(R.drawable.border));
            }
        }
    });

    createButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both date TextViews are read as dd.MM.yyyy on every click, even when a preset range
            // hides them. A negative result from Config.countDays stops here with the
            // startDaysError toast, before any dialog opens.
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");

            long timeDiff = Config.countDays(String.valueOf(startDate.getText()), String.valueOf(endDate.getText()), formatter);

            if (timeDiff < 0) {
                Toast.makeText(
                        getContext(),
                        getContext().getResources().getString(R.string.startDaysError),
                        Toast.LENGTH_LONG
                ).show();
                return;
            }

            // Any earlier dialog is closed before the replacement. The dialog cannot be cancelled,
            // which keeps the user from starting a second request while this one runs.
            if (mProgressDialog != null) mProgressDialog.dismiss();
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage(getResources().getString(R.string.creating_report));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            // createReportLink shows its own toast when no mobile is chosen. If Config.isNotNull
            // rejects the result, the dialog is closed and no task starts.
            final String reportUrl = createReportLink();

            if (!Config.isNotNull(reportUrl)) {
                if (SelectionReportsFragment.this.mProgressDialog != null) SelectionReportsFragment.this.mProgressDialog.dismiss();
                mProgressDialog = null;
                return;
            }

            // A null result means the task produced no link model. That case only closes the
            // dialog, with no toast.
            SelectionReportsFragment.this.getRunner().executeAsync(new FetchReportLinkTask(getContext(), reportUrl, new AsyncResponse() {
                @Override
                public void processFinish(Object linkModelObject) {
                    if (linkModelObject == null) {
                        if (SelectionReportsFragment.this.mProgressDialog != null) {
                            SelectionReportsFragment.this.mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        return;
                    }
                    // Nothing is shown once the fragment has left its activity.
                    if (getContext() == null)
                        return;
                    // The error description is checked first, so a present error wins even when a
                    // link is also present. A link goes to download, which then owns closing the
                    // dialog.
                    FetchReportLink linkModel = (FetchReportLink)linkModelObject;

                    if (Config.isNotNull(linkModel.getErrorDesc())) {
                        Toast.makeText(
                                getContext(),
                                linkModel.getErrorDesc(),
                                Toast.LENGTH_SHORT
                        ).show();
                        if (SelectionReportsFragment.this.mProgressDialog != null) SelectionReportsFragment.this.mProgressDialog.dismiss();
                        mProgressDialog = null;
                    } else {
                        if (Config.isNotNull(linkModel.getReportLink())) {
                            SelectionReportsFragment.this.download(linkModel.getReportLink());
                        } else {
                            Toast.makeText(
                                    getContext(),
                                    getResources().getString(R.string.report_download_error),
                                    Toast.LENGTH_SHORT
                            ).show();
                            if (SelectionReportsFragment.this.mProgressDialog != null) SelectionReportsFragment.this.mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                    }

                }
            }));
        }
    });
}


/**
 * Returns the ticked mobiles of the current mobileList in list order, as the same object
 * references.
 */
private List<Mobile> getMobiles(){
    List<Mobile> mobiles = new ArrayList<>();
    for (int i = 0; i < SelectionReportsFragment.this.mobileList.size(); i++) {
        if (SelectionReportsFragment.this.mobileList.get(i).isSelected()) {
            mobiles.add(mobileList.get(i));
        }
    }
    return mobiles;
}

/**
 * Joins the getMobile values of the published selection with "-", for example three mobiles 11, 12
 * and 13 give "11-12-13". A null list gives an empty string, which createReportLink treats as no
 * selection.
 */
private String getListString(){
    String selectedMobilesString = "";

    if (Config.selectedMobileListReports == null)
        return selectedMobilesString;

    for (int j = 0; j < Config.selectedMobileListReports.size();j++) {
        if(j != Config.selectedMobileListReports.size() -1) {
            selectedMobilesString += Config.selectedMobileListReports.get(j).getMobile() + "-";
        } else {
            selectedMobilesString += Config.selectedMobileListReports.get(j).getMobile();
        }
    }
    return selectedMobilesString;
}

/**
 * Joins aliases with ", ", for example "A, B". Its only caller is the mobile OK handler, right
 * after Config.selectedMobileListReports has been assigned, so the list is set when it runs.
 */
private String getMobileAliasString() {
    String mobileListString = "";
    for (int j = 0; j < Config.selectedMobileListReports.size();j++){
        if(j != Config.selectedMobileListReports.size() -1) {
            mobileListString += Config.selectedMobileListReports.get(j).getAlias() + ", ";
        } else {
            mobileListString += Config.selectedMobileListReports.get(j).getAlias();
        }
    }

    return mobileListString;
}

private String createReportLink() {
    // Config.selectedReport must be non-null here. handler returns early without wiring the create
    // button when it is null.
    rowNo = (int) Config.selectedReport.getRowno();

    selectedMobilesString = getListString();

    // Refreshes startDateString and endDateString from the spinner position before they are used
    // below.
    setDates(dateSpinner, startDate, endDate);

    // With no mobiles, the mobile picker gets a red border and a toast is shown. The mobile OK
    // handler puts the normal border back once a selection is confirmed.
    if (selectedMobilesString.trim().equals("")) {
        spinnerMobilesReport.setBackground(getContext().getResources().getDrawable(R.drawable.border_red));
        Toast.makeText(
                getContext(),
                getResources().getString(R.string.select_mobile_error),
                Toast.LENGTH_SHORT
        ).show();
        return "";
    }

    String reportUrl = "";

    // Only the custom position copies the TextView text, which is dd.MM.yyyy. Every preset comes
    // from dayStr as yyyy-MM-dd with no dots, so a dot marks a custom range.
    if (startDateString.contains(".")) {
        // Custom interval dates come as dd.MM.yyyy and are converted to yyyy-MM-dd
        SimpleDateFormat fSimpleDate = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat fOrjinalDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // If either date fails to parse, the message is logged and reportUrl keeps its initial
        // value.
        try {
            Date f_date = fSimpleDate.parse(startDateString);
            Date s_date = fSimpleDate.parse(endDateString);

            HttpUrl.Builder builder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
            builder.addPathSegment("reports");
            builder.addPathSegment(String.valueOf(rowNo));
            builder.addQueryParameter("token", ServiceConfig.Token);
            // Appending 00:00:00 to the start and 23:59:59 to the end makes both end days whole,
            // so a range from a day to that same day covers all 24 hours.
            builder.addQueryParameter("start_date", fOrjinalDate.format(f_date) + " 00:00:00");
            builder.addQueryParameter("end_date", fOrjinalDate.format(s_date) + " 23:59:59");
            builder.addQueryParameter("mobiles", selectedMobilesString);
            builder.build();
            reportUrl = builder.toString();
        } catch (ParseException parseException) {
            FSLog.setLog(parseException.getMessage());
        }

    } else {
        // Preset strings are already yyyy-MM-dd, so they get the same time suffixes with no
        // conversion.
        HttpUrl.Builder builder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        builder.addPathSegment("reports");
        builder.addPathSegment(String.valueOf(rowNo));
        builder.addQueryParameter("token", ServiceConfig.Token);
        builder.addQueryParameter("start_date", startDateString + " 00:00:00");
        builder.addQueryParameter("end_date", endDateString + " 23:59:59");
        builder.addQueryParameter("mobiles", selectedMobilesString);
        builder.build();
        reportUrl = builder.toString();
    }

    return reportUrl;

}


private void showDateInterval(boolean visible) {
    selectDateLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
}

/**
 * Maps the spinner position to a date range, in the label order built in setViewRef. For example,
 * position 3 gives today minus 6 through today, seven days inclusive.
 */
public void setDates(Spinner dateS, TextView startDate, TextView endDate) {
    if (startDate.getText() != null && endDate.getText() != null) {
        if (dateS.getSelectedItemPosition() == 0) {
            startDateString = dayStr(new Date());
            endDateString = dayStr(new Date());
        }
        if (dateS.getSelectedItemPosition() == 1) {
            startDateString = dayStr(dayBefore(new Date(), 1));
            endDateString = dayStr(dayBefore(new Date(), 1));
        } else if (dateS.getSelectedItemPosition() == 2) {
            Calendar dateCurr = Calendar.getInstance();
            // Sets the day within the current week to the locale's first day of the week. For
            // example, where weeks start on Monday, a Thursday gives that week's Monday.
            dateCurr.set(Calendar.DAY_OF_WEEK, dateCurr.getFirstDayOfWeek());

            startDateString = dayStr(dateCurr.getTime());
            endDateString = dayStr(new Date());
        } else if (dateS.getSelectedItemPosition() == 3) {
            startDateString = dayStr(dayBefore(new Date(), 6));
            endDateString = dayStr(new Date());
        } else if (dateS.getSelectedItemPosition() == 4) {
            // The custom range copies whatever the pickers wrote into the TextViews, which the
            // create handler and createReportLink both read as dd.MM.yyyy.
            startDateString = String.valueOf(startDate.getText());
            endDateString = String.valueOf(endDate.getText());
        }
    }
}


/**
 * Publishes the labels to Config.dateIntervalSelectionReports, fills the spinner, and starts it on
 * the first entry. The item listener only toggles the custom layout and opens the pickers, while
 * the range itself is computed later in setDates.
 */
public void setDateSpinner(Spinner dateS, final String[] arr, TextView startDate, TextView endDate) {
    Config.dateIntervalSelectionReports = Arrays.asList(arr);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, arr);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    dateS.setAdapter(adapter);

    dateS.setSelection(0);
    dateS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 4 is the custom date interval
            if (position == 4) {
                // The custom layout is shown before both pickers are requested, start first, so
                // the chosen dates land in visible fields.
                showDateInterval(true);
                showDatePickerDialog(startDate);
                showDatePickerDialog(endDate);
            } else {
                showDateInterval(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    });
}

private void showDatePickerDialog(final TextView textView) {
    Config.showDatePickerDialog(getContext(), Boolean.FALSE, Boolean.TRUE, textView);
}


    @Override
    public void setViewRef(View view) {
        // The order of these labels fixes the spinner positions that setDates and the position-4
        // check depend on.
        String[] dt = new String[5];
        dt[0] = getString(R.string.today);
        dt[1] = getString(R.string.yesterday);
        dt[2] = getString(R.string.this_week);
        dt[3] = getString(R.string.last_week);
        dt[4] = getString(R.string.date_interval);

        selectDateLayout = (LinearLayout) view.findViewById(R.id.dateLayout);
        dateIntervals = dt;
        dateSpinner = (Spinner) view.findViewById(R.id.spinner2);
        scrollView = view.findViewById(R.id.scrollReports);

        selectedGroupTW = (TextView) view.findViewById(R.id.selected_group);
        selectedMobilesTW = (TextView) view.findViewById(R.id.selected_mobile);
        spinnerGroupsReport = view.findViewById(R.id.spinnerGroupsReport);
        spinnerMobilesReport = view.findViewById(R.id.spinnerMobilesReport);
        reportTitle = view.findViewById(R.id.reportTitleReports);
        backButton = view.findViewById(R.id.backButtonReportSelect);
        groupFrame = view.findViewById(R.id.groupSelectionFrame);
        mobileFrame = view.findViewById(R.id.mobileSelectionFrame);
        pointFrame = view.findViewById(R.id.pointSelectionFrame);
        dateFrame = view.findViewById(R.id.dateSelectionFrame);
        hourKFrame = view.findViewById(R.id.hourKFrame);
        speedFrame = view.findViewById(R.id.speedSelectionFrame);
        distanceFrame = view.findViewById(R.id.distanceSelectionFrame);
        timeFrame = view.findViewById(R.id.timeSelectionFrame);
        distanceFlag = view.findViewById(R.id.checkBoxDistance);

        createButton = view.findViewById(R.id.createButton);
        pointCustomerCB = view.findViewById(R.id.pointCustomer);
        // Checking this box before setListeners runs makes its normalisation keep the customer
        // option, so pointCustomer stays at "1".
        pointCustomerCB.setChecked(true);
        pointCloseCB = view.findViewById(R.id.pointClose);
        minTime = view.findViewById(R.id.minTime);
        minDistance = view.findViewById(R.id.minDistance);
        startDate = view.findViewById(R.id.startDateReports);
        endDate = view.findViewById(R.id.endDateReports);
        hourKFlag = view.findViewById(R.id.hourK);
        speedFlag = view.findViewById(R.id.speedFlag);
        minDistance = view.findViewById(R.id.minDistance);
        speedFilter = view.findViewById(R.id.speedFilter);

        // The choice made here lasts only until handler runs, because handler reassigns mobileList
        // to Config.mobileList.
        if (Config.selectedReportGroup != null) {
            mobileList = Config.selectedReportGroup.getMobiles();
        } else {
            mobileList = Config.mobileList;
        }
    }


    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    /**
     * Returns without wiring anything when no report is selected. Otherwise the steps run in
     * order: take the shared lists, clear their flags, set the title, show the frames, attach the
     * listeners, drop any earlier group, and start the date spinner.
     */
    @Override
    public void handler() {
        if (Config.selectedReport == null)
            return;
        // Without the vehicle lists (loaded with the map) nothing can be chosen: the user is told.
        if (Config.groupList == null || Config.mobileList == null) {
            Toast.makeText(getContext(), R.string.mobile_not_found, Toast.LENGTH_SHORT).show();
            getFragmentManager().popBackStack();
            return;
        }

        groupList = Config.groupList;
        mobileList = Config.mobileList;

        for (int j = 0; j < groupList.size(); j++) {
            groupList.get(j).setSelected(false);
        }

        for (int j = 0; j < mobileList.size(); j++) {
            mobileList.get(j).setSelected(false);
        }

        reportTitle.setText(Config.selectedReport.getReport_name_translated());
        setBackButtonListener();

        showSelectedFrames();
        setListeners();

        // Clearing the report group means the group sheet opens without its selection frame, and a
        // group from an earlier visit does not carry over.
        Config.selectedReportGroup = null;

        // mobileList was just set to Config.mobileList, so the loop bound and the list it indexes
        // match.
        for (int i = 0; i < Config.mobileList.size(); i++) {
            mobileList.get(i).setSelected(false);
        }

        setDateSpinner(dateSpinner, dateIntervals, startDate, endDate);
        // Selects the first entry again, so each setup starts from today's range.
        dateSpinner.setSelection(0);
    }


    @Override
    public void onDestroy() {
        // After the superclass call, every view and state reference is dropped. The form strings
        // become null, so nothing may read them once the fragment is destroyed.
        super.onDestroy();

        dateSpinner = null;
        selectDateLayout = null;
        dateIntervals = null;
        startDate = null;
        endDate = null;
        groupNew = false;
        groupChanged = false;
        reportTitle = null;
        backButton = null;
        groupFrame = null;
        mobileFrame = null;
        pointFrame = null;
        dateFrame = null;
        hourKFrame = null;
        speedFrame = null;
        distanceFrame = null;
        timeFrame = null;
        distanceFlag = null;
        hourKFlag = null;
        minTime = null;
        minDistance = null;
        speedFilter = null;
        pointCustomerCB = null;
        pointCloseCB = null;
        speedFlag = null;
        createButton = null;
        selectedGroupsString = null;
        selectedMobilesString = null;
        minDistanceString = null;
        minTimeString = null;
        hourK = null;
        speedFlagString = null;
        speedFilterString = null;
        pointCustomer = null;
        distanceFlagString = null;
        startDateString = null;
        endDateString = null;
        selectedGroup = null;
        selectedPlate = null;
        groupList = null;
        mobileList = null;
        spinnerGroupsReport = null;
        spinnerMobilesReport = null;
        selectedGroupTW = null;
        selectedMobilesTW = null;
        scrollView = null;
        ready = false;
        mobile_bs = null;
        group_bs = null;
        clickGroupOk = clickMobileOk = false;
        file_name = null;
        mProgressDialog = null;
    }

    private void setBackButtonListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Changes margins only when the layout params support them. Other views are left untouched.
     */
    private void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

/**
 * Only records the value in ready and changes no view.
 */
private void showCreateButton(Boolean show) {
    ready = show;
}

    private void showView(View view, boolean visible) {
    view.setVisibility(visible ? View.VISIBLE : View.GONE);
}

    /**
     * Works through mobile_bs, which must already exist and be initialised, as it is when the
     * mobile spinner tap calls this.
     */
    public void showOkMobile(Boolean show) {
        mobile_bs.okMobileButton.setVisibility(show.booleanValue() ? View.VISIBLE : View.GONE);
    }

    public void showRemoveSelection(boolean show) {
        mobile_bs.removeSelection.setVisibility(show ? View.VISIBLE : View.GONE);
    }

/**
 * Group picker, built fresh on each tap. Its buttons write straight into the outer fragment's
 * selectedGroupId, mobileList and label fields and into Config.selectedReportGroup.
 */
public class GroupBottomSheetLayout extends BottomSheetDialog
    {
        private RecyclerView recyclerViewGroup;
        public LinearLayout selectionFrame;
        public TextView okGroupButton;
        private GroupAdapter groupAdapter;
        private View removeSelection;


        public GroupBottomSheetLayout(@NonNull Context context) {
            super(context);
        }

        public GroupBottomSheetLayout(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        public void init(){
            // The inflated layout is stored in the static BaseFragment.view, and the lookups below
            // read it back through that same field.
            BaseFragment.view = ((LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_select_group, null);
            recyclerViewGroup = view.findViewById(R.id.recyclerGroups);
            recyclerViewGroup.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerViewGroup.setLayoutManager(mLayoutManager);

            groupAdapter = new GroupAdapter(SelectionReportsFragment.this, groupList);
            recyclerViewGroup.setAdapter(groupAdapter);
            okGroupButton = view.findViewById(R.id.okGroup);

            selectionFrame = view.findViewById(R.id.selectionsFrameGroups);
            removeSelection = view.findViewById(R.id.remove_selection_group);

            // The usable height is the screen height minus the top-margin dimension, for example
            // 2000 px minus 100 px gives 1900 px. It is used both as the minimum height and for
            // the behaviour below.
            int maxHeight = getContext().getResources().getDisplayMetrics().heightPixels - (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
            view.setMinimumHeight(maxHeight);

            this.setContentView(view);

            setRemoveSelectionListener();
            setOkGroupListener();

            // The behaviour comes from the content view's parent, which exists only after
            // setContentView, so this must stay after that call.
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
            mBehavior.setPeekHeight(maxHeight);
        }

        private void setOkGroupListener()
        {
            okGroupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the null check. With a null mobileList the handler
                    // returns before dismiss, leaving the sheet open.
                    clickGroupOk = true;

                    if (mobileList == null)
                        return;

                    // No group means every mobile is offered again, and any published mobile
                    // choice is cleared along with its label.
                    if (selectedGroupId == -1) {
                        Config.selectedReportGroup = null;
                        selectedGroupTW.setText(getString(R.string.choose_group));

                        mobileList = Config.mobileList;
                        isEmpty = true;
                        Config.selectedMobileListReports = null;
                        selectedMobilesTW.setText(getResources().getString(R.string.selectMobile));
                    } else {
                        // A group is applied only when the adapter state marks it as changed or
                        // new. Otherwise the label and the mobile choice stay as they were.
                        if ((groupChanged) || (groupNew)) {
                            Config.selectedReportGroup = groupList.get(selectedGroupId);
                            selectedGroupTW.setText(groupList.get(selectedGroupId).getGroupValue());
                            selectedGroupTW.setMaxLines(1);
                            selectedGroupTW.setEllipsize(TextUtils.TruncateAt.END);

                            mobileList = Config.selectedReportGroup.getMobiles();
                            isEmpty = true;
                            Config.selectedMobileListReports = null;
                            selectedMobilesTW.setText(getResources().getString(R.string.selectMobile));
                            // Clears any filter text left in the previous mobile sheet, because
                            // that sheet's list belonged to the old group.
                            if (mobile_bs != null && (mobile_bs.searchView.getQuery() != null || !mobile_bs.searchView.getQuery().equals("")) ) {
                                mobile_bs.searchView.setQuery("", false);
                                mobile_bs.searchView.clearFocus();
                            }
                        }
                    }

                    dismiss();
                }
            });
        }


        /**
         * Drops the group, returns to the full mobile list, and clears the published mobile
         * selection, then closes without setting clickGroupOk.
         */
        private void setRemoveSelectionListener()
        {
            removeSelection.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    selectedGroupId = -1;
                    Config.selectedReportGroup = null;
                    selectedGroupTW.setText(getString(R.string.choose_group));

                    mobileList = Config.mobileList;
                    isEmpty = true;
                    Config.selectedMobileListReports = null;
                    selectedMobilesTW.setText(getResources().getString(R.string.selectMobile));
                    selectionFrame.setVisibility(View.GONE);
                    dismiss();
                }
            });
        }
    }

    /**
     * Mobile picker with a search filter. Its ticks live on the shared Mobile objects, and OK
     * publishes them into Config.selectedMobileListReports.
     */
    public class MobileBottomSheetLayout extends BottomSheetDialog
    {
        private MobileAliasAdapter mobileAdapter;
        private RecyclerView recyclerViewMobiles;
        private SearchView searchView;
        private LinearLayout selectionsFrame;
        private FrameLayout selectionMobiles;
        private TextView removeSelection;
        public TextView okMobileButton;
        private TextView selectAll;


        public MobileBottomSheetLayout(@NonNull Context context) {
            super(context);
        }

        public MobileBottomSheetLayout(@NonNull Context context, int themeResId) {
            super(context, themeResId);
        }

        /**
         * A tap expands the search field. Both submit and each change pass the text to
         * mobileAdapter.filter and return true, so the query counts as handled.
         */
        private void setSearchView(){
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchView.setIconified(false);
                }
            });

            searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    mobileAdapter.filter(query);
                    return true;
                }
                @Override
                public boolean onQueryTextChange(String newText) {
                    mobileAdapter.filter(newText);
                    return true;
                }
            });

        }

        public void init(){
            BaseFragment.view = ((LayoutInflater)getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bottom_sheet_select_mobile, null);
            searchView = view.findViewById(R.id.selectMobileSearch);

            recyclerViewMobiles = view.findViewById(R.id.recyclerCars);
            recyclerViewMobiles.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            recyclerViewMobiles.setLayoutManager(mLayoutManager);

            mobileAdapter = new MobileAliasAdapter(SelectionReportsFragment.this, mobileList);
            recyclerViewMobiles.setAdapter(mobileAdapter);
            okMobileButton = view.findViewById(R.id.okButton);
            selectionsFrame = view.findViewById(R.id.selectionsFrame);
            selectionMobiles = view.findViewById(R.id.selectionMobiles);
            selectAll = view.findViewById(R.id.select_all);
            removeSelection = view.findViewById(R.id.remove_selection);
            selectionsFrame.setVisibility(View.VISIBLE);
            // The remove option starts hidden and appears only if a mobile is already ticked, for
            // example when the sheet is reopened after two were chosen.
            showRemoveSelection(false);

            for (int g = 0; g < mobileList.size(); g++) {
                if (mobileList.get(g).isSelected()) {
                    removeSelection.setVisibility(View.VISIBLE);
                    break;
                }
            }

            int maxHeight = getContext().getResources().getDisplayMetrics().heightPixels - (int) getContext().getResources().getDimension(R.dimen.bottom_sheet_top_margin);
            view.setMinimumHeight(maxHeight);

            setContentView(view);
            setSearchView();
            showSelectionMobiles();
            setRemoveSelectionListener();
            setSelectAllListener();
            setOkMobileListener();

            // As in the group sheet, the behaviour is found through the parent that setContentView
            // has just attached.
            BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
            mBehavior.setPeekHeight(maxHeight);
        }

        private void setOkMobileListener()
        {
            okMobileButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickMobileOk = true;

                    // When isEmpty is false, the ticked mobiles are collected from the whole
                    // mobileList, not just the filtered rows. The aliases fill the label,
                    // shortened in the middle when too long, and the red border from a failed
                    // create is replaced.
                    if (isEmpty) {
                        Config.selectedMobileListReports = null;
                        selectedMobilesTW.setText(getString(R.string.choose_mobile));
                    } else {
                        Config.selectedMobileListReports = getMobiles();
                        selectedMobilesTW.setText(getMobileAliasString());
                        selectedMobilesTW.setMaxLines(1);
                        selectedMobilesTW.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        spinnerMobilesReport.setBackground(getContext().getResources().getDrawable(R.drawable.border));
                    }

                    mobileAdapter.notifyDataSetChanged();
                    dismiss();
                }
            });
        }

        /**
         * Clears the ticks on every mobile in mobileList, including rows hidden by the filter, and
         * marks the selection empty.
         */
        public void setRemoveSelectionListener()
        {
            removeSelection.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    for (int j = 0; j < mobileList.size(); j++) {
                        mobileList.get(j).setSelected(false);
                    }
                    mobileAdapter.UpdateData(mobileList);
                    isEmpty = true;
                    showRemoveSelection(false);
                    showOkMobile(true);
                }
            });
        }


        /**
         * Ticks only the mobiles whose alias matches an item in mobileAdapter.myDataset at that
         * moment. With a filter active, only the listed rows are selected, and mobiles that share
         * an alias are ticked together.
         */
        public void setSelectAllListener()
        {
            selectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int j = 0; j < mobileList.size(); j++) {
                        for (int g = 0; g < mobileAdapter.myDataset.size(); g++) {
                            if (mobileAdapter.myDataset.get(g).getAlias().equals(mobileList.get(j).getAlias())) {
                                mobileList.get(j).setSelected(true);
                                break;
                            }
                        }
                    }

                    // The query is cleared only after marking, so the marking above used the
                    // filtered rows.
                    searchView.setQuery("", false);

                    // Set to false even if no alias matched, so a later OK collects whatever
                    // getMobiles finds.
                    isEmpty = false;
                    showOkMobile(true);
                    mobileAdapter.UpdateData(mobileList);
                    showRemoveSelection(true);
                }
            });
        }

        public void showOkMobile(boolean show) {
            okMobileButton.setVisibility(show ? TextView.VISIBLE : TextView.GONE);
        }

        public void showRemoveSelection(boolean show) {
            removeSelection.setVisibility(show ? TextView.VISIBLE : TextView.GONE);
        }


        public void showSelectionMobiles() {
            selectionMobiles.setVisibility(FrameLayout.VISIBLE);
        }
    }

/**
 * Called from OkHttp worker threads, so the toast is posted to the main thread. Nothing is shown
 * when the fragment is no longer attached to an activity.
 */
private void showMessage() {
    final Activity activity = getActivity();
    if (activity == null)
        return;
    activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
            Toast.makeText(activity, activity.getResources().getString(R.string.report_download_error), Toast.LENGTH_SHORT).show();
        }
    });
}

    /**
     * Creates a new instance of {@link SelectionReportsFragment}.
     *
     * @return The created instance.
     */
    public static SelectionReportsFragment newInstance() {
        // The arguments bundle is empty. The constructor sets the layout, and all other state
        // comes from Config when handler runs.
        Bundle args = new Bundle();

    SelectionReportsFragment fragment = new SelectionReportsFragment();
    fragment.setArguments(args);

    return fragment;
}
}
