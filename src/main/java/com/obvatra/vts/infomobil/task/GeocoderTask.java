package com.obvatra.vts.infomobil.task;

import android.content.Context;

import com.obvatra.vts.infomobil.db.SearchAddress;

/**
 * Searches addresses for a text query near a latitude and longitude. count is passed with the
 * query to SearchAddress.getAddress, and the coordinates stay unparsed strings.
 */
public class GeocoderTask extends BaseTask {

    private AsyncResponse delegate;
    private Context context;
    private String query;
    private String latitude;
    private String longitude;
    private int count;

    public GeocoderTask(Context context, String query, String latitude, String longitude, int count, AsyncResponse delegate) {
        this.delegate = delegate;
        this.context = context;
        this.query = query;
        this.latitude = latitude;
        this.longitude = longitude;
        this.count = count;
    }

    @Override
    public Object call() throws Exception {
        SearchAddress searchAddress = new SearchAddress(context);
        // A fresh SearchAddress is built per call, and its getAddress result goes unchanged to the
        // delegate.
        return searchAddress.getAddress(query, latitude, longitude, count);
    }

    @Override
    public void onPostExecute(Object o) {
        delegate.processFinish(o);
    }
}
