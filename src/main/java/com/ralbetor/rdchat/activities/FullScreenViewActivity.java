/*
 * Reads the image names, start position and optional base URL from the starting intent. It hands
 * them to FullScreenImageAdapter inside a ViewPager, with the action bar hidden. Whether a base
 * URL is present decides which adapter constructor is used. A missing list becomes an empty array
 * so the pager still gets an adapter.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.FullScreenImageAdapter;

/**
 * Pages through the images PARAM_FEED_IMAGE_LIST full screen, starting at
 * PARAM_FEED_IMAGE_POSITION. Names without a host are read under PARAM_FEED_IMAGE_URL when given,
 * else under the adapter's feed folder.
 */
public class FullScreenViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "FullScreenViewActivity/onCreate");
        setContentView(R.layout.activity_fullscreen_view);
        getSupportActionBar().hide();

        Intent i = getIntent();
        String[] imageList = i.getStringArrayExtra("PARAM_FEED_IMAGE_LIST");
        int position = i.getIntExtra("PARAM_FEED_IMAGE_POSITION", 0);
        String imageUrl = i.getStringExtra("PARAM_FEED_IMAGE_URL");
        // The feed sequence number is only logged here.
        Log.d("SOME_LOG", "FullScreenViewActivity/onCreate/bbsSeq : " + i.getIntExtra("PARAM_FEED_VIEW_DATA_BBS_SEQ", 0));

        if (imageList == null) {
            imageList = new String[0];
        }

        FullScreenImageAdapter adapter;
        if (imageUrl != null) {
            adapter = new FullScreenImageAdapter(this, imageList, imageUrl);
        } else {
            adapter = new FullScreenImageAdapter(this, imageList);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // ViewPager clamps a position past the end to the last page. With an empty list, nothing
        // is shown.
        viewPager.setCurrentItem(position);
    }
}
