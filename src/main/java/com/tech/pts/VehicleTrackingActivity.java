/*
 * Shows a fixed placeholder text in a padded TextView built in code, with no layout file and no
 * network call. The dashboard test checks this text and the title.
 */
package com.tech.pts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The Vehicle Tracking tile's screen. Nothing names a service for it yet.
 */
public class VehicleTrackingActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		text.setText("This feature is coming soon.");
		setContentView(text);
		setTitle("Vehicle Tracking");
	}
}
