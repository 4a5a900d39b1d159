/*
 * The Login button copies both fields into mobile and password. checkNetwork then shows a retry
 * dialog when there is no network, a toast when a field is empty, and otherwise starts GetLogin.
 * The task clears classname, requests the login URL in the background and keeps the classname of
 * the last object in the returned array. onPostExecute treats a null classname as a failed login.
 * Otherwise it saves the session and preferences and replaces this screen with the dashboard,
 * passing the mobile number as customerId.
 */
package com.tech.pts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;
import com.tech.util.UserSessionManager;

import syrarel.com.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Login screen. The service checks the mobile number and password; on a match the session is
 * created, the default preferences get "customerId" and "classname", and the dashboard opens.
 */
public class Login_Activity extends AppCompatActivity {
	private EditText edit_mobile, edit_password;
	private ProgressDialog pDialog;
	private String mobile, password, classname;
	UserSessionManager session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle("Login");
		session = new UserSessionManager(getApplicationContext());

		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_password = (EditText) findViewById(R.id.edit_password);
		Button btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = edit_mobile.getText().toString();
				password = edit_password.getText().toString();
				checkNetwork();
			}
		});
	}

	/**
	 * Shows the retry dialog with no active network; else refuses empty fields or logs in.
	 */
	public void checkNetwork() {
		ConnectivityManager c = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo n = c.getActiveNetworkInfo();
		// Retry reruns the whole check with the values already captured, so a field edited while
		// the dialog is up is not reread.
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
		} else if (mobile.length() == 0 || password.length() == 0) {
			Toast.makeText(getApplicationContext(), "Fields Cannot Be Empty", Toast.LENGTH_SHORT).show();
		} else {
			new GetLogin().execute();
		}
	}

	private class GetLogin extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Login_Activity.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();
			// Cleared so that a classname left by an earlier attempt can't count as a match for
			// this one.
			classname = null;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			// Only the password goes through encodeParam; the mobile number enters the query
			// exactly as typed.
			String url = GlobalVariables.BASE_URL_LOGIN + "License=" + GlobalVariables.Licence + "&Customer_Id=" + mobile
					+ "&password=" + ChangePasword_Activity.encodeParam(password);
			String jsonStr = sh.makeServiceCall(url, 1);
			if (jsonStr != null) {
				try {
					// An empty array means no student has that mobile number and password.
					JSONArray json = new JSONArray(jsonStr);
					// With several objects, the last one's classname wins. A missing key ends the
					// loop with the classname read so far, which is null if there is none.
					for (int i = 0; i < json.length(); i++) {
						classname = json.getJSONObject(i).getString("classname");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A failed request leaves classname null, so it shows up as a wrong number or
				// password.
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog.isShowing())
				pDialog.dismiss();
			// null covers an empty array, a failed request and a failed parse alike.
			if (classname == null) {
				Toast.makeText(Login_Activity.this, "Wrong mobile number or password", Toast.LENGTH_SHORT).show();
				return;
			}
			session.createUserLoginSession(mobile, GlobalVariables.Licence);
			// commit writes synchronously, so both values are stored before the next screen is
			// started.
			PreferenceManager.getDefaultSharedPreferences(Login_Activity.this).edit()
					.putString("customerId", mobile).putString("classname", classname).commit();
			Intent intent = new Intent(Login_Activity.this, Dash_Board_Activity.class);
			intent.putExtra("customerId", mobile);
			startActivity(intent);
			// Finishing removes the login screen, so back from the dashboard does not return to
			// it.
			finish();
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
