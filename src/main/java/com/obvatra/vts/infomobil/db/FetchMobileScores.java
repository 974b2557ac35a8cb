/*
 * Fetches the score total of the mobile in Config.selectedMobilePerformance for a date range from
 * score/event/{mobile}. The result is published as Config.selectedMobileTotalScore, and its score
 * is also copied into the static companyMean. getMobileScoreTotal maps the whole response to a
 * TotalScore, then parses the "lg" array separately into MobileScore objects and attaches them.
 * Config.selectedMobilePerformance must be set before construction, because the constructor reads
 * its mobile.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.MobileScore;
import com.obvatra.vts.infomobil.model.TotalScore;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchMobileScores {
    private List<MobileScore> lgList = new ArrayList<>();
    private String url = "";
    private Context context;
    private JSONArray lgArray = null;
    private int callCount = 0;

    /**
     * Shared by all instances; it holds the score from the last successful fetch and is set to 0
     * when all attempts fail.
     */
    public static float companyMean;

    public FetchMobileScores(Context context, String startDate, String endDate) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();

            urlBuilder.addPathSegment("score");
            urlBuilder.addPathSegment("event");
            urlBuilder.addPathSegment(String.valueOf(Config.selectedMobilePerformance.getMobile()));
            urlBuilder.addQueryParameter("token", ServiceConfig.Token);

            // Fixed times are appended to the day strings, so the range runs from midnight of the
            // first day to the last second of the last day.
            urlBuilder.addQueryParameter("startTime", startDate + " 00:00:00");
            urlBuilder.addQueryParameter("endTime", endDate + " 23:59:59");
            urlBuilder.addQueryParameter("queryMode", "0");
            urlBuilder.build();

            this.url = urlBuilder.toString();

            getMobileScoreTotal();
        }
    }

    private void createLgList() {
        for (int i = 0; i < this.lgArray.length(); i++) {
            JSONObject data = this.lgArray.optJSONObject(i);
            // Elements that are not JSON objects come back null from optJSONObject and are
            // skipped.
            if (data != null) {
                Gson gson = new Gson();
                MobileScore o = gson.fromJson(data.toString(), MobileScore.class);
                this.lgList.add(o);
            }
        }
    }

    private void getMobileScoreTotal() {

        // After ServiceConfig.call_count attempts without a response, the selected score is
        // cleared and companyMean drops to 0.
        if (callCount >= ServiceConfig.call_count) {
            Config.selectedMobileTotalScore = null;
            companyMean = 0f;
            return;
        }

        callCount++;
        JSONObject jsonObject = null;

        try {
            this.callCount = callCount;

            jsonObject = new CallService(this.context).getService(null, "GET", this.url);

            if (jsonObject == null) {

                getMobileScoreTotal();

                return;
            }

            String strScoreTotal = jsonObject.toString();
            TotalScore score = new Gson().fromJson(strScoreTotal, TotalScore.class);

            // The "lg" list is parsed on its own and set on the score; without that key the
            // TotalScore keeps whatever Gson mapped for it.
            if (jsonObject.has("lg") && jsonObject.getJSONArray("lg") != null) {
                this.lgArray = jsonObject.getJSONArray("lg");

                createLgList();

                score.setLg(lgList);
            }
            Config.selectedMobileTotalScore = score;
            Config.selectedMobileTotalScore.setScore(score.getScore());
            companyMean = score.getScore();
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

}
