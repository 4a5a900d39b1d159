package com.tech.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tech.bean.Photo_Bean;
import com.tech.imageloader.ImageLoader;
import com.tech.pts.FullImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import syrarel.com.R;

/**
 * Adapter for a list of Photo_Bean rows. Rows are counted from resultArray, but image and title
 * are read by the same position, so both lists must be at least as long as resultArray.
 */
public class Photo_Adapter extends BaseAdapter {
    private ArrayList<String> image;
    private ArrayList<Photo_Bean> resultArray;
    private ArrayList<String> title;
    Context context;
    Activity currentActivity;
    String fileName;
    /**
     * Downloads are saved to this folder, and the long-press check looks for files in it. Both
     * build the file path the same way: this folder plus the file name taken from the URL.
     */
    File file2 = new File(Environment.getExternalStorageDirectory() + "/PTS_FOLDER/");

    File direct = new File(file2 + "/");
    String fileName1;

    String customerID;
    String key;
    ImageLoader imageloader;
    String attachedImageUrl;
    public static final int progress_bar_type = 0;
    private ProgressDialog pDialog;
    /**
     * The lists are stored by reference, not copied. The context is also used to start activities
     * and build dialogs, so it must be able to show them.
     */
    public Photo_Adapter(Activity context, ArrayList<String> image,ArrayList<String> title,
                          ArrayList<Photo_Bean> recivedArray, String customerID, String key) {
        this.customerID = customerID;
        this.key = key;
        this.image = image;
        this.title = title;
        Log.i("image",String.valueOf(image));
        this.resultArray = recivedArray;
        this.context = context;
        imageloader=new ImageLoader(currentActivity);
    }

    @Override
    public int getCount() {
        return resultArray.size();

    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the bean, so callers get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // If no custom view has been inflated
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.photo_list_item, parent, false);
            // Set up the ViewHolderclass instance
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.txt_title);
            holder.classname= (TextView)convertView.findViewById(R.id.txt_className);
            holder.date= (TextView)convertView.findViewById(R.id.txt_date);
            holder.filename= (ImageView) convertView.findViewById(R.id.photo_image);
            holder.photo = (LinearLayout)convertView.findViewById(R.id.photo);

            // Cache the holder in the convertView
            convertView.setTag(holder);
        } else {
            // Otherwise, if the custom view has already been inflated
            // Re-set the ViewHolder instance
            holder = (ViewHolder) convertView.getTag();
        }
        // Set the tags for each UI component in the ViewHolder
        holder.title.setTag("" + position);
        holder.classname.setTag("" + position);
        holder.date.setTag("" + position);
        holder.filename.setTag("" + position);
        // Clears the image left on a recycled row. A row with an empty URL then stays blank
        // instead of showing the previous row's picture.
        holder.filename.setImageBitmap(null);
        String photoimg = resultArray.get(position).getFilename();
        holder.title.setText("Title: "+ resultArray.get(position).getTitle());
        holder.classname.setText("Class Name: "+resultArray.get(position).getClassname());
        holder.date.setText("Date: " + resultArray.get(position).getCurrentDate());
        // An empty URL skips loading. Entries must not be null, because equals is called on them.
        if (image.get(position).equals("")){
        }else{
            Picasso.with(context)
                    .load(image.get(position))
                    .placeholder(R.drawable.logo_app) // optional
                    .error(R.drawable.logo_app)       // optional
                    .into(holder.filename);
        }

        // Final copy so the click listener can capture it.
        final String photoimg1 = resultArray.get(position).getFilename();

        // Register a onClick listener on the row of items
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent fullimage = new Intent(context, FullImageActivity.class);
                fullimage.putExtra("imagePath", photoimg1);
                fullimage.putExtra("customerId", customerID);
                fullimage.putExtra("position", position);
                fullimage.putExtra("skey", key);
                fullimage.putExtra("title", title.get(position));
                // Passes the whole URL list, and "position" picks the entry in FullImageActivity.
                fullimage.putExtra("image", image);
                fullimage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                fullimage.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(fullimage);
            }
        });
        holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return openAttachment(resultArray.get(position).getFilename(), resultArray.get(position).getTitle());
            }
        });

        return convertView;
    }

    /**
     * Opens the attachment at url, asking to download it first when it is not saved yet. An empty
     * url means the row has no attachment, so only Description is shown, rendered as HTML.
     */
    public boolean openAttachment(String url, String Description) {
        // Stored in a field because the download task and onPostExecute read it. It always
        // holds the URL of the most recently opened row.
        attachedImageUrl = url;
        if (attachedImageUrl.equalsIgnoreCase("")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(Html.fromHtml(Description));
            alertDialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {


            String[] files = attachedImageUrl.split("/");
            // The file name is the last path segment with "%20" and spaces removed, e.g.
            // ".../my%20pic.jpg" or ".../my pic.jpg" becomes "mypic.jpg". The download names
            // its file the same way, so this lookup finds it.
            fileName = files[files.length - 1].replaceAll("%20| ", "");
            File direct = new File(file2 + "/" + fileName);


            // An existing file is opened in a viewer. Otherwise the user is asked whether
            // to download it.
            if (direct.exists()) {

                String pathOfCopiedFile = direct.toString();

                if (direct.exists()) {
                    Uri filepath = Uri.fromFile(direct);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(filepath, getMimeType(attachedImageUrl));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        // startActivity throws if no app handles the type. The error is
                        // caught and logged.
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Log.e("error", "" + e);
                    }
                }
            } else {

                dialogBox();

            }

        }
        // Returning true consumes the long press, so the click listener does not also
        // fire.
        return true;
    }
    /**
     * Called directly by the download task. It creates and shows the 0–100 progress dialog that
     * onProgressUpdate and onPostExecute then use.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(context);
                pDialog.setMessage("Downloading file. Please wait...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }
    /**
     * Takes the text after the last dot, e.g. "a/b/photo.jpg" gives "jpg". With no dot, the whole
     * URL is used. Returns null when MimeTypeMap has no match.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = url.substring(url.lastIndexOf(".") + 1);

        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        Log.i("url", url + "#########" + extension);
        return type;
    }

    /**
     * "Yes" starts a download of attachedImageUrl. "No" only closes the dialog.
     */
    public void dialogBox() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Do you want download");
        alertDialogBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new DownloadFileFromURL().execute();
                    }
                });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Downloads attachedImageUrl into the folder. Any arguments passed to execute are not read.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onCreateDialog(progress_bar_type);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int totalDownloadSize = 0;

            try {
                // Spaces are sent as "%20". The saved name drops them, e.g. "my pic.jpg" is
                // requested as "my%20pic.jpg" and saved as "mypic.jpg".
                URL url = new URL(attachedImageUrl.replaceAll(" ","%20"));
                String chapter = url.toString();

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                // Reading the length opens the connection. The value is -1 when the server sends
                // no length.
                int totalsize = urlConnection.getContentLength();
                // connect
                urlConnection.connect();
                // set the path where we want to save the file
                if (!direct.exists()) {
                    direct.mkdirs();
                }
                String[] files = chapter.split("/");
                // Same name rule as the long-press lookup and onPostExecute, so all three point at
                // one file.
                fileName = files[files.length - 1].replaceAll("%20| ", "");
                // create a new file, to save the downloaded file
                File file = new File(direct, fileName);

                // Stream used for reading the data from the internet
                InputStream inputStream = urlConnection.getInputStream();

                // create a buffer...
                FileOutputStream fileOutput = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // read returns -1 at end of stream. Only the bytes actually read are written.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    // add the data in the buffer to the file in the file output stream (the file on the sd card
                    fileOutput.write(buffer, 0, bufferLength);
                    // add up the size so we know how much is downloaded
                    totalDownloadSize += bufferLength;
                    // Bytes so far over total, e.g. 512000 of 1024000 gives 50; 0 without a length.
                    int percent = totalsize > 0 ? (int) (totalDownloadSize * 100L / totalsize) : 0;
                    publishProgress("" +(percent));

                }
                // close the output stream when complete //
                fileOutput.close();
                inputStream.close();
                urlConnection.disconnect();

            } catch (final Exception e) {
                // Any failure ends the task with a log entry, and the part of the file written so
                // far is deleted, so it is neither opened as whole nor kept from a new download.
                Log.e("Error: ", "" + e.getMessage());
                new File(direct, fileName).delete();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread. The value is the percent sent by publishProgress.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.dismiss();
            String[] files = attachedImageUrl.split("/");
            fileName = files[files.length - 1].replaceAll("%20| ", "");

            // A local name that shadows the folder field. It rebuilds the path from
            // attachedImageUrl.
            File direct = new File(file2 + "/" + fileName);

            // Opens the file only if it exists, so a download that produced no file shows nothing.
            if(direct.exists()){

                Uri filepath = Uri.fromFile(direct);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(filepath, getMimeType(attachedImageUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try{
                    Toast.makeText(context,
                            "File Saved at:" + Environment.getExternalStorageDirectory().toString() + "/PTS_FOLDER/",
                            Toast.LENGTH_LONG).show();
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e("error", "" + e);
                }

            }

        }
    }

    /**
     * Caches each row's views so that recycled rows skip findViewById.
     */
    public class ViewHolder {
        TextView title, classname, date;
        LinearLayout photo;
        ImageView filename;

    }
}
