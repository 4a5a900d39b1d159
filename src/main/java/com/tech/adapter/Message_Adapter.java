/*
 * Shows messages in the platform's two-line list row: ArrayAdapter puts message i into text1, and
 * getView then writes date i into text2 of the same row. The message list sets the count, so the
 * date list must be at least as long.
 */
package com.tech.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row a message: its text, and under it the date it was sent.
 */
public class Message_Adapter extends ArrayAdapter<String> {
    private ArrayList<String> date;

    public Message_Adapter(Activity activity, ArrayList<String> message, ArrayList<String> date) {
        super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, message);
        this.date = date;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text2)).setText(date.get(position));
        return row;
    }
}
