/*
 * Shows a two-column grid of a feed post's vote images, passed in as file names or full URLs, lets
 * the user pick one, and returns that pick to the caller. onCreate reads the intent extras and
 * builds a custom action bar, then init fills the adapter from getGalleryPhotos. The grid's item
 * listener enforces the selection limit. The done button records the vote in the local database,
 * then returns the chosen names along with the feed sequence, item and position it was given. The
 * back button asks for confirmation through a dialog whose two buttons either close the screen or
 * keep it open.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.VoteGalleryAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.CustomVoteGallery;
import com.ralbetor.rdchat.models.Vote;
import com.ralbetor.rdchat.util.CustomDialog;

import java.util.ArrayList;

public class CustomVoteGalleryActivity extends AppCompatActivity {

	/**
	 * Feed item and its list position received from the caller; both are sent back unchanged,
	 * except that the done button flags the item as voted.
	 */
	private Bbs mData;
	private int mPosition;
	/**
	 * Selection limit checked by the item click listener; at 1, picking a new item replaces the
	 * previous pick.
	 */
	int MAX_IMAGE_SELECTION_LENGTH = 1;
	int bbsSeq;
	/**
	 * Set by the back button listener and read by both dialog button listeners, which dismiss it.
	 */
	CustomDialog dialog;

	/**
	 * Image names from the intent; null or empty leaves the grid empty.
	 */
	String[] voteImgs;

	GridView gridGallery;
	Handler handler;
	VoteGalleryAdapter adapter;

	ImageView imgNoMedia;

	LinearLayout llTitleRightLayout;
	TextView tvTitleLeft, tvTitleRight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SOME_LOG", "CustomVoteGalleryActivity/onCreate");
		setContentView(R.layout.activity_gallery_col2);

		ActionBar bar = getSupportActionBar();
		bar.setDisplayShowCustomEnabled(true);
		View v = LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title, null);
		bar.setCustomView(v);
		// The custom view's parent is the action bar's Toolbar; zeroing its content insets lets
		// the title view reach both edges.
		Toolbar parent = (Toolbar) v.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		bar.setCustomView(v, params);

		LinearLayout llBackLayout = v.findViewById(R.id.custom_title_back);
		llBackLayout.setOnClickListener(ivTitleBackOnClickListener);

		tvTitleLeft = v.findViewById(R.id.tv_custom_title_left);
		tvTitleLeft.setText(getString(R.string.title_feed_style_vote));

		llTitleRightLayout = v.findViewById(R.id.custom_title_right_layout);
		tvTitleRight = v.findViewById(R.id.tv_custom_title_right);
		tvTitleRight.setText(getResources().getString(R.string.btn_done));
		tvTitleRight.setOnClickListener(mOkClickListener);

		Intent i = getIntent();
		// Defaults to 0 when the caller sends no feed sequence; it is only echoed back in the
		// result.
		bbsSeq = i.getIntExtra("PARAM_FEED_SEQ", 0);
		voteImgs = i.getStringArrayExtra("PARAM_STYLE_MULTIPLE_VOTE");
		mData = (Bbs) i.getExtras().get("PARAM_FEED_ITEM");
		mPosition = i.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
		init();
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

	private void init() {
		// Created on the UI thread during onCreate, so anything posted to it runs on the UI
		// thread, not on the background thread below.
		handler = new Handler();
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		ViewStub emptyView = (ViewStub)findViewById(R.id.view_empty_gallery);
		// The stub is shown when the adapter has no items, for example when no image names were
		// passed.
		gridGallery.setEmptyView(emptyView);

		adapter = new VoteGalleryAdapter(getApplicationContext());
		gridGallery.setOnItemClickListener(mItemMulClickListener);
		adapter.setMultiplePick(true);
		gridGallery.setAdapter(adapter);

		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();

				// The adapter is filled through the handler, on the UI thread; getGalleryPhotos
				// only reads the voteImgs array.
				handler.post(new Runnable() {
					@Override
					public void run() {
						adapter.addAll(getGalleryPhotos());
					}
				});
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}

	/**
	 * Builds one entry per image name, keeping the raw name for the result and a display path for
	 * loading the image.
	 */
	private ArrayList<CustomVoteGallery> getGalleryPhotos() {
		ArrayList<CustomVoteGallery> galleryList = new ArrayList<>();
		try {
			if(voteImgs!=null && voteImgs.length>0){
				for (int i = 0; i < voteImgs.length; i++) {
					CustomVoteGallery item = new CustomVoteGallery();
					String voteImgPath = "https://files.example/files/feed/" + voteImgs[i];
					if(voteImgs[i].indexOf("http://")> -1 ||voteImgs[i].indexOf("https://")> -1){
						voteImgPath = voteImgs[i];
					}
					item.imgPath = voteImgPath;
					item.imgNm = voteImgs[i];
					galleryList.add(item);
				}
			}
		}
		catch (Exception e) {
			// Any exception stops the loop, but the entries built so far are still returned.
			e.printStackTrace();
		}
		return galleryList;
	}

	View.OnClickListener mOkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Collects the raw names, not the display paths, of the selected items, in the
			// adapter's order.
			ArrayList<CustomVoteGallery> list = adapter.getSelected();
			String[] allPath = new String[list.size()];
			for (int i = 0; i < allPath.length; i++) {
				allPath[i] = list.get(i).imgNm;
			}
			if(allPath.length != 0) {
				// Only the first selected name counts as the vote: its stored record for this feed
				// is loaded, its count is raised by one, and it is saved back.
				if(mData != null){
					mData.setVoteYn("Y");
					Vote vote = new Vote();
					vote.setVoteImgNm(allPath[0]);
					vote.setBbsSeq(mData.getBbsSeq());
					Vote loadedVote = AppController.dbHelper.loadVoteData(vote);
					loadedVote.setVoteCnt(loadedVote.getVoteCnt()+1);
					AppController.dbHelper.updateVoteCnt(loadedVote);
				}

				Intent data = new Intent().putExtra("PARAM_STYLE_VOTE_IMG", allPath);
				data.putExtra("PARAM_FEED_SEQ", bbsSeq);
				data.putExtra("PARAM_FEED_ITEM", mData);
				data.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);
				// The result echoes the feed sequence, item and position received in onCreate
				// alongside the chosen names.
				setResult(RESULT_OK, data);
				finish();
			}
			else{
				// With nothing selected no result is set, so the caller receives RESULT_CANCELED
				// and no vote is counted.
				finish();
			}
		}
	};

	AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
		@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With the limit at 1, three cases apply. Tapping the already selected item toggles it
			// off. Tapping another item first runs every item through changeSelection, then the
			// tapped one. With nothing selected, the tapped item is simply toggled.
			if (adapter.getSelected().size() >= MAX_IMAGE_SELECTION_LENGTH) {
				if (adapter.getItem(position).isSeleted) {
					adapter.changeSelection(view, position);
				} else {
					// 기존 선택정보는 초기화해야함
					for(int idx=0; idx < adapter.getCount(); idx++) {
						// Each item is flagged selected before changeSelection receives it
						// together with the grid child at the same index.
						adapter.getItem(idx).isSeleted = true;
						adapter.changeSelection(gridGallery.getChildAt(idx), idx);
					}
					adapter.changeSelection(view, position);
				}
			} else {
				adapter.changeSelection(view, position);
			}
		}
	};

	View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The abort button finishes without a result; the continue button only closes the
			// dialog.
			dialog = new CustomDialog(CustomVoteGalleryActivity.this,
					getString(R.string.dialog_title_custom_gallery_back),
					getString(R.string.dialog_message_custom_gallery_back),
					rightOnClickListener, getString(R.string.dialog_button_abort),
					leftOnClickListener, getString(R.string.dialog_button_choose_continue));
			dialog.show();
		}
	};

	protected View.OnClickListener rightOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			finish();
		}
	};

	protected View.OnClickListener leftOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};
}
