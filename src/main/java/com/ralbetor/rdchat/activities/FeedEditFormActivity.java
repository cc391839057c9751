/*
 * Lets the user edit an existing feed post that arrives in the intent extras, changing its text,
 * its category and up to seven attached images, then sends the changes with a PUT request and
 * hands the updated item back to the caller. onCreate builds a custom action bar and reads the Bbs
 * item and its list position. setData then fills the text box and a horizontal image strip with
 * the post's server images, followed by a trailing add button. Newly picked gallery photos return
 * through onActivityResult and are shrunk, rotated, cached and uploaded one multipart request
 * each, while isIng tracks pending uploads by comparing uploadImgList with
 * uploadFileTempOrderList. On submit the server names are put back into strip order through
 * uploadFileTempOrderMap before the edit request goes out; on success the item is saved locally
 * and returned with RESULT_OK.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.CustomGallery;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.MultipartRequest;
import com.ralbetor.rdchat.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedEditFormActivity extends AppCompatActivity {

	private TextView tvTitleCenter;
	private ImageButton btnPick;
	private String ctg2Cd;
	private String ctg2Nm;
	/**
	 * Shared Volley image loader, used by attachImageView to fetch the images the post already has
	 * on the server.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * Server-side names of attached images whose upload has finished; its size drives the
	 * seven-image limit, validation and the isIng check, and submit rebuilds it in strip order.
	 */
	ArrayList<String> uploadImgList;
	/**
	 * Names in on-screen order: existing server names, plus for each new photo its cache file name
	 * from "temp" onward, added as soon as the upload is queued rather than when it finishes.
	 */
	ArrayList<String> uploadFileTempOrderList;
	/**
	 * Maps each name in the order list to its server name; existing images map to themselves, and
	 * uploads are keyed by the response's filedataFileName, so reordering works only when that
	 * value equals the name stored in the order list.
	 */
	HashMap<String, String> uploadFileTempOrderMap;
	CustomDialog customDialog;
	/**
	 * True while an upload is still pending; it blocks submit and blocks removing newly picked
	 * photos.
	 */
	boolean isIng = false;
	/**
	 * Set once the edit request is queued and cleared again on a request error, so a second tap
	 * cannot send a second request.
	 */
	boolean isSubmitted = false;
	private EditText tvText;
	private LinearLayout llFeedImagelistRoot, llFeedImagelistContainer;
	private HorizontalScrollView feedImagelistScrollView;
	ToggleButton postShareFacebookToggle;
	/**
	 * Number of image views in the strip, not counting the add button; when a close handler brings
	 * it to zero, both name lists are replaced with new empty lists.
	 */
	int count = 0;
	private Bbs mData;
	private int mPosition;
	LinearLayout titleRightLayout;
	/**
	 * The trailing pick button; it is kept as the last child of the strip and left out while seven
	 * images are shown.
	 */
	View addView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("SOME_LOG", "FeedEditFormActivity/onCreate");

		setContentView(R.layout.activity_feed_add_form);

		// The custom title view replaces the default title; clearing the parent Toolbar's content
		// insets lets it start at the left edge, and the second setCustomView call applies
		// MATCH_PARENT sizing.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true); // 커스텀 뷰를 표시한다
		LayoutInflater inflater = LayoutInflater.from(this);
		View actionbar = inflater.inflate(R.layout.view_custom_activity_title, null);
		actionBar.setCustomView(actionbar);
		Toolbar parent = (Toolbar) actionbar.getParent();
		parent.setContentInsetsAbsolute(0, 0);
		actionBar.setCustomView(actionbar, new ActionBar.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));


		Bundle extra = getIntent().getExtras();


		// The item being edited and its list position come from the caller; the position is passed
		// back unchanged on success so the caller can update the right entry.
		if (extra != null) {
			mData = (Bbs) extra.get("PARAM_FEED_ITEM");
			mPosition = extra.getInt("PARAM_FEED_ITEM_POSITION");

			ctg2Cd = mData.getCtg2();
			if(!Utils.isNull(ctg2Cd)) ctg2Nm = this.getCtg2Nm(ctg2Cd);
		}

		LinearLayout ivCustomTitleBack = actionbar.findViewById(R.id.custom_title_back);
		ivCustomTitleBack.setOnClickListener(ivTitleBackOnClickListener);

		tvTitleCenter = actionbar.findViewById(R.id.tv_custom_title_center);
		tvTitleCenter.setText(ctg2Nm);

		// A selfie post keeps its category: only other posts get the dropdown arrow and a title
		// that opens the category dialog.
		if(!"selfie".equals(ctg2Cd)) {
			tvTitleCenter.setOnClickListener(categoryOnClickListener);
			Drawable arrowDown = getResources().getDrawable(R.drawable.ic_arrow_b);
			tvTitleCenter.setCompoundDrawablesWithIntrinsicBounds( null, null, null, arrowDown );
		}

		// Its children are swapped for a progress view while the edit request runs and restored if
		// it fails.
		titleRightLayout = findViewById(R.id.custom_title_right_layout);
		TextView tvCustomTitleRight = actionbar.findViewById(R.id.tv_custom_title_right);
		tvCustomTitleRight.setText(getResources().getString(R.string.btn_txt_post));
		tvCustomTitleRight.setOnClickListener(btnSubmitOnClickListener);

		llFeedImagelistRoot = findViewById(R.id.feed_imagelist_root);
		feedImagelistScrollView = findViewById(R.id.feed_imagelist_scrollview);
		llFeedImagelistContainer = findViewById(R.id.feed_imagelist_container);
		tvText = findViewById(R.id.feed_edit_text);
		setHint(ctg2Cd);

		// The lists must exist before setData, which fills them from the stored item.
		uploadImgList = new ArrayList<String>();
		uploadFileTempOrderList = new ArrayList<String>();
		uploadFileTempOrderMap = new HashMap<String, String>();

		setData();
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

	/**
	 * The stored "img" value is a comma-separated list of names; for example "a.jpg,b.jpg" adds
	 * both names to all three collections, maps each to itself so submit keeps it, shows two image
	 * views and then appends the add button.
	 */
	private void setData() {
		tvText.setText(mData.getCont());

		if(!Utils.isNull(mData.getImg())) {
			String[] imgArray = mData.getImg().split(",");
			for (int i = 0; i < imgArray.length; i++) {
				uploadImgList.add(imgArray[i]);
				uploadFileTempOrderList.add(imgArray[i]);
				uploadFileTempOrderMap.put(imgArray[i], imgArray[i]);
				attachImageView(imgArray[i]);
			}
		}

		/* add/delete image view */
		addView =  AppController.coreViews.getFeedPickBtnView();
		// The add button is attached only while fewer than seven images are shown, matching the
		// seven-image limit that valid() enforces.
		FrameLayout flPickedBtn =  addView.findViewById(R.id.fl_picked_btn);
		flPickedBtn.setOnClickListener(btnPickOnClickListener);

		/* 이미지 최대 7개 */
		if(uploadImgList.size() != 7) llFeedImagelistContainer.addView(addView);
	}

	/**
	 * Checks run in a fixed order (category chosen, selfie needs an image, text or image present,
	 * at most seven images); the first failure shows its message and returns false.
	 */
	private boolean valid() {
		if (Utils.isNull(ctg2Cd)) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_feed_category_selected), Toast.LENGTH_LONG).show();
			return false;
		}

		if (ctg2Cd.equals("selfie") && uploadImgList.size() == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_feed_image_required), Toast.LENGTH_LONG).show();
			return false;
		}

		if (Utils.isNull(tvText.getText().toString()) && uploadImgList.size() == 0 ) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_feed_required), Toast.LENGTH_LONG).show();
			return false;
		}

		if (uploadImgList.size() > 7) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_feed_image_exceed), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String[] all_path;

		if (requestCode == RequestCode.REQ_CODE_SELECT_GALLERY_NEW && resultCode == RESULT_OK) {

			// The multi-pick screen returns the chosen file paths in the "all_path" extra.
			all_path = data.getStringArrayExtra("all_path");
			ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

			/* 이미지 최대 7개 */
			View lastView = llFeedImagelistContainer.getChildAt(llFeedImagelistContainer.getChildCount() - 1);
			// The last child is taken to be the add button; it is removed so the new photos are
			// appended before it, then re-added at the end unless the total reaches seven, for
			// example 5 existing plus 2 picked.
			addView = lastView;
			llFeedImagelistContainer.removeView(addView);

			for (String string : all_path) {
				CustomGallery item = new CustomGallery();
				item.sdcardPath = string;

				dataT.add(item);
				attachPhotoView(string);

			}

			if(all_path != null &&  uploadImgList != null && (all_path.length + uploadImgList.size()) != 7) llFeedImagelistContainer.addView(addView);
		}

	}

	/**
	 * Turns a picked file into an upload and a thumbnail: the EXIF orientation is read first, the
	 * decoded image is rotated, saved to a new cache file and that file is sent as "filedata" to
	 * the feed upload endpoint.
	 */
	private void attachPhotoView(String filepath) {
		final View newImageView = AppController.coreViews.getFeedImageAttackView();
		final int newId = Utils.generateViewId();
		newImageView.setId(newId);

		int orientation = Utils.getExifOrientation(filepath);
		Bitmap bitmap = Utils.getAutoSampleSizeFile(filepath, 960);

		String path = Utils.getCacheFileName(getApplicationContext());
		// The name from "temp" onward is recorded in the order list before the upload completes,
		// so the strip order survives responses that arrive out of order.
		final String uploadFileName = path.substring(path.indexOf("temp"), path.length());
		uploadFileTempOrderList.add(uploadFileName);

		Utils.saveBitmapToFileCache(getApplicationContext(), Utils.getRotatedBitmap(bitmap, orientation), path);
		File f = new File(path);

		String serverUrl = "https://feedapp.example/file/upload.do";
		Map<String, String> params = new HashMap<String, String>();
		params.put("folder", "feed");
		Map<String, File> files = new HashMap<String, File>();
		files.put("filedata", f);

		// On failure this photo's name and view are dropped first, then the shared errorListener
		// recomputes isIng against the shortened order list.
		MultipartRequest multipartRequest = new MultipartRequest(serverUrl, responseListener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				removeFailedUpload(uploadFileName, newImageView);
				errorListener.onErrorResponse(error);
			}
		}, params, files);
		AppController.getInstance().getRequestQueue().add(multipartRequest);
		isIng = true;

		final ImageView ivImg = newImageView.findViewById(R.id.iv_picked_image);
		ImageButton btnClose = newImageView.findViewById(R.id.btnClose);

		// The thumbnail is decoded again at a smaller size and rotated the same way as the upload.
		ivImg.setImageBitmap(Utils.getRotatedBitmap(Utils.getAutoSampleSizeFile(filepath, 256), orientation));

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/* 업로드 진행중 */
				if(isIng) {
					Toast.makeText(FeedEditFormActivity.this, getString(R.string.error_uploading_image), Toast.LENGTH_SHORT).show();
					return;
				}

				if(uploadImgList.size() == 0) {
					return;
				}


				/* 이미지 최대 7개 */
				if (uploadImgList.size() != 7) {
					// With fewer than seven images the last child is the add button, so the scan
					// stops before it; at seven the button is absent and every child is scanned.
					// The clicked button's parent is matched by the id from generateViewId, and
					// that index is removed from both name lists as well.
					for (int i = 0; i < llFeedImagelistContainer.getChildCount() - 1; i++) {
						View currentView = llFeedImagelistContainer.getChildAt(i);
						if (((RelativeLayout) view.getParent()).getId() == currentView.getId()) {
							llFeedImagelistContainer.removeViewAt(i);
							uploadImgList.remove(i);
							uploadFileTempOrderList.remove(i);

							count--;
						}
					}
				} else {
					for (int i = 0; i < llFeedImagelistContainer.getChildCount(); i++) {
						View currentView = llFeedImagelistContainer.getChildAt(i);
						if (((RelativeLayout) view.getParent()).getId() == currentView.getId()) {
							llFeedImagelistContainer.removeViewAt(i);
							uploadImgList.remove(i);
							uploadFileTempOrderList.remove(i);

							count--;
						}
					}
				}

				// Moves the add button back to the end of the strip, or attaches it again after
				// leaving the seven-image state.
				if(uploadImgList.size() != 7) {
					llFeedImagelistContainer.removeView(addView);
					llFeedImagelistContainer.addView(addView);
				}

				if (count == 0) {
					uploadImgList = new ArrayList<String>();
					uploadFileTempOrderList = new ArrayList<String>();
				}

			}
		});

		// The new view goes after the current children and the strip scrolls fully right so the
		// newest image is visible.
		count++;

		llFeedImagelistContainer.addView(newImageView);
		this.feedImagelistScrollView.fullScroll(View.FOCUS_RIGHT);
		llFeedImagelistRoot.setVisibility(View.VISIBLE);

	}

	/**
	 * The name is removed by value, not by index; the view is removed and count lowered only if it
	 * is still in the strip, and the add button is moved back to the end.
	 */
	private void removeFailedUpload(String uploadFileName, View imageView) {
		uploadFileTempOrderList.remove(uploadFileName);
		if (llFeedImagelistContainer.indexOfChild(imageView) >= 0) {
			llFeedImagelistContainer.removeView(imageView);
			count--;
		}
		llFeedImagelistContainer.removeView(addView);
		llFeedImagelistContainer.addView(addView);
	}

	/**
	 * Shows an image that is already on the server, loaded by name through the image loader; a
	 * load error leaves the view without a bitmap.
	 */
	private void attachImageView(String imgName) {
		final View newImageView = AppController.coreViews.getFeedImageAttackView();
		final int newId = Utils.generateViewId();
		newImageView.setId(newId);

		final ImageView ivImg = newImageView.findViewById(R.id.iv_picked_image);

		ImageButton btnClose = newImageView.findViewById(R.id.btnClose);

		imageLoader.get("https://feedapp.example/files/feed/" + imgName, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) ivImg.setImageBitmap(response.getBitmap());
			}
			@Override
			public void onErrorResponse(VolleyError error) {}
		});

		// Same removal as for new photos, but with no pending-upload or empty-list check.
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/* 이미지 최대 7개 */
				if (uploadImgList.size() != 7) {
					for (int i = 0; i < llFeedImagelistContainer.getChildCount() - 1; i++) {
						View currentView = llFeedImagelistContainer.getChildAt(i);
						if (((RelativeLayout) view.getParent()).getId() == currentView.getId()) {
							llFeedImagelistContainer.removeViewAt(i);
							uploadImgList.remove(i);
							uploadFileTempOrderList.remove(i);

							count--;
						}
					}
				} else {
					for (int i = 0; i < llFeedImagelistContainer.getChildCount(); i++) {
						View currentView = llFeedImagelistContainer.getChildAt(i);
						if (((RelativeLayout) view.getParent()).getId() == currentView.getId()) {
							llFeedImagelistContainer.removeViewAt(i);
							uploadImgList.remove(i);
							uploadFileTempOrderList.remove(i);

							count--;
						}
					}
				}

				if(uploadImgList.size() != 7) {
					llFeedImagelistContainer.removeView(addView);
					llFeedImagelistContainer.addView(addView);
				}

				if (count == 0) {
					uploadImgList = new ArrayList<String>();
					uploadFileTempOrderList = new ArrayList<String>();
				}
			}
		});

		count++;

		llFeedImagelistContainer.addView(newImageView);
		this.feedImagelistScrollView.fullScroll(View.FOCUS_RIGHT);
		llFeedImagelistRoot.setVisibility(View.VISIBLE);

	}

	View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Finishing without setResult leaves the caller with RESULT_CANCELED.
			FeedEditFormActivity.this.finish();
		}
	};

	View.OnClickListener categoryOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// All seven category buttons share one listener, and the dialog is kept in
			// customDialog so that listener can dismiss it.
			View dialogView =  AppController.coreViews.getDialogFeedCategory();

			Button categoryFood = dialogView.findViewById(R.id.category_food);
			Button categoryPlay = dialogView.findViewById(R.id.category_play);
			Button categoryPlace = dialogView.findViewById(R.id.category_place);
			Button categoryStuff = dialogView.findViewById(R.id.category_stuff);
			Button categoryStyle = dialogView.findViewById(R.id.category_style);
			Button categoryHumor = dialogView.findViewById(R.id.category_humor);
			Button categoryHobby = dialogView.findViewById(R.id.category_hobby);

			categoryFood.setOnClickListener(categoryButtonOnClickListenre);
			categoryPlay.setOnClickListener(categoryButtonOnClickListenre);
			categoryPlace.setOnClickListener(categoryButtonOnClickListenre);
			categoryStuff.setOnClickListener(categoryButtonOnClickListenre);
			categoryStyle.setOnClickListener(categoryButtonOnClickListenre);
			categoryHumor.setOnClickListener(categoryButtonOnClickListenre);
			categoryHobby.setOnClickListener(categoryButtonOnClickListenre);

			customDialog = new CustomDialog(FeedEditFormActivity.this, dialogView);
			customDialog.show();
		}
	};


	View.OnClickListener categoryButtonOnClickListenre = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The title takes the pressed button's label and the code comes from its id; an id
			// outside the switch leaves ctg2Cd unchanged. Selfie is not offered here.
			final Button tmpBtn = (Button) v.findViewById(v.getId());
			tvTitleCenter.setText(tmpBtn.getText());

			switch (v.getId()) {
				case R.id.category_food :
					ctg2Cd = "food";
					break;
				case R.id.category_play :
					ctg2Cd = "play";
					break;
				case R.id.category_place :
					ctg2Cd = "place";
					break;
				case R.id.category_stuff :
					ctg2Cd = "stuff";
					break;
				case R.id.category_style :
					ctg2Cd = "style";
					break;
				case R.id.category_humor :
					ctg2Cd = "humor";
					break;
				case R.id.category_hobby :
					ctg2Cd = "hobby";
					break;
			}

			// The input hint follows the newly chosen category.
			setHint(ctg2Cd);
			customDialog.dismiss();
		}
	};


	/* 이미지 선택 버튼 */
	View.OnClickListener btnPickOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			/* 이미지 최대 7개 */
			Intent intent = new Intent("some.ACTION_MULTIPLE_PICK");
			// The gallery is told how many images the strip already has, pending uploads included,
			// since the order list grows as soon as an upload is queued.
			intent.putExtra("PARAM_GALLERY_PICK_PHOTO_POSSIBLE", "Y");
			intent.putExtra("PARAM_GALLERY_PICK_COUNT", uploadFileTempOrderList.size());
			startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_GALLERY_NEW);

		}
	};

	View.OnClickListener btnSubmitOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// 접근 반복을 막는다.
			if (isIng) return;

			if (!valid()) return;
			else {

				// When every ordered name has finished uploading, uploadImgList is rebuilt in
				// strip order through the map; for example order [a.jpg, temp1.jpg] with map
				// {a.jpg→a.jpg, temp1.jpg→s9.jpg} gives [a.jpg, s9.jpg]. Names without a mapping
				// are dropped.
				if (uploadFileTempOrderList != null  && uploadImgList.size() == uploadFileTempOrderList.size()) {
					uploadImgList.clear();
					for(String uploadFileName: uploadFileTempOrderList) {
						if(uploadFileTempOrderMap != null && !Utils.isNull(uploadFileTempOrderMap.get(uploadFileName))) {
							uploadImgList.add(uploadFileTempOrderMap.get(uploadFileName));
						}
					}
				}

				// 얼리 타이밍에 접근을 막는다.
				if(!isSubmitted) {
					// The current title-right children are saved in an array before a progress
					// view replaces them, so the error handler can put them back.
					View loadingProgressView = AppController.coreViews.getLoadingProgressView();
					final View[] titleRightChildren = new View[titleRightLayout.getChildCount()];
					for (int i = 0; i < titleRightChildren.length; i++) titleRightChildren[i] = titleRightLayout.getChildAt(i);
					titleRightLayout.removeAllViews();
					titleRightLayout.addView(loadingProgressView);

					isSubmitted = true;

					// The body carries the post id, the text, the comma-joined image names and the
					// category code.
					JSONObject params = new JSONObject();

					try {
						params.put("bbsSeq", mData.getBbsSeq());
						params.put("cont", tvText.getText());
						params.put("img", Utils.arrayListToString(uploadImgList, ","));
						params.put("ctg2", ctg2Cd);
					} catch (JSONException e) {
						e.printStackTrace();
					}


					// PUT request with basic-auth headers from the app's core logic.
					JsonObjectRequest editBbsRequest = new JsonObjectRequest(Request.Method.PUT, "https://api.feedapp.example/feed/some/modify", params, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.d("SOME_LOG", "onResponse = " + response.toString());

								Intent returnIntent = new Intent();

								// On success the local item gets the same values that were sent,
								// is saved through dbHelper and returned with its original
								// position.
								mData.setImg(Utils.arrayListToString(uploadImgList, ","));
								mData.setCont(tvText.getText().toString());
								mData.setCtg2(ctg2Cd);

								// Activity finished ok, return the data
								returnIntent.putExtra("PARAM_FEED_ITEM", mData);
								returnIntent.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);

								AppController.dbHelper.saveFeed(mData);

								FeedEditFormActivity.this.setResult(RESULT_OK, returnIntent);
								finish();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							VolleyLog.d("SOME_LOG", error.toString());
							// The saved title-right views are restored and isSubmitted cleared so
							// the user can try again.
							titleRightLayout.removeAllViews();
							for (View child : titleRightChildren) titleRightLayout.addView(child);
							isSubmitted = false;
							Toast.makeText(FeedEditFormActivity.this, R.string.crash_toast_text, Toast.LENGTH_SHORT).show();
						}
					}) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							return AppController.coreLogic.createBasicAuthHeader();
						}
					};

					AppController.getInstance().addToRequestQueue(editBbsRequest);


				}

			}
		}
	};

	/**
	 * Used after a failed upload, once its name has left the order list; for example 3 ordered, 2
	 * done and the third failing leaves 2 and 2, so isIng becomes false.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			isIng = uploadImgList.size() < uploadFileTempOrderList.size();
		}
	};

	/**
	 * Adds the server name from "saveUploadName" and maps the client file name to it, then stays
	 * pending until finished uploads match the ordered names, for example 2 of 3 keeps isIng true.
	 */
	Response.Listener<String> responseListener = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			try {
				JSONObject obj = new JSONObject(response);
				uploadImgList.add(obj.getString("saveUploadName"));
				uploadFileTempOrderMap.put(obj.getString("filedataFileName"), obj.getString("saveUploadName"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			isIng = uploadImgList.size() < uploadFileTempOrderList.size();
		}
	};

	/**
	 * Turns a category code into its label; a null, empty or unknown code gets the generic
	 * category label.
	 */
	private String getCtg2Nm(String ctg2Cd) {
		if(!Utils.isNull(ctg2Cd)) {
			if (ctg2Cd.equals("selfie")) return getString(R.string.category_selfie);
			else if (ctg2Cd.equals("food")) return getString(R.string.category_food);
			else if (ctg2Cd.equals("play")) return getString(R.string.category_play);
			else if (ctg2Cd.equals("place")) return getString(R.string.category_place);
			else if (ctg2Cd.equals("stuff")) return getString(R.string.category_stuff);
			else if (ctg2Cd.equals("style")) return getString(R.string.category_style);
			else if (ctg2Cd.equals("humor")) return getString(R.string.category_humor);
			else if (ctg2Cd.equals("hobby")) return getString(R.string.category_hobby);
			else return getString(R.string.btn_category);
		} else {
			return getString(R.string.btn_category);
		}
	}

	/**
	 * "play" and "stuff" have no hint of their own and fall through to the default prompt, as a
	 * null or empty code does.
	 */
	private void setHint(String ctg2Cd) {

		String hint = "";
		if(Utils.isNull(ctg2Cd)) {
			hint = getString(R.string.prompt_feed_input);
		}
		else if (ctg2Cd.equals("selfie")) hint = getString(R.string.prompt_feed_input_selfie);
		else if (ctg2Cd.equals("food")) hint = getString(R.string.prompt_feed_input_food);
		else if (ctg2Cd.equals("place")) hint = getString(R.string.prompt_feed_input_place);
		else if (ctg2Cd.equals("style")) hint = getString(R.string.prompt_feed_input_style);
		else if (ctg2Cd.equals("humor")) hint = getString(R.string.prompt_feed_input_humor);
		else if (ctg2Cd.equals("hobby")) hint = getString(R.string.prompt_feed_input_hobby);
		else hint = getString(R.string.prompt_feed_input);

		tvText.setHint(hint);
	}

}
