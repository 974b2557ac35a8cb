/*
 * Fetches score records for the mobile in Config.selectedMobilePerformance over a date range
 * during construction, then derives companyMean from them. The constructor moves the end bound to
 * the following midnight and builds the URL. getScores then issues the GET through CallService,
 * retrying while the result is null up to ServiceConfig.call_count attempts. The score array is
 * mapped onto Score objects, and setCompanyMean scans the list. companyMean is static, so it is
 * shared across instances and keeps its value when a later fetch is skipped.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Score;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchScores {

    private Context context;
    private String url;
    private JSONArray scoreArray;
    private List<Score> scoreList;
    /**
     * Written only by getScores and setCompanyMean; it is 0 when every attempt returned null.
     */
    public static float companyMean;
    private int callCount;
    private String endDate;

    public FetchScores(Context context, String startDate, String endDate) {
        url = "";
        scoreArray = null;
        scoreList = new ArrayList<Score>();
        callCount = 0;

        if (!ServiceConfig.call_service || Config.appBackground) {
            return;
        }

        this.context = context;
        // The query ends at the start of the day after endDate, e.g.
        // endDate 2024-05-10 ends at "2024-05-11 00:00:00"; an endDate that is not yyyy-MM-dd
        // ends it at the start of tomorrow.
        try {
            this.endDate = dayStr(dayAfter(new SimpleDateFormat("yyyy-MM-dd").parse(endDate)));
        } catch (ParseException e) {
            FSLog.setLog(e.getMessage());
            this.endDate = dayStr(dayAfter(new Date()));
        }

        HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();
        urlBuilder.addPathSegment("score");
        urlBuilder.addPathSegment(String.valueOf(Config.selectedMobilePerformance.getMobile()));
        urlBuilder.addQueryParameter("token", ServiceConfig.Token);
        // startDate is passed through as given, without the parsing applied to endDate, and is
        // expected in the same yyyy-MM-dd form.
        urlBuilder.addQueryParameter("startTime", startDate + " 00:00:00");
        urlBuilder.addQueryParameter("endTime", this.endDate + " 00:00:00");

        urlBuilder.build();
        url = urlBuilder.toString();

        getScores();
    }

    private void createScoreList() {
        for (int i = 0; i < scoreArray.length(); i++) {

            JSONObject object = scoreArray.optJSONObject(i);
            if (object != null) {
                String jsonString = object.toString();
                Score score = new Gson().fromJson(jsonString, Score.class);
                scoreList.add(score);
            }
        }
    }

    /**
     * Calendar.add carries over month and year, so the last day of a year becomes the first day of
     * the next.
     */
    private Date dayAfter(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    private String dayStr(Date date) {
        // Locale.US keeps the formatted digits ASCII whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(date);
    }

    private void getScores() {
        if (callCount >= ServiceConfig.call_count) {
            // companyMean is reset only when all attempts were used up; a JSON error in the catch
            // below leaves it unchanged.
            companyMean = 0f;
            return;
        }

        try {
            callCount++;

            JSONObject postParams = null;
            JSONObject result = new CallService(context).getService(postParams, "GET", url);

            if (result == null) {
                getScores();
            } else {
                if (result.has("score")) {
                    if (result.getJSONArray("score") != null) {
                        scoreArray = result.getJSONArray("score");
                        createScoreList();
                    }
                }

                // Runs even when there is no score key; with an empty list, companyMean keeps its
                // earlier value.
                setCompanyMean();
            }
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    /**
     * The last Score with type id 2 wins. For example, entries of type 1, type 2 with 82.5, and
     * type 2 with 90 leave companyMean at 90. With no type 2 entry, the earlier value stays.
     */
    private void setCompanyMean() {
        for (Score s : scoreList) {
            if (s.getScoreTypeId() == 2f) {
                companyMean = s.getSafeDriveScore();
            }
        }
    }

    public List<Score> getScoreList() {
        return scoreList;
    }
}
