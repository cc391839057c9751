/*
 * Binds feed posts (Bbs) to recycled card views and wires every action a card offers: profile and
 * image viewers, video playback, hashtags, hearts, comments, sharing, voting, and the owner or
 * other-user option menus. getView fills a ViewHolder-cached card each time a row is shown. It
 * first resets visibility and clears child views, because a reused card may still show an earlier
 * post, and then attaches listeners that capture that row's item and position. Server calls go
 * through Volley with basic-auth headers, and successful results are copied into
 * AppController.dbHelper and the in-memory list before the adapter is notified. A single-image
 * vote starts a two-stage Handler animation that reads views and counters which voteClick stores
 * in adapter fields, so it acts on the most recently voted card.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.CustomVoteGalleryActivity;
import com.ralbetor.rdchat.activities.FeedEditFormActivity;
import com.ralbetor.rdchat.activities.FeedHashtagsActivity;
import com.ralbetor.rdchat.activities.FeedLikeActivity;
import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.activities.FullScreenViewActivity;
import com.ralbetor.rdchat.activities.PeopleProfilePreviewActivity;
import com.ralbetor.rdchat.activities.WebViewActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.fragments.FeedSection1Fragment;
import com.ralbetor.rdchat.fragments.FeedSection3Fragment;
import com.ralbetor.rdchat.fragments.FeedSection4Fragment;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.models.Vote;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularImageView;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedCardsFragmentAdapter extends BaseAdapter {
	/**
	 * Created lazily on the first getView from the host fragment's activity, so the constructor
	 * needs no Context.
	 */
	private LayoutInflater inflater;
	/**
	 * The host fragment: it supplies strings, resources and display metrics, starts every activity
	 * launched from a card, and is type-checked in feedDelete to trigger a reload.
	 */
	private Fragment mActivity;
	/**
	 * Backing list read by getCount and getItem. setData replaces it, and the report, hide, block
	 * and delete handlers edit it in place before notifying the list view.
	 */
	private List<Bbs> mDataList;
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();
	/**
	 * Shared dialog slots. optionDialog holds the option menu that is open now. customDialog holds
	 * the share dialog or the confirm dialog opened from the menu, and response handlers dismiss
	 * it on success. successDialog holds the thank-you shown after a report. Each open reassigns
	 * the field, so only the latest dialog of each kind is reachable.
	 */
	CustomDialog optionDialog;
	CustomDialog customDialog;
	CustomDialog successDialog;
	/**
	 * Only logs the error. The heart-count, report, block, hide and delete requests use it, while
	 * heartClick and voteClick pass coreLogic's error listener instead.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			VolleyLog.d("SOME_LOG", volleyError.toString());
		}
	};

	/**
	 * Keeps the caller's list reference as it is, so later changes made through that list appear
	 * at the next notify call.
	 */
	public FeedCardsFragmentAdapter(Fragment mActivity, List<Bbs> dataList) {
		this.mActivity = mActivity;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids shift whenever items are removed from the
		// list.
		return position;
	}
	
	/**
	 * Swaps the backing list without notifying. Call updateList afterwards so the list view
	 * redraws.
	 */
	public void setData(List<Bbs> data) {
		mDataList = data;
	}
	
	/**
	 * Sends both a change and an invalidation notification to the list view after the data has
	 * been replaced or filtered.
	 */
	public void updateList() {
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("SOME_LOG", "FeedCardFragmentAdapter/getView");

		// The inflater is resolved on first use because the fragment's activity is needed and may
		// not be attached when the constructor runs.
		if (inflater == null) {
			inflater = (LayoutInflater) mActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		final View view;
		final ViewHolder viewHolder;

		// ViewHolder pattern: a new card is inflated and its child views are looked up once. A
		// recycled convertView reuses the holder stored in its tag, so every field below must be
		// reset during binding.
		if (convertView == null) {
			view = inflater.inflate(R.layout.view_feed_lists_card, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.countLayout = (LinearLayout)view.findViewById(R.id.feed_card_some_it_count_layout);
			viewHolder.countTextView = (TextView)view.findViewById(R.id.feed_card_some_it_count);

			viewHolder.profileImageView = (ImageView)view.findViewById(R.id.feed_card_profile);
			viewHolder.flagImageView = (NetworkImageView)view.findViewById(R.id.feed_card_flag);
			viewHolder.timeTextView = (TextView)view.findViewById(R.id.feed_card_timeago);
			viewHolder.contentTextView = (TextView)view.findViewById(R.id.feed_card_content);
			viewHolder.feedCardContentLayout = (LinearLayout)view.findViewById(R.id.feed_card_content_wrap);
			viewHolder.mainImageView = (NetworkImageView)view.findViewById(R.id.feed_card_img);
			viewHolder.mainPlayImageView = (ImageView)view.findViewById(R.id.feed_card_img_play);
			viewHolder.heartCountLayout = (LinearLayout)view.findViewById(R.id.feed_card_heart_count_wrap);
			viewHolder.heartCountTextView = (TextView)view.findViewById(R.id.feed_card_heart_count_view);
			viewHolder.commentCountLayout = (LinearLayout)view.findViewById(R.id.feed_card_comment_count_wrap);
			viewHolder.commentCountTextView = (TextView)view.findViewById(R.id.feed_card_comment_count_view);
			viewHolder.nicknameTextView = (TextView)view.findViewById(R.id.feed_card_nickname);
			viewHolder.flFeedImageSection = (FrameLayout)view.findViewById(R.id.feed_card_section_image);
			viewHolder.llFeedImagesPanel = (LinearLayout) view.findViewById(R.id.feed_card_images_panel);
			viewHolder.llFeedImagesContaner = (LinearLayout) view.findViewById(R.id.feed_card_images_container);
			viewHolder.hsFeedImageScroll = (HorizontalScrollView)view.findViewById(R.id.feed_card_images_hscrollview);
			viewHolder.optionButtonLayout = (LinearLayout)view.findViewById(R.id.feed_card_option_button_wrap);
			viewHolder.optionButton = (ImageButton)view.findViewById(R.id.feed_card_option_button);
			viewHolder.shareLayout = (LinearLayout)view.findViewById(R.id.feed_card_share_wrap);
			viewHolder.shareButton = (ImageButton)view.findViewById(R.id.feed_card_share_button);
			viewHolder.heartIcon = (ImageView)view.findViewById(R.id.feed_card_heart_icon);
			viewHolder.commentIcon = (ImageView)view.findViewById(R.id.feed_card_comment_icon);
			viewHolder.categoryImage = (ImageView)view.findViewById(R.id.feed_card_category_icon);
			viewHolder.categoryText = (TextView)view.findViewById(R.id.feed_card_category_text);
			viewHolder.llFeedStyleVoteContainer = (LinearLayout)view.findViewById(R.id.feed_card_style_vote_wrap);
			viewHolder.llFeedStyleVotePanel = (LinearLayout)view.findViewById(R.id.feed_card_style_vote_panel);
			viewHolder.llFeedStyleVoteLike = (LinearLayout)view.findViewById(R.id.feed_card_style_vote_like);
			viewHolder.llFeedStyleVoteHate = (LinearLayout)view.findViewById(R.id.feed_card_style_vote_hate);
			viewHolder.llFeedStyleVoteTemp = (LinearLayout)view.findViewById(R.id.feed_card_style_vote_temp);
			viewHolder.tvFeedStyleVoteLikeText = (TextView)view.findViewById(R.id.feed_card_style_vote_like_text);
			viewHolder.tvFeedStyleVoteHateText = (TextView)view.findViewById(R.id.feed_card_style_vote_hate_text);
			viewHolder.rlFeedStyleVoteResultPanel = (RelativeLayout)view.findViewById(R.id.feed_card_style_vote_result_panel);
			viewHolder.tvFeedStyleVoteResultLikeText = (TextView)view.findViewById(R.id.feed_card_style_vote_result_panel_like_text);
			viewHolder.tvFeedStyleVoteResultHateText = (TextView)view.findViewById(R.id.feed_card_style_vote_result_panel_hate_text);
			viewHolder.llFeedStyleVotesContainer = (LinearLayout)view.findViewById(R.id.feed_card_style_votes_wrap);
			viewHolder.llFeedStyleVotesVote = (LinearLayout)view.findViewById(R.id.feed_card_style_votes_vote);
			viewHolder.llFeedStyleVotesResult = (LinearLayout)view.findViewById(R.id.feed_card_style_votes_result);
			viewHolder.voteCountLayout = (LinearLayout)view.findViewById(R.id.feed_card_vote_count_wrap);
			viewHolder.voteIcon = (ImageView)view.findViewById(R.id.feed_card_vote_icon);
			viewHolder.voteCountTextView = (TextView)view.findViewById(R.id.feed_card_vote_count_view);

			// Storing the holder in the tag is what lets the else branch skip every findViewById
			// on recycled cards.
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}

		// Fetched again in case the singleton loader was not ready when the field initializer ran.
		if(imageLoader == null) {
			imageLoader = AppController.getInstance().getImageLoader();
		}

		final Bbs item = (Bbs)getItem(position);
		Log.d("SOME_LOG", "FeedCardFragmentAdapter/getView/item : " + item.toString());

		if (item != null) {

			// The avatar view is tagged with its URL before the async load starts. The callback
			// applies the bitmap only if the tag still matches, so a late response cannot paint
			// another row's avatar onto a recycled card. The else branch clears the tag so that
			// any pending callback fails the check.
			if(!Utils.isNull(item.getProfileImg())) {
				final String profileUrl = "https://feedapp.example/files/profile/" + item.getProfileImg();
				viewHolder.profileImageView.setTag(profileUrl);
				imageLoader.get(profileUrl,
					new ImageLoader.ImageListener() {
						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
							if (response.getBitmap() != null && profileUrl.equals(viewHolder.profileImageView.getTag())) {
								RoundedAvatarDrawable roundedAvatarDrawable = new RoundedAvatarDrawable(response.getBitmap());
								viewHolder.profileImageView.setImageDrawable(roundedAvatarDrawable);
							}
						}
	
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					}
				);
			} else {
				viewHolder.profileImageView.setTag(null);
				viewHolder.profileImageView.setImageResource(R.drawable.profile_x);
			}

			// The flag image URL embeds the country code through MessageFormat. flag_round_0 is
			// shown if that image fails to load.
			String flagUrl = MessageFormat.format("https://feedapp.example/img/flags/round/flag_{0}.png", item.getCtryCd());
			viewHolder.flagImageView.setImageUrl(flagUrl, imageLoader);
			viewHolder.flagImageView.setErrorImageResId(R.drawable.flag_round_0);

			// A missing profile image is treated as a deactivated member and only shows a toast.
			// Otherwise the author's member seq is passed to the profile preview.
			viewHolder.profileImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(Utils.isNull(item.getProfileImg())) {
						Toast.makeText(mActivity.getActivity(), mActivity.getString(R.string.error_already_deactive), Toast.LENGTH_SHORT).show();
					} else {
						Intent nextIntent = new Intent(mActivity.getActivity(), PeopleProfilePreviewActivity.class);
						nextIntent.putExtra("PARAM_MEMBER_SEQ", item.getRegMbrSeq());
						mActivity.startActivity(nextIntent);
					}
				}
			});
			String nickname = item.getNinm();

			viewHolder.nicknameTextView.setText(nickname);
			// The country name is appended after a comma only when present, giving text such as
			// the relative time followed by ", " and the name.
			String timeAgo = Utils.timeAgoString(item.getRegDttm());

			if(!Utils.isNull(item.getCtryCdNm())) {
				timeAgo = timeAgo + ", " + item.getCtryCdNm();
			}

			viewHolder.timeTextView.setText(timeAgo);

			// The category code is lowercased before both the label lookup and the icon chain.
			// Codes not listed keep the flag_round_0 icon. "self" shares the stuff icon but falls
			// through to the generic label in getCtg2Nm.
			if(!Utils.isNull(item.getCtg2())) {
				String ctg2 = item.getCtg2().toLowerCase();
				viewHolder.categoryText.setText(getCtg2Nm(ctg2));

				int ctgResId = R.drawable.flag_round_0;

				if(ctg2.equals("selfie")) {
					ctgResId = R.drawable.ic_feed_category_selfie;
				} else if(ctg2.equals("food")) {
					ctgResId = R.drawable.ic_feed_category_small_food;
				} else if(ctg2.equals("place")) {
					ctgResId = R.drawable.ic_feed_category_place;
				} else if(ctg2.equals("style")) {
					ctgResId = R.drawable.ic_feed_category_style;
				} else if (ctg2.equals("stuff") || ctg2.equals("self")) {
					ctgResId = R.drawable.ic_feed_category_stuff;
				} else if(ctg2.equals("play")) {
					ctgResId = R.drawable.ic_feed_category_play;
				} else if (ctg2.equals("humor")) {
					ctgResId = R.drawable.ic_feed_category_humor;
				} else if (ctg2.equals("hobby")) {
					ctgResId = R.drawable.ic_feed_category_hobby;
				}

				viewHolder.categoryImage.setImageResource(ctgResId);
			}

			// Utils.getSpans returns pairs that the loop reads as start and end offsets of '#'
			// words. Each range gets a Hashtag span, whose click opens the hashtag feed.
			SpannableString spanText = new SpannableString(item.getCont());
			ArrayList<int[]> hashTagList = Utils.getSpans(item.getCont(), '#');

			for (int index = 0; index < hashTagList.size(); index++) {
				int tagList[] = hashTagList.get(index);

				int startPoint = tagList[0];
				int endPoint = tagList[1];
				spanText.setSpan(new Hashtag(mActivity.getActivity()), startPoint, endPoint, 0);
			}

			// LinkMovementMethod is what makes the ClickableSpans react to taps. The autolink mask
			// is set before setText because TextView applies autolinking when text is assigned.
			viewHolder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			viewHolder.contentTextView.setAutoLinkMask(Linkify.WEB_URLS);
			viewHolder.contentTextView.setText(spanText);
			
			Log.d("SOME_LOG", "FeedCardFragmentAdapter/getView/spanText : " + spanText.toString());

			// An empty post body hides the whole content wrapper so no blank gap remains on the
			// card.
			if(spanText.toString().equals("")) {
				viewHolder.feedCardContentLayout.setVisibility(View.GONE);
			} else {
				viewHolder.feedCardContentLayout.setVisibility(View.VISIBLE);
			}

			// The media area is reset on every bind. A recycled card could otherwise keep the
			// previous post's image section, play badge or thumbnails.
			viewHolder.flFeedImageSection.setVisibility(View.GONE);
			viewHolder.mainPlayImageView.setVisibility(View.GONE);
			viewHolder.llFeedImagesPanel.setVisibility(View.GONE);
			viewHolder.llFeedImagesContaner.removeAllViews();
			
			Log.d("SOME_LOG", "FeedCardFragmentAdapter/getView/item.getImg() : " + item.getImg());

			// Image names are stored comma-separated. A single name with category "self" is loaded
			// from the profile folder, and any other single name from the feed folder. Its click
			// opens the full-screen viewer at index 0 with the matching base path.
			if(!Utils.isNull(item.getImg())) {
				String [] imageList = item.getImg().split(",");
				
				if(imageList.length == 1) {
					if(item.getCtg2().equals("self")) {
						viewHolder.mainImageView.setImageUrl("https://feedapp.example/files/profile/" + item.getImg(), imageLoader);
						viewHolder.mainImageView.setOnClickListener(imgOnClickListener(imageList, 0, item.getBbsSeq(), "https://feedapp.example/files/profile"));
					} else {
						viewHolder.mainImageView.setImageUrl("https://feedapp.example/files/feed/" + item.getImg(), imageLoader);
						viewHolder.mainImageView.setOnClickListener(imgOnClickListener(imageList, 0, item.getBbsSeq(), "https://feedapp.example/files/feed"));
					}

					viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
				} else {
					// With several images, getFeedImageListItem builds one thumbnail per image
					// from the image count and index. Each thumbnail's click opens the viewer at
					// its own index j, always with the feed folder.
					for(int j = 0; j < imageList.length; j++) {
						View view1 = AppController.coreViews.getFeedImageListItem(imageList.length, j);
						
						NetworkImageView nivImage = (NetworkImageView) view1.findViewById(R.id.images_item);
						nivImage.setImageUrl("https://feedapp.example/files/feed/" + imageList[j], imageLoader);
						nivImage.setOnClickListener(imgOnClickListener(imageList, j, item.getBbsSeq(), "https://feedapp.example/files/feed"));
						viewHolder.llFeedImagesContaner.addView(view1);
					}

					viewHolder.llFeedImagesPanel.setVisibility(View.VISIBLE);
					// Scrolls the reused strip back to its first thumbnail, since a recycled
					// HorizontalScrollView keeps its earlier offset.
					viewHolder.hsFeedImageScroll.fullScroll(View.FOCUS_LEFT);
				}
			}

			int startPoint = item.getCont().indexOf("http://youtu.be/");

			if(startPoint > -1) {
				viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
				viewHolder.youtubeThumbnail = item.getCont().substring(startPoint + 16, Math.min(startPoint + 16 + 11, item.getCont().length()));
				viewHolder.mainImageView.setImageUrl("https://img.youtube.com/vi/" + viewHolder.youtubeThumbnail + "/0.jpg", imageLoader);
				Log.d("SOME_LOG", "FeedCardsAdapter/https://img.youtube.com/vi/" + viewHolder.youtubeThumbnail + "/0.jpg");

				// The thumbnail is sized to full screen width and 0.7 of that width in height. For
				// example, 1080 px wide gives a 1080 x 756 frame.
				DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
				int width = metrics.widthPixels;
				int widthHeight = (int)(width * 0.7);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1 * width, widthHeight);
				params.setMargins(0, 0, 0, 0);
				viewHolder.mainImageView.setLayoutParams(params);
				viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
				viewHolder.mainPlayImageView.setImageResource(R.drawable.feed_card_play);
				viewHolder.mainPlayImageView.setVisibility(View.VISIBLE);
				// The holder is put in the view's tag so the click reads youtubeThumbnail at tap
				// time. This listener replaces the image-viewer listener set above. The two false
				// flags ask YouTubeIntents for a player that is not forced fullscreen and does not
				// finish when the video ends.
				viewHolder.mainImageView.setTag(viewHolder);

				viewHolder.mainImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ViewHolder holder = (ViewHolder)view.getTag();
						Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(mActivity.getActivity(),
								holder.youtubeThumbnail, false, false);
						mActivity.startActivity(intent);
					}
				});
			}

			// The Vimeo prefix is 17 characters long, and up to 9 characters after it are taken as
			// the id, stored in the same youtubeThumbnail field. The preview uses getImg()
			// directly as its URL. Because this check runs after the YouTube one, a post with both
			// links ends up with the Vimeo preview and click.
			startPoint = item.getCont().indexOf("http://vimeo.com/");

			if (startPoint > -1) {
				viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
				viewHolder.youtubeThumbnail = item.getCont().substring(startPoint + 17, Math.min(startPoint + 17 + 9, item.getCont().length()));

				viewHolder.mainImageView.setImageUrl(item.getImg(), imageLoader);

				DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
				int width = metrics.widthPixels;
				int widthHeight = (int)(width * 0.7);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1 * width, widthHeight);
				params.setMargins(0, 0, 0, 0);
				viewHolder.mainImageView.setLayoutParams(params);
				viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
				viewHolder.mainPlayImageView.setImageResource(R.drawable.playicon_vimeo);
				viewHolder.mainPlayImageView.setVisibility(View.VISIBLE);
				viewHolder.mainImageView.setTag(viewHolder);

				viewHolder.mainImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ViewHolder holder = (ViewHolder)view.getTag();
						// The stored id is placed into the embedded player URL with autoplay and
						// minimal chrome, and the page opens in WebViewActivity titled with
						// title_vimeo.
						String builderStr = "https://player.vimeo.com/video/" +
								holder.youtubeThumbnail +
								"?player_id=player&autoplay=1&title=0&byline=0&portrait=0&api=1&maxheight=480&maxwidth=800";
						Intent intent = new Intent(mActivity.getActivity(), WebViewActivity.class);
						intent.putExtra("PARAM_WEBVIEW_TITLE", mActivity.getString(R.string.title_vimeo));
						intent.putExtra("PARAM_WEBVIEW_URL", builderStr);
						mActivity.startActivity(intent);
					}
				});
			}

			// The bbsSeq tag lets getFeedHeartCount detect whether this text view has since been
			// recycled for another post before it writes a refreshed count.
			viewHolder.heartCountTextView.setText("" + item.getHeartCnt());
			viewHolder.heartCountTextView.setTag(item.getBbsSeq());
			viewHolder.commentCountTextView.setText("" + item.getCmtCnt());

			// Hearts and comments are summed for the summary line. For example, 3 hearts and 2
			// comments show the some_it_count text followed by " 5". A total of 0 hides the line
			// entirely.
			int totalCount = item.getHeartCnt() + item.getCmtCnt();
			
			if(totalCount > 0) {
				String strSome = mActivity.getString(R.string.some_it_count);
				viewHolder.countTextView.setText(strSome + " " + totalCount);
				viewHolder.countLayout.setVisibility(View.VISIBLE);
				viewHolder.countTextView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.countLayout.setVisibility(View.GONE);
				viewHolder.countTextView.setVisibility(View.GONE);
			}
			
			// Tapping the summary opens the list of likers for this post's bbsSeq.
			viewHolder.countTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent nextIntent = new Intent(mActivity.getActivity(), FeedLikeActivity.class);
					nextIntent.putExtra("PARAM_FEED_SEQ", item.getBbsSeq());
					mActivity.startActivity(nextIntent);
				}
			});
			
			// Only the icon differs between liked and unliked. Both branches set the same
			// feed_count text color.
			if(item.getHeartYn().equals("Y")) {
				viewHolder.heartIcon.setImageResource(R.drawable.ic_heart);
				viewHolder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
			} else {
				viewHolder.heartIcon.setImageResource(R.drawable.ic_heart_off);
				viewHolder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
			}

			if(item.getCmtYn().equals("Y")) {
				viewHolder.commentIcon.setImageResource(R.drawable.ic_message);
				viewHolder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
			} else {
				viewHolder.commentIcon.setImageResource(R.drawable.ic_message_off);
				viewHolder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
			}

			// The listener captures this card's views, so heartClick and its follow-up request
			// update the views that were bound when the tap happened.
			viewHolder.heartCountLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					heartClick(item, viewHolder.heartCountTextView, viewHolder.heartCountLayout, viewHolder.heartIcon, viewHolder.countLayout, viewHolder.countTextView);
				}
			});

			// The post and its position are sent with REQ_CODE_FEED_VIEW so the fragment's result
			// handler can locate the row to update.
			viewHolder.commentCountLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mActivity.getActivity(), FeedViewActivity.class);
					intent.putExtra("PARAM_FEED_ITEM", item);
					intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
					mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_FEED_VIEW);
				}
			});

			// The whole share area forwards taps to the share button so both run the same handler.
			viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
						viewHolder.shareButton.performClick();
				}
			});

			viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the first of the comma-separated images goes into the share link.
					// Without images, the value from getImg() is used unchanged.
					String shareImg = item.getImg();

					if(!Utils.isNull(shareImg)) {
						String[] shareImgs = shareImg.split(",");

						if(shareImgs.length != 0) {
							shareImg = shareImgs[0];
						}
					}

					String longUrl = "https://feedapp.example/share/home.do?seq=" + "" + "&img=" + shareImg + "&url=https://feedapp.example/files/feed/" + shareImg;

					// The dialog opens at once with the long link; the short one takes its place when
					// the task answers.
					final String[] finalGooglLink = {longUrl};
					new Utils.GooglTask() {
						@Override
						protected void onPostExecute(String shortUrl) {
							finalGooglLink[0] = shortUrl;
						}
					}.execute(longUrl);

					// Each target button reads finalGooglLink[0] when it is pressed, so a press
					// made after the shortening task has finished gets the short link. Only the
					// "more" button, which passes a null type for an unfiltered chooser, dismisses
					// the dialog itself.
					View shareDialogView = AppController.coreViews.getDialogShare();
					Button mmsBtn = (Button) shareDialogView.findViewById(R.id.share_message_button);
					Button gmlBtn = (Button) shareDialogView.findViewById(R.id.share_email_button);
					Button fbPostBtn = (Button) shareDialogView.findViewById(R.id.share_facebook_button);
					Button twPostBtn = (Button) shareDialogView.findViewById(R.id.share_twitter_button);
					Button moreBtn = (Button) shareDialogView.findViewById(R.id.share_more_button);

					mmsBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							initShareIntent("mms", finalGooglLink[0], item.getCont());
						}
					});

					gmlBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							initShareIntent("mail", finalGooglLink[0], item.getCont());
						}
					});

					fbPostBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							initShareIntent("facebook", finalGooglLink[0], item.getCont());
						}
					});

					twPostBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							initShareIntent("twitter", finalGooglLink[0], item.getCont());
						}
					});

					moreBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							initShareIntent(null, finalGooglLink[0], item.getCont());
							customDialog.dismiss();
						}
					});

					// The share dialog takes over the shared customDialog field, the same slot the
					// option confirm dialogs use.
					customDialog = new CustomDialog(mActivity.getActivity(), shareDialogView);
					customDialog.show();
				}
			});

			// The layout and the button run the same check: posts written by the logged-in member
			// get the edit/delete menu, and all others get report/block/hide.
			viewHolder.optionButtonLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int feedWriterMemSeq = item.getRegMbrSeq();

					if(feedWriterMemSeq == AppController.coreLogic.getMemberSeq()) {
						getDialogMyFeed(position, item);
					} else {
						getDialogOtherFeed(position, item);
					}
				}
			});

			viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int feedWriterMemSeq = item.getRegMbrSeq();

					if(feedWriterMemSeq == AppController.coreLogic.getMemberSeq()) {
						getDialogMyFeed(position, item);
					} else {
						getDialogOtherFeed(position, item);
					}
				}
			});
		}

		// This part runs outside the item null check. setFeedVoteResult draws the like/hate panel
		// for the bound post, either as final percentages or as two fixed-width buttons.
		LinearLayout llStyleOnePhotoLike = viewHolder.llFeedStyleVoteLike;
		LinearLayout llStyleOnePhotoHate = viewHolder.llFeedStyleVoteHate;
		LinearLayout llStyleOnePhotoTemp = viewHolder.llFeedStyleVoteTemp;
		TextView tvStyleOnePhotoResultLikeText = viewHolder.tvFeedStyleVoteLikeText;
		TextView tvStyleOnePhotoResultHateText = viewHolder.tvFeedStyleVoteHateText;
		RelativeLayout rlStyleOnePhotoResultPanel = viewHolder.rlFeedStyleVoteResultPanel;
		TextView tvOneResultLikeText = viewHolder.tvFeedStyleVoteResultLikeText;
		TextView tvOneResultHateText = viewHolder.tvFeedStyleVoteResultHateText;

		setFeedVoteResult(item, llStyleOnePhotoLike, llStyleOnePhotoHate, llStyleOnePhotoTemp, 
			tvStyleOnePhotoResultLikeText, tvStyleOnePhotoResultHateText, rlStyleOnePhotoResultPanel, 
			tvOneResultLikeText, tvOneResultHateText);
		
		Log.d("SOME_LOG", "FeedCardFragmentAdapter/item.getCtg2() : " + item.getCtg2());
		
		// Posts with images get the vote UI, and the share button gets a 50 px right margin to
		// make room for the vote count. The else branch below hides the vote views and sets that
		// margin back to 0 for recycled cards.
		if(!Utils.isNull(item.getImg())) {
			Log.d("SOME_LOG", "FeedCardFragmentAdapter/683");
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lParams.rightMargin = 50;
			viewHolder.shareButton.setLayoutParams(lParams);
			viewHolder.voteCountLayout.setVisibility(View.VISIBLE);
			
			if(item.getVoteYn().equals("Y")) {
				viewHolder.voteIcon.setImageResource(R.drawable.ic_vote);
				viewHolder.voteCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
			} else {
				viewHolder.voteIcon.setImageResource(R.drawable.ic_vote_off);
				viewHolder.voteCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
			}
			
			String[] imageList = item.getImg().split(",");
			String in = "";
			
			// Builds a comma-separated list of quoted SQL string literals for the dbHelper
			// queries. For example, "a.jpg,b.jpg" becomes 'a.jpg','b.jpg', with any single quote
			// inside a name doubled by sqlEscapeString.
			for(int i=0; i<imageList.length; i++) {
				in  += DatabaseUtils.sqlEscapeString(imageList[i]);
				
				if(i != imageList.length-1) {
					in += ",";
				}
			}
			
			Vote voteModel = new Vote();
			voteModel.setBbsSeq(item.getBbsSeq());
			
			// A single-image post counts likes plus hates, so 4 and 1 show "5 Votes". A
			// multi-image post asks dbHelper for the total across all listed images.
			if(imageList.length == 1) {
				viewHolder.voteCountTextView.setText(Integer.toString(item.getLikeCnt() + item.getHateCnt()) + " Votes");
			} else {
				int voteTotalCount = AppController.dbHelper.loadVoteTotalCntData(voteModel, in);
				viewHolder.voteCountTextView.setText(Integer.toString(voteTotalCount) + " Votes");
			}
			
			String[] sImgList = item.getImg().split(",");
			Log.d("SOME_LOG", "FeedCardFragmentAdapter/imageList.length : " + imageList.length);

			// Single-image layout: the like/hate panel is shown and the multi-image container is
			// hidden. The vote-count click is cleared because a recycled card may still carry the
			// gallery listener set in the else branch.
			if(sImgList.length == 1) {
				viewHolder.llFeedStyleVoteContainer.setVisibility(View.VISIBLE);
				viewHolder.llFeedStyleVotesContainer.setVisibility(View.GONE);

				viewHolder.llFeedStyleVoteLike.setVisibility(View.VISIBLE);
				viewHolder.llFeedStyleVoteHate.setVisibility(View.VISIBLE);
				viewHolder.voteCountLayout.setOnClickListener(null);

				// The post is reloaded from the database before voting. voteClick marks the stored
				// row as voted on success, so further taps after a successful vote do nothing.
				// Like sends "Y".
				viewHolder.llFeedStyleVoteLike.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
								Bbs feed = AppController.dbHelper.loadFeed(item.getBbsSeq());

								if(feed.getVoteYn().equals("N")) {
										voteClick(item, "Y",
												viewHolder.llFeedStyleVoteLike, viewHolder.llFeedStyleVoteHate, viewHolder.llFeedStyleVoteTemp,
												viewHolder.llFeedStyleVotePanel, viewHolder.tvFeedStyleVoteLikeText, viewHolder.tvFeedStyleVoteHateText,
												viewHolder.rlFeedStyleVoteResultPanel, viewHolder.tvFeedStyleVoteResultLikeText, viewHolder.tvFeedStyleVoteResultHateText);
								}
						}
				});

				// Same guard as the like button, but the vote sent is "N".
				viewHolder.llFeedStyleVoteHate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
								Bbs feed = AppController.dbHelper.loadFeed(item.getBbsSeq());
								if(feed.getVoteYn().equals("N")) {
										voteClick(item, "N",
												viewHolder.llFeedStyleVoteLike, viewHolder.llFeedStyleVoteHate, viewHolder.llFeedStyleVoteTemp,
												viewHolder.llFeedStyleVotePanel, viewHolder.tvFeedStyleVoteLikeText, viewHolder.tvFeedStyleVoteHateText,
												viewHolder.rlFeedStyleVoteResultPanel, viewHolder.tvFeedStyleVoteResultLikeText, viewHolder.tvFeedStyleVoteResultHateText);
								}
						}
				});
			} else {
				// Multi-image layout: the gallery-vote area appears only when the post allows
				// voting (votePossibleYn "Y").
				if(item.getVotePossibleYn().equals("Y")) {
					viewHolder.llFeedStyleVotesContainer.setVisibility(View.VISIBLE);
				} else {
					viewHolder.llFeedStyleVotesContainer.setVisibility(View.GONE);
				}

				AppController.dbHelper.loadFeed(item.getBbsSeq());

				// Before voting, only the vote button shows. After voting, a result chart is built
				// here from per-image counts in the database.
				if(item.getVoteYn().equals("N")) {
					viewHolder.llFeedStyleVotesVote.setVisibility(View.VISIBLE);
					viewHolder.llFeedStyleVotesResult.setVisibility(View.GONE);
				} else {
					viewHolder.llFeedStyleVotesVote.setVisibility(View.GONE);
					viewHolder.llFeedStyleVotesResult.setVisibility(View.VISIBLE);
					// The cover image takes no part in the results, so it is subtracted from the
					// column count. For example, 4 images with a cover gives 3.
					int exceptCnt = sImgList.length;

					if(!Utils.isNull(item.getCoverImg())) {
						exceptCnt = exceptCnt - 1;
					}
					
					View feedVoteResultView = AppController.coreViews.getFeedVoteResult(exceptCnt);
					LinearLayout feedVoteResultWrap = (LinearLayout)feedVoteResultView.findViewById(R.id.feed_vote_wrap);

					// Avatar size under each bar is 44 dp converted to pixels, for example 132 px
					// at a density of 3.
					int imgWidth = 44;
					int totalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imgWidth,
							mActivity.getResources().getDisplayMetrics());
					
					if(!Utils.isNull(item.getImg())) {
						String[] imgList = item.getImg().split(",");
						
						if(imgList.length != 1) {
							for (int i = 0; i < imgList.length; i++) {
								LinearLayout llVoteResultItem = new LinearLayout(mActivity.getActivity());
								llVoteResultItem.setOrientation(LinearLayout.VERTICAL);
								llVoteResultItem.setGravity(Gravity.CENTER);
								llVoteResultItem.setPadding(7, 10, 7, 20);
								
								String[] names = item.getImg().split(",");
								String in1 = "";
								
								for (int j = 0; j < names.length; j++) {
									in1 += DatabaseUtils.sqlEscapeString(names[j]);
									
									if (j != names.length - 1) {
										in1 += ",";
									}
								}
								
								// Looks up the stored vote record for this image of this post.
								// When none exists, no result column is added for that image.
								Vote voteModel1 = new Vote();
								voteModel1.setBbsSeq(item.getBbsSeq());
								voteModel1.setVoteImgNm(sImgList[i]);
								Vote voteInfo = AppController.dbHelper.loadVoteData(voteModel1);
								if (voteInfo != null) {
									// Rank and total come from the same quoted image list.
									// Example: 3 votes out of 8 gives 37.5, which rounds to 38.
									int rank = AppController.dbHelper.loadVoteRankData(voteInfo, in1);
									int total = AppController.dbHelper.loadVoteTotalCntData(voteInfo, in1);
									long percent = Math.round((double) voteInfo.getVoteCnt() / total * 100.0);
									TextView tv_some_icon = new TextView(mActivity.getActivity());
									LinearLayout.LayoutParams lp_some_icon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
									int bottom_some_icon = 40;
									lp_some_icon.setMargins(0, 0, 0, bottom_some_icon);
									tv_some_icon.setLayoutParams(lp_some_icon);
									// Percentages from 1 to 9 are zero-padded, so 7 shows "07%",
									// while 0 shows "0%" and values of 10 and over print as they
									// are.
									if (percent != 0) {

										tv_some_icon.setText((percent < 10 ? ("0" + percent)
												: Long.toString(percent)) + "%");
									} else {
										tv_some_icon.setText(percent + "%");
									}

									tv_some_icon.setTextColor(mActivity.getResources().getColor(R.color.default_text));
									tv_some_icon.setTextSize(16);
									tv_some_icon.setTypeface(null, Typeface.BOLD);

									llVoteResultItem.addView(tv_some_icon);

									// 그래프 바 만들기
									// 높이 계산.
									int barHeight = 300;
									// Bar height is a fixed 300 px rather than dp. A 38% result
									// gives a 114 px filled bar and a 186 px remainder.
									int bottom = 40;
									LinearLayout.LayoutParams barVGroupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight);
									barVGroupParams.setMargins(0, 0, 0, bottom);
									LinearLayout barVGroup = new LinearLayout(mActivity.getActivity());
									barVGroup.setOrientation(LinearLayout.VERTICAL);
									barVGroup.setLayoutParams(barVGroupParams);

									// 점수 막대.
									LinearLayout barItemPercent = new LinearLayout(mActivity.getActivity());
									LinearLayout.LayoutParams barPercentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (barHeight * percent / 100d));
									barItemPercent.setLayoutParams(barPercentParams);
									// Colors follow rank: rank 1 is red, using the full variant at
									// exactly 100%; rank 2 is dark blue; any other rank is gray. A
									// 0% result uses the default style.
									if(percent != 0) {
										if (rank == 1) {
											if(percent == 100) {
												barItemPercent.setBackgroundResource(R.drawable.vote_graph_red_new_full);
											} else {
												barItemPercent.setBackgroundResource(R.drawable.vote_graph_red_new);
											}

										} else if (rank == 2) {
											barItemPercent.setBackgroundResource(R.drawable.vote_graph_dark_blue_new);
										} else {
											barItemPercent.setBackgroundResource(R.drawable.vote_graph_gray_new);
										}
									} else {
										barItemPercent.setBackgroundResource(R.drawable.vote_graph_default_new);
									}

									// 점수 나머지 회색 막대.
									LinearLayout barItemRest = new LinearLayout(mActivity.getActivity());
									LinearLayout.LayoutParams barRestParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (barHeight - (barHeight * percent / 100d)));
									barItemRest.setLayoutParams(barRestParams);
									if(percent == 0) {
										barItemRest.setBackgroundResource(R.drawable.vote_graph_default_new_full);
									} else {
										barItemRest.setBackgroundResource(R.drawable.vote_graph_default_new);
									}

									// The remainder is added first so that, in this vertical
									// group, the filled part sits at the bottom and grows upward.
									barVGroup.addView(barItemRest);
									barVGroup.addView(barItemPercent);

									llVoteResultItem.addView(barVGroup);

									// 하단에 이미지를 만들어
									final CircularImageView photoImgView = new CircularImageView(mActivity.getActivity());
									// Each column's avatar is a fresh view on every bind, so the
									// async load needs no tag check.
									LinearLayout.LayoutParams photoUrlParams = new LinearLayout.LayoutParams(totalWidth, totalWidth);
									photoImgView.setLayoutParams(photoUrlParams);
									photoImgView.setAdjustViewBounds(true);
									photoImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									photoImgView.setBackgroundResource(R.color.transparent);

									String imageUrl = "https://feedapp.example/files/feed/" + sImgList[i];
									imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
										@Override
										public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
											if (response.getBitmap() != null) {
												RoundedAvatarDrawable roundedAvatarDrawable = new RoundedAvatarDrawable(response.getBitmap());
												photoImgView.setImageDrawable(roundedAvatarDrawable);
											}
										}

										@Override
										public void onErrorResponse(VolleyError error) {
										}
									});
									llVoteResultItem.addView(photoImgView);

									// The cover image is skipped with a case-insensitive
									// comparison, which matches the reduced count passed to
									// getFeedVoteResult.
									if(!Utils.isNull(item.getCoverImg())) {
										if(!item.getCoverImg().equalsIgnoreCase(sImgList[i])) {
											feedVoteResultWrap.addView(llVoteResultItem);
										}
									} else {
										feedVoteResultWrap.addView(llVoteResultItem);
									}
								}
							}
						}
					}

					// The chart is appended after the thumbnails in the same horizontal strip. The
					// FOCUS_RIGHT scrolls in the listeners below bring it into view.
					viewHolder.llFeedImagesContaner.addView(feedVoteResultView);
				}

				// Voted state is checked again in the database at tap time. If not yet voted, the
				// vote gallery opens for a result with the image names, seq, post and position.
				// Once voted, the strip scrolls to the chart.
				viewHolder.voteCountLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bbs feed = AppController.dbHelper.loadFeed(item.getBbsSeq());

						if(feed.getVoteYn().equals("N")) {
							Intent i = new Intent(mActivity.getActivity(), CustomVoteGalleryActivity.class);
							i.putExtra("PARAM_STYLE_MULTIPLE_VOTE", item.getImg().split(","));
							i.putExtra("PARAM_FEED_SEQ", item.getBbsSeq());
							i.putExtra("PARAM_FEED_ITEM", item);
							i.putExtra("PARAM_FEED_ITEM_POSITION", position);
							mActivity.startActivityForResult(i, RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW);
						} else {
							viewHolder.hsFeedImageScroll.fullScroll(View.FOCUS_RIGHT);
						}
					}
				});

				// Launches the same vote gallery as the count tap, but shows an "already voted"
				// toast instead of scrolling.
				viewHolder.llFeedStyleVotesVote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bbs feed = AppController.dbHelper.loadFeed(item.getBbsSeq());

						if(feed.getVoteYn().equals("N")) {
								Intent i = new Intent(mActivity.getActivity(), CustomVoteGalleryActivity.class);
								i.putExtra("PARAM_STYLE_MULTIPLE_VOTE", item.getImg().split(","));
								i.putExtra("PARAM_FEED_SEQ", item.getBbsSeq());
								i.putExtra("PARAM_FEED_ITEM", item);
								i.putExtra("PARAM_FEED_ITEM_POSITION", position);
								mActivity.startActivityForResult(i, RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW);
						} else {
								Toast.makeText(mActivity.getActivity(), mActivity.getResources().getString(R.string.toast_vote_already_vote), Toast.LENGTH_SHORT).show();
						}
					}
				});

				viewHolder.llFeedStyleVotesResult.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						viewHolder.hsFeedImageScroll.fullScroll(View.FOCUS_RIGHT);
					}
				});

				// Hides the single-image panel, which a recycled card may still show.
				viewHolder.llFeedStyleVoteContainer.setVisibility(View.GONE);
			}
		} else {
			viewHolder.llFeedStyleVotesContainer.setVisibility(View.GONE);
			viewHolder.llFeedStyleVoteContainer.setVisibility(View.GONE);
		    viewHolder.voteCountLayout.setVisibility(View.GONE);
		    
		    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    lParams.rightMargin = 0;
		    viewHolder.shareButton.setLayoutParams(lParams);
		}
		
		return view;
	}

	/**
	 * Child views cached per card. youtubeThumbnail holds the YouTube or Vimeo video id that the
	 * media click listeners read back through the view tag.
	 */
	class ViewHolder {
		ImageView profileImageView;
		NetworkImageView flagImageView;
		TextView timeTextView;
		TextView contentTextView;
		LinearLayout feedCardContentLayout;
		NetworkImageView mainImageView;
		ImageView mainPlayImageView;
		LinearLayout heartCountLayout;
		TextView heartCountTextView;
		LinearLayout commentCountLayout;
		TextView commentCountTextView;
		TextView nicknameTextView;
		FrameLayout flFeedImageSection;
		LinearLayout llFeedImagesPanel;
		LinearLayout llFeedImagesContaner;
		HorizontalScrollView hsFeedImageScroll;
		LinearLayout optionButtonLayout;
		ImageButton optionButton;
		LinearLayout shareLayout;
		ImageButton shareButton;
		ImageView heartIcon;
		ImageView commentIcon;
		ImageView categoryImage;
		TextView categoryText;
		LinearLayout llFeedStyleVoteContainer;
		LinearLayout llFeedStyleVotePanel;
		LinearLayout llFeedStyleVoteLike;
		LinearLayout llFeedStyleVoteHate;
		LinearLayout llFeedStyleVoteTemp;
		TextView tvFeedStyleVoteLikeText;
		TextView tvFeedStyleVoteHateText;
		RelativeLayout rlFeedStyleVoteResultPanel;
		TextView tvFeedStyleVoteResultLikeText;
		TextView tvFeedStyleVoteResultHateText;
		LinearLayout llFeedStyleVotesContainer;
		LinearLayout llFeedStyleVotesVote;
		LinearLayout llFeedStyleVotesResult;
		LinearLayout voteCountLayout;
		ImageView voteIcon;
		TextView voteCountTextView;
		String youtubeThumbnail;
		LinearLayout countLayout;
		TextView countTextView;
	}

	/**
	 * The full image list, the tapped index, the post seq and the base folder path, without a
	 * trailing slash, are handed to the full-screen viewer.
	 */
	private View.OnClickListener imgOnClickListener(final String[] imgList, final int position, final int feedSeq, final String filePath) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mActivity.getActivity(), FullScreenViewActivity.class);
				intent.putExtra("PARAM_FEED_IMAGE_LIST", imgList);
				intent.putExtra("PARAM_FEED_IMAGE_POSITION", position);
				intent.putExtra("PARAM_FEED_VIEW_DATA_BBS_SEQ", feedSeq);
				intent.putExtra("PARAM_FEED_IMAGE_URL", filePath);
				mActivity.startActivity(intent);
			}
		};
	}

	// 선택한 쪽 막대를 전체 폭까지 늘린 뒤 비율 애니메이션으로 넘긴다.
	Handler mProgressHandler = new Handler() {
		// Stage one of the single-image vote animation. Each 30 ms tick reads the chosen bar's
		// laid-out width, adds 40 px, clamps the result to the panel width and hides the other
		// bar. Example: panel 900 px and bar 270 px reach 870 after 15 ticks, then 910 clamps to
		// 900 and stage two is posted after 100 ms.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Log.d("SOME_LOG", "FeedCardFragmentAdapter/handleMessage");
			String strKey = (String)msg.obj;

			mTotalWidth = llStyleOnePhotoPanel.getWidth();

			if (strKey.equals("Y")) {
				mLikeWidth = llStyleOnePhotoLike.getWidth();
				llStyleOnePhotoHate.setVisibility(View.GONE);
				mLikeWidth = mLikeWidth + 40;

				if (mTotalWidth < mLikeWidth) {
					mLikeWidth = mTotalWidth;
				}

				// The bar height stays at 35 dp while its width grows.
				int dimensionInDp = 35;
				int dimensionInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp,
						mActivity.getResources().getDisplayMetrics());
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(mLikeWidth, dimensionInPixel);
				llStyleOnePhotoLike.setLayoutParams(lp1);

				Message newMsg = mProgressHandler.obtainMessage();
				newMsg.obj = strKey.toString();

				if (mLikeWidth < mTotalWidth) {
					mProgressHandler.sendMessageDelayed(newMsg, 30);
				} else {
					// obtainMessage gives what 0, so this clears any tick still queued before
					// stage two starts.
					mProgressHandler.removeMessages(0);
					mProgressHandler2.sendMessageDelayed(newMsg, 100);
				}
			} else if (strKey.equals("N")) {
				mHateWidth = llStyleOnePhotoHate.getWidth();
				llStyleOnePhotoLike.setVisibility(View.GONE);
				mHateWidth = mHateWidth + 40;

				if (mTotalWidth < mHateWidth) {
					mHateWidth = mTotalWidth;
				}

				int dimensionInDp = 35;
				int dimensionInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp,
						mActivity.getResources().getDisplayMetrics());
				LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(mHateWidth, dimensionInPixel);
				llStyleOnePhotoHate.setLayoutParams(lp3);

				Message newMsg = mProgressHandler.obtainMessage();
				newMsg.obj = strKey.toString();

				if (mHateWidth < mTotalWidth) {
					mProgressHandler.sendMessageDelayed(newMsg, 30);
				} else {
					mProgressHandler.removeMessages(0);
					mProgressHandler2.sendMessageDelayed(newMsg, 100);
				}
			}
		}
	};

	// 막대 비율을 결과 퍼센트까지 조정한 뒤 결과 패널을 보여준다.
	Handler mProgressHandler2 = new Handler() {
		// Stage two brings back the other bar and moves the weights 1 point per 30 ms tick toward
		// the stored percentages, then fades in the result panel. Example for a like with 75/25:
		// the hate weight climbs 1, 2 ... 25 while the like weight is set to 100 minus it,
		// stopping at 75/25.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("SOME_LOG", "FeedCardFragmentAdapter/mProgressHandler2");

			String strKey = (String)msg.obj;
			int dimensionInDp = 35;
			int dimensionInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, mActivity.getResources().getDisplayMetrics());
			Log.d("SOME_LOG", "FeedCardFragmentAdapter/mProgressHandler2/voteResult : " + strKey);

			if (strKey.equals("Y")) {
				llStyleOnePhotoHate.setVisibility(View.VISIBLE);
				mHateWeight = mHateWeight + 1;
				mLikeWeight = (100 - mHateWeight);

				if (mHatePercent < mHateWeight) {
					mHateWeight = mHatePercent;
				}

				// When the other side has 0%, the chosen bar gets weight 100 and the spacer is
				// hidden. The clamp leaves the other weight at 0, so the loop ends on the first
				// tick.
				if (mHatePercent == 0) {
					mLikeWeight = (100);
					llStyleOnePhotoTemp.setVisibility(View.GONE);
				} else {
					llStyleOnePhotoTemp.setVisibility(View.VISIBLE);
				}

				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, dimensionInPixel, mLikeWeight);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, dimensionInPixel, mHateWeight);

				llStyleOnePhotoLike.setLayoutParams(lp1);
				llStyleOnePhotoHate.setLayoutParams(lp2);

				if (mHateWeight < mHatePercent) {
					Message newMsg = mProgressHandler.obtainMessage();
					newMsg.obj = strKey.toString();
					mProgressHandler2.sendMessageDelayed(newMsg, 30);
				} else {
					// The final tick stops further ticks, fades the result panel in over 1000 ms
					// with deceleration, and writes both labels with their percentages.
					mProgressHandler2.removeMessages(0);

					Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
					fadeIn.setInterpolator(new DecelerateInterpolator());
					fadeIn.setDuration(1000);

					AnimationSet animation = new AnimationSet(false);
					animation.addAnimation(fadeIn);

					rlStyleOnePhotoResultPanel.setAnimation(animation);
					rlStyleOnePhotoResultPanel.setVisibility(View.VISIBLE);

					tvStyleOnePhotoResultLikeText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_like) + "(" + mLikePercent
							+ "%)");
					tvStyleOnePhotoResultHateText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_hate) + "(" + mHatePercent
							+ "%)");
				}
			} else if (strKey.equals("N")) {
				// Mirror of the like branch: the like weight steps up toward mLikePercent while
				// hate takes the remainder of 100.
				llStyleOnePhotoLike.setVisibility(View.VISIBLE);
				mLikeWeight = mLikeWeight + 1;
				mHateWeight = (100 - mLikeWeight);

				if (mLikePercent < mLikeWeight) {
					mLikeWeight = mLikePercent;
				}

				if (mLikePercent == 0) {
					mHateWeight = (100);
					llStyleOnePhotoTemp.setVisibility(View.GONE);
				} else {
					llStyleOnePhotoTemp.setVisibility(View.VISIBLE);
				}

				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, dimensionInPixel, mLikeWeight);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, dimensionInPixel, mHateWeight);
				llStyleOnePhotoLike.setLayoutParams(lp1);
				llStyleOnePhotoHate.setLayoutParams(lp2);

				if (mLikeWeight < mLikePercent) {
					Message newMsg = mProgressHandler.obtainMessage();
					newMsg.obj = strKey.toString();
					mProgressHandler2.sendMessageDelayed(newMsg, 30);
				} else {
					mProgressHandler2.removeMessages(0);

					Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
					fadeIn.setInterpolator(new DecelerateInterpolator());
					fadeIn.setDuration(1000);
					AnimationSet animation = new AnimationSet(false);
					animation.addAnimation(fadeIn);
					rlStyleOnePhotoResultPanel.setAnimation(animation);
					rlStyleOnePhotoResultPanel.setVisibility(View.VISIBLE);
					tvStyleOnePhotoResultLikeText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_like) + "(" + mLikePercent
							+ "%)");
					tvStyleOnePhotoResultHateText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_hate) + "(" + mHatePercent
							+ "%)");
				}
			}
		}
	};

	/**
	 * Animation state shared by the two handlers. voteClick resets the counters, fills in the
	 * percentages and stores the views. Stage one uses the widths and stage two uses the weights.
	 */
	long mLikePercent, mHatePercent, mLikeWeight, mHateWeight;
	int mTotalWidth, mLikeWidth, mHateWidth;
	LinearLayout llStyleOnePhotoLike, llStyleOnePhotoHate, llStyleOnePhotoTemp, llStyleOnePhotoPanel;
	RelativeLayout rlStyleOnePhotoResultPanel;
	TextView tvStyleOnePhotoResultLikeText, tvStyleOnePhotoResultHateText;
	
	/**
	 * Fetches the server's heart count for a post and stores it in the local database. The card is
	 * updated only if its count view is still tagged with this post. A missing "count" leaves the
	 * value at 0.
	 */
	private void getFeedHeartCount(final int bbsSeq, final TextView countTextView, final LinearLayout countLayout, final TextView feedCountTextView) {
		String url = MessageFormat.format("https://api.feedapp.example/feed/some/like/{0,number,#}", Integer.valueOf(bbsSeq));

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.GET, url,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					RESTResult restResult = Utils.getResponse(response);
					JSONObject resultObject = restResult.getResultObject();

					int feedCount = 0;

					try {
						feedCount = resultObject.getInt("count");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Bbs feedHeart = new Bbs();
					feedHeart.setBbsSeq(bbsSeq);
					feedHeart.setHeartCnt(feedCount);
					AppController.dbHelper.updateHeartCount(feedHeart);
					// The database is updated before the tag check, so the stored count is
					// refreshed even when the card has been recycled.
					if (!Integer.valueOf(bbsSeq).equals(countTextView.getTag())) {
						return;
					}
					countTextView.setText(feedHeart.getHeartCnt() + "");
					
					// The summary total is recomputed from the stored row, so the comment count
					// comes from the database rather than the bound item.
					Bbs feedData = AppController.dbHelper.loadFeed(bbsSeq);
					int totalCount = feedData.getHeartCnt() + feedData.getCmtCnt();
					
					if(totalCount > 0) {
						String strSome = mActivity.getString(R.string.some_it_count);
						feedCountTextView.setText(strSome + " " + totalCount);
						countLayout.setVisibility(View.VISIBLE);
						feedCountTextView.setVisibility(View.VISIBLE);
					} else {
						countLayout.setVisibility(View.GONE);
						feedCountTextView.setVisibility(View.GONE);
					}
				}
			}, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = AppController.coreLogic.createBasicAuthHeader();
				return params;
			}
		};
		
		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
	
	/**
	 * Toggles the member's heart on a post. The server returns result 1 when the post is now liked
	 * and any other value when the like was removed. The count changes locally by one, is saved,
	 * and is then replaced with the server count from getFeedHeartCount.
	 */
	private void heartClick(final Bbs item, final TextView countTextView, final LinearLayout layout, final ImageView icon, final LinearLayout countLayout, final TextView feedCountTextView) {
        JSONObject jsonObject = new JSONObject();
        
        try {
            // The body carries the post seq and the member seq read from preferences.
            jsonObject.put("bbsSeq", item.getBbsSeq());
            int regMbrSeq = AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ");
            jsonObject.put("regMbrSeq", regMbrSeq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String url = "https://api.feedapp.example/feed/some/like";
        
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                	try {
	    	            Log.d("SOME_LOG", "onResponse = " + response.toString());
	    	            RESTResult restResult = Utils.getResponse(response);
	    	            JSONObject resultObject = restResult.getResultObject();

	    	            if(restResult.getSuccess().equals("true")) {
		                    int resultValue = resultObject.getInt("result");

		                    if (resultValue == 1) {
                                item.setHeartYn("Y");
		                    	icon.setImageResource(R.drawable.ic_heart);
					countTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));

					// Example: a count of 4 shows 5 after liking or 3 after unliking, until the
					// follow-up request overwrites it with the server's value.
					int count = item.getHeartCnt() + 1;
					countTextView.setText(count + "");
					item.setHeartCnt(count);
		                    } else {
					item.setHeartYn("N");
					icon.setImageResource(R.drawable.ic_heart_off);
					countTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));

					int count = item.getHeartCnt() - 1;
					countTextView.setText(count + "");
					item.setHeartCnt(count);
		                    }
		                    
		                    AppController.dbHelper.updateHeartCount(item);
		                    getFeedHeartCount(item.getBbsSeq(), countTextView, countLayout, feedCountTextView);
	    	            }
                    } catch (Exception e) {
	    			e.printStackTrace();
                    }
                }
            }, AppController.coreLogic.getErrorListener()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = AppController.coreLogic.createBasicAuthHeader();
	             return params;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Maps a lowercased category code to its label. A null or empty code, and any code not listed
	 * (including "self"), falls back to the btn_category string.
	 */
	private String getCtg2Nm(String ctg2Cd) {
		if(Utils.isNull(ctg2Cd)) {
			return this.mActivity.getString(R.string.btn_category);
		}

		return ctg2Cd.equals("selfie") ?
			this.mActivity.getString(R.string.category_selfie) :
			ctg2Cd.equals("food") ?
					this.mActivity.getString(R.string.category_food) :
			ctg2Cd.equals("play") ?
					this.mActivity.getString(R.string.category_play) :
					ctg2Cd.equals("place") ?
							this.mActivity.getString(R.string.category_place) :
					ctg2Cd.equals("stuff") ?
									this.mActivity.getString(R.string.category_stuff) :
					ctg2Cd.equals("style") ?
											this.mActivity.getString(R.string.category_style) :
					ctg2Cd.equals("humor") ?
													this.mActivity.getString(R.string.category_humor) :
					ctg2Cd.equals("hobby") ?
															this.mActivity.getString(R.string.category_hobby) :
					this.mActivity.getString(R.string.btn_category);
	}

	/**
	 * Sends the post text and link as plain text. A null type opens the full chooser. Otherwise
	 * the first installed ACTION_SEND handler whose lowercased package or activity name contains
	 * the type is chosen. Example: "twitter" matches any package name containing that word.
	 */
	public void initShareIntent(String type, String googlLink, String feedCont) {
		boolean found = Utils.isNull(type);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		
		String stringBuffer = Utils.getShareComment(feedCont, googlLink, this.mActivity.getResources().getString(R.string.toss_msg_pic));
		share.putExtra(Intent.EXTRA_TITLE, this.mActivity.getResources().getString(R.string.app_name));
		share.putExtra(Intent.EXTRA_TEXT, stringBuffer);
		
		if (!Utils.isNull(type)) {
			// setPackage narrows the chooser to the matched app. The type strings passed from
			// getView are already lowercase, so they compare directly with the lowercased names.
			List<ResolveInfo> resInfo = this.mActivity.getActivity().getPackageManager().queryIntentActivities(share, 0);

			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					if (info.activityInfo.packageName.toLowerCase().contains(type)
							|| info.activityInfo.name.toLowerCase().contains(type)) {
						share.setPackage(info.activityInfo.packageName);
						found = true;
						break;
					}
				}
			}
		}
		
		// A non-null type with no matching app shows a toast and sends nothing.
		if (!found) {
			AppController.coreViews.showToast(this.mActivity.getResources().getString(R.string.error_not_found_intent));
			return;
		}
		
		this.mActivity.startActivity(Intent.createChooser(share,
				this.mActivity.getResources().getString(R.string.toss_to)));
	}

	/**
	 * Posts a like ("Y") or hate ("N") vote for a single-image post and, on success, starts the
	 * bar animation on the views passed in.
	 */
	private void voteClick(final Bbs feed, final String voteResult,
		final LinearLayout llStyleOnePhotoLike, final LinearLayout llStyleOnePhotoHate,
		final LinearLayout llStyleOnePhotoTemp, final LinearLayout llStyleOnePhotoPanel, 
		final TextView tvStyleOnePhotoResultLikeText, final TextView tvStyleOnePhotoResultHateText,
		final RelativeLayout rlStyleOnePhotoResultPanel, final TextView tvOneResultLikeText,
		final TextView tvOneResultHateText) {
    	JSONObject jsonObject = new JSONObject();
    	
    	try {
	    	jsonObject.put("bbsSeq", feed.getBbsSeq());
	    	int regMbrSeq = AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ");
		jsonObject.put("regMbrSeq", regMbrSeq);
		jsonObject.put("voteResult", voteResult);
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	
    	String url = "https://api.feedapp.example/feed/some/vote";
    	
    	JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						Log.d("SOME_LOG", "onResponse = " + response.toString());
						RESTResult restResult = Utils.getResponse(response);
						JSONObject resultObject = restResult.getResultObject();

						// A response that does not report success leaves the card and the database
						// unchanged.
						if(!restResult.getSuccess().equals("true")) { return; }

						feed.setVoteYn("Y");

						if (voteResult.equals("Y")) {
							feed.setLikeCnt(feed.getLikeCnt() + 1);
						} else if (voteResult.equals("N")) {
							feed.setHateCnt(feed.getHateCnt() + 1);
						}

						// Only the seq is set here, and it is enough for dbHelper to mark the
						// stored post as voted. The click listeners check that mark before sending
						// another vote.
						Bbs feedAfter = new Bbs();
						feedAfter.setBbsSeq(feed.getBbsSeq());
						AppController.dbHelper.updateVoteYn(feedAfter);

				        	// The views are stored for the handlers. The fields named
				        	// tvStyleOnePhotoResult*Text receive the result-panel labels, while
				        	// the parameters of the same name (the button labels) are the ones
				        	// hidden below.
				        	FeedCardsFragmentAdapter.this.llStyleOnePhotoLike = llStyleOnePhotoLike;
					    	FeedCardsFragmentAdapter.this.llStyleOnePhotoTemp = llStyleOnePhotoTemp;
					    	FeedCardsFragmentAdapter.this.llStyleOnePhotoHate = llStyleOnePhotoHate;
					    	FeedCardsFragmentAdapter.this.llStyleOnePhotoPanel = llStyleOnePhotoPanel;
					    	FeedCardsFragmentAdapter.this.rlStyleOnePhotoResultPanel = rlStyleOnePhotoResultPanel;
					    	FeedCardsFragmentAdapter.this.tvStyleOnePhotoResultLikeText = tvOneResultLikeText;
					    	FeedCardsFragmentAdapter.this.tvStyleOnePhotoResultHateText = tvOneResultHateText;

						mTotalWidth = 0;
						mLikeWidth = 0;
						mHateWidth = 0;
						mLikePercent = 0;
						mHatePercent = 0;
						mLikeWeight = 0;
						mHateWeight = 0;
					    	
						tvStyleOnePhotoResultLikeText.setVisibility(View.GONE);
						tvStyleOnePhotoResultHateText.setVisibility(View.GONE);

						// The vote just counted makes the total at least 1. Example: 2 likes and 1
						// hate give 67 and 33.
						double totalCnt = feed.getLikeCnt() + feed.getHateCnt();

						try {
							double getData = feed.getLikeCnt();
							mLikePercent = Math.round(getData / totalCnt * 100);
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							double getData = feed.getHateCnt();
							mHatePercent = Math.round(getData / totalCnt * 100);
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							Message newMsg = mProgressHandler.obtainMessage();
							newMsg.obj = voteResult.toString();
							// Starts stage one after 100 ms, with the vote letter deciding which
							// bar grows.
							mProgressHandler.sendMessageDelayed(newMsg, 100);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}, AppController.coreLogic.getErrorListener()) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = AppController.coreLogic.createBasicAuthHeader();
				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Draws the single-image like/hate panel for a bound post. A voted post shows weighted bars
     * with percentages in the result panel. An unvoted post shows two fixed-width buttons with
     * their labels.
     */
    private void setFeedVoteResult(final Bbs item, 
    		LinearLayout llStyleOnePhotoLike, LinearLayout llStyleOnePhotoHate,
    		LinearLayout llStyleOnePhotoTemp, TextView tvStyleOnePhotoResultLikeText, 
    		TextView tvStyleOnePhotoResultHateText, RelativeLayout rlStyleOnePhotoResultPanel, 
    		TextView tvOneResultLikeText, TextView tvOneResultHateText) {
    	
    	Log.d("SOME_LOG", "FeedCardFragmentAdapter/setFeedVoteResult");
    	Log.d("SOME_LOG", "FeedCardFragmentAdapter/setFeedVoteResult/item.getVoteYn() : " + item.getVoteYn());
    	
		if(item.getVoteYn().equals("Y")) {
	    		// 퍼센트 값을 구한다.
	    		long likePercent = 0;
	    		long hatePercent = 0;

	    		// With no votes, 0/0 yields NaN and Math.round returns 0, so both percentages
	    		// become 0 without an exception.
	    		double totalCnt = item.getLikeCnt() + item.getHateCnt();

	    		try {
	    			double getData = item.getLikeCnt();
	    			likePercent = Math.round(getData / totalCnt * 100);
	    		} catch (Exception e) {
		    			e.printStackTrace();
	    		}

	    		try {
	    			double getData = item.getHateCnt();
	    			hatePercent = Math.round(getData/totalCnt * 100);
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}

	    		// The spacer appears only when both sides have a share, for example 60/40. It is
	    		// hidden for 100/0.
	    		if(likePercent == 0 || hatePercent == 0) {
	    			Log.d("SOME_LOG", "FeedCardFragmentAdapter/setFeedVoteResult/llFeedStyleVoteTemp.setVisibility(View.GONE)");

	    			llStyleOnePhotoTemp.setVisibility(View.GONE);
	    		} else {
	    			Log.d("SOME_LOG", "FeedCardFragmentAdapter/setFeedVoteResult/llFeedStyleVoteTemp.setVisibility(View.VISIBLE)");

	    			llStyleOnePhotoTemp.setVisibility(View.VISIBLE);
	    		}

	    		// 그래프 바를 보여준다.
	    		int dimensionInDp = 35;
	    		int dimensionInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, this.mActivity.getResources().getDisplayMetrics());

				// Width 0 with a weight lets the two bars split the row by percentage, for example
				// 60 to 40.
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, dimensionInPixel, likePercent);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, dimensionInPixel, hatePercent);
				llStyleOnePhotoLike.setLayoutParams(lp1);
				llStyleOnePhotoHate.setLayoutParams(lp2);

				llStyleOnePhotoLike.setVerticalGravity(Gravity.CENTER);
				llStyleOnePhotoLike.setHorizontalGravity(Gravity.LEFT);
					llStyleOnePhotoLike.setPadding(30, 0, 0, 0);

				llStyleOnePhotoHate.setVerticalGravity(Gravity.CENTER);
				llStyleOnePhotoHate.setHorizontalGravity(Gravity.RIGHT);
					llStyleOnePhotoHate.setPadding(0, 0, 30, 0);

					// TextView들을 보이지 않게 한다.
				tvStyleOnePhotoResultLikeText.setVisibility(View.GONE);
				tvStyleOnePhotoResultHateText.setVisibility(View.GONE);

					// 퍼센트가 매겨진 결과 패널을 보이게 한다.
				rlStyleOnePhotoResultPanel.setVisibility(View.VISIBLE);

				tvOneResultLikeText.setText(this.mActivity.getResources().getString(R.string.btn_txt_vote_like) + "(" + likePercent
				+ "%)");
				tvOneResultHateText.setText(this.mActivity.getResources().getString(R.string.btn_txt_vote_hate) + "(" + hatePercent
				+ "%)");
    		} else {

    			// Before voting, both buttons use a fixed 90 dp width (180 px at a density of 2)
    			// with centered contents, and the result panel is hidden.
    			int panelWidth = 90;
    			int totalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, panelWidth,
    					this.mActivity.getResources().getDisplayMetrics());
    			int dimensionInDp = 35;
    			int dimensionInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, this.mActivity.getResources().getDisplayMetrics());
    			
    			Log.d("SOME_LOG", "FeedCardFragmentAdapter/setFeedVoteResult/llFeedStyleVoteTemp.setVisibility(View.VISIBLE)");

				llStyleOnePhotoTemp.setVisibility(View.VISIBLE);

	    			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(totalWidth, dimensionInPixel);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(totalWidth, dimensionInPixel);
				llStyleOnePhotoLike.setLayoutParams(lp1);
				llStyleOnePhotoHate.setLayoutParams(lp2);

				llStyleOnePhotoLike.setVerticalGravity(Gravity.CENTER);
				llStyleOnePhotoLike.setHorizontalGravity(Gravity.CENTER);
				llStyleOnePhotoLike.setPadding(0, 0, 0, 0);

				llStyleOnePhotoHate.setVerticalGravity(Gravity.CENTER);
				llStyleOnePhotoHate.setHorizontalGravity(Gravity.CENTER);
				llStyleOnePhotoHate.setPadding(0, 0, 0, 0);

				tvStyleOnePhotoResultLikeText.setVisibility(View.VISIBLE);
				tvStyleOnePhotoResultHateText.setVisibility(View.VISIBLE);

				rlStyleOnePhotoResultPanel.setVisibility(View.GONE);
    		}
    }
    
    /**
     * Span styled green and bold. Its click passes the text after the first character of the span
     * as a nickname to the profile preview.
     */
    public class Mention extends ClickableSpan {
        Context context;
        TextPaint paint;

        public Mention(Context ctx) {
            context = ctx;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            paint = ds;
            ds.setColor(mActivity.getResources().getColor(R.color.txt_green));
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void onClick(View widget) {
	        Spanned s = (Spanned) ((TextView) widget).getText();
	        int start = s.getSpanStart(this);
	        int end = s.getSpanEnd(this);
	        String myString = s.subSequence(start + 1, end).toString();

	        Intent nextIntent = new Intent(mActivity.getActivity(), PeopleProfilePreviewActivity.class);
	        nextIntent.putExtra("PARAM_NICKNAME", myString);
	        mActivity.startActivity(nextIntent);
        }
    }
    
    /**
     * Span styled orange. Its click drops the first character of the span (the '#') and opens the
     * hashtag feed for the rest.
     */
    public class Hashtag extends ClickableSpan {
	Context context;
	TextPaint paint;

	public Hashtag(Context ctx) {
		context = ctx;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		paint = ds;
		ds.setColor(mActivity.getResources().getColor(R.color.txt_orange));
	}

	@Override
	public void onClick(final View widget) {
		Spanned s = (Spanned) ((TextView) widget).getText();
		int start = s.getSpanStart(this);
		int end = s.getSpanEnd(this);
		String myString = s.subSequence(start + 1, end).toString();

		Intent nextIntent = new Intent(mActivity.getActivity(), FeedHashtagsActivity.class);
		nextIntent.putExtra("PARAM_HASHTAG", myString);
		mActivity.startActivity(nextIntent);
	}
    }
    
    /**
     * Replaces the option menu with a block confirmation. Confirming calls feedUserBlock, and the
     * other button only closes the dialog.
     */
    private View.OnClickListener optionBlockOnClickListener(final int position, final Bbs feed) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog = new CustomDialog(mActivity.getActivity(),
						mActivity.getString(R.string.dialog_title_block),
						mActivity.getString(R.string.dialog_message_block),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								feedUserBlock(position, feed);
							}
						},
						mActivity.getString(R.string.dialog_button_block),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								customDialog.dismiss();
							}
						});

				optionDialog.dismiss();
				customDialog.show();
			}
		};
	}

	/**
	 * The report dialog's spinner supplies the reason code (the selected item id) and its text.
	 * The cast requires the spinner's adapter to hold Strings.
	 */
	private View.OnClickListener optionReportOnClickListener(final int position, final Bbs feed) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View reportView = AppController.coreViews.getDialogMegaphoneReport();
				final Spinner spinner = (Spinner) reportView.findViewById(R.id.dialog_report_spinner);

				customDialog = new CustomDialog(mActivity.getActivity(),
						mActivity.getString(R.string.dialog_title_report),
						reportView,
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								long kind = spinner.getSelectedItemId(); // 신고유형 코드
								String memo = (String)spinner.getSelectedItem(); // 신고유형 내용
								feedReport(position, feed, kind, memo);

							}
						},
						mActivity.getString(R.string.dialog_button_report),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								customDialog.dismiss();
							}
						});

				optionDialog.dismiss();
				customDialog.show();
			}
		};
	}

	/**
	 * Confirmation for hiding a post. Confirming calls feedHide.
	 */
	private View.OnClickListener optionHideOnClickListener(final int position, final Bbs feed) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog = new CustomDialog(mActivity.getActivity(),
						mActivity.getString(R.string.dialog_title_hide),
						mActivity.getString(R.string.dialog_message_hide),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								feedHide(position, feed);
							}
						},
						mActivity.getString(R.string.dialog_button_hide),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								customDialog.dismiss();
							}
						});

				optionDialog.dismiss();
				customDialog.show();
			}
		};
	}

	/**
	 * Owner menu: modify opens the edit form for a result with the post and position, and delete
	 * asks for confirmation before calling feedDelete.
	 */
	private void getDialogMyFeed(final int position, final Bbs item) {
		View dialogMyFeedView = AppController.coreViews.getDialogMyFeed();
		optionDialog = new CustomDialog(this.mActivity.getActivity(), dialogMyFeedView);
		optionDialog.setCanceledOnTouchOutside(true);
		Button modifyBtn = (Button) dialogMyFeedView.findViewById(R.id.dialog_feed_modify);
		modifyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(mActivity.getActivity(), FeedEditFormActivity.class);
				
				i.putExtra("PARAM_FEED_ITEM", item);
				i.putExtra("PARAM_FEED_ITEM_POSITION", position);
				mActivity.startActivityForResult(i, RequestCode.REQ_CODE_FEED_EDIT_FORM);
				optionDialog.dismiss();
			}
		});

		Button deleteBtn = (Button) dialogMyFeedView.findViewById(R.id.dialog_feed_delete);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				customDialog = new CustomDialog(mActivity.getActivity(),
						mActivity.getString(R.string.dialog_title_delete),
						mActivity.getString(R.string.dialog_message_delete),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								feedDelete(position, item);
							}
						},
						mActivity.getString(R.string.dialog_button_delete),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								customDialog.dismiss();
							}
						});

				optionDialog.dismiss();
				customDialog.show();
			}
		});

		Button cancelBtn = (Button) dialogMyFeedView.findViewById(R.id.dialog_feed_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				optionDialog.dismiss();
			}
		});

		optionDialog.show();
	}

	/**
	 * The selected post is stored in AppController.globals before the menu is built. Report, block
	 * and hide each get their own confirm listener.
	 */
	private void getDialogOtherFeed(final int position, final Bbs feed) {
		AppController.globals.setBbs(feed);
		View dialogOtherFeedView = AppController.coreViews.getDialogOtherFeed();
		optionDialog = new CustomDialog(this.mActivity.getActivity(), dialogOtherFeedView);
		optionDialog.setCanceledOnTouchOutside(true);
	    	
		Button reportBtn = (Button) dialogOtherFeedView.findViewById(R.id.dialog_other_feed_report);
		Button blockBtn = (Button) dialogOtherFeedView.findViewById(R.id.dialog_other_feed_block);
		Button hideBtn = (Button) dialogOtherFeedView.findViewById(R.id.dialog_other_feed_hide);
		Button cancelBtn = (Button) dialogOtherFeedView.findViewById(R.id.dialog_other_feed_cancel);
		
		blockBtn.setOnClickListener(optionBlockOnClickListener(position, feed));
		reportBtn.setOnClickListener(optionReportOnClickListener(position, feed));
		hideBtn.setOnClickListener(optionHideOnClickListener(position, feed));
				
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				optionDialog.dismiss();
			}
		});

		optionDialog.show();
	}

	/**
	 * Reports a post with a reason code and text. On success it shows a thank-you dialog, removes
	 * the post from the database and the list, and closes the report dialog.
	 */
	private void feedReport(final int position, final Bbs item, final long kind, final String kindNam) {
		String url = MessageFormat.format("https://api.feedapp.example/feed/some/report/{0,number,#}", Integer.valueOf(item.getBbsSeq()));

		JSONObject jsonObject = new JSONObject();

		try {
				jsonObject.put("bbsSeq", item.getBbsSeq());
				jsonObject.put("kd", kind);
				jsonObject.put("memo", kindNam);
		} catch (JSONException e) {
				e.printStackTrace();
		}

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				RESTResult restResult = Utils.getResponse(response);

				if(restResult.getSuccess().equals("true")) {
					successDialog = new CustomDialog(mActivity.getActivity(),
							mActivity.getString(R.string.dialog_title_thankyou),
							mActivity.getString(R.string.dialog_message_report_success),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									successDialog.dismiss();
								}
							},
							mActivity.getString(R.string.btn_ok));

					successDialog.show();

						AppController.dbHelper.deleteFeed(item.getBbsSeq());
						// remove(item) matches by equals, so the bound Bbs object captured by the
						// listener is what gets removed.
						mDataList.remove(item);
						notifyDataSetChanged();
	    	    
						if(customDialog.isShowing()) {
							customDialog.dismiss();
						}
					}
				}
		}, errorListener) {

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = AppController.coreLogic.createBasicAuthHeader();
				return params;
		}
	};

	AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Blocks the author of a post. On success, every post by the same member seq is dropped from
	 * the list, not only the tapped one.
	 */
	private void feedUserBlock(final int position, final Bbs item) {
		String url = MessageFormat.format("https://api.feedapp.example/feed/some/block/{0,number,#}", Integer.valueOf(item.getBbsSeq()));

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("bbsSeq", item.getBbsSeq());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				RESTResult restResult = Utils.getResponse(response);

				if(restResult.getSuccess().equals("true")) {
					AppController.dbHelper.deleteFeedUserBlock(item.getBbsSeq());
					Iterator<Bbs> iter = mDataList.iterator();
					Bbs tmp;
					List<Bbs> newData = new ArrayList<Bbs>();

					while(iter.hasNext()) {
						tmp = iter.next();

						if(tmp.getRegMbrSeq() == item.getRegMbrSeq()) {
							iter.remove();
						} else {
							newData.add(tmp);
						}
					}

					// The list is refilled with the kept posts and the list view is told to
					// redraw.
					mDataList.clear();
					mDataList.addAll(newData);
	    	    updateList();
	    	    
	    	    notifyDataSetChanged();

					if(customDialog.isShowing()) {
						customDialog.dismiss();
					}
				}
			}
		}, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = AppController.coreLogic.createBasicAuthHeader();
					return params;
			}
		};

		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Hides a single post for this member. On success it is deleted locally and removed from the
	 * list.
	 */
	private void feedHide(final int position, final Bbs item) {
		String url = MessageFormat.format("https://api.feedapp.example/feed/some/hide/{0,number,#}", Integer.valueOf(item.getBbsSeq()));

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("bbsSeq", item.getBbsSeq());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
		new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				RESTResult restResult = Utils.getResponse(response);

				if(restResult.getSuccess().equals("true")) {
					AppController.dbHelper.deleteFeed(item.getBbsSeq());
					mDataList.remove(item);
					notifyDataSetChanged();

					if(customDialog.isShowing()) {
						customDialog.dismiss();
					}
				}
			}
		}, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = AppController.coreLogic.createBasicAuthHeader();
					return params;
			}
		};

		AppController.getInstance().addToRequestQueue(jsonObjReq);
	}

	/**
	 * Deletes the member's own post with an HTTP DELETE. The reply is parsed with Gson rather than
	 * Utils.getResponse. On success the local row and list entry are removed and one of the three
	 * known feed fragments reloads.
	 */
	private void feedDelete(final int position, final Bbs item) {
	    String url = MessageFormat.format(
		    "https://api.feedapp.example/feed/some/{0,number,#}",
		    Integer.valueOf(item.getBbsSeq()));
	    
	    JsonObjectRequest jsonObjReq = new JsonObjectRequest(
		    Request.Method.DELETE, url,
		    new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("SOME_LOG", "FeedDelete onResponse arg0 = " +response.toString());
				Gson gson = new Gson();
				RESTResult restResult = gson.fromJson(response.toString(), RESTResult.class);
				
				if(restResult.getSuccess().equals("true")) {
					AppController.dbHelper.deleteFeed(item.getBbsSeq());
					mDataList.remove(item);
					notifyDataSetChanged();
					
					if(mActivity instanceof FeedSection1Fragment) {
						((FeedSection1Fragment)mActivity).fragmentReload();
					} else if(mActivity instanceof FeedSection3Fragment) {
						((FeedSection3Fragment)mActivity).fragmentReload();
					} else if(mActivity instanceof FeedSection4Fragment) {
						((FeedSection4Fragment)mActivity).fragmentReload();
					}

					if(customDialog.isShowing()) {
						customDialog.dismiss();
					}
				}
			}
		    }, errorListener) {
		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
		    Map<String, String> params = AppController.coreLogic.createBasicAuthHeader();
		    return params;
		}
	    };
	    
	    AppController.getInstance().addToRequestQueue(jsonObjReq);
	}
}
