/*
 * Sends one request per getService call through Connection, built from the method and URL, and
 * hands back the JSON object it returns. Each class shown here creates a fresh instance per
 * request, so the first branch, which builds a new Connection, is the one normally taken.
 */
package com.obvatra.vts.infomobil.db;

import android.content.Context;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallService {
	private JSONObject returnObject;
	private JSONArray returnArray;
	private Context context;

	private Connection connection;
	private Response response;

	private String httpGetURL;
	private String method;

	public CallService(Context context) {
		this.context = context;
	}

	public void createConnection() {
		if (method != null) {
			connection = new Connection(context, method, httpGetURL);
		}
	}

	public JSONObject getService(JSONObject params, String method,
			String httpGetURL) throws JSONException {
		if (context != null) {
			this.method = method;
			this.httpGetURL = httpGetURL;
			if (connection == null || ServiceConfig.closedConnection) {
				connection = null;
				createConnection();
				connection.params = params;
				returnObject = connection.getConnectionMethod();
			} else {
				// an open connection is closed first; a new one is made only once it reports closed
				connection.closeConnection();
				// If the flag is still false after closeConnection, no request is made and the
				// object from an earlier call on this instance, or null, is returned.
				if (ServiceConfig.closedConnection) {
					connection = null;
					createConnection();
					connection.params = params;
					returnObject = connection.getConnectionMethod();
				}
			}
		}
		if (returnObject != null)
			return returnObject;
		else
			return null;
	}
}
