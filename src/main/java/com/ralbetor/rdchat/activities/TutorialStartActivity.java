package com.ralbetor.rdchat.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.TutorialPagerAdapter;

/**
 * First launch without an account: the five tutorial pages. The start button on the last page
 * (TutorialFragment) marks the tutorial as seen and opens LoginActivity.
 */
public class TutorialStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_start);

        ViewPager pager = (ViewPager) findViewById(R.id.tutorial_pager);
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
    }
}
