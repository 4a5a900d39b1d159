/*
 * Lets a signed-in user change their password, with a badge showing the notification count and an
 * options menu that opens other screens. onCreate reads the customer id and key from the launching
 * intent. A button click stores both fields and calls checkNetwork, which either shows a retry
 * dialog, warns about empty fields, or starts getChangePassword. That task blocks the screen with
 * a progress dialog, sends the request, and reads "Status" from the JSON reply. On success, the
 * dialog's Ok button closes the screen. The menu separately starts GetNotificationCount to fill
 * the badge.
 */
package com.tech.pts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;
import com.tech.util.UserSessionManager;

import syrarel.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChangePasword_Activity  extends AppCompatActivity
{
	private EditText old_password,new_password;
	private Button btn_submit;
	private ProgressDialog pDialog;
	String customerID;
	private String key;
	/**
	 * Filled on each submit click and read by checkNetwork and getChangePassword, so they always
	 * hold the values from the latest click; a retry from the no-network dialog reuses them.
	 */
	private String old_Password,new_Password;
	/**
	 * Null until onCreateOptionsMenu finds the badge view; updateHotCount still stores the count
	 * while it is null.
	 */
	private TextView notification;
	Handler handler ;
	private int notification_count=0;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);

		old_password=(EditText)findViewById(R.id.edit_oldpassword);
		new_password=(EditText)findViewById(R.id.edit_Newpassword);
		btn_submit=(Button)findViewById(R.id.btn_submit);

		// The extras are read under "customerId" and "skey", the same names this screen uses when
		// it opens Profile, Feedback or another copy of itself.
		customerID=getIntent().getStringExtra("customerId");
		key=getIntent().getStringExtra("skey");

		setTitle("Change Password");
		handler=new Handler();

		btn_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				old_Password=old_password.getText().toString();
				new_Password=new_password.getText().toString();

				checkNetwork();
			}
		});

	}
	public void checkNetwork()
	{
		ConnectivityManager c = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = c.getActiveNetworkInfo();
		// A fresh dialog is built on every call, even when it is not shown; its retry button
		// dismisses it and calls checkNetwork again, so the check repeats until a network is
		// active.
		final Dialog dialog = new Dialog(ChangePasword_Activity.this);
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
		// getActiveNetworkInfo gives null when there is no default network; only that presence is
		// checked here.
		if (n != null) {
			// Only emptiness is checked: old "abc" with new "" shows the toast and sends no
			// request.
			if(old_Password.length()==0 || new_Password.length()==0){
				Toast.makeText(getApplicationContext(), "Fields Cannot Be Empty", Toast.LENGTH_SHORT).show();
			}else{
				new getChangePassword().execute();
			}
		} else
			dialog.show();
	}
	private class getChangePassword extends AsyncTask<Void, Void, Void>
	{
		// Set only when the service answers that the old password matched and the new one is kept.
		boolean changed;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(ChangePasword_Activity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}


		@Override
		protected Void doInBackground(Void... arg0)
		{
			// Creating service handler class instance
			ServiceHandler sh =new ServiceHandler();

			// Both passwords pass through encodeParam, so characters such as & or space cannot
			// break the query: "a&b c" is sent as "a%26b+c".
			String url = GlobalVariables.CHANGEPASSWORD +"License="+key+"&Customer_Id="+customerID+"&oldpassword="+encodeParam(old_Password)+"&newpassword="+encodeParam(new_Password);

			// Making a request to url and getting response
			String jsonStr = sh.makeServiceCall(url, 1);

			if (jsonStr != null)
			{
				try
				{
					// Drops any text before the first '['. When there is none, indexOf gives -1
					// and Math.max turns it into 0, so the whole reply is parsed as is; for
					// example "ok[{...}]" becomes "[{...}]".
					String news=jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));
					JSONArray json = new JSONArray(news);
					for(int i=0; i<json.length(); i++)
					{
						// The last element decides the result, and a missing "Status" reads as
						// false. A null reply or a parse error leaves changed false.
						changed = json.getJSONObject(i).optBoolean("Status");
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
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			// Failure covers a missing reply, bad JSON and a false Status alike; all of them show
			// the same toast and keep the screen open.
			if (!changed) {
				Toast.makeText(getApplicationContext(), "Password Not Changed", Toast.LENGTH_SHORT).show();
				return;
			}

			new AlertDialog.Builder(ChangePasword_Activity.this).setMessage("Password Change Sucessfully")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ChangePasword_Activity.this.finish();
						}
					}).show();

		}

	}
	/**
	 * Every Java platform must support UTF-8, so the checked exception is only rethrown unchecked
	 * to keep callers free of it.
	 */
	static String encodeParam(String value)
	{
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * The count is stored before the null check, so the delayed refresh in onCreateOptionsMenu can
	 * still use it. The view change goes through runOnUiThread so any thread may call this. Zero
	 * hides the badge; any other number shows it as text.
	 */
	public void updateHotCount(final int new_number){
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.listing_menu, menu);
		// The count request runs in the background and refreshes the badge when it finishes. The
		// badge is also refreshed 2000 ms later, from whatever notification_count holds then.
		new  GetNotificationCount().execute();
		// The badge lives in the action view of the "global" menu item; notification must be found
		// here before updateHotCount can draw anything.
		View menu_global = menu.findItem(R.id.global).getActionView();
		notification = (TextView) menu_global.findViewById(R.id.notific);

		handler.postDelayed(new  Runnable(){
			public  void  run (){
				Log.i("count", String.valueOf(notification_count));
				updateHotCount(notification_count);
			}
		}, 2000);

		// open the global notifications when the badge is tapped
		new MyMenuItemStuffListener(menu_global, "Show hot message") {
			@Override
			public void onClick(View v) {
				Intent global_activity = new  Intent(ChangePasword_Activity.this, GlobalNotification.class);
				global_activity.putExtra("key", key);
				global_activity.putExtra("customerId",customerID);
				startActivity(global_activity);
			}
		};

		return super.onCreateOptionsMenu(menu);
	}
	// options menu
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each screen opened from here receives the customer id and key under "customerId" and
		// "skey".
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

			// Starts a new copy of this screen on top of the current one.
			case R.id.chng_pass:
				Intent intent8 = new Intent(getApplicationContext(), ChangePasword_Activity.class);
				intent8.putExtra("customerId", customerID);
				intent8.putExtra("skey", key);
				startActivity(intent8);
				return true;

			case R.id.logout:
				// After the session is logged out, the user is sent to the device home screen.
				UserSessionManager session=new UserSessionManager(getApplicationContext());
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
					// Unlike the password reply, this one is parsed without stripping text before
					// '[', so the whole reply must be a JSON array. A missing "Total" throws and
					// is caught, which keeps the value read from earlier entries.
					JSONArray json = new JSONArray(jsonStr);
					for(int i=0; i<json.length(); i++)
					{
						JSONObject jsonObject1 = json.getJSONObject(i);
						// If the array has several entries, the last "Total" is the one kept. The
						// value is written here on a background thread and read on the main
						// thread by onPostExecute and the delayed runnable.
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
			// Runs on the main thread after doInBackground, whether or not the request succeeded.
			updateHotCount(notification_count);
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
