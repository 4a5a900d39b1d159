package com.tech.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tech.pts.Homework_Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import syrarel.com.R;

/**
 * Lists entries and opens Homework_Activity for the clicked one.
 */
public class GlobalAdapter extends BaseAdapter {

 /**
  * These four lists are parallel. Count comes from title, so the others must be at least as long.
  */
 ArrayList<String> title, status_read,date,activityId;
 String key,customerID;
 Context activity;


 public GlobalAdapter(Activity activity, ArrayList<String> title,ArrayList<String> date, ArrayList<String> status_read, ArrayList<String> ActivityId,  String key, String CustomerId) {

  this.activity = activity;
  this.title = title;
  this.status_read = status_read;
  this.date= date;
  this.key=key;
  this.customerID=CustomerId;
  this.activityId = ActivityId;
 }

 @Override
 public int getCount() {
  return title.size();
 }

 @Override
 public Object getItem(int position) {
  return null;
 }

 @Override
 public long getItemId(int position) {
  return 0;
 }

 @Override
 public View getView(final int position, View convertView, ViewGroup parent) {
  if (convertView == null) {

   convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_row_item, parent, false);
  }
   // A reused row is bound again: title, date, colour and tap all follow this position.
   TextView titleTextview = (TextView) convertView.findViewById(R.id.title);
   final CardView row = (CardView) convertView.findViewById(R.id.card);
   TextView dateTextView = (TextView) convertView.findViewById(R.id.Date);

   titleTextview.setText(title.get(position));
   row.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     Intent in5 = new Intent(activity, Homework_Activity.class);
     in5.putExtra("customerId", customerID);
     in5.putExtra("skey", key);
     // The numeric activity id is sent as a name. Any id missing from getActivityName is sent as
     // null.
     in5.putExtra("id", getActivityName(activityId.get(position)));
     // If Homework_Activity is already in the task, the activities above it are closed and it is
     // reused.
     in5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     activity.startActivity(in5);
    }
   });
   // Any value other than exactly "true" counts as unread and gets the grey card background; a
   // read one gets white, as a new card is.
   if (!status_read.get(position).equals("true")) {
    row.setCardBackgroundColor(Color.parseColor("#e4e4e4"));
   } else {
    row.setCardBackgroundColor(Color.WHITE);
   }



   // Dates come in three shapes and are all shown as dd-MM-yyyy. An ISO timestamp is cut at "T".
   // Otherwise the text is read as yyyy-MM-dd or MM-dd-yyyy. Text that is none of these is shown as
   // it is.
   String s = date.get(position);
   SimpleDateFormat newformat = new SimpleDateFormat("dd-MM-yyyy");
   String reformattedStr = null;
   try {
           if (s.contains("T")) {
                String datestring = s.split("T")[0];
                SimpleDateFormat oldformat = new SimpleDateFormat("yyyy-MM-dd");
                reformattedStr = newformat.format(oldformat.parse(datestring));
            } else {
                // a leading part above 13 cannot be a month, so it is read as the year
                if (Integer.parseInt(s.split("-")[0])>13) {
                    SimpleDateFormat oldformat = new SimpleDateFormat("yyyy-MM-dd");
                    reformattedStr = newformat.format(oldformat.parse(s));
                }else {
                    SimpleDateFormat oldformat = new SimpleDateFormat("MM-dd-yyyy");
                    reformattedStr = newformat.format(oldformat.parse(s));
                }

            }
        } catch (Exception e) {
            reformattedStr = s;
        }

   dateTextView.setText(reformattedStr);

  return convertView;
 }

 /**
  * Maps a numeric activity id string to the name Homework_Activity receives. Unknown ids return
  * null.
  */
 private String getActivityName(String id) {
  String activity_name = null;
  switch (id){
   case "7":
    activity_name = "Circular";
    break;
   case "1":
    activity_name = "Question";
    break;
   case "2":
    activity_name = "Syllabus";
    break;
   case "3":
    activity_name = "CourseM";
    break;
   case "23":
    activity_name = "StudyM";
    break;
   case "4":
    activity_name = "Exam";
    break;
   case "12":
    activity_name = "Home";
    break;
   case "14":
    activity_name = "Class";
    break;
   case "24":
    activity_name = "Message";
    break;
   case "22":
    activity_name = "MyApp";
    break;
   case "25":
    activity_name = "Assignment";
    break;
   case "17":
    activity_name = "Photo";
    break;
   case "27":
    activity_name = "Mail";
    break;

  }



  /*
  1	Question
  2	Syllabus
  3	CourseM
  23	StudyM
  4	Exam
  12	Home
  14	Class
  24	Message
  22	MyApp
  25	Assignment
  17	Photo
  27	Mail

   */
  return activity_name;
 }
}
