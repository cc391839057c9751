/*
 * Binds a list of feed posts (Bbs) to card rows in a list owned by a fragment, and runs the
 * actions each card offers. getView reuses row views through a ViewHolder kept in the row's tag,
 * loads profile, flag and post images through the shared Volley ImageLoader, and wires clicks for
 * profile, images, hearts, comments and an options menu. The options menu differs for the
 * signed-in member's own posts (edit, delete) and for other members' posts (report, block, hide).
 * Each destructive choice goes through a confirmation dialog held in the shared customDialog field
 * before an authenticated Volley request is queued. A successful response updates the local
 * database through AppController.dbHelper, changes mDataList in place and notifies the list.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.FeedEditFormActivity;
import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.activities.FullScreenViewActivity;
import com.ralbetor.rdchat.activities.PeopleProfilePreviewActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCardsGroupAdapter extends BaseAdapter {
	/**
	 * Fragment hosting the list; its getActivity() supplies the Context for inflation, dialogs and
	 * intents, and activities are started on the fragment itself so any results come back to it.
	 */
	private Fragment mActivity;
	/**
	 * Held by reference, not copied, so the remove, clear and addAll calls in the response
	 * handlers also change the list the caller passed in.
	 */
	private List<Bbs> mDataList;
	/**
	 * Created lazily on the first getView call, because the fragment's activity must be available
	 * to fetch the inflater service.
	 */
	private LayoutInflater inflater;
	
	/**
	 * The confirmation dialog currently open. Each option listener replaces it, and the request
	 * callbacks dismiss whichever instance it holds when the response arrives.
	 */
	CustomDialog customDialog;
	/**
	 * Options sheet built by getDialogMyFeed or getDialogOtherFeed. The block, hide, report and
	 * delete listeners dismiss it before showing their confirmation, so it must already have been
	 * created by then.
	 */
	CustomDialog optionDialog;
	/**
	 * Used only for the thank-you dialog shown after a successful report.
	 */
	CustomDialog successDialog;
	
	public FeedCardsGroupAdapter(Fragment activity, List<Bbs> dataList) {
		mActivity = activity;
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		// Reads mDataList directly, so the list must be non-null whenever the AdapterView asks for
		// the count.
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever an earlier item is removed.
		return position;
	}

	/**
	 * Replaces the list reference and then refreshes, so later removals act on the new list.
	 */
	public void setData(List<Bbs> dataList) {
		mDataList = dataList;
		updateList();
	}
	
	public void updateList() {
		// Both notifications fire. The invalidated call tells the AdapterView the current data set
		// is no longer valid, and the changed call then reloads the rows from the adapter.
		notifyDataSetInvalidated();
		notifyDataSetChanged();
	}
	
	/**
	 * Caches each row's child views after a single findViewById pass. It is stored as the row's
	 * tag so recycled rows can reuse it without searching again.
	 */
	class ViewHolder {
		ImageView profileImageView;
		NetworkImageView flagImageView;
		TextView timeTextView;
		TextView contentTextView;
		
		NetworkImageView mainImageView;
		
		LinearLayout heartCountLayout;
		TextView heartCountTextView;
		LinearLayout commentCountLayout;
		TextView commentCountTextView;
		
		TextView nicknameTextView;
		
		FrameLayout flFeedImageSection;
		LinearLayout llFeedImagesPanel;
		LinearLayout llFeedImagesContaner;
		ImageButton optionButton;
		ImageButton shareButton;
		LinearLayout optionViewLayout;
		
		ImageView heartIcon;
		ImageView commentIcon;
		
		ImageView categoryImage;
		TextView categoryText;
	}
	/**
	 * Taken from the application singleton when the adapter is created; getView fetches it again
	 * if it is still null at that point.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * Shared by the report, block, hide, delete and heart-count requests. It only logs, so a
	 * failed request leaves the list and any open dialog unchanged.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	Log.d("SOME_LOG", "FeedCardsGroupAdapter/onErrorResponse : " + error.toString());
        }
	};
	
	/**
	 * Builds or recycles a card for one post. Every bind resets state a recycled row may still
	 * carry: the profile placeholder, the hidden image section and panel, the cleared thumbnails
	 * and all click listeners.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (inflater == null) {
			inflater = (LayoutInflater) mActivity.getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		// processing to display the profile image
		// view memory (view cache) reference, to loop it
		final ViewHolder viewHolder; 
		// if there is not a cached screen, then create new
		if (convertView == null) {
			// attachToRoot is false because the AdapterView adds the returned row to the parent
			// itself.
			convertView = inflater.inflate(R.layout.view_feed_lists_card, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.profileImageView = (ImageView) convertView.findViewById(R.id.feed_card_profile);
			viewHolder.flagImageView = (NetworkImageView) convertView.findViewById(R.id.feed_card_flag);

			viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.feed_card_timeago);
			viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.feed_card_content);
			
			viewHolder.mainImageView = (NetworkImageView) convertView.findViewById(R.id.feed_card_img);

			viewHolder.heartCountLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_heart_count_wrap);
			viewHolder.heartCountTextView = (TextView) convertView.findViewById(R.id.feed_card_heart_count_view);
			viewHolder.commentCountLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_comment_count_wrap);
			viewHolder.commentCountTextView = (TextView) convertView.findViewById(R.id.feed_card_comment_count_view);
			
			viewHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.feed_card_nickname);
			viewHolder.flFeedImageSection = (FrameLayout) convertView.findViewById(R.id.feed_card_section_image);
			viewHolder.llFeedImagesPanel = (LinearLayout) convertView.findViewById(R.id.feed_card_images_panel);
			viewHolder.llFeedImagesContaner = (LinearLayout) convertView.findViewById(R.id.feed_card_images_container);
			viewHolder.optionButton = (ImageButton) convertView.findViewById(R.id.feed_card_option_button);
			viewHolder.shareButton = (ImageButton) convertView.findViewById(R.id.feed_card_share_button);
			viewHolder.heartIcon = (ImageView) convertView.findViewById(R.id.feed_card_heart_icon);
			viewHolder.commentIcon = (ImageView) convertView.findViewById(R.id.feed_card_comment_icon);
			viewHolder.categoryImage = (ImageView) convertView.findViewById(R.id.feed_card_category_icon);
			viewHolder.categoryText = (TextView) convertView.findViewById(R.id.feed_card_category_text);
			
			convertView.setTag(viewHolder);
		}
		else {
			// A recycled row already carries its ViewHolder in the tag set when it was first
			// inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (imageLoader == null)
			imageLoader = AppController.getInstance().getImageLoader();

		// Fetched fresh on every bind, so the listeners below capture this post and not the one
		// the recycled row showed before.
		final Bbs item = (Bbs) getItem(position);

		// Profile image
		// if there is profile_image
		viewHolder.profileImageView.setTag(item.getProfileImg());
		// The tag set just above records which profile file this row should show. The asynchronous
		// callback compares against it so a recycled row never receives a stale bitmap. Example: a
		// row is bound to a.jpg and then reused for b.jpg before a.jpg loads; in that callback
		// item.getProfileImg() is a.jpg but the tag is b.jpg, so the bitmap is dropped.
		if (!Utils.isNull(item.getProfileImg())) {
			// The placeholder goes in first so the previous post's picture does not linger in a
			// recycled row while the load runs.
			viewHolder.profileImageView.setImageResource(R.drawable.profile_x);
			imageLoader.get("https://feedapp.example/files/profile/" + item.getProfileImg(), 
				new ImageLoader.ImageListener() {
					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// Volley's ImageLoader can call onResponse immediately with a null bitmap
						// when the image is not cached yet, so the null check skips that first
						// call.
						if (response.getBitmap() != null
								&& item.getProfileImg().equals(viewHolder.profileImageView.getTag())) {
							viewHolder.profileImageView.setImageBitmap(response.getBitmap());	            
						}	           
				    }
					// Load errors are ignored, so the placeholder stays visible.
					@Override
					public void onErrorResponse(VolleyError error) {
				    }
				}
			);	 
		} else {
			viewHolder.profileImageView.setImageResource(R.drawable.profile_x);	    	
		}
		
		// The country code fills the file name in the URL. NetworkImageView handles the load
		// itself, and the error resource marks which image to use when a flag cannot be loaded.
		viewHolder.flagImageView.setImageUrl(
			MessageFormat.format("https://feedapp.example/img/flags/round/flag_{0}.png", item.getCtryCd()), imageLoader);
		viewHolder.flagImageView.setErrorImageResId(R.drawable.flag_round_0);
		
		// Re-registered on every bind so the click opens the profile of the member who posted this
		// item.
		viewHolder.profileImageView.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v){
				Intent intent = new Intent(mActivity.getActivity(), PeopleProfilePreviewActivity.class);
				intent.putExtra("PARAM_MEMBER_SEQ", item.getRegMbrSeq());
				mActivity.startActivity(intent);
			}
		});
		
		// Nickname
		viewHolder.nicknameTextView.setText(item.getNinm());

		// unknown categories fall back to the default round flag image
		int imgRes = R.drawable.flag_round_0;
		// Produces the relative time text, and appends ", " plus the country name only when that
		// name is present.
		String timeStr = Utils.timeAgoString(item.getRegDttm());
		if (!Utils.isNull(item.getCtryCdNm())) {
			timeStr += (", " + item.getCtryCdNm());
		}
		viewHolder.timeTextView.setText(timeStr);
		
		// The category is lowercased before matching, and that lowercased value is also passed to
		// getCtg2Nm, so "Food" and "food" both resolve to the food icon and label.
		if (!Utils.isNull(item.getCtg2())) {
			String ctg = item.getCtg2().toLowerCase();
			viewHolder.categoryText.setText(getCtg2Nm(ctg));
			if (ctg.equals("selfie")) {
				imgRes = R.drawable.ic_feed_category_selfie;
			} else if (ctg.equals("food")) {
				imgRes = R.drawable.ic_feed_category_small_food;
			} else if (ctg.equals("place")) {
				imgRes = R.drawable.ic_feed_category_place;
			} else if (ctg.equals("style")) {
				imgRes = R.drawable.ic_feed_category_style;
			} else if (ctg.equals("stuff")) {
				imgRes = R.drawable.ic_feed_category_stuff;
			} else if (ctg.equals("play")) {
				imgRes = R.drawable.ic_feed_category_play;
			}
			viewHolder.categoryImage.setImageResource(imgRes);
		}
		
		// multi-line with autolink
		viewHolder.contentTextView.setText(item.getCont());
		// Runs after setText, because Linkify turns web URLs in the text already set into
		// clickable spans.
		Linkify.addLinks(viewHolder.contentTextView, Linkify.WEB_URLS);
		// Both image areas are hidden and the old thumbnails removed first, so a post without
		// images never shows what a recycled row held.
		viewHolder.flFeedImageSection.setVisibility(View.GONE);
		viewHolder.llFeedImagesPanel.setVisibility(View.GONE);
		viewHolder.llFeedImagesContaner.removeAllViews();
		String [] flist = null;
		// img holds comma-separated file names. One name uses the single large image in
		// flFeedImageSection, while two or more build one thumbnail per name in the panel.
		if (!Utils.isNull(item.getImg())) {
			flist = item.getImg().split(",");
			if (flist.length == 1) {
				viewHolder.mainImageView.setImageUrl("https://feedapp.example/files/feed/" + item.getImg(), imageLoader);
				
				// The single image fills the screen width with a height of 70% of that width; for
				// example, 1080 pixels wide gives 1080 by 756.
				int dw = mActivity.getResources().getDisplayMetrics().widthPixels;
				FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(1 * dw, (int)(dw * 0.7));
				fllp.setMargins(0, 0, 0, 0);
				viewHolder.mainImageView.setLayoutParams(fllp);
				// Opens the full-screen viewer at index 0 of the one-element list.
				viewHolder.mainImageView.setOnClickListener(imgOnClickListener(flist, 0));
				viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
			} else {
				for (int i=0; i<flist.length; i++) {
					// coreViews supplies a thumbnail layout chosen from the total count and this
					// index, and each one is added to the container in file order.
					View feedImageListItem = AppController.coreViews.getFeedImageListItem(flist.length, i);
					NetworkImageView itemImg = (NetworkImageView) feedImageListItem.findViewById(R.id.images_item);
					itemImg.setImageUrl("https://feedapp.example/files/feed/" + flist[i], imageLoader);
					itemImg.setOnClickListener(imgOnClickListener(flist, i));
					viewHolder.llFeedImagesContaner.addView(feedImageListItem);
				}
				viewHolder.llFeedImagesPanel.setVisibility(View.VISIBLE);
			}
		}
		
		// Appending "" turns the int into text. The post's sequence is kept in the tag so
		// getFeedHeartCount only writes to this TextView while it still shows the same post.
		viewHolder.heartCountTextView.setText(item.getHeartCnt() + "");
		viewHolder.heartCountTextView.setTag(item.getBbsSeq());
		viewHolder.commentCountTextView.setText(item.getCmtCnt() + "");
		
		// Only the exact value "Y" counts as hearted; any other value shows the off icon. equals
		// is called on the value, so it must not be null.
		if (item.getHeartYn().equals("Y")) {
			viewHolder.heartIcon.setImageResource(R.drawable.ic_heart);
			viewHolder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
		} else {
			viewHolder.heartIcon.setImageResource(R.drawable.ic_heart_off);
			viewHolder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
		}
		if (item.getCmtYn().equals("Y")) {
			viewHolder.commentIcon.setImageResource(R.drawable.ic_message);
			viewHolder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
		} else {
			viewHolder.commentIcon.setImageResource(R.drawable.ic_message_off);
			viewHolder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
		}
		
		// heartClick receives the row's views as they are now; if the row is recycled before the
		// response arrives, those views may already belong to another post.
		viewHolder.heartCountLayout.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				// Send Heart, Unheart 
				heartClick(item, viewHolder.heartCountTextView
					, viewHolder.heartCountLayout, viewHolder.heartIcon);
			}
		});
		viewHolder.commentCountLayout.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				// Show the comments list
				Intent intent = new Intent(mActivity.getActivity(), FeedViewActivity.class);
				// The whole Bbs travels as an intent extra, along with its position, so the opened
				// screen can refer back to this row.
				intent.putExtra("PARAM_FEED_ITEM", item);
				intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
				// Started from the fragment, so the result with request code 1212 goes to the
				// fragment's onActivityResult.
				mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_FEED_VIEW);
			}
		});
		/**
		 * Option Button
		 */
		viewHolder.optionButton.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				// Compares the poster's member sequence with the signed-in member's sequence to
				// choose between the owner sheet and the sheet for other members.
				if (item.getRegMbrSeq() == AppController.coreLogic.getMemberSeq()) {
					getDialogMyFeed(position, item);
				} else {
					getDialogOtherFeed(position, item);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Passes the full file list and the tapped index, so the viewer opens on the tapped image and
	 * can move through the rest.
	 */
	private View.OnClickListener imgOnClickListener(final String [] imgList, final int pos) {
		return new View.OnClickListener () {
			public void onClick(View v) {
				Intent image = new Intent(mActivity.getActivity(), FullScreenViewActivity.class);
				image.putExtra("PARAM_FEED_IMAGE_LIST", imgList);
				image.putExtra("PARAM_FEED_IMAGE_POSITION", pos);
				mActivity.startActivity(image);
			}
		};
	}
	/**
	 * Second step of the block flow: options sheet, then confirmation, then request. The confirm
	 * button only queues feedUserBlock and leaves the dialog open until a successful response
	 * dismisses it; the other button just closes it.
	 */
	private View.OnClickListener optionBlockOnClickListener(final int position, final Bbs bbs) {
		return new View.OnClickListener () {
			public void onClick(View v) {
				customDialog = new CustomDialog(
					mActivity.getActivity(), 
					mActivity.getString(R.string.dialog_title_block),
					mActivity.getString(R.string.dialog_message_block),
					new View.OnClickListener () {
						public void onClick(View v){
							feedUserBlock(position, bbs);
						}
					},
					mActivity.getString(R.string.dialog_button_block),
					new View.OnClickListener () {
						public void onClick(View v){
							customDialog.dismiss();
						}
					}
				);
				optionDialog.dismiss();
				customDialog.show();
			}
		};
	}
	/**
	 * Same two-step flow as blocking, but confirming calls feedHide, which affects only this post.
	 */
	private View.OnClickListener optionHideOnClickListener(final int position, final Bbs bbs) {
		return new View.OnClickListener () {
			public void onClick(View v) {
				customDialog = new CustomDialog(
					mActivity.getActivity(), 
					mActivity.getString(R.string.dialog_title_hide),
					mActivity.getString(R.string.dialog_message_hide),
					new View.OnClickListener () {
						public void onClick(View v){
							feedHide(position, bbs);
						}
					},
					mActivity.getString(R.string.dialog_button_hide),
					new View.OnClickListener () {
						public void onClick(View v){
							customDialog.dismiss();
						}
					}
				);
				optionDialog.dismiss();
				customDialog.show();
			}
		};
	}
	
	/**
	 * Shows the report form from coreViews as the dialog body. Confirming calls feedReport with
	 * this post.
	 */
	private View.OnClickListener optionReportOnClickListener(final int position, final Bbs bbs) {
		return new View.OnClickListener () {
			public void onClick(View v) {
				View reportForm = AppController.coreViews.getDialogMegaphoneReport();
				Spinner spinner = (Spinner) reportForm.findViewById(R.id.dialog_report_spinner);
				customDialog = new CustomDialog(
					mActivity.getActivity(), 
					mActivity.getString(R.string.dialog_title_report),
					reportForm,
					new View.OnClickListener () {
						public void onClick(View v){
							feedReport(position, bbs);
						}
					},
					mActivity.getString(R.string.dialog_button_report),
					new View.OnClickListener () {
						public void onClick(View v){
							customDialog.dismiss();
						}
					}
				);
				optionDialog.dismiss();
				customDialog.show();
			}
		};
	}
	
	/**
	 * MY feeds
	 */
	private void getDialogMyFeed(final int position, final Bbs item) {
		// Builds the options sheet for the member's own post and assigns it to optionDialog before
		// showing it, which the delete listener relies on when it dismisses the sheet.
		View dialogMyFeed = AppController.coreViews.getDialogMyFeed();
		
		optionDialog = new CustomDialog(mActivity.getActivity(), dialogMyFeed);
		optionDialog.setCanceledOnTouchOutside(true);
		
		Button modifyBtn = (Button) dialogMyFeed.findViewById(R.id.dialog_feed_modify);
		Button deleteBtn = (Button) dialogMyFeed.findViewById(R.id.dialog_feed_delete);
		
		modifyBtn.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				Intent feedCreateIntent = new Intent(mActivity.getActivity(), FeedEditFormActivity.class);
				feedCreateIntent.putExtra("PARAM_FEED_ITEM", item);
				feedCreateIntent.putExtra("PARAM_FEED_ITEM_POSITION", position);
				// The edit form's result goes back to the fragment under REQ_CODE_FEED_EDIT_FORM,
				// and the position extra lets the fragment find the row to update.
				mActivity.startActivityForResult(feedCreateIntent, RequestCode.REQ_CODE_FEED_EDIT_FORM);
				optionDialog.dismiss();
			}
		});
		deleteBtn.setOnClickListener(new View.OnClickListener () {
			public void onClick(View v) {
				// The delete confirmation is stored in customDialog so feedDelete's response can
				// close it after success.
				customDialog = new CustomDialog(
					mActivity.getActivity(), 
					mActivity.getString(R.string.dialog_title_delete),
					mActivity.getString(R.string.dialog_message_delete),
					new View.OnClickListener () {
						public void onClick(View v){
							feedDelete(position, item);
						}
					},
					mActivity.getString(R.string.dialog_button_delete),
					new View.OnClickListener () {
						public void onClick(View v){
							customDialog.dismiss();
						}
					}
				);
				optionDialog.dismiss();
				customDialog.show();
			}
		});
		optionDialog.show();
	}
	/**
	 * Other's feeds
	 */
	private void getDialogOtherFeed(final int pos, final Bbs item) {
		// bbs Globals to update
		AppController.globals.setBbs(item);
		// Each call builds a new sheet and new button listeners bound to this post and position.
		View dialogOtherFeed = AppController.coreViews.getDialogOtherFeed();
		
		optionDialog = new CustomDialog(mActivity.getActivity(), dialogOtherFeed);
		optionDialog.setCanceledOnTouchOutside(true);
		
		Button reportBtn = (Button) dialogOtherFeed.findViewById(R.id.dialog_other_feed_report);
		Button blockBtn = (Button) dialogOtherFeed.findViewById(R.id.dialog_other_feed_block);
		Button hideBtn = (Button) dialogOtherFeed.findViewById(R.id.dialog_other_feed_hide);
		
		blockBtn.setOnClickListener(optionBlockOnClickListener(pos, item));
		reportBtn.setOnClickListener(optionReportOnClickListener(pos, item));
		hideBtn.setOnClickListener(optionHideOnClickListener(pos, item));
		
		optionDialog.show();
	}
	
	/**
	 * Report feed request
	 */
	private void feedReport(final int position, final Bbs item) {
		// The {0,number,#} pattern prints the sequence without grouping separators, so 12345
		// becomes "12345" and not "12,345" in the path.
		String url = MessageFormat.format("https://api.feedapp.example/feed/some/report/{0,number,#}", item.getBbsSeq());
		JSONObject params = new JSONObject();
		try {
			params.put("bbsSeq", item.getBbsSeq());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					// Utils.getResponse turns the JSON into a RESTResult. Success is matched
					// against the string "true", and any other value leaves the list and dialogs
					// as they are.
					RESTResult rslt = Utils.getResponse(result);
					
					if (rslt.getSuccess().equals("true")) {				
						successDialog = new CustomDialog(
							mActivity.getActivity(),
							mActivity.getString(R.string.dialog_title_thankyou),
							mActivity.getString(R.string.dialog_message_report_success),
							new View.OnClickListener () {
								public void onClick(View v){
									successDialog.dismiss();
								}
							},
							mActivity.getString(R.string.btn_ok)
						);
						successDialog.show();
						// The local stored copy is deleted before the in-memory list changes, so
						// both drop the post together.
						AppController.dbHelper.deleteFeed(item.getBbsSeq());
						
						// Removes the item itself, not the index captured when the row was bound.
						mDataList.remove(item);
						notifyDataSetChanged();
    					// The confirmation stays open while the request runs; it is closed here
    					// only after success.
    					if (customDialog.isShowing()) {
    						customDialog.dismiss();
    					}
					}		 
				}	        	
			},
			errorListener
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		}; 
		AppController.getInstance().addToRequestQueue(request);
	}
	 
	/**
	 * Block feed request
	 */
	private void feedUserBlock(final int position, final Bbs item) {
		String url = MessageFormat.format("https://api.feedapp.example/feed/some/block/{0,number,#}", item.getBbsSeq());
		JSONObject params = new JSONObject();
		try {
			params.put("bbsSeq", item.getBbsSeq());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					RESTResult rslt = Utils.getResponse(result);
					
					if (rslt.getSuccess().equals("true")) {
						// Only after the server confirms does the local database remove the
						// blocked entry.
						AppController.dbHelper.deleteFeedUserBlock(item.getBbsSeq());
						
						// Removes every post by the same author, not only the reported one.
						// Example: with [A1, B1, A2], blocking A1 keeps only [B1].
						Iterator<Bbs> iterator = mDataList.iterator();
						List<Bbs> tmpDataList = new ArrayList<Bbs>();
						while(iterator.hasNext()){
							Bbs bbs = iterator.next();
							if(bbs.getRegMbrSeq() == item.getRegMbrSeq()) {
								iterator.remove();
								continue;
							}
							
							tmpDataList.add(bbs);
						}
						
						// Rebuilding with clear and addAll keeps the same list object, so the
						// caller's reference stays in step with the adapter.
						mDataList.clear();
						mDataList.addAll(tmpDataList);
						updateList();
						
						if (customDialog.isShowing()) {
    						customDialog.dismiss();
    					}
					}		 
				}	        	
			},
			errorListener
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		}; 
		AppController.getInstance().addToRequestQueue(request);
	}
	 
	/**
	 * Hide Feed Request
	 */
	private void feedHide(final int position, final Bbs item) {
		// Unlike blocking, hiding removes only this single post, both locally and from the list.
		String url = MessageFormat.format("https://api.feedapp.example/feed/some/hide/{0,number,#}", item.getBbsSeq());
		JSONObject params = new JSONObject();
		try {
			params.put("bbsSeq", item.getBbsSeq());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, params, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					RESTResult rslt = Utils.getResponse(result);
					
					if (rslt.getSuccess().equals("true")) {
						AppController.dbHelper.deleteFeed(item.getBbsSeq());
						
						mDataList.remove(item);
						notifyDataSetChanged();
						if (customDialog.isShowing()) {
    						customDialog.dismiss();
    					}
					}		 
				}	        	
			},
			errorListener
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		}; 
		AppController.getInstance().addToRequestQueue(request);
	}
	 
	/**
	 * Delete Feed Request
	 */
	private void feedDelete(final int position, final Bbs item) {
		// A DELETE request with no body. Its response is parsed with Gson directly into RESTResult
		// instead of going through Utils.getResponse.
		String url = MessageFormat.format("https://api.feedapp.example/feed/some/{0,number,#}", item.getBbsSeq());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					Log.d("SOME_LOG", "FeedDelete onResponse arg0 = " + result.toString());					
					Gson gson = new Gson();  
					RESTResult rslt = gson.fromJson(result.toString(), RESTResult.class);
					
					if (rslt.getSuccess().equals("true")) {						
						AppController.dbHelper.deleteFeed(item.getBbsSeq());
						
						mDataList.remove(item);
						notifyDataSetChanged();
    					if (customDialog.isShowing()) {
    						customDialog.dismiss();
    					}
					}		 
				}	        	
			},
			errorListener
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		}; 
		AppController.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * Fetches the server's heart count for one post, stores it locally, and updates the TextView
	 * only if its tag still holds this post's sequence.
	 */
	private void getFeedHeartCount(final int bbsSeq, final TextView heartCountTextView) {
		String url = MessageFormat.format("https://api.feedapp.example/feed/some/like/{0,number,#}", bbsSeq);
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						RESTResult rslt = Utils.getResponse(result);
						
						JSONObject resultObj = rslt.getResultObject();
						// If "count" is missing, the JSONException is printed and 0 is stored and
						// shown.
						int heartCnt = 0;
						try {
							heartCnt = resultObj.getInt("count");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// A bare Bbs carrying only the sequence and the count is enough for
						// updateHeartCount.
						Bbs bbs = new Bbs();
						bbs.setBbsSeq(bbsSeq);
						bbs.setHeartCnt(heartCnt);
						AppController.dbHelper.updateHeartCount(bbs);
						// The tag was set from an int and autoboxed, so the int must also be boxed
						// to an Integer for equals to match.
						if (Integer.valueOf(bbsSeq).equals(heartCountTextView.getTag())) {
							heartCountTextView.setText(bbs.getHeartCnt() + "");
						}
					}		 
				},
				errorListener
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		}; 
		AppController.getInstance().addToRequestQueue(request);
	}
	 
	/**
	 * Heart, Unheart Feed Request
	 */
	private void heartClick(final Bbs item, final TextView heartCountTextView
		, final LinearLayout heartCountLayout, final ImageView heartIcon) {
		// Toggles the heart on the server. The body carries the post sequence and the member
		// sequence read from preferences.
		JSONObject params = new JSONObject();
		try {
			params.put("bbsSeq", item.getBbsSeq());
			int memberSeq = AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ");
			params.put("regMbrSeq", memberSeq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.feedapp.example/feed/some/like", params, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					try {
						Log.d("SOME_LOG", "onResponse = " + result.toString());						
						RESTResult rslt = Utils.getResponse(result);
						
						JSONObject resultObj = rslt.getResultObject();
						if (rslt.getSuccess().equals("true")) {
							// The server's "result" decides the direction, and the count is then
							// adjusted locally by one before being checked against the server.
							int like = resultObj.getInt("result");
							// 1 means the heart was added, anything else means it was removed
							if (like == 1) {
								item.setHeartYn("Y");
								heartIcon.setImageResource(R.drawable.ic_heart);
								heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
								// Example: with 4 hearts and result 1, the card shows 5 and the
								// item stores 5 until getFeedHeartCount replaces it with the
								// server's number.
								int tempHeart = item.getHeartCnt() + 1;
								heartCountTextView.setText(tempHeart + "");
								item.setHeartCnt(tempHeart);
							} else {
								item.setHeartYn("N");
								heartIcon.setImageResource(R.drawable.ic_heart_off);
								heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
								int tempHeart = item.getHeartCnt() - 1;
								heartCountTextView.setText(tempHeart + "");
								item.setHeartCnt(tempHeart);
							}
							// Saves the adjusted item locally before the server count is fetched.
							AppController.dbHelper.updateHeartCount(item);
							
							getFeedHeartCount(item.getBbsSeq(), heartCountTextView); 
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	        	
			},
			AppController.coreLogic.getErrorListener()
		) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		}; 
		AppController.getInstance().addToRequestQueue(request);
	}
	 
	// Ctg Name string
	private String getCtg2Nm(String ctg2) {
		// Maps an already lowercased category key to its label. Null, empty or unknown keys fall
		// back to the generic category label, and the matching is case-sensitive.
		if (Utils.isNull(ctg2)) {
			return mActivity.getString(R.string.btn_category);
		}
		if (ctg2.equals("selfie")) {
			return mActivity.getString(R.string.category_selfie); 
		} else if (ctg2.equals("food")) {
			return mActivity.getString(R.string.category_food);
		} else if (ctg2.equals("play")) {
			return mActivity.getString(R.string.category_play);
		} else if (ctg2.equals("place")) {
			return mActivity.getString(R.string.category_place);
		} else if (ctg2.equals("stuff")) {
			return mActivity.getString(R.string.category_stuff);
		} else if (ctg2.equals("style")) {
			return mActivity.getString(R.string.category_style);
		}
		
		return mActivity.getString(R.string.btn_category);
	}
}
