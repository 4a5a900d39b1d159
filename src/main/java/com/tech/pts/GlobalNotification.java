/*
 * Fetches the customer's notifications from the web service and lists them. onCreate reads the
 * license key and customer id, then checkNetwork either shows a retry dialog or starts
 * GetNotificationList. That task resets four parallel lists on the main thread and fills them from
 * the JSON array in the background. onPostExecute then hands the lists, with the key and customer
 * id, to GlobalAdapter. The progress dialog is shared state: the task creates it, and both the
 * task and onDestroy dismiss it.
 */
package com.tech.pts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.tech.adapter.GlobalAdapter;
import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;

import java.util.ArrayList;

import syrarel.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer's notifications, opened from every screen's badge with the "key" and "customerId"
 * extras. A tap on one opens its list through GlobalAdapter.
 */
public class GlobalNotification extends AppCompatActivity {
	private ListView listView;
	private ProgressDialog pDialog;
	private String key, customerID;
	private ArrayList<String> title, date, status, activityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_notification);
		setTitle("Notification");
		listView = (ListView) findViewById(R.id.listView_global);
		key = getIntent().getStringExtra("key");
		customerID = getIntent().getStringExtra("customerId");
		checkNetwork();
	}

	/**
	 * The dialog is built on every call but shown only when no network is active. Retry dismisses
	 * it and runs the check again, so the user can retry until a connection appears. With a
	 * network, each call starts a new task, which reloads the whole list.
	 */
	public void checkNetwork() {
		ConnectivityManager c = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = c.getActiveNetworkInfo();
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.no_wifi_activity);
		Button retry = (Button) dialog.findViewById(R.id.button1);
		retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				checkNetwork();
			}
		});
		if (n == null) {
			dialog.show();
		} else {
			new GetNotificationList().execute();
		}
	}

	private class GetNotificationList extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(GlobalNotification.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
			// The four lists are parallel: index i in each is the same notification.
			title = new ArrayList<String>();
			date = new ArrayList<String>();
			status = new ArrayList<String>();
			activityId = new ArrayList<String>();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			String url = GlobalVariables.NotificationDetail + "License=" + key + "&Customer_Id=" + customerID;
			String jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {
					// Parsing starts at the first '[', so any text before the array is skipped.
					// For example, "xx[{...}]" parses from index 2. With no '[' at all, indexOf
					// gives -1, max turns it into 0, and the whole body is parsed.
					JSONArray json = new JSONArray(jsonStr.substring(Math.max(0, jsonStr.indexOf("["))));
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonObject1 = json.getJSONObject(i);
						// All four values are read before any add, so a missing key throws before
						// this entry is stored and the lists keep equal lengths. Earlier entries
						// stay; later ones are dropped when the catch ends the loop.
						String titleText = jsonObject1.getString("Title");
						String dateText = jsonObject1.getString("Date");
						String statusText = jsonObject1.getString("Status");
						String id = jsonObject1.getString("ActivityId");
						title.add(titleText);
						date.add(dateText);
						status.add(statusText);
						activityId.add(id);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A failed request leaves the lists empty, and the screen then shows an empty
				// list.
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			// The adapter is set even after a failure, with whatever the lists hold.
			listView.setAdapter(new GlobalAdapter(GlobalNotification.this, title, date, status, activityId, key, customerID));
		}
	}

	@Override
	protected void onDestroy() {
		// A dialog still up when the screen goes, as on rotation, goes with it.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}
}
