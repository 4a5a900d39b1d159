/*
 * Lists the customer's messages one calendar month at a time, with the month held as text such as
 * "MARCH" plus a year in the header. The forward and back buttons and the editable header change
 * that text and then run GetMessageList. GetMessageList downloads every message for the customer
 * and license key, keeps those whose SentDateTime falls in the header month, and hands their texts
 * and send times to Message_Adapter. The header TextView and the editHeader field are kept in
 * step, so a bad edit can be reset from the header. The options menu fetches a notification count
 * on its own, shows it on a badge, and opens other screens with the same key and customer id.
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tech.adapter.Message_Adapter;
import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;
import com.tech.util.UserSessionManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import syrarel.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message_Activity extends AppCompatActivity {
    /**
     * key and customerID come from the "skey" and "customerId" extras in onCreate; both go into
     * every service URL and are passed on to the screens this one opens.
     */
    private String key, stID, name, message, mobileno, date;
    private String customerID;
    /**
     * Written by GetNotificationCount off the main thread and read by updateHotCount and the
     * delayed check in onCreateOptionsMenu; it keeps its last value when a fetch fails.
     */
    private int notification_count = 0;
    private ListView message_list;
    private ProgressDialog pDialog;
    /**
     * Scratch values reset for each JSON item in GetMessageList: month and year are split from the
     * header text, monthJson and yearJson from the message's send date.
     */
    private String month, year, text, monthJson, yearJson;
    ImageView forward, back;
    TextView header, notification;
    EditText editHeader;
    Splash sp;
    Handler handler;
    Message_Adapter adapter;
    /**
     * Replaced with new lists at the start of every fetch and then handed to the adapter, so each
     * fetch shows only its own month.
     */
    ArrayList<String> msg_list, date_list;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);
        message_list = (ListView) findViewById(R.id.listView_message);
        customerID = getIntent().getStringExtra("customerId");
        key = getIntent().getStringExtra("skey");
        back = (ImageView) findViewById(R.id.left);
        forward = (ImageView) findViewById(R.id.right);
        editHeader = (EditText) findViewById(R.id.edit_header);
        header = (TextView) findViewById(R.id.header);
        handler = new Handler();
        // Today, in the same yyyy-MM-dd pattern that getMonth and getyear parse, so the screen
        // opens on the current month.
        String currentDate = (String) DateFormat.format("yyyy-MM-dd", new java.util.Date().getTime());
        try {
            editHeader.setText(getMonth(currentDate) + " " + getyear(currentDate));
            // The header copies the edit field so both hold the same month; the click handlers
            // later reset the field from the header.
            header.setText(editHeader.getText());
        } catch (ParseException e1) {

            // If parsing fails, both views keep their layout text and the first fetch filters
            // against that.
            e1.printStackTrace();
        }

        forward.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Text not matching MONTH_HEADER is first replaced with the header's month, so
                // getForward parses the last valid month rather than the typed text.
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                // The header is set before the field changes: both lines advance the same field
                // text, so for "DECEMBER N" both become "JANUARY N+1". Swapping the two lines
                // would move the header two months.
                header.setText(getForward(editHeader.getText().toString()));
                editHeader.setText(getForward(editHeader.getText().toString()));
                // The fetch starts directly here, without the connectivity check that the edit
                // path goes through.
                new GetMessageList().execute();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same reset and line order as the forward button, stepping one month back
                // instead.
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                header.setText(getBack(editHeader.getText().toString()));
                editHeader.setText(getBack(editHeader.getText().toString()));
                new GetMessageList().execute();
            }
        });
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Swaps the label for the editable field; the next tap on the field swaps back and
                // runs the fetch.
                header.setVisibility(View.GONE);
                editHeader.setVisibility(View.VISIBLE);
                // Keeps the header equal to the field, so a later invalid edit is reset to the
                // month that was on screen.
                header.setText(editHeader.getText());
            }
        });
        editHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the field again and fetches for the edited text. Text not in the
                // "MONTHNAME year" form, the month spelled out in English, is put back to the
                // month shown before.
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                header.setVisibility(View.VISIBLE);
                editHeader.setVisibility(View.GONE);
                header.setText(editHeader.getText());
                // Goes through checkNetwork, which shows the retry dialog instead of fetching when
                // there is no active network.
                checkNetwork();
            }
        });
        setTitle("Message");
        checkNetwork();
    }

    /**
     * Returns the month before the given text: the part before the first space is upper-cased and
     * looked up, and the rest is parsed as the year. Only January also lowers the year, so
     * "JANUARY N" gives "DECEMBER N-1". A name outside the twelve cases leaves monthname null and
     * yields "null" plus the year; text with no space or a non-numeric year throws.
     */
    private static String getBack(String textHeader) {
        String month1 = String.valueOf(textHeader.subSequence(0, textHeader.indexOf(" "))).toUpperCase();
        String monthname = null;
        int year = Integer.parseInt((String) textHeader.subSequence(textHeader.indexOf(" ") + 1, textHeader.length()));
        switch (month1) {
            case "JANUARY":
                monthname = "DECEMBER";
                year -= 1;
                break;
            case "FEBRUARY":
                monthname = "JANUARY";
                break;
            case "MARCH":
                monthname = "FEBRUARY";
                break;
            case "APRIL":
                monthname = "MARCH";
                break;
            case "MAY":
                monthname = "APRIL";
                break;
            case "JUNE":
                monthname = "MAY";
                break;
            case "JULY":
                monthname = "JUNE";
                break;
            case "AUGUST":
                monthname = "JULY";
                break;
            case "SEPTEMBER":
                monthname = "AUGUST";
                break;
            case "OCTOBER":
                monthname = "SEPTEMBER";
                break;
            case "NOVEMBER":
                monthname = "OCTOBER";
                break;
            case "DECEMBER":
                monthname = "NOVEMBER";
                break;
        }
        return (monthname + " " + year);
    }

    /**
     * Mirror of getBack, one month ahead; only December carries into the next year, so "DECEMBER
     * N" gives "JANUARY N+1". Parsing and unmatched names behave as in getBack.
     */
    private static String getForward(String textHeader) {
        String month1 = String.valueOf(textHeader.subSequence(0, textHeader.indexOf(" "))).toUpperCase();
        String monthname = null;
        int year = Integer.parseInt((String) textHeader.subSequence(textHeader.indexOf(" ") + 1, textHeader.length()));
        switch (month1) {
            case "DECEMBER":
                monthname = "JANUARY";
                year += 1;
                break;
            case "NOVEMBER":
                monthname = "DECEMBER";
                break;
            case "OCTOBER":
                monthname = "NOVEMBER";
                break;
            case "SEPTEMBER":
                monthname = "OCTOBER";
                break;
            case "AUGUST":
                monthname = "SEPTEMBER";
                break;
            case "JULY":
                monthname = "AUGUST";
                break;
            case "JUNE":
                monthname = "JULY";
                break;
            case "MAY":
                monthname = "JUNE";
                break;
            case "APRIL":
                monthname = "MAY";
                break;
            case "MARCH":
                monthname = "APRIL";
                break;
            case "FEBRUARY":
                monthname = "MARCH";
                break;
            case "JANUARY":
                monthname = "FEBRUARY";
                break;
        }

        return (monthname + " " + year);
    }

    /**
     * Parses a yyyy-MM-dd string and names its month in upper case from Calendar.MONTH, which
     * counts from 0: a string with month 03 gives index 2 and so "MARCH". The upper-case form is
     * the same spelling getBack and getForward look up.
     */
    private static String getMonth(String date) throws ParseException {
        String monthname = null;
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int month = cal.get(Calendar.MONTH);
        switch (month) {
            case 0:
                monthname = "JANUARY";
                break;
            case 1:
                monthname = "FEBRUARY";
                break;
            case 2:
                monthname = "MARCH";
                break;
            case 3:
                monthname = "APRIL";
                break;
            case 4:
                monthname = "MAY";
                break;
            case 5:
                monthname = "JUNE";
                break;
            case 6:
                monthname = "JULY";
                break;
            case 7:
                monthname = "AUGUST";
                break;
            case 8:
                monthname = "SEPTEMBER";
                break;
            case 9:
                monthname = "OCTOBER";
                break;
            case 10:
                monthname = "NOVEMBER";
                break;
            case 11:
                monthname = "DECEMBER";
                break;
        }
        return monthname;
    }

    /**
     * Parses the same yyyy-MM-dd form and returns its calendar year as an int; GetMessageList
     * turns it into a string to compare with the header's year text.
     */
    private static int getyear(String date) throws ParseException {
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int year = cal.get(Calendar.YEAR);
        return year;
    }

    /**
     * Builds a new no-network dialog on each call but shows it only when getActiveNetworkInfo
     * returns null; otherwise it starts GetMessageList.
     */
    public void checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_wifi_activity);
        Button retry = (Button) dialog.findViewById(R.id.button1);

        retry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Retry dismisses this dialog and repeats the whole check, which builds a fresh
                // dialog if the network is still missing.
                checkNetwork();

            }

        });
        if (networkInfo == null) {
            dialog.show();
        } else {
            new GetMessageList().execute();
        }

    }

    /**
     * Updating the hot number
     */

    public void updateHotCount(final int new_number) {
        // Stored even while the badge view is not yet found, so the delayed call from
        // onCreateOptionsMenu can still show it.
        this.notification_count = new_number;
        if (notification != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Zero hides the badge; any other value shows it as decimal text.
                    if (new_number == 0)
                        notification.setVisibility(View.INVISIBLE);
                    else {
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
        // Started before the badge view is looked up. Its onPostExecute runs on the main thread,
        // which is busy with this method, so notification is assigned before the task can update
        // it.
        new GetNotificationCount().execute();//assign total notification
        View menu_global = menu.findItem(R.id.global).getActionView();
        notification = (TextView) menu_global.findViewById(R.id.notific);
        // Reads the count after a fixed 2000 ms. A response that arrives later is shown by the
        // task itself when it finishes.
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("count", String.valueOf(notification_count));
                                    updateHotCount(notification_count);
                                }
                            },
                2000);
        // Attaches a click listener to the badge's action view; a tap opens GlobalNotification
        // with the license under the extra name "key", unlike the "skey" used for the menu
        // screens.
        new MyMenuItemStuffListener(menu_global, "Show hot message") {
            @Override
            public void onClick(View v) {
                Intent global_activity = new Intent(Message_Activity.this, GlobalNotification.class);
                global_activity.putExtra("key", key);
                global_activity.putExtra("customerId", customerID);
                startActivity(global_activity);


            }
        };
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items this switch does not know fall back to the superclass, whose answer is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.share:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=syrarel.com";
                i.putExtra(Intent.EXTRA_TEXT, "Install this app from\n" + link);
                startActivity(Intent.createChooser(i, "Share link:"));
                break;
            case R.id.profile:
                Intent profileIntent = new Intent(getApplicationContext(), Profile_Activity.class);
                // The profile, feedback and change-password screens get the same "customerId" and
                // "skey" extras this screen read in onCreate.
                profileIntent.putExtra("customerId", customerID);
                profileIntent.putExtra("skey", key);
                startActivity(profileIntent);
                break;
            case R.id.feedback:
                Intent feedbackIntent = new Intent(getApplicationContext(), FeedBack_Activity.class);
                feedbackIntent.putExtra("customerId", customerID);
                feedbackIntent.putExtra("skey", key);
                startActivity(feedbackIntent);
                break;
            case R.id.chng_pass:
                Intent changePasswordIntent = new Intent(getApplicationContext(), ChangePasword_Activity.class);
                changePasswordIntent.putExtra("customerId", customerID);
                changePasswordIntent.putExtra("skey", key);
                startActivity(changePasswordIntent);
                break;
            case R.id.logout:
                // Ends the session through UserSessionManager, then brings up the home screen.
                UserSessionManager session = new UserSessionManager(getApplicationContext());
                session.logoutUser();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    // get notification

    private class GetNotificationCount extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();
            // License and customer id are appended to the NotificationCount base URL as query
            // values.
            String url = GlobalVariables.NotificationCount + "License=" + key + "&Customer_Id=" + customerID;
            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONArray json = new JSONArray(jsonStr);
                    // Each object's "Total" overwrites the count, so the last element of the array
                    // wins; an empty array or a null response keeps the previous count.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject1 = json.getJSONObject(i);
                        notification_count = jsonObject1.getInt("Total");
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the fetch and refreshes the badge with whatever count
            // is now stored.
            updateHotCount(notification_count);
        }

    }

    private class GetMessageList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Message_Activity.this);
            pDialog.setCancelable(false);
            pDialog.show();
            // Fresh lists for each run, created on the main thread before the download, so results
            // from an earlier month are dropped.
            msg_list = new ArrayList<>();
            date_list = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String url = GlobalVariables.MESSAGE_LIST + "License=" + key + "&Customer_Id=" + customerID;
            String jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    // Skips anything before the first "[" so the array parses; with no "[" indexOf
                    // gives -1, Math.max turns it into 0, and the whole response is parsed.
                    String news = jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));
                    JSONArray json = new JSONArray(news);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject1 = json.getJSONObject(i);
                        text = header.getText().toString();
                        // The first 10 characters of SentDateTime are taken as yyyy-MM-dd. A send
                        // time with month 03 gives "MARCH", which the check below compares
                        // case-insensitively with the header's month.
                        monthJson = getMonth(jsonObject1.getString("SentDateTime").substring(0, 10));
                        yearJson = String.valueOf(getyear(jsonObject1.getString("SentDateTime").substring(0, 10)));
                        // Month and year to match are split from the header text at its first
                        // space.
                        month = String.valueOf(text.subSequence(0, text.indexOf(" ")));
                        year = String.valueOf(text.subSequence(text.indexOf(" ") + 1, text.length()));
                        // Keep only messages sent in the month shown in the header
                        if (month.equalsIgnoreCase(monthJson) && year.equalsIgnoreCase(yearJson)) {
                            stID = jsonObject1.getString("stdid");
                            name = jsonObject1.getString("firstname");
                            message = jsonObject1.getString("MsgText");
                            mobileno = jsonObject1.getString("mobileno");
                            date = jsonObject1.getString("SentDateTime");
                            msg_list.add(message);
                            date_list.add(date);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed item or date ends the loop; messages matched before it are still
                    // shown.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // With no response the lists stay empty, and onPostExecute shows the no-message
                // toast.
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
            // An empty result shows a toast, but the adapter is still set, so the list is cleared
            // rather than left on the previous month.
            if (msg_list.isEmpty())
                Toast.makeText(Message_Activity.this, "No Message Found! ", Toast.LENGTH_SHORT).show();

            // The adapter takes the two parallel lists; index i of msg_list and of date_list
            // belong to the same message.
            adapter = new Message_Adapter(Message_Activity.this, msg_list, date_list);
            message_list.setAdapter(adapter);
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
