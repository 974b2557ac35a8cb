/*
 * Fetches customer points from the customerpoint service, keeps them sorted by name in Turkish
 * alphabet order and publishes them to Config.customerPointList. Either constructor builds the
 * request URL and then calls call() right away. call() repeats the request by recursion until it
 * gets a "region" array or ServiceConfig.call_count attempts are used up. createPointList turns
 * each array element into a CustomerPoint with Gson, sorts the list and shares the same list
 * instance with Config. Nothing is fetched when ServiceConfig.call_service is off or
 * Config.appBackground is set, and the getter then returns an empty list.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import com.google.gson.Gson;
import com.obvatra.vts.infomobil.model.CustomerPoint;
import com.obvatra.vts.infomobil.util.Config;
import com.obvatra.vts.infomobil.util.FSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCustomerPoints {
    /**
     * Holds the last "region" array received; createPointList reads it, so it must be set before
     * that method runs.
     */
    private JSONArray pointArray = null;
    private List<CustomerPoint> customerPointList = new ArrayList<>();
    private String url = "";
    private Context context;
    /**
     * Counts this instance's request attempts, retries included; call() stops once it reaches
     * ServiceConfig.call_count, which bounds the retry recursion.
     */
    private int callCount = 0;

    public FetchCustomerPoints(Context context, double longitude, double latitude, double radius) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();

            urlBuilder.addPathSegment("customerpoint");

            urlBuilder.addQueryParameter("token", ServiceConfig.Token);

            urlBuilder.addQueryParameter("longitude", String.valueOf(longitude));
            urlBuilder.addQueryParameter("latitude", String.valueOf(latitude));
            // The radius is truncated to a whole number before sending, so 2.9 is sent as "2".
            urlBuilder.addQueryParameter("radius", String.valueOf((int) radius));
            urlBuilder.build();

            this.url = urlBuilder.toString();

            call();
        }
    }


    public FetchCustomerPoints(Context context) {
        if (ServiceConfig.call_service && !Config.appBackground) {
            this.context = context;
            HttpUrl.Builder urlBuilder = HttpUrl.get(ServiceConfig.serviceURL).newBuilder();

            urlBuilder.addPathSegment("customerpoint");

            urlBuilder.addQueryParameter("token", ServiceConfig.Token);

            // This constructor always asks for the fixed point 29.17 / 40.98 and sends no radius
            // at all.
            urlBuilder.addQueryParameter("longitude", "29.17");
            urlBuilder.addQueryParameter("latitude", "40.98");
            urlBuilder.build();

            this.url = urlBuilder.toString();

            call();
        }
    }

    //Sıralama alfabetik oduncasına olmak üzere tasarlanmıştır.
    private HashMap<Character, Integer> alphabetMap() {
        // Ranks start at 1 because i is incremented before each put: 'A' is 1, 'Ç' 4, 'Z' 29, '1'
        // 30 and '9' 38, giving 38 entries.
        HashMap<Character, Integer> alphabetList = new HashMap<>();
        char[] alphabet = new char[]{'A', 'B', 'C', 'Ç', 'D', 'E', 'F', 'G', 'Ğ', 'H', 'I', 'İ', 'J', 'K', 'L', 'M', 'N', 'O', 'Ö', 'P', 'R'
                , 'S', 'Ş', 'T', 'U', 'Ü', 'V', 'Y', 'Z', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
        int i = 0;
        for (char eachAlphabet : alphabet) {
            i++;
            alphabetList.put(eachAlphabet, i);
        }
        return alphabetList;
    }

    private void call() {

        // With call_count 3, a service that keeps returning nothing usable is asked three times
        // and the list stays empty.
        if (callCount >= ServiceConfig.call_count)
            return;

        callCount++;

        JSONObject jsonObject;

        try {
            this.callCount = callCount;

            jsonObject = new CallService(context).getService(null, "GET", url);

            // A null response or one without a "region" array is retried by recursion; the
            // callCount check above ends that recursion.
            if (jsonObject == null || !jsonObject.has("region") || jsonObject.getJSONArray("region") == null) {
                call();
                return;
            }
            this.pointArray = jsonObject.getJSONArray("region");

            createPointList();

        } catch (JSONException e2) {
            FSLog.setLog(e2.getMessage());
        }
    }

    private void createPointList() {
        for (int i = 0; i < this.pointArray.length(); i++) {
            JSONObject data = this.pointArray.optJSONObject(i);
            Gson gson = new Gson();
            CustomerPoint o = gson.fromJson(data.toString(), CustomerPoint.class);

            if (o == null) continue;
            //I have applied it for situations where the customer name is null coming from the service.
            if (!Config.isNotNull(o.getName())) {
                // The empty string keeps the comparator from calling toUpperCase on a null name,
                // and such points sort before all others.
                o.setName("");
            }
            //Add to collection
            customerPointList.add(o);
        }
        // The comparison ignores case and uses the letter order from alphabetMap, so
        // Turkish letters sort in their alphabet order.
        sortAlphabeticallyAscending(alphabetMap(), customerPointList);

        //Assigning first created list to Config variable.
        Config.customerPointList = customerPointList;

        if (Config.customerPointList == null) {

            call();

            return;
        }
    }

    //Alfabetik olmak üzere sıralama yapıldı.
    private void sortAlphabeticallyAscending(final HashMap<Character, Integer> alphabetMap, List<CustomerPoint> customerPointEntityList) {

        Collections.sort(customerPointEntityList, new Comparator<CustomerPoint>() {
            @Override
            public int compare(CustomerPoint lhs, CustomerPoint rhs) {
                // Both names are uppercased with the Turkish locale, so 'i' becomes 'İ' and 'ı'
                // becomes 'I', matching the letters in the rank table.
                String l = lhs.getName().toUpperCase(new Locale("tr"));
                String r = rhs.getName().toUpperCase(new Locale("tr"));
                int n = Math.min(l.length(), r.length());
                for (int i = 0; i < n; i++) {
                    // The first position with different ranks decides the order, e.g. "CAN"
                    // against "ÇAĞ": 'C' is 3 and 'Ç' 4, so diff is -1 and CAN comes first.
                    int diff = letterRank(alphabetMap, l.charAt(i)) - letterRank(alphabetMap, r.charAt(i));
                    if (diff != 0) return diff;
                }
                // When one name is a prefix of the other, the shorter sorts first: "ALİ" against
                // "ALİCAN" gives 3 - 6 = -3.
                return l.length() - r.length();
            }
        });

    }

    private static int letterRank(HashMap<Character, Integer> alphabetMap, char c) {
        Integer rank = alphabetMap.get(c);
        // Characters outside the table rank after every listed one by adding their char code to
        // the table size, e.g. 'W' gets 38 + 87 = 125 and a space 38 + 32 = 70.
        return rank != null ? rank : alphabetMap.size() + c;
    }

    /**
     * Returns the same list object that was stored in Config.customerPointList, so a change made
     * through either reference shows in both.
     */
    public List<CustomerPoint> getCustomerPointList() {
        return customerPointList;
    }

}
