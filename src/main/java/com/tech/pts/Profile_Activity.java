/*
 * Shows the profile of the customer whose ID and key come in the launching Intent, with the same
 * badge and options menu as the photo screen. onCreate finds the TextViews and calls checkNetwork,
 * which starts GetProfileDetails only when a network is active. That task parses the service
 * response into member strings, and its onPostExecute copies them into the views and starts
 * ImageLoadTask for the photo URL. The class text comes from default SharedPreferences instead of
 * the service response.
 */
package com.tech.pts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.imageloader.FileCache;
import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;
import com.tech.util.UserSessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import syrarel.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile_Activity extends AppCompatActivity {

	private String name;
	private String dob;
	private String sex;
	private String father;
	private String mobileno;
	private String mother;
	private String class_name;
	private String admission;
	private String adress;
	TextView txtname, txtdob, txtsex, txtfather, txtaddress, txtmobile, txtmother, txtclass, txtadmission;
	private String stdImage;
	String customerid;
	private ProgressDialog pDialog;
	private String customerID;
	private String key;
	private TextView notification;

	Handler handler;
	/**
	 * Static, and reassigned on each onCreate; its user details map supplies key1.
	 */
	public static UserSessionManager session;
	String key1;
	private int notification_count = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_profile);
		session = new UserSessionManager(getApplicationContext());
		SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(this);
		// key1 and customerid are read from the session and preferences, but the URLs below use
		// customerID and key from the Intent.
		key1 = session.getUserDetails().get("key");
		customerid = preferences1.getString("customerId", null);
		Log.i("list", "***" + customerid);
		customerID = getIntent().getStringExtra("customerId");
		key = getIntent().getStringExtra("skey");
		this.setTitle("Profile");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler();

		// Null if "classname" was never stored, and shown as-is in txtclass.
		class_name = preferences.getString("classname", null);
		txtname = (TextView) findViewById(R.id.txt_name);
		txtdob = (TextView) findViewById(R.id.txt_dob);
		txtsex = (TextView) findViewById(R.id.txt_sex);
		txtfather = (TextView) findViewById(R.id.txt_father);
		txtaddress = (TextView) findViewById(R.id.txt_address);
		txtmobile = (TextView) findViewById(R.id.txt_moble);
		txtmother = (TextView) findViewById(R.id.txt_mother);
		txtclass = (TextView) findViewById(R.id.txt_class);
		txtadmission = (TextView) findViewById(R.id.txt_admission);
		// Assigns the field declared after this method; field order in the class does not matter
		// to Java.
		txtImage = (CircleImageView) findViewById(R.id.txt_Image);
		checkNetwork();

	}

	CircleImageView txtImage;

	/**
	 * Same check as the photo screen: with no active network it shows a retry dialog that re-runs
	 * this method, and otherwise it fetches the profile.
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

			new GetProfileDetails().execute();
		}
	}

	/**
	 * The count is stored even when the badge is not found yet, so the delayed runnable in
	 * onCreateOptionsMenu can show it later; 0 hides the badge.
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
		new GetNotificationCount().execute();
		View menu_global = menu.findItem(R.id.global).getActionView();
		notification = (TextView) menu_global.findViewById(R.id.notific);
		// Redraws the badge after 2000 ms with whatever count has arrived by then.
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
				// Passes the key under "key" to GlobalNotification, but under "skey" to the
				// screens in onOptionsItemSelected.
				Intent global_activity = new Intent(Profile_Activity.this, GlobalNotification.class);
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

			// This local session shadows the static field; logout runs on a new manager and then
			// the home screen is shown.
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

	private class GetNotificationCount extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();

			String url = GlobalVariables.NotificationCount + "License=" + key + "&Customer_Id=" + customerID;

			String jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {

					JSONArray json = new JSONArray(jsonStr);

					// The last element's "Total" wins. An empty array, a parse error or a null
					// response keeps the previous count.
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
			updateHotCount(notification_count);
		}

	}

	/**
	 * Downloads the image at url on a background thread and sets it on imageView. Any exception,
	 * from a null or malformed URL or a failed connection, is caught and turns into a null bitmap.
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

		private String url;
		private ImageView imageView;

		public ImageLoadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				URL urlConnection = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream gives null when the bytes are not a decodable image, and that null
				// reaches onPostExecute as well.
				Bitmap myBitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
				return myBitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null result clears the image instead of keeping the previous one.
			imageView.setImageBitmap(result);
		}

	}

	FileCache fileCache;

	private class GetProfileDetails extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(Profile_Activity.this);

			pDialog.setMessage("Please wait...");
			// Not cancelable, so the dialog stays until onPostExecute or onDestroy dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();

			String url = GlobalVariables.PROFILE + "License=" + key + "&Customer_Id=" + customerID;
			Log.i("url", GlobalVariables.PROFILE);
			String jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {
					// Skips any text before the first '['; with no '[' the index -1 becomes 0 and
					// the whole string is parsed.
					String news = jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));

					JSONArray json = new JSONArray(news);

					// Each object overwrites the same fields, so with several objects the last one
					// is shown. The name is the first and last name joined by one space, so "X"
					// and "Y" give "X Y".
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonObject1 = json.getJSONObject(i);

						String firsname = jsonObject1.getString("firstname");
						String lastName = jsonObject1.getString("lastname");
						name = firsname + " " + lastName;

						dob = jsonObject1.getString("dateofbirth");
						sex = jsonObject1.getString("gender");
						father = jsonObject1.getString("fathername");

						mobileno = jsonObject1.getString("communication");

						mother = jsonObject1.getString("mothername");

						admission = jsonObject1.getString("AdmissionNumber");
						adress = jsonObject1.getString("address");
						stdImage = jsonObject1.getString("stdImage");

					}
				} catch (JSONException e) {
					// A missing key stops parsing here. Fields set before the throw keep their new
					// values, and the rest stay as they were, which is null on the first run.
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

			// The check avoids dismissing twice if onDestroy already closed the dialog.
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}

			// Any field left null by a failed request or parse is shown as empty text.
			txtname.setText(name);
			txtdob.setText(dob);
			txtsex.setText(sex);
			txtfather.setText(father);
			txtaddress.setText(adress);
			txtmobile.setText(mobileno);
			txtmother.setText(mother);
			txtclass.setText(class_name);
			txtadmission.setText(admission);
			// stdImage is used directly as the download URL; if it stayed null, ImageLoadTask
			// fails and clears the image.
			new ImageLoadTask(stdImage, txtImage).execute();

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
