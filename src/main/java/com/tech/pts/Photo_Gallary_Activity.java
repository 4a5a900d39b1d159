/*
 * Shows a list of photo entries fetched from a web service for the customer ID and key passed in
 * the launching Intent, with an options menu that carries a notification badge. onCreate reads the
 * extras and calls checkNetwork, which shows a retry dialog when there is no active network and
 * otherwise starts GetPhotoList. That task fills arrayList, image and title_list off the main
 * thread, then hands all three to a Photo_Adapter. onCreateOptionsMenu starts
 * GetNotificationCount, whose result is stored in notification_count and reaches the badge through
 * updateHotCount.
 */
package com.tech.pts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.adapter.Photo_Adapter;
import com.tech.bean.Photo_Bean;
import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;
import com.tech.util.UserSessionManager;

import java.util.ArrayList;

import syrarel.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo_Gallary_Activity extends AppCompatActivity {
	private ListView photo_list;
	Photo_Adapter adapter;
	/**
	 * Created once in onCreate and never cleared, while image and title_list are recreated each
	 * time GetPhotoList starts.
	 */
	ArrayList<Photo_Bean> arrayList;
	String customerID;
	private ProgressDialog pDialog;
	private String classname;
	private String title;
	Handler handler;

	private String date;
	private String filename;
	private String key;
	/**
	 * Filenames in the same order as arrayList, so index i of image, title_list and arrayList all
	 * describe the same entry.
	 */
	private ArrayList<String> image;
	private ArrayList<String> title_list;
	private TextView notification;
	/**
	 * Stays 0 until a count arrives, and 0 hides the badge.
	 */
	private int notification_count = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_list);
		photo_list = (ListView) findViewById(R.id.listView_photo);
		arrayList = new ArrayList<Photo_Bean>();
		// These two extras go into every service URL and are forwarded to each screen opened from
		// the menu.
		customerID = getIntent().getStringExtra("customerId");
		key = getIntent().getStringExtra("skey");
		// Built on the main thread, so runnables posted through it run there; onCreateOptionsMenu
		// and GetPhotoList.onPostExecute both need it already set.
		handler = new Handler();
		this.checkNetwork();
		this.setTitle("Photo Gallery");
	}

	/**
	 * A null active NetworkInfo means no connection. The dialog is built on every call but shown
	 * only in that case, and each Retry press dismisses it and runs the whole check again with a
	 * fresh dialog.
	 */
	public void checkNetwork() {
		ConnectivityManager c = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = c.getActiveNetworkInfo();
		final Dialog dialog = new Dialog(this);
		dialog.getWindow();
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

		}

		else {

			new GetPhotoList().execute();
		}
	}

	/**
	 * The count is stored before the null check, so a value that arrives before the menu exists is
	 * kept and shown later by the delayed runnable. For example, 3 makes the badge visible with
	 * text "3", while 0 hides it.
	 */
	public void updateHotCount(final int new_number) {
		notification_count = new_number;
		if (notification == null)
			return;
		runOnUiThread(new Runnable() {
			public void run() {

				if (new_number == 0)
					notification.setVisibility(View.INVISIBLE);
				else {
					notification.setVisibility(View.VISIBLE);
					notification.setText(Integer.toString(new_number));
				}
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.listing_menu, menu);
		// Runs in the background, writes notification_count and shows it on the badge when done.
		// The delayed runnable below refreshes the badge too.
		new GetNotificationCount().execute();
		// The badge TextView sits inside the action view of the global item and can only be found
		// after the menu is inflated.
		View menu_global = menu.findItem(R.id.global).getActionView();
		notification = (TextView) menu_global.findViewById(R.id.notific);
		// After 2000 ms this shows whatever count is stored at that moment, which is still 0 if
		// the service has not answered yet.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.i("count", String.valueOf(notification_count));
				updateHotCount(notification_count);
			}
		}, 2000);

		new MyMenuItemStuffListener(menu_global, "Show hot message") {
			@Override
			public void onClick(View v) {
				// GlobalNotification gets the key under "key", not "skey" as the other screens do.
				Intent global_activity = new Intent(Photo_Gallary_Activity.this, GlobalNotification.class);
				global_activity.putExtra("key", key);
				global_activity.putExtra("customerId",customerID);
				
				startActivity(global_activity);
			};
		};

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.share:
			// Adding share Intent
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			String link = "https://play.google.com/store/apps/details?id=syrarel.com";
			i.putExtra(android.content.Intent.EXTRA_TEXT, "Install this app from\n" + link);
			startActivity(Intent.createChooser(i, "Share link:"));
			return true;

		case R.id.profile:

			Intent intent6 = new Intent(getApplicationContext(), Profile_Activity.class);
			intent6.putExtra("customerId", customerID);
			intent6.putExtra("skey", key);
			startActivity(intent6);
			return true;

		case R.id.feedback:

			Intent intent7 = new Intent(getApplicationContext(), FeedBack_Activity.class);
			intent7.putExtra("customerId", customerID);
			intent7.putExtra("skey", key);
			startActivity(intent7);
			return true;

		case R.id.chng_pass:

			Intent intent8 = new Intent(getApplicationContext(), ChangePasword_Activity.class);
			intent8.putExtra("customerId", customerID);
			intent8.putExtra("skey", key);
			startActivity(intent8);
			return true;

		case R.id.logout:

			// The session is cleared first, then the home screen is brought up; this activity is
			// not finished here.
			UserSessionManager session = new UserSessionManager(getApplicationContext());
			session.logoutUser();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}

	}

	private class GetPhotoList extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Photo_Gallary_Activity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.show();
			// Fresh lists are made on the main thread before the background work, so
			// doInBackground appends to empty lists.
			image = new ArrayList<String>();
			title_list = new ArrayList<String>();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();

			String url = GlobalVariables.PHOTOGALLERY + "License=" + key + "&Customer_Id=" + customerID;
			Log.i("url", GlobalVariables.PHOTOGALLERY);
			String jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {
					// Parsing starts at the first '[' so any text before the array is dropped. For
					// example, "ok[{...}]" becomes "[{...}]", and with no '[' indexOf gives -1,
					// Math.max turns it into 0, and the whole string is parsed.
					String news = jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));

					JSONArray json = new JSONArray(news);

					// Each object needs Title, classname, dateofcreation and filename, or
					// getString throws and ends the loop. Entries added before that point stay in
					// all three lists.
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonObject1 = json.getJSONObject(i);

						Photo_Bean bean = new Photo_Bean();
						title = jsonObject1.getString("Title");
						classname = jsonObject1.getString("classname");
						date = jsonObject1.getString("dateofcreation");
						filename = jsonObject1.getString("filename");

						bean.setTitle(title);

						bean.setClassname(classname);
						bean.setCurrentDate(date);
						bean.setFilename(filename);

						arrayList.add(bean);
						title_list.add(title);
						image.add(jsonObject1.getString("filename"));	
						
						Log.i("img", jsonObject1.getString("filename"));

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismissal waits 200 ms on the handler, while the adapter below is set at once.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					progressDialog.dismiss();
				}
			}, 200);
			// The adapter receives the three parallel lists plus the IDs it needs.
			adapter = new Photo_Adapter(Photo_Gallary_Activity.this, image, title_list, arrayList, customerID, key);
			photo_list.setAdapter(adapter);
			adapter.notifyDataSetChanged();

		}

	}

	private class GetNotificationCount extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();

			String url = GlobalVariables.NotificationCount + "License=" + key + "&Customer_Id=" + customerID;

			String jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {

					JSONArray json = new JSONArray(jsonStr);

					// Each element overwrites the count, so the last "Total" wins. For example,
					// [{"Total":2},{"Total":5}] gives 5, while an empty array or a null response
					// leaves the earlier value.
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonObject1 = json.getJSONObject(i);
						notification_count = jsonObject1.getInt("Total");

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread and pushes the parsed count to the badge.
			updateHotCount(notification_count);
		}

	}

}
