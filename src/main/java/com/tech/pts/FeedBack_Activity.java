/*
 * Collects feedback text from the user and sends it to the feedback service, after checking for a
 * network connection. Tapping submit encodes the text into fdback and calls checkNetwork. That
 * call shows a retry dialog when there is no active network, shows a toast when the text is empty,
 * and otherwise starts getFeedBack. getFeedBack shows a blocking progress dialog while it sends
 * the request, then shows a failure toast or a success dialog whose OK closes the screen. The
 * toolbar badge, notification task and overflow menu work the same way as on the download screen.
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

public class FeedBack_Activity extends AppCompatActivity{
	Handler handler;
	private EditText feedback;
	/**
	 * Holds the encoded feedback text. It is set on each Submit tap and read by both checkNetwork
	 * and getFeedBack.
	 */
	private String fdback;
	private Button btn_feedback_submit;
	/**
	 * Shared by getFeedBack and onDestroy; it stays null until the first send starts.
	 */
	private ProgressDialog pDialog;
	private TextView  notification;
	String customerID;
	private int notification_count = 0;
	private String key;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		
		feedback=(EditText) findViewById(R.id.edit_feedback_message);
		btn_feedback_submit=(Button) findViewById(R.id.btn_feedback_submit);
		customerID=getIntent().getStringExtra("customerId");
		// Here the key comes from the intent's "skey" extra rather than from the session.
		key=getIntent().getStringExtra("skey");
		setTitle("Feedback");
		
		
		 handler = new Handler();
	
		 
		 
		
		 btn_feedback_submit.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 String fdback1=feedback.getText().toString();
				 // Encode the whole text so it stays a single query parameter
				 try {
					 // URLEncoder turns spaces into "+", and this replace changes them to "%20". A
					 // "+" typed by the user is already "%2B" by then, so it is untouched. For
					 // example, "good app" becomes "good%20app".
					 fdback=URLEncoder.encode(fdback1, "UTF-8").replace("+", "%20");
				 } catch (UnsupportedEncodingException e) {
					 // In this fallback only spaces are escaped; every other character stays raw.
					 fdback=fdback1.replace(" ", "%20");
				 }
			       checkNetwork();

			       	      }
			    });
	}
	/**
	 * The network is checked before the empty-text test. So with no connection the retry dialog
	 * appears even when the field is empty.
	 */
	public void checkNetwork()
	{
		ConnectivityManager c = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo n = c.getActiveNetworkInfo();
		// The dialog is built on every call, but it is only shown when there is no active network.
		final Dialog dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.no_wifi_activity);
		Button retry=(Button) dialog.findViewById(R.id.button1);
		retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Retry runs the whole check again on the fdback stored at the last tap; text
				// edited since then is not re-read.
				checkNetwork();
			}
		});
		
		 // getActiveNetworkInfo returns null when no network is active. Whitespace passes the
		 // empty test: a single space encodes to "%20", which has length 3.
		 if (n == null)
			{dialog.show();}
			else if (fdback.length()==0)
			{
				Toast.makeText(getApplicationContext(), "Enter Feedback", Toast.LENGTH_SHORT).show();
			}
			else{
		 // A new task is created each time, since an AsyncTask instance can be executed only once.
		 new getFeedBack().execute();
			}
		
	}
	
	 /**
	  * Stores the count first, then, once the badge exists, hides it on 0 or shows the number on
	  * the UI thread.
	  */
	 public void updateHotCount(final int new_number) {
			notification_count = new_number;
			if (notification == null) return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (new_number == 0) notification.setVisibility(View.INVISIBLE);
					else {
						notification.setVisibility(View.VISIBLE);
						notification.setText(Integer.toString(new_number));
					}
				}
			});
		}
	  @Override
		public boolean onCreateOptionsMenu(Menu menu) {
			this.getMenuInflater().inflate(R.menu.listing_menu, menu);
			// onPostExecute runs on the main thread after this method returns, so the badge looked
			// up below is already set by then.
			new GetNotificationCount().execute();

			final View menu_global = menu.findItem(R.id.global).getActionView();
			notification = (TextView) menu_global.findViewById(R.id.notific);

			// Refreshes the badge 2000 ms later with whatever count is held by that time.
			handler.postDelayed(new Runnable() {
				public void run() {
					Log.i("count", String.valueOf(notification_count));
					updateHotCount(notification_count);
				}
			}, 2000);
			new MyMenuItemStuffListener(menu_global, "Show hot message") {
				@Override
				public void onClick(View v) {
					Intent global_activity = new Intent(FeedBack_Activity.this,GlobalNotification.class);
					// GlobalNotification receives the key under "key", while the other screens get
					// "skey".
					global_activity.putExtra("key",key);
					global_activity.putExtra("customerId",customerID);
					startActivity(global_activity);
				}
			};
			return super.onCreateOptionsMenu(menu);
		}
	
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
	         // Handled ids return true; any other id falls through to the superclass.
	         boolean returnValue =true;
	         switch(item.getItemId()) {
	         case R.id.share :
	         	Intent i = new Intent(Intent.ACTION_SEND);
	        	 i.setType("text/plain");
	        	 String link = "https://play.google.com/store/apps/details?id=syrarel.com";
	        	 i.putExtra(Intent.EXTRA_TEXT,
	                     "Install this app from\n"+link);
	        	 startActivity(Intent.createChooser(i,"Share link:"));
	        	 
	        	 break;
	         case R.id.profile :

	       		 Intent intent6 = new Intent(getApplicationContext(),Profile_Activity.class);
	       		intent6.putExtra("customerId",customerID);
	         	intent6.putExtra("skey", key);
	       		startActivity(intent6);
	         
	         break;
	         case R.id.feedback:
	        	 // This opens a further copy of this screen on top of the current one.
	        	 Intent intent7 = new Intent(getApplicationContext(),FeedBack_Activity.class);
	        		intent7.putExtra("customerId",customerID);
	      		 intent7.putExtra("skey", key);
	        		startActivity(intent7);
	         break;
	         case R.id.chng_pass:
	       		Intent intent8 = new Intent(getApplicationContext(),ChangePasword_Activity.class);
	      		intent8.putExtra("customerId",customerID);
         		intent8.putExtra("skey", key);
	       		startActivity(intent8);
	         break;
	         case R.id.logout:
	        	 
	        	 
	        	 UserSessionManager session = new UserSessionManager(getApplicationContext());
	             session.logoutUser();
	        	
        		// The session is cleared first, and then the device's home screen is brought up;
        		// this activity is not finished.
        		Intent intent = new Intent(Intent.ACTION_MAIN);
	    		intent.addCategory(Intent.CATEGORY_HOME);
	    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(intent);
	         
	         break;
	         default:
	         returnValue = super.onOptionsItemSelected(item);
	         break;
	         }
	         return returnValue;
	      }
        //AsyncTask to Check Notification Count
	 private class GetNotificationCount extends AsyncTask<Void, Void, Void>
	 {
		 @Override
		 protected Void doInBackground(Void... arg0) {
			 ServiceHandler sh = new ServiceHandler();
			 String url = GlobalVariables.NotificationCount+
					 "License="+key+
					 "&Customer_Id="+customerID;
			 String jsonStr = sh.makeServiceCall(url, 1);
			 if (jsonStr != null) {
				 try {
					 JSONArray json= new JSONArray(jsonStr);
					 // The last element's "Total" wins, and an empty array or a parse failure
					 // leaves the previous count.
					 for (int i = 0; i < json.length(); i++) {
						 JSONObject jsonObject1 = json.getJSONObject(i);
						 // Storing each json item in variable 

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
/********************** get FeedBack ************************/
        private class getFeedBack extends AsyncTask<Void, Void, Void>
        {
      	  // Set once the service's answer is read as a JSON array.
      	  boolean sent;

      	  @Override
      	  protected void onPreExecute() {
      	  super.onPreExecute();
      	    // Not cancelable, so the screen stays blocked until onPostExecute dismisses it.
      	    pDialog = new ProgressDialog(FeedBack_Activity.this);
      	    pDialog.setMessage("Please wait...");
      	    pDialog.setCancelable(false);
      	    pDialog.show();
      	  }

		@SuppressWarnings("null")
		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh=new ServiceHandler();
			 // fdback is already encoded; the key and customer id are appended as they are.
			 String url = GlobalVariables.FEEDBACK +
					 "License="+key +"&"+
					"Customer_Id="+customerID +"&"+
					"feedback="+fdback;
			String jsonStr=sh.makeServiceCall(url,1);

			if (jsonStr != null) {
				try {
					// A reply that parses as a JSON array means the feedback was taken. Parse errors
					// are only logged, and the feedback then counts as not sent.
					String news = jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));
					// Text before the first "[" is dropped, so x[{"a":1}] parses as [{"a":1}].
					// When there is no "[", indexOf gives -1, Math.max makes it 0, and the whole
					// reply is parsed.
					JSONArray json = new JSONArray(news);
					sent = true;
					for (int i = 0; i < json.length(); i++) {
						JSONObject jsonObject1 = json.getJSONObject(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no reply, sent stays false and onPostExecute shows the failure toast.
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			 if (pDialog.isShowing())
				 pDialog.dismiss();
			   // Unsent feedback stays in the field for another try.
			   if (!sent) {
				   Toast.makeText(getApplicationContext(), "Feedback Not Sent", Toast.LENGTH_SHORT).show();
				   return;
			   }
			   // This message appears once the feedback was sent. OK closes this screen and
			   // returns to the caller.
			   new AlertDialog.Builder(FeedBack_Activity.this).setMessage("Send Sucessfully")
				  .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Closing here returns to whichever screen opened this one.
						finish();
				   }
			     }).show();
			   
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
