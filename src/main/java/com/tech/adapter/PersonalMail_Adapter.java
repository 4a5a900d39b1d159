/*
 * Flattens a list of HomeWork_Bean mails into the four parallel lists that MyApp_Adapter expects,
 * one index per mail.
 */
package com.tech.adapter;

import android.app.Activity;

import com.tech.bean.HomeWork_Bean;

import java.util.ArrayList;

/**
 * The personal mails, one row a bean, shown as MyApp_Adapter shows its files.
 */
public class PersonalMail_Adapter extends MyApp_Adapter {

    public PersonalMail_Adapter(Activity activity, ArrayList<HomeWork_Bean> mails) {
        // Empty lists go up first and are filled after super returns. The fields hold these same
        // list objects, so the adapter sees every entry added below.
        super(activity, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
        for (HomeWork_Bean mail : mails) {
            file.add(mail.getHfileName());
            title.add(mail.gethTitile());
            date.add(mail.getHdateofcreation());
            description.add(mail.gethDescription());
        }
    }
}
