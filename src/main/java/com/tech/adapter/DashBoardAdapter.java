/*
 * Feeds the dashboard grid by showing each name in the list with the image resource at the same
 * index, and a tapped tile acts on its position alone. Most positions start a screen and pass it
 * the customer id and key from the constructor under "customerId" and "skey". Some show a
 * coming-soon dialog, and two open the school's web or Facebook address in a viewer when one is
 * set. The names and images must line up index by index, since a tile's label, image and action
 * all come from the same position.
 */
package com.tech.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tech.pts.Attendance_Activity;
import com.tech.pts.Dash_Board_Activity;
import com.tech.pts.Download_Details_Activity;
import com.tech.pts.FeedBack_Activity;
import com.tech.pts.Message_Activity;
import com.tech.pts.PersonalMail;
import com.tech.pts.Photo_Gallary_Activity;
import com.tech.pts.Profile_Activity;
import com.tech.pts.SquareImageView;
import com.tech.pts.VehicleTrackingActivity;
import com.tech.pts.WhatsApp_Activity;
import com.tech.util.UserSessionManager;

import syrarel.com.R;

public class DashBoardAdapter extends BaseAdapter {

 /**
  * Tile labels, one per tile; the length of this array is the tile count.
  */
 String[] result;
 Context context;
 /**
  * Drawable resource ids matched to result by index; it needs at least as many entries as result,
  * or getView fails on the last tiles.
  */
 int[] imageId;
 private LayoutInflater inflater=null;
 /**
  * These are static, so every instance shares them: building a second adapter replaces the values
  * that taps in the first one send.
  */
 public static String customerID,key;
 public UserSessionManager session;
 /**
  * The addresses opened by positions 12 and 13; an empty string means none is set.
  */
 String SchoolWebsite,SchoolFacebook;



 public DashBoardAdapter(Dash_Board_Activity mainActivity, String[] NameList, int[] Images, String CustomerId, String key, String schoolWebsite,String SchoolFacebook) {
  result=NameList;
  context=mainActivity;
  imageId=Images;
  customerID = CustomerId;
     DashBoardAdapter.key = key;
  // The inflater is looked up once here and reused by every getView call.
  inflater = ( LayoutInflater )context.
    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
     session = new UserSessionManager(context);
     SchoolWebsite = schoolWebsite;
     this.SchoolFacebook = SchoolFacebook;

 }
 @Override
 public int getCount() {
  return result.length;
 }

 @Override
 public Object getItem(int position) {
  // Returns the position itself, boxed, rather than a data object.
  return position;
 }

 @Override
 public long getItemId(int position) {
  return position;
 }

 public class Holder
 {
  TextView tv;
  SquareImageView img;
 }

 @Override
 public View getView(final int position, View convertView, ViewGroup parent) {
  Holder holder=new Holder();
  View rowView;

  // A fresh row is inflated on each call, so the tap listener set below belongs only to this
  // position.
  rowView = inflater.inflate(R.layout.grid_item, null);
  holder.tv=(TextView) rowView.findViewById(R.id.name);
  holder.img=(SquareImageView) rowView.findViewById(R.id.GridItem);

  holder.tv.setText(result[position]);
  holder.img.setImageResource(imageId[position]);

  rowView.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {

    // Actions are tied to fixed positions, so reordering NameList and Images changes where a label
    // leads. Any position not listed does nothing on tap. Of the app's own screens, the vehicle
    // tracking one at 10 is the only one started without the id and key.
    switch (position) {
     case 0:

      Intent in6 = new Intent(context, Profile_Activity.class);
      in6.putExtra("customerId", customerID);
         in6.putExtra("skey", key);
      context.startActivity(in6);
      break;
     case 1:

      Intent in = new Intent(context, Message_Activity.class);
      in.putExtra("customerId", customerID);
      in.putExtra("skey", key);
      context.startActivity(in);
      break;

     case 2:

      Intent in1 = new Intent(context, Attendance_Activity.class);
      in1.putExtra("customerId", customerID);
      in1.putExtra("skey", key);
      context.startActivity(in1);
      break;
     case 3:

      Intent in2 = new Intent(context, Download_Details_Activity.class);
      in2.putExtra("customerId", customerID);
      in2.putExtra("skey", key);
      context.startActivity(in2);
      break;
     case 4:
      Intent in3 = new Intent(context, Photo_Gallary_Activity.class);
      in3.putExtra("customerId", customerID);
      in3.putExtra("skey", key);
      context.startActivity(in3);

      break;
     case 5:
         showAlert("Fee","This feature is coming soon.");
      break;


     case 6:
         showAlert("Result","This feature is coming soon.");
      break;
     case 7:

      Intent in7 = new Intent(context, FeedBack_Activity.class);
      in7.putExtra("customerId", customerID);
      in7.putExtra("skey", key);
      context.startActivity(in7);
      break;
     case 9:
         showAlert("Transport","This feature is coming soon.");
         break;
      case 8:

      Intent in4 = new Intent(context, WhatsApp_Activity.class);
          in4.putExtra("customerId", customerID);
          in4.putExtra("skey", key);
          context.startActivity(in4);
      break;
        case 10:
         Intent intentTrack = new Intent(context,VehicleTrackingActivity.class);
         context.startActivity(intentTrack);
         break;
        case 11:
         Intent in5 = new Intent(context, PersonalMail.class);
         in5.putExtra("customerId", customerID);
         in5.putExtra("skey", key);
         context.startActivity(in5);
         break;
        case 12:
         // An empty address shows a notice instead; otherwise the text is parsed as a URI and
         // handed to whatever app handles ACTION_VIEW for it.
         if (SchoolWebsite.length()<1){
             showAlert("School Website", "No School Website");
         }else {
             Intent intntWebsite = new Intent(Intent.ACTION_VIEW);
             intntWebsite.setData(Uri.parse(SchoolWebsite));
             context.startActivity(intntWebsite);
         }
         break;
        case 13:
         if (SchoolFacebook.length()<1){
             showAlert("School Facebook", "No School Facebook");
         }else {
             Intent intntFacebook = new Intent(Intent.ACTION_VIEW);
             intntFacebook.setData(Uri.parse(SchoolFacebook));
             context.startActivity(intntFacebook);
         }
         break;
        case 14:
         showAlert("News & Update","This feature is coming soon.");
         break;
        case 15:
         showAlert("Change Theme","This feature is coming soon.");
         break;

    }
   }
  });


  return rowView;
 }


    /**
     * Builds and shows a notice on the adapter's context, so that context must be able to host
     * dialogs, as the dashboard activity passed in does. The OK button just cancels it.
     */
    public void showAlert(String mtitle, String msg) {
        AlertDialog.Builder dLogBuilder = new AlertDialog.Builder( context );
        dLogBuilder.setTitle( mtitle);
        dLogBuilder.setMessage( msg );
        dLogBuilder.setPositiveButton( "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                } );
        dLogBuilder.create().show();
    }



}
