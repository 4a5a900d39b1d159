/*
 * Builds a HomeWork_Adapter with a null class list, so every row hides its class line and shows
 * only title, date and description.
 */
package com.tech.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The "My App" files: HomeWork_Adapter's rows without the class.
 */
public class MyApp_Adapter extends HomeWork_Adapter {

    public MyApp_Adapter(Activity activity, ArrayList<String> file, ArrayList<String> title, ArrayList<String> date,
                         ArrayList<String> description) {
        super(activity, file, title, date, description, null);
    }
}
