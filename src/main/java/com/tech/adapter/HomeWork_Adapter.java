/*
 * Binds one download entry per row from five parallel lists, where index i of each list describes
 * the same entry. The row count comes from the title list, so each of the other lists must hold at
 * least as many items, or getView throws on a missing index. getView reuses a recycled row when it
 * is given one, then fills the texts. A tap goes to the superclass's openAttachment with the
 * entry's file and description.
 */
package com.tech.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import syrarel.com.R;

/**
 * Rows of a download category: title, class, date and description, index i of each list being one
 * entry. A tap opens the entry's attachment as the photo gallery's long press does, or shows the
 * description when the entry has none. Without a class list the class line is hidden.
 */
public class HomeWork_Adapter extends Photo_Adapter {
    ArrayList<String> file, title, date, description, classname;

    public HomeWork_Adapter(Activity activity, ArrayList<String> file, ArrayList<String> title, ArrayList<String> date,
                            ArrayList<String> description, ArrayList<String> classname) {
        // The superclass gets only file and title, with null for its other three lists, so this
        // class keeps its own references to all five.
        super(activity, file, title, null, null, null);
        this.file = file;
        this.title = title;
        this.date = date;
        this.description = description;
        this.classname = classname;
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homework_list_item, parent, false);
        }
        TextView classText = (TextView) convertView.findViewById(R.id.txt_className);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText("Title: " + title.get(position));
        ((TextView) convertView.findViewById(R.id.txt_date)).setText("Date: " + date.get(position));
        ((TextView) convertView.findViewById(R.id.txt_description)).setText(description.get(position));
        // classname is fixed for the whole adapter, so every row takes the same branch and a
        // recycled row never needs its visibility restored.
        if (classname == null) {
            classText.setVisibility(View.GONE);
        } else {
            classText.setText("Class Name: " + classname.get(position));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each rebind replaces the listener, and the final position is the one this row
                // shows now, so a recycled row never opens an earlier entry.
                openAttachment(file.get(position), description.get(position));
            }
        });
        return convertView;
    }
}
