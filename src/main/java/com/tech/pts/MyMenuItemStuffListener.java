/*
 * Registers itself on the given view for both taps and long presses as it is constructed, so a
 * subclass only implements onClick. The long press shows the hint and returns true, which consumes
 * the event so that no click follows it.
 */
package com.tech.pts;

import android.view.View;
import android.widget.Toast;

/**
 * Listens on a menu item's action view: a tap runs onClick, a long press shows the hint.
 */
public abstract class MyMenuItemStuffListener implements View.OnClickListener, View.OnLongClickListener {
    private String hint;
    private View view;

    public MyMenuItemStuffListener(View view, String hint) {
        this.view = view;
        this.hint = hint;
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public abstract void onClick(View v);

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(view.getContext(), hint, Toast.LENGTH_SHORT).show();
        return true;
    }
}
