/*
 * Lists files for one month fetched from a web service, under a header showing the month as "MONTH
 * year" that the arrow buttons step forward and back and that can also be edited as text. The
 * header starts from today's date; the arrows start GetWHATSAPP directly, while the first load and
 * an edit go through checkNetwork first. GetWHATSAPP clears four parallel lists, downloads every
 * entry for the license key and customer, keeps those whose creation date ends with the header's
 * month abbreviation and year, and hands the lists to a new adapter. The options menu carries a
 * badge whose count comes from a second background task, and its items open other screens, share a
 * link or log out. The header TextView and the EditText mirror each other: one is visible at a
 * time and text is copied between them.
 */
package com.tech.pts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import com.tech.adapter.MyApp_Adapter;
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

public class WhatsApp_Activity extends AppCompatActivity {

    ImageView back,forward;
    EditText editHeader;
    ListView photo_list;
    private ProgressDialog pDialog;
    /**
     * Parallel lists: position i in all four describes the same file, and onPreExecute replaces
     * them with empty ones before each load.
     */
    ArrayList<String> file,title_list,date_list,description_list ;
    MyApp_Adapter adapter;
    String customerID;
    /**
     * Written by GetNotificationCount on a worker thread and read by the UI-thread runnables that
     * update the badge.
     */
    private int notification_count = 0;
    private TextView notification;
    Handler handler;
    private String key;
    /**
     * Scratch values overwritten for each kept entry in GetWHATSAPP.doInBackground.
     */
    private String title,classname,date,filename,monthJson,month,year,yearJson,description,text;
    /**
     * The visible month label; GetWHATSAPP reads its text to choose which entries to keep.
     */
    TextView header;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.whatsapp);
        photo_list = (ListView) findViewById(R.id.listView_whatsapp);
        // Both extras come from the starting intent and go into every request URL and into the
        // intents for other screens.
        customerID = getIntent().getStringExtra("customerId");
        key = getIntent().getStringExtra("skey");

        back = (ImageView) findViewById(R.id.left);
        forward = (ImageView) findViewById(R.id.right);
        editHeader = (EditText)findViewById(R.id.edit_header);
        header = (TextView)findViewById(R.id.header);

        handler = new Handler();

        // Current Date
        String date = (String) DateFormat.format("yyyy-MM-dd", new Date().getTime());
        try {
            // The date string is built with the same "yyyy-MM-dd" pattern that getMonth and
            // getyear parse, e.g. "2026-12-04" becomes "DECEMBER 2026".
            editHeader.setText(getMonth(date)+" "+getyear(date));
            header.setText(editHeader.getText());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //forward to the next month
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Text typed into the edit field that does not match GlobalVariables.MONTH_HEADER
                // is replaced by the header's text first, so getForward gets text it can parse.
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                // The header is set before the load starts because doInBackground filters by the
                // header's text; both calls get the same input, so "NOVEMBER 2026" becomes
                // "DECEMBER 2026" in both views.
                header.setText(getForward(editHeader.getText().toString()));
                editHeader.setText(getForward(editHeader.getText().toString()));
                new GetWHATSAPP().execute();

            }
        });

        //back to the previous month
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                // Same steps as forward, e.g. "JANUARY 2027" becomes "DECEMBER 2026" in both views
                // before reloading.
                header.setText(getBack(editHeader.getText().toString()));
                editHeader.setText(getBack(editHeader.getText().toString()));

                new GetWHATSAPP().execute();

            }
        });

        //to open the edit
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to edit mode; the header copies the edit field, which already holds the
                // month shown.
                header.setVisibility(View.GONE);
                editHeader.setVisibility(View.VISIBLE);
                header.setText(editHeader.getText());

            }
        });

        //Edit values
        editHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the edit field shows the header again with the edited text and reloads
                // the list.
                // Text not in the "MONTH year" form is put back to the month shown before.
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                header.setVisibility(View.VISIBLE);
                editHeader.setVisibility(View.GONE);
                header.setText(editHeader.getText());

                // Unlike the arrows, reloading after an edit goes through checkNetwork, so offline
                // it shows the retry dialog instead of loading.
                checkNetwork();
            }
        });

        // First load, for the current month set above.
        checkNetwork();

        setTitle("My App");

    }

    //To go to the previous month
    private static String getBack(String Month) {

        // Expects "MONTH year" with one space; callers restore text that fails
        // GlobalVariables.MONTH_HEADER before calling, and the month part is upper-cased so
        // "december 2026" is also matched.
        String monthname = null;

        String now_month = String.valueOf(Month.subSequence(0,Month.indexOf(" "))).toUpperCase();
        int year = Integer.parseInt((String) Month.subSequence(Month.indexOf(" ") + 1,Month.length()));


        switch (now_month){
            case "DECEMBER":
                monthname = "NOVEMBER";
                break;

            case "JANUARY":
                // Only January crosses a year going back, e.g. "JANUARY 2027" gives "DECEMBER
                // 2026".
                year = year - 1;
                monthname = "DECEMBER";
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
        }

        return monthname+" "+year;
    }

    //to go to the next month
    private static String getForward(String Month) {

        // Mirror of getBack with the same input format.
        String monthname = null;

        String now_month = String.valueOf(Month.subSequence(0,Month.indexOf(" "))).toUpperCase();
        int year = Integer.parseInt((String) Month.subSequence(Month.indexOf(" ") + 1,Month.length()));


        switch (now_month){
            case "DECEMBER":
                // Only December crosses a year going forward, e.g. "DECEMBER 2026" gives "JANUARY
                // 2027".
                year = year + 1;
                monthname = "JANUARY";
                break;

            case "JANUARY":
                monthname = "FEBRUARY";
                break;

            case "FEBRUARY":
                monthname = "MARCH";
                break;

            case "MARCH":
                monthname = "APRIL";
                break;

            case "APRIL":
                monthname = "MAY";
                break;

            case "MAY":
                monthname = "JUNE";
                break;

            case "JUNE":
                monthname = "JULY";
                break;

            case "JULY":
                monthname = "AUGUST";
                break;

            case "AUGUST":
                monthname = "SEPTEMBER";
                break;

            case "SEPTEMBER":
                monthname = "OCTOBER";
                break;

            case "OCTOBER":
                monthname = "NOVEMBER";
                break;

            case "NOVEMBER":
                monthname = "DECEMBER";
                break;
        }

        return monthname+" "+year;
    }

    //To get Month from the given date
    private static String getMonth(String date) throws ParseException {
        // Parsing with Locale.ENGLISH and reading the month through a Calendar in the same default
        // time zone gives back the month that was formatted.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date parsedDate = inputFormat.parse(date);

        //create calender object for manipulate the date
        Calendar cal = Calendar.getInstance();

        //parsedDate is a date value for manipulate
        cal.setTime(parsedDate);

        String monthname = null;

        // Calendar.MONTH counts from zero, so "2026-12-04" gives 11, which maps to "DECEMBER".
        int month = cal.get(cal.MONTH);

        switch (month){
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

    //To get Year from the given date

    private static int getyear(String date) throws ParseException {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date parsedDate = inputFormat.parse(date);

        //create calender object for manipulate the date
        Calendar cal = Calendar.getInstance();

        //parsedDate is a date value for manipulate
        cal.setTime(parsedDate);

        // For "2026-12-04" this gives 2026.
        int year = cal.get(cal.YEAR);

        return year;
    }


    //Used to check the network connectivity
    public void checkNetwork() {

        // Same check as on the splash screen, but an active network starts a reload of the list.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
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

        if (mWifi == null) {
            dialog.show();

        } else {
            new GetWHATSAPP().execute();
        }

    }

    /**
     * Stores the count first so the delayed runnable later reads the latest value; when the badge
     * view is not yet found it returns after storing, and the UI change is posted to the main
     * thread since callers may not be on it.
     */
    public void updateHotCount(final int new_number) {
        notification_count = new_number;
        if (notification == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A count of zero hides the badge rather than showing "0".
                if (new_number == 0)
                    notification.setVisibility(View.INVISIBLE);
                else {
                    notification.setVisibility(View.VISIBLE);
                    notification.setText(Integer.toString(new_number));
                }
            }
        });
    }

    //Inflates the menu and shows the notification count badge
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.listing_menu, menu);

        // The count is fetched in the background and shown when it arrives. The badge is also
        // refreshed 2000 ms later, from whatever notification_count holds then.
        new GetNotificationCount().execute();

        // The badge TextView sits inside the action view of the "global" item; it is assigned
        // before GetNotificationCount's onPostExecute can run, because that runs on the main
        // thread after this method returns.
        View menu_global = menu.findItem(R.id.global).getActionView();
        notification = (TextView)
                menu_global.findViewById(R.id.notific);
        handler.postDelayed(new Runnable() {
            public void run() {
                Log.i("count", String.valueOf(notification_count));
                updateHotCount(notification_count);
            }
        }, 2000);

        // Opens the global notifications when the badge is tapped
        new MyMenuItemStuffListener(menu_global, "Show hot message") {
            @Override
            public void onClick(View v) {

                // This screen gets the license under "key", while the other screens get it under
                // "skey".
                Intent global_activity = new Intent(WhatsApp_Activity.this, GlobalNotification.class);
                global_activity.putExtra("key", key);
                global_activity.putExtra("customerId", customerID);
                startActivity(global_activity);

            }
        };
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fetches the notification count for the license and customer; the reply is expected to be a
     * JSON array of objects holding "Total".
     */
    private class GetNotificationCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            String url = GlobalVariables.NotificationCount + "License=" + key + "&Customer_Id=" + customerID;

            String jsonStr = sh.makeServiceCall(url, 1);

            // A null reply, an empty array or a parse failure all leave notification_count at its
            // previous value.
            if (jsonStr != null) {
                try {
                    JSONArray json = new JSONArray(jsonStr);

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject1 = json.getJSONObject(i);
                        int id = jsonObject1.getInt("Total");
                        // Each element overwrites the count, so the last one wins, e.g.
                        // [{"Total":3}] gives 3.
                        notification_count = id;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread, so the badge is updated from here.
            updateHotCount(notification_count);
        }

    }

    //Handles the actions of the top menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; anything else is passed to the superclass.
        boolean result = true;
        switch (item.getItemId()) {

            case R.id.share:

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared text is a fixed link sent through a chooser.
                String sAux = "https://play.google.com/store/apps/details?id=syrarel.com";
                i.putExtra(Intent.EXTRA_TEXT, "Install this app from\n" + sAux);
                startActivity(Intent.createChooser(i, "Share link:"));
                break;

            case R.id.profile:
                Intent profileIntent = new Intent(getApplicationContext(),
                        Profile_Activity.class);
                // Each screen gets the same customerId and skey extras it needs for its own
                // requests.
                profileIntent.putExtra("customerId", customerID);
                profileIntent.putExtra("skey", key);
                startActivity(profileIntent);
                break;

            case R.id.feedback:
                Intent feedbackIntent = new Intent(getApplicationContext(),
                        FeedBack_Activity.class);
                feedbackIntent.putExtra("customerId", customerID);
                feedbackIntent.putExtra("skey", key);
                startActivity(feedbackIntent);

                break;

            case R.id.chng_pass:
                Intent changePasswordIntent = new Intent(getApplicationContext(),
                        ChangePasword_Activity.class);
                changePasswordIntent.putExtra("customerId", customerID);
                changePasswordIntent.putExtra("skey", key);
                startActivity(changePasswordIntent);
                break;

            case R.id.logout:

                UserSessionManager session;
                session = new UserSessionManager(getApplicationContext());
                // Session data is cleared through UserSessionManager before the home screen intent
                // is sent.
                session.logoutUser();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Loads and filters one month's files; each run is started by an arrow, an edit or
     * checkNetwork.
     */
    private class GetWHATSAPP extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog cannot be cancelled, so the user waits until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(WhatsApp_Activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
            // Fresh lists each run keep entries from the previous month out; the old adapter keeps
            // its old lists until onPostExecute replaces it.
            file = new ArrayList<String>();
            title_list = new ArrayList<String>();
            date_list = new ArrayList<String>();
            description_list = new ArrayList<String>();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();

            // The request carries no month, so the whole list is fetched and the month filter
            // below is applied here.
            String url = GlobalVariables.WHATSAPP + "License=" + key + "&Customer_Id=" + customerID;

            Log.i("url", url);

            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {

                    // Everything before the first "[" in the reply is dropped. A reply without one
                    // is parsed whole, and fails as JSON.
                    String news = jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));
                    JSONArray json = new JSONArray(news);
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject1 = json.getJSONObject(i);
                        // Only files of the month shown in the header are kept, e.g. "04 Dec 2026"
                        // under "DECEMBER 2026".
                        text = header.getText().toString();
                        // The suffix is a space, the header's first three letters and the rest
                        // from its space, e.g. "DECEMBER 2026" gives " DEC 2026"; the upper-cased
                        // date must end with it.
                        if (!jsonObject1.getString("dateofcreation").toUpperCase().endsWith(" " + text.substring(0, 3).toUpperCase() + text.substring(text.indexOf(" ")))) continue;
                        // getString throws JSONException when a key is missing, which ends the
                        // loop and keeps the entries already added.
                        title = jsonObject1.getString("Title");
                        classname = jsonObject1.getString("classname");
                        date = jsonObject1.getString("dateofcreation");
                        filename = jsonObject1.getString("filename");
                        description = jsonObject1.getString("Description");

                        // All four lists are appended together so their positions stay aligned for
                        // the adapter.
                        file.add(filename);
                        title_list.add(title);
                        date_list.add(date);
                        description_list.add(description);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply leaves the lists empty, so onPostExecute shows the "No File
                // Available" toast.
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

            Log.i("data", String.valueOf(title_list));
            // The adapter is still set when the list is empty, so the view clears instead of
            // keeping the previous month.
            if (title_list.isEmpty()) {
                Toast.makeText(WhatsApp_Activity.this, "No File Available! ", Toast.LENGTH_SHORT).show();
            }

            // A new adapter over the new lists is built on each load.
            adapter = new MyApp_Adapter(WhatsApp_Activity.this, file, title_list, date_list, description_list);
            photo_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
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
