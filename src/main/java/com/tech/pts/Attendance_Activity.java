/*
 * Shows one customer's attendance on a month calendar and counts each kind of day for a chosen
 * month. On start it checks for a network. GetAttendanceList then fetches records in the
 * background into parallel lists of colour, day, year and month name. Afterwards the names become
 * zero-based month numbers, every record's day is selected and circled in its colour, and
 * getDateColor_count fills eight counters for today's month. Paging the calendar reruns the count
 * through getDateColor_count2 for the shown month, while the options menu shows a badge fed by
 * GetNotificationCount and opens other screens with the customer id and key.
 */
package com.tech.pts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.tech.util.GlobalVariables;
import com.tech.util.ServiceHandler;
import com.tech.util.UserSessionManager;

import java.util.ArrayList;

import syrarel.com.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attendance_Activity extends AppCompatActivity {


    /**
     * Static, so the one session built in onCreate is held by the class; logout in the menu goes
     * through it.
     */
    public static UserSessionManager session;
    /**
     * One counter view per kind of day; each shows the count for a single month and year, never a
     * total over all records.
     */
    TextView present,absent,hdl,holiday,leave,late,pre_leave,not_mark;
    MaterialCalendarView simpleCalendarView;
    /**
     * Parallel lists indexed by record: entry i of color_list, day, year and month_name comes from
     * the i-th JSON record, and month gets its entries only when onPostExecute converts the names.
     */
    ArrayList<String> month_name,color_list;
    ArrayList<Integer> day,month,year;
    private String customerID,key,Date,status,monthname,color;
    private ProgressDialog pDialog;
    /**
     * Holds the last Total read from the server and stays 0 until one arrives; updateHotCount
     * hides the badge for 0.
     */
    private int notification_count = 0;
    private TextView notification;
    /**
     * Main-thread handler used for the delayed progress dismissal and the delayed badge refresh.
     */
    Handler handler;


    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance);


        handler=new Handler();
        simpleCalendarView = (MaterialCalendarView)findViewById(R.id.calendarView);


        present=(TextView)findViewById(R.id.present);
        absent=(TextView)findViewById(R.id.absent);
        holiday=(TextView)findViewById(R.id.holiday);
        hdl=(TextView)findViewById(R.id.hdl);
        pre_leave=(TextView)findViewById(R.id.prepratoryLeave);
        late=(TextView)findViewById(R.id.lc);
        leave=(TextView)findViewById(R.id.leave);
        not_mark=(TextView)findViewById(R.id.not_marked);


        // Days are selected only so that a decorator's circle can show; a selected day whose
        // colour matches no decorator keeps this gray selection.
        simpleCalendarView.setSelectionColor(Color.GRAY);
        // Limits paging to a fixed range; CalendarDay months are zero-based here, so 11 is
        // December and 0 is January.
        simpleCalendarView.state().edit().setMaximumDate(CalendarDay.from(2020,11,31))
                .setMinimumDate(CalendarDay.from(2015,0,1)).commit();

        session = new UserSessionManager(getApplicationContext());
        // Both extras go unchanged into every request URL and to the screens opened from the menu.
        customerID=getIntent().getStringExtra("customerId");
        key=getIntent().getStringExtra("skey");

        setTitle("Attendance");

       // Loading starts here, so the calendar stays empty until a network is found.
       checkNetwork();

    }



    /**
     * With no active network it shows a retry dialog; retry dismisses it and calls checkNetwork
     * again, which builds a fresh dialog each time, so loading waits until a network exists. With
     * a network it starts GetAttendanceList at once.
     */
    public  void checkNetwork()
    {
        ConnectivityManager c = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo n = c.getActiveNetworkInfo();
        final Dialog dialog=new Dialog(this);
        dialog.getWindow();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_wifi_activity);

        Button retry=(Button)dialog.findViewById(R.id.button1);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                checkNetwork();
            }
        });
        // getActiveNetworkInfo returns null when no network is active.
        if (n == null) {
            dialog.show();        }
        else{
            new GetAttendanceList().execute();
        }
    }




    /**
     * Fetches the records off the main thread. onPreExecute runs first and replaces all five lists
     * with empty ones, so a new run never appends to old data; onPostExecute reads them only after
     * doInBackground has filled them.
     */
    private class GetAttendanceList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Attendance_Activity.this);
            pDialog.setMessage("Please wait...\n It will take 1 min.. \n Please don't touch on screen...");

            // Not cancelable, so the dialog stays up while the lists are being filled.
            pDialog.setCancelable(false);
            pDialog.show();
            color_list = new ArrayList<>();
            month_name = new ArrayList<>();

            month = new ArrayList<>();
            year = new ArrayList<>();


            day = new ArrayList<>();



        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();
            // The key and customer id are appended straight onto the base URL as the License and
            // Customer_Id query values.
            String url=GlobalVariables.ATTENDANCE_LIST+"License="+key+"&Customer_Id="+customerID;
            Log.i("urla", url);

            String jsonStr = sh.makeServiceCall(url, 1);
            // An empty body shows a toast, which must run on the main thread, hence runOnUiThread;
            // a null body is only logged. In both cases the lists stay empty and the calendar
            // shows nothing.
            if (jsonStr != null && jsonStr.equalsIgnoreCase("")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"Server Not Found",Toast.LENGTH_LONG).show();
                    }
                });
            }else {
                if (jsonStr != null) {
                    try {
                        // Parsing starts at the first '['. If there is none, indexOf gives -1 and
                        // Math.max turns it into 0, so the whole string is parsed.
                        String news=jsonStr.substring(Math.max(0, jsonStr.indexOf("[")));
                        JSONArray json = new JSONArray(news);

                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject1 = json.getJSONObject(i);


                            color_list.add(jsonObject1.getString("Color"));

                            // Day is taken from the first two characters, year from the last four
                            day.add(Integer.parseInt(jsonObject1.getString("DateofAttendance").substring(0,2)));
                            // For a value that begins with 09 and ends in four year digits, day
                            // gets 9 and year gets those four digits as a number. The month comes
                            // from MonthName instead.
                            year.add(Integer.parseInt(jsonObject1.getString("DateofAttendance").substring(jsonObject1.getString("DateofAttendance").length()-4,jsonObject1.getString("DateofAttendance").length())));

                            month_name.add(jsonObject1.getString("MonthName"));

                        }



                    } catch (JSONException e) {
                        // A malformed record stops the loop; records read before it stay in the
                        // lists.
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
            // The dismissal waits 200 ms on the handler, so the dialog stays up while the calendar
            // is decorated below.
            if (pDialog.isShowing())

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                    }
                }, 200);

            // Map month names to zero-based calendar months
            for(int i=0;i<month_name.size();i++){
                String monthname=month_name.get(i);

                // Only upper-case names match here, unlike the colour checks that ignore case; any
                // other name adds nothing to month.
                switch (monthname){
                    case "JANUARY":month.add(0);break;
                    case "FEBRUARY":month.add(1);break;
                    case "MARCH":month.add(2);break;
                    case "APRIL":month.add(3);break;
                    case "MAY":month.add(4);break;
                    case "JUNE":month.add(5);break;
                    case "JULY":month.add(6);break;
                    case "AUGUST":month.add(7);break;
                    case "SEPTEMBER":month.add(8);break;
                    case "OCTOBER":month.add(9);break;
                    case "NOVEMBER":month.add(10);break;
                    case "DECEMBER":month.add(11);break;
                }

            }


            // Fills the counters for today's month before any paging.
            getDateColor_count(month);


            // Registered only after the lists are filled, so every page change recounts from
            // complete data for the month now shown.
            simpleCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
                @Override
                public void onMonthChanged(final MaterialCalendarView widget, final CalendarDay date) {



                    getDateColor_count2((date.getMonth()),date.getYear(),month);
                }


            });


        }

    }




    /**
     * Walks every record, selects its day and adds a CircleDecorator in the drawable for its
     * colour, so days in all months are drawn. It adds to a counter only when the record's month
     * and year equal today's. A record with a colour outside the eight checked is selected but
     * neither circled nor counted. The loop bound comes from the month argument while elements are
     * read from the fields; the only call passes the field itself.
     */
    private void getDateColor_count(ArrayList<Integer> month) {



        // Counters are local and start at 0, so each call replaces the shown numbers rather than
        // adding to them.
        int absent_=0,present_=0,leave_=0,hdl_=0,not_markd=0,holiday_=0,late_=0,preLeave_=0;

        for(int i=0;i<month.size();i++){

            // A decorator's selection drawable shows only on a selected day, which is why each day
            // is selected before it is decorated.
            simpleCalendarView.setDateSelected(CalendarDay.from(year.get(i),this.month.get(i),day.get(i)),true);

            // Colours map to counters as RED absent, DarkRed not_mark, Yellow leave, GREEN
            // present, Blue pre_leave, Pink hdl, Purple late, Brown holiday. Each check runs
            // independently, but since the eight names differ even ignoring case, a record matches
            // at most one.
            if(color_list.get(i).equalsIgnoreCase("RED")){
                // Only records in the current calendar month and year are counted.
                if(((CalendarDay.today()).getMonth())==this.month.get(i) && CalendarDay.today().getYear()==year.get(i)){
                    absent_++;

                }

                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("DarkRed")){
                if(((CalendarDay.today()).getMonth())==this.month.get(i) && CalendarDay.today().getYear()==year.get(i)){
                    not_markd++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_dark_red, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("Yellow")){
                if(((CalendarDay.today()).getMonth())==this.month.get(i) && CalendarDay.today().getYear()==year.get(i)){
                    leave_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_yellow, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("GREEN")){
                if(((CalendarDay.today()).getMonth())==this.month.get(i) && CalendarDay.today().getYear()==year.get(i)){
                    present_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_green, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("Blue")){
                if(((CalendarDay.today()).getMonth())==this.month.get(i) && CalendarDay.today().getYear()==year.get(i)){
                    preLeave_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_blue, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("Pink")){
                if(((CalendarDay.today()).getMonth())==this.month.get(i) && CalendarDay.today().getYear()==year.get(i)){
                    hdl_++;
                }simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_pink, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("Purple")){
                if(((CalendarDay.today()).getMonth())==this.month.get(i) && CalendarDay.today().getYear()==year.get(i)){
                    late_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_purple, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("Brown")){
                if(((CalendarDay.today()).getMonth())==this.month.get(i) && CalendarDay.today().getYear()==year.get(i)){
                    holiday_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_brown, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
        }


        // All eight views are rewritten, so a kind with no records this month shows 0.
        present.setText(String.valueOf(present_));
        pre_leave.setText(String.valueOf(preLeave_));
        hdl.setText(String.valueOf(hdl_));
        holiday.setText(String.valueOf(holiday_));
        late.setText(String.valueOf(late_));
        leave.setText(String.valueOf(leave_));
        absent.setText(String.valueOf(absent_));
        not_mark.setText(String.valueOf(not_markd));



    }

    /**
     * Runs the same pass as getDateColor_count, but counts records whose month and year equal the
     * given ones, taken from the page the calendar now shows. For example, paging to a page whose
     * CalendarDay month is 2 counts only records whose MonthName was MARCH and whose year equals
     * that page's year.
     */
    private void  getDateColor_count2(int dateMonth,int dateYear,ArrayList<Integer> month){

        int absent_=0,present_=0,leave_=0,hdl_=0,not_markd=0,holiday_=0,late_=0,preLeave_=0;



        for(int i=0;i<month.size();i++){

            // Selection and decorators are applied again for every record, not only for the shown
            // month.
            simpleCalendarView.setDateSelected(CalendarDay.from(year.get(i),this.month.get(i),day.get(i)),true);

            if(color_list.get(i).equalsIgnoreCase("RED")){
                // dateMonth comes from the calendar and is zero-based like the month list, so the
                // two compare directly. The year must match too.
                if(dateMonth==this.month.get(i) && dateYear==year.get(i)){
                    absent_++;

                }

                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));
            }
            if(color_list.get(i).equalsIgnoreCase("DarkRed")){
                if(dateMonth==this.month.get(i) && dateYear==year.get(i)){
                    not_markd++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_dark_red, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }if(color_list.get(i).equalsIgnoreCase("Yellow")){
                if(dateMonth==this.month.get(i) && dateYear==year.get(i)){
                    leave_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_yellow, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }if(color_list.get(i).equalsIgnoreCase("GREEN")){
                if(dateMonth==this.month.get(i) && dateYear==year.get(i)){
                    present_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_green, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }if(color_list.get(i).equalsIgnoreCase("Blue")){
                if(dateMonth==this.month.get(i) && dateYear==year.get(i)){
                    preLeave_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_blue, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("Pink")){
                if(dateMonth==this.month.get(i) && dateYear==year.get(i)){
                    hdl_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_pink, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("Purple")){
                if(dateMonth==this.month.get(i) && dateYear==year.get(i)){
                    late_++;
                }
                simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_purple, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
            if(color_list.get(i).equalsIgnoreCase("Brown")){
                if(dateMonth==this.month.get(i) && dateYear==year.get(i)){
                    holiday_++;
                }simpleCalendarView.addDecorator(new CircleDecorator(this, R.drawable.circle_brown, CalendarDay.from(year.get(i),this.month.get(i),day.get(i))));

            }
        }

        // Views are set even when every count is 0, which clears the previous page's numbers.
        present.setText(String.valueOf(present_));
        pre_leave.setText(String.valueOf(preLeave_));

        hdl.setText(String.valueOf(hdl_));
        holiday.setText(String.valueOf(holiday_));
        late.setText(String.valueOf(late_));

        leave.setText(String.valueOf(leave_));

        absent.setText(String.valueOf(absent_));
        not_mark.setText(String.valueOf(not_markd));

    }




    /**
     * Decorates exactly one day: shouldDecorate matches only the CalendarDay it was built with,
     * and decorate gives that day white text over the coloured drawable as its selection
     * background. The drawable is loaded once, in the constructor.
     */
    public class CircleDecorator implements DayViewDecorator {
        private CalendarDay dates;
        private Drawable drawable;

        public CircleDecorator(Context context, int drawableResId, CalendarDay dates) {
            drawable = ContextCompat.getDrawable(context, drawableResId);
            this.dates = dates;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // Matching a single day means every record needs its own decorator.
            return dates.equals(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(Color.WHITE));
            view.setSelectionDrawable(this.drawable);
        }
    }

    /**
     * Stores the count first, so the delayed refresh in onCreateOptionsMenu can reuse it, and
     * returns early while the badge view has not been found. A count of 0 hides the badge; any
     * other number is shown as text.
     */
    public void updateHotCount(final int new_number) {
        notification_count = new_number;
        if (notification == null) return;
        Attendance_Activity.this.runOnUiThread(new Runnable() {
            @Override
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

    /**
     * The count request starts before notification is assigned, but its onPostExecute runs on the
     * main thread only after this method returns, so updateHotCount then finds the badge.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.listing_menu, menu);
        new GetNotificationCount().execute();
        View menu_global = menu.findItem(R.id.global).getActionView();
        notification = (TextView) menu_global.findViewById(R.id.notific);
        // The badge reads notification_count two seconds later, and again when
        // GetNotificationCount finishes, so a slower response is still shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("count", String.valueOf(notification_count));
                updateHotCount(notification_count);
            }
        }, 2000);
        // The badge opens GlobalNotification and passes the key under the extra name key, while
        // the other screens get it as skey.
        new MyMenuItemStuffListener(menu_global, "Show hot message") {
            @Override
            public void onClick(View v) {
                Intent global_activity=new Intent(Attendance_Activity.this,GlobalNotification.class);
                global_activity.putExtra("key",key);
                global_activity.putExtra("customerId",customerID);
                startActivity(global_activity);
            }
        };

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fetches the notification total in the background and hands it to updateHotCount when done.
     */
    private class GetNotificationCount extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... arg0) {

            ServiceHandler sh = new ServiceHandler();
            String url=GlobalVariables.NotificationCount+"License="+key+"&Customer_Id="+customerID;
            String jsonStr = sh.makeServiceCall(url, 1);

            if (jsonStr != null) {
                try {
                    JSONArray json = new JSONArray(jsonStr);

                    // Each element overwrites notification_count, so the Total of the last element
                    // wins. An empty array or a null response leaves the previous value.
                    for (int i = 0; i <json.length(); i++) {
                        JSONObject jsonObject1 = json.getJSONObject(i);
                        notification_count=jsonObject1.getInt("Total");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            return null;
        }

        /**
         * Runs on the main thread, so the runOnUiThread inside updateHotCount executes at once.
         */
        @Override
        protected void onPostExecute(Void result) {
            updateHotCount(notification_count);
        }

    }

    /**
     * Handled items return true; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // Share sends a plain-text install message through the system chooser.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                String link="https://play.google.com/store/apps/details?id=syrarel.com";
                i.putExtra(Intent.EXTRA_TEXT, "Install this app from\n" +link);
                startActivity(Intent.createChooser(i, "Share link:"));

                break;
            // The profile, feedback and change-password screens each get the customer id and key
            // as customerId and skey.
            case R.id.profile:
                Intent intent6=new Intent(this,Profile_Activity.class);
                intent6.putExtra("customerId",customerID);
                intent6.putExtra("skey",key);
                startActivity(intent6);

                break;
            case R.id.feedback:
                Intent intent7=new Intent(this,FeedBack_Activity.class);
                intent7.putExtra("customerId",customerID);
                intent7.putExtra("skey",key);
                startActivity(intent7);
                break;
            case R.id.chng_pass:
                Intent intent8=new Intent(this,ChangePasword_Activity.class);
                intent8.putExtra("customerId",customerID);
                intent8.putExtra("skey",key);
                startActivity(intent8);
                break;
            case R.id.logout:
                // Clears the session first, then opens the home screen.
                session.logoutUser();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // A dialog still up when the screen goes, as on rotation, goes with it.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }
}
