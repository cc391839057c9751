/*
 * Binds a list of feed posts to card rows and handles what each card offers: profile, images or a
 * video thumbnail, hashtags, heart and comment counts, sharing, an options menu, and a vote
 * section for posts whose category is "selfie". getView inflates or reuses a row, caches its child
 * views in a ViewHolder, and then resets and refills every part, because rows are recycled between
 * posts. Clicks either start other activities, some for a result, or send authenticated Volley
 * requests. Their callbacks update the local store through AppController.dbHelper, edit the shared
 * list and call notifyDataSetChanged. The single-photo vote animation runs through adapter fields
 * that voteClick fills and two Handlers then read, step by step, on delayed messages.
 */
package com.ralbetor.rdchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import android.view.View.OnClickListener;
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
 * The adapter has no state of its own beyond the list reference, the host activity and the dialog
 * and animation fields below. Every action that changes data also changes mDataList in place, so
 * the caller's list and this adapter stay the same object.
 */
public class FeedCardsAdapter extends BaseAdapter {

    /**
     * Holds the most recent confirmation or share dialog. Each option listener replaces it before
     * showing it, and the network callbacks in feedReport, feedUserBlock, feedHide and feedDelete
     * dismiss it only if it is still showing.
     */
    CustomDialog customDialog;
    /**
     * Set by getDialogMyFeed or getDialogOtherFeed each time the option button is tapped. The
     * block, hide, report and delete listeners dismiss it just before they show customDialog, so
     * only one of the two dialogs is on screen at a time.
     */
    CustomDialog optionDialog;
    /**
     * Used only by feedReport to thank the user after the server accepts a report. The reference
     * is kept in a field so that its own OK button can dismiss it.
     */
    CustomDialog successDialog;

    /**
     * The same list object the caller passed in; the constructor and setData assign the reference
     * without copying, so the removals below also change the caller's list.
     */
    private List<Bbs> mDataList;
    /**
     * Created lazily on the first getView call from the host activity's system service, then
     * reused for every later row.
     */
    private LayoutInflater inflater;
    /**
     * Shared loader taken from AppController; getView fetches it again if it is null, because
     * every image in a card is loaded through it.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Used for strings, resources and starting activities. Calls to startActivityForResult go
     * through it, so the results come back to this activity with the position stored in the
     * intent.
     */
    private Activity mActivity;

    /**
     * These seven fields are filled by voteClick with the views of the card that was just voted
     * on, and are read by mProgressHandler and mProgressHandler2 while the bar animation runs.
     */
    LinearLayout llStyleOnePhotePanel;  // Like, hate progress bar Panel. 투표 진행중 패널.
    LinearLayout llStyleOnePhotoLike;   // Like progress bar Panel. 라이크 투표 진행 패널.
    LinearLayout llStyleOnePhotoHate;   // Hate progress bar Panel. 싫어요 투표 진행 패널.
    LinearLayout llStyleOnePhotoTemp;   // progress bar 와 결과 표시간 사이의 투표 없음을 표시하는 패널. 투표가 아직 아무도 하지 않았을때 노출.
    RelativeLayout rlStyleOnePhoteResultPanel;   // Like, hate percent result Panel. 투표 완료시 퍼센트 표시 패널.
    TextView tvStyleOnePhotoResultLikeText;   // Like(nn%) Text 투표 완료시 라이크 표시.
    TextView tvStyleOnePhotoResultHateText;   // Hate(nn%) Text 투표 완료시 싫어요 표시

    /**
     * voteClick resets these six counters to zero before each animation. mLikePercent and
     * mHatePercent are the targets. The weights then grow by one for each handler step until they
     * reach those percents.
     */
    int mTotalWidth;    // Like and hate total width
    int mLikeWidth, mHateWidth; // Like, Hate width
    long mLikePercent, mHatePercent;    // Like, Hate percent using integer
    long mLikeWeight, mHateWeight;  // Like and Hate progress bar's layout weight



    /**
     * Keeps only the activity and the list; the inflater is created on demand in getView.
     */
    public FeedCardsAdapter(Activity activity, List<Bbs> dataList) {

        this.mActivity = activity;
        this.mDataList = dataList;

    }

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly with no guard.
        return mDataList.size();
    }

    @Override
    public Object getItem(int location) {
        return mDataList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so ids move when items are removed from the list.
        return position;
    }

    /**
     * Replaces the list reference without notifying observers; call updateList afterwards so the
     * ListView redraws from the new data.
     */
    public void setData(List<Bbs> dataList) {
        mDataList = dataList;
    }

    /**
     * Notifies observers twice: first that the data changed, then that it is invalidated.
     * feedUserBlock calls this after it rebuilds the list.
     */
    public void updateList() {
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }


    /**
     * Returns a filled card for one post. It reuses convertView when one is given, and otherwise
     * inflates the card layout and looks up its children once. It then sets, for this item, every
     * view whose state could carry over from a previous post. Those are the profile, flag,
     * nickname, time, category, content spans, images or video, counts, and all click listeners.
     * After that, setFeedVoteResult sizes the single-photo vote bars, and the category decides
     * which vote panel shows. Listeners capture item and position as final locals, so each tap
     * acts on the post bound at that time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d("SOME_LOG", "FeedCardAdapter/getView");

        // The activity is known only from the constructor, so the inflater is looked up here the
        // first time any row is needed.
        if (inflater == null)
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A new row is inflated only when the ListView has none to recycle. Its child lookups are
        // done once and stored in the holder, which is kept as the row's tag so that later binds
        // skip findViewById.
        if (convertView == null) {

            // attachToRoot is false because the AdapterView adds the row itself; passing parent
            // still lets the root's layout parameters be resolved.
            convertView = inflater.inflate(R.layout.view_feed_lists_card, parent, false);

            holder = new ViewHolder();

            holder.countLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_some_it_count_layout);
            holder.countTextView = (TextView) convertView.findViewById(R.id.feed_card_some_it_count);
            holder.profileImageView = (ImageView) convertView.findViewById(R.id.feed_card_profile);
            holder.flagImageView = (NetworkImageView) convertView.findViewById(R.id.feed_card_flag);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.feed_card_timeago);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.feed_card_content);
            holder.mainImageView = (NetworkImageView) convertView.findViewById(R.id.feed_card_img);
            holder.mainPlayImageView = (ImageView) convertView.findViewById(R.id.feed_card_img_play);
            holder.heartCountLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_heart_count_wrap);
            holder.heartCountTextView = (TextView) convertView.findViewById(R.id.feed_card_heart_count_view);
            holder.commentCountLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_comment_count_wrap);
            holder.commentCountTextView = (TextView) convertView.findViewById(R.id.feed_card_comment_count_view);
            holder.nicknameTextView = (TextView) convertView.findViewById(R.id.feed_card_nickname);
            holder.flFeedImageSection = (FrameLayout) convertView.findViewById(R.id.feed_card_section_image);
            holder.llFeedImagesPanel = (LinearLayout) convertView.findViewById(R.id.feed_card_images_panel);
            holder.llFeedImagesContaner = (LinearLayout) convertView.findViewById(R.id.feed_card_images_container);
            holder.hsFeedImageScroll = (HorizontalScrollView) convertView.findViewById(R.id.feed_card_images_hscrollview);
            holder.optionButtonLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_option_button_wrap);
            holder.optionButton = (ImageButton) convertView.findViewById(R.id.feed_card_option_button);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.feed_card_share_wrap);
            holder.shareButton = (ImageButton) convertView.findViewById(R.id.feed_card_share_button);
            holder.heartIcon = (ImageView) convertView.findViewById(R.id.feed_card_heart_icon);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.feed_card_comment_icon);
            holder.categoryImage = (ImageView) convertView.findViewById(R.id.feed_card_category_icon);
            holder.categoryText = (TextView) convertView.findViewById(R.id.feed_card_category_text);

            holder.llFeedStyleVoteContainer = (LinearLayout)convertView.findViewById(R.id.feed_card_style_vote_wrap);
            holder.llFeedStyleVotePanel = (LinearLayout)convertView.findViewById(R.id.feed_card_style_vote_panel);
            holder.llFeedStyleVoteLike = (LinearLayout)convertView.findViewById(R.id.feed_card_style_vote_like);
            holder.llFeedStyleVoteHate = (LinearLayout)convertView.findViewById(R.id.feed_card_style_vote_hate);
            holder.llFeedStyleVoteTemp = (LinearLayout)convertView.findViewById(R.id.feed_card_style_vote_temp);
            holder.tvFeedStyleVoteLikeText = (TextView)convertView.findViewById(R.id.feed_card_style_vote_like_text);
            holder.tvFeedStyleVoteHateText = (TextView)convertView.findViewById(R.id.feed_card_style_vote_hate_text);
            holder.rlFeedStyleVoteResultPanel = (RelativeLayout) convertView.findViewById(R.id.feed_card_style_vote_result_panel);
            holder.tvFeedStyleVoteResultLikeText = (TextView)convertView.findViewById(R.id.feed_card_style_vote_result_panel_like_text);
            holder.tvFeedStyleVoteResultHateText = (TextView)convertView.findViewById(R.id.feed_card_style_vote_result_panel_hate_text);
            holder.llFeedStyleVotesContainer = (LinearLayout) convertView.findViewById(R.id.feed_card_style_votes_wrap);
            holder.llFeedStyleVotesVote = (LinearLayout)convertView.findViewById(R.id.feed_card_style_votes_vote);
            holder.llFeedStyleVotesResult = (LinearLayout)convertView.findViewById(R.id.feed_card_style_votes_result);
            holder.voteCountLayout = (LinearLayout)convertView.findViewById(R.id.feed_card_vote_count_wrap);
            holder.voteIcon = (ImageView)convertView.findViewById(R.id.feed_card_vote_icon);
            holder.voteCountTextView = (TextView)convertView.findViewById(R.id.feed_card_vote_count_view);

            // Storing the holder on the row is what lets the else branch below recover all child
            // views from a recycled row.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The field initializer already sets the loader; this only covers the case where it is
        // null when the row is bound.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        Log.d("SOME_LOG", "FeedCardAdapter/getView/position : " + position);
        final Bbs item = (Bbs) getItem(position);
        Log.d("SOME_LOG", "FeedCardAdapter/getView/item : " + item.toString());

        // Everything inside this block sets the per-post state of the card. Views that a branch
        // here hides or fills are also reset on the other branch, so a recycled row does not show
        // the previous post.
        if (item != null) {

            // The URL is stored as the image view's tag before the request starts. The callback
            // compares the tag again, so a response that arrives after the row was rebound to
            // another post is dropped instead of painting the wrong avatar.
            if (!Utils.isNull(item.getProfileImg())) {
                final String profileUrl = "https://www.feed.example/files/profile/" + item.getProfileImg();
                holder.profileImageView.setTag(profileUrl);
                imageLoader.get(
                        profileUrl,
                        new ImageLoader.ImageListener() {

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                                // Volley may call onResponse first with a null bitmap, before the
                                // image is ready, so both the bitmap check and the tag match must
                                // pass. The bitmap is wrapped in RoundedAvatarDrawable so that it
                                // draws round.
                                if(response.getBitmap() != null && profileUrl.equals(holder.profileImageView.getTag())) {
                                    RoundedAvatarDrawable roundedAvatarDrawable = new RoundedAvatarDrawable(response.getBitmap());
                                    holder.profileImageView.setImageDrawable(roundedAvatarDrawable);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
            }
            else {
                // Clearing the tag makes any avatar request still in flight for this recycled row
                // fail the tag check, so the placeholder is not replaced later.
                holder.profileImageView.setTag(null);
                holder.profileImageView.setImageResource(R.drawable.profile_x);
            }

            // The country code is put into the flag image pattern at {0}. If that image fails to
            // load, NetworkImageView shows flag_round_0 instead.
            String itemFlag = MessageFormat.format("https://www.feed.example/img/flags/round/flag_{0}.png", item.getCtryCd());
            holder.flagImageView.setImageUrl(itemFlag, imageLoader);
            holder.flagImageView.setErrorImageResId(R.drawable.flag_round_0);

            // An empty profile image name is read as a deactivated member. The tap then shows a
            // toast and stops; otherwise it opens the profile preview with the author's member
            // sequence.
            holder.profileImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    if(Utils.isNull(item.getProfileImg())) {    // deactivated user
                        String errMsg = mActivity.getString(R.string.error_already_deactive);
                        Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(mActivity, PeopleProfilePreviewActivity.class);
                    intent.putExtra("PARAM_MEMBER_SEQ", item.getRegMbrSeq());
                    mActivity.startActivity(intent);

                }
            });

            holder.nicknameTextView.setText(item.getNinm());

            // When a country name is present it is appended after a comma. For example, time text
            // T with country name N becomes "T, N", and with no name it stays "T".
            String timeAgo = Utils.timeAgoString(item.getRegDttm());
            String ctryCd = !Utils.isNull(item.getCtryCdNm()) ? (", "+item.getCtryCdNm()) : "";
            timeAgo = timeAgo+ctryCd;
            holder.timeTextView.setText(timeAgo);

            // load category name
            String ctg2 = item.getCtg2();
            // The category is lowercased first, so "Food" and "food" both match. Any value not in
            // the list keeps flag_round_0 as its icon, and getCtg2Nm gives the label.
            if (!Utils.isNull(ctg2)) {

                ctg2 = ctg2.toLowerCase();
                String ctg2Nm = getCtg2Nm(ctg2);
                int id = R.drawable.flag_round_0;
                holder.categoryText.setText(ctg2Nm);

                if(ctg2.equals("selfie"))id = R.drawable.ic_feed_category_selfie;
                else if(ctg2.equals("food"))id = R.drawable.ic_feed_category_small_food;
                else if(ctg2.equals("place"))id = R.drawable.ic_feed_category_place;
                else if(ctg2.equals("style"))id = R.drawable.ic_feed_category_style;
                else if(ctg2.equals("stuff"))id = R.drawable.ic_feed_category_stuff;
                else if(ctg2.equals("play"))id = R.drawable.ic_feed_category_play;
                else if(ctg2.equals("humor"))id = R.drawable.ic_feed_category_humor;
                else if(ctg2.equals("hobby"))id = R.drawable.ic_feed_category_hobby;

                holder.categoryImage.setImageResource(id);
            }

            // Utils.getSpans gives start and end pairs for the '#' words in the content. Each pair
            // gets its own Hashtag span, whose click takes the text after the first character as
            // the tag. For example, a span over "#food" opens the hashtag screen with "food".
            SpannableString ss = new SpannableString(item.getCont());
            ArrayList<int[]> ranges = Utils.getSpans(item.getCont(),'#');
            for(int i=0; i<ranges.size();i++){
                int[] a = ranges.get(i);
                int start=a[0];
                int end=a[1];
                ss.setSpan(new Hashtag(mActivity),start,end,0);
            }

            // LinkMovementMethod is what delivers taps to the ClickableSpans. The web URL mask is
            // set before setText, so links are added when the text is assigned.
            holder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentTextView.setAutoLinkMask(Linkify.WEB_URLS);
            holder.contentTextView.setText(ss);
            // Hides the image section, the play icon and the multi-image panel, and empties their
            // container. Without this, a recycled row would keep the images or vote graph of the
            // post it showed before; the branches below show only what this post needs.
            holder.flFeedImageSection.setVisibility(View.GONE);
            holder.mainPlayImageView.setVisibility(View.GONE);

            holder.llFeedImagesPanel.setVisibility(View.GONE);
            holder.llFeedImagesContaner.removeAllViews();

            Log.d("SOME_LOG", "FeedCardAdapter/getView/item.getImg() : " + item.getImg());

            // The image field is a comma-separated list of file names. One name goes into the
            // large main image; two or more each get a list item in the horizontal strip. Each
            // item's click opens full screen at its own index, so with "a,b" the second item
            // passes position 1.
            if (!Utils.isNull(item.getImg())) {

                String[] images = item.getImg().split(",");
                if (images.length == 1) {
                    // With a single name, the whole field equals images[0], so the unsplit value
                    // is used for the main image.
                    holder.mainImageView.setImageUrl("https://www.feed.example/files/feed/" + item.getImg(), imageLoader);
                    holder.mainImageView.setOnClickListener(imgOnClickListener(images, 0, item.getBbsSeq()));
                    holder.flFeedImageSection.setVisibility(View.VISIBLE);

                } else {
                    for (int i = 0; i < images.length; ++i) {
                        View wrap = AppController.coreViews.getFeedImageListItem(images.length, i);
                        NetworkImageView imageView = (NetworkImageView) wrap.findViewById(R.id.images_item);
                        imageView.setImageUrl("https://www.feed.example/files/feed/" + images[i], imageLoader);
                        imageView.setOnClickListener(imgOnClickListener(images, i, item.getBbsSeq()));
                        holder.llFeedImagesContaner.addView(wrap);
                    }
                    holder.llFeedImagesPanel.setVisibility(View.VISIBLE);
                    // Recycled rows keep their scroll offset, so the strip is moved back to the
                    // first image.
                    holder.hsFeedImageScroll.fullScroll(View.FOCUS_LEFT);

                }
            }

            // The video id is taken as up to 11 characters after the 16-character prefix. For
            // example, if the prefix starts at index 6, the id is substring(22, 33), cut short at
            // the end of the content. The id is kept in the holder because the click listener
            // reads it from there.
            int youtubeIndex = item.getCont().indexOf("http://youtu.be/");

            if (youtubeIndex > -1) {
                holder.flFeedImageSection.setVisibility(View.VISIBLE);
                holder.youtubeThumbnail = item.getCont().substring(youtubeIndex+16, Math.min(youtubeIndex+11+16, item.getCont().length()));
                holder.mainImageView.setImageUrl("https://img.youtube.com/vi/" + holder.youtubeThumbnail + "/0.jpg", imageLoader);

                Log.d("SOME_LOG", "FeedCardsAdapter/https://img.youtube.com/vi/" + holder.youtubeThumbnail + "/0.jpg");

                // The thumbnail is sized to the full screen width and 0.7 of that as its height.
                // For example, a 1080-pixel-wide screen gives 1080 by 756.
                DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(screenWidth * 1, (int)(screenWidth * 0.7));
                ilp.setMargins(0, 0, 0, 0);
                holder.mainImageView.setLayoutParams(ilp);
                holder.flFeedImageSection.setVisibility(View.VISIBLE);
                holder.mainPlayImageView.setImageResource(R.drawable.feed_card_play);
                holder.mainPlayImageView.setVisibility(View.VISIBLE);

                // The holder is put on the image as its tag, so the listener reads the video id
                // from the row at click time rather than from a captured local.
                holder.mainImageView.setTag(holder);
                holder.mainImageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ViewHolder holder = (ViewHolder) arg0.getTag();
                        Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(
                                mActivity,
                                holder.youtubeThumbnail, // videoId
                                false, // start in fullscreen
                                false);
                        mActivity.startActivity(intent);
                    }
                });
            }

            // After the 17-character prefix, the scan moves forward while it finds digits, so the
            // id is the run of digits. For example, "…vimeo.com/12345 more" gives "12345", and no
            // digits gives an empty id. The id reuses the youtubeThumbnail field, and the image
            // field is used as the thumbnail URL as it stands.
            int vimeoIndex = item.getCont().indexOf("http://vimeo.com/");

            if (vimeoIndex > -1) {
                holder.flFeedImageSection.setVisibility(View.VISIBLE);
                int vimeoEnd = vimeoIndex+17;
                while (vimeoEnd < item.getCont().length() && Character.isDigit(item.getCont().charAt(vimeoEnd))) vimeoEnd++;
                holder.youtubeThumbnail = item.getCont().substring(vimeoIndex+17, vimeoEnd);
                holder.mainImageView.setImageUrl(item.getImg(), imageLoader);

                DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
                int screenWidth = metrics.widthPixels;
                FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(screenWidth * 1, (int)(screenWidth * 0.7));
                ilp.setMargins(0, 0, 0, 0);
                holder.mainImageView.setLayoutParams(ilp);
                holder.flFeedImageSection.setVisibility(View.VISIBLE);
                holder.mainPlayImageView.setImageResource(R.drawable.playicon_vimeo);
                holder.mainPlayImageView.setVisibility(View.VISIBLE);

                holder.mainImageView.setTag(holder);
                holder.mainImageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ViewHolder holder = (ViewHolder) arg0.getTag();

                        // The numeric id goes into the player URL. The page is opened in
                        // WebViewActivity with the Vimeo title rather than in an external app.
                        String url = "https://player.vimeo.com/video/"+ holder.youtubeThumbnail+
                                "?player_id=player&autoplay=1&title=0&byline=0&portrait=0&api=1&maxheight=480&maxwidth=800";

                        Intent intent = new Intent(mActivity, WebViewActivity.class);
                        intent.putExtra("PARAM_WEBVIEW_TITLE", mActivity.getString(R.string.title_vimeo));
                        intent.putExtra("PARAM_WEBVIEW_URL", url);
                        mActivity.startActivity(intent);
                    }
                });
            }

            // The post's sequence is stored as the count view's tag. getFeedHeartCount compares it
            // when its answer arrives, so a row that was rebound to another post is not updated
            // with the old count.
            holder.heartCountTextView.setText(item.getHeartCnt()+"");
            holder.heartCountTextView.setTag(item.getBbsSeq());
            holder.commentCountTextView.setText(item.getCmtCnt()+"");
            // The summary line shows hearts plus comments. For example, 3 hearts and 2 comments
            // show the label followed by 5. A total of 0 hides both the layout and the text.
            int itc = item.getHeartCnt() + item.getCmtCnt();
            if(itc > 0){
                String some_it_count = mActivity.getString(R.string.some_it_count);
                holder.countTextView.setText(some_it_count+" "+itc);
                holder.countLayout.setVisibility(View.VISIBLE);
                holder.countTextView.setVisibility(View.VISIBLE);
            }else{
                holder.countLayout.setVisibility(View.GONE);
                holder.countTextView.setVisibility(View.GONE);
            }

            // Tapping the summary opens the list of members who liked this post, keyed by its
            // sequence.
            holder.countTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, FeedLikeActivity.class);
                    intent.putExtra("PARAM_FEED_SEQ", item.getBbsSeq());
                    mActivity.startActivity(intent);
                }
            });

            // Only the icon tells a heart on from off; both branches set the same text color.
            // heartClick changes the same icon again after a toggle.
            if (item.getHeartYn().equals("Y")) {
                holder.heartIcon.setImageResource(R.drawable.ic_heart);
                holder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            }
            else {
                holder.heartIcon.setImageResource(R.drawable.ic_heart_off);
                holder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            }

            if (item.getCmtYn().equals("Y")) {
                holder.commentIcon.setImageResource(R.drawable.ic_message);
                holder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            }
            else {
                holder.commentIcon.setImageResource(R.drawable.ic_message_off);
                holder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            }

            // Passes the row's views to heartClick so the callback can update this card's icon and
            // counts without rebinding the row.
            holder.heartCountLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    heartClick(item, holder.heartCountTextView, holder.heartCountLayout, holder.heartIcon, holder.countLayout, holder.countTextView);
                }

            });

            int memberSeq = item.getRegMbrSeq();
            int loginMemberSeq = AppController.coreLogic.getMemberSeq();

            // Opens the full post view for a result, sending the whole item and its list position.
            holder.commentCountLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {


                    Intent intent = new Intent(mActivity, FeedViewActivity.class);
                    intent.putExtra("PARAM_FEED_ITEM", item);
                    // The activity receives this position back with request code 1212.
                    intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
                    mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_FEED_VIEW);

                }

            });

            // The wider layout forwards its tap to the button, so both areas run the single share
            // handler below.
            holder.shareLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    holder.shareButton.performClick();

                }
            });

            // Builds the share link from the first image name, then shows the share dialog. The
            // link's shortened form arrives later from Utils.GooglTask.
            holder.shareButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    //동적 링크 생성
                    String img = item.getImg();
                    if (!Utils.isNull(img)) {
                        String[] imgs = img.split(",");
                        // If splitting yields no parts, for example when the value is only commas,
                        // img keeps its unsplit value.
                        if (!(imgs.length == 0)) img = imgs[0];
                    }

                    // The first image name appears twice in the long link, once as a parameter and
                    // once inside the nested file URL.
                    String originUrl = "https://www.feed.example/share/home.do?seq=&img=" + img + "&url=https://www.feed.example/files/feed/" + img;
                    // The dialog opens at once with the long link; the short one takes its place
                    // when the task answers.
                    final String[] shareUrl = {originUrl};
                    // A one-element array is used because an anonymous class can only capture
                    // effectively final locals. The task's callback replaces element 0, and each
                    // button reads it at click time, so a tap after the task finishes shares the
                    // short link.
                    new Utils.GooglTask() {
                        @Override
                        protected void onPostExecute(String shortUrl) {
                            shareUrl[0] = shortUrl;
                        }
                    }.execute(originUrl);

                    // Each button passes initShareIntent a lowercase key that is matched against
                    // installed package and activity names. The "more" button passes null, which
                    // opens the full chooser, and it is the only one that also dismisses the
                    // dialog.
                    View wrap = AppController.coreViews.getDialogShare();
                    Button shareMessageButton = (Button) wrap.findViewById(R.id.share_message_button);
                    Button shareEmailButton = (Button) wrap.findViewById(R.id.share_email_button);
                    Button shareFacebookButton = (Button) wrap.findViewById(R.id.share_facebook_button);
                    Button shareTwitterButton = (Button) wrap.findViewById(R.id.share_twitter_button);
                    Button shareMoreButton = (Button) wrap.findViewById(R.id.share_more_button);

                    shareMessageButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initShareIntent("mms", shareUrl[0], item.getCont());
                        }
                    });

                    shareEmailButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initShareIntent("mail", shareUrl[0], item.getCont());
                        }
                    });

                    shareFacebookButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initShareIntent("facebook", shareUrl[0], item.getCont());
                        }
                    });

                    shareTwitterButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initShareIntent("twitter", shareUrl[0], item.getCont());
                        }
                    });

                    shareMoreButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            initShareIntent(null, shareUrl[0], item.getCont());
                            customDialog.dismiss();
                        }
                    });

                    // Assigned after the listeners are built; they read the field when tapped, so
                    // the "more" button dismisses this dialog.
                    customDialog = new CustomDialog(mActivity, wrap);
                    customDialog.show();
                }
            });

            // This and the listener on the option button do the same thing. If the post's author
            // is the logged-in member, the own-post menu (edit, delete) opens; otherwise the
            // other-post menu (report, block, hide) opens.
            holder.optionButtonLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    int memberSeq = item.getRegMbrSeq();
                    int loginMemberSeq = AppController.coreLogic.getMemberSeq();

                    if (memberSeq == loginMemberSeq) {
                        getDialogMyFeed(position, item);
                    }
                    else getDialogOtherFeed(position, item);
                }
            });

            holder.optionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    int memberSeq = item.getRegMbrSeq();
                    int loginMemberSeq = AppController.coreLogic.getMemberSeq();

                    if (memberSeq == loginMemberSeq) {
                        getDialogMyFeed(position, item);
                    }
                    else getDialogOtherFeed(position, item);
                }

            });
        }

        // Runs for every post, whatever its category, so the single-photo bars of a recycled row
        // are always resized for this item.
        setFeedVoteResult( item, holder.llFeedStyleVoteLike, holder.llFeedStyleVoteHate, holder.llFeedStyleVoteTemp, holder.tvFeedStyleVoteLikeText, holder.tvFeedStyleVoteHateText, holder.rlFeedStyleVoteResultPanel, holder.tvFeedStyleVoteResultLikeText, holder.tvFeedStyleVoteResultHateText);

        // Unlike the category label above, this value is not lowercased. Calling equals on the
        // literal also lets a null category fall to the else branch.
        String ctg2 = item.getCtg2();

        if("selfie".equals(ctg2)) {  // Style category of Feed

            // A selfie post with no images hides all vote UI and the vote count. It gives the
            // share button zero margins, because nothing sits beside it.
            if (Utils.isNull(item.getImg())) {
                holder.llFeedStyleVotesContainer.setVisibility(View.GONE);
                holder.llFeedStyleVoteContainer.setVisibility(View.GONE);

                holder.voteCountLayout.setVisibility(View.GONE);

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);

                holder.shareButton.setLayoutParams(lp);
            }
            else {
                // When the vote count shows, the share button gets a 50-pixel right margin to
                // separate it from the count.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 50, 0);  // between ic_share and num of votes.

                holder.shareButton.setLayoutParams(lp);

                holder.voteCountLayout.setVisibility(View.VISIBLE);

                if (item.getVoteYn().equals("Y")) {
                    holder.voteIcon.setImageResource(R.drawable.ic_vote);
                    holder.voteCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
                }
                else {
                    holder.voteIcon.setImageResource(R.drawable.ic_vote_off);
                    holder.voteCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
                }

                // Wraps each name in single quotes and joins them with commas. For example,
                // "a.jpg,b.jpg" becomes "'a.jpg','b.jpg'", which is then passed to the dbHelper
                // vote queries.
                String[] imgs = item.getImg().split(",");
                String strMemberSeqs = "";

                for(int i = 0 ; i < imgs.length ; i++){
                    strMemberSeqs += "'" + imgs[i] + "'";
                    if(i != imgs.length-1){
                        strMemberSeqs += ",";
                    }
                }

                Vote vote = new Vote();
                vote.setBbsSeq(item.getBbsSeq());

                // A single photo counts likes plus hates, so 4 and 1 show "5 Votes". With several
                // photos, the total comes from the local vote data for these names.
                if(imgs.length == 1){
                    holder.voteCountTextView.setText( Integer.toString(item.getLikeCnt()+item.getHateCnt()) +" Votes" );
                }else{
                    holder.voteCountTextView.setText( Integer.toString(AppController.dbHelper.loadVoteTotalCntData(vote,strMemberSeqs)) +" Votes" );
                }

                String[] styleImgs = item.getImg().split(",");

                // A single selfie uses the like/hate bars. The vote count is not clickable. Each
                // bar reloads the post from the local store and sends a vote only if it is still
                // marked "N" there. voteClick writes "Y" to the store on success, so a second tap
                // after that is ignored.
                if(styleImgs.length == 1){   // sigle selfi image

                    holder.voteCountLayout.setOnClickListener(null);
                    holder.llFeedStyleVoteContainer.setVisibility(View.VISIBLE);
                    holder.llFeedStyleVotesContainer.setVisibility(View.GONE);
                    holder.llFeedStyleVoteLike.setVisibility(View.VISIBLE);
                    holder.llFeedStyleVoteHate.setVisibility(View.VISIBLE);

                    holder.llFeedStyleVoteLike.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bbs isVoteY = AppController.dbHelper.loadFeed(item.getBbsSeq());
                            if(isVoteY.getVoteYn().equals("N")){
                                voteClick(item, "Y", holder.llFeedStyleVoteLike, holder.llFeedStyleVoteHate, holder.llFeedStyleVoteTemp, holder.llFeedStyleVotePanel, holder.tvFeedStyleVoteLikeText ,holder.tvFeedStyleVoteHateText, holder.rlFeedStyleVoteResultPanel, holder.tvFeedStyleVoteResultLikeText, holder.tvFeedStyleVoteResultHateText);
                            }
                        }
                    });

                    holder.llFeedStyleVoteHate.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bbs isVoteY = AppController.dbHelper.loadFeed(item.getBbsSeq());
                            if(isVoteY.getVoteYn().equals("N")){
                                voteClick(item, "N", holder.llFeedStyleVoteLike, holder.llFeedStyleVoteHate, holder.llFeedStyleVoteTemp, holder.llFeedStyleVotePanel, holder.tvFeedStyleVoteLikeText ,holder.tvFeedStyleVoteHateText, holder.rlFeedStyleVoteResultPanel, holder.tvFeedStyleVoteResultLikeText, holder.tvFeedStyleVoteResultHateText);
                            }
                        }
                    });

                } else {                // multi style selfi images

                    // The whole multi-photo vote area shows only when the post allows voting; the
                    // flag below then picks the vote button or the result graph.
                    if( item.getVotePossibleYn().equals("Y") ) {
                        holder.llFeedStyleVotesContainer.setVisibility(View.VISIBLE);
                    }
                    else
                        holder.llFeedStyleVotesContainer.setVisibility(View.GONE);

                    Bbs isVoteY = AppController.dbHelper.loadFeed(item.getBbsSeq());

                    // Not voted shows the vote button. Voted shows the result graph, which is
                    // added to the same horizontal container as the images, after them. That is
                    // why tapping the vote count or the result scrolls to the right end.
                    if( item.getVoteYn().equals("N") ) {
                        holder.llFeedStyleVotesVote.setVisibility(View.VISIBLE);
                        holder.llFeedStyleVotesResult.setVisibility(View.GONE);
                    }
                    else {
                        holder.llFeedStyleVotesVote.setVisibility(View.GONE);
                        holder.llFeedStyleVotesResult.setVisibility(View.VISIBLE);

                        // One column per image, less one when a cover image is set, because the
                        // cover's column is skipped when columns are added below. For example, 4
                        // images with a cover give 3 columns.
                        int multiSelfiColNum = styleImgs.length;

                        if( !Utils.isNull(item.getCoverImg()) ) {
                            multiSelfiColNum--;
                        }

                        View wrap = AppController.coreViews.getFeedVoteResult(multiSelfiColNum);
                        LinearLayout wrapLayout = (LinearLayout) wrap.findViewById(R.id.feed_vote_wrap);

                        // 44 dp becomes pixels at the current density. For example, a density of 3
                        // gives 132 pixels for each round avatar.
                        float avatarSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, mActivity.getResources().getDisplayMetrics());
                        int avatarSize = (int)avatarSizePx;

                        if (!Utils.isNull(item.getImg())) {
                            String[] images = item.getImg().split(",");
                            if (images.length != 1) {
                                for (int i = 0; i < images.length; ++i) {

                                    LinearLayout layout = new LinearLayout(mActivity);
                                    layout.setOrientation(LinearLayout.VERTICAL);
                                    layout.setGravity(Gravity.CENTER);
                                    layout.setPadding(7, 10, 7, 20);

                                    String[] imgs2 = item.getImg().split(",");
                                    String strMemberSeqs2 = "";

                                    for(int j = 0 ; j < imgs2.length ; j++){
                                        strMemberSeqs2 += "'" + imgs2[j] + "'";
                                        if(j != imgs2.length-1){
                                            strMemberSeqs2 += ",";
                                        }
                                    }
                                    Vote voteParam = new Vote();
                                    voteParam.setBbsSeq(item.getBbsSeq());
                                    voteParam.setVoteImgNm(images[i]);
                                    // A name with no stored vote row gets no column at all. For
                                    // names that do, rank and total come from the same quoted list
                                    // as above.
                                    Vote itemVote = AppController.dbHelper.loadVoteData(voteParam);
                                    if(itemVote != null){
                                        int mRank = AppController.dbHelper.loadVoteRankData(itemVote,strMemberSeqs2);
                                        int mTotalVote = AppController.dbHelper.loadVoteTotalCntData(itemVote,strMemberSeqs2);
                                        // The share is rounded to a whole percent. For example, 3
                                        // of 8 votes gives 37.5, which rounds to 38. With 0 of 0,
                                        // the division is NaN, and Math.round turns it into 0.
                                        long mTmpPercent = Math.round(((double)itemVote.getVoteCnt()/mTotalVote)*100);

                                        TextView textView = new TextView(mActivity);
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                        params.setMargins(0, 0, 0, 40);
                                        textView.setLayoutParams(params);
                                        // Pads single digits with a zero, so 5 shows "05%", 38
                                        // shows "38%", and 0 stays "0%".
                                        String mTmpPercentText = mTmpPercent!=0 ? ((mTmpPercent<10)?"0"+mTmpPercent:mTmpPercent+"")+"%" : mTmpPercent + "%" ;
                                        textView.setText( mTmpPercentText );
                                        textView.setTextColor(mActivity.getResources().getColor(R.color.default_text));
                                        textView.setTextSize(16);
                                        textView.setTypeface(null, Typeface.BOLD);
                                        layout.addView(textView);

                                        // Each bar is a fixed 300 pixels tall, split into a filled
                                        // part of percent×3 and an empty part for the rest. For
                                        // example, 38% gives 114 filled and 186 empty pixels.
                                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                300);
                                        params2.setMargins(0, 0, 0, 40);
                                        LinearLayout graph= new LinearLayout(mActivity);
                                        graph.setOrientation(LinearLayout.VERTICAL);
                                        graph.setLayoutParams(params2);

                                        LinearLayout votecnt = new LinearLayout(mActivity);
                                        votecnt.setLayoutParams(
                                                new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        (int)(mTmpPercent*3))
                                        );
                                        // The colour follows rank: rank 1 uses the red drawable
                                        // (its full variant at 100%), rank 2 dark blue, and any
                                        // other rank gray. A zero share uses the default drawable
                                        // instead.
                                        if(mTmpPercent!=0){
                                            if(mRank == 1){
                                                if(mTmpPercent==100){
                                                    votecnt.setBackgroundResource(R.drawable.vote_graph_red_new_full);
                                                }else{
                                                    votecnt.setBackgroundResource(R.drawable.vote_graph_red_new);
                                                }
                                            }else if (mRank == 2){
                                                votecnt.setBackgroundResource(R.drawable.vote_graph_dark_blue_new);
                                            }else{
                                                votecnt.setBackgroundResource(R.drawable.vote_graph_gray_new);
                                            }
                                        }else{
                                            votecnt.setBackgroundResource(R.drawable.vote_graph_default_new);
                                        }

                                        LinearLayout novotecnt = new LinearLayout(mActivity);
                                        novotecnt.setLayoutParams(
                                                new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        (int)(300 - (mTmpPercent*3))
                                                )
                                        );
                                        if(mTmpPercent==0){
                                            novotecnt.setBackgroundResource(R.drawable.vote_graph_default_new_full);
                                        }else{
                                            novotecnt.setBackgroundResource(R.drawable.vote_graph_default_new);
                                        }
                                        // The empty part is added first in the vertical layout, so
                                        // the filled part sits at the bottom and the bar grows
                                        // upward.
                                        graph.addView(novotecnt);
                                        graph.addView(votecnt);
                                        layout.addView(graph);

                                        // These avatar views are created fresh on every bind and
                                        // belong to no recycled row, so the loader callback sets
                                        // the bitmap without a tag check.
                                        final CircularImageView imageView = new CircularImageView(mActivity);
                                        LinearLayout.LayoutParams imgLlp = new LinearLayout.LayoutParams(avatarSize, avatarSize);
                                        imageView.setLayoutParams(imgLlp);
                                        imageView.setAdjustViewBounds(true);
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        imageView.setBackgroundResource(R.color.transparent);
                                        imageLoader.get("https://www.feed.example/files/feed/" +images[i], new ImageLoader.ImageListener() {

                                            @Override
                                            public void onErrorResponse(VolleyError arg0) {}

                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer arg0,boolean arg1) {
                                                if (arg0.getBitmap() != null) {
                                                    RoundedAvatarDrawable drawable = new RoundedAvatarDrawable(arg0.getBitmap());
                                                    imageView.setImageDrawable(drawable);
                                                }
                                            }
                                        });
                                        layout.addView(imageView);
                                        // The cover image's column is built but not added; the
                                        // name match ignores case.
                                        if( !Utils.isNull(item.getCoverImg()) ) {
                                            if( !item.getCoverImg().equalsIgnoreCase(images[i]) )
                                                wrapLayout.addView(layout);
                                        }else
                                            wrapLayout.addView(layout);
                                    }
                                }
                            }
                        }
                        holder.llFeedImagesContaner.addView(wrap);
                    }

                    // If the local store still marks the post as not voted, the vote count opens
                    // the vote gallery for a result, with the image names, sequence, item and
                    // position. Otherwise it scrolls the strip to the right end, where the result
                    // graph is.
                    holder.voteCountLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bbs isVoteY = AppController.dbHelper.loadFeed(item.getBbsSeq());
                            if(isVoteY.getVoteYn().equals("N")){
                                Intent intent = new Intent(mActivity, CustomVoteGalleryActivity.class);
                                intent.putExtra("PARAM_STYLE_MULTIPLE_VOTE", item.getImg().split(","));
                                intent.putExtra("PARAM_FEED_SEQ", item.getBbsSeq());
                                intent.putExtra("PARAM_FEED_ITEM", item);
                                intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
                                mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW);
                            }
                            else {
                                holder.hsFeedImageScroll.fullScroll(View.FOCUS_RIGHT);
                            }

                        }

                    });

                    // Same gallery launch as the vote count. When the post is already voted, it
                    // shows a toast instead of scrolling.
                    holder.llFeedStyleVotesVote.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bbs isVoteY = AppController.dbHelper.loadFeed(item.getBbsSeq());
                            if(isVoteY.getVoteYn().equals("N")){
                                Intent intent = new Intent(mActivity, CustomVoteGalleryActivity.class);
                                intent.putExtra("PARAM_STYLE_MULTIPLE_VOTE", item.getImg().split(","));
                                intent.putExtra("PARAM_FEED_SEQ", item.getBbsSeq());
                                intent.putExtra("PARAM_FEED_ITEM", item);
                                intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
                                mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW);
                            }else {
                                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toast_vote_already_vote), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    holder.llFeedStyleVotesResult.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            holder.hsFeedImageScroll.fullScroll(View.FOCUS_RIGHT);
                        }

                    });

                    // The multi-photo layout replaces the single-photo like/hate bars, so that
                    // container is hidden.
                    holder.llFeedStyleVoteContainer.setVisibility(View.GONE);

                }
            }
        } else {

            // Posts outside the selfie category show no vote UI. The share button loses its right
            // margin here too, since a recycled selfie row may have set it.
            holder.llFeedStyleVotesContainer.setVisibility(View.GONE);
            holder.llFeedStyleVoteContainer.setVisibility(View.GONE);
            holder.voteCountLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 0);

            holder.shareButton.setLayoutParams(lp);

        }

        return convertView;
    }

    /**
     * One holder per inflated row, kept as the row's tag, so its views stay fixed while the post
     * shown in them changes.
     */
    class ViewHolder {

        ImageView profileImageView;
        NetworkImageView flagImageView;
        NetworkImageView mainImageView;
        FrameLayout flFeedImageSection;
        HorizontalScrollView hsFeedImageScroll;
        LinearLayout llFeedImagesPanel;
        LinearLayout llFeedImagesContaner;
        LinearLayout countLayout;
        TextView countTextView;
        TextView nicknameTextView;
        TextView timeTextView;
        TextView contentTextView;
        ImageView mainPlayImageView;
        LinearLayout heartCountLayout;
        TextView heartCountTextView;
        LinearLayout commentCountLayout;
        TextView commentCountTextView;
        LinearLayout optionButtonLayout;
        ImageButton optionButton;
        LinearLayout shareLayout;
        ImageButton shareButton;
        ImageView heartIcon;
        ImageView commentIcon;
        ImageView categoryImage;
        TextView categoryText;
        /**
         * Holds the YouTube or Vimeo id of the bound post; the main image's click listener reads
         * it through the holder tag.
         */
        String youtubeThumbnail;

        // for style vote feed photo
        LinearLayout llFeedStyleVoteContainer;
        LinearLayout llFeedStyleVotePanel;  // Like, hate progress bar Panel. 투표 진행중 패널.
        LinearLayout llFeedStyleVoteLike;   // Like progress bar Panel. 라이크 투표 진행 패널.
        LinearLayout llFeedStyleVoteHate;   // Hate progress bar Panel. 싫어요 투표 진행 패널.
        LinearLayout llFeedStyleVoteTemp;   // progress bar 와 결과 표시간 사이의 투표 없음을 표시하는 패널. 투표가 아직 아무도 하지 않았을때 노출.
        TextView tvFeedStyleVoteLikeText;
        TextView tvFeedStyleVoteHateText;
        RelativeLayout rlFeedStyleVoteResultPanel;   // Like, hate percent result Panel. 투표 완료시 퍼센트 표시 패널.
        TextView tvFeedStyleVoteResultLikeText;   // Like(nn%) Text 투표 완료시 라이크 표시.
        TextView tvFeedStyleVoteResultHateText;   // Hate(nn%) Text 투표 완료시 싫어요 표시

        /**
         * Views of the multi-photo vote area: the outer container, the vote button and the result
         * button.
         */
        LinearLayout llFeedStyleVotesContainer;
        LinearLayout llFeedStyleVotesVote;
        LinearLayout llFeedStyleVotesResult;

        /**
         * The vote count row beside the share button; it shows only for selfie posts that have
         * images.
         */
        LinearLayout voteCountLayout;
        ImageView voteIcon;
        TextView voteCountTextView;
    }


    /**
     * Span drawn green and bold. Its tap takes the span text without its first character as a
     * nickname and opens the profile preview by nickname.
     */
    public class Mention extends ClickableSpan {
        TextPaint textPaint;
        Context context;
        public Mention(Context context) {
            this.context = context;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            textPaint = ds;
            textPaint.setColor(mActivity.getResources().getColor(R.color.txt_green));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        @Override
        public void onClick(View widget) {
            TextView tv = (TextView) widget;
            Spanned s = (Spanned) tv.getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            String nickname = s.subSequence(start+1, end).toString();

            Intent intent = new Intent(mActivity, PeopleProfilePreviewActivity.class);
            intent.putExtra("PARAM_NICKNAME", nickname);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Span drawn orange. Its tap opens the hashtag feed with the tag minus its leading '#'.
     */
    public class Hashtag extends ClickableSpan {
        TextPaint textPaint;
        Context context;
        public Hashtag(Context context) {
            this.context = context;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            textPaint = ds;
            textPaint.setColor(mActivity.getResources().getColor(R.color.txt_orange));
        }
        @Override
        public void onClick(View widget) {
            TextView tv = (TextView) widget;
            Spanned s = (Spanned) tv.getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            String hashtag = s.subSequence(start+1, end).toString();

            Intent intent = new Intent(mActivity, FeedHashtagsActivity.class);
            intent.putExtra("PARAM_HASHTAG", hashtag);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Captures the name array, the index tapped and the post sequence, so the full-screen viewer
     * opens on the right image of the right post.
     */
    private OnClickListener imgOnClickListener(final String[] images, final int position, final int bbsSeqq) {

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Log.d("SOME_LOG", "FeedCardsAdapter/imgOnClickListener/onClick");

                Intent intent = new Intent(mActivity, FullScreenViewActivity.class);
                intent.putExtra("PARAM_FEED_IMAGE_LIST", images);
                intent.putExtra("PARAM_FEED_IMAGE_POSITION", position);
                intent.putExtra("PARAM_FEED_VIEW_DATA_BBS_SEQ", bbsSeqq);
                mActivity.startActivity(intent);

            }
        };

        return listener;
    }

    /**
     * The first dialog button runs feedUserBlock and the second only closes the dialog. The option
     * menu is closed before the confirmation shows.
     */
    private OnClickListener optionBlockOnClickListener(final int position, final Bbs bbs) {

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                customDialog = new CustomDialog(
                        mActivity,
                        mActivity.getString(R.string.dialog_title_block),
                        mActivity.getString(R.string.dialog_message_block),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                feedUserBlock(position, bbs);
                            }
                        },
                        mActivity.getString(R.string.dialog_button_block),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                            }
                        });

                optionDialog.dismiss();
                customDialog.show();

            }
        };

        return listener;
    }

    /**
     * Same dialog pattern as blocking; confirming calls feedHide for this post.
     */
    private OnClickListener optionHideOnClickListener(final int position, final Bbs bbs) {

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                customDialog = new CustomDialog(
                        mActivity,
                        mActivity.getString(R.string.dialog_title_hide),
                        mActivity.getString(R.string.dialog_message_hide),
                        new  OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                feedHide(position, bbs);
                            }
                        },
                        mActivity.getString(R.string.dialog_button_hide),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                            }
                        });

                optionDialog.dismiss();
                customDialog.show();

            }
        };

        return listener;
    }

    /**
     * The spinner is read when the confirm button is tapped, not when the dialog opens. Its
     * selected id is sent as kd and its item text as memo, so the spinner's items must be Strings
     * for the cast.
     */
    private OnClickListener optionReportOnClickListener(final int position, final Bbs bbs) {

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                View wrap = AppController.coreViews.getDialogMegaphoneReport();
                final Spinner spinner = (Spinner) wrap.findViewById(R.id.dialog_report_spinner);

                customDialog = new CustomDialog(
                        mActivity,
                        mActivity.getString(R.string.dialog_title_report),
                        wrap,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                long id = spinner.getSelectedItemId();
                                String memo = (String) spinner.getSelectedItem();
                                feedReport(position, bbs, id, memo);
                            }
                        },
                        mActivity.getString(R.string.dialog_button_report),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                            }
                        });

                optionDialog.dismiss();
                customDialog.show();

            }
        };

        return listener;
    }

    /**
     * Menu for the member's own post. Edit opens the edit form for a result with the item and
     * position. Delete first asks for confirmation, then calls feedDelete.
     */
    private void getDialogMyFeed(final int position, final Bbs item) {

        View wrap = AppController.coreViews.getDialogMyFeed();
        optionDialog = new CustomDialog(mActivity, wrap);
        optionDialog.setCanceledOnTouchOutside(true);

        Button modifyButton = (Button) wrap.findViewById(R.id.dialog_feed_modify);
        Button deleteButton = (Button) wrap.findViewById(R.id.dialog_feed_delete);
        Button cancelButton = (Button) wrap.findViewById(R.id.dialog_feed_cancel);

        modifyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(mActivity, FeedEditFormActivity.class);
                intent.putExtra("PARAM_FEED_ITEM", item);
                intent.putExtra("PARAM_FEED_ITEM_POSITION", position);
                mActivity.startActivityForResult(intent, RequestCode.REQ_CODE_FEED_EDIT_FORM);
                optionDialog.dismiss();

            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                customDialog = new CustomDialog(
                        mActivity,
                        mActivity.getString(R.string.dialog_title_delete),
                        mActivity.getString(R.string.dialog_message_delete),
                        new  OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                feedDelete(position, item);
                            }
                        },
                        mActivity.getString(R.string.dialog_button_delete),
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss();
                            }
                        });

                optionDialog.dismiss();
                customDialog.show();
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }

    private void getDialogOtherFeed(final int position, final Bbs item) {

        // The item is stored in AppController.globals before the dialog view is fetched from
        // coreViews.
        AppController.globals.setBbs(item);
        View wrap = AppController.coreViews.getDialogOtherFeed();
        optionDialog = new CustomDialog(mActivity, wrap);
        optionDialog.setCanceledOnTouchOutside(true);

        Button report = (Button) wrap.findViewById(R.id.dialog_other_feed_report);
        Button block = (Button) wrap.findViewById(R.id.dialog_other_feed_block);
        Button hide = (Button) wrap.findViewById(R.id.dialog_other_feed_hide);
        Button cancel = (Button) wrap.findViewById(R.id.dialog_other_feed_cancel);

        block.setOnClickListener(optionBlockOnClickListener(position, item));
        report.setOnClickListener(optionReportOnClickListener(position, item));
        hide.setOnClickListener(optionHideOnClickListener(position, item));

        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }

    private void feedReport(final int position, final Bbs bbs, long kd, final String memo) {

        // The "#" number pattern prints the sequence with no grouping, so 12345 stays "12345" in
        // the path rather than becoming "12,345".
        String url = MessageFormat.format("https://api.feed.example/feed/some/report/{0,number,#}", bbs.getBbsSeq());

        JSONObject json = new JSONObject();
        try {
            json.put("bbsSeq", bbs.getBbsSeq());
            json.put("kd", kd);
            json.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POSTs the report with the basic-auth header from coreLogic. Any network error goes to
        // errorListener, which only logs it. On success, the post leaves the local store and the
        // list, and the confirmation dialog closes.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                RESTResult result = Utils.getResponse(response);

                if (result.getSuccess().equals("true")) {

                    // This dialog has only an OK button, which dismisses it through the field.
                    successDialog = new CustomDialog(
                            mActivity,
                            mActivity.getString(R.string.dialog_title_thankyou),
                            mActivity.getString(R.string.dialog_message_report_success),
                            new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    successDialog.dismiss();
                                }
                            },
                            mActivity.getString(R.string.btn_ok));

                    successDialog.show();

                    AppController.dbHelper.deleteFeed(bbs.getBbsSeq());
                    // Removes the reported item itself, not the index captured when the card was
                    // bound.
                    mDataList.remove(bbs);
                    notifyDataSetChanged();

                    if(customDialog.isShowing()) {
                        customDialog.dismiss();
                    }

                }
            }
        }, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Blocks the author of this post. On success, the local store is updated, and every post by
     * the same author is removed from the list, not just this one.
     */
    private void feedUserBlock(final int position, final Bbs bbs) {

        String url = MessageFormat.format("https://api.feed.example/feed/some/block/{0,number,#}", bbs.getBbsSeq());

        JSONObject json = new JSONObject();
        try {
            json.put("bbsSeq", bbs.getBbsSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                RESTResult result = Utils.getResponse(response);

                if (result.getSuccess().equals("true")) {

                    AppController.dbHelper.deleteFeedUserBlock(bbs.getBbsSeq());

                    // The iterator removes the blocked author's posts and copies the rest into a
                    // new list, which then replaces the contents. For example, posts A1, B1, A2
                    // with author A blocked leave B1, in the original order.
                    Iterator<Bbs> iterator = mDataList.iterator();
                    List<Bbs> list = new ArrayList<Bbs>();

                    while(iterator.hasNext()){
                        Bbs item = iterator.next();
                        if(item.getRegMbrSeq()==bbs.getRegMbrSeq()){
                            iterator.remove();
                        }else {
                            list.add(item);
                        }
                    }

                    mDataList.clear();
                    mDataList.addAll(list);
                    updateList();
                    notifyDataSetChanged();

                    if(customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                }
            }
        }, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void feedHide(final int position, final Bbs bbs) {

        // Hiding affects only this post: on success it is removed from the local store and from
        // the list.
        String url = MessageFormat.format("https://api.feed.example/feed/some/hide/{0,number,#}", bbs.getBbsSeq());

        JSONObject json = new JSONObject();
        try {

            json.put("bbsSeq", bbs.getBbsSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                RESTResult result = Utils.getResponse(response);

                if (result.getSuccess().equals("true")) {
                    AppController.dbHelper.deleteFeed(bbs.getBbsSeq());
                    mDataList.remove(bbs);
                    notifyDataSetChanged();

                    if(customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                }

            }
        }, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Deletion uses the DELETE method with no body. Unlike the other callbacks, the reply is
     * parsed with Gson straight into RESTResult.
     */
    private void feedDelete(final int position, final Bbs item) {

        String url = MessageFormat.format("https://api.feed.example/feed/some/{0,number,#}", item.getBbsSeq());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.DELETE,
                url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject arg0) {

                Log.d("SOME_LOG", "FeedDelete onResponse arg0 = " + arg0.toString());

                RESTResult result = new Gson().fromJson(arg0.toString(), RESTResult.class);
                if (result.getSuccess().equals("true")) {

                    AppController.dbHelper.deleteFeed(item.getBbsSeq());
                    mDataList.remove(item);
                    notifyDataSetChanged();

                    // When the host is the hashtag screen, its fragment is reloaded as well, so
                    // that screen's own data also drops the deleted post.
                    if(mActivity instanceof FeedHashtagsActivity)
                        ((FeedHashtagsActivity)mActivity).fragmentReload();

                    if(customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                }
            }
        }, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Fetches the server's heart count and saves it to the local store first, even if the row has
     * since changed. It then updates this row only if the count view's tag still equals the
     * requested sequence. The summary line is recomputed from the stored post's hearts plus
     * comments.
     */
    private void getFeedHeartCount(final int bbsSeqq, final TextView heartCountTextView, final LinearLayout countLayout, final TextView countTextView) {

        String url = MessageFormat.format("https://api.feed.example/feed/some/like/{0,number,#}", bbsSeqq);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                RESTResult result = Utils.getResponse(response);
                int heartCntInt = 0;

                JSONObject jsob =result.getResultObject();

                try {
                    // If the reply has no "count", the exception is logged and 0 is stored and
                    // shown.
                    heartCntInt = jsob.getInt("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Bbs bbs = new Bbs();
                bbs.setBbsSeq(bbsSeqq);
                bbs.setHeartCnt(heartCntInt);
                AppController.dbHelper.updateHeartCount(bbs);
                if (!Integer.valueOf(bbsSeqq).equals(heartCountTextView.getTag())) {
                    return;
                }
                heartCountTextView.setText(bbs.getHeartCnt()+"");

                Bbs item = AppController.dbHelper.loadFeed(bbsSeqq);
                int itc = item.getHeartCnt() + item.getCmtCnt();
                if(itc > 0){
                    String some_it_count = mActivity.getString(R.string.some_it_count);
                    countTextView.setText(some_it_count+" "+itc);
                    countLayout.setVisibility(View.VISIBLE);
                    countTextView.setVisibility(View.VISIBLE);
                }else{
                    countLayout.setVisibility(View.GONE);
                    countTextView.setVisibility(View.GONE);
                }
            }
        }, errorListener){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Toggles the heart on the server. A result of 1 means the post is now liked, so the count
     * goes up by one; any other value means it is unliked, so the count goes down by one. The
     * change is saved locally, and then getFeedHeartCount overwrites the shown number with the
     * server's count.
     */
    private void heartClick(final Bbs item, final TextView heartCountTextView, final LinearLayout heartCountLayout, final ImageView heartIcon, final LinearLayout countLayout, final TextView countTextView) {

        JSONObject json = new JSONObject();
        try {
            json.put("bbsSeq", item.getBbsSeq());
            json.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.feed.example/feed/some/like", json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    Log.d("SOME_LOG", "onResponse = "+response.toString());

                    RESTResult result = Utils.getResponse(response);
                    JSONObject jsob =result.getResultObject();

                    // Any failure while reading the reply, such as a missing "result" key, is
                    // caught below. The card is then left unchanged.
                    if (result.getSuccess().equals("true")) {

                        if (jsob.getInt("result") == 1) {
                            item.setHeartYn("Y");
                            heartIcon.setImageResource(R.drawable.ic_heart);
                            heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
                            int count = item.getHeartCnt() + 1;
                            heartCountTextView.setText(""+count);
                            item.setHeartCnt(count);
                        }
                        else {
                            item.setHeartYn("N");
                            heartIcon.setImageResource(R.drawable.ic_heart_off);
                            heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
                            int count = item.getHeartCnt() - 1;
                            heartCountTextView.setText(""+count);
                            item.setHeartCnt(count);
                        }

                        AppController.dbHelper.updateHeartCount(item);
                        getFeedHeartCount(item.getBbsSeq(), heartCountTextView, countLayout, countTextView);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, AppController.coreLogic.getErrorListener()){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    /**
     * Shared by report, block, hide, delete and the heart count fetch; it only logs the error, so
     * a failed request leaves the UI and the list as they were.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            VolleyLog.d("SOME_LOG",arg0.toString());
        }
    };

    /**
     * An empty value or any unknown category returns the plain category button text. Otherwise it
     * returns the localized name for each of the eight known keys.
     */
    private String getCtg2Nm(String ctg2) {

        if(Utils.isNull(ctg2)) return mActivity.getString(R.string.btn_category);

        if(ctg2.equals("selfie")) return mActivity.getString(R.string.category_selfie);
        else if(ctg2.equals("food")) return mActivity.getString(R.string.category_food);
        else if(ctg2.equals("play")) return mActivity.getString(R.string.category_play);
        else if(ctg2.equals("place")) return mActivity.getString(R.string.category_place);
        else if(ctg2.equals("stuff")) return mActivity.getString(R.string.category_stuff);
        else if(ctg2.equals("style")) return mActivity.getString(R.string.category_style);
        else if(ctg2.equals("humor")) return mActivity.getString(R.string.category_humor);
        else if(ctg2.equals("hobby")) return mActivity.getString(R.string.category_hobby);
        return mActivity.getString(R.string.btn_category);
    }

    /**
     * Builds a plain-text send intent with the app name as title and the content and link as text.
     * When a key is given, the first activity whose package or class name contains it, after
     * lowercasing, becomes the only target. For example, "mail" matches any package with "mail" in
     * its name. If none match, a toast shows and nothing opens.
     */
    public void initShareIntent(String sApp, String shareUrl, String shareContent) {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");

        String mShare = Utils.getShareComment(shareContent,shareUrl,mActivity.getResources().getString(R.string.toss_msg_pic));

        share.putExtra(Intent.EXTRA_TITLE, mActivity.getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, mShare);

        if (!Utils.isNull(sApp)) {

            List<ResolveInfo> resInfo = mActivity.getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.packageName.toLowerCase().contains(sApp) ||
                            info.activityInfo.name.toLowerCase().contains(sApp)) {
                        share.setPackage(info.activityInfo.packageName);
                        found = true;
                        break;
                    }
                }
            }
        } else {
            // no target app: let the user pick from the chooser
            found = true;
        }

        if (!found) {
            AppController.coreViews.showToast(mActivity.getResources().getString(R.string.error_not_found_intent));
        } else {
            // The chooser is used even when a package was set; with a package it offers only that
            // app's matching activities, and without one it offers every app.
            mActivity.startActivity(Intent.createChooser(share, mActivity.getResources().getString(R.string.toss_to)));
        }

    }

    // my photo vote click
    private void voteClick(final Bbs item, final String voteYN, final LinearLayout llFeedStyleVoteLike, final LinearLayout llFeedStyleVoteHate, final LinearLayout LlFeedStyleVoteTemp, final LinearLayout llFeedStyleVotePanel, final TextView tvFeedStyleVoteLikeText, final TextView tvFeedStyleVoteHateText, final RelativeLayout rlFeedStyleVoteResultPanel, final TextView tvFeedStyleVoteResultLikeText, final TextView tvFeedStyleVoteResultHateText) {

        // Sends a like ("Y") or hate ("N") vote for a single-photo post. On success, it marks the
        // item as voted and adds one to the chosen count. It then stores the vote flag, computes
        // both percents, and starts the two-phase bar animation on mProgressHandler.
        JSONObject json = new JSONObject();
        try {
            json.put("bbsSeq", item.getBbsSeq());
            json.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
            json.put("voteResult", voteYN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://api.feed.example/feed/some/vote", json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    Log.d("SOME_LOG", "onResponse = "+response.toString());

                    RESTResult result = Utils.getResponse(response);
                    JSONObject jsob =result.getResultObject();

                    if (result.getSuccess().equals("true")) {

                        // The in-memory item is changed too, so the next bind of this row shows
                        // the result layout without reloading.
                        item.setVoteYn( "Y" );

                        if( voteYN.equals("Y") )
                            item.setLikeCnt( item.getLikeCnt() + 1 );
                        else if( voteYN.equals("N") )
                            item.setHateCnt( item.getHateCnt() + 1 );

                        // Only the sequence is set on this object; updateVoteYn receives nothing
                        // else.
                        Bbs feedItem = new Bbs();
                        feedItem.setBbsSeq(item.getBbsSeq());

                        AppController.dbHelper.updateVoteYn(feedItem);

                        // The handlers have no parameters for views, so this card's views are
                        // copied into fields before the first message is sent.
                        llStyleOnePhotoLike = llFeedStyleVoteLike;
                        llStyleOnePhotoTemp = LlFeedStyleVoteTemp;
                        llStyleOnePhotoHate = llFeedStyleVoteHate;
                        llStyleOnePhotePanel = llFeedStyleVotePanel;
                        rlStyleOnePhoteResultPanel = rlFeedStyleVoteResultPanel;
                        tvStyleOnePhotoResultLikeText = tvFeedStyleVoteResultLikeText;
                        tvStyleOnePhotoResultHateText = tvFeedStyleVoteResultHateText;

                        mTotalWidth = mLikeWidth = mHateWidth = 0;
                        mLikePercent = mHatePercent = 0;
                        mLikeWeight = mHateWeight = 0;

                        tvFeedStyleVoteLikeText.setVisibility(View.GONE);
                        tvFeedStyleVoteHateText.setVisibility(View.GONE);

                        // Get Like, Hate percent, and percent using progress bar and animation.
                        try {
                            // Both counts include the vote just added, so the total is at least 1.
                            // For example, 3 likes and 1 hate give 75 and 25.
                            mLikePercent = Math.round(((double) item.getLikeCnt() / (item.getLikeCnt() + item.getHateCnt())) * 100);
                            mHatePercent = Math.round(((double) item.getHateCnt() / (item.getLikeCnt() + item.getHateCnt())) * 100);

                            // Waits 100 ms before the first step; the message carries "Y" or "N"
                            // so the handler knows which bar to grow.
                            Message msg = mProgressHandler.obtainMessage();
                            msg.obj = voteYN;
                            mProgressHandler.sendMessageDelayed(msg, 100);
                        }
                        catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }, AppController.coreLogic.getErrorListener()){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);

    }

    // my photo vote result
    private void setFeedVoteResult(final Bbs item, final LinearLayout llFeedStyleVoteLike, final LinearLayout llFeedStyleVoteHate, final LinearLayout llFeedStyleVoteTemp, final TextView feedStyleVoteLikeText, final TextView feedStyleVoteHateText, final RelativeLayout rlFeedStyleVoteResultPanel, final TextView tvFeedStyleVoteResultLikeText, final TextView tvFeedStyleVoteResultHateText) {

        // Voted posts show both bars with weights equal to their rounded percents. For example, 3
        // likes and 1 hate give weights 75 and 25 with the result text below. Posts not yet voted
        // show two fixed 90 by 35 dp buttons with the middle spacer.
        if( item.getVoteYn().equals("Y") ) {

            int mTotalCnt = ( item.getLikeCnt() + item.getHateCnt() );
            long likepercent = Math.round( ( (double)item.getLikeCnt() / (double)mTotalCnt ) * 100.0 );
            long hatepercent = Math.round( ( (double)item.getHateCnt() / (double)mTotalCnt ) * 100.0 );

            // The middle spacer shows only when both shares are non-zero; at 100/0 one bar fills
            // the row alone.
            if( (likepercent == 0) || (hatepercent == 0) )
                llFeedStyleVoteTemp.setVisibility(View.GONE);
            else
                llFeedStyleVoteTemp.setVisibility(View.VISIBLE);

            float frp35 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mActivity.getResources().getDisplayMetrics());
            int h35 = (int)frp35;

            llFeedStyleVoteLike.setLayoutParams(
                    new LinearLayout.LayoutParams(0, h35, likepercent)
            );

            llFeedStyleVoteHate.setLayoutParams(
                    new LinearLayout.LayoutParams(0, h35, hatepercent)
            );

            llFeedStyleVoteLike.setVerticalGravity(Gravity.CENTER);
            llFeedStyleVoteLike.setHorizontalGravity(Gravity.LEFT);
            llFeedStyleVoteLike.setPadding(30, 0, 0, 0);
            llFeedStyleVoteHate.setVerticalGravity(Gravity.CENTER);
            llFeedStyleVoteHate.setHorizontalGravity(Gravity.RIGHT);
            llFeedStyleVoteHate.setPadding(0, 0, 30, 0);

            feedStyleVoteLikeText.setVisibility(View.GONE);
            feedStyleVoteHateText.setVisibility(View.GONE);

            rlFeedStyleVoteResultPanel.setVisibility(View.VISIBLE);
            tvFeedStyleVoteResultLikeText.setText( mActivity.getResources().getString(R.string.btn_txt_vote_like)+"("+likepercent+"%)" );
            tvFeedStyleVoteResultHateText.setText( mActivity.getResources().getString(R.string.btn_txt_vote_hate)+"("+hatepercent+"%)" );
        }
        else {

            float frp90 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, mActivity.getResources().getDisplayMetrics());
            int h90 = (int)frp90;
            float frp35 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mActivity.getResources().getDisplayMetrics());
            int h35 = (int)frp35;

            llFeedStyleVoteTemp.setVisibility(View.VISIBLE);

            llFeedStyleVoteLike.setLayoutParams(
                    new LinearLayout.LayoutParams(h90, h35)
            );

            llFeedStyleVoteHate.setLayoutParams(
                    new LinearLayout.LayoutParams(h90, h35)
            );

            llFeedStyleVoteLike.setVerticalGravity(Gravity.CENTER);
            llFeedStyleVoteLike.setHorizontalGravity(Gravity.CENTER);
            llFeedStyleVoteLike.setPadding(0, 0, 0, 0);
            llFeedStyleVoteHate.setVerticalGravity(Gravity.CENTER);
            llFeedStyleVoteHate.setHorizontalGravity(Gravity.CENTER);
            llFeedStyleVoteHate.setPadding(0, 0, 0, 0);

            feedStyleVoteLikeText.setVisibility(View.VISIBLE);
            feedStyleVoteHateText.setVisibility(View.VISIBLE);

            rlFeedStyleVoteResultPanel.setVisibility(View.GONE);
        }
    }

    /**
     * First animation phase: the chosen bar grows 40 pixels every 30 ms from its current width,
     * and the other bar is hidden. Once it reaches the panel width, it is clamped there, and
     * control passes to mProgressHandler2. For example, with a 900-pixel panel and a 270-pixel
     * bar, the sixteenth step reaches 910 and is clamped to 900.
     */
    Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String voteYN = (String) msg.obj;

            // The panel width is read on every step, so the bar stops at the width the panel has
            // now.
            mTotalWidth = llStyleOnePhotePanel.getWidth();

            if( voteYN.equals("Y") ) {
                mLikeWidth = llStyleOnePhotoLike.getWidth() + 40;
                llStyleOnePhotoHate.setVisibility(View.GONE);
                if (mTotalWidth < mLikeWidth)
                    mLikeWidth = mTotalWidth;

                float frp35 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mActivity.getResources().getDisplayMetrics());
                int h35 = (int) frp35;

                LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(mLikeWidth, h35);

                llStyleOnePhotoLike.setLayoutParams(rlLp);

                Message newMsg = mProgressHandler.obtainMessage();
                newMsg.obj = voteYN;

                if( mLikeWidth < mTotalWidth ) {
                    mProgressHandler.sendMessageDelayed(newMsg, 30);
                }
                else {

                    // Messages from obtainMessage() have what 0, so this clears any step still
                    // queued on this handler.
                    mProgressHandler.removeMessages(0);

                    // The message came from mProgressHandler, but sending it through
                    // mProgressHandler2 makes mProgressHandler2 its target, so the next phase
                    // starts there.
                    mProgressHandler2.sendMessageDelayed(newMsg, 100);

                }
            }
            else if( voteYN.equals("N") ) {
                mHateWidth = llStyleOnePhotoHate.getWidth() + 40;
                llStyleOnePhotoLike.setVisibility(View.GONE);
                if (mTotalWidth < mHateWidth)
                    mHateWidth = mTotalWidth;

                float frp35 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mActivity.getResources().getDisplayMetrics());
                int h35 = (int) frp35;

                LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(mHateWidth, h35);

                llStyleOnePhotoHate.setLayoutParams(rlLp);

                Message newMsg = mProgressHandler.obtainMessage();
                newMsg.obj = voteYN;

                if( mHateWidth < mTotalWidth ) {
                    mProgressHandler.sendMessageDelayed(newMsg, 30);
                }
                else {
                    mProgressHandler.removeMessages(0);

                    mProgressHandler2.sendMessageDelayed(newMsg, 100);

                }
            }

        }
    };

    // Animation, width and width weight incrementation
    // And If progress reaches percent, show like, hate percent.
    Handler mProgressHandler2 = new Handler() {

        // Second phase: after a like, the hate bar grows by one weight unit every 30 ms while the
        // like bar takes 100 minus that. It stops at the hate percent, then fades the result text
        // in over one second. A "N" vote mirrors this with the roles swapped. For example, a 25%
        // hate share takes 25 steps, about 750 ms.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String voteYN = (String) msg.obj;

            float frp35 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mActivity.getResources().getDisplayMetrics());
            int h35 = (int) frp35;

            if( voteYN.equals("Y") ) {

                // The other bar was hidden in phase one and is shown again here to start from
                // weight zero.
                llStyleOnePhotoHate.setVisibility(View.VISIBLE);

                mHateWeight += 1;
                mLikeWeight = 100 - mHateWeight;

                // The weight is clamped to the target. With a 0% target, the first step's 1 falls
                // back to 0, the chosen bar takes weight 100, and the spacer hides.
                if (mHatePercent < mHateWeight)
                    mHateWeight = mHatePercent;

                if (mHatePercent == 0) {
                    mLikeWeight = 100;
                    llStyleOnePhotoTemp.setVisibility(View.GONE);
                }
                else {
                    llStyleOnePhotoTemp.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams rlLpL = new LinearLayout.LayoutParams(0, h35, mLikeWeight);
                LinearLayout.LayoutParams rlLpH = new LinearLayout.LayoutParams(0, h35, mHateWeight);

                llStyleOnePhotoLike.setLayoutParams(rlLpL);
                llStyleOnePhotoHate.setLayoutParams(rlLpH);

                if (mHateWeight < mHatePercent) {

                    // Obtained from the first handler but sent through mProgressHandler2, so the
                    // next step is delivered to this handler.
                    final Message newMsg = mProgressHandler.obtainMessage();
                    newMsg.obj = voteYN;

                    mProgressHandler2.sendMessageDelayed(newMsg, 30);

                }
                else {

                    mProgressHandler2.removeMessages(0);
                    Animation aan = new AlphaAnimation(0.0f, 1.0f);      // fade in
                    aan.setInterpolator(new DecelerateInterpolator());
                    aan.setDuration(1000);
                    AnimationSet aset = new AnimationSet(false);
                    aset.addAnimation(aan);
                    // setAnimation attaches the fade so it starts on the panel's next draw, which
                    // happens once it becomes visible. The texts then show the final rounded
                    // percents computed in voteClick.
                    rlStyleOnePhoteResultPanel.setAnimation(aset);
                    rlStyleOnePhoteResultPanel.setVisibility(View.VISIBLE);
                    tvStyleOnePhotoResultLikeText.setText( mActivity.getResources().getString(R.string.btn_txt_vote_like) + "(" + mLikePercent + "%)" );
                    tvStyleOnePhotoResultHateText.setText( mActivity.getResources().getString(R.string.btn_txt_vote_hate) + "(" + mHatePercent + "%)" );
                }
            }
            else if( voteYN.equals("N") ) {

                // Mirror of the like branch: the like bar reappears and grows toward the like
                // percent, while the hate bar takes the rest.
                llStyleOnePhotoLike.setVisibility(View.VISIBLE);

                mLikeWeight += 1;
                mHateWeight = 100 - mLikeWeight;

                if (mLikePercent < mLikeWeight)
                    mLikeWeight = mLikePercent;

                if (mLikePercent == 0) {
                    mHateWeight = 100;
                    llStyleOnePhotoTemp.setVisibility(View.GONE);
                }
                else {
                    llStyleOnePhotoTemp.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams rlLpL = new LinearLayout.LayoutParams(0, h35, mLikeWeight);
                LinearLayout.LayoutParams rlLpH = new LinearLayout.LayoutParams(0, h35, mHateWeight);

                llStyleOnePhotoLike.setLayoutParams(rlLpL);
                llStyleOnePhotoHate.setLayoutParams(rlLpH);

                // Keeps stepping every 30 ms until the like weight reaches its percent. Then the
                // queued steps are cleared and the result panel fades in.
                if (mLikeWeight < mLikePercent) {
                    Message newMsg = mProgressHandler.obtainMessage();
                    newMsg.obj = voteYN;
                    mProgressHandler2.sendMessageDelayed(newMsg, 30);
                }
                else {
                    mProgressHandler2.removeMessages(0);
                    Animation aan = new AlphaAnimation(0.0f, 1.0f);      // fade in
                    aan.setInterpolator(new DecelerateInterpolator());
                    aan.setDuration(1000);
                    AnimationSet aset = new AnimationSet(false);
                    aset.addAnimation(aan);
                    rlStyleOnePhoteResultPanel.setAnimation(aset);
                    rlStyleOnePhoteResultPanel.setVisibility(View.VISIBLE);
                    tvStyleOnePhotoResultLikeText.setText( mActivity.getResources().getString(R.string.btn_txt_vote_like) + "(" + mLikePercent + "%)" );
                    tvStyleOnePhotoResultHateText.setText( mActivity.getResources().getString(R.string.btn_txt_vote_hate) + "(" + mHatePercent + "%)" );
                }
            }

        }

    };

}
