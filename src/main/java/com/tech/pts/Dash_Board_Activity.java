/*
 * Builds the dashboard home screen: a grid of sixteen tiles, paired name-to-image by index and
 * drawn by DashBoardAdapter, plus a header with the student's name, class and photo. onCreate
 * reads the customer id from the intent and the key from UserSessionManager. It shows the grid
 * with empty link strings, then checkNetwork starts a chain of tasks. In that chain,
 * GetProfileDetails, ImageLoadTask and GetConfigurationDetail each start the next from
 * onPostExecute. The last task sets the school name as the title and rebuilds the grid with the
 * website and Facebook links. The notification badge and options menu work as on the password
 * screen, and back must be pressed twice within two seconds to leave.
 */
package com.tech.pts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tech.adapter.DashBoardAdapter;
import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;
import com.tech.util.UserSessionManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import syrarel.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dash_Board_Activity extends AppCompatActivity
{

	// all value of grid
	public static String[] prgmNameList = { "Profile", "Message", "Attendance","Download",
			"Photo Gallery", "Fee","Result","Feedback","My App","Transport","Vehicle Tracking"
			,"Personal Mail", "School Website","School Facebook","News & Update","Change Theme"};

	// image of grid
	public static int[] prgmImages = { R.drawable.profile, R.drawable.sms,R.drawable.attendance,
			R.drawable.download, R.drawable.photogallery,R.drawable.fee,R.drawable.result,
			R.drawable.feedback, R.drawable.myapp,R.drawable.transport,R.drawable.tracking,
			R.drawable.personalmail,R.drawable.website,R.drawable.facebook,R.drawable.newsupdate,
			R.drawable.theme};

	/**
	 * Gets an adapter twice: once in onCreate with empty links, and again when
	 * GetConfigurationDetail finishes.
	 */
	GridView gv;
	ArrayList prgmName;
	Context context;
	TextView tv_name, tv_class;
	CircleImageView iv_profile;

	/**
	 * Number of back presses inside the current two-second window; onBackPressed finishes the
	 * screen at 2.
	 */
	int count = 0;

	private String name,stdImage,class_name;
	private String customerID;
	private String key;
	private ProgressDialog pDialog;
	private TextView notification;
	/**
	 * Static, created in onCreate; it supplies the key and performs the logout from the menu.
	 */
	public static UserSessionManager session;
	Handler handler ;
	private int notification_count=0;
	/**
	 * Empty until GetConfigurationDetail fills them. The adapter receives the string values at
	 * construction, so it only sees new links once a new adapter is built.
	 */
	String  SchoolWebsite="",SchoolFacebook="";

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		handler=new Handler();

		gv = (GridView) findViewById(R.id.gridView);
		iv_profile = (CircleImageView) findViewById(R.id.profile_pic);
		tv_name = (TextView) findViewById(R.id.pr_name);
		tv_class = (TextView) findViewById(R.id.pr_class);

		customerID = getIntent().getStringExtra("customerId");

		session=new UserSessionManager(getApplicationContext());
		// The key comes from the stored session under "key", not from the intent as on the
		// password screen.
		key = session.getUserDetails().get("key");
		// Only starts the task chain; its callbacks run after onCreate returns, so the grid below
		// is shown first, with empty links.
		checkNetwork();

		gv.setAdapter(new DashBoardAdapter(Dash_Board_Activity.this, prgmNameList, prgmImages,customerID,key,SchoolWebsite,SchoolFacebook));

		// Read before any task callback runs. If the preference is absent, the header shows
		// "Class: null".
		class_name=PreferenceManager.getDefaultSharedPreferences(Dash_Board_Activity.this).getString("classname",null);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.listing_menu, menu);

		// The count request fills the badge when it finishes, and the delayed runnable below
		// redraws it after 2000 ms from whatever notification_count holds then.
		new  GetNotificationCount().execute();
		View menu_global = menu.findItem(R.id.global).getActionView();
		notification = (TextView) menu_global.findViewById(R.id.notific);

		handler.postDelayed(new  Runnable(){
			public  void  run (){
				Log.i("num", String.valueOf(notification_count));
				updateHotCount(notification_count);
			}
		}, 2000);

		// open the global notifications when the badge is tapped
		new MyMenuItemStuffListener(menu_global, "Show hot message") {
			@Override
			public void onClick(View v)
			{
				Intent global_activity = new  Intent(Dash_Board_Activity.this, GlobalNotification.class);
				global_activity.putExtra("key", key);
				global_activity.putExtra("customerId",customerID);
				startActivity(global_activity);
			}
		};

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stores the count first, so the delayed refresh can use it even before the badge exists; zero
	 * hides the badge, and any other number is shown as text.
	 */
	public void updateHotCount(final int new_number)
	{
		notification_count = new_number;
		if ( notification== null) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( new_number == 0 ) notification.setVisibility(View.INVISIBLE);
				else{
					notification.setVisibility(View.VISIBLE);
					notification.setText(Integer.toString(new_number));
				}
			}
		});
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.share:
				Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/plain");
				String link = "https://play.google.com/store/apps/details?id=syrarel.com";
				i.putExtra(android.content.Intent.EXTRA_TEXT, "Install this app from\n" + link);
				startActivity(Intent.createChooser(i, "Share link:"));
				return true;

			case R.id.profile:
				Intent intent6 = new Intent(Dash_Board_Activity.this, Profile_Activity.class);
				intent6.putExtra("customerId",customerID);
				intent6.putExtra("skey", key);
				startActivity(intent6);
				return true;

			case R.id.feedback:
				Intent intent7 = new Intent(Dash_Board_Activity.this, FeedBack_Activity.class);
				intent7.putExtra("customerId",customerID);
				intent7.putExtra("skey", key);
				startActivity(intent7);
				return true;

			case R.id.chng_pass:
				Intent intent8 = new Intent(Dash_Board_Activity.this, ChangePasword_Activity.class);
				intent8.putExtra("customerId",customerID);
				intent8.putExtra("skey", key);
				startActivity(intent8);
				return true;

			case R.id.logout:
				session.logoutUser();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;

			// Badge taps are handled by the listener on the action view, so the item itself does
			// nothing.
			case R.id.global:
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	public void checkNetwork()
	{
		ConnectivityManager c = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = c.getActiveNetworkInfo();
		final Dialog dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.no_wifi_activity);
		Button retry = (Button) dialog.findViewById(R.id.button1);
		retry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				checkNetwork();
			}
		});
		// Only the profile chain is started here; the notification count is requested from
		// onCreateOptionsMenu.
		if (n != null) {
			new GetProfileDetails().execute();
		} else
			dialog.show();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onBackPressed()
	{

		// An open fragment back stack is popped first and the press count is left unchanged.
		if (getFragmentManager().getBackStackEntryCount() > 0)
		{
			getFragmentManager().popBackStackImmediate();
		}
		else
		{
			// First press: count 1, a toast, and a reset is scheduled for 2000 ms later. A second
			// press at 1500 ms makes count 2 and finishes the screen. A press at 2500 ms comes
			// after the reset and starts over at 1.
			count++;

			final Toast toast = Toast.makeText(Dash_Board_Activity.this, "Press again to exit", Toast.LENGTH_LONG);

			if(count==2)
			{
				toast.cancel();
				finish();
				return;
			}
			toast.show();
			// A local Handler hides the field of the same name; each press posts its own reset.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					count=0;
					toast.cancel();
				}
			}, 2000);
		}
	}

	private class GetNotificationCount extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			// Making a request to url and getting response

			String url = GlobalVariables.NotificationCount +"License="+key+"&Customer_Id="+customerID;

			String jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try
				{
					// Text before the first '[' is dropped, as in the profile reply; without a '['
					// the whole reply is parsed.
					String news=jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));
					JSONArray json = new JSONArray(news);
					for(int i=0; i<json.length(); i++)
					{
						JSONObject jsonObject1 = json.getJSONObject(i);
						notification_count=jsonObject1.getInt("Total");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}



			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			updateHotCount(notification_count);
		}

	}
	/**
	 * The progress dialog shown here is dismissed in GetConfigurationDetail.onPostExecute, or when
	 * the screen goes. Each task in the chain must keep starting the next one, or the dialog stays
	 * up, since it cannot be cancelled. JSON errors are caught, so onPostExecute still runs after
	 * a failed response.
	 */
	private class GetProfileDetails extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(Dash_Board_Activity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}


		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Creating service handler class instance
			ServiceHandler sh =new ServiceHandler();

			// The key and customer id are appended as they are, without URL encoding.
			String url = GlobalVariables.PROFILE +"License="+key+"&Customer_Id="+customerID;
			Log.i("url",GlobalVariables.PROFILE);

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null)
			{
				try
				{
					String news=jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));
					JSONArray json = new JSONArray(news);
					// With several entries the last one wins. A missing field throws and is
					// caught, leaving name and stdImage as set by an earlier entry, or null.
					for(int i=0; i<json.length(); i++)
					{
						JSONObject jsonObject1 = json.getJSONObject(i);
						String firsname  = jsonObject1.getString("firstname");
						String lastName =jsonObject1.getString("lastname");
						name=firsname+" "+ lastName;
						stdImage=jsonObject1.getString("stdImage");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			else
			{
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);

			// The header is written here and again in GetConfigurationDetail.onPostExecute.
			String cl_name="Class: "+class_name;
			tv_name.setText(name);
			tv_class.setText(cl_name);
			// Always starts the next link of the chain. A null or bad image URL throws inside
			// ImageLoadTask, which catches it and returns a null bitmap.
			new ImageLoadTask(stdImage, iv_profile).execute();
		}

	}

	/**
	 * Fetches one image over HTTP in the background and puts it into the given view, then starts
	 * GetConfigurationDetail.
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
				HttpURLConnection connection = (HttpURLConnection) urlConnection
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream gives null for data it cannot decode; that null is passed on like a
				// failed download.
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
			// A null bitmap clears the view.
			imageView.setImageBitmap(result);
			// Started whatever the image result is, so the progress dialog is still dismissed
			// after a failed download.
			new GetConfigurationDetail().execute();

		}
	}

	private class GetConfigurationDetail extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();

			String url = GlobalVariables.ConfigurationDetail + "License="+key;
			Log.i("url",GlobalVariables.ConfigurationDetail);

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null) {
				try {
					String news=jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));
					JSONArray json = new JSONArray(news);
					for (int i = 0; i < json.length(); i++)
					{
						final JSONObject jsonObject1 = json.getJSONObject(i);

						// Only non-empty values overwrite the fields, so a later entry with a
						// blank link keeps an earlier one. A missing key throws and is caught,
						// which ends the loop.
						if(jsonObject1.getString("schoolWebsiteOriginal").length()>0)
						{
							SchoolWebsite  = jsonObject1.getString("schoolWebsiteOriginal");
						}

						if(jsonObject1.getString("FacebookLink").length()>0)
						{
							SchoolFacebook  = jsonObject1.getString("FacebookLink");
						}

						if(jsonObject1.getString("SchoolName").length()>0)
						{
							// setTitle changes the UI, so it is posted to the main thread; the
							// object is final so the runnable can use it.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										setTitle( jsonObject1.getString("SchoolName"));
									} catch (JSONException e) {
										e.printStackTrace();
									}								 }
							});

						}

						Log.e("SchoolWebsite",SchoolWebsite);
						Log.e("SchoolFacebook",SchoolFacebook);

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
			// Dismiss the progress dialog


			if (pDialog.isShowing())
				pDialog.dismiss();

			String cl_name="Class: "+class_name;
			tv_name.setText(name);
			tv_class.setText(cl_name);

			// A new adapter is needed so the grid receives the links filled in above.
			gv.setAdapter(new DashBoardAdapter(Dash_Board_Activity.this, prgmNameList, prgmImages,customerID,key,SchoolWebsite,SchoolFacebook));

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
