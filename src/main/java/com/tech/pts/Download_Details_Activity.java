/*
 * Shows a grid of image buttons, and each button opens Homework_Activity with the customer id, the
 * session key and a category string. It also shows a toolbar badge with a notification count and
 * handles the overflow menu actions. The customer id comes from the launching intent and the key
 * from the stored session; every screen opened from here receives both. The count is fetched in
 * the background by GetNotificationCount and stored in notification_count. updateHotCount then
 * copies it onto the badge, which only exists once onCreateOptionsMenu has run.
 */
package com.tech.pts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;
import com.tech.util.UserSessionManager;

import syrarel.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Download_Details_Activity extends AppCompatActivity{
	/**
	 * Eleven buttons in all. Nine of them open Homework_Activity and differ only in the "id" extra
	 * they send; Time Table and Calendar just show an alert.
	 */
	private ImageView btn_Assignment, btn_homework,btn_classwork,btn_circular,
	btn_studymaterial,btn_CourseMaterial,btn_Calendar,btn_ExamSchedule,btn_Syllabus,
	btn_QuestionBank,btn_TimeTable;
	/**
	 * Created on the main thread in onCreate, so the delayed badge refresh posted in
	 * onCreateOptionsMenu also runs on the main thread.
	 */
	Handler handler;
	/**
	 * This is the badge inside the menu's action view. It stays null until onCreateOptionsMenu
	 * looks it up, and updateHotCount checks for that.
	 */
	private TextView  notification;
	private String customerID, key;
	/**
	 * Holds the last known count. The background task writes it, and updateHotCount rewrites it
	 * with whatever number it is given.
	 */
	private int notification_count = 0;

	UserSessionManager session;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_details);

		setTitle("Download");


		 btn_homework = (ImageView) findViewById(R.id.btn_homework);
		 btn_classwork= (ImageView) findViewById(R.id.btn_classwork);
		 btn_Assignment= (ImageView) findViewById(R.id.btn_Assignment);
		 btn_circular= (ImageView) findViewById(R.id.btn_circular);
		 btn_studymaterial= (ImageView) findViewById(R.id.btn_Studymaterial);
		 btn_CourseMaterial = (ImageView) findViewById(R.id.btn_CourseMaterial);
		 btn_ExamSchedule= (ImageView) findViewById(R.id.btn_ExamSchedule);
		 btn_Syllabus= (ImageView) findViewById(R.id.btn_Syllabus);
		 btn_QuestionBank= (ImageView) findViewById(R.id.btn_QuestionBank);
		 btn_TimeTable= (ImageView) findViewById(R.id.btn_TimeTable);
		 btn_Calendar= (ImageView) findViewById(R.id.btn_Calendar);
		 handler = new Handler();



	        session = new UserSessionManager(getApplicationContext());
	        // The customer id is read from the launching intent, while the key comes from the
	        // session's "key" entry. Both are forwarded under "customerId" and "skey".
	        customerID = getIntent().getStringExtra("customerId");
            key = session.getUserDetails().get("key");

	        ImageView back = (ImageView) findViewById(R.id.back);

			btn_Assignment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Each category listener below follows this same pattern: it sends the same
					// three extras, but with its own "id" value.
					Intent intent = new Intent(Download_Details_Activity.this, Homework_Activity.class);
					intent.putExtra("customerId", customerID);
					intent.putExtra("skey", key);
					intent.putExtra("id", "Assignment");
					startActivity(intent);
					// Called right after startActivity so the slide animations replace the default
					// transition for this launch.
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
			btn_homework.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Download_Details_Activity.this, Homework_Activity.class);
					intent.putExtra("customerId", customerID);
					intent.putExtra("skey", key);
					intent.putExtra("id", "Home");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
			btn_classwork.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Download_Details_Activity.this, Homework_Activity.class);
					intent.putExtra("customerId", customerID);
					intent.putExtra("skey", key);
					intent.putExtra("id", "Class");
					startActivity(intent);overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
			btn_circular.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Download_Details_Activity.this, Homework_Activity.class);
					intent.putExtra("customerId", customerID);
					intent.putExtra("skey", key);
					intent.putExtra("id", "Circular");
					startActivity(intent);overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
			btn_studymaterial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Download_Details_Activity.this, Homework_Activity.class);
					intent.putExtra("customerId", customerID);
					intent.putExtra("skey", key);
					intent.putExtra("id", "StudyM");
					startActivity(intent);overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
			btn_CourseMaterial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Download_Details_Activity.this, Homework_Activity.class);
					intent.putExtra("customerId", customerID);
					intent.putExtra("skey", key);
					intent.putExtra("id", "CourseM");
					startActivity(intent);overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
			btn_ExamSchedule.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Download_Details_Activity.this, Homework_Activity.class);
					intent.putExtra("customerId", customerID);
					intent.putExtra("skey", key);
					intent.putExtra("id", "Exam");
					startActivity(intent);overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
			btn_Syllabus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Download_Details_Activity.this, Homework_Activity.class);
					intent.putExtra("customerId", customerID);
					intent.putExtra("skey", key);
					intent.putExtra("id", "Syllabus");
					startActivity(intent);overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});
			btn_QuestionBank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Download_Details_Activity.this, Homework_Activity.class);
					intent.putExtra("customerId", customerID);
					intent.putExtra("skey", key);
					intent.putExtra("id", "Question");
					startActivity(intent);overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			});

			btn_TimeTable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
            // Only a dialog with this title and message is shown; nothing is launched.
            showAlert("Time Table","This feature is coming soon.");

				}
			});

			btn_Calendar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlert("Calendar","This feature is coming soon.");

				}
			});

		}
	 /**
	  * The number is stored first, so it survives even when the badge does not exist yet. The view
	  * change is posted to the UI thread because the method can be called from the delayed
	  * runnable or from onPostExecute.
	  */
	 public void updateHotCount(final int new_number) {
			notification_count = new_number;
			// Before the menu exists, only the field is updated. The 2-second runnable or
			// onPostExecute applies it to the badge later.
			if (notification == null) return;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// INVISIBLE hides the badge but keeps its layout space. For example, a count
					// of 5 makes it visible with the text "5".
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
				// The request runs in the background, writes notification_count and shows it on
				// the badge when it finishes.
				new GetNotificationCount().execute();

				// onPostExecute is also delivered on the main thread, which is busy running this
				// method. So the task cannot reach updateHotCount before notification is assigned
				// on the next line.
				final View menu_global = menu.findItem(R.id.global).getActionView();
				notification = (TextView) menu_global.findViewById(R.id.notific);

				// The badge also reflects whatever count is held 2000 ms after the request starts.
				handler.postDelayed(new Runnable() {
					public void run() {
						Log.i("count", String.valueOf(notification_count));
						updateHotCount(notification_count);
					}
				}, 2000);
				// This anonymous subclass receives the action view and a hint text, and it
				// overrides onClick to open GlobalNotification. The key goes under "key" here, not
				// "skey" as with the other screens.
				new MyMenuItemStuffListener(menu_global, "Show hot message") {
					@Override
					public void onClick(View v) {
						Intent global_activity = new Intent(Download_Details_Activity.this,GlobalNotification.class);
						global_activity.putExtra("key",key);
						global_activity.putExtra("customerId",customerID);
						startActivity(global_activity);
					}
				};
				return super.onCreateOptionsMenu(menu);
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
		         // Every menu id handled below reports true; any other id is left to the
		         // superclass.
		         boolean returnValue =true;
		         switch(item.getItemId()) {
		         case R.id.share :
		         	// A plain-text share of the store link goes through the system chooser, so the
		         	// user picks the app that receives it.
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


		        	 // The session is cleared first, and only then is the home screen launched.
		        	 UserSessionManager session = new UserSessionManager(getApplicationContext());
		             session.logoutUser();

	        		// ACTION_MAIN with CATEGORY_HOME brings up the device's home screen. This
	        		// activity is not finished here.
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

	 	/**
	 	 * Builds and shows a one-button dialog; OK cancels it and nothing else happens.
	 	 */
	 	public void showAlert(String mtitle, String msg) {
			AlertDialog.Builder dLogBuilder = new AlertDialog.Builder(this);
			dLogBuilder.setTitle(mtitle);
			dLogBuilder.setMessage(msg);
			dLogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			dLogBuilder.create().show();
		}

	 //AsyncTask to Check Notification Count
	 private class GetNotificationCount extends AsyncTask<Void, Void, Void>
	 {
		 @Override
		 protected Void doInBackground(Void... arg0) {
			 ServiceHandler sh = new ServiceHandler();
			 // The key and customer id are appended to the base address exactly as they are,
			 // without URL encoding.
			 String url = GlobalVariables.NotificationCount+
					 "License="+key+
					 "&Customer_Id="+customerID;
			 // A null reply skips parsing, so notification_count keeps its previous value.
			 String jsonStr = sh.makeServiceCall(url, 1);
			 if (jsonStr != null) {
				 try {
					 JSONArray json= new JSONArray(jsonStr);
					 // Each element overwrites the count, so the last one wins. For
					 // [{"Total":2},{"Total":7}] the count ends at 7; an empty array leaves it
					 // unchanged.
					 for (int i = 0; i < json.length(); i++) {
						 JSONObject jsonObject1 = json.getJSONObject(i);
						 // Storing each json item in variable

						 notification_count = jsonObject1.getInt("Total");
					 }
				 } catch (JSONException e) {
					 // A missing "Total" field also lands here. The count then keeps whatever
					 // value was set before the failing element.
					 e.printStackTrace();
				 }
			 }
			 return null;
		 }

		 @Override
		 protected void onPostExecute(Void result) {
			 // Runs on the UI thread once the request ends, pushing the fetched value onto the
			 // badge.
			 updateHotCount(notification_count);
		 }
	 }
}
