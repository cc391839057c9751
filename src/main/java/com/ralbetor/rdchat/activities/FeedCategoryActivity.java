/*
 * Presents seven category tiles that slide up from the bottom; tapping one opens
 * FeedAddFormActivity for a result, with the category key in the ctg2 extra. When that form
 * returns, this screen forwards the form's result code to its own caller and closes, so the picker
 * never stays on the stack after a form. The same slide animation pair is applied on entry and
 * when backing out.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.constants.RequestCode;

public class FeedCategoryActivity extends Activity {
	
	/**
	 * One tile per category, bound in setLayout; the tiles differ only in the key they pass to
	 * goFeedAddForm.
	 */
	LinearLayout 	categoryFoodLayout, 
					categoryPlayLayout, 
					categoryPlaceLayout, 
					categoryStuffLayout, 
					categoryStyleLayout, 
					categoryHumorLayout, 
					categoryHobbyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SOME_LOG", "FeedCategoryActivity/onCreate");
		// Replaces the default entry transition with the bottom slide pair.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
		setContentView(R.layout.activity_feed_category);

		setLayout();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super.onBackPressed so that closing uses the same slide pair.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
	}
	
	private void setLayout() {
		categoryFoodLayout = (LinearLayout) findViewById(R.id.feed_category_food_layout);
		categoryPlayLayout = (LinearLayout) findViewById(R.id.feed_category_play_layout);
		categoryPlaceLayout = (LinearLayout) findViewById(R.id.feed_category_place_layout);
		categoryStuffLayout = (LinearLayout) findViewById(R.id.feed_category_stuff_layout);
		categoryStyleLayout = (LinearLayout) findViewById(R.id.feed_category_style_layout);
		categoryHumorLayout = (LinearLayout) findViewById(R.id.feed_category_humor_layout);
		categoryHobbyLayout = (LinearLayout) findViewById(R.id.feed_category_hobby_layout);
		
		categoryFoodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goFeedAddForm("food");
			}
		});
		
		categoryPlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goFeedAddForm("play");
			}
		});
		categoryPlaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goFeedAddForm("place");
			}
		});
		categoryStuffLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goFeedAddForm("stuff");
			}
		});
		categoryStyleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goFeedAddForm("style");
			}
		});
		categoryHumorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goFeedAddForm("humor");
			}
		});
		categoryHobbyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goFeedAddForm("hobby");
			}
		});
		
	}
	
	/**
	 * ctg is one of the lowercase keys food, play, place, stuff, style, humor or hobby; the
	 * request code lets onActivityResult recognise the form's return.
	 */
	private void goFeedAddForm(String ctg){
		Intent i = new Intent(FeedCategoryActivity.this, FeedAddFormActivity.class);
		i.putExtra("ctg2", ctg);
		startActivityForResult(i, RequestCode.REQ_CODE_FEED_ADD_FORM);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode== RequestCode.REQ_CODE_FEED_ADD_FORM){
			// Only the result code is forwarded and the form's data intent is dropped, so the
			// caller learns just a code such as RESULT_OK or RESULT_CANCELED.
			setResult(resultCode);
			finish();
		}
		
	}
}
