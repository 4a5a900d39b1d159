/*
 * Lists the entries of one section, such as home work, class work, syllabus or circulars, fetched
 * as JSON from a web service, or passes straight on to a separate screen for messages, mail,
 * photos or WhatsApp_Activity. onCreate picks the section from the "id" extra, or from the
 * "keyname" extra when id is absent, then sets the title and builds the request url from the
 * session key and the stored customer id. The title set there later decides, inside the background
 * task, whether entries are filtered by the month in the header. The header holds text of the form
 * "<MONTH> <year>"; the arrows and the editable field change it, and each change reruns
 * checkNetwork, which either shows a retry dialog or starts GetHomeWorkList. The options menu adds
 * a badge whose count GetNotificationCount delivers through the shared notification_count field.
 */
package com.tech.pts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.adapter.HomeWork_Adapter;
import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;
import com.tech.util.UserSessionManager;

import java.lang.reflect.Method;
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

public class Homework_Activity extends AppCompatActivity {

    private ProgressDialog pDialog;
    private ListView listHomework;
    /**
     * One of five parallel lists, with date_list, description_list, class_list and file, where
     * index i of each describes the same row; onPreExecute replaces all five before each fetch and
     * onPostExecute passes them to the adapter together, so they must grow in step.
     */
    private ArrayList<String> title_list;
    HomeWork_Adapter adapter;
    LinearLayout calendr_headr;
    private ArrayList<String> date_list;
    private ArrayList<String> description_list;
    private ArrayList<String> class_list;
    /**
     * Scratch values rewritten for every JSON entry in the month filter: month and year come from
     * the header text, monthJson and yearJson from the entry's dateofcreation.
     */
    private String month, monthJson;
    private String year;
    private String yearJson;
    private String key;
    private String customerID;
    /**
     * Per-entry copies of the last JSON fields read; only the lists, not these fields, reach the
     * adapter.
     */
    private String title;
    private String classname;
    private String date;
    private String filename;
    private String description;
    private String text;
    private ArrayList<String> file;
    /**
     * Badge text view from the menu's action layout; it stays null until onCreateOptionsMenu runs,
     * and until then updateHotCount only stores the count.
     */
    private TextView notification;
    /**
     * Written by GetNotificationCount on its worker thread and read on the UI thread by the
     * delayed badge update and by onPostExecute.
     */
    private int notification_count = 0;
    UserSessionManager session;

    TextView header;
    EditText editHeader;

    ImageView back;
    ImageView forward;

    Handler handler;
    /**
     * Stays empty when no section case matches and for the cases that open another screen;
     * GetHomeWorkList then makes no request and an empty list is shown.
     */
    String url = "";
    String id = "", id_n = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.howe_work);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent_o = getIntent();

        session = new UserSessionManager(getApplicationContext());

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A customer id missing from the default preferences is null here, and string
        // concatenation then writes the text "null" into every url built below.
        key = session.getUserDetails().get("key");
        customerID = preferences.getString("customerId", null);
        id = intent_o.getStringExtra("id");

        // Without an "id" extra the numeric "keyname" extra selects the section; for example "12"
        // gives Home Work and "14" gives Class Work, the same sections the named ids select in the
        // else branch.
        if (id == null) {
            id_n = getIntent().getExtras().getString("keyname");
            switch (id_n) {
                case "12":
                    setTitle("Home Work");
                    url = GlobalVariables.HOME_WORK + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "14":
                    setTitle("Class Work");
                    url = GlobalVariables.CLASS_WORK + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "1":
                    setTitle("Question Bank");
                    url = GlobalVariables.QuestionBank + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "2":
                    setTitle("Syllabus");
                    url = GlobalVariables.Syllabus + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "4":
                    setTitle("Exam Schedule");
                    url = GlobalVariables.ExamSchedule + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "23":
                    setTitle("Study Material");
                    url = GlobalVariables.STUDYMATERIAL + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "3":
                    setTitle("Course Material");
                    url = GlobalVariables.CourseMaterial + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "7":
                    setTitle("Circular");
                    url = GlobalVariables.CIRCULAR + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "25":
                    setTitle("Assignment");
                    url = GlobalVariables.ASSIGNMENT + "License=" + key + "&Customer_Id=" + customerID;
                    break;

                // These codes open a dedicated screen with the customer id and key under
                // "customerId" and "skey" and finish this one; finish() does not end onCreate, so
                // the view setup and checkNetwork below still run with url left empty.
                case "17":
                    Intent intent_photo = new Intent(this, Photo_Gallary_Activity.class);
                    intent_photo.putExtra("customerId", customerID);
                    intent_photo.putExtra("skey", key);
                    startActivity(intent_photo);
                    finish();
                    break;
                case "27":
                    Intent intent_mail = new Intent(this, PersonalMail.class);
                    intent_mail.putExtra("customerId", customerID);
                    intent_mail.putExtra("skey", key);
                    startActivity(intent_mail);
                    finish();
                    break;

                case "24":
                    Intent intent = new Intent(this, Message_Activity.class);
                    intent.putExtra("customerId", customerID);
                    intent.putExtra("skey", key);
                    startActivity(intent);
                    finish();
                    break;
                case "22":
                    Intent intent_myApp = new Intent(this, WhatsApp_Activity.class);
                    intent_myApp.putExtra("customerId", customerID);
                    intent_myApp.putExtra("skey", key);
                    startActivity(intent_myApp);
                    finish();
                    break;
            }
        } else {
            // Named ids select the same sections as the numeric codes above; the logged id only
            // records which one was chosen.
            switch (id) {
                case "Home":
                    Log.i("id", id);
                    setTitle("Home Work");
                    url = GlobalVariables.HOME_WORK + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "Class":
                    Log.i("id", id);
                    setTitle("Class Work");
                    url = GlobalVariables.CLASS_WORK + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "Question":
                    Log.i("id", id);
                    setTitle("Question Bank");
                    url = GlobalVariables.QuestionBank + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "Syllabus":
                    Log.i("id", id);
                    setTitle("Syllabus");
                    url = GlobalVariables.Syllabus + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "Exam":
                    Log.i("id", id);
                    setTitle("Exam Schedule");
                    url = GlobalVariables.ExamSchedule + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "StudyM":
                    Log.i("id", id);
                    setTitle("Study Material");
                    url = GlobalVariables.STUDYMATERIAL + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "CourseM":
                    Log.i("id", id);
                    setTitle("Course Material");
                    url = GlobalVariables.CourseMaterial + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "Circular":
                    Log.i("id", id);
                    setTitle("Circular");
                    url = GlobalVariables.CIRCULAR + "License=" + key + "&Customer_Id=" + customerID;
                    break;
                case "Assignment":
                    Log.i("id", id);
                    setTitle("Assignment");
                    url = GlobalVariables.ASSIGNMENT + "License=" + key + "&Customer_Id=" + customerID;
                    break;


                // As with the numeric codes, these ids forward to another screen and finish this
                // one, leaving url empty for the rest of onCreate.
                case "Message":
                    Intent intent1 = new Intent(this, Message_Activity.class);
                    intent1.putExtra("customerId", customerID);
                    intent1.putExtra("skey", key);
                    startActivity(intent1);
                    finish();
                    break;
                case "MyApp":
                    Intent intent_myApp = new Intent(this, WhatsApp_Activity.class);
                    intent_myApp.putExtra("customerId", customerID);
                    intent_myApp.putExtra("skey", key);
                    startActivity(intent_myApp);
                    finish();
                    break;
                case "Mail":
                    Intent intent_mail = new Intent(this, PersonalMail.class);
                    intent_mail.putExtra("customerId", customerID);
                    intent_mail.putExtra("skey", key);
                    startActivity(intent_mail);
                    finish();
                    break;
                case "Photo":
                    Intent intent_photo = new Intent(this, Photo_Gallary_Activity.class);
                    intent_photo.putExtra("customerId", customerID);
                    intent_photo.putExtra("skey", key);
                    startActivity(intent_photo);
                    finish();
                    break;
            }
        }

        Log.i("value", id + "****" + customerID);


        listHomework = (ListView) findViewById(R.id.listView_homework);

        handler = new Handler();


        back = (ImageView) findViewById(R.id.left);
        forward = (ImageView) findViewById(R.id.right);
        editHeader = (EditText) findViewById(R.id.edit_header);
        header = (TextView) findViewById(R.id.header);

        calendr_headr=(LinearLayout)findViewById(R.id.header_calender);

        // Today's date is formatted as yyyy-MM-dd and parsed back by getMonth and getyear, so a
        // day in March yields "MARCH" followed by its year; the header and the editable field
        // start with the same text.
        String today = (String) DateFormat.format("yyyy-MM-dd", new java.util.Date().getTime());
        try {
            String month = getMonth(today);
            int year = getyear(today);
            editHeader.setText(month + " " + year);
            header.setText(editHeader.getText());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A typed value that fails MONTH_HEADER is first replaced by the shown header, so
        // getForward never meets malformed text. Both right-hand sides read the field before it
        // changes, so the header and the field end on the same next month before the list is
        // fetched again.
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                header.setText(getForward(editHeader.getText().toString()));
                editHeader.setText(getForward(editHeader.getText().toString()));
                checkNetwork();
            }
        });


        // Mirror of the forward arrow: invalid typed text is reset to the header, then both views
        // move one month back and the list is fetched again.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                header.setText(getBack(editHeader.getText().toString()));
                editHeader.setText(getBack(editHeader.getText().toString()));


                checkNetwork();
            }
        });

        // Tapping the header swaps it for the editable field. Typed text not in the
        // "<MonthName> <year>" form with one space is put back to the month shown before, as
        // getForward, getBack and the month filter parse only that form.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                header.setVisibility(View.GONE);
                editHeader.setVisibility(View.VISIBLE);
                header.setText(editHeader.getText());

            }
        });
        // Tapping the field confirms the typed month: invalid text is replaced by the previous
        // header, the views swap back, and the list is refetched for the month now shown.
        editHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editHeader.getText().toString().matches(GlobalVariables.MONTH_HEADER)) editHeader.setText(header.getText());
                header.setVisibility(View.VISIBLE);
                editHeader.setVisibility(View.GONE);
                header.setText(editHeader.getText());
                checkNetwork();
            }
        });

        checkNetwork();


    }

    /**
     * Parses a yyyy-MM-dd string and maps the zero-based Calendar.MONTH (0 for January, 11 for
     * December) to the upper-case English name that getBack and getForward switch on; input in
     * another format throws ParseException, which onCreate catches, leaving the header as laid
     * out.
     */
    private static String getMonth(String date) throws ParseException {
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        String monthname = null;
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
            default:
                break;
        }
        return monthname;
    }

    /**
     * Parses the same yyyy-MM-dd form as getMonth and returns the four-digit calendar year as an
     * int for the header.
     */
    private static int getyear(String date) throws ParseException {
        Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int year = cal.get(Calendar.YEAR);
        return year;
    }

    /**
     * Builds a fresh no-network dialog on every call. With no active network it shows the dialog
     * and returns, and Retry dismisses it and calls this method again, creating a new dialog per
     * attempt; with a network it starts a new GetHomeWorkList for the current url and header
     * month.
     */
    public void checkNetwork()
    {
        ConnectivityManager c = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo n = c.getActiveNetworkInfo();

        final Dialog dialog = new Dialog(Homework_Activity.this);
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
            return;
        }
        else{
            new GetHomeWorkList().execute();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 1000);
        }
    }

    /**
     * Splits the text at its first space, upper-cases the month part so any letter case matches,
     * and parses the rest as the year. JANUARY wraps to DECEMBER of the year before, so "January
     * 2024" gives "DECEMBER 2023". Text without a space or with a non-numeric year throws, and an
     * unknown month name yields "null" before the year, which is why callers check MONTH_HEADER
     * first.
     */
    private static String getBack(String textHeader) {
        String month = String.valueOf(textHeader.subSequence(0, textHeader.indexOf(" "))).toUpperCase();
        String monthname = null;
        int year = Integer.parseInt(String.valueOf(textHeader.subSequence(textHeader.indexOf(" ") + 1, textHeader.length())));

        switch (month) {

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
            case "DECEMBER":
                monthname = "NOVEMBER";
                break;

            default:
                break;
        }

        return monthname + " " + year;
    }

    /**
     * Same parsing as getBack but one month ahead; DECEMBER wraps to JANUARY of the next year, so
     * "December 2023" gives "JANUARY 2024".
     */
    private static String getForward(String textHeader) {
        String month = String.valueOf(textHeader.subSequence(0, textHeader.indexOf(" "))).toUpperCase();
        String monthname = null;
        int year = Integer.parseInt(String.valueOf(textHeader.subSequence(textHeader.indexOf(" ") + 1, textHeader.length())));

        switch (month) {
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
            case "DECEMBER":
                monthname = "JANUARY";
                ++year;
                break;

            default:
                break;
        }

        return monthname + " " + year;
    }


    /**
     * Fetches the section's JSON on a worker thread and fills the five parallel lists, then hands
     * them to a new adapter on the UI thread.
     */
    private class GetHomeWorkList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(Homework_Activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

            file = new ArrayList<String>();
            class_list = new ArrayList<String>();
            title_list = new ArrayList<String>();
            date_list = new ArrayList<String>();
            description_list = new ArrayList<String>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // An empty url, left by the forwarding cases or by an unmatched section code, skips
            // the request, so the adapter receives five empty lists.
            if (!url.equals(""))
            {
                // Making a request to url and getting response
                String jsonStr = sh.makeServiceCall(url, 1);

                if (jsonStr != null) {
                    try {

                        // Anything before the first '[' is dropped so the array can be parsed; if
                        // there is no '[', indexOf returns -1 and Math.max keeps the whole string,
                        // so "x[...]" becomes "[...]" and a bare array passes through unchanged.
                        String news = jsonStr.substring(
                                Math.max(0, jsonStr.indexOf("[")));
                        JSONArray json = new JSONArray(news);


                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject = json.getJSONObject(i);

                            // These sections list every entry; the others are filtered by the month shown in the header
                            if (getTitle().equals("Assignment") || getTitle().equals("Study Material") || getTitle().equals("Question Bank") || getTitle().equals("Syllabus") || getTitle().equals("Exam Schedule") || getTitle().equals("Course Material") || getTitle().equals("Circular")) {
                                // Views may only be changed on the UI thread, so the calendar
                                // header is hidden through runOnUiThread; this is posted once per
                                // entry, and an empty array leaves the header's visibility as it
                                // was.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        calendr_headr.setVisibility(View.GONE);
                                    }
                                });
                                // getString throws JSONException when a key is missing, which ends
                                // the loop; rows already added stay in the lists and are shown.
                                title = jsonObject.getString("Title");
                                classname = jsonObject.getString("classname");
                                date = jsonObject.getString("dateofcreation");
                                filename = jsonObject.getString("filename");
                                description = jsonObject.getString("Description");

                                file.add(filename);
                                title_list.add(title);
                                date_list.add(date);
                                class_list.add(classname);
                                description_list.add(description);

                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For month-filtered sections the calendar header is made
                                        // visible so the user can step between months.
                                        calendr_headr.setVisibility(View.VISIBLE);
                                    }
                                });

                                // dateofcreation is read as space-separated parts: the text
                                // between the first and last space becomes monthJson and the text
                                // after the last space becomes yearJson, so "<day> Mar <year>"
                                // gives "Mar". With only one space both indexes are equal,
                                // monthJson is empty, and the entry never matches.
                                int space1 = jsonObject.getString("dateofcreation").indexOf(" ");
                                int space2 = jsonObject.getString("dateofcreation").lastIndexOf(" ");
                                int length = jsonObject.getString("dateofcreation").length();

                                text = header.getText().toString();
                                monthJson = jsonObject.getString("dateofcreation").substring(space1 + 1, space2);
                                yearJson = jsonObject.getString("dateofcreation").substring(space2 + 1, length);
                                month = String.valueOf(text.subSequence(0, text.indexOf(" ")));
                                year = String.valueOf(text.subSequence(text.indexOf(" ") + 1, text.length()));

                                // Only the first three letters of the header month are compared,
                                // ignoring case, so "MARCH" becomes "MAR" and matches "Mar". The
                                // year is compared as text, so it must equal the header's year
                                // exactly.
                                if (month.substring(0, 3).equalsIgnoreCase(monthJson) && year.equalsIgnoreCase(yearJson)) {
                                    title = jsonObject.getString("Title");
                                    classname = jsonObject.getString("classname");
                                    date = jsonObject.getString("dateofcreation");
                                    filename = jsonObject.getString("filename");
                                    description = jsonObject.getString("Description");

                                    file.add(filename);
                                    title_list.add(title);
                                    date_list.add(date);
                                    class_list.add(classname);
                                    description_list.add(description);
                                }
                            }

                        }

                    } catch (final JSONException e) {
                        // On a parse failure the stack trace is printed and the rows collected so
                        // far are still shown.
                        e.printStackTrace();
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();

            if(title_list.isEmpty())
            {
            }
            // A new adapter is built on every fetch with the lists in this argument order; if
            // nothing matched, the list view simply shows no rows.
            adapter = new HomeWork_Adapter(Homework_Activity.this, file, title_list, date_list, description_list, class_list);
            listHomework.setAdapter(adapter);
        }

    }

    /**
     * Stores the count even when the badge view is not yet there, so a later call can show it.
     * Zero hides the badge with INVISIBLE, which keeps its space in the layout; any other value
     * shows the number. The change is posted through runOnUiThread, so this may be called from any
     * thread.
     */
    public void updateHotCount(final int new_number) {
        notification_count = new_number;
        if (notification == null) return;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.listing_menu, menu);

        // The count is fetched asynchronously and shown when it arrives. The badge is also set two
        // seconds after the menu is built, with whatever notification_count holds by then.
        new GetNotificationCount().execute();

        // The action view of the global item holds the badge text view that updateHotCount writes
        // to.
        final View menu_global = menu.findItem(R.id.global).getActionView();
        notification = (TextView) menu_global.findViewById(R.id.notific);


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("count", String.valueOf(notification_count));
                updateHotCount(notification_count);
            }
        }, 2000);


        // Tapping the badge view opens GlobalNotification with the key and customer id.
        new MyMenuItemStuffListener(menu_global, "Show hot message") {
            @Override
            public void onClick(View v) {
                Intent global_activity = new Intent(Homework_Activity.this, GlobalNotification.class);
                global_activity.putExtra("key", key);
                global_activity.putExtra("customerId", customerID);
                startActivity(global_activity);
            }
        };


        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here; any other item goes to the default handling and
        // its result is returned.
        boolean flag = true;

        switch (item.getItemId()) {

            case R.id.profile:
                Intent intent6 = new Intent(getApplicationContext(), Profile_Activity.class);
                intent6.putExtra("customerId", customerID);
                intent6.putExtra("skey", key);
                startActivity(intent6);
                break;
            case R.id.feedback:
                Intent intent7 = new Intent(getApplicationContext(), FeedBack_Activity.class);
                intent7.putExtra("customerId", customerID);
                intent7.putExtra("skey", key);
                startActivity(intent7);
                break;
            case R.id.chng_pass:
                Intent intent8 = new Intent(getApplicationContext(), ChangePasword_Activity.class);
                intent8.putExtra("customerId", customerID);
                intent8.putExtra("skey", key);
                startActivity(intent8);
                break;

            case R.id.logout:
                // The session is cleared and the home screen is launched with
                // FLAG_ACTIVITY_CLEAR_TOP.
                session.logoutUser();

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.share:
                // Shares a plain-text install message through the system chooser, so the user
                // picks the receiving app.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=syrarel.com";
                i.putExtra(Intent.EXTRA_TEXT, "Install this app from\n" + link);
                startActivity(Intent.createChooser(i, "Share link:"));
                break;

            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * Fetches the notification total on a worker thread into notification_count and then refreshes
     * the badge.
     */
    private class GetNotificationCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            String url = GlobalVariables.NotificationCount + "License=" + key + "&Customer_Id=" + customerID;

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {

                    // Unlike GetHomeWorkList, the response is parsed as an array from its first
                    // character, so any leading text makes this throw and leaves the count
                    // unchanged.
                    JSONArray json = new JSONArray(jsonStr);

                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonObject1 = json.getJSONObject(i);


                        // Each object overwrites the count, so the last one wins:
                        // [{"Total":3},{"Total":5}] gives 5. An empty array or a failed request
                        // leaves the previous value.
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
            // Runs on the UI thread after the fetch, so the badge shows the new count as soon as
            // it arrives, independent of the two-second delayed update.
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
