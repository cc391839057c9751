/*
 * Binds each feed post to a card in a list and connects the card's controls to network calls,
 * dialogs and other screens. getView fills a recycled ViewHolder from one Bbs item: profile, flag,
 * text with clickable hashtags, photos or a video thumbnail, counters, and the vote widgets for
 * selfie posts with images. Heart, vote, report, block, hide and delete send Volley requests with
 * a basic auth header. On success they change the local database through AppController.dbHelper
 * and the in-memory list, then refresh the adapter. The one-photo like/hate vote is animated by
 * two Handlers that read bar views and widths from shared fields, so voteClick must fill those
 * fields before it posts the first message. The option menu and each confirmation reuse the
 * optionDialog and customDialog fields, and the network callbacks dismiss whichever confirmation
 * customDialog holds at that moment.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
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
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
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

/**
 * Rows are read straight from mDataList by index, and item ids are the positions themselves, so an
 * item's id changes whenever an earlier item is removed from the list.
 */
public class WallFeedFragmentAdapter extends BaseAdapter {

    /**
     * Hosting fragment. Its activity is the context for intents, toasts, dialogs and the inflater,
     * while startActivity and startActivityForResult go through the fragment, so results for edit,
     * view and vote screens are delivered to the fragment.
     */
    private Fragment mActivity;
    /**
     * Backing list, held by reference and not copied here. The report, hide, delete and block
     * callbacks remove entries from it directly and then notify the adapter.
     */
    private List<Bbs> mDataList;

    /**
     * Obtained lazily in the first getView call, because it needs the fragment's activity, which
     * is reached through mActivity.
     */
    private LayoutInflater inflater;

    /**
     * optionDialog holds the per-post menu. customDialog holds the share sheet or the current
     * confirmation and is replaced every time one opens. successDialog holds the thank-you message
     * after a report.
     */
    CustomDialog optionDialog;
    CustomDialog customDialog;
    CustomDialog successDialog;
    /**
     * Shared Volley image loader from AppController. getView fetches it again if it is null at
     * bind time.
     */
    ImageLoader imageLoader;

    /**
     * Views of the row whose one-photo vote is being animated. voteClick copies them here because
     * the two handlers receive only the vote value ("Y" or "N") in their messages. A second vote
     * made before the first animation ends overwrites them.
     */
    LinearLayout llStyleOnePhoteLike;
    LinearLayout llStyleOnePhoteTemp;
    LinearLayout llStyleOnePhoteHate;
    LinearLayout llStyleOnePhotePanel;
    RelativeLayout rlStyleOnePhoteVoteResultLayout;
    TextView tvStyleOnePhoteVoteResultLikeText;
    TextView tvStyleOnePhoteVoteResultHateText;

    /**
     * Pixel widths used by mProgressHandler: the vote panel's full width and the growing width of
     * the like or hate bar.
     */
    int mTotalWidth;
    int mLikeWidth;
    int mHateWidth;

    /**
     * Final like/hate percentages (0–100) and the layout weights that mProgressHandler2 steps
     * toward them. voteClick resets all four to zero before the animation starts.
     */
    long mLikePercent;
    long mHatePercent;
    long mLikeWeight;
    long mHateWeight;

    /**
     * The image loader is fetched here and again in getView if it is missing. The fragment must be
     * attached to an activity before any row is bound, because getView and the listeners call
     * getActivity().
     */
    public WallFeedFragmentAdapter(Fragment activity, List<Bbs> dataList) {
        mActivity = activity;
        mDataList = dataList;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        // Row count follows the current list, so removals made by the network callbacks show up
        // after the next notify.
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id. Ids are not stable across removals.
        return i;
    }

    /**
     * Swaps the list reference without notifying. Callers must follow it with updateList or
     * notifyDataSetChanged so the ListView re-reads the count.
     */
    public void setData(List<Bbs> dataList) {
        this.mDataList = dataList;
    }

    /**
     * Sends both a change and an invalidation notice, so the attached list treats the data as
     * changed and also as no longer valid.
     */
    public void updateList() {
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // The inflater is created once and kept. It needs the fragment's activity, so the fragment
        // must be attached when the first row is drawn.
        if (inflater == null) {
            inflater = (LayoutInflater) mActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // A null convertView means there is no recycled card. A new one is inflated and every
        // child view is looked up once and cached in a ViewHolder, so later binds avoid
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_feed_lists_card, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.countTextView = (TextView) convertView.findViewById(R.id.feed_card_some_it_count);

            viewHolder.profileImageView = (ImageView) convertView.findViewById(R.id.feed_card_profile);
            viewHolder.flagImageView = (NetworkImageView) convertView.findViewById(R.id.feed_card_flag);

            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.feed_card_timeago);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.feed_card_content);
            viewHolder.mainImageView = (NetworkImageView) convertView.findViewById(R.id.feed_card_img);
            viewHolder.mainPlayImageView = (ImageView) convertView.findViewById(R.id.feed_card_img_play);

            viewHolder.heartCountLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_heart_count_wrap);
            viewHolder.heartCountTextView = (TextView) convertView.findViewById(R.id.feed_card_heart_count_view);

            viewHolder.commentCountLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_comment_count_wrap);
            viewHolder.commentCountTextView = (TextView) convertView.findViewById(R.id.feed_card_comment_count_view);

            viewHolder.nicknameTextView = (TextView) convertView.findViewById(R.id.feed_card_nickname);

            viewHolder.flFeedImageSection = (FrameLayout) convertView.findViewById(R.id.feed_card_section_image);
            viewHolder.llFeedImagesPanel = (LinearLayout) convertView.findViewById(R.id.feed_card_images_panel);
            viewHolder.llFeedImagesContaner = (LinearLayout) convertView.findViewById(R.id.feed_card_images_container);
            viewHolder.hsFeedImageScroll = (HorizontalScrollView) convertView.findViewById(R.id.feed_card_images_hscrollview);

            viewHolder.optionButtonLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_option_button_wrap);
            viewHolder.optionButton = (ImageButton) convertView.findViewById(R.id.feed_card_option_button);

            viewHolder.shareLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_share_wrap);
            viewHolder.shareButton = (ImageButton) convertView.findViewById(R.id.feed_card_share_button);

            viewHolder.heartIcon = (ImageView) convertView.findViewById(R.id.feed_card_heart_icon);
            viewHolder.commentIcon = (ImageView) convertView.findViewById(R.id.feed_card_comment_icon);
            viewHolder.categoryImage = (ImageView) convertView.findViewById(R.id.feed_card_category_icon);
            viewHolder.categoryText = (TextView) convertView.findViewById(R.id.feed_card_category_text);

            //Vote
            viewHolder.llFeedStyleVoteContainer = (LinearLayout) convertView.findViewById(R.id.feed_card_style_vote_wrap);
            viewHolder.llFeedStyleVotePanel = (LinearLayout) convertView.findViewById(R.id.feed_card_style_vote_panel);
            viewHolder.llFeedStyleVoteLike = (LinearLayout) convertView.findViewById(R.id.feed_card_style_vote_like);
            viewHolder.llFeedStyleVoteHate = (LinearLayout) convertView.findViewById(R.id.feed_card_style_vote_hate);
            viewHolder.llFeedStyleVoteTemp = (LinearLayout) convertView.findViewById(R.id.feed_card_style_vote_temp);

            viewHolder.tvFeedStyleVoteLikeText = (TextView) convertView.findViewById(R.id.feed_card_style_vote_like_text);
            viewHolder.tvFeedStyleVoteHateText = (TextView) convertView.findViewById(R.id.feed_card_style_vote_hate_text);

            viewHolder.rlFeedStyleVoteResultPanel = (RelativeLayout) convertView.findViewById(R.id.feed_card_style_vote_result_panel);
            viewHolder.tvFeedStyleVoteResultLikeText = (TextView) convertView.findViewById(R.id.feed_card_style_vote_result_panel_like_text);
            viewHolder.tvFeedStyleVoteResultHateText = (TextView) convertView.findViewById(R.id.feed_card_style_vote_result_panel_hate_text);

            viewHolder.llFeedStyleVotesContainer = (LinearLayout) convertView.findViewById(R.id.feed_card_style_votes_wrap);
            viewHolder.llFeedStyleVotesVote = (LinearLayout) convertView.findViewById(R.id.feed_card_style_votes_vote);
            viewHolder.llFeedStyleVotesResult = (LinearLayout) convertView.findViewById(R.id.feed_card_style_votes_result);

            viewHolder.voteCountLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_vote_count_wrap);
            viewHolder.voteIcon = (ImageView) convertView.findViewById(R.id.feed_card_vote_icon);
            viewHolder.voteCountTextView = (TextView) convertView.findViewById(R.id.feed_card_vote_count_view);



            // The holder is stored on the card so the else branch can recover it when the list
            // hands this view back for another position.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Guards against a missing loader before any NetworkImageView or imageLoader.get call
        // below uses it.
        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }

        Bbs feedItem = (Bbs) getItem(position);

        // Everything up to the vote section is bound only for a non-null item.
        if (feedItem!=null) {

            // With a profile image set, the placeholder is shown at once and the rounded avatar
            // replaces it when the bitmap arrives.
            if (!Utils.isNull(feedItem.getProfileImg()))
            {
                final ViewHolder finalViewHolder = viewHolder;
                final String profileUrl = "https://feeds.example/files/profile/" + feedItem.getProfileImg();
                // The URL is tagged on the view so that a response arriving after the card was
                // recycled for another post can be recognised and dropped.
                finalViewHolder.profileImageView.setTag(profileUrl);
                finalViewHolder.profileImageView.setImageResource(R.drawable.profile_x);
                imageLoader.get(profileUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean arg1) {
                        // Volley may call onResponse first with a null bitmap (for example, while
                        // the image is still loading), so a drawable is built only from a real
                        // bitmap. It is used only if the view still carries this request's URL.
                        if (imageContainer.getBitmap() != null && profileUrl.equals(finalViewHolder.profileImageView.getTag())) {
                            RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(imageContainer.getBitmap());
                            finalViewHolder.profileImageView.setImageDrawable(avatar);
                        }
                    }
                });
            }
            else
            {
                // Clearing the tag makes any avatar request still pending for the previous
                // occupant of this card fail the URL check, so it cannot overwrite the
                // placeholder.
                viewHolder.profileImageView.setTag(null);
                viewHolder.profileImageView.setImageResource(R.drawable.profile_x);
            }

            // The country code is substituted into the flag URL. The error resource flag_round_0
            // is shown when that flag cannot be loaded.
            String flagUrl = MessageFormat.format("https://feeds.example/img/flags/round/flag_{0}.png", feedItem.getCtryCd());
            viewHolder.flagImageView.setImageUrl(flagUrl, imageLoader);
            viewHolder.flagImageView.setErrorImageResId(R.drawable.flag_round_0);

            viewHolder.profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A post with no profile image gets a "deactivated" toast instead of opening
                    // the profile preview. Otherwise the author's member sequence is passed to
                    // PeopleProfilePreviewActivity.
                    if (Utils.isNull(feedItem.getProfileImg()))
                    {
                        Toast.makeText(mActivity.getActivity(), mActivity.getString(R.string.error_already_deactive), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Intent i = new Intent(mActivity.getActivity(), PeopleProfilePreviewActivity.class);
                        i.putExtra("PARAM_MEMBER_SEQ", feedItem.getRegMbrSeq());
                        mActivity.startActivity(i);
                    }
                }
            });

            viewHolder.nicknameTextView.setText(feedItem.getNinm());

            // Relative time from Utils.timeAgoString, with the country name appended after ", "
            // when the item has one.
            String createdAt = Utils.timeAgoString(feedItem.getRegDttm());
            if (!Utils.isNull(feedItem.getCtryCdNm())) createdAt += ", " + feedItem.getCtryCdNm();

            viewHolder.timeTextView.setText(createdAt);

            // The category is lowercased before matching, so "Selfie" and "selfie" pick the same
            // label and icon. A code outside the eight known ones keeps the flag_round_0 drawable
            // as its icon and gets the generic label from getCtg2Nm.
            if (!Utils.isNull(feedItem.getCtg2())) {
                String ctg2 = feedItem.getCtg2().toLowerCase();
                viewHolder.categoryText.setText(getCtg2Nm(ctg2));

                Integer category = R.drawable.flag_round_0;
                if (ctg2.equals("selfie")) {
                    category = R.drawable.ic_feed_category_selfie;
                } else if (ctg2.equals("food")) {
                    category = R.drawable.ic_feed_category_small_food;
                } else if (ctg2.equals("place")) {
                    category = R.drawable.ic_feed_category_place;
                } else if (ctg2.equals("style")) {
                    category = R.drawable.ic_feed_category_style;
                } else if (ctg2.equals("stuff")) {
                    category = R.drawable.ic_feed_category_stuff;
                } else if (ctg2.equals("play")) {
                    category = R.drawable.ic_feed_category_play;
                } else if (ctg2.equals("humor")) {
                    category = R.drawable.ic_feed_category_humor;
                } else if (ctg2.equals("hobby")) {
                    category = R.drawable.ic_feed_category_hobby;
                }

                viewHolder.categoryImage.setImageResource(category);
            }

            // Utils.getSpans returns [start, end] pairs for each '#' word in the text. A Hashtag
            // span is laid over each pair, and the span later strips the leading character when it
            // reads its word back.
            SpannableString spannableString = new SpannableString(feedItem.getCont());
            ArrayList<int[]> hashTagSpans = Utils.getSpans(feedItem.getCont(), '#');

            for (int i = 0; i < hashTagSpans.size(); i++) {
                int[] hashTagLocations = hashTagSpans.get(i);
                int hashTagStart = hashTagLocations[0];
                int hashTagEnd = hashTagLocations[1];

                Hashtag obj = new Hashtag(mActivity.getActivity());
                spannableString.setSpan(obj, hashTagStart, hashTagEnd, 0);
            }

            // LinkMovementMethod is what routes taps to the ClickableSpans. The auto-link mask is
            // set before setText so that web URLs are linked when the text is set.
            viewHolder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.contentTextView.setAutoLinkMask(Linkify.WEB_URLS );

            viewHolder.contentTextView.setText(spannableString);

            // The single-image frame, the play icon and the multi-image strip are hidden, and the
            // strip is emptied, because a recycled card may still show another post's media or
            // vote results.
            viewHolder.flFeedImageSection.setVisibility(View.GONE);

            viewHolder.mainPlayImageView.setVisibility(View.GONE);
            viewHolder.llFeedImagesPanel.setVisibility(View.GONE);
            viewHolder.llFeedImagesContaner.removeAllViews();

            // getImg holds comma-separated file names. One name fills the full-width main image;
            // two or more fill the horizontal strip, one view per file.
            if (!Utils.isNull(feedItem.getImg())) {
                String[] feedImages = feedItem.getImg().split(",");
                if (feedImages.length == 1) {
                    viewHolder.mainImageView.setImageUrl("https://feeds.example/files/feed/" + feedItem.getImg(), imageLoader);

                    // The photo is as wide as the display and 70% as tall, for example 1080 px
                    // wide gives (int)(1080 × 0.7) = 756 px high.
                    int displayWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
                    int displayheight = (int) (displayWidth * 0.7);

                    FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(displayWidth * 1, displayheight);
                    viewParams.setMargins(0, 0, 0, 0);
                    viewHolder.mainImageView.setLayoutParams(viewParams);
                    // Tapping opens the full-screen viewer at index 0 of this post's image list.
                    viewHolder.mainImageView.setOnClickListener(imgOnClickListener(feedImages, 0, feedItem.getBbsSeq()));

                    viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
                } else {
                    for (int i = 0; i < feedImages.length; i++) {
                        // AppController.coreViews builds each strip item from the total count and
                        // the index. Each item's click opens the viewer at that item's index, so
                        // the viewer starts on the tapped photo.
                        View v = AppController.coreViews.getFeedImageListItem(feedImages.length, i);
                        NetworkImageView networkImageView = (NetworkImageView) v.findViewById(R.id.images_item);
                        networkImageView.setImageUrl("https://feeds.example/files/feed/" + feedImages[i], imageLoader);
                        networkImageView.setOnClickListener(imgOnClickListener(feedImages, i, feedItem.getBbsSeq()));
                        viewHolder.llFeedImagesContaner.addView(v);
                    }
                    viewHolder.llFeedImagesPanel.setVisibility(View.VISIBLE);
                    // Scrolls the reused strip back to its left edge so the first photo shows,
                    // whatever offset the previous item left.
                    viewHolder.hsFeedImageScroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            }

            // A short video link in the text takes over the main image area. Because this runs
            // after the image branch, it replaces a single photo's image, size and click listener
            // when a post has both.
            final String strYoutubeUrlWww = "http://youtu.be/";
            int startopts = feedItem.getCont().indexOf(strYoutubeUrlWww);
            // The prefix is 16 characters, so the text must extend at least 11 characters past it.
            // For a link found at index 5, the length must be at least 5 + 16 + 11 = 32.
            if (startopts > -1 && feedItem.getCont().length() >= startopts + strYoutubeUrlWww.length() + 11) {

                viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);

                // Extracts the 11-character video id that follows the short link
                String youtubeThumbnail = feedItem.getCont().substring(startopts + strYoutubeUrlWww.length(), startopts + strYoutubeUrlWww.length() + 11);

                // The video id is kept on the holder, and the holder is tagged on the image. The
                // click handler then reads the id from the view it receives, rather than from this
                // particular bind.
                viewHolder.youtubeThumbnail = youtubeThumbnail;
                viewHolder.mainImageView.setImageUrl("https://img.youtube.com/vi/" + youtubeThumbnail + "/0.jpg", imageLoader);
                Log.d("SOME_LOG", "FeedCardsAdapter/https://img.youtube.com/vi/" + youtubeThumbnail + "/0.jpg");

                int displayWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
                int displayheight = (int) (displayWidth * 0.7);

                FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(displayWidth * 1, displayheight);
                viewParams.setMargins(0, 0, 0, 0);
                viewHolder.mainImageView.setLayoutParams(viewParams);
                viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
                viewHolder.mainPlayImageView.setVisibility(View.VISIBLE);

                viewHolder.mainImageView.setTag(viewHolder);

                viewHolder.mainImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ViewHolder holder = (ViewHolder) v.getTag();

                        Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(mActivity.getActivity(), holder.youtubeThumbnail, false, false);
                        mActivity.startActivity(intent);
                    }
                });
            }

            // The heart count text is tagged with the post's sequence number. getFeedHeartCount
            // compares against this tag so a late count from the server only updates the card if
            // it still shows the same post.
            viewHolder.heartCountTextView.setText(feedItem.getHeartCnt() + "");
            viewHolder.heartCountTextView.setTag(feedItem.getBbsSeq());
            viewHolder.commentCountTextView.setText(feedItem.getCmtCnt() + "");

            // The combined line adds hearts and comments, for example 3 hearts and 2 comments give
            // the some_it_count label followed by " 5". At zero the line is hidden.
            int iCount = feedItem.getHeartCnt() + feedItem.getCmtCnt();
            if (iCount > 0) {
                String countText = mActivity.getString(R.string.some_it_count);
                viewHolder.countTextView.setText(countText + " " + iCount);
                viewHolder.countTextView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.countTextView.setVisibility(View.GONE);
            }

            // Opens the list of likers for this post by its sequence number.
            viewHolder.countTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity.getActivity(), FeedLikeActivity.class);
                    intent.putExtra("PARAM_FEED_SEQ", feedItem.getBbsSeq());
                    mActivity.startActivity(intent);
                }
            });


            // The icon switches between filled and outlined by the heart flag. The text color is
            // the same in both cases.
            if (feedItem.getHeartYn().equals("Y")) {
                viewHolder.heartIcon.setImageResource(R.drawable.ic_heart);
                viewHolder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            } else {
                viewHolder.heartIcon.setImageResource(R.drawable.ic_heart_off);
                viewHolder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            }

            if (feedItem.getCmtYn().equals("Y")) {
                viewHolder.commentIcon.setImageResource(R.drawable.ic_message);
                viewHolder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            } else {
                viewHolder.commentIcon.setImageResource(R.drawable.ic_message_off);
                viewHolder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            }

            // The holder is captured in a final local so the anonymous listener can pass its heart
            // views and combined count view to heartClick.
            final ViewHolder finalViewHolder1 = viewHolder;
            viewHolder.heartCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    heartClick(feedItem, finalViewHolder1.heartCountTextView, finalViewHolder1.heartCountLayout, finalViewHolder1.heartIcon, finalViewHolder1.countTextView);
                }
            });


            feedItem.getRegMbrSeq();
            AppController.coreLogic.getMemberSeq();

            // Opens the post view for a result, with the whole item and its position, so the
            // fragment can find the row when the result comes back.
            viewHolder.commentCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity.getActivity(), FeedViewActivity.class);
                    intent.putExtra("PARAM_FEED_ITEM", feedItem);
                    intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
                    mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_FEED_VIEW);
                }
            });

            final ViewHolder finalViewHolder = viewHolder;
            // The wider share area forwards taps to the share button, so both run the same
            // handler.
            viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalViewHolder.shareButton.performClick();
                }
            });

            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The "#" number pattern prints the sequence without grouping separators, for
                    // example 12345 as "12345" and not "12,345".
                    String url = MessageFormat.format("https://feeds.example/share/feed.do?bbsSeq={0,number,#}", feedItem.getBbsSeq());

                    // The dialog opens at once with the long link; the short one takes its place
                    // when the task answers.
                    final String[] googlLink = {url};
                    // A one-element array lets the button listeners below see the value
                    // onPostExecute writes later. A plain local could not be reassigned from
                    // inside these anonymous classes.
                    new Utils.GooglTask() {
                        @Override
                        protected void onPostExecute(String shortUrl) {
                            googlLink[0] = shortUrl;
                        }
                    }.execute(url);

                    // Every share button calls initShareIntent with a channel fragment and the
                    // post text. The channel is matched against installed apps that handle
                    // plain-text sends.
                    View dialogShare = AppController.coreViews.getDialogShare();
                    Button buttonMessage = (Button)dialogShare.findViewById(R.id.share_message_button);
                    Button buttonEmail = (Button)dialogShare.findViewById(R.id.share_email_button);
                    Button buttonFacebook = (Button)dialogShare.findViewById(R.id.share_facebook_button);
                    Button buttonTwitter = (Button)dialogShare.findViewById(R.id.share_twitter_button);
                    Button buttonMore = (Button)dialogShare.findViewById(R.id.share_more_button);

                    buttonMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initShareIntent("mms", googlLink[0], feedItem.getCont());
                        }
                    });

                    buttonEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initShareIntent("mail", googlLink[0], feedItem.getCont());
                        }
                    });

                    buttonFacebook.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initShareIntent("facebook", googlLink[0], feedItem.getCont());
                        }
                    });

                    buttonTwitter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initShareIntent("twitter", googlLink[0], feedItem.getCont());
                        }
                    });

                    // A null channel skips app matching and goes straight to the system chooser.
                    // Only this button dismisses the share dialog itself.
                    buttonMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initShareIntent(null, googlLink[0], feedItem.getCont());
                            customDialog.dismiss();
                        }
                    });

                    // The share sheet is stored in customDialog, replacing any confirmation held
                    // there before.
                    customDialog = new CustomDialog(mActivity.getActivity(), dialogShare);
                    customDialog.show();
                }
            });

            // The post's author is compared with the signed-in member. The author gets the
            // edit/delete menu and anyone else gets the report/block/hide menu. The option icon
            // below repeats the same check.
            viewHolder.optionButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int feedMemberSeq = feedItem.getRegMbrSeq();
                    int memberSeq = AppController.coreLogic.getMemberSeq();

                    if (feedMemberSeq==memberSeq) {
                        getDialogMyFeed(position, feedItem);
                    } else {
                        getDialogOtherFeed(position, feedItem);
                    }
                }
            });

            viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int feedMemberSeq = feedItem.getRegMbrSeq();
                    int memberSeq = AppController.coreLogic.getMemberSeq();

                    if (feedMemberSeq==memberSeq) {
                        getDialogMyFeed(position, feedItem);
                    } else {
                        getDialogOtherFeed(position, feedItem);
                    }
                }
            });
        }

        // The vote section runs for every row, outside the null check above. setFeedVoteResult
        // first sets the one-photo bars for the item's vote state; the branches below then decide
        // which vote panels are visible.
        final LinearLayout llFeedStyleVoteLike = viewHolder.llFeedStyleVoteLike;
        final LinearLayout llFeedStyleVoteHate = viewHolder.llFeedStyleVoteHate;
        final LinearLayout llFeedStyleVoteTemp = viewHolder.llFeedStyleVoteTemp;
        final TextView tvFeedStyleVoteLikeText = viewHolder.tvFeedStyleVoteLikeText;
        final TextView tvFeedStyleVoteHateText = viewHolder.tvFeedStyleVoteHateText;
        final RelativeLayout rlFeedStyleVoteResultPanel = viewHolder.rlFeedStyleVoteResultPanel;
        final TextView tvFeedStyleVoteResultLikeText = viewHolder.tvFeedStyleVoteResultLikeText;
        final TextView tvFeedStyleVoteResultHateText = viewHolder.tvFeedStyleVoteResultHateText;
        setFeedVoteResult(feedItem, llFeedStyleVoteLike, llFeedStyleVoteHate, llFeedStyleVoteTemp, tvFeedStyleVoteLikeText, tvFeedStyleVoteHateText, rlFeedStyleVoteResultPanel, tvFeedStyleVoteResultLikeText, tvFeedStyleVoteResultHateText);

        // Selfie posts with images carry a like/hate vote (one image) or a multi-image vote
        if (feedItem.getCtg2().equals("selfie")) {

            // Only selfie posts that have images show voting. The share button gets a right margin
            // of 50 px to leave room for the vote counter that becomes visible next to it.
            if (!Utils.isNull(feedItem.getImg()))
            {
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.rightMargin = 50;
                viewHolder.shareButton.setLayoutParams(buttonParams);
                viewHolder.voteCountLayout.setVisibility(View.VISIBLE);

                // The vote icon is filled when the current user has voted (getVoteYn is "Y") and
                // outlined otherwise.
                if (feedItem.getVoteYn().equals("Y")) {
                    viewHolder.voteIcon.setImageResource(R.drawable.ic_vote);
                    viewHolder.voteCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
                } else {
                    viewHolder.voteIcon.setImageResource(R.drawable.ic_vote_off);
                    viewHolder.voteCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
                }

                // Each file name is SQL-quoted by DatabaseUtils.sqlEscapeString and the results
                // are joined with commas, for example a.jpg and b.jpg become 'a.jpg','b.jpg'. This
                // string and a Vote carrying the post sequence are passed to dbHelper.
                String[] styleOneVoteImages = feedItem.getImg().split(",");
                String styleOneVoteImagesWhere = "";
                for (int i = 0; i < styleOneVoteImages.length; i++) {
                    styleOneVoteImagesWhere += DatabaseUtils.sqlEscapeString(styleOneVoteImages[i]);
                    if (i != styleOneVoteImages.length - 1) {
                        styleOneVoteImagesWhere += ",";
                    }
                }
                Vote vote = new Vote();
                vote.setBbsSeq(feedItem.getBbsSeq());

                // One photo shows like plus hate as its total, for example 7 likes and 3 hates
                // give "10 Votes". Several photos take their total from the local database for
                // this post and file list.
                if (styleOneVoteImages.length == 1) {
                    viewHolder.voteCountTextView.setText(Integer.toString(feedItem.getLikeCnt() + feedItem.getHateCnt()) + " Votes");
                } else {
                    int iStyleOneVoteTotalCntData = AppController.dbHelper.loadVoteTotalCntData(vote, styleOneVoteImagesWhere);
                    viewHolder.voteCountTextView.setText(Integer.toString(iStyleOneVoteTotalCntData) + " Votes");
                }

                String[] feedImages = feedItem.getImg().split(",");
                if (feedImages.length == 1) {
                    // A one-photo post has no gallery to open, so any listener left on the counter
                    // from a recycled multi-image card is removed.
                    viewHolder.voteCountLayout.setOnClickListener(null);
                    viewHolder.llFeedStyleVoteContainer.setVisibility(View.VISIBLE);
                    viewHolder.llFeedStyleVotesContainer.setVisibility(View.GONE);

                    viewHolder.llFeedStyleVoteLike.setVisibility(View.VISIBLE);
                    viewHolder.llFeedStyleVoteHate.setVisibility(View.VISIBLE);

                    final ViewHolder finalViewHolder2 = viewHolder;
                    // Before voting, the post's vote flag is re-read from the local database.
                    // Because voteClick writes "Y" there on success, a second tap on this card
                    // cannot send another vote even though the bound feedItem is older.
                    viewHolder.llFeedStyleVoteLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppController.dbHelper.loadFeed(feedItem.getBbsSeq()).getVoteYn().equals("N")) {
                                voteClick(feedItem, "Y", finalViewHolder2.llFeedStyleVoteLike, finalViewHolder2.llFeedStyleVoteHate, finalViewHolder2.llFeedStyleVoteTemp, finalViewHolder2.llFeedStyleVotePanel, finalViewHolder2.tvFeedStyleVoteLikeText, finalViewHolder2.tvFeedStyleVoteHateText, finalViewHolder2.rlFeedStyleVoteResultPanel, finalViewHolder2.tvFeedStyleVoteResultLikeText, finalViewHolder2.tvFeedStyleVoteResultHateText);
                            }
                        }
                    });

                    final ViewHolder finalViewHolder3 = viewHolder;
                    viewHolder.llFeedStyleVoteHate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppController.dbHelper.loadFeed(feedItem.getBbsSeq()).getVoteYn().equals("N")) {
                                voteClick(feedItem, "N", finalViewHolder3.llFeedStyleVoteLike, finalViewHolder3.llFeedStyleVoteHate, finalViewHolder3.llFeedStyleVoteTemp, finalViewHolder3.llFeedStyleVotePanel, finalViewHolder3.tvFeedStyleVoteLikeText, finalViewHolder3.tvFeedStyleVoteHateText, finalViewHolder3.rlFeedStyleVoteResultPanel, finalViewHolder3.tvFeedStyleVoteResultLikeText, finalViewHolder3.tvFeedStyleVoteResultHateText);
                            }
                        }
                    });
                } else {

                    // The multi-vote container is shown only when the post still accepts votes.
                    if (feedItem.getVotePossibleYn().equals("Y")) {

                        viewHolder.llFeedStyleVotesContainer.setVisibility(View.VISIBLE);
                    } else {

                        viewHolder.llFeedStyleVotesContainer.setVisibility(View.GONE);
                    }

                    AppController.dbHelper.loadFeed(feedItem.getBbsSeq());

                    // Without a vote from this user, the "vote" panel is shown. After a vote, the
                    // result panel is shown and a column per photo is appended to the image strip.
                    if (feedItem.getVoteYn().equals("N")) {
                        viewHolder.llFeedStyleVotesVote.setVisibility(View.VISIBLE);
                        viewHolder.llFeedStyleVotesResult.setVisibility(View.GONE);
                    } else {

                        viewHolder.llFeedStyleVotesVote.setVisibility(View.GONE);
                        viewHolder.llFeedStyleVotesResult.setVisibility(View.VISIBLE);

                        // When a cover image is set, the result view is sized for one column
                        // fewer, because the cover is left out of the columns added below.
                        String[] voteImages = feedItem.getImg().split(",");
                        int itemCount = voteImages.length;
                        if (!Utils.isNull(feedItem.getCoverImg())) {
                            itemCount = itemCount - 1;
                        }
                        View voteResultPanel = AppController.coreViews.getFeedVoteResult(itemCount);
                        LinearLayout llVoteResult = (LinearLayout) voteResultPanel.findViewById(R.id.feed_vote_wrap);

                        // Thumbnail size of 44 dp in pixels, for example 132 px at a density of
                        // 3.0.
                        int dpValue = 44;
                        int myImageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mActivity.getResources().getDisplayMetrics());


                        if (!Utils.isNull(feedItem.getImg())) {
                            String[] voteImages2 = feedItem.getImg().split(",");
                            if (voteImages2.length != 1) {
                                // One column per photo: a percentage label, a 300 px bar split
                                // into empty and filled parts, and a round thumbnail.
                                for (int i = 0; i < voteImages2.length; i++) {
                                    LinearLayout votePercentItem = new LinearLayout(mActivity.getActivity());
                                    votePercentItem.setOrientation(LinearLayout.VERTICAL);
                                    votePercentItem.setGravity(Gravity.CENTER);

                                    // Paddings here and the bar dimensions below are raw pixels,
                                    // not dp.
                                    int leftpx = 7;
                                    int toppx = 10;
                                    int rightpx = 7;
                                    int bottompx = 20;
                                    votePercentItem.setPadding(leftpx, toppx, rightpx, bottompx);

                                    // The quoted file list is rebuilt for each column the same way
                                    // as above and scopes the rank and total queries to this
                                    // post's photos.
                                    String[] voteWhereImages = feedItem.getImg().split(",");
                                    String voteImagesWhere = "";
                                    for (int j = 0; j < voteWhereImages.length; j++) {
                                        voteImagesWhere += DatabaseUtils.sqlEscapeString(voteWhereImages[j]);
                                        if (j != voteWhereImages.length - 1) {
                                            voteImagesWhere += ",";
                                        }
                                    }

                                    Vote voteQuery = new Vote();
                                    voteQuery.setBbsSeq(feedItem.getBbsSeq());
                                    voteQuery.setVoteImgNm(voteImages[i]);

                                    // The stored vote row for this photo is looked up. A photo
                                    // with no row gets no column.
                                    Vote styleOneVoteData = AppController.dbHelper.loadVoteData(voteQuery);
                                    if (styleOneVoteData != null) {
                                        int iStyleOneVoteRankData = AppController.dbHelper.loadVoteRankData(styleOneVoteData, voteImagesWhere);
                                        int iStyleOneVoteTotalCntData = AppController.dbHelper.loadVoteTotalCntData(styleOneVoteData, voteImagesWhere);

                                        // Percentage is this photo's votes over the total,
                                        // rounded, for example 3 of 8 votes gives 37.5, which
                                        // rounds to 38.
                                        double iVoteCnt = Double.valueOf(styleOneVoteData.getVoteCnt());
                                        double iVoteTotalCnt = Double.valueOf(iStyleOneVoteTotalCntData);
                                        double dPercentVal = iVoteCnt / iVoteTotalCnt * 100.0;

                                        long lPercentVal = Math.round(dPercentVal);

                                        TextView voteTextView = new TextView(mActivity.getActivity());
                                        LinearLayout.LayoutParams voteTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        voteTextParams.setMargins(0, 0, 0, 40);
                                        voteTextView.setLayoutParams(voteTextParams);

                                        String voteText = "";
                                        // Non-zero values below 10 get a leading zero ("7" becomes
                                        // "07%"); zero prints as "0%" and values from 10 print as
                                        // they are.
                                        if (lPercentVal != 0) {
                                            voteText = lPercentVal < 10 ? "0" + lPercentVal : Long.toString(lPercentVal);
                                        } else {
                                            voteText = "" + lPercentVal;
                                        }
                                        voteText += "%";

                                        voteTextView.setText(voteText);
                                        voteTextView.setTextColor(mActivity.getResources().getColor(R.color.default_text));
                                        voteTextView.setTextSize(16);
                                        voteTextView.setTypeface(null, Typeface.BOLD);

                                        votePercentItem.addView(voteTextView);

                                        // Each bar is 300 px tall, and the percentage is scaled by
                                        // 3 into it.
                                        LinearLayout.LayoutParams voteGraphParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 300);
                                        voteGraphParams.setMargins(0, 0, 0, 40);

                                        // The 300px bar is split into an empty part on top and the percentage part below
                                        int iTotalGraphHeight = 300;

                                        LinearLayout voteGraphItemWraper = new LinearLayout(mActivity.getActivity());
                                        voteGraphItemWraper.setOrientation(LinearLayout.VERTICAL);
                                        voteGraphItemWraper.setLayoutParams(voteGraphParams);

                                        LinearLayout voteGraphItem = new LinearLayout(mActivity.getActivity());
                                        // Filled part height is percent × 3, for example 38% gives
                                        // 114 px, leaving 300 − 114 = 186 px for the empty part
                                        // above it.
                                        LinearLayout.LayoutParams voteGraphItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (lPercentVal * 3));
                                        voteGraphItem.setLayoutParams(voteGraphItemParams);

                                        // Rank 1 is red (with a separate full-height drawable at
                                        // 100%), rank 2 is dark blue and lower ranks are gray. A
                                        // 0% bar gets the default drawable.
                                        if (lPercentVal != 0) {
                                            if (iStyleOneVoteRankData == 1 && lPercentVal == 100) {
                                                voteGraphItem.setBackgroundResource(R.drawable.vote_graph_red_new_full);
                                            } else if (iStyleOneVoteRankData == 1) {
                                                voteGraphItem.setBackgroundResource(R.drawable.vote_graph_red_new);
                                            } else if (iStyleOneVoteRankData == 2) {
                                                voteGraphItem.setBackgroundResource(R.drawable.vote_graph_dark_blue_new);
                                            } else {
                                                voteGraphItem.setBackgroundResource(R.drawable.vote_graph_gray_new);
                                            }
                                        } else {
                                            voteGraphItem.setBackgroundResource(R.drawable.vote_graph_default_new);
                                        }

                                        LinearLayout voteGraphItemDefault = new LinearLayout(mActivity.getActivity());
                                        LinearLayout.LayoutParams voteGraphItemDefaultParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (iTotalGraphHeight - lPercentVal * 3));
                                        voteGraphItemDefault.setLayoutParams(voteGraphItemDefaultParams);

                                        if (lPercentVal == 0) {
                                            voteGraphItemDefault.setBackgroundResource(R.drawable.vote_graph_default_new_full);
                                        } else {
                                            voteGraphItemDefault.setBackgroundResource(R.drawable.vote_graph_default_new);
                                        }

                                        // The empty part is added first, so the filled part sits
                                        // at the bottom and the bars rise from a common baseline.
                                        voteGraphItemWraper.addView(voteGraphItemDefault);
                                        voteGraphItemWraper.addView(voteGraphItem);

                                        votePercentItem.addView(voteGraphItemWraper);

                                        // Thumbnails load through the shared ImageLoader. Unlike
                                        // the profile avatar, the response is applied without a
                                        // tag check.
                                        final CircularImageView voteResultImageView = new CircularImageView(mActivity.getActivity());
                                        LinearLayout.LayoutParams voteResultParmas = new LinearLayout.LayoutParams(myImageSize, myImageSize);
                                        voteResultImageView.setLayoutParams(voteResultParmas);
                                        voteResultImageView.setAdjustViewBounds(true);
                                        voteResultImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        voteResultImageView.setBackgroundResource(R.color.transparent);

                                        imageLoader.get("https://feeds.example/files/feed/" + voteImages[i], new ImageLoader.ImageListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError arg0) {
                                            }

                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean arg1) {
                                                if (imageContainer.getBitmap() != null) {
                                                    RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(imageContainer.getBitmap());
                                                    voteResultImageView.setImageDrawable(avatar);
                                                }
                                            }
                                        });

                                        votePercentItem.addView(voteResultImageView);

                                        // A photo whose name matches the cover image (ignoring
                                        // case) is left out of the results, matching the itemCount
                                        // reduction above.
                                        if (!Utils.isNull(feedItem.getCoverImg())) {
                                            if (!feedItem.getCoverImg().equalsIgnoreCase(voteImages[i])) {
                                                llVoteResult.addView(votePercentItem);
                                            }
                                        } else {
                                            llVoteResult.addView(votePercentItem);
                                        }
                                    }
                                }
                            }
                        }
                        // The result panel is appended to the image strip that was emptied earlier
                        // in this bind, so it sits to the right of the photos.
                        viewHolder.llFeedImagesContaner.addView(voteResultPanel);
                    }

                    final ViewHolder finalViewHolder4 = viewHolder;
                    // Before a vote, the counter opens the vote gallery for a result, passing the
                    // image names, sequence, item and position. After a vote it scrolls the strip
                    // to its right end, where the results were appended.
                    viewHolder.voteCountLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppController.dbHelper.loadFeed(feedItem.getBbsSeq()).getVoteYn().equals("N")) {
                                Intent intent = new Intent(mActivity.getActivity(), CustomVoteGalleryActivity.class);
                                intent.putExtra("PARAM_STYLE_MULTIPLE_VOTE", feedItem.getImg().split(","));
                                intent.putExtra("PARAM_FEED_SEQ", feedItem.getBbsSeq());
                                intent.putExtra("PARAM_FEED_ITEM", feedItem);
                                intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
                                mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW);
                            } else {
                                finalViewHolder4.hsFeedImageScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            }
                        }
                    });

                    // Same gallery launch as the counter. Once the local database shows a vote, a
                    // toast says the user already voted.
                    viewHolder.llFeedStyleVotesVote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppController.dbHelper.loadFeed(feedItem.getBbsSeq()).getVoteYn().equals("N")) {
                                Intent intent = new Intent(mActivity.getActivity(), CustomVoteGalleryActivity.class);
                                intent.putExtra("PARAM_STYLE_MULTIPLE_VOTE", feedItem.getImg().split(","));
                                intent.putExtra("PARAM_FEED_SEQ", feedItem.getBbsSeq());
                                intent.putExtra("PARAM_FEED_ITEM", feedItem);
                                intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
                                mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW);
                            } else {
                                Toast.makeText(mActivity.getActivity(), mActivity.getResources().getString(R.string.toast_vote_already_vote), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    final ViewHolder finalViewHolder6 = viewHolder;
                    // Tapping the results panel scrolls the strip right to the appended result
                    // columns.
                    viewHolder.llFeedStyleVotesResult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finalViewHolder6.hsFeedImageScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    });

                    // The one-photo like/hate container is hidden on multi-image posts.
                    viewHolder.llFeedStyleVoteContainer.setVisibility(View.GONE);
                }
            }
            else
            {
                // Selfie posts without images show no vote controls. The share button margin goes
                // back to 0 because a recycled card may still carry the 50 px margin.
                viewHolder.llFeedStyleVotesContainer.setVisibility(View.GONE);
                viewHolder.llFeedStyleVoteContainer.setVisibility(View.GONE);
                viewHolder.voteCountLayout.setVisibility(View.GONE);

                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                buttonParams.rightMargin = 0;
                viewHolder.shareButton.setLayoutParams(buttonParams);
            }

        }
        else
        {
            // Non-selfie posts hide every vote view and restore the share button margin, for the
            // same recycling reason as above.
            viewHolder.llFeedStyleVotesContainer.setVisibility(View.GONE);
            viewHolder.llFeedStyleVoteContainer.setVisibility(View.GONE);
            viewHolder.voteCountLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.rightMargin = 0;
            viewHolder.shareButton.setLayoutParams(buttonParams);
        }

        return convertView;
    }


    /**
     * Caches the card's child views after inflation so recycled cards are rebound without lookups.
     * Fields are package-private and set only in getView.
     */
    static class ViewHolder {

        TextView countTextView;

        ImageView profileImageView;
        NetworkImageView flagImageView;

        TextView timeTextView;
        TextView contentTextView;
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

        /**
         * Video id for the card's current thumbnail, read by the main image's click handler
         * through the view's tag.
         */
        String youtubeThumbnail;
    }


    /**
     * Opens the full-screen viewer with the whole image list, the index to start on and the post
     * sequence.
     */
    private View.OnClickListener imgOnClickListener(final String imageList[], final int position, final int bbsSeq) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity.getActivity(), FullScreenViewActivity.class);
                intent.putExtra("PARAM_FEED_IMAGE_LIST", imageList);
                intent.putExtra("PARAM_FEED_IMAGE_POSITION", position);
                intent.putExtra("PARAM_FEED_VIEW_DATA_BBS_SEQ", bbsSeq);
                mActivity.startActivity(intent);
            }
        };
    }

    /**
     * Closes the option menu and opens a block confirmation. Confirming calls feedUserBlock and
     * the second button only closes it.
     */
    private View.OnClickListener optionBlockOnClickListener(final int position, final Bbs feedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog = new CustomDialog(mActivity.getActivity(), mActivity.getString(R.string.dialog_title_block), mActivity.getString(R.string.dialog_message_block), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedUserBlock(position, feedItem);
                    }
                }, mActivity.getString(R.string.dialog_button_block), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                optionDialog.dismiss();
                customDialog.show();
            }
        };
    }

    /**
     * Closes the option menu and opens a hide confirmation that calls feedHide on confirm.
     */
    private View.OnClickListener optionHideOnClickListener(final int position, final Bbs feedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog = new CustomDialog(mActivity.getActivity(), mActivity.getString(R.string.dialog_title_hide), mActivity.getString(R.string.dialog_message_hide), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedHide(position, feedItem);
                    }
                }, mActivity.getString(R.string.dialog_button_hide), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                optionDialog.dismiss();
                customDialog.show();
            }
        };
    }

    /**
     * Shows the report dialog with its reason spinner. Confirming reads the selected reason's id
     * and text at that moment and calls feedReport.
     */
    private View.OnClickListener optionReportOnClickListener(final int position, final Bbs feedItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View v2 = AppController.coreViews.getDialogMegaphoneReport();
                final Spinner spinner = (Spinner) v2.findViewById(R.id.dialog_report_spinner);
                customDialog = new CustomDialog(mActivity.getActivity(), mActivity.getString(R.string.dialog_title_report), v2, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selected item's id and its text become the report's "kd" and "memo"
                        // fields.
                        long spinnerIndex = spinner.getSelectedItemId();
                        String spinnerText = (String) spinner.getSelectedItem();
                        feedReport(position, feedItem, spinnerIndex, spinnerText);
                    }
                }, mActivity.getString(R.string.dialog_button_report), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                optionDialog.dismiss();
                customDialog.show();
            }
        };
    }

    /**
     * Menu for the signed-in member's own post. Edit starts FeedEditFormActivity for a result with
     * the item and position. Delete closes the menu and asks for confirmation before feedDelete
     * runs.
     */
    private void getDialogMyFeed(final int position, final Bbs feedItem) {
        View v = AppController.coreViews.getDialogMyFeed();

        optionDialog = new CustomDialog(mActivity.getActivity(), v);
        optionDialog.setCanceledOnTouchOutside(true);

        Button modifyButton = (Button) v.findViewById(R.id.dialog_feed_modify);
        Button deleteButton = (Button) v.findViewById(R.id.dialog_feed_delete);
        Button cancelButton = (Button) v.findViewById(R.id.dialog_feed_cancel);

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity.getActivity(), FeedEditFormActivity.class);
                intent.putExtra("PARAM_FEED_ITEM", feedItem);
                intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
                mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_FEED_EDIT_FORM);
                optionDialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog = new CustomDialog(mActivity.getActivity(), mActivity.getString(R.string.dialog_title_delete), mActivity.getString(R.string.dialog_message_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        feedDelete(position, feedItem);
                    }
                }, mActivity.getString(R.string.dialog_button_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                optionDialog.dismiss();
                customDialog.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }

    /**
     * Stores the item in AppController.globals before showing the report/block/hide/cancel menu
     * for someone else's post.
     */
    private void getDialogOtherFeed(final int position, final Bbs feedItem) {

        AppController.globals.setBbs(feedItem);

        View v = AppController.coreViews.getDialogOtherFeed();

        optionDialog = new CustomDialog(mActivity.getActivity(), v);
        optionDialog.setCanceledOnTouchOutside(true);

        Button reportButton = (Button) v.findViewById(R.id.dialog_other_feed_report);
        Button blockButton = (Button) v.findViewById(R.id.dialog_other_feed_block);
        Button hideButton = (Button) v.findViewById(R.id.dialog_other_feed_hide);
        Button cancelButton = (Button) v.findViewById(R.id.dialog_other_feed_cancel);

        blockButton.setOnClickListener(optionBlockOnClickListener(position, feedItem));
        reportButton.setOnClickListener(optionReportOnClickListener(position, feedItem));
        hideButton.setOnClickListener(optionHideOnClickListener(position, feedItem));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }

    /**
     * Posts the post sequence, the reason id and the reason text. On a "true" success value, it
     * shows the thank-you dialog, deletes the post from the local database and this list,
     * refreshes the list, and closes the report dialog if it is still open.
     */
    private void feedReport(final int position, final Bbs feedItem, long spinnerIndex, String spinnerText) {

        String url = MessageFormat.format("https://api.feeds.example/feed/some/report/{0,number,#}", feedItem.getBbsSeq());

        JSONObject postData = new JSONObject();
        try {
            postData.put("bbsSeq", feedItem.getBbsSeq());
            postData.put("kd", spinnerIndex);
            postData.put("memo", spinnerText);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest reportRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String success = Utils.getResponse(response).getSuccess();

                if (success.equals("true")) {

                    successDialog = new CustomDialog(mActivity.getActivity(), mActivity.getString(R.string.dialog_title_thankyou), mActivity.getString(R.string.dialog_message_report_success), new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            successDialog.dismiss();
                        }
                    }, mActivity.getString(R.string.btn_ok));

                    successDialog.show();

                    AppController.dbHelper.deleteFeed(feedItem.getBbsSeq());
                    // Removal uses the item object, so it removes the matching entry wherever it
                    // now sits, not the position captured when the card was bound.
                    mDataList.remove(feedItem);

                    notifyDataSetChanged();

                    if (customDialog.isShowing()) customDialog.dismiss();

                }
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this adapter adds the same basic auth header from coreLogic.
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(reportRequest);
    }

    /**
     * Failed report, block, hide, delete and count requests are only logged, so the list and
     * dialogs stay as they were.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError arg0) {
            VolleyLog.d("SOME_LOG", arg0.toString());
        }
    };

    /**
     * On success, local data for the block goes through deleteFeedUserBlock, and every post by the
     * same author is dropped from the list, not just this one.
     */
    private void feedUserBlock(final int position, final Bbs feedItem) {

        String url = MessageFormat.format("https://api.feeds.example/feed/some/block/{0,number,#}", feedItem.getBbsSeq());

        JSONObject postData = new JSONObject();
        try {
            postData.put("bbsSeq", feedItem.getBbsSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest blockRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String success = Utils.getResponse(response).getSuccess();

                if (success.equals("true")) {
                    AppController.dbHelper.deleteFeedUserBlock(feedItem.getBbsSeq());

                    // Entries by the blocked author are removed through the iterator, and the
                    // others are collected in order. The list is then cleared and refilled from
                    // that collection, leaving only other authors' posts in their original order.
                    Iterator<Bbs> i = mDataList.iterator();
                    List<Bbs> items = new ArrayList<Bbs>();

                    while (i.hasNext()) {
                        Bbs item = i.next();
                        if (item.getRegMbrSeq() == feedItem.getRegMbrSeq()) {
                            i.remove();
                        } else {
                            items.add(item);
                        }
                    }

                    mDataList.clear();
                    mDataList.addAll(items);

                    updateList();

                    if (customDialog.isShowing()) customDialog.dismiss();
                }
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(blockRequest);
    }

    /**
     * Same flow as a report without the thank-you dialog: the post is deleted locally and from the
     * list once the server reports success.
     */
    private void feedHide(final int position, final Bbs feedItem) {

        String url = MessageFormat.format("https://api.feeds.example/feed/some/hide/{0,number,#}", feedItem.getBbsSeq());

        JSONObject postData = new JSONObject();
        try {
            postData.put("bbsSeq", feedItem.getBbsSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest blockRequest = new JsonObjectRequest(Request.Method.POST, url, postData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String success = Utils.getResponse(response).getSuccess();

                if (success.equals("true")) {
                    //If server success, so change local
                    AppController.dbHelper.deleteFeed(feedItem.getBbsSeq());
                    mDataList.remove(feedItem);
                    notifyDataSetChanged();
                    if (customDialog.isShowing()) customDialog.dismiss();
                }
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(blockRequest);
    }

    /**
     * Sends an HTTP DELETE for the post. The response is parsed with Gson instead of
     * Utils.getResponse; on success the post leaves the local database and the list.
     */
    private void feedDelete(final int position, final Bbs feedItem) {
        String url = MessageFormat.format("https://api.feeds.example/feed/some/{0,number,#}", feedItem.getBbsSeq());

        JsonObjectRequest deleteRequest = new JsonObjectRequest(Request.Method.DELETE, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                Log.d("SOME_LOG", "FeedDelete onResponse arg0 = " + arg0.toString());
                Gson gson = new Gson();
                RESTResult rr = gson.fromJson(arg0.toString(), RESTResult.class);

                if (rr.getSuccess().equals("true")) {
                    AppController.dbHelper.deleteFeed(feedItem.getBbsSeq());
                    mDataList.remove(feedItem);
                    notifyDataSetChanged();
                    if (customDialog.isShowing()) customDialog.dismiss();
                }
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        // adding request to request queue
        AppController.getInstance().addToRequestQueue(deleteRequest);
    }

    /**
     * Fetches the server's heart count for a post and stores it locally. It then updates the card
     * only if the card still shows that post, and recomputes the hearts-plus-comments line from
     * the local record.
     */
    private void getFeedHeartCount(final int feedSeq, final TextView viewFeedHeartText, final TextView countTextView) {
        String url = MessageFormat.format("https://api.feeds.example/feed/some/like/{0,number,#}", feedSeq);

        JsonObjectRequest heartRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject responseObject) {

                JSONObject resultObject = Utils.getResponse(responseObject).getResultObject();

                // A response without "count" leaves the value at 0, and that 0 is still written to
                // the local database.
                int countValue = 0;

                try {
                    countValue = resultObject.getInt("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Bbs feed = new Bbs();
                feed.setBbsSeq(feedSeq);
                feed.setHeartCnt(countValue);

                // The database is updated before the tag check, so the stored count is correct
                // even when the card was recycled meanwhile.
                AppController.dbHelper.updateHeartCount(feed);
                // The tag holds the boxed post sequence set in getView. A mismatch means the card
                // now shows another post, so its texts are left alone.
                if (!Integer.valueOf(feedSeq).equals(viewFeedHeartText.getTag())) {
                    return;
                }

                viewFeedHeartText.setText(feed.getHeartCnt() + "");

                // The post is reloaded to pick up its stored comment count, because this callback
                // only knows the heart count.
                feed = AppController.dbHelper.loadFeed(feedSeq);
                int iCount = feed.getHeartCnt() + feed.getCmtCnt();
                if (iCount>0) {
                    String countText = mActivity.getString(R.string.some_it_count);
                    countTextView.setText(countText + " " + iCount);
                    countTextView.setVisibility(View.VISIBLE);
                } else {
                    countTextView.setVisibility(View.GONE);
                }

            }

        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(heartRequest);
    }

    /**
     * Toggles the heart on the server. A result of 1 means now liked, and any other result means
     * unliked. The card and item change by one right away, and getFeedHeartCount then replaces the
     * number with the server's count.
     */
    private void heartClick(final Bbs feedItem, final TextView heartCountTextView, final LinearLayout heartCountLayout, final ImageView heartIcon, final TextView countTextView) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("bbsSeq", feedItem.getBbsSeq());
            // The member sequence comes from the PREF_MEMBER_SEQ preference, not from the item.
            postData.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.feeds.example/feed/some/like", postData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("SOME_LOG", "onResponse = " + response.toString());
                    RESTResult restResult = Utils.getResponse(response);
                    JSONObject resultObject = restResult.getResultObject();
                    if (restResult.getSuccess().equals("true")) {
                        int result = resultObject.getInt("result");
                        if (result == 1) {
                            feedItem.setHeartYn("Y");
                            heartIcon.setImageResource(R.drawable.ic_heart);
                            heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
                            // For example, 4 hearts become 5 on a like and 3 on an unlike, before
                            // the server count arrives.
                            int iCount = feedItem.getHeartCnt() + 1;
                            heartCountTextView.setText(iCount + "");
                            feedItem.setHeartCnt(iCount);
                        } else {
                            feedItem.setHeartYn("N");
                            heartIcon.setImageResource(R.drawable.ic_heart_off);
                            heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
                            int iCount = feedItem.getHeartCnt() - 1;
                            heartCountTextView.setText(iCount + "");
                            feedItem.setHeartCnt(iCount);
                        }
                        // The local record is updated from the item so a later rebind of this card
                        // shows the same state.
                        AppController.dbHelper.updateHeartCount(feedItem);

                        getFeedHeartCount(feedItem.getBbsSeq(), heartCountTextView, countTextView);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Maps a lowercased category code to its label string. Null, empty or unknown codes return the
     * generic category button label.
     */
    private String getCtg2Nm(String ctg2Code) {

        if (Utils.isNull(ctg2Code)) return mActivity.getString(R.string.btn_category);

        if (ctg2Code.equals("selfie")) return mActivity.getString(R.string.category_selfie);
        else if (ctg2Code.equals("food")) return mActivity.getString(R.string.category_food);
        else if (ctg2Code.equals("play")) return mActivity.getString(R.string.category_play);
        else if (ctg2Code.equals("place")) return mActivity.getString(R.string.category_place);
        else if (ctg2Code.equals("stuff")) return mActivity.getString(R.string.category_stuff);
        else if (ctg2Code.equals("style")) return mActivity.getString(R.string.category_style);
        else if (ctg2Code.equals("humor")) return mActivity.getString(R.string.category_humor);
        else if (ctg2Code.equals("hobby")) return mActivity.getString(R.string.category_hobby);

        else return mActivity.getString(R.string.btn_category);
    }

    /**
     * Clickable span drawn in bold green. A tap reads the span's own range from the TextView's
     * text and opens the profile preview with that word, dropping the first character.
     */
    public class Mention extends ClickableSpan {
        Context context;
        TextPaint textPaint;

        public Mention(Context ctx) {
            context = ctx;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            textPaint = ds;
            ds.setColor(mActivity.getResources().getColor(R.color.txt_green));
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void onClick(View widget) {
            TextView tv = (TextView) widget;

            Spanned s = (Spanned) tv.getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            // start + 1 skips the leading marker character, for example "@anna" yields "anna".
            String theWord = s.subSequence(start + 1, end).toString();

            Intent i = new Intent(mActivity.getActivity(), PeopleProfilePreviewActivity.class);
            i.putExtra("PARAM_NICKNAME", theWord);
            mActivity.startActivity(i);
        }
    }

    /**
     * Clickable span drawn in orange for each hashtag. A tap opens FeedHashtagsActivity with the
     * tag text minus its leading '#', for example "#food" yields "food".
     */
    public class Hashtag extends ClickableSpan {
        Context context;
        TextPaint textPaint;

        public Hashtag(Context ctx) {
            context = ctx;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            textPaint = ds;
            ds.setColor(mActivity.getResources().getColor(R.color.txt_orange));
        }

        @Override
        public void onClick(View widget) {
            TextView tv = (TextView) widget;

            Spanned s = (Spanned) tv.getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            String theWord = s.subSequence(start + 1, end).toString();

            Intent i = new Intent(mActivity.getActivity(), FeedHashtagsActivity.class);
            i.putExtra("PARAM_HASHTAG", theWord);
            mActivity.startActivity(i);
        }
    }

    /**
     * Builds a plain-text send intent with the app name as title and text made by
     * Utils.getShareComment from the post text and link. With a channel, it pins the intent to the
     * first installed app whose package or activity name contains that channel. If no app matches,
     * it shows a toast and stops.
     */
    public void initShareIntent(String channel, String googleLink, String cont) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String shareCountCont = Utils.getShareComment(cont, googleLink, mActivity.getResources().getString(R.string.toss_msg_pic));

        shareIntent.putExtra(Intent.EXTRA_TITLE, mActivity.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareCountCont);

        // Without a channel the chooser is shown directly; otherwise a matching app must be installed
        boolean found = true;

        if (!Utils.isNull(channel)) {
            found = false;
            List<ResolveInfo> resInfo = mActivity.getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);

            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    // Matching is a lowercase substring test, for example "mail" matches any
                    // handler whose package or activity name contains "mail". The first match in
                    // the order returned by PackageManager wins.
                    if (info.activityInfo.packageName.toLowerCase().contains(channel) || info.activityInfo.name.toLowerCase().contains(channel)) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        found = true;
                        break;
                    }
                }
            }
        }

        if (!found) {
            AppController.coreViews.showToast(mActivity.getResources().getString(R.string.error_not_found_intent));
            return;
        }

        // Even with a package set, the intent is wrapped in a chooser titled with the toss_to
        // string.
        mActivity.startActivity(Intent.createChooser(shareIntent, mActivity.getResources().getString(R.string.toss_to)));
    }

    /**
     * Sends a like ("Y") or hate ("N") vote for a one-photo post. On success it marks the item
     * voted, adds one to the chosen count and writes the voted flag locally. It then stores the
     * row's views in fields and computes the final percentages. A message 100 ms later starts the
     * bar animation.
     */
    private void voteClick(final Bbs feedItem, final String voteResult, final LinearLayout llFeedStyleVoteLike, final LinearLayout llFeedStyleVoteHate, final LinearLayout llFeedStyleVoteTemp, final LinearLayout llFeedStyleVotePanel, final TextView tvFeedStyleVoteLikeText, final TextView tvFeedStyleVoteHateText, final RelativeLayout rlFeedStyleVoteResultLayout, final TextView tvFeedStyleVoteResultLikeText, final TextView tvFeedStyleVoteResultHateText) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("bbsSeq", feedItem.getBbsSeq());
            postData.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
            postData.put("voteResult", voteResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://api.feeds.example/feed/some/vote", postData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("SOME_LOG", "onResponse = " + response.toString());
                    RESTResult restResult = Utils.getResponse(response);
                    restResult.getResultObject();
                    if (restResult.getSuccess().equals("true")) {
                        // The bound item is changed in place, so the next bind of this card shows
                        // the voted layout from setFeedVoteResult.
                        feedItem.setVoteYn("Y");
                        if (voteResult.equals("Y")) {
                            feedItem.setLikeCnt(feedItem.getLikeCnt() + 1);
                        } else if (voteResult.equals("N")) {
                            feedItem.setHateCnt(feedItem.getHateCnt() + 1);
                        }
                        Bbs feed = new Bbs();
                        feed.setBbsSeq(feedItem.getBbsSeq());
                        AppController.dbHelper.updateVoteYn(feed);

                        // The handlers read these fields instead of message data, so they must be
                        // set before the first message is posted.
                        llStyleOnePhoteLike = llFeedStyleVoteLike;
                        llStyleOnePhoteTemp = llFeedStyleVoteTemp;
                        llStyleOnePhoteHate = llFeedStyleVoteHate;
                        llStyleOnePhotePanel = llFeedStyleVotePanel;
                        rlStyleOnePhoteVoteResultLayout = rlFeedStyleVoteResultLayout;
                        tvStyleOnePhoteVoteResultLikeText = tvFeedStyleVoteResultLikeText;
                        tvStyleOnePhoteVoteResultHateText = tvFeedStyleVoteResultHateText;

                        int iMaxVoteCount = 100;

                        mTotalWidth = 0;
                        mLikeWidth = 0;
                        mHateWidth = 0;

                        mLikePercent = 0;
                        mHatePercent = 0;
                        mLikeWeight = 0;
                        mHateWeight = 0;

                        // The button labels inside the bars are hidden before the bars start to
                        // stretch.
                        tvFeedStyleVoteLikeText.setVisibility(View.GONE);
                        tvFeedStyleVoteHateText.setVisibility(View.GONE);

                        try {
                            // Counts already include this vote, for example 2 likes and 1 hate
                            // plus a like give 3 and 1, so 75% and 25%.
                            int iTotalCount = feedItem.getLikeCnt() + feedItem.getHateCnt();
                            mLikePercent = Math.round((Double.valueOf(feedItem.getLikeCnt()) / Double.valueOf(iTotalCount)) * iMaxVoteCount);
                            mHatePercent = Math.round((Double.valueOf(feedItem.getHateCnt()) / Double.valueOf(iTotalCount)) * iMaxVoteCount);
                            // The vote value goes in the message object, and each handler branches
                            // on it.
                            Message msg = mProgressHandler.obtainMessage();
                            msg.obj = voteResult;
                            mProgressHandler.sendMessageDelayed(msg, 100);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    // Grows the chosen bar to the full panel width, then hands over to mProgressHandler2
    Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String voteResult = (String) msg.obj;

            // The panel's width is read on each tick and caps how far the chosen bar can stretch.
            mTotalWidth = llStyleOnePhotePanel.getWidth();

            if (voteResult.equals("Y")) {
                mLikeWidth = llStyleOnePhoteLike.getWidth();
                // The opposite bar is hidden while the chosen one stretches, and mProgressHandler2
                // shows it again.
                llStyleOnePhoteHate.setVisibility(View.GONE);

                // Each tick adds 40 px to the bar's current width, clamped to the panel. For
                // example, a 300 px bar in a 1000 px panel reaches full width after about 18 ticks
                // of 30 ms.
                mLikeWidth = mLikeWidth + 40;
                if (mTotalWidth < mLikeWidth) {
                    mLikeWidth = mTotalWidth;
                }

                int graphHeight = 35;
                graphHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, graphHeight, mActivity.getResources().getDisplayMetrics());

                LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(mLikeWidth, graphHeight);

                llStyleOnePhoteLike.setLayoutParams(likeParams);

                Message progressMsg = mProgressHandler.obtainMessage();
                progressMsg.obj = voteResult;

                // Below full width, another tick is queued 30 ms later. At full width, pending
                // messages with what 0 (the default for obtained messages) are removed and the
                // weight phase starts 100 ms later.
                if (mLikeWidth < mTotalWidth) {
                    mProgressHandler.sendMessageDelayed(progressMsg, 30);
                } else {
                    mProgressHandler.removeMessages(0);
                    mProgressHandler2.sendMessageDelayed(progressMsg, 100);
                }
            } else if (voteResult.equals("N")) {
                mHateWidth = llStyleOnePhoteHate.getWidth();
                llStyleOnePhoteLike.setVisibility(View.GONE);

                mHateWidth = mHateWidth + 40;
                if (mTotalWidth < mHateWidth) {
                    mHateWidth = mTotalWidth;
                }

                int graphHeight = 35;
                graphHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, graphHeight, mActivity.getResources().getDisplayMetrics());

                LinearLayout.LayoutParams hateParams = new LinearLayout.LayoutParams(mHateWidth, graphHeight);

                llStyleOnePhoteHate.setLayoutParams(hateParams);

                Message progressMsg = mProgressHandler.obtainMessage();
                progressMsg.obj = voteResult;

                if (mHateWidth < mTotalWidth) {
                    mProgressHandler.sendMessageDelayed(progressMsg, 30);
                } else {
                    mProgressHandler.removeMessages(0);
                    mProgressHandler2.sendMessageDelayed(progressMsg, 100);
                }
            }
        }
    };

    // Shifts the bar weights step by step toward the final like/hate percentages
    Handler mProgressHandler2 = new Handler() {
        // Each 30 ms tick moves one point of layout weight from the chosen bar to the other until
        // the other reaches its percentage. The result panel then fades in over 1 s with both
        // percentages.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String voteResult = (String) msg.obj;

            int graphHeight = 35;
            graphHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, graphHeight, mActivity.getResources().getDisplayMetrics());

            if (voteResult.equals("Y")) {
                llStyleOnePhoteHate.setVisibility(View.VISIBLE);

                // For a like vote with hatePercent 25, hate weight grows 1, 2, … 25 while like
                // weight is 100 minus it, ending at 75/25. Like weight is computed before the
                // clamp, so on the clamping tick it can sit one point above the complement.
                mHateWeight = mHateWeight + 1;
                mLikeWeight = 100 - mHateWeight;
                if (mHatePercent < mHateWeight) mHateWeight = mHatePercent;

                // When the other side has 0%, the chosen bar keeps all 100 of the weight and the
                // separator view is hidden.
                if (mHatePercent == 0) {
                    mLikeWeight = 100;
                    llStyleOnePhoteTemp.setVisibility(View.GONE);
                } else {
                    llStyleOnePhoteTemp.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(0, graphHeight, mLikeWeight);
                LinearLayout.LayoutParams hateParams = new LinearLayout.LayoutParams(0, graphHeight, mHateWeight);

                llStyleOnePhoteLike.setLayoutParams(likeParams);
                llStyleOnePhoteHate.setLayoutParams(hateParams);

                // Ticks continue while the weight is still below the target. Otherwise pending
                // ticks are cleared and the final state is shown.
                if (mHateWeight < mHatePercent) {
                    Message progressMsg = mProgressHandler.obtainMessage();
                    progressMsg.obj = voteResult;
                    mProgressHandler2.sendMessageDelayed(progressMsg, 30);
                } else {
                    mProgressHandler2.removeMessages(0);

                    AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnim.setInterpolator(new DecelerateInterpolator());
                    alphaAnim.setDuration(1000);
                    AnimationSet animSet = new AnimationSet(false);
                    animSet.addAnimation(alphaAnim);
                    rlStyleOnePhoteVoteResultLayout.setAnimation(animSet);

                    rlStyleOnePhoteVoteResultLayout.setVisibility(View.VISIBLE);

                    tvStyleOnePhoteVoteResultLikeText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_like) + "(" + mLikePercent + "%)");
                    tvStyleOnePhoteVoteResultHateText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_hate) + "(" + mHatePercent + "%)");
                }
            } else if (voteResult.equals("N")) {
                // Mirror of the like branch: like weight rises to mLikePercent and hate weight
                // takes the rest.
                llStyleOnePhoteLike.setVisibility(View.VISIBLE);

                mLikeWeight = mLikeWeight + 1;
                mHateWeight = 100 - mLikeWeight;

                if (mLikePercent < mLikeWeight) mLikeWeight = mLikePercent;

                if (mLikePercent == 0) {
                    mHateWeight = 100;
                    llStyleOnePhoteTemp.setVisibility(View.GONE);
                } else {
                    llStyleOnePhoteTemp.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(0, graphHeight, mLikeWeight);
                LinearLayout.LayoutParams hateParams = new LinearLayout.LayoutParams(0, graphHeight, mHateWeight);

                llStyleOnePhoteLike.setLayoutParams(likeParams);
                llStyleOnePhoteHate.setLayoutParams(hateParams);

                if (mLikeWeight < mLikePercent) {
                    Message progressMsg = mProgressHandler.obtainMessage();
                    progressMsg.obj = voteResult;
                    mProgressHandler2.sendMessageDelayed(progressMsg, 30);
                } else {
                    mProgressHandler2.removeMessages(0);

                    AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnim.setInterpolator(new DecelerateInterpolator());
                    alphaAnim.setDuration(1000);
                    AnimationSet animSet = new AnimationSet(false);
                    animSet.addAnimation(alphaAnim);
                    rlStyleOnePhoteVoteResultLayout.setAnimation(animSet);

                    rlStyleOnePhoteVoteResultLayout.setVisibility(View.VISIBLE);

                    tvStyleOnePhoteVoteResultLikeText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_like) + "(" + mLikePercent + "%)");
                    tvStyleOnePhoteVoteResultHateText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_hate) + "(" + mHatePercent + "%)");
                }
            }
        }
    };

    /**
     * Sets the one-photo vote bars without animation from the item's vote flag. A voted post gets
     * weighted bars, side labels and the result panel. An unvoted post gets two equal 90 × 35 dp
     * buttons with the result panel hidden.
     */
    private void setFeedVoteResult(Bbs feedItem, LinearLayout llStyleOnePhoteLike, LinearLayout llStyleOnePhoteHate, LinearLayout llStyleOnePhoteTemp, TextView tvStyleOnePhoteLikeText, TextView tvStyleOnePhoteHateText, RelativeLayout rlStyleOnePhoteVoteResultLayout, TextView tvStyleOnePhoteVoteResultLikeText, TextView tvStyleOnePhoteVoteResultHateText) {

        if (feedItem.getVoteYn().equals("Y")) {

            int iMaxVoteCount = 100;
            int iTotalVoteCount = feedItem.getLikeCnt() + feedItem.getHateCnt();
            double iVoteCountLike = Double.valueOf(feedItem.getLikeCnt());
            double iVoteCountHate = Double.valueOf(feedItem.getHateCnt());
            double iVoteCountTotal = Double.valueOf(iTotalVoteCount);
            // Percentages are each count over the total, rounded, for example 7 likes and 3 hates
            // give 70 and 30, which become the two bars' layout weights.
            long iLikePercent = Math.round((iVoteCountLike / iVoteCountTotal) * iMaxVoteCount);
            long iHatePercent = Math.round((iVoteCountHate / iVoteCountTotal) * iMaxVoteCount);

            // The separator between the bars is shown only when both sides have a non-zero share.
            if (iLikePercent != 0 && iHatePercent != 0) {
                llStyleOnePhoteTemp.setVisibility(View.VISIBLE);
            } else {
                llStyleOnePhoteTemp.setVisibility(View.GONE);
            }

            // Bars are 35 dp high, for example 105 px at a density of 3.0. Width 0 lets the
            // weights split the panel.
            int dpValue = 35;
            dpValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mActivity.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(0, dpValue, iLikePercent);
            LinearLayout.LayoutParams hateParams = new LinearLayout.LayoutParams(0, dpValue, iHatePercent);
            llStyleOnePhoteLike.setLayoutParams(likeParams);
            llStyleOnePhoteHate.setLayoutParams(hateParams);

            llStyleOnePhoteLike.setVerticalGravity(Gravity.CENTER);
            llStyleOnePhoteLike.setHorizontalGravity(Gravity.LEFT);
            // A 30 px inset keeps the like content off the left edge and the hate content off the
            // right edge.
            llStyleOnePhoteLike.setPadding(30, 0, 0, 0);

            llStyleOnePhoteHate.setVerticalGravity(Gravity.CENTER);
            llStyleOnePhoteHate.setHorizontalGravity(Gravity.RIGHT);
            llStyleOnePhoteHate.setPadding(0, 0, 30, 0);

            tvStyleOnePhoteLikeText.setVisibility(View.GONE);
            tvStyleOnePhoteHateText.setVisibility(View.GONE);

            rlStyleOnePhoteVoteResultLayout.setVisibility(View.VISIBLE);

            tvStyleOnePhoteVoteResultLikeText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_like) + "(" + iLikePercent + "%)");
            tvStyleOnePhoteVoteResultHateText.setText(mActivity.getResources().getString(R.string.btn_txt_vote_hate) + "(" + iHatePercent + "%)");
        } else {
            // Unvoted state resets the size, gravity and padding that a recycled voted card may
            // carry, and shows the button labels again.
            int dpValue2 = 90;
            dpValue2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue2, mActivity.getResources().getDisplayMetrics());

            int dpValue22 = 35;
            dpValue22 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue22, mActivity.getResources().getDisplayMetrics());

            llStyleOnePhoteTemp.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams likeParams2 = new LinearLayout.LayoutParams(dpValue2, dpValue22);
            LinearLayout.LayoutParams hateParams2 = new LinearLayout.LayoutParams(dpValue2, dpValue22);
            llStyleOnePhoteLike.setLayoutParams(likeParams2);
            llStyleOnePhoteHate.setLayoutParams(hateParams2);

            llStyleOnePhoteLike.setVerticalGravity(Gravity.CENTER);
            llStyleOnePhoteLike.setHorizontalGravity(Gravity.CENTER);
            llStyleOnePhoteLike.setPadding(0, 0, 0, 0);

            llStyleOnePhoteHate.setVerticalGravity(Gravity.CENTER);
            llStyleOnePhoteHate.setHorizontalGravity(Gravity.CENTER);
            llStyleOnePhoteHate.setPadding(0, 0, 0, 0);

            tvStyleOnePhoteLikeText.setVisibility(View.VISIBLE);
            tvStyleOnePhoteHateText.setVisibility(View.VISIBLE);

            rlStyleOnePhoteVoteResultLayout.setVisibility(View.GONE);
        }
    }
}
