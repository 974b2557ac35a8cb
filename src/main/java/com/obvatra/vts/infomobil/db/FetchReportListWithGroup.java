/*
 * Fetches the report group list during construction and turns each group into a ReportGroup that
 * carries its own Report list. call retries while CallService returns null, up to
 * ServiceConfig.call_count attempts, then passes the reportGroup array to setReportGroup.
 * setReportGroup walks the groups and calls setReports for each one, and setReports fills
 * reportList through createReportList. The helpers share state through fields rather than
 * parameters: reportGroupObject, reportGroup and reportList hold the group most recently
 * processed, so the calls depend on running in this order. The finished list is also published to
 * Config.reportGroupList.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Report;
import com.obvatra.vts.infomobil.model.ReportGroup;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchReportListWithGroup {

    private Context context;
    private String url;
    private JSONArray reportArray;
    private List<Report> reportList;
    private String errorDesc;
    private int callCount;
    private ReportGroup reportGroup;
    private JSONObject reportGroupObject;
    private List<ReportGroup> reportGroupList;
    private JSONArray reportGroupArray;

    public FetchReportListWithGroup(Context context) {
        reportGroupList = new ArrayList<ReportGroup>();
        reportList = new ArrayList<Report>();
        callCount = 0;

        if (!ServiceConfig.call_service || Config.appBackground) {
            return;
        }

        this.context = context;

        HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        urlBuilder.addPathSegment("reports");
        urlBuilder.addPathSegment("grouplist");
        urlBuilder.addQueryParameter("token", ServiceConfig.Token);

        urlBuilder.build();
        url = urlBuilder.toString();

        call();
    }

    private void call() {
        if (callCount >= ServiceConfig.call_count) {
            return;
        }

        try {
            callCount++;

            JSONObject postParams = null;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            if (result == null) {
                call();
            } else {
                // errorDesc becomes null when the response has no such key.
                errorDesc = result.has("errorDesc") ? result.getString("errorDesc") : null;

                if (result.has("reportGroup")) {
                    if (result.getJSONArray("reportGroup") != null) {
                        reportGroupArray = result.getJSONArray("reportGroup");
                    }
                }

                // Without a reportGroup array nothing further is parsed, and getReportGroupList
                // returns the empty list created in the constructor.
                if (reportGroupArray == null) {
                    return;
                }
                setReportGroup();

                // reportGroup is the last group setReportGroup parsed; it is still null when no
                // array element was an object.
                if (reportGroup == null) {
                    return;
                }
                // Runs setReports again for the last group, rebuilding its reports from
                // reportGroupObject, which still refers to that group.
                setReports();
                reportGroup.setReport(reportList);
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    /**
     * Appends to whatever reportList currently holds and returns that same list. setReports resets
     * it first, so each group starts empty. Elements that are not objects are skipped.
     */
    private List<Report> createReportList() {
        for (int i = 0; i < reportArray.length(); i++) {

            JSONObject object = reportArray.optJSONObject(i);

            if (object != null) {
                String jsonString = object.toString();
                Report report = new Gson().fromJson(jsonString, Report.class);
                reportList.add(report);
            }
        }

        return reportList;
    }


    /**
     * For each object element, Gson maps the group and setReports attaches its reports before the
     * group is added. For example, two groups with three reports and one report yield two
     * ReportGroups with lists of sizes three and one.
     */
    private void setReportGroup() {
        for (int i = 0; i < reportGroupArray.length(); i++) {

            reportGroupObject = reportGroupArray.optJSONObject(i);

            if (reportGroupObject != null) {
                String jsonString = reportGroupObject.toString();
                reportGroup = new Gson().fromJson(jsonString, ReportGroup.class);

                setReports();

                reportGroupList.add(reportGroup);
            }
        }

        // Config receives the same list object that getReportGroupList returns.
        Config.reportGroupList = reportGroupList;
    }

    private void setReports() {
        try {
            // A fresh list for every group keeps the groups from sharing one Report list.
            reportList = new ArrayList<Report>();
            if (reportGroupObject.has("report")) {
                if (reportGroupObject.getJSONArray("report") != null) {
                    reportArray = reportGroupObject.getJSONArray("report");
                    reportList = createReportList();

                    reportGroup.setReport(reportList);
                }
            }
        } catch (JSONException e) {
            // A JSON error leaves this group without reports but lets the loop in setReportGroup
            // carry on.
            FSLog.setLog(e.getMessage());
        }
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public List<ReportGroup> getReportGroupList() {
        return reportGroupList;
    }
}
