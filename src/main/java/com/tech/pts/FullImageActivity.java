/*
 * Reads the title, the URL list and the index from the starting intent, and shows that one URL's
 * image in a bare ImageView that fills the screen. Picasso loads it in the background and shows
 * the app logo while it loads and when loading fails.
 */
package com.tech.pts;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import syrarel.com.R;

/**
 * One gallery photo at full size: entry "position" of the "image" URLs, under the photo's title.
 */
public class FullImageActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		setContentView(imageView);
		setTitle(getIntent().getStringExtra("title"));
		ArrayList<String> image = getIntent().getStringArrayListExtra("image");
		// Without a "position" extra, entry 0 is shown.
		String url = image.get(getIntent().getIntExtra("position", 0));
		// An empty URL has no picture to load, as in the gallery's rows.
		if (!url.equals("")) {
			Picasso.with(this)
					.load(url)
					.placeholder(R.drawable.logo_app)
					.error(R.drawable.logo_app)
					.into(imageView);
		}
	}
}
