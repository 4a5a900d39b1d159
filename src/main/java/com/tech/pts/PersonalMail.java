/*
 * Shows one calendar month of personal mails from a server and lets the user move between months.
 * The month lives as "MONTH year" text in two views: a label and an edit field, with only one
 * visible at a time. The arrows, the edit field and checkNetwork each start GETPERSONALMAIL. That
 * task downloads every mail, keeps those whose creation date ends with the label's month and year,
 * and passes them as HomeWork_Bean items to a PersonalMail_Adapter. The options menu adds a
 * notification badge, filled by GetNotificationCount and by a delayed refresh, plus share,
 * profile, feedback, password and logout actions.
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

import com.tech.adapter.PersonalMail_Adapter;
import com.tech.bean.HomeWork_Bean;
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

/**
 * The license key and customer id come from the launching Intent under "skey" and "customerId".
 * They go into both server queries and into the extras of the screens this activity opens.
 */
public class PersonalMail extends AppCompatActivity {
    private ListView photo_list;
    /**
     * The five mail fields are overwritten for each kept mail while the background loop runs.
     * After a fetch they hold the last kept mail, and key holds the license from the "skey" extra.
     */
    private String date, filename, title, classname, description, key;
    String customerID;
    PersonalMail_Adapter adapter;
    /**
     * Replaced with a fresh list at the start of each fetch, then handed to a new adapter when the
     * fetch ends.
     */
    ArrayList<HomeWork_Bean> arrayList;
    private ProgressDialog pDialog;
    /**
     * Gets the file name of each kept mail, in the same order as arrayList.
     */
    private ArrayList<String> file;
    ImageView forward, back;
    /**
     * The edit field and the header label carry the same "MONTH year" text. The label's text is
     * the filter the mail fetch reads.
     */
    EditText editHeader;
    TextView header;
    Handler handler;
    private TextView notification;
    /**
     * Last known unread count. The notification task writes it in the background, and the badge
     * refresh reads it on the UI thread.
     */
    private int notification_count = 0;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalmail);
        photo_list = (ListView) findViewById(R.id.listView_personalmail);
        arrayList = new ArrayList<HomeWork_Bean>();
        customerID = getIntent().getStringExtra("customerId");
        key = getIntent().getStringExtra("skey");
        setTitle("Personal Mail");
        back = (ImageView) findViewById(R.id.left);
        forward = (ImageView) findViewById(R.id.right);
        editHeader = (EditText) findViewById(R.id.edit_header);
        header = (TextView) findViewById(R.id.header);

        // Used only to post the delayed badge refresh in onCreateOptionsMenu.
        handler = new Handler();
//-------------------------------month-----------
        String str = (String) DateFormat.format("yyyy-MM-dd", new Date().getTime());
        try {
            // Starts on the current month. Today's date is formatted as yyyy-MM-dd and parsed
            // back, so a day in March gives "MARCH" followed by its year.
            editHeader.setText(getMonth(str) + " " + getyear(str));
            header.setText(editHeader.getText());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid typed text is put back to the label's month first, so getForward gets
                // the "MONTH year" form it splits on.
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                // Both views move to the next month, so "DECEMBER y" becomes "JANUARY y+1" in
                // each.
                header.setText(getForward(editHeader.getText().toString()));
                editHeader.setText(getForward(editHeader.getText().toString()));
                // The list is fetched again for the new month straight away, without the network
                // check the edit-field path goes through.
                new GETPERSONALMAIL().execute();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                header.setText(getBack(editHeader.getText().toString()));
                editHeader.setText(getBack(editHeader.getText().toString()));
                new GETPERSONALMAIL().execute();
            }
        });
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label swaps it for the edit field so a month can be typed.
                header.setVisibility(View.GONE);
                editHeader.setVisibility(View.VISIBLE);
                header.setText(editHeader.getText());
            }
        });
        editHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text not in the "MONTH year" form is put back to the month shown before.
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                // Confirming the edit field swaps back to the label and copies the text over.
                // Because the fetch filters on the label's text, the copy must happen before
                // checkNetwork starts it.
                header.setVisibility(View.VISIBLE);
                editHeader.setVisibility(View.GONE);
                header.setText(editHeader.getText());
                checkNetwork();
            }
        });
        //-------------------------------month-----------
        checkNetwork();
    }
    /**
     * Splits the text at its first space: the part before it is uppercased as the month, and the
     * rest is parsed as the year. It returns the previous month, and JANUARY wraps to DECEMBER of
     * year minus one. Text with no space throws StringIndexOutOfBoundsException, and a non-numeric
     * year throws NumberFormatException.
     */
    private static String getBack(String textHeader) {
        String upperMonth = String.valueOf(textHeader.subSequence(0, textHeader.indexOf(" "))).toUpperCase();
        int year = Integer.parseInt((String) textHeader.subSequence(textHeader.indexOf(" ") + 1, textHeader.length()));
        // If the month matches none of the twelve cases this stays null, and the result reads
        // "null" followed by the year.
        String monthname = null;
        switch (upperMonth) {
            case "DECEMBER":
                monthname = "NOVEMBER";
                break;
            case "JANUARY":
                monthname = "DECEMBER";
                --year;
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
        return monthname + " " + year;
    }
    /**
     * Mirror of getBack for the following month. DECEMBER wraps to JANUARY of year plus one, and
     * it has the same parsing failures and the same "null" result for an unknown month.
     */
    private static String getForward(String textHeader) {
        String upperMonth = String.valueOf(textHeader.subSequence(0, textHeader.indexOf(" "))).toUpperCase();
        int year = Integer.parseInt((String) textHeader.subSequence(textHeader.indexOf(" ") + 1, textHeader.length()));
        String monthname = null;
        switch (upperMonth) {
            case "DECEMBER":
                monthname = "JANUARY";
                ++year;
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
        return monthname + " " + year;
    }
    /**
     * Parses the yyyy-MM-dd string and maps Calendar's 0-based month to an uppercase English name.
     * These are the same names getBack and getForward switch on, so index 11 gives "DECEMBER".
     */
    private static String getMonth(String date) throws ParseException {
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        String monthname = null;
        int month = cal.get(Calendar.MONTH);// 0-based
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
     * Parses the same yyyy-MM-dd form and returns its four-field calendar year as an int.
     */
    private static int getyear(String date) throws ParseException {
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int year = cal.get(Calendar.YEAR);
        return year;
    }
    /**
     * Fetches the mails when there is an active network. Otherwise it shows a no-connection
     * dialog. Only a null active network counts as offline.
     */
    public void checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A new dialog is built on every call, including each retry.
        final Dialog dialog = new Dialog(PersonalMail.this);
        dialog.getWindow();
        // The title bar has to be removed before setContentView, or Android rejects the window
        // feature request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_wifi_activity);
        Button retry = (Button) dialog.findViewById(R.id.button1);
        // Retry closes this dialog and checks again. That either shows a fresh dialog or starts
        // the fetch.
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkNetwork();
            }
        });
        if (networkInfo == null) {
            dialog.show();
        } else {
            new GETPERSONALMAIL().execute();
        }
    }
    //--------------------------------------------------------------------------------------------------------------//

    public void updateHotCount(final int new_number) {
        // The count is stored even before the badge view exists, so a later refresh can still show
        // it.
        notification_count = new_number;
        // The badge view is null until onCreateOptionsMenu finds it in the menu's action view.
        if (notification == null)
            return;
        // Posting to the UI thread lets background code or the handler call this method safely.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A count of zero hides the badge. Any other value is shown as its decimal text,
                // so 3 shows "3".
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
        getMenuInflater().inflate(R.menu.listing_menu, menu);

        // This task writes notification_count in the background and shows it on the badge when
        // done. The badge also reads it after a fixed 2000 ms delay.
        new GetNotificationCount().execute();

        // The action view of the global item holds the badge TextView that updateHotCount writes
        // to.
        View menu_global = menu.findItem(R.id.global).getActionView();
        notification = (TextView) menu_global.findViewById(R.id.notific);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.i("count", String.valueOf(notification_count));
                updateHotCount(notification_count);
            }
        }, 2000);


        // The overridden onClick opens GlobalNotification, passing the license under "key" rather
        // than "skey", together with the customer id.
        new MyMenuItemStuffListener(menu_global, "Show hot message") {
            @Override
            public void onClick(View v) {
                Intent global_activity = new Intent(PersonalMail.this, GlobalNotification.class);
                global_activity.putExtra("key", key);
                global_activity.putExtra("customerId", customerID);
                startActivity(global_activity);
            }
        };
        return super.onCreateOptionsMenu(menu);
    }

    //-------------------------------------------notification-----------------------------------------------------//
    private class GetNotificationCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            // The license and customer id are appended to the query without URL encoding.
            String url = GlobalVariables.NotificationCount + "License=" + key + "&Customer_Id=" + customerID;
            String jsonStr = sh.makeServiceCall(url, 1);
            if (jsonStr != null) {
                try {
                    JSONArray json = new JSONArray(jsonStr);
                    // Each element overwrites the count, so the last element's "Total" wins. An
                    // empty array leaves the previous count in place.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject1 = json.getJSONObject(i);
                        notification_count = jsonObject1.getInt("Total");
                    }
                } catch (JSONException e) {
                    // On malformed JSON the count keeps whatever value it had before.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once the background call returns, whether or not it gave data.
            updateHotCount(notification_count);
        }
    }
    //--------------------------------------share---------------------------------------------------//
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.share:
                // Opens the system chooser with a plain-text message that contains the app's store
                // link.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=syrarel.com";
                i.putExtra(Intent.EXTRA_TEXT, "Install this app from\n" + link);
                startActivity(Intent.createChooser(i, "Share link:"));
                result = true;
                break;
            case R.id.profile:
                // Profile, feedback and change-password screens each get the customer id and
                // license under "customerId" and "skey".
                Intent intent6 = new Intent(getApplicationContext(), Profile_Activity.class);
                intent6.putExtra("customerId", customerID);
                intent6.putExtra("skey", key);
                startActivity(intent6);
                result = true;
                break;
            case R.id.feedback:
                Intent intent7 = new Intent(getApplicationContext(), FeedBack_Activity.class);
                intent7.putExtra("customerId", customerID);
                intent7.putExtra("skey", key);
                startActivity(intent7);
                result = true;
                break;
            case R.id.chng_pass:
                Intent intent8 = new Intent(getApplicationContext(), ChangePasword_Activity.class);
                intent8.putExtra("customerId", customerID);
                intent8.putExtra("skey", key);
                startActivity(intent8);
                result = true;
                break;
            case R.id.logout:
                // Logs out through the session manager, then sends the user to the home screen.
                // The code here does not finish this activity.
                UserSessionManager session = new UserSessionManager(getApplicationContext());
                session.logoutUser();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                result = true;
                break;
            default:
                // Items not handled above go to the superclass, which reports whether it consumed
                // them.
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private class GETPERSONALMAIL extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on the UI thread before doInBackground. It gives each fetch empty lists, so results
         * from an earlier month never mix in.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(PersonalMail.this);
            pDialog.setMessage("Please wait...");
            // The dialog cannot be cancelled by the user and is closed in onPostExecute, or when
            // the screen goes.
            pDialog.setCancelable(false);
            pDialog.show();
            file = new ArrayList<String>();
            arrayList = new ArrayList<HomeWork_Bean>();
        }

        protected Void doInBackground(Void... params) {
            ServiceHandler sh = new ServiceHandler();
            // Every mail for the customer is requested, and the month filter is applied on the
            // device below.
            String url = GlobalVariables.PERSONALMAIL + "License=" + key + "&Customer_Id=" + customerID;
            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    // Any text before the first '[' is dropped so the rest parses as a JSON array.
                    // A response without '[' is parsed whole, and fails as JSON.
                    String news = jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));
                    JSONArray json = new JSONArray(news);
                    for (int i = 0; i < json.length(); i++) {

                        JSONObject jsonObject1 = json.getJSONObject(i);
                        // Only mails of the month shown in the header are kept, e.g. "09 Dec 2026"
                        // under "DECEMBER 2026".
                        String text = header.getText().toString();
                        // For a label of "DECEMBER y", the first three letters give "DEC" and the
                        // text from the space gives " y". The uppercased creation date must
                        // therefore end with " DEC y", or the mail is skipped.
                        if (!jsonObject1.getString("dateofcreation").toUpperCase().endsWith(" " + text.substring(0, 3).toUpperCase() + text.substring(text.indexOf(" ")))) continue;
                        HomeWork_Bean bean = new HomeWork_Bean();

                        title = jsonObject1.getString("Title");
                        // Personal mails have no class, so the bean's class name is always set to
                        // the empty string.
                        classname = "";
                        date = jsonObject1.getString("dateofcreation");

                        filename = jsonObject1.getString("filename");
                        description = jsonObject1.getString("Description");

                        bean.sethTitile(title);
                        bean.sethClassName(classname);
                        bean.setHdateofcreation(date);
                        bean.setHfileName(filename);
                        bean.sethDescription(description);

                        // file and arrayList grow together, so index i in one matches index i in
                        // the other.
                        file.add(filename);
                        arrayList.add(bean);
                    }
                } catch (JSONException e) {
                    // A JSON error stops the loop, and any mails kept before the bad element are
                    // still shown.
                    e.printStackTrace();
                }
            } else {
                // With no response, the lists stay empty and the screen shows an empty list.
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }


        /**
         * Runs on the UI thread once doInBackground returns, so the progress dialog and the list
         * can be touched here.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // A new adapter is built over the freshly filled list every time, replacing the one
            // from the previous month.
            adapter = new PersonalMail_Adapter(PersonalMail.this, arrayList);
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
