/*
 * Binds a list of Bbs feed posts to card rows and sends each card's taps to network actions, local
 * database updates or other screens. getView inflates or recycles a card and gets a ViewHolder
 * from its tag. It fills in the avatar, flag, category, text with clickable hashtags, images or a
 * YouTube thumbnail, counts and vote bars, then attaches listeners that capture the row's item and
 * position. Those listeners open option dialogs that differ for the user's own posts and for
 * others' posts, and the confirm buttons call the Volley request methods. On a success response,
 * those methods update AppController.dbHelper, change mDataList in place and notify the adapter.
 * The fields customDialog, optionDialog and successDialog are shared by every row, so only the
 * most recently created dialog of each kind can be reached through them.
 */
package com.ralbetor.rdchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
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
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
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
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rows are backed directly by mDataList, so getCount, getItem and the removals in the response
 * handlers all act on the same list. getItemId returns the position itself, so ids are not stable
 * across removals.
 */
public class WallFeedAdapter extends BaseAdapter {

    /**
     * Serves as the Context for inflating, strings, colours and display metrics, and it starts
     * every Intent. The forms started with startActivityForResult therefore report back to this
     * activity's onActivityResult.
     */
    private Activity mActivity;
    private LayoutInflater inflater;
    /**
     * Holds the confirm dialog created most recently (block, hide, report or delete). Its cancel
     * buttons and the network success handlers dismiss whatever instance the field points to at
     * that moment.
     */
    CustomDialog customDialog;
    CustomDialog optionDialog;
    CustomDialog successDialog;
    /**
     * The constructor and setData store the caller's list reference without copying it, so remove,
     * clear and addAll here also change the caller's list.
     */
    private List<Bbs> mDataList;

    /**
     * Taken from the application singleton when the adapter is built. getView fetches it again if
     * it is still null at bind time.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    public WallFeedAdapter(Activity activity, List<Bbs> dataList){
        mActivity = activity;
        mDataList = dataList;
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
        return position;
    }

    /**
     * Only swaps the reference and does not notify. The caller must follow it with updateList or
     * notifyDataSetChanged before the list redraws from the new data.
     */
    public void setData(List<Bbs> dataList) {
        mDataList = dataList;
    }

    /**
     * notifyDataSetChanged asks attached views to refresh. The following notifyDataSetInvalidated
     * tells observers that the data set is no longer valid, so the list treats it as a full
     * rebuild rather than an in-place refresh.
     */
    public void updateList() {
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
    }

/*  =====================================================================================
    Start View Process    
    ===================================================================================== */

    class ViewHolder {
        /**
         * Caches each child view of a card so findViewById runs only when a card is first
         * inflated. youtubeThumbnail is per-card state that the YouTube click listener reads back
         * through the main image's tag.
         */
        TextView countTextView;
        ImageView profileImageView;
        NetworkImageView flagImageView;
        TextView timeTextView;
        TextView contentTextView;
        NetworkImageView mainImageView;
        ImageView mainPlayImageView;
        String youtubeThumbnail;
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
        ImageView heartIcon;
        ImageView commentIcon;
        ImageView categoryImage;
        TextView categoryText;
        LinearLayout llFeedStyleVoteContainer;
        LinearLayout llFeedStyleVoteLike;
        LinearLayout llFeedStyleVoteHate;
        LinearLayout llFeedStyleVoteTemp;
    }

    /**
     * Binding order matters because the card may be recycled from another row. Each section below
     * resets or overwrites every view it touches, so no state is left over from the previous item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // The inflater is fetched from the activity on the first call and kept for later calls.
        if (inflater == null) {
            inflater = (LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
        }
        // A new card is inflated only when the list offers no recycled view. Every child lookup
        // happens here once, and the holder is stored as the card's tag for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_feed_lists_card, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.countTextView            = (TextView)    convertView.findViewById(R.id.feed_card_some_it_count);
            viewHolder.profileImageView         = (ImageView)   convertView.findViewById(R.id.feed_card_profile);
            viewHolder.flagImageView            = (NetworkImageView)   convertView.findViewById(R.id.feed_card_flag);
            viewHolder.timeTextView             = (TextView)    convertView.findViewById(R.id.feed_card_timeago);
            viewHolder.contentTextView          = (TextView)    convertView.findViewById(R.id.feed_card_content);
            viewHolder.mainImageView            = (NetworkImageView)   convertView.findViewById(R.id.feed_card_img);
            viewHolder.mainPlayImageView        = (ImageView)   convertView.findViewById(R.id.feed_card_img_play);
            viewHolder.heartCountLayout         = (LinearLayout)   convertView.findViewById(R.id.feed_card_heart_count_wrap);
            viewHolder.heartCountTextView       = (TextView)    convertView.findViewById(R.id.feed_card_heart_count_view);
            viewHolder.commentCountLayout       = (LinearLayout)   convertView.findViewById(R.id.feed_card_comment_count_wrap);
            viewHolder.commentCountTextView     = (TextView)    convertView.findViewById(R.id.feed_card_comment_count_view);
            viewHolder.nicknameTextView         = (TextView)    convertView.findViewById(R.id.feed_card_nickname);
            viewHolder.flFeedImageSection       = (FrameLayout)    convertView.findViewById(R.id.feed_card_section_image);
            viewHolder.llFeedImagesPanel        = (LinearLayout)    convertView.findViewById(R.id.feed_card_images_panel);
            viewHolder.llFeedImagesContaner     = (LinearLayout)    convertView.findViewById(R.id.feed_card_images_container);
            viewHolder.optionButton             = (ImageButton) convertView.findViewById(R.id.feed_card_option_button);
            viewHolder.shareButton              = (ImageButton) convertView.findViewById(R.id.feed_card_share_button);
            viewHolder.heartIcon                = (ImageView)   convertView.findViewById(R.id.feed_card_heart_icon);
            viewHolder.commentIcon              = (ImageView)   convertView.findViewById(R.id.feed_card_comment_icon);
            viewHolder.categoryImage            = (ImageView)   convertView.findViewById(R.id.feed_card_category_icon);
            viewHolder.categoryText             = (TextView)    convertView.findViewById(R.id.feed_card_category_text);
            viewHolder.llFeedStyleVoteContainer = (LinearLayout)   convertView.findViewById(R.id.feed_card_style_vote_wrap);
            viewHolder.llFeedStyleVoteLike      = (LinearLayout)   convertView.findViewById(R.id.feed_card_style_vote_like);
            viewHolder.llFeedStyleVoteHate      = (LinearLayout)   convertView.findViewById(R.id.feed_card_style_vote_hate);
            viewHolder.llFeedStyleVoteTemp      = (LinearLayout)   convertView.findViewById(R.id.feed_card_style_vote_temp);
            convertView.setTag(viewHolder);
        } else {
            // For a recycled card the holder comes back from the tag. Its views still show the
            // previous row until the steps below overwrite them.
            viewHolder = (ViewHolder) convertView.getTag();
        }

/*  =====================================================================================
   Assign Image Process
   ===================================================================================== */

        if (imageLoader == null) imageLoader = AppController.getInstance().getImageLoader();
        final Bbs item = (Bbs) getItem(position);
        // Everything up to the option button is bound only for a non-null item.
        if (item != null) {

            // profile image
            String profileImageHttp = "https://www.feedapp.example/files/profile/";
            // The profile image value is a file name that is appended to the profile base URL. An
            // empty or null value selects the default avatar branch instead.
            if(!Utils.isNull(item.getProfileImg())){
                final String profileImageUrl = profileImageHttp + item.getProfileImg();
                // The URL is tagged on the ImageView before the asynchronous load so the callback
                // can check that the card still belongs to this row. If the card was recycled and
                // retagged with another URL, a late bitmap for the old URL fails the equals check
                // and is dropped.
                viewHolder.profileImageView.setTag(profileImageUrl);
                imageLoader.get(profileImageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // A null bitmap is ignored. ImageLoader can call onResponse first with no
                        // bitmap while the download is still running, and a later call brings the
                        // image, which is wrapped in a RoundedAvatarDrawable.
                        if (response.getBitmap() != null && profileImageUrl.equals(viewHolder.profileImageView.getTag())) {
                            RoundedAvatarDrawable avatar = new RoundedAvatarDrawable(response.getBitmap());
                            viewHolder.profileImageView.setImageDrawable(avatar);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
            }else{
                // Clearing the tag makes any pending response for a URL bound earlier fail the tag
                // comparison, so the default avatar set here is not overwritten.
                viewHolder.profileImageView.setTag(null);
                viewHolder.profileImageView.setImageResource(R.drawable.profile_x);
            }

            //country flag
            int ctryFlagDefault = R.drawable.flag_round_0;
            // The country code is placed into the flag file name. NetworkImageView manages its own
            // request and shows flag_round_0 when that request fails.
            String ctryFlagUrl = MessageFormat.format("https://www.feedapp.example/img/flags/round/flag_{0}.png", item.getCtryCd());
            viewHolder.flagImageView.setImageUrl(ctryFlagUrl, imageLoader);
            viewHolder.flagImageView.setErrorImageResId(ctryFlagDefault);

            //profile image onclick
            viewHolder.profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The profile image is checked again at tap time. A member without one gets
                    // the deactivated toast instead of the preview, and otherwise the poster's
                    // member sequence goes to PeopleProfilePreviewActivity.
                    if (Utils.isNull(item.getProfileImg())) {
                        Toast.makeText(mActivity, mActivity.getString(R.string.error_already_deactive), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent previewIntent = new Intent(mActivity, PeopleProfilePreviewActivity.class);
                        previewIntent.putExtra("PARAM_MEMBER_SEQ", item.getRegMbrSeq());
                        mActivity.startActivity(previewIntent);
                    }
                }
            });

            //nickname
            viewHolder.nicknameTextView.setText(item.getNinm());

            //timeago
            String timeString = Utils.timeAgoString(item.getRegDttm());
            // The country name is appended after a comma only when present, so the text reads as
            // the time-ago string, ", " and the country name.
            if(!Utils.isNull(item.getCtryCdNm())){
                timeString = timeString + ", " + item.getCtryCdNm();
            }
            viewHolder.timeTextView.setText(timeString);

            //ctg2
            if(!Utils.isNull(item.getCtg2())) {
                // The category is lowercased once so that the label lookup in getCtg2Nm and the
                // icon chain below both match values such as "Food" or "FOOD".
                String lowerCtg2 = item.getCtg2().toLowerCase();
                viewHolder.categoryText.setText(this.getCtg2Nm(lowerCtg2));

                if(lowerCtg2.equals("selfie")){
                    viewHolder.categoryImage.setImageResource(R.drawable.ic_feed_category_selfie);
                }else if(lowerCtg2.equals("food")){
                    viewHolder.categoryImage.setImageResource(R.drawable.ic_feed_category_small_food);
                }else if(lowerCtg2.equals("place")){
                    viewHolder.categoryImage.setImageResource(R.drawable.ic_feed_category_place);
                }else if(lowerCtg2.equals("style")){
                    viewHolder.categoryImage.setImageResource(R.drawable.ic_feed_category_style);
                }else if(lowerCtg2.equals("stuff")){
                    viewHolder.categoryImage.setImageResource(R.drawable.ic_feed_category_stuff);
                }else if(lowerCtg2.equals("play")){
                    viewHolder.categoryImage.setImageResource(R.drawable.ic_feed_category_play);
                }else if(lowerCtg2.equals("humor")){
                    viewHolder.categoryImage.setImageResource(R.drawable.ic_feed_category_humor);
                }else if(lowerCtg2.equals("hobby")){
                    viewHolder.categoryImage.setImageResource(R.drawable.ic_feed_category_hobby);
                }else{
                    // unknown category falls back to the default flag image
                    viewHolder.categoryImage.setImageResource(ctryFlagDefault);
                }
            }

/*  =====================================================================================
    BEGIN Hashtag process
    ===================================================================================== */
            SpannableString SpanStr = new SpannableString(item.getCont());
            // Each int pair from Utils.getSpans is used as the start and end of one Hashtag span.
            // Hashtag.onClick drops the first character of the spanned text, so each span is
            // expected to begin at its '#'.
            ArrayList<int[]> FirstSpanList = Utils.getSpans(item.getCont(), '#');
            for (int i = 0; i < FirstSpanList.size(); i++) {
                int[] indexes = (int[]) FirstSpanList.get(i);
                int index1 = indexes[0];
                int index2 = indexes[1];
                Hashtag mHashtag = new Hashtag(mActivity);
                SpanStr.setSpan(mHashtag, index1, index2, 0);
            }
            // LinkMovementMethod is needed for ClickableSpan taps to reach onClick. The auto-link
            // mask is set before setText because TextView applies Linkify to web URLs when the
            // text is set.
            viewHolder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.contentTextView.setAutoLinkMask(Linkify.WEB_URLS);
            viewHolder.contentTextView.setText(SpanStr);
/*  =====================================================================================
    END Hashtag process
    ===================================================================================== */
            viewHolder.flFeedImageSection.setVisibility(View.GONE);
            // The single-image section, play overlay and multi-image strip are all hidden and the
            // strip is emptied, so a recycled card shows none of the previous row's media unless
            // this item turns them back on.
            viewHolder.mainPlayImageView.setVisibility(View.GONE);
            viewHolder.llFeedImagesPanel.setVisibility(View.GONE);
            viewHolder.llFeedImagesContaner.removeAllViews();

            if (!Utils.isNull(item.getImg())) {                                                   // has feedImage
                // The image field is a comma-separated list of file names. For example, "a.jpg"
                // gives one entry and the large single-image layout, while "a.jpg,b.jpg" gives two
                // entries and the strip of list items.
                String feedImagePathEach[] = item.getImg().split(",");
                if(feedImagePathEach.length == 1){                                                //if feedImageCount == 1
                    String feedImageHhttp = "https://www.feedapp.example/files/feed/";
                    viewHolder.mainImageView.setImageUrl(feedImageHhttp + item.getImg(), imageLoader);

                    int maxImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
                    // The single image fills the screen width at 70% of it in height. For example,
                    // a 1080-pixel-wide screen gives 1080 × 756.
                    int maxImageHeight = Double.valueOf((maxImageWidth * 0.7)).intValue();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxImageWidth * 1, maxImageHeight);
                    layoutParams.setMargins(0, 0, 0, 0);

                    viewHolder.mainImageView.setLayoutParams(layoutParams);
                    // The full array and the tapped index are passed, so the full-screen viewer
                    // can open at that image within the whole set.
                    viewHolder.mainImageView.setOnClickListener(imgOnClickListener(feedImagePathEach, 0));
                    viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
                }else{                                                                           //if feedImageCount > 1
                    for(int k=0; k<feedImagePathEach.length; k++){
                        // coreViews builds one item view per image and is given the total count
                        // and the index k. Each item loads its file from the feed base URL and
                        // opens the viewer at its own index.
                        View singleImageView = AppController.coreViews.getFeedImageListItem(feedImagePathEach.length, k);
                        NetworkImageView networkImageView = (NetworkImageView) singleImageView.findViewById(R.id.images_item);
                        String feedImageHhttp = "https://www.feedapp.example/files/feed/";
                        networkImageView.setImageUrl(feedImageHhttp + feedImagePathEach[k], imageLoader);
                        networkImageView.setOnClickListener(imgOnClickListener(feedImagePathEach, k));
                        viewHolder.llFeedImagesContaner.addView(singleImageView);
                    }
                    viewHolder.llFeedImagesPanel.setVisibility(View.VISIBLE);
                }
            }

            // process youtube
            int youtubeMarkingIndex = item.getCont().indexOf("http://youtu.be/");
            if(youtubeMarkingIndex > -1){
                viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
                // Adding 16 skips the prefix, and the end is capped at 11 characters further on or
                // at the end of the text. For example, with the prefix found at index 5,
                // characters 21 to 32 are taken, and a shorter tail is cut at the text's length.
                viewHolder.youtubeThumbnail = item.getCont().substring(youtubeMarkingIndex + 16, Math.min(youtubeMarkingIndex + 27, item.getCont().length()));
                viewHolder.mainImageView.setImageUrl("https://img.youtube.com/vi/" + viewHolder.youtubeThumbnail + "/0.jpg", imageLoader);
                Log.d("SOME_LOG", "FeedCardsAdapter/https://img.youtube.com/vi/" + viewHolder.youtubeThumbnail + "/0.jpg");
                int maxImageWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
                int maxImageHeight = Double.valueOf((maxImageWidth * 0.7)).intValue();
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxImageWidth * 1, maxImageHeight);
                layoutParams.setMargins(0, 0, 0, 0);
                viewHolder.mainImageView.setLayoutParams(layoutParams);
                viewHolder.flFeedImageSection.setVisibility(View.VISIBLE);
                viewHolder.mainPlayImageView.setVisibility(View.VISIBLE);

                // The holder is stored on the image so the click listener reads youtubeThumbnail
                // from the view at tap time and opens the player through YouTubeIntents with that
                // id.
                viewHolder.mainImageView.setTag(viewHolder);
                viewHolder.mainImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolder json = (ViewHolder)v.getTag();
                        Intent yt = YouTubeIntents.createPlayVideoIntentWithOptions(mActivity, json.youtubeThumbnail, false, false);
                        mActivity.startActivity(yt);
                    }
                });
            }

            //Heart Count
            viewHolder.heartCountTextView.setText(String.valueOf(item.getHeartCnt()) + "");
            //Comment Count
            viewHolder.commentCountTextView.setText(String.valueOf(item.getCmtCnt())+ "");
            //some-IT-count
            int someItCount = item.getHeartCnt() + item.getCmtCnt();
            // The combined counter adds hearts and comments. For example, 3 hearts and 2 comments
            // show the some_it_count text followed by " 5", and a total of 0 hides the counter.
            if(someItCount > 0){
                String someTxt = mActivity.getString(R.string.some_it_count);
                viewHolder.countTextView.setText(someTxt +" "+ someItCount);
                viewHolder.countTextView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.countTextView.setVisibility(View.GONE);
            }
            //some-IT-count onclick
            viewHolder.countTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the combined counter opens the list of likers for this post by its
                    // bbsSeq.
                    Intent feedLikeIntent = new Intent(mActivity, FeedLikeActivity.class);
                    feedLikeIntent.putExtra("PARAM_FEED_SEQ", item.getBbsSeq());
                    mActivity.startActivity(feedLikeIntent);
                }
            });
            //Heart Image
            if (item.getHeartYn().equals("Y")) {
                // A heart flag of "Y" shows the filled heart, and any other value shows the off
                // icon. Both branches set the same count colour.
                viewHolder.heartIcon.setImageResource(R.drawable.ic_heart);
                viewHolder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            } else {
                viewHolder.heartIcon.setImageResource(R.drawable.ic_heart_off);
                viewHolder.heartCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            }
            //Comment Image
            if (item.getCmtYn().equals("Y")) {
                // A comment flag of "Y" shows the filled message icon, and any other value shows
                // the off icon.
                viewHolder.commentIcon.setImageResource(R.drawable.ic_message);
                viewHolder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            } else {
                viewHolder.commentIcon.setImageResource(R.drawable.ic_message_off);
                viewHolder.commentCountTextView.setTextColor(mActivity.getResources().getColor(R.color.feed_count));
            }
/*  =====================================================================================
    get					Feed Interaction / load Feed Interaction
    ===================================================================================== */
            //tap heart
            viewHolder.heartCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card's own count, icon and counter views are handed over so the network
                    // response can update this card directly without a full list refresh.
                    heartClick(item, viewHolder.heartCountTextView, viewHolder.heartCountLayout, viewHolder.heartIcon, viewHolder.countTextView);
                }
            });
            //tap comment
            viewHolder.commentCountLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent feedViewIntent = new Intent(mActivity, FeedViewActivity.class);
                    // The whole item goes into the extras, which putExtra accepts only for a
                    // Serializable or Parcelable type. The result comes back to mActivity under
                    // REQ_CODE_FEED_VIEW.
                    feedViewIntent.putExtra("PARAM_FEED_ITEM", item);
                    feedViewIntent.putExtra("PARAM_FEED_ITEM_POSITION", position);
                    // The row position travels in the extras.
                    mActivity.startActivityForResult(feedViewIntent, RequestCode.REQ_CODE_FEED_VIEW);

                }
            });

            //option button
            viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The poster's member sequence is compared with the logged-in member's. A
                    // match opens the modify/delete sheet, and any other poster gets the
                    // report/block/hide sheet.
                    if (item.getRegMbrSeq() == AppController.coreLogic.getMemberSeq()) {
                        getDialogMyFeed(position, item);
                    } else {
                        getDialogOtherFeed(position, item);
                    }
                }
            });

        }
/* =====================================================================================
	Style vote
   ===================================================================================== */
        setFeedVoteResult(item, viewHolder.llFeedStyleVoteLike, viewHolder.llFeedStyleVoteHate, viewHolder.llFeedStyleVoteTemp);
        // The vote bar appears only when the category is exactly "style", which is case-sensitive
        // here, and the post has a single image. In every other case the container is hidden so a
        // recycled card drops it. The bars are sized just above for every row.
        if("style".equals(item.getCtg2())){
            if(!Utils.isNull(item.getImg())){                                                   // has feedImage
                String feedImagePathEach[] = item.getImg().split(",");
                if(feedImagePathEach.length == 1){                                              //if feedImageCount == 1
                    viewHolder.llFeedStyleVoteContainer.setVisibility(View.VISIBLE);
                    viewHolder.llFeedStyleVoteLike.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The post is reloaded from the local database at tap time. A vote
                            // already recorded there through updateVoteYn therefore blocks a
                            // second vote, and only a stored "N" lets the request go out.
                            Bbs bbs = AppController.dbHelper.loadFeed( item.getBbsSeq() );
                            if(bbs.getVoteYn().equals("N")){
                               // "Y" is sent for the like side and "N" for the hate side, and
                               // voteClick uses the same value to decide which count to raise.
                               voteClick(item, "Y", viewHolder.llFeedStyleVoteLike, viewHolder.llFeedStyleVoteHate, viewHolder.llFeedStyleVoteTemp);
                            }
                        }
                    });
                    viewHolder.llFeedStyleVoteHate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bbs bbs = AppController.dbHelper.loadFeed( item.getBbsSeq() );
                            if(bbs.getVoteYn().equals("N")){
                                voteClick(item, "N", viewHolder.llFeedStyleVoteLike, viewHolder.llFeedStyleVoteHate, viewHolder.llFeedStyleVoteTemp);
                            }
                        }
                    });
                }else{                                                                          //if feedImageCount > 1
                    viewHolder.llFeedStyleVoteContainer.setVisibility(View.GONE);
                }
            }else{
                viewHolder.llFeedStyleVoteContainer.setVisibility(View.GONE);
            }
        }else{
            viewHolder.llFeedStyleVoteContainer.setVisibility(View.GONE);
        }
        return convertView;
    }
/* =====================================================================================
    Image on click
    ===================================================================================== */
    private View.OnClickListener imgOnClickListener(final String[] fileName, final int index) {
        // Each listener captures the complete file-name array and its own index.
        // FullScreenViewActivity receives both as extras and can start on the tapped image.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fullIntent = new Intent(mActivity, FullScreenViewActivity.class);
                fullIntent.putExtra("PARAM_FEED_IMAGE_LIST", fileName);
                fullIntent.putExtra("PARAM_FEED_IMAGE_POSITION", index);
                mActivity.startActivity(fullIntent);
            }
        };
    }
/* =====================================================================================
    OptionDialog onClick
    ===================================================================================== */
    private View.OnClickListener optionBlockOnClickListener(final int position, final Bbs item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh confirm dialog is built on each tap and stored in the shared field, so
                // its cancel button and the later success handler in feedUserBlock both dismiss
                // this instance.
                customDialog = new CustomDialog(mActivity,
                        mActivity.getString(R.string.dialog_title_block),
                        mActivity.getString(R.string.dialog_message_block),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                feedUserBlock(position, item);
                            }
                        },
                        mActivity.getString(R.string.dialog_button_block),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                customDialog.dismiss();
                            }
                        });
                // The option sheet is closed before the confirm dialog is shown, so only one
                // dialog stays on screen.
                optionDialog.dismiss();
                customDialog.show();
            }
        };
    }
    private View.OnClickListener optionHideOnClickListener(final int position, final Bbs item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog = new CustomDialog(mActivity,
                        mActivity.getString(R.string.dialog_title_hide),
                        mActivity.getString(R.string.dialog_message_hide),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                feedHide(position, item);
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
    private View.OnClickListener optionReportOnClickListener(final int position, final Bbs item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The report dialog uses a view from coreViews that holds a Spinner of reasons.
                // The spinner is final so the confirm listener can read the selection made when it
                // is pressed.
                View v = AppController.coreViews.getDialogMegaphoneReport();
                final Spinner spinner = (Spinner) v.findViewById(R.id.dialog_report_spinner);
                customDialog = new CustomDialog(mActivity,
                        mActivity.getString(R.string.dialog_title_report),
                        v,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The selected item id is sent as kd and the selected item text as
                                // memo in the report body.
                                long spinnerIndex = spinner.getSelectedItemId();
                                String spinnerValue = (String) spinner.getSelectedItem();
                                feedReport(position, item, spinnerIndex, spinnerValue);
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
/* =====================================================================================
    Custom Dialog for options
   ===================================================================================== */
    private void getDialogMyFeed(final int position, final Bbs item) {
        // The action sheet for the user's own post. Tapping outside cancels it, modify opens the
        // edit form for a result, and delete asks for confirmation before feedDelete runs.
        View v = AppController.coreViews.getDialogMyFeed();
        optionDialog = new CustomDialog(mActivity, v);
        optionDialog.setCanceledOnTouchOutside(true);

        Button modifyButton = (Button) v.findViewById(R.id.dialog_feed_modify);
        Button deleteButton = (Button) v.findViewById(R.id.dialog_feed_delete);
        Button cancelButton = (Button) v.findViewById(R.id.dialog_feed_cancel);

        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit form receives the item and its row position, and its result returns to
                // mActivity under REQ_CODE_FEED_EDIT_FORM. The sheet is dismissed after the form
                // is launched.
                Intent i = new Intent(mActivity, FeedEditFormActivity.class);
                i.putExtra("PARAM_FEED_ITEM", item);
                i.putExtra("PARAM_FEED_ITEM_POSITION", position);
                // The row position travels in the extras.
                mActivity.startActivityForResult(i, RequestCode.REQ_CODE_FEED_EDIT_FORM);
                optionDialog.dismiss();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog = new CustomDialog(mActivity,
                        mActivity.getString(R.string.dialog_title_delete),
                        mActivity.getString(R.string.dialog_message_delete),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the confirm button sends the DELETE request. The confirm
                                // dialog stays open until the success handler dismisses it.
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
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionDialog.dismiss();
            }
        });
        optionDialog.show();
    }
    private void getDialogOtherFeed(final int position, final Bbs item) {
        // The selected post is written into AppController.globals before the sheet view is built,
        // so other code can read which post the sheet is acting on.
        AppController.globals.setBbs(item);
        View v = AppController.coreViews.getDialogOtherFeed();
        optionDialog = new CustomDialog(mActivity, v);
        optionDialog.setCanceledOnTouchOutside(true);

        Button report = (Button) v.findViewById(R.id.dialog_other_feed_report);
        Button block = (Button) v.findViewById(R.id.dialog_other_feed_block);
        Button hide = (Button) v.findViewById(R.id.dialog_other_feed_hide);
        Button cancel = (Button) v.findViewById(R.id.dialog_other_feed_cancel);

        // Each action gets its own listener that captures this row's position and item. Those
        // listeners close the sheet and show the matching confirm dialog.
        block.setOnClickListener(optionBlockOnClickListener(position, item));
        report.setOnClickListener(optionReportOnClickListener(position, item));
        hide.setOnClickListener(optionHideOnClickListener(position, item));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }

/* =====================================================================================
    API Interaction
    ===================================================================================== */
//feed main api
    private void feedReport(final int position, final Bbs item, long spinnerIndex, String spinnerValue) {
        // The {0,number,#} pattern writes the sequence with no grouping separators. For example,
        // 12345 becomes "12345", whereas a plain {0} would give "12,345" in many locales and break
        // the path.
        String url = MessageFormat.format("https://api.feedapp.example/feed/some/report/{0,number,#}", item.getBbsSeq());
        JSONObject data = new JSONObject();
        try {
            data.put("bbsSeq", item.getBbsSeq());
            data.put("kd", spinnerIndex);
            data.put("memo", spinnerValue);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Each request subclasses JsonObjectRequest only to override getHeaders, so it carries the
        // basic-auth headers from coreLogic. Failures go to the shared errorListener, which only
        // logs.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult result = Utils.getResponse(response);
                        // Success is decided by comparing the result's success value with the
                        // string "true". Any other value leaves the list, database and dialogs
                        // unchanged.
                        if (!result.getSuccess().equals("true")) {
                            //fail
                        } else {
                            successDialog = new CustomDialog(mActivity,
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

                            // The report is followed by removing the post locally: the database
                            // row is deleted, the entry at the position captured at bind time is
                            // removed, and the list is notified.
                            AppController.dbHelper.deleteFeed(item.getBbsSeq());
                            mDataList.remove(position);
                            notifyDataSetChanged();

                            // The report confirm dialog is closed after the thank-you dialog
                            // appears, so only the thank-you dialog remains.
                            if (customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                        }
                    }
                }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }
    private void feedUserBlock(final int position, final Bbs item) {
        String url = MessageFormat.format("https://api.feedapp.example/feed/some/block/{0,number,#}", item.getBbsSeq());
        JSONObject data = new JSONObject();
        try {
            data.put("bbsSeq", item.getBbsSeq());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult result = Utils.getResponse(response);
                        if (!result.getSuccess().equals("true")) {
                            //fail
                        } else {
                            // The local database removal is keyed by this post's bbsSeq, while the
                            // in-memory pass below removes every post by the same poster.
                            AppController.dbHelper.deleteFeedUserBlock(item.getBbsSeq());

                            // The iterator drops every post whose poster matches the blocked one
                            // and collects the others in tmpArray, and the list is then cleared
                            // and refilled from tmpArray. For example, [A1, B1, A2] with A blocked
                            // ends as [B1].
                            Iterator<Bbs> it = mDataList.iterator();
                            List<Bbs> tmpArray = new ArrayList<>();
                            while (it.hasNext())
                            {
                                Bbs x = it.next();
                                if(x.getRegMbrSeq() == item.getRegMbrSeq()){
                                    it.remove();
                                } else {
                                    tmpArray.add(x);
                                }
                            }
                            mDataList.clear();
                            mDataList.addAll(tmpArray);
                            // updateList is used because several rows may disappear at once, and
                            // the list is invalidated as well as marked changed.
                            updateList();
                            if (customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                        }
                    }
                }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }
    private void feedHide(final int position, final Bbs item) {
        String url = MessageFormat.format("https://api.feedapp.example/feed/some/hide/{0,number,#}", item.getBbsSeq());
        JSONObject data = new JSONObject();
        try {
            data.put("bbsSeq", item.getBbsSeq());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult result = Utils.getResponse(response);
                        if (!result.getSuccess().equals("true")) {
                            //fail
                        } else {
                            // On success the post leaves the local database and the adapter at its
                            // bound position, and the hide confirm dialog closes.
                            AppController.dbHelper.deleteFeed(item.getBbsSeq());
                            mDataList.remove(position);
                            notifyDataSetChanged();
                            if (customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                        }
                    }
                }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }
    private void feedDelete(final int position, final Bbs item) {
        String url = MessageFormat.format("https://api.feedapp.example/feed/some/{0,number,#}", item.getBbsSeq());
        // The DELETE request uses the constructor without a body. The post sequence travels only
        // in the URL path.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.DELETE,
                url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject arg0) {
                Log.d("SOME_LOG", "FeedDelete onResponse arg0 = " + arg0.toString());
                Gson gson = new Gson();
                // The raw response is parsed with Gson straight into RESTResult, while the other
                // handlers go through Utils.getResponse.
                RESTResult result = gson.fromJson(arg0.toString(), RESTResult.class);
                if (result.getSuccess().equals("true")) {
                    //success
                    AppController.dbHelper.deleteFeed(item.getBbsSeq());
                    mDataList.remove(position);
                    notifyDataSetChanged();
                    if (customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                }
            }
        }, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }
    private void getFeedHeartCount(final int bbsSeq, final TextView heartCountTextView, final TextView countTextView) {
        // Asks the server for the current like count of one post. The result replaces the counts
        // that heartClick changed optimistically.
        String url = MessageFormat.format("https://api.feedapp.example/feed/some/like/{0,number,#}", bbsSeq);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject arg0) {
                        // If "count" is missing, the JSONException is printed and the count stays
                        // 0, which is then written to the database and the card.
                        JSONObject resultObject = Utils.getResponse(arg0).getResultObject();
                        int count = 0;
                        try {
                            count = resultObject.getInt("count");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        // A Bbs carrying only the sequence and the new count is enough for
                        // updateHeartCount to update that post's stored heart count.
                        Bbs updateBbs = new Bbs();
                        updateBbs.setBbsSeq(bbsSeq);
                        updateBbs.setHeartCnt(count);
                        AppController.dbHelper.updateHeartCount(updateBbs);
                        heartCountTextView.setText(String.valueOf(updateBbs.getHeartCnt()) + "");

                        // The post is reloaded so the combined counter uses the stored comment
                        // count together with the new heart count. For example, 4 hearts and 0
                        // comments show the counter with 4, and 0 and 0 hide it.
                        Bbs bbs = AppController.dbHelper.loadFeed(bbsSeq);
                        int someItCount = bbs.getHeartCnt() + bbs.getCmtCnt();
                        if (someItCount > 0) {
                            String someTxt = mActivity.getString(R.string.some_it_count);
                            countTextView.setText(someTxt +" "+ someItCount);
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
        AppController.getInstance().addToRequestQueue(req);
    }
    private void heartClick(final Bbs item, final TextView view, final LinearLayout layout, final ImageView heartIcon, final TextView countTextView) {
        // The same endpoint serves both like and unlike. The server's result field tells which one
        // took place.
        final String url = "https://api.feedapp.example/feed/some/like";

        JSONObject data = new JSONObject();
        try {
            data.put("bbsSeq", item.getBbsSeq());
            // The member sequence here comes from the PREF_MEMBER_SEQ preference, while the
            // ownership test in getView uses coreLogic.getMemberSeq.
            data.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
                            RESTResult result = Utils.getResponse(response);
                            JSONObject resultObject = result.getResultObject();
                            if (!result.getSuccess().equals("true")) {
                                //fail
                            } else {
                                //success
                                if (resultObject.getInt("result") == 1) {
                                    // A result of 1 means the post is now liked: the flag becomes
                                    // "Y" and the shown count goes up by one. Any other value
                                    // means it was unliked and the count goes down. For example, 4
                                    // becomes 5 or 3.
                                    item.setHeartYn("Y");

                                    heartIcon.setImageResource(R.drawable.ic_heart);
                                    view.setTextColor(mActivity.getResources().getColor(R.color.feed_count));

                                    int nowHeartCount = item.getHeartCnt() + 1;
                                    view.setText(String.valueOf(nowHeartCount) + "");
                                    item.setHeartCnt(nowHeartCount);

                                } else {
                                    item.setHeartYn("N");

                                    heartIcon.setImageResource(R.drawable.ic_heart_off);
                                    view.setTextColor(mActivity.getResources().getColor(R.color.feed_count));

                                    int nowHeartCount = item.getHeartCnt() - 1;
                                    view.setText(String.valueOf(nowHeartCount) + "");
                                    item.setHeartCnt(nowHeartCount);
                                }
                                // The optimistic count is saved locally first. getFeedHeartCount
                                // then fetches the server's count and overwrites both the database
                                // and the card's text.
                                AppController.dbHelper.updateHeartCount(item);

                                getFeedHeartCount(item.getBbsSeq(), view, countTextView);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

/* =====================================================================================
    Util
    ===================================================================================== */
    private String getCtg2Nm(String input) {
        // Maps a lowercased category key to its localized label. A null value and any unmatched
        // key both fall back to the generic btn_category label.
        if (Utils.isNull(input)) {
            return mActivity.getString(R.string.btn_category);
        } else {
            return input.equals("selfie") ? mActivity.getString(R.string.category_selfie) :
                    input.equals("food") ? mActivity.getString(R.string.category_food) :
                    input.equals("play") ? mActivity.getString(R.string.category_play) :
                    input.equals("place") ? mActivity.getString(R.string.category_place) :
                    input.equals("stuff") ? mActivity.getString(R.string.category_stuff) :
                    input.equals("style") ? mActivity.getString(R.string.category_style) :
                    input.equals("humor") ? mActivity.getString(R.string.category_humor) :
                    input.equals("hobby") ? mActivity.getString(R.string.category_hobby) : mActivity.getString(R.string.btn_category);

        }
    }
/* =====================================================================================
    Mention class
    ===================================================================================== */
    public class Mention extends ClickableSpan {
        Context context;
        TextPaint textPaint;

        /**
         * The context is stored, but drawing and click handling use the outer adapter's mActivity.
         */
        public Mention(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Every span of this type is drawn in the green text colour and in bold. The paint
            // passed in is kept in textPaint.
            textPaint = ds;
            ds.setColor(mActivity.getResources().getColor(R.color.txt_green));
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void onClick(View tv) {
            // The span's own start and end are looked up in the tapped TextView's text so that a
            // single listener class serves every mention span.
            Spanned s = (Spanned) ((TextView) tv).getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            // The first character of the span is dropped, so the marker is not part of the
            // nickname passed to PeopleProfilePreviewActivity.
            String MentionText = s.subSequence(start + 1, end).toString();

            Intent previewIntent = new Intent(mActivity, PeopleProfilePreviewActivity.class);
            previewIntent.putExtra("PARAM_NICKNAME", MentionText);
            mActivity.startActivity(previewIntent);
        }
    }
/* =====================================================================================
    Hashtag class
    ===================================================================================== */
    public class Hashtag extends ClickableSpan {
        Context context;
        TextPaint textPaint;

        public Hashtag(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            textPaint = ds;
            // Hashtag spans only change the text colour to orange and keep the default typeface
            // and underline.
            ds.setColor(mActivity.getResources().getColor(R.color.txt_orange));
        }

        @Override
        public void onClick(View tv) {
            Spanned s = (Spanned) ((TextView) tv).getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            // The leading '#' is dropped. For example, a span over "#trip" opens
            // FeedHashtagsActivity with "trip".
            String HashTagText = s.subSequence(start + 1, end).toString();

            Intent feedHashtagsActivity = new Intent(mActivity, FeedHashtagsActivity.class);
            feedHashtagsActivity.putExtra("PARAM_HASHTAG", HashTagText);
            mActivity.startActivity(feedHashtagsActivity);
        }
    }
/*  =====================================================================================
    Error Listener
    ===================================================================================== */
    // this listener will be called when there is an error response from server
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures are only logged. No dialog is closed and no list or database change is
            // made, so the confirm dialog stays open after a failed request.
            Log.d("SOME_LOG", "WallFeedAdapter/errorListener/onErrorResponse : " + error.toString());
        }
    };
/*  =====================================================================================
    Style Vote Process
    ===================================================================================== */
    private void voteClick(final Bbs item, final String voteResult, final LinearLayout llFeedStyleVoteLike, final LinearLayout llFeedStyleVoteHate, final LinearLayout llFeedStyleVoteTemp) {
        // Sends a one-time style vote. "Y" counts as like and "N" as hate, and the server result
        // only gates whether local state changes.
        final String url = "https://api.feedapp.example/feed/some/vote";

        JSONObject data = new JSONObject();
        try {
            data.put("bbsSeq", item.getBbsSeq());
            data.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
            data.put("voteResult", voteResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, data,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
                            RESTResult result = Utils.getResponse(response);
                            JSONObject resultObject = result.getResultObject();
                            if (!result.getSuccess().equals("true")) {
                                //fail
                            } else {
                                //success
                                item.setVoteYn("Y");
                                // Only the chosen side's count is raised locally, and the vote
                                // flag is set to "Y" before the bars are redrawn so
                                // setFeedVoteResult takes its percentage branch.
                                if (voteResult.equals("Y")) {
                                    item.setLikeCnt(item.getLikeCnt() + 1);
                                } else if (voteResult.equals("N")) {
                                    item.setHateCnt(item.getHateCnt() + 1);
                                }
                                // The bars on the tapped card are resized right away from the
                                // updated counts, without a list refresh.
                                setFeedVoteResult(item, llFeedStyleVoteLike, llFeedStyleVoteHate, llFeedStyleVoteTemp);
                                Bbs bbs = new Bbs();
                                bbs.setBbsSeq(item.getBbsSeq());
                                // A Bbs carrying only the sequence is enough for updateVoteYn to
                                // mark the stored post as voted. The click listeners in getView
                                // read that flag to refuse a second vote.
                                AppController.dbHelper.updateVoteYn(bbs);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, AppController.coreLogic.getErrorListener()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Sizes the like and hate bars. Before voting both have a fixed width, and after voting they
     * share the row in proportion to their rounded percentages through layout weights.
     */
    private void setFeedVoteResult(final Bbs item, LinearLayout llFeedStyleVoteLike, LinearLayout llFeedStyleVoteHate, LinearLayout llFeedStyleVoteTemp){
        long likePercent = 0;
        long hatePercent = 0;
        int likeWidth = 0;
        int hateWidth = 0;
        // The vote flag must be exactly "Y" for the percentage view. Any other value keeps the
        // fixed-width bars shown before voting.
        if(item.getVoteYn().equals("Y")) {
            int votePeople = item.getLikeCnt() + item.getHateCnt();
            // Each side's share is rounded to a whole percent. For example, 3 likes and 1 hate
            // give 75 and 25, and 1 and 2 give 33 and 67. With 0 votes in total, 0.0/0 is NaN and
            // Math.round returns 0, so both weights are 0.
            likePercent = Math.round(((double) item.getLikeCnt() / votePeople) * 100);
            hatePercent = Math.round(((double) item.getHateCnt() / votePeople) * 100);

            // The middle bar shows only when both sides have a non-zero share. For example, 5
            // likes and 0 hates give 100 and 0, and the middle bar is hidden.
            if(likePercent != 0 && hatePercent != 0){
                llFeedStyleVoteTemp.setVisibility(View.VISIBLE);
            }else{
                llFeedStyleVoteTemp.setVisibility(View.GONE);
            }

            // 35 dp is converted to pixels for the current screen density and used as the bar
            // height in both branches.
            int thePx35 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mActivity.getResources().getDisplayMetrics());
            // A width of 0 with the percentage as weight lets the LinearLayout split its spare
            // width between the two bars in that ratio.
            llFeedStyleVoteLike.setLayoutParams(new LinearLayout.LayoutParams(likeWidth, thePx35, likePercent));
            llFeedStyleVoteHate.setLayoutParams(new LinearLayout.LayoutParams(hateWidth, thePx35, hatePercent));
        }else{
            // Before voting, each bar is 90 dp wide and 35 dp high with no weight, and the middle
            // bar is always shown.
            int thePx90 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, mActivity.getResources().getDisplayMetrics());
            int thePx35 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, mActivity.getResources().getDisplayMetrics());
            llFeedStyleVoteTemp.setVisibility(View.VISIBLE);
            llFeedStyleVoteLike.setLayoutParams(new LinearLayout.LayoutParams(thePx90, thePx35));
            llFeedStyleVoteHate.setLayoutParams(new LinearLayout.LayoutParams(thePx90, thePx35));
        }
    }
/*  =====================================================================================
    END Class
    ===================================================================================== */
}
