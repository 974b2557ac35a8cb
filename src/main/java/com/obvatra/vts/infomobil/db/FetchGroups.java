/*
 * Loads the user's groups from usergroups and then, for each group, its mobiles from
 * mobiles/group/{groupKey}, storing the groups in Config.groupList with their mobiles attached.
 * The constructor calls getUserGroups before getUserGroupMobiles, and that order is required
 * because the second method reads Config.groupList, which the first fills. Both methods share
 * callCount. getUserGroups retries up to ServiceConfig.call_count times and sets the counter back
 * to zero on success. The mobile request for each group is made once, without retry.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.Group;
import com.obvatra.vts.infomobil.model.Mobile;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchGroups {
    /**
     * Parsed groups are appended here, and this same list object becomes Config.groupList.
     */
    private List<Group> groupList = new ArrayList();
    private String urlGroups = "";
    private String urlMobiles = "";
    private JSONArray groupArray;
    private Context context;
    private int callCount = 0;

    public FetchGroups(Context context) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();

            urlBuilder.addPathSegment("usergroups");

            urlBuilder.addQueryParameter("token", ServiceConfig.Token);

            urlBuilder.build();

            this.urlGroups = urlBuilder.toString();

            getUserGroups();

            getUserGroupMobiles();
        }
    }

    /*
    calls mobiles/group/{groupKey} service to receive mobiles belong to that group
     */
    private List<Mobile> getGroupMobile(String groupKey) {
        // Starts as an empty array; it is replaced only when the response carries a "mobile"
        // array.
        JSONArray mobileArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        // Returned unchanged when the response is null, lacks "mobile" or raises a JSONException,
        // so a failed group gets an empty mobile list rather than null.
        List<Mobile> mobileList = new ArrayList<Mobile>();

        try {

            HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();

            urlBuilder.addPathSegment("mobiles");

            urlBuilder.addPathSegment("group");

            urlBuilder.addPathSegment(groupKey);

            urlBuilder.addQueryParameter("token", ServiceConfig.Token);

            urlBuilder.build();

            this.urlMobiles = urlBuilder.toString();

            jsonObject = new CallService(this.context).getService(jsonObject, "GET", this.urlMobiles);

            if (jsonObject != null && jsonObject.has("mobile") && jsonObject.getJSONArray("mobile") != null) {
                mobileArray = jsonObject.getJSONArray("mobile");
                mobileList = createMobileList(mobileArray);

            }

        } catch (JSONException ex) {
            FSLog.setLog(ex.getMessage());
        }

        return mobileList;
    }

    private List<Mobile> createMobileList(JSONArray mobileArray) {
        List<Mobile> mobileList = new ArrayList<Mobile>();
        for (int i = 0; i < mobileArray.length(); i++) {
            JSONObject data = mobileArray.optJSONObject(i);
            Gson gson = new Gson();
            Mobile t = gson.fromJson(data.toString(), Mobile.class);
            mobileList.add(t);
        }

        return mobileList;
    }

    private void getUserGroupMobiles() {
        if (Config.groupList == null || Config.groupList.size() == 0)
            return;
        // callCount is reset once the groups are received, so their retries do not use up this
        // limit; after all of them failed, no group mobiles are fetched.
        if (callCount >= ServiceConfig.call_count)
            return;

        callCount++;
        this.callCount = callCount;

        // Each group is requested once, in list order; group and Config.groupList.get(i) refer to
        // the same object, so both setMobiles calls store the same list.
        for (int i = 0; i < Config.groupList.size(); i++) {
            Group group = Config.groupList.get(i);
            List<Mobile> mobileList = getGroupMobile(group.getGroupKey());
            group.setMobiles(mobileList);
            Config.groupList.get(i).setMobiles(group.getMobiles());
            // urlMobiles is set back to the base URL after each group, so it holds a group URL
            // only during that group's request.
            this.urlMobiles = ServiceConfig.serviceURL;
        }
    }

    private void getUserGroups() {

        if (callCount >= ServiceConfig.call_count) {
            // When every attempt failed and no groups were loaded earlier, a single placeholder
            // group with empty name, key and value is installed, so later code sees one group
            // instead of a null or empty list.
            if (Config.groupList == null || Config.groupList.size() == 0) {
                Group g = new Group();
                g.setGroupName("");
                g.setGroupKey("");
                g.setGroupValue("");
                Config.groupList = new ArrayList<Group>();
                Config.groupList.add(g);
            }
            return;
        }

        callCount++;
        JSONObject jsonObject = null;
        try {
            this.callCount = callCount;
            jsonObject = new CallService(this.context).getService(jsonObject, "GET", this.urlGroups);
            // A null response or one without "userGroup" is retried by recursion, and each retry
            // counts against call_count.
            if (jsonObject == null || !jsonObject.has("userGroup") || jsonObject.getJSONArray("userGroup") == null) {
                getUserGroups();
                return;
            }

            this.groupArray = jsonObject.getJSONArray("userGroup");
            createGroupList();
            this.callCount = 0;
        } catch (JSONException e) {
            FSLog.setLog(e.getMessage());
        }
    }

    private void createGroupList() {
        for (int i = 0; i < this.groupArray.length(); i++) {
            JSONObject data = this.groupArray.optJSONObject(i);
            Gson gson = new Gson();
            Group o = gson.fromJson(data.toString(), Group.class);
            this.groupList.add(o);
        }
        Config.groupList = groupList;
    }
}
