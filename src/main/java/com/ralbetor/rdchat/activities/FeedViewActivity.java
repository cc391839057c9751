/*
 * Shows one feed post in full, with its comment thread, like and comment state, image gallery,
 * vote controls, and share and moderation dialogs, then hands the possibly changed post back to
 * the caller. onCreate sets up the action bar and then runs onNewIntent. onNewIntent reads the
 * post or its sequence from the extras, binds the views and sends three Volley requests in
 * parallel: the post itself, its comments and its vote results. The post response caches the post
 * through AppController.dbHelper and calls setData, which redraws the screen from mData and runs
 * again whenever an edit or vote result replaces mData. mData and the comment list mDataList are
 * shared state that the response listeners, click handlers and dialogs read and change, and most
 * exits put mData and mPosition into a RESULT_OK intent. Two Handlers animate the single-image
 * like and hate bar in two chained phases after a vote succeeds.
 */
package com.ralbetor.rdchat.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.CommentAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.Comment;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.models.Vote;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularImageView;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedViewActivity extends AppCompatActivity {
    // user image
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    // View declaration
    private TextView tvTitle;
    /**
     * Labels inside the like and hate buttons of the single-image vote bar. They are visible
     * before voting and hidden once a result is drawn.
     */
    private TextView tvFeedStyleVoteLikeText, tvFeedStyleVoteHateText;
    /**
     * Labels in the result panel that appear after voting. They show each side's label followed by
     * its percentage in brackets.
     */
    private TextView tvFeedStyleVoteResultHateText, tvFeedStyleVoteResultLikeText;
    private ImageView profileImageView;
    private NetworkImageView flagImageView;
    private TextView timeTextView;
    private TextView contentTextView;
    private NetworkImageView mainImageView;
    private Button commentSubmitButton;
    private EditText commentInputEditText;
    private LinearLayout heartCountLayout, commentCountLayout;
    /**
     * Views for the two vote layouts. The Vote views form the single-image like and hate bar,
     * whose panel width drives the grow animation. The Votes views form the multi-image block,
     * which shows either a button that opens the vote gallery or a button that reveals the result
     * graph. llFeedStyleVoteTemp is shown only when neither side has a zero share.
     */
    private LinearLayout llFeedStyleVoteContainer, llFeedStyleVotePanel, llFeedStyleVoteLike, llFeedStyleVoteHate, llFeedStyleVoteTemp, llFeedStyleVotesContainer, llFeedStyleVotesVote, llFeedStyleVotesResult;
    private RelativeLayout rlFeedStyleVoteResultPanel;
    /**
     * feedImagesContaner holds one inflated item per image for multi-image posts. For a voted
     * multi-image post it also receives the result graph. setData clears it before each rebuild,
     * so repeated calls do not stack items.
     */
    private LinearLayout feedImageSectionLayout, feedImagesPanel, feedImagesContaner;
    private LinearLayout shareLayout;
    LinearLayout voteCountLayout;
    private LinearLayout optionButtonLayout;
    private TextView nicknameTextView;
    private TextView heartCountTextView, commentCountTextView;
    TextView voteCountTextView;
    private ImageView heartIcon, commentIcon;
    ImageView voteIcon;
    private TextView categoryText;
    private ImageView categoryImage;
    private ImageButton optionButton;
    private ImageButton shareButton;
    private ListView commentListView;
    private RelativeLayout commentLoadingLayout;
    /**
     * Scrolled fully to the right when a voted user taps the vote count or the result button of a
     * multi-image post.
     */
    HorizontalScrollView hsFeedImageScroll;
    /**
     * Shows the sum of the heart count and the comment count. setData, the comment reload listener
     * and the heart toggle each recompute it, and it is hidden when the sum is zero.
     */
    private TextView someItTextView;
    private LinearLayout someItLayout;
    
    // Dialog declaration
    private Dialog loadingDialog;
    /**
     * Holds whichever confirm, report or share dialog was opened last. Response handlers dismiss
     * it through this field, so it always refers to the most recently created dialog, not the one
     * a request started from.
     */
    CustomDialog customDialog;
    /**
     * Thank-you dialog opened after a post report succeeds. Tapping its button is what finishes
     * the activity.
     */
    CustomDialog successDialog;
    /**
     * The option sheet for the post or a comment. It is rebuilt on every open, and each follow-up
     * dialog dismisses it before showing itself.
     */
    CustomDialog optionDialog;
    /**
     * Small spinner view that replaces the comment submit button while a comment is being posted.
     * It is removed again on success or through errorListener.
     */
    private View mLoadingView;

    /**
     * The adapter is built on the same mDataList reference. The list listeners change that list in
     * place and then notify the adapter. The comment edit result swaps in a new list and passes it
     * to the adapter through setData.
     */
    private CommentAdapter mCommentAdapter;
    private LinkedList<Comment> mDataList;
    /**
     * mPosition is the caller's index for this post and is only echoed back in result intents. A
     * non-zero mBbsSeq from the extras overrides any passed post object.
     */
    private int mPosition, mBbsSeq;
    /**
     * The post on display. It is replaced by the server copy, by edit results and by vote-gallery
     * results, and the heart, comment and vote handlers change it in place. Its latest state is
     * what the result intents return.
     */
    private Bbs mData;
    /**
     * Set just before the comment list is reloaded after posting a comment. The reset listener
     * uses it to scroll to the new comment once and then clears it.
     */
    private boolean isCommentSubmit;

    /**
     * Pixel widths read and grown by mProgressHandler during the first animation phase. voteClick
     * resets all three to zero before each run.
     */
    private int mTotalWidth;
    private int mLikeWidth;
    private int mHateWidth;

    /**
     * Percents are rounded shares in the range 0 to 100, computed in voteClick. Weights are the
     * layout weights that mProgressHandler2 steps one unit at a time until the non-chosen side
     * reaches its percent.
     */
    private long mLikePercent;
    private long mHatePercent;
    private long mLikeWeight;
    private long mHateWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("SOME_LOG", "FeedViewActivity/onCreate");

        // Slides this screen in from the right. onBackPressed and the title back button play the
        // matching slide-out.
        overridePendingTransition(R.anim.slide_in_from_right, 0);

        setContentView(R.layout.activity_feed_view_comment_list);

        ActionBar actionBar = getSupportActionBar();
        // The custom title view replaces the default title. Its parent is read only after the
        // first setCustomView call, because the view has no Toolbar parent until the action bar
        // adds it.
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = LayoutInflater.from(this);
        View customView = inflator.inflate(R.layout.view_custom_activity_title, null);
        actionBar.setCustomView(customView);
        Toolbar parent =(Toolbar)customView.getParent();
        // Removes the Toolbar's content insets so the custom title can span the full bar width.
        // The second setCustomView then sizes it to MATCH_PARENT in both directions.
        parent.setContentInsetsAbsolute(0,0);
        actionBar.setCustomView(customView,new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        
        // All setup runs through onNewIntent, so a first launch and a later intent delivered to
        // this instance take the same path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        Bundle b = newIntent.getExtras();
        // Without extras, mData keeps its previous value. A non-zero PARAM_FEED_SEQ wins over a
        // passed PARAM_FEED_ITEM: for sequence 42, mData becomes an empty Bbs holding only 42, the
        // requests below are built from that number, and the rest of the fields arrive with the
        // post response.
        if(b != null) {
            mPosition = b.getInt("PARAM_FEED_ITEM_POSITION");
            mData = (Bbs)b.get("PARAM_FEED_ITEM");
            mBbsSeq = b.getInt("PARAM_FEED_SEQ", 0);
            if(mBbsSeq != 0) {
                mData = new Bbs();
                mData.setBbsSeq(mBbsSeq);
            }
        }

        // Both loading widgets come from coreViews and are created again for each intent.
        loadingDialog = AppController.coreViews.getProgressDialog(FeedViewActivity.this);
        mLoadingView = AppController.coreViews.getLoadingProgressView();

        ((LinearLayout)findViewById(R.id.custom_title_back)).setOnClickListener(ivTitleBackOnClickListener);
        tvTitle = (TextView)findViewById(R.id.tv_custom_title_left);

        // The list view must be bound before the header and footer are attached to it.
        setLayoutList();

        // header view
        View header = getLayoutInflater().inflate(R.layout.view_feed_view_header, null, false);
        // Attached before setAdapter, so the header takes list position 0 and comment i appears at
        // list position i + 1. The long-click listener subtracts that offset.
        commentListView.addHeaderView(header);
        // footer view
        View footer = getLayoutInflater().inflate(R.layout.view_feed_view_footer, null, false);
        commentListView.addFooterView(footer);

        // Binds the post views and the comment input. Every listener wired below uses these
        // fields, so this call must come first.
        setLayoutFeed();

        // Starts empty. commentListListener appends the first page into this list when the
        // response arrives.
        mDataList = new LinkedList<Comment>();
        mCommentAdapter = new CommentAdapter(FeedViewActivity.this, mDataList);
        commentListView.setAdapter(mCommentAdapter);

        commentSubmitButton.setOnClickListener(commentSubmitButtonOnClickListener);

        optionButtonLayout.setOnClickListener(optionButtonOnClickListener);
        optionButton.setOnClickListener(optionButtonOnClickListener);

        shareLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the share button so that both views run
                // shareButtonOnClickListener.
                shareButton.performClick();
            }
        });
        shareButton.setOnClickListener(shareButtonOnClickListener);

        commentLoadingLayout = (RelativeLayout) findViewById(R.id.comment_loading_layout);

        commentListView.setOnItemLongClickListener(commentListLongClickListener);

        // The dialog shown here is dismissed by getDataSuccessListener or by errorListener. The
        // three requests run in parallel and their responses can arrive in any order. setData
        // reads the vote rows that successVoteListener stores, so the multi-image graph uses
        // whatever rows are stored when setData runs.
        onLoadingShow();
        getData();
        getCommentData();
        getVoteData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are reported in onStart and onStop so that each visible period
        // is counted once.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    /**
     * Member Methods
     */

    private SpannableStringBuilder span(String userName) {
        // Colours the whole string black and makes it bold. Because the spans are
        // INCLUSIVE_INCLUSIVE, text typed directly at either edge of the string takes on the same
        // style. The item click listener uses this to prefill "@nickname " in the comment box.
        SpannableStringBuilder builder = new SpannableStringBuilder(userName);

        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.black));
        StyleSpan bold = new StyleSpan(Typeface.BOLD);

        builder.setSpan(fcs, 0, userName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(bold, 0, userName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return builder;
    }

    private void onLoadingShow() {
        loadingDialog.show();
    }

    private void onLoadingHide() {
        loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the three sub-screens started from here: the multi-image vote gallery, the post
        // edit form and the comment edit form. Any other request code or a cancelled result is
        // ignored.
        switch (requestCode) {
            // multiple vote
            case RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW :
                if(resultCode == RESULT_OK && data != null) {
                    int bbsSeq = data.getIntExtra("PARAM_FEED_SEQ", 0);

                    // Only the first chosen image name is sent as the vote. The returned post then
                    // replaces mData and the screen is redrawn, while the vote POST is still in
                    // flight.
                    String[] res = data.getStringArrayExtra("PARAM_STYLE_VOTE_IMG");

                    Bbs resultItem = (Bbs)data.getExtras().get("PARAM_FEED_ITEM");

                    // 투표 API 보내기
                    voteImgClick(bbsSeq, res[0]);
                    mData = resultItem;
                    setData();
                }
                break;
            // feed edit form
            case RequestCode.REQ_CODE_FEED_EDIT_FORM :
                if(resultCode == RESULT_OK && data != null) {
                    // The edited post replaces mData, is redrawn and is written to the local store
                    // so that other screens reading the cache see the change.
                    mData = (Bbs)data.getExtras().get("PARAM_FEED_ITEM");
                    setData();

                    AppController.dbHelper.saveFeed(mData);
                }
                break;
            // comment edit form
            case RequestCode.REQ_CODE_COMMENT_EDIT_FORM :
                if(resultCode == RESULT_OK && data != null) {
                    try {
                        Bundle bd = data.getExtras();

                        // The position is an index into mDataList, not a list-view position,
                        // because the long-click listener already removed the header offset. With
                        // five comments and editPosition 2, the rebuilt list keeps items 0, 1, 3
                        // and 4 and puts the edited comment at 2. The adapter then receives the
                        // new list. Any exception is printed and the old list stays.
                        int editPosition = bd.getInt("PARAM_FEED_COMMENT_VIEW_POSITION", 0);
                        Comment editComment = (Comment)bd.get("PARAM_FEED_COMMENT_VIEW_DATA");
                        LinkedList<Comment> newList = new LinkedList<Comment>();

                        for (int i=0; i<mDataList.size(); i++) {
                            Comment item = mDataList.get(i);
                            if (i == editPosition) {
                                item = editComment;
                            }
                            newList.add(item);
                        }
                        mDataList = newList;
                        mCommentAdapter.setData(mDataList);
                        mCommentAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    }
                }
                break;
        }
    }

    /**
     * Posts the chosen image name as this member's vote on a multi-image post. The member sequence
     * comes from the stored preference PREF_MEMBER_SEQ. On success, only the local row's voted
     * flag is updated, through a Bbs that carries just the sequence. Failures go to coreLogic's
     * shared error listener, not to this activity's errorListener, so the comment and loading
     * widgets are not touched.
     */
    private void voteImgClick(final int bbsSeq, String voteImgNm) {
        JSONObject params = new JSONObject();
        try {
            params.put("bbsSeq", bbsSeq);
            params.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
            params.put("voteImgNm", voteImgNm);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
            Request.Method.POST,
            "https://api.feedapp.example/feed/some/vote",
            params,
            new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    RESTResult result;
                    JSONObject body;
                    Log.d("SOME_LOG", "onResponse = " + response.toString());
                    result = Utils.getResponse(response);
                    body = result.getResultObject();

                    // The envelope's success value is a string, so it is compared with "true" as
                    // text.
                    if (result.getSuccess().equals("true")) {
                        Bbs feedData = new Bbs();
                        feedData.setBbsSeq(bbsSeq);

                        // ---- feed
                        AppController.dbHelper.updateVoteYn(feedData);
                    }
                }
            },
            AppController.coreLogic.getErrorListener()
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void setLayoutList() {
        // The comment ListView that hosts the post header, the comments and the footer.
        commentListView = (ListView) findViewById(R.id.feed_comment_listview);
    }

    /**
     * Looks up every post, count, vote and input view once per intent. setData, the vote handlers
     * and the click listeners all read these fields afterwards.
     */
    private void setLayoutFeed() {
        profileImageView = (ImageView) findViewById(R.id.feed_view_profile);
        flagImageView = (NetworkImageView)findViewById(R.id.feed_view_flag);
        timeTextView = (TextView) findViewById(R.id.feed_view_timeago);
        contentTextView = (TextView) findViewById(R.id.feed_view_content);
        mainImageView = (NetworkImageView) findViewById(R.id.feed_view_img);
        heartCountLayout = (LinearLayout) findViewById(R.id.feed_view_heart_count_wrap);
        commentCountLayout = (LinearLayout) findViewById(R.id.feed_view_comment_count_wrap);
        heartCountTextView = (TextView)findViewById(R.id.feed_view_heart_count_view);
        commentCountTextView = (TextView)findViewById(R.id.feed_view_comment_count_view);
        nicknameTextView = (TextView) findViewById(R.id.feed_view_nickname);
        commentSubmitButton = (Button) findViewById(R.id.btn_comment_submit);
        commentInputEditText = (EditText) findViewById(R.id.et_comment_text);
        optionButtonLayout = (LinearLayout)findViewById(R.id.feed_view_option_button_wrap);
        optionButton = (ImageButton) findViewById(R.id.feed_view_option_button);
        shareLayout = (LinearLayout)findViewById(R.id.feed_view_share_wrap);
        shareButton = (ImageButton) findViewById(R.id.feed_view_share_button);
        feedImageSectionLayout = (LinearLayout)findViewById(R.id.feed_view_section_image);
        feedImagesPanel = (LinearLayout) findViewById(R.id.feed_view_images_panel);
        feedImagesContaner = (LinearLayout) findViewById(R.id.feed_view_images_container);
        hsFeedImageScroll = (HorizontalScrollView)findViewById(R.id.feed_view_images_hscrollview);
        heartIcon = (ImageView)findViewById(R.id.feed_view_heart_icon);
        commentIcon = (ImageView)findViewById(R.id.feed_view_comment_icon);
        categoryImage = (ImageView)findViewById(R.id.feed_view_category_icon);
        categoryText = (TextView)findViewById(R.id.feed_view_category_text);
        someItLayout = (LinearLayout)findViewById(R.id.feed_view_some_it_count_layout);
        someItTextView = (TextView)findViewById(R.id.feed_view_some_it_count);

        llFeedStyleVoteContainer = (LinearLayout) findViewById(R.id.feed_view_style_vote_wrap);
        llFeedStyleVotePanel = (LinearLayout) findViewById(R.id.feed_view_style_vote_panel);
        llFeedStyleVoteLike = (LinearLayout) findViewById(R.id.feed_view_style_vote_like);
        llFeedStyleVoteHate = (LinearLayout) findViewById(R.id.feed_view_style_vote_hate);
        llFeedStyleVoteTemp = (LinearLayout) findViewById(R.id.feed_view_style_vote_temp);
        tvFeedStyleVoteLikeText = (TextView) findViewById(R.id.feed_view_style_vote_like_text);
        tvFeedStyleVoteHateText = (TextView) findViewById(R.id.feed_view_style_vote_hate_text);
        rlFeedStyleVoteResultPanel = (RelativeLayout)findViewById(R.id.feed_view_style_vote_result_panel);
        tvFeedStyleVoteResultLikeText = (TextView) findViewById(R.id.feed_view_style_vote_result_panel_like_text);
        tvFeedStyleVoteResultHateText = (TextView) findViewById(R.id.feed_view_style_vote_result_panel_hate_text);
        llFeedStyleVotesContainer = (LinearLayout) findViewById(R.id.feed_view_style_votes_wrap);
        llFeedStyleVotesVote = (LinearLayout) findViewById(R.id.feed_view_style_votes_vote);
        llFeedStyleVotesResult = (LinearLayout) findViewById(R.id.feed_view_style_votes_result);

        voteCountLayout = (LinearLayout)findViewById(R.id.feed_view_vote_count_wrap);
        voteIcon = (ImageView) findViewById(R.id.feed_view_vote_icon);
        voteCountTextView = (TextView)findViewById(R.id.feed_view_vote_count_view);
    }

    private void getData() {
        // The {0,number,#} pattern prints the sequence as a plain integer with no grouping, so
        // 12345 becomes "12345" instead of "12,345". The same pattern is used for every sequence
        // placed in a path here.
        String reqUrl = MessageFormat.format("https://api.feedapp.example/feed/some/{0,number,#}", mData.getBbsSeq());
        JSONObject params = new JSONObject();

        // GET with an empty JSON body. Like every request in this class, it adds the basic-auth
        // header from coreLogic through a getHeaders override.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
            Request.Method.GET, reqUrl, params,
            getDataSuccessListener,
            errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * First load of the comments. Its listener appends to mDataList without clearing it, unlike
     * getCommentDataReload.
     */
    private void getCommentData() {
        String reqUrl = MessageFormat.format("https://api.feedapp.example/feed/some/{0,number,#}/comment/lists", mData.getBbsSeq());

        JsonArrayRequest request = new JsonArrayRequest(
            reqUrl,
            commentListListener,
            errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Same endpoint as getCommentData, but its listener clears the list first, recomputes the
     * comment count and scrolls after a submission. It is used after posting, deleting or
     * reporting a comment.
     */
    private void getCommentDataReload() {
        String reqUrl = MessageFormat.format("https://api.feedapp.example/feed/some/{0,number,#}/comment/lists", mData.getBbsSeq());

        JsonArrayRequest request = new JsonArrayRequest(
            reqUrl,
            commentListResetListener,
            errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the per-image vote tallies. They are only written to the local store, where setData
     * later reads rank, total and count for the multi-image graph.
     */
    private void getVoteData() {
        String url = MessageFormat.format("https://api.feedapp.example/feed/some/vote/result/{0,number,#}", mData.getBbsSeq());
        JSONObject params = new JSONObject();

        JsonArrayRequest req = new JsonArrayRequest(
            url,
            successVoteListener,
            errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Setting data
     */
    private void setData() {
        // Redraws every part of the post from mData. It runs after the first fetch and again after
        // edit and vote results, so each section resets its own visibility or clears its container
        // before filling it. Both the title and the category label go through getCtg2Nm. The title
        // passes ctg2 as is, the label passes it lowercased.
        tvTitle.setText(getCtg2Nm(mData.getCtg2()));

        // Loads the profile picture as a round drawable when a file name is present. Otherwise it
        // falls back to the bundled placeholder.
        if(!Utils.isNull(mData.getProfileImg())) {
            String url = "https://feedapp.example/files/profile/" + mData.getProfileImg();
            ImageLoader.ImageListener listener = profileImageListener(profileImageView);
            imageLoader.get(url, listener);
        } else {
            profileImageView.setImageResource(R.drawable.feed_card_profile);
        }

        // Reads mData at tap time, so after a redraw it opens the current author's profile
        // preview.
        profileImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // profile
                    Intent profileIntent = new Intent(FeedViewActivity.this, PeopleProfilePreviewActivity.class);
                    profileIntent.putExtra("PARAM_MEMBER_SEQ", mData.getRegMbrSeq());
                    startActivity(profileIntent);
                }
        });

        // The flag file name is built from the country code. The error image is shown when that
        // file cannot be loaded.
        String flagImgUrl = MessageFormat.format("https://feedapp.example/img/flags/round/flag_{0}.png", mData.getCtryCd());
        flagImageView.setImageUrl(flagImgUrl, imageLoader);
        int resId = R.drawable.flag_round_0;
        flagImageView.setErrorImageResId(resId);

        nicknameTextView.setText(mData.getNinm());

        // Relative time, followed by ", " and the country name when one is present.
        String sendTimeString = Utils.timeAgoString(mData.getRegDttm());;
        if(!Utils.isNull(mData.getCtryCdNm())) { sendTimeString += ", " + mData.getCtryCdNm(); }
        timeTextView.setText(sendTimeString);

        // display hashtags
        SpannableString ss = new SpannableString(mData.getCont());
        ArrayList<int[]> hashtagLocations;
        int[] hashtagLocation;
        int hashtagStart, hashtagEnd;
        hashtagLocations = Utils.getSpans(mData.getCont(), '#');
        if (hashtagLocations.size() > 0) {
            for (int i=0; i<hashtagLocations.size(); i++) {
                hashtagLocation = hashtagLocations.get(i);
                hashtagStart = hashtagLocation[0];
                hashtagEnd = hashtagLocation[1];
                ss.setSpan(new Hashtag(this), hashtagStart, hashtagEnd, 0);
            }
        }

        // LinkMovementMethod is what sends taps to the ClickableSpans. The auto-link mask is set
        // before setText so web URLs in the text are linked as the text is applied.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView.setAutoLinkMask(Linkify.WEB_URLS);
        contentTextView.setText(ss);

        // ---- section image
        String imgArray[];
        String imgUrl;
        View list;
        NetworkImageView imgView;

        // Both image sections start hidden and the container is emptied, so a redraw after an edit
        // never keeps old images.
        feedImageSectionLayout.setVisibility(View.GONE);
        feedImagesPanel.setVisibility(View.GONE);

        feedImagesContaner.removeAllViews();
        if(!Utils.isNull(mData.getImg())) {
            // A comma-separated list decides the layout. "a.jpg" fills the single main image,
            // while "a.jpg,b.jpg" builds two list items. In the single case, the whole field is
            // used as the file name.
            imgArray = mData.getImg().split(",");
            if(imgArray.length == 1) {    // single
                imgUrl = "https://feedapp.example/files/feed/" + mData.getImg();
                mainImageView.setImageUrl(imgUrl, imageLoader);
                mainImageView.setOnClickListener(imgOnClickListener(imgArray, 0));
                // --- auto show image section for 1 image type feed
                feedImageSectionLayout.setVisibility(View.VISIBLE);
            } else {    // image array
                for(int i=0; i<imgArray.length; i++) {
                    // coreViews receives the total count and the index, so each item can be laid
                    // out for its place in the row. Every item opens the full-screen viewer at its
                    // own index.
                    list = AppController.coreViews.getFeedImageListItem(imgArray.length, i);
                    imgView = (NetworkImageView)list.findViewById(R.id.images_item);
                    imgUrl = "https://feedapp.example/files/feed/" + imgArray[i];
                    imgView.setImageUrl(imgUrl, imageLoader);
                    imgView.setOnClickListener(imgOnClickListener(imgArray, i));
                    feedImagesContaner.addView(list);
                }
                feedImagesPanel.setVisibility(View.VISIBLE);
            }
        }

        // Counts are shown as plain numbers. The combined count below is shown only when likes
        // plus comments is above zero, for example 3 + 2 gives the count string followed by " 5".
        heartCountTextView.setText(mData.getHeartCnt() + "");
        commentCountTextView.setText(mData.getCmtCnt() + "");

        // some it count
        int someItCount = mData.getHeartCnt() + mData.getCmtCnt();
        if (someItCount > 0) {
            someItTextView.setText(getString(R.string.some_it_count) + " " + someItCount);
            someItLayout.setVisibility(View.VISIBLE);
        } else {
            someItLayout.setVisibility(View.GONE);
        }
        someItTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FeedViewActivity.this, FeedLikeActivity.class);
                intent.putExtra("PARAM_FEED_SEQ", mData.getBbsSeq());
                startActivity(intent);
            }
        });


        // Any value other than "Y" counts as off. heartOn, heartOff, commentOn and commentOff also
        // write the flag back into mData.
        if(mData.getHeartYn().equals("Y")) {
            heartOn();
        } else {
            heartOff();
        }
        if(mData.getCmtYn().equals("Y")) {
            commentOn();
        } else {
            commentOff();
        }

        // Each tap sends a like toggle to the server. The icon and count change only when the
        // response arrives.
        heartCountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                heartClick();
            }
        });

        // Category
        if (!Utils.isNull(mData.getCtg2())) {
            // Lowercased before matching, so "Food" still gets the food icon. Unknown categories
            // keep flag_round_0 as the icon.
            String category = mData.getCtg2().toLowerCase();
            int categoryImageId = R.drawable.flag_round_0;
            categoryText.setText(getCtg2Nm(category));
            if(category.equals("selfie")) {
                categoryImageId = R.drawable.ic_feed_category_selfie;
            } else if(category.equals("food")) {
                categoryImageId = R.drawable.ic_feed_category_small_food;
            } else if(category.equals("place")) {
                categoryImageId = R.drawable.ic_feed_category_place;
            } else if(category.equals("style")) {
                categoryImageId = R.drawable.ic_feed_category_style;
            } else if(category.equals("stuff")) {
                categoryImageId = R.drawable.ic_feed_category_stuff;
            } else if(category.equals("play")) {
                categoryImageId = R.drawable.ic_feed_category_play;
            } else if(category.equals("humor")) {
                categoryImageId = R.drawable.ic_feed_category_humor;
            } else if(category.equals("hobby")) {
                categoryImageId = R.drawable.ic_feed_category_hobby;
            }
            categoryImage.setImageResource(categoryImageId);
        }

        // Style vote category
        setFeedVoteResult(mData, llFeedStyleVoteLike, llFeedStyleVoteHate, llFeedStyleVoteTemp, tvFeedStyleVoteLikeText, tvFeedStyleVoteHateText, rlFeedStyleVoteResultPanel, tvFeedStyleVoteResultLikeText, tvFeedStyleVoteResultHateText);

        // Voting exists only for "selfie" posts with at least one image. This comparison is
        // case-sensitive, unlike the lowercased icon check above.
        if ("selfie".equals(mData.getCtg2())) {
            if (!Utils.isNull(mData.getImg())) {
                // style vote
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 50 px right margin on the share button leaves room for the vote count. The
                // branches that hide voting set it back to 0.
                params.rightMargin = 50;

                shareButton.setLayoutParams(params);
                voteIcon.setVisibility(View.VISIBLE);
                voteCountTextView.setVisibility(View.VISIBLE);

                // vote
                if (mData.getVoteYn().equals("Y")) {
                    voteIcon.setImageResource(R.drawable.ic_vote);
                    voteCountTextView.setTextColor(getResources().getColor(R.color.feed_count));
                } else {
                    voteIcon.setImageResource(R.drawable.ic_vote_off);
                    voteCountTextView.setTextColor(getResources().getColor(R.color.feed_count));
                }
                // Builds a comma-separated list of SQL-quoted names for the dbHelper queries.
                // sqlEscapeString wraps each name in single quotes and doubles any inner quote, so
                // "a.jpg,b'c.jpg" becomes 'a.jpg','b''c.jpg'.
                String[] split = mData.getImg().split(",");
                String temp = "";
                for (int j=0; j<split.length; j++) {
                    temp += DatabaseUtils.sqlEscapeString(split[j]);
                    if (j != split.length - 1) {
                        temp += ",";
                    }
                }

                Vote feedVoteData = new Vote();
                feedVoteData.setBbsSeq(mData.getBbsSeq());

                // A single image shows likes plus hates, so 3 likes and 2 hates give "5 Votes".
                // Multiple images ask the local store for the total across the quoted image list.
                if (split.length == 1) {
                    voteCountTextView.setText(Integer.toString(mData.getLikeCnt() + mData.getHateCnt()) + " Votes");
                }else {
                    int feedVoteTotalCnt = AppController.dbHelper.loadVoteTotalCntData(feedVoteData, temp);
                    voteCountTextView.setText(Integer.toString(feedVoteTotalCnt) + " Votes");
                }
                String[] arr = mData.getImg().split(",");
                if (arr.length == 1) {
                    // Single-image post: the like and hate bar is shown and the multi-image block
                    // is hidden.
                    llFeedStyleVoteContainer.setVisibility(View.VISIBLE);
                    llFeedStyleVotesContainer.setVisibility(View.GONE);
                    llFeedStyleVoteLike.setVisibility(View.VISIBLE);
                    llFeedStyleVoteHate.setVisibility(View.VISIBLE);
                    llFeedStyleVoteLike.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The voted flag is read from the local row, not from mData. voteClick
                            // marks that row as voted on success, so further taps after a vote
                            // send nothing.
                            Bbs dbFeedData = AppController.dbHelper.loadFeed(mData.getBbsSeq());
                            if (dbFeedData.getVoteYn().equals("N")) {
                                voteClick(mData, "Y", llFeedStyleVoteLike, llFeedStyleVoteHate, llFeedStyleVoteTemp);
                            }
                        }
                    });
                    llFeedStyleVoteHate.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bbs dbFeedData = AppController.dbHelper.loadFeed(mData.getBbsSeq());
                            if (dbFeedData.getVoteYn().equals("N")) {
                                voteClick(mData, "N", llFeedStyleVoteLike, llFeedStyleVoteHate, llFeedStyleVoteTemp);
                            }
                        }
                    });
                } else {
                    // multiple vote
                    if (mData.getVotePossibleYn().equals("Y")) {
                        llFeedStyleVotesContainer.setVisibility(View.VISIBLE);
                    } else {
                        llFeedStyleVotesContainer.setVisibility(View.GONE);
                    }
                    Bbs dbFeedData = AppController.dbHelper.loadFeed(mData.getBbsSeq());

                    // Before voting, the block offers the gallery button. After voting, it offers
                    // the result button and the result graph is built below.
                    if (mData.getVoteYn().equals("N")) {
                        llFeedStyleVotesVote.setVisibility(View.VISIBLE);
                        llFeedStyleVotesResult.setVisibility(View.GONE);
                    } else {
                        llFeedStyleVotesVote.setVisibility(View.GONE);
                        llFeedStyleVotesResult.setVisibility(View.VISIBLE);

                        // 결과 값 그래프 ==========================================================
                        int selfieCnt = mData.getImg().split(",").length;
                        if (!Utils.isNull(mData.getCoverImg())) { selfieCnt -= 1; }

                        View listItem = AppController.coreViews.getFeedVoteResult(selfieCnt);

                        LinearLayout voteWrap = (LinearLayout)listItem.findViewById(R.id.feed_vote_wrap);

                        // dp -> pixel
                        final int dp = 44;
                        Resources r = getResources();
                        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());


                        if (!Utils.isNull(mData.getImg())) {
                            String[] voteImgArray = mData.getImg().split(",");
                            // This path is already inside the branch for more than one image, so
                            // only the loop below runs.
                            if (voteImgArray.length == 1) {    // single
                            } else {    // image array
                                for (int i = 0; i < voteImgArray.length; i++) {
                                    LinearLayout innerLayout = new LinearLayout(getApplicationContext());
                                    // Vertical setting
                                    innerLayout.setOrientation(LinearLayout.VERTICAL);
                                    innerLayout.setGravity(Gravity.CENTER);
                                    // set padding
                                    innerLayout.setPadding(7, 10, 7, 20);

                                    // 투표 값을 보고 명수를 판단한다.
                                    // collection count
                                    String[] voteSplit = mData.getImg().split(",");
                                    String voteTemp = "";
                                    for (int j = 0; j < voteSplit.length; j++) {
                                        voteTemp += DatabaseUtils.sqlEscapeString(voteSplit[j]);
                                        if (j != voteSplit.length - 1) {
                                            voteTemp += ",";
                                        }
                                    }
                                    // Looks up the stored tally for this image. An image with no
                                    // stored row gets no column.
                                    Vote voteQuery = new Vote();
                                    voteQuery.setBbsSeq(mData.getBbsSeq());
                                    voteQuery.setVoteImgNm(arr[i]);

                                    Vote vote = AppController.dbHelper.loadVoteData(voteQuery);

                                    if (vote != null) {
                                        // 현재 내가 있는 Rank
                                        int feedVoteRank = AppController.dbHelper.loadVoteRankData(vote, voteTemp);
                                        // 나의 TOTAL 수
                                        int feedVoteTotalCnt = AppController.dbHelper.loadVoteTotalCntData(vote, voteTemp);
                                        // 나의 득표 수
                                        int feedVoteCnt = vote.getVoteCnt();
                                        // count
                                        long proportion = Math.round((((double) feedVoteCnt / (double) feedVoteTotalCnt) * 100));

                                        // % set display setting
                                        TextView tv = new TextView(getApplicationContext());
                                        // layout for wrap view
                                        LinearLayout.LayoutParams voteLayout = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT
                                        );
                                        voteLayout.setMargins(0, 0, 0, 40);
                                        tv.setLayoutParams(voteLayout);

                                        String perText;
                                        // Shares from 1 to 9 are padded to two digits, so 7
                                        // becomes "07%". Zero stays "0%" and 100 stays "100%".
                                        if (proportion != 0) {
                                            perText = (proportion < 10) ? "0" + proportion : Long.toString(proportion);
                                        } else {
                                            perText = proportion + "";
                                        }
                                        perText = perText + "%";
                                        tv.setText(perText);
                                        tv.setTextColor(getResources().getColor(R.color.default_text));
                                        tv.setTextSize(16);
                                        tv.setTypeface(null, Typeface.BOLD);

                                        innerLayout.addView(tv);

                                        // Each column is 300 px tall. The coloured bar takes
                                        // proportion × 3 px and the filler above it takes the
                                        // rest, so 38% gives a 114 px bar under a 186 px filler.
                                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                300
                                        );
                                        // 각각에 마진 설정
                                        param.setMargins(0, 0, 0, 40);

                                        LinearLayout view_wrap = new LinearLayout(getApplicationContext());
                                        view_wrap.setOrientation(LinearLayout.VERTICAL);
                                        view_wrap.setLayoutParams(param);

                                        LinearLayout bar = new LinearLayout(getApplicationContext());
                                        bar.setLayoutParams(new LinearLayout.LayoutParams(
                                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                                        (int) (proportion * 3)
                                        ));

                                        // count setting
                                        if (proportion != 0) {
                                            // The colour follows rank: first is red, with a
                                            // full-height variant at exactly 100%, second is dark
                                            // blue and the rest are grey. A zero share uses the
                                            // default drawable.
                                            if (feedVoteRank == 1) {
                                                // 1등
                                                if (proportion == 100) {
                                                    bar.setBackgroundResource(R.drawable.vote_graph_red_new_full);
                                                } else {
                                                    bar.setBackgroundResource(R.drawable.vote_graph_red_new);
                                                }

                                            } else if (feedVoteRank == 2) {
                                                // 2등
                                                bar.setBackgroundResource(R.drawable.vote_graph_dark_blue_new);
                                            } else {
                                                bar.setBackgroundResource(R.drawable.vote_graph_gray_new);
                                            }
                                        } else {
                                            bar.setBackgroundResource(R.drawable.vote_graph_default_new);
                                        }

                                        LinearLayout default_view = new LinearLayout(getApplicationContext());
                                        default_view.setLayoutParams(new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                (int) (300 - (proportion * 3))
                                        ));
                                        default_view.setBackgroundResource(R.drawable.vote_graph_background);

                                        // This second assignment replaces the background set just
                                        // above. The filler gets the full variant when the share
                                        // is zero, because the bar then has no height.
                                        if (proportion == 0) {
                                            default_view.setBackgroundResource(R.drawable.vote_graph_default_new_full);
                                        } else {
                                            default_view.setBackgroundResource(R.drawable.vote_graph_default_new);
                                        }

                                        // add background
                                        view_wrap.addView(default_view);
                                        view_wrap.addView(bar);

                                        innerLayout.addView(view_wrap);

                                        CircularImageView circleView = new CircularImageView(getApplicationContext());
                                        circleView.setLayoutParams(
                                                new LinearLayout.LayoutParams(px, px)
                                        );
                                        circleView.setAdjustViewBounds(true);
                                        circleView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        circleView.setBackgroundResource(R.color.transparent);

                                        String mUrl = "https://feedapp.example/files/feed/" + arr[i];
                                        // Volley can call back first with no bitmap before the
                                        // image arrives, so only a non-null bitmap is drawn. Load
                                        // errors leave the thumbnail empty.
                                        imageLoader.get(mUrl, new ImageLoader.ImageListener() {
                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                                                Bitmap bitmap = imageContainer.getBitmap();
                                                if (bitmap != null) {
                                                    RoundedAvatarDrawable rd = new RoundedAvatarDrawable(bitmap);
                                                    circleView.setImageDrawable(rd);
                                                }
                                            }

                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                            }
                                        });

                                        innerLayout.addView(circleView);

                                        // The cover image is left out of the graph, matching the
                                        // reduced column count passed to coreViews.
                                        if (!Utils.isNull(mData.getCoverImg())) {
                                            if (!mData.getCoverImg().equalsIgnoreCase(arr[i])) {
                                                voteWrap.addView(innerLayout);
                                            }
                                        } else {
                                            voteWrap.addView(innerLayout);
                                        }
                                    }
                                    // ======================================================================
                                }
                            }
                        }

                        // The finished graph goes after the image items in the same container.
                        feedImagesContaner.addView(listItem);

                    }

                    // 다중 투표 터치 이벤트 Vote
                    voteCountLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the in-memory voted flag. Unvoted users go to the gallery,
                            // whose result returns through REQ_CODE_SELECT_VOTE_GALLERY_NEW. Voted
                            // users are scrolled to the right end instead.
                            if (mData.getVoteYn().equals("N")) {
                                // 투표 화면으로 이동
                                Intent intent = new Intent(getApplicationContext(), CustomVoteGalleryActivity.class);
                                // The gallery receives the image names, the sequence and the whole
                                // post. onActivityResult expects the chosen name under
                                // PARAM_STYLE_VOTE_IMG and the post under PARAM_FEED_ITEM.
                                intent.putExtra("PARAM_STYLE_MULTIPLE_VOTE", mData.getImg().split(","));
                                intent.putExtra("PARAM_FEED_SEQ", mData.getBbsSeq());
                                intent.putExtra("PARAM_FEED_ITEM", mData);
                                startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW);
                            } else {
                                hsFeedImageScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                            }
                        }
                    });

                    // 다중 투표 터치 이벤트 Vote
                    llFeedStyleVotesVote.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 투표 화면으로 이동
                            Intent intent = new Intent(getApplicationContext(), CustomVoteGalleryActivity.class);
                            intent.putExtra("PARAM_STYLE_MULTIPLE_VOTE", mData.getImg().split(","));
                            intent.putExtra("PARAM_FEED_SEQ", mData.getBbsSeq());
                            intent.putExtra("PARAM_FEED_ITEM", mData);
                            startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_VOTE_GALLERY_NEW);
                        }
                    });

                    // 다중 투표 터치 이벤트 Result
                    llFeedStyleVotesResult.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            hsFeedImageScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    });
                    // The single-image bar is hidden for multi-image posts.
                    llFeedStyleVoteContainer.setVisibility(View.GONE);
                }
            } else {
                // A selfie without images shows no vote controls, and the share button loses its
                // extra margin.
                llFeedStyleVoteContainer.setVisibility(View.GONE);
                voteIcon.setVisibility(View.GONE);
                voteCountTextView.setVisibility(View.GONE);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 0;
                shareButton.setLayoutParams(params);
            }
        } else {
            // Posts that are not selfies never show vote controls.
            llFeedStyleVoteContainer.setVisibility(View.GONE);
            voteIcon.setVisibility(View.GONE);
            voteCountTextView.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 0;
            shareButton.setLayoutParams(params);
        }
    }

    @Override
    public void onBackPressed() {
        // Puts the current post and its list position in the result before finishing, so the
        // caller can refresh that row. The slide-out plays as the screen closes.
        Intent intent = new Intent();
        intent.putExtra("PARAM_FEED_ITEM", mData);
        intent.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);

        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, R.anim.slide_out_to_right);
    }

    private ImageLoader.ImageListener profileImageListener(final ImageView profileImageView) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                // Volley may call back with no bitmap before the image arrives, so only a real
                // bitmap replaces the placeholder. Errors keep it.
                if (imageContainer.getBitmap() != null) {
                    RoundedAvatarDrawable rd = new RoundedAvatarDrawable(imageContainer.getBitmap());
                    profileImageView.setImageDrawable(rd);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        };
    }

    /**
     * Volley Response Listener
     */
    Response.Listener<JSONObject> getDataSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The envelope's result object is parsed into a Bbs with Gson and replaces mData. A
            // post flagged as deleted ("Y") is neither cached nor drawn. The loading dialog is
            // closed in every case.
            RESTResult result = Utils.getResponse(response);
            Bbs payload = new Gson().fromJson(result.getResultObject().toString(), Bbs.class);
            mData = payload;
            if(mData != null && !"Y".equals(mData.getDelYn())) {
                AppController.dbHelper.saveFeed(payload);
                setData();
            }
            onLoadingHide();
        }
    };

    Response.Listener<JSONArray> commentListListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            // Appends each comment to the shared list. An item that cannot be read is printed and
            // skipped, and the rest still load.
            for (int i=0; i<response.length(); i++) {
                try {
                    mDataList.add(new Gson().fromJson(response.getJSONObject(i).toString(), Comment.class));
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                }
            }
            mCommentAdapter.notifyDataSetChanged();
        }
    };

    Response.Listener<JSONArray> commentListResetListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            // Clears the list and refills it, then sets the post's comment count to the new list
            // size. That count overrides any local increment or decrement made before the reload.
            mDataList.clear();
            for (int i=0; i<response.length(); i++) {
                try {
                    mDataList.add(i, new Gson().fromJson(response.getJSONObject(i).toString(), Comment.class));
                } catch (JSONException e) {
                    System.out.println(e.getMessage());
                }
            }
            mData.setCmtCnt(mDataList.size());
            commentCountTextView.setText(mData.getCmtCnt() + "");

            mCommentAdapter.notifyDataSetChanged();

            if (isCommentSubmit) {
                // The adapter count equals the comment count. With the header at position 0, that
                // number is the last comment's list position: with 5 comments, comments sit at
                // positions 1 to 5 and the scroll goes to 5.
                commentListView.smoothScrollToPosition(mCommentAdapter.getCount());
                isCommentSubmit = !isCommentSubmit;
            }
            // The recounted post is cached, the combined count is redrawn, and the comment icon is
            // switched on or off depending on whether the member wrote any of the reloaded
            // comments.
            AppController.dbHelper.saveFeed(mData);

            // some it count
            int someItCount = mData.getHeartCnt() + mData.getCmtCnt();
            if (someItCount > 0) {
                someItTextView.setText(getString(R.string.some_it_count) + " " + someItCount);
                someItLayout.setVisibility(View.VISIBLE);
            } else {
                someItLayout.setVisibility(View.GONE);
            }

            commentOnCheck();
        }
    };

    Response.Listener<JSONArray> successVoteListener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            android.util.Log.v("HTTP", "body is " + response.toString());
            LinkedList<Vote> resultData = new LinkedList<Vote>();
            // Each tally is parsed and stored in the local store, where setData reads it for the
            // graph. The parsed list is not used further here.
            for (int i=0; i<response.length(); i++) {
                try {
                    Vote temp = new Gson().fromJson(response.getJSONObject(i).toString(), Vote.class);
                    resultData.add(temp);
                    AppController.dbHelper.saveFeedVote(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by most requests in this class. It restores the submit button, removes the
            // spinner view and closes the loading dialog, whichever request failed. Removing a
            // view that is not attached has no effect.
            commentSubmitButton.setVisibility(View.VISIBLE);
            commentLoadingLayout.removeView(mLoadingView);
            onLoadingHide();
        }
    };

    /**
     * Event Listener
     */
    // Title
    // back button - Title
    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same result intent and slide-out as onBackPressed.
            Intent intent = new Intent();
            intent.putExtra("PARAM_FEED_ITEM", mData);
            intent.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0, R.anim.slide_out_to_right);
        }
    };

    AdapterView.OnItemLongClickListener commentListLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            // skip the header and footer rows
            if (position > 0 && position - 1 < mDataList.size()) {
                Comment item = mDataList.get(position - 1);
                // The member's own comments open the edit and delete sheet. Other people's
                // comments open the report-only sheet.
                if (item.getMbrSeq() == AppController.coreLogic.getMemberSeq()) {
                    getDialogMyComment(position - 1, item);
                } else {
                    getDialogOtherComment(position - 1, item.getCmtSeq());
                }
            }

            return false;
        }
    };
    AdapterView.OnItemClickListener listviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Builds "@nick " from the tapped row's nickname view. It is applied only when the
            // input is empty, so text the user has already typed is never replaced.
            String comment = "@" + ((TextView) view.findViewById(R.id.tv_comment_nickname)).getText().toString() + " ";
            if(Utils.isNull(commentInputEditText.getText().toString())) {
                commentInputEditText.setText(span(comment));
                Editable etext = commentInputEditText.getText();
                // The cursor is moved after the prefill. The focus listener puts it back at the
                // end whenever the field regains focus, and then the keyboard is raised.
                Selection.setSelection(etext, etext.length());
                commentInputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            commentInputEditText.setSelection(etext.length());
                        }
                    }
                });
                commentInputEditText.requestFocus();
                showKeyboard();
            }
        }

    };

    // like count text click -> liked users list
    View.OnClickListener likeCountTextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the list of members who liked this post, using its sequence.
            Intent intent = new Intent(FeedViewActivity.this, FeedLikeActivity.class);
            intent.putExtra("PARAM_FEED_SEQ", mData.getBbsSeq());
            startActivity(intent);
        }
    };

    // comment submit button listener
    View.OnClickListener commentSubmitButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String content = commentInputEditText.getText().toString();

            // Empty input only shows a toast and sends nothing.
            if(Utils.isNull(content)) {
                Toast.makeText(
                    getApplicationContext(),
                    getString(R.string.error_required_comment),
                    Toast.LENGTH_SHORT
                ).show();

                return;
            }

            // The submit button is hidden and the spinner shown until the response or
            // errorListener restores them, so the button cannot be pressed again while a post is
            // pending.
            commentSubmitButton.setVisibility(View.GONE);
            commentLoadingLayout.addView(mLoadingView);

            JSONObject params = new JSONObject();
            try {
                // The author comes from coreLogic.getMemberSeq, unlike the like and vote requests,
                // which read the stored preference.
                params.put("regMbrSeq", AppController.coreLogic.getMemberSeq());
                params.put("bbsSeq", mData.getBbsSeq());
                params.put("cont", content);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.feedapp.example/feed/some/comment/create",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // On any successful HTTP response, the keyboard is closed, the input
                        // cleared and the comment icon switched on. isCommentSubmit is set before
                        // the reload so that the reload scrolls to the new comment.
                        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(commentInputEditText.getWindowToken(), 0);
                        commentInputEditText.setText("");

                        mData.setCmtYn("Y");
                        commentOn();
                        isCommentSubmit = true;
                        getCommentDataReload();

                        commentSubmitButton.setVisibility(View.VISIBLE);
                        commentLoadingLayout.removeView(mLoadingView);
                    }
                },
                errorListener
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return AppController.coreLogic.createBasicAuthHeader();
                }
            };

           AppController.getInstance().addToRequestQueue(jsObjRequest);
        }
    };

    // more button listener
    private View.OnClickListener optionButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The author sees modify and delete. Anyone else sees report, block and hide.
            if(mData.getRegMbrSeq() == AppController.coreLogic.getMemberSeq()) {
                getDialogMyFeed();
            } else {
                getDialogOtherFeed();
            }
        }
    };

    private View.OnClickListener shareButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the first image name is shared: "a.jpg,b.jpg" gives "a.jpg".
            String img = mData.getImg();

            if (!Utils.isNull(img)) {
                String[] split = img.split(",");
                if (split.length != 0) {
                    img = split[0];
                }
            }
            String ogTagUrl = "https://feedapp.example/share/home.do?seq=&img=" + img + "&url=" + "https://feedapp.example/files/feed/" + img;
            // The dialog opens at once with the long link; the short one takes its place when the
            // task answers.
            final String[] googlLink = {ogTagUrl};
            new Utils.GooglTask() {
                @Override
                protected void onPostExecute(String shortUrl) {
                    googlLink[0] = shortUrl;
                }
            }.execute(ogTagUrl);

            View dialogView = AppController.coreViews.getDialogShare();

            Button messageButton = (Button) dialogView.findViewById(R.id.share_message_button);
            Button emailButton = (Button) dialogView.findViewById(R.id.share_email_button);
            Button facebookButton = (Button) dialogView.findViewById(R.id.share_facebook_button);
            Button twitterButton = (Button) dialogView.findViewById(R.id.share_twitter_button);
            Button moreButton = (Button) dialogView.findViewById(R.id.share_more_button);

            messageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type strings are matched in lowercase against package and activity names
                    // in initShareIntent.
                    initShareIntent("mms", googlLink[0]);
                }
            });

            emailButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initShareIntent("mail", googlLink[0]);
                }
            });

            facebookButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initShareIntent("facebook", googlLink[0]);
                }
            });

            twitterButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initShareIntent("twitter", googlLink[0]);
                }
            });

            moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no type, the system chooser lists every matching app. Only this button
                    // closes the share dialog.
                    initShareIntent(null, googlLink[0]);
                    customDialog.dismiss();
                }
            });

            customDialog = new CustomDialog(FeedViewActivity.this, dialogView);
            customDialog.show();
        }
    };

    Handler mProgressHandler = new Handler() {

        // First animation phase. Each tick reads the panel width, hides the other side and widens
        // the chosen side by 40 px every 30 ms until it fills the panel. With a 600 px panel and a
        // 200 px start, that takes ten ticks. Then phase two starts after 100 ms with the same
        // type.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String type = (String)msg.obj;

            mTotalWidth = llFeedStyleVotePanel.getWidth();
            if (type.equals("Y")) {
                mLikeWidth = llFeedStyleVoteLike.getWidth();
                llFeedStyleVoteHate.setVisibility(View.GONE);

                mLikeWidth = mLikeWidth + 40;

                // Caps the width at the panel width so the last step never overshoots.
                if (mTotalWidth < mLikeWidth) {
                    mLikeWidth = mTotalWidth;
                }

                final int dp = 35;
                Resources r = getResources();
                // The bar height is 35 dp, converted to pixels on each tick.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(mLikeWidth, px);
                llFeedStyleVoteLike.setLayoutParams(llp);

                Message message = mProgressHandler.obtainMessage();
                message.obj = type;
                // Call Handler
                if (mLikeWidth < mTotalWidth) {
                    mProgressHandler.sendMessageDelayed(message, 30);
                } else {
                    // Messages from obtainMessage carry what = 0, so this clears any pending tick
                    // before handing over to the second handler.
                    mProgressHandler.removeMessages(0);
                    mProgressHandler2.sendMessageDelayed(message, 100);
                }


            } else if (type.equals("N")) {
                // Same as the "Y" branch, applied to the hate side.
                mHateWidth = llFeedStyleVoteHate.getWidth();
                llFeedStyleVoteLike.setVisibility(View.GONE);

                mHateWidth = mHateWidth + 40;

                if (mTotalWidth < mHateWidth) {
                    mHateWidth = mTotalWidth;
                }

                final int dp = 35;
                Resources r = getResources();
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(mHateWidth, px);
                llFeedStyleVoteHate.setLayoutParams(llp);

                Message message = mProgressHandler.obtainMessage();
                message.obj = type;
                // Call Handler
                if (mHateWidth < mTotalWidth) {
                    mProgressHandler.sendMessageDelayed(message, 30);
                } else {
                    mProgressHandler.removeMessages(0);
                    mProgressHandler2.sendMessageDelayed(message, 100);
                }
            }
        }
    };


    Handler mProgressHandler2 = new Handler() {

        // Second phase. The hidden side comes back and its weight grows by one every 30 ms until
        // it reaches its percent, while the chosen side keeps 100 minus that weight. For a like
        // vote at 60 and 40, the hate weight goes from 1 to 40 and the like weight from 99 to 60
        // in 40 ticks. Then the result panel fades in.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String type = (String)msg.obj;

            final int dp = 35;
            Resources r = getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

            if (type.equals("Y")) {
                llFeedStyleVoteHate.setVisibility(View.VISIBLE);

                mHateWeight = mHateWeight + 1;
                mLikeWeight = 100 - mHateWeight;

                // Caps the growing weight at its target percent.
                if (mHatePercent < mHateWeight) {
                    mHateWeight = mHatePercent;
                }

                // 기본 값일경우(= 0) 처리
                if (mHatePercent == 0) {
                    mLikeWeight = 100;
                    llFeedStyleVoteTemp.setVisibility(View.GONE);
                } else {
                    llFeedStyleVoteTemp.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(
                        0,
                        px,
                        mLikeWeight);
                LinearLayout.LayoutParams hateParams = new LinearLayout.LayoutParams(
                        0,
                        px,
                        mHateWeight);
                llFeedStyleVoteLike.setLayoutParams(likeParams);
                llFeedStyleVoteHate.setLayoutParams(hateParams);

                // The loop continues until the growing weight reaches its percent.
                if (mHateWeight < mHatePercent) {
                    Message message = mProgressHandler.obtainMessage();
                    message.obj = type;
                    mProgressHandler2.sendMessageDelayed(message, 30);
                } else {
                    mProgressHandler2.removeMessages(0);

                    // One-second decelerating fade-in of the result panel. The labels then show
                    // each side's text followed by its percent, such as "(60%)".
                    AlphaAnimation aa = new AlphaAnimation(0,1);
                    aa.setInterpolator(new DecelerateInterpolator());
                    aa.setDuration(1000);

                    AnimationSet animSet = new AnimationSet(false);
                    animSet.addAnimation(aa);

                    rlFeedStyleVoteResultPanel.setAnimation(animSet);
                    rlFeedStyleVoteResultPanel.setVisibility(View.VISIBLE);

                    tvFeedStyleVoteResultLikeText.setText(getResources().getString(R.string.btn_txt_vote_like) + "(" + mLikePercent + "%)");
                    tvFeedStyleVoteResultHateText.setText(getResources().getString(R.string.btn_txt_vote_hate) + "(" + mHatePercent + "%)");
                }
            } else if (type.equals("N")) {
                // Same as the "Y" branch, with the roles of like and hate swapped.
                llFeedStyleVoteLike.setVisibility(View.VISIBLE);

                mLikeWeight = mLikeWeight + 1;
                mHateWeight = 100 - mLikeWeight;

                if (mLikePercent < mLikeWeight) {
                    mLikeWeight = mLikePercent;
                }

                // 기본 값일경우(= 0) 처리
                if (mLikePercent == 0) {
                    mHateWeight = 100;
                    llFeedStyleVoteTemp.setVisibility(View.GONE);
                } else {
                    llFeedStyleVoteTemp.setVisibility(View.VISIBLE);
                }

                LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(
                        0,
                        px,
                        mLikeWeight);
                LinearLayout.LayoutParams hateParams = new LinearLayout.LayoutParams(
                        0,
                        px,
                        mHateWeight);
                llFeedStyleVoteLike.setLayoutParams(likeParams);
                llFeedStyleVoteHate.setLayoutParams(hateParams);

                if (mLikeWeight < mLikePercent) {
                    Message message = mProgressHandler.obtainMessage();
                    message.obj = type;
                    mProgressHandler2.sendMessageDelayed(message, 30);
                } else {
                    mProgressHandler2.removeMessages(0);

                    AlphaAnimation aa = new AlphaAnimation(0,1);
                    aa.setInterpolator(new DecelerateInterpolator());
                    aa.setDuration(1000);

                    AnimationSet animSet = new AnimationSet(false);
                    animSet.addAnimation(aa);

                    rlFeedStyleVoteResultPanel.setAnimation(animSet);
                    rlFeedStyleVoteResultPanel.setVisibility(View.VISIBLE);

                    tvFeedStyleVoteResultLikeText.setText(getResources().getString(R.string.btn_txt_vote_like) + "(" + mLikePercent + "%)");
                    tvFeedStyleVoteResultHateText.setText(getResources().getString(R.string.btn_txt_vote_hate) + "(" + mHatePercent + "%)");
                }
            }
        }

    };

    /**
     * The viewer receives the full image list, the tapped index and the post sequence, so it can
     * open on the tapped image.
     */
    private View.OnClickListener imgOnClickListener(final String[] imgList, final int position){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // full screen image view
                Intent intentImg = new Intent(getApplicationContext(), FullScreenViewActivity.class);
                intentImg.putExtra("PARAM_FEED_IMAGE_LIST", imgList);
                intentImg.putExtra("PARAM_FEED_IMAGE_POSITION", position);
                intentImg.putExtra("PARAM_FEED_VIEW_DATA_BBS_SEQ", mData.getBbsSeq());
                startActivity(intentImg);
            }
        };
    }

    /**
     * Heart on click
     */
    private void heartClick() {
        // Toggles this member's like on the server. A result of 1 means now liked and adds one to
        // the count. Any other value, including a missing field read as 0, means unliked and
        // subtracts one. A count of 4 becomes 5 or 3. The combined count is refreshed to match.
        JSONObject params = new JSONObject();
        try {
            params.put("bbsSeq", mData.getBbsSeq());
            params.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
            Request.Method.POST,
            "https://api.feedapp.example/feed/some/like",
            params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    RESTResult result = Utils.getResponse(response);
                    JSONObject resultObject = result.getResultObject();

                    if (result.getSuccess().equals("true")) {
                        int resultInt = 0;
                        try {
                            resultInt = resultObject.getInt("result");
                        } catch (JSONException e) { }
                        if(resultInt == 1) {
                            mData.setHeartYn("Y");
                            heartOn();
                            int likeCount = mData.getHeartCnt() + 1;
                            heartCountTextView.setText(likeCount + "");
                            mData.setHeartCnt(likeCount);
                        } else {
                            mData.setHeartYn("N");
                            heartOff();
                            int likeCount = mData.getHeartCnt() - 1;
                            heartCountTextView.setText(likeCount + "");
                            mData.setHeartCnt(likeCount);
                        }

                        // some it count
                        int someItCount = mData.getHeartCnt() + mData.getCmtCnt();
                        if (someItCount > 0) {
                            someItTextView.setText(getString(R.string.some_it_count) + " " + someItCount);
                            someItLayout.setVisibility(View.VISIBLE);
                        } else {
                            someItLayout.setVisibility(View.GONE);
                        }
                    }

                    // ---- feed
                    AppController.dbHelper.updateHeartCount(mData);
                    getFeedHeartCount();
                }
            },
            errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

       AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void getFeedHeartCount() {
        // Reads the server's like count from the "count" field, with 0 when it is missing. It
        // updates only the text view and the local row, and mData keeps the count set in
        // heartClick.
        String reqUrl = MessageFormat.format("https://api.feedapp.example/feed/some/like/{0,number,#}", mData.getBbsSeq());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, reqUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult result;
                        JSONObject resultSet;
                        result = Utils.getResponse(response);
                        resultSet = result.getResultObject();
                        int totalCnt = 0;
                        try {
                            totalCnt = resultSet.getInt("count");
                        } catch (JSONException e) {

                        }
                        Bbs feedServerData = new Bbs();
                        feedServerData.setBbsSeq(mData.getBbsSeq());
                        feedServerData.setHeartCnt(totalCnt);

                        heartCountTextView.setText(feedServerData.getHeartCnt()+"");

                        // ---- feed
                        AppController.dbHelper.updateHeartCount(feedServerData);
                    }
                },
                errorListener
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void getDialogMyFeed() {
        // Owner sheet. Modify opens the edit form, whose result returns through
        // REQ_CODE_FEED_EDIT_FORM. Delete swaps the sheet for a confirm dialog whose confirm
        // button runs feedDelete.
        View dialogView = AppController.coreViews.getDialogMyFeed();
        optionDialog = new CustomDialog(this, dialogView);
        optionDialog.setCanceledOnTouchOutside(true);

        // modify button click event
        Button mButtonModify = (Button) dialogView.findViewById(R.id.dialog_feed_modify);
        mButtonModify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // modify feed
                Intent feedEditIntent = new Intent(FeedViewActivity.this, FeedEditFormActivity.class);
                feedEditIntent.putExtra("PARAM_FEED_ITEM", mData);
                feedEditIntent.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);
                startActivityForResult(feedEditIntent, RequestCode.REQ_CODE_FEED_EDIT_FORM);

                // close the option dialog
                if(optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }
            }
        });

        // delete button click event
        Button mButtonDelete = (Button) dialogView.findViewById(R.id.dialog_feed_delete);
        mButtonDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // feed delete confirm dialog
                String titleText = getApplicationContext().getString(R.string.dialog_title_delete);
                String messageText = getApplicationContext().getString(R.string.dialog_message_delete);
                // Of the two listeners, the first runs the delete and the second only dismisses.
                customDialog = new CustomDialog(
                    FeedViewActivity.this,
                    titleText,
                    messageText,
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            feedDelete();
                        }
                    },
                    getApplicationContext().getString(R.string.dialog_button_delete),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                        }
                    }
                );

                // close the option dialog
                if(optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }

                // open the confirm dialog
                customDialog.show();
            }
        });

        // cancel button click event
        Button mButtonCancel = (Button) dialogView.findViewById(R.id.dialog_feed_cancel);
        mButtonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }

    private void getDialogOtherFeed() {
        // Stores the current post in AppController.globals before the sheet is built. Each option
        // button gets its own confirm dialog from the factory methods below.
        AppController.globals.setBbs(mData);

        View dialogView = AppController.coreViews.getDialogOtherFeed();
        optionDialog = new CustomDialog(this, dialogView);
        optionDialog.setCanceledOnTouchOutside(true);

        // set buttons
        Button btnReport, btnBlock, btnHide, btnCancel;
        btnReport = (Button) dialogView.findViewById(R.id.dialog_other_feed_report);
        btnBlock = (Button) dialogView.findViewById(R.id.dialog_other_feed_block);
        btnHide = (Button) dialogView.findViewById(R.id.dialog_other_feed_hide);
        btnCancel = (Button) dialogView.findViewById(R.id.dialog_other_feed_cancel);

        // block button click event
        btnBlock.setOnClickListener(optionBlockOnClickListener());
        // report button click event
        btnReport.setOnClickListener(optionReportOnClickListener());
        // hide button click event
        btnHide.setOnClickListener(optionHideOnClickListener());
        // cancel button click event
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }

    // 내 댓글
    private void getDialogMyComment(final int pos, final Comment comment) {
        // Reuses the owner sheet layout for a comment. pos is the mDataList index and travels with
        // the edit intent and to commentDelete.
        View dialogView = AppController.coreViews.getDialogMyFeed();
        optionDialog = new CustomDialog(this, dialogView);
        optionDialog.setCanceledOnTouchOutside(true);

        // modify button click event
        Button mButtonModify = (Button) dialogView.findViewById(R.id.dialog_feed_modify);
        // delete button click event
        Button mButtonDelete = (Button) dialogView.findViewById(R.id.dialog_feed_delete);
        // cancel button click event
        Button mButtonCancel = (Button) dialogView.findViewById(R.id.dialog_feed_cancel);

        mButtonModify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // modify comment
                Intent commentEditIntent = new Intent(FeedViewActivity.this, CommentEditFormActivity.class);
                commentEditIntent.putExtra("PARAM_FEED_COMMENT_VIEW_DATA", comment);
                commentEditIntent.putExtra("PARAM_FEED_COMMENT_VIEW_POSITION", pos);
                // onActivityResult reads the position and the edited comment back under these same
                // keys.
                startActivityForResult(commentEditIntent, RequestCode.REQ_CODE_COMMENT_EDIT_FORM);

                // close the option dialog
                optionDialog.dismiss();
            }
        });

        mButtonDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // comment delete confirm dialog
                String titleText = getApplicationContext().getString(R.string.dialog_title_delete);
                String messageText = getApplicationContext().getString(R.string.dialog_message_delete);
                customDialog = new CustomDialog(
                    FeedViewActivity.this,
                    titleText,
                    messageText,
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            commentDelete(pos, comment.getCmtSeq());
                        }
                    },
                    getApplicationContext().getString(R.string.dialog_button_delete),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customDialog.dismiss();
                        }
                    }
                );

                // close the option dialog
                if(optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }

                // open the confirm dialog
                customDialog.show();
            }
        });

        mButtonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }

            }
        });

        optionDialog.show();
    }

    // 다른사람 댓글
    private void getDialogOtherComment(final int pos, final int seq) {
        // Reuses the other-feed layout but hides block and hide, so only report and cancel remain
        // for another member's comment.
        View dialogView = AppController.coreViews.getDialogOtherFeed();
        optionDialog = new CustomDialog(this, dialogView);
        optionDialog.setCanceledOnTouchOutside(true);

        // set buttons
        Button btnReport, btnBlock, btnHide, btnCancel;
        btnReport = (Button) dialogView.findViewById(R.id.dialog_other_feed_report);
        btnBlock = (Button) dialogView.findViewById(R.id.dialog_other_feed_block);
        btnHide = (Button) dialogView.findViewById(R.id.dialog_other_feed_hide);
        btnCancel = (Button) dialogView.findViewById(R.id.dialog_other_feed_cancel);

        btnBlock.setVisibility(View.GONE);
        btnHide.setVisibility(View.GONE);

        // report button click event
        btnReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commentReport(pos, seq);
            }
        });

        // block button click event
        btnBlock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // hide button click event
        btnHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // cancel button click event
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.dismiss();
            }
        });

        optionDialog.show();
    }

    private void feedDelete() {
        // DELETE on the post's path. The reply is parsed straight into RESTResult, not through
        // Utils.getResponse. On success, the local row is removed and the activity finishes with
        // PARAM_FEED_DELETED so the caller can drop the row. Otherwise nothing changes on screen.
        String reqUrl = MessageFormat.format("https://api.feedapp.example/feed/some/{0,number,#}", mData.getBbsSeq());

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
            Request.Method.DELETE,
            reqUrl,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject json) {
                    RESTResult result = new Gson().fromJson(json.toString(), RESTResult.class);
                    if(result.getSuccess().equals("true")) {
                        AppController.dbHelper.deleteFeed(mData.getBbsSeq());
                        // close the confirm dialog
                        if(customDialog.isShowing()) {
                            customDialog.dismiss();
                        }

                        // return to the caller with the changes
                        Intent mIntent = new Intent();
                        mIntent.putExtra("PARAM_FEED_ITEM", mData);
                        mIntent.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);
                        mIntent.putExtra("PARAM_FEED_DELETED", true);

                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                }
            },
            errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

       AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private OnClickListener optionBlockOnClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // block confirm dialog
                String titleText = getString(R.string.dialog_title_block);
                // Confirm dialog whose confirm button runs feedUserBlock. It replaces the option
                // sheet on screen.
                String messageText = getString(R.string.dialog_message_block);
                customDialog = new CustomDialog(
                    FeedViewActivity.this,
                    titleText,
                    messageText,
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            feedUserBlock();
                        }
                    },
                    getString(R.string.dialog_button_block),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                        }
                    }
                );

                // close the option dialog
                if(optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }

                // open the confirm dialog
                customDialog.show();
            }
        };
    }

    private OnClickListener optionReportOnClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // report dialog
                View reportDialogView = AppController.coreViews.getDialogMegaphoneReport();
                final Spinner mSpinner = (Spinner) reportDialogView.findViewById(R.id.dialog_report_spinner);
                String titleText = getString(R.string.dialog_title_report);
                customDialog = new CustomDialog(
                    FeedViewActivity.this,
                    titleText,
                    reportDialogView,
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            long position = mSpinner.getSelectedItemId();
                            String selectedText = (String) mSpinner.getSelectedItem();

                            feedReport(position, selectedText);
                        }
                    },
                    getString(R.string.dialog_button_report),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                        }
                    }
                );

                // close the option dialog
                if(optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }

                // open the report dialog
                customDialog.show();
            }
        };
    }

    private OnClickListener optionHideOnClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // hide confirm dialog
                String titleText = getString(R.string.dialog_title_hide);
                String messageText = getString(R.string.dialog_message_hide);
                customDialog = new CustomDialog(
                    FeedViewActivity.this,
                    titleText,
                    messageText,
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            feedHide();
                        }
                    },
                    getString(R.string.dialog_button_hide),
                    new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                        }
                    }
                );

                // close the option dialog
                if(optionDialog.isShowing()) {
                    optionDialog.dismiss();
                }

                // open the confirm dialog
                customDialog.show();
            }
        };
    }

    private void feedReport(long kind, String memo) {
        // Posts the report with kind and memo. On success, a thank-you dialog opens, the local row
        // is deleted and the report dialog closes. The caller's result, which marks the post as
        // deleted, is set only when the thank-you button is tapped, and that tap also finishes the
        // activity.
        String reqUrl = MessageFormat.format("https://api.feedapp.example/feed/some/report/{0,number,#}", mData.getBbsSeq());
        JSONObject params = new JSONObject();
        try {
            params.put("bbsSeq", mData.getBbsSeq());
            params.put("kd", kind);
            params.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
            Request.Method.POST,
            reqUrl,
            params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    RESTResult result = Utils.getResponse(response);
                    if(result.getSuccess().equals("true")) {

                        // create thank you dialog
                        String titleText = getString(R.string.dialog_title_thankyou);
                        String messageText = getString(R.string.dialog_message_report_success);
                        successDialog = new CustomDialog(
                            FeedViewActivity.this,
                            titleText,
                            messageText,
                            new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    successDialog.dismiss();

                                    // return to the caller with the result
                                    Intent mIntent = new Intent();
                                    mIntent.putExtra("PARAM_FEED_ITEM", mData);
                                    mIntent.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);
                                    mIntent.putExtra("PARAM_FEED_DELETED", true);
                                    setResult(RESULT_OK, mIntent);
                                    finish();
                                }
                            },
                            getString(R.string.btn_ok)
                        );

                        // open thank you dialog
                        successDialog.show();

                        // feed
                        AppController.dbHelper.deleteFeed(mData.getBbsSeq());

                        // close the report dialog
                        if(customDialog.isShowing()) {
                            customDialog.dismiss();
                        }
                    }
                }
            },
            errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

       AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void feedUserBlock() {
        // Posts a block for this post. On success, dbHelper.deleteFeedUserBlock is called with the
        // post sequence and the activity finishes with PARAM_FEED_BLOCKED set.
        String reqUrl = MessageFormat.format("https://api.feedapp.example/feed/some/block/{0,number,#}", mData.getBbsSeq());
        JSONObject params = new JSONObject();
        try {
            params.put("bbsSeq", mData.getBbsSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
            Request.Method.POST,
            reqUrl,
            params,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    RESTResult result = Utils.getResponse(response);
                    if(result.getSuccess().equals("true")) {
                        AppController.dbHelper.deleteFeedUserBlock(mData.getBbsSeq());

                        // close the confirm dialog
                        if(customDialog.isShowing()) {
                            customDialog.dismiss();
                        }

                        // return to the caller with the result
                        Intent mIntent = new Intent();
                        mIntent.putExtra("PARAM_FEED_ITEM", mData);
                        mIntent.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);
                        mIntent.putExtra("PARAM_FEED_BLOCKED", true);
                        setResult(RESULT_OK, mIntent);
                        finish();
                    }
                }
            },
            errorListener
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

       AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void feedHide() {
        // Posts a hide request. On success, the local row is deleted and the activity finishes
        // with PARAM_FEED_HIDED so the caller can remove the row.
        String reqUrl = MessageFormat.format("https://api.feedapp.example/feed/some/hide/{0,number,#}", mData.getBbsSeq());
        JSONObject params = new JSONObject();
        try {
            params.put("bbsSeq", mData.getBbsSeq());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                reqUrl,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult result = Utils.getResponse(response);
                        if(result.getSuccess().equals("true")) {
                            AppController.dbHelper.deleteFeed(mData.getBbsSeq());

                            // close the confirm dialog
                            if(customDialog.isShowing()) {
                                customDialog.dismiss();
                            }

                            // return to the caller with the result
                            Intent mIntent = new Intent();
                            mIntent.putExtra("PARAM_FEED_ITEM", mData);
                            mIntent.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);
                            mIntent.putExtra("PARAM_FEED_HIDED", true);
                            setResult(RESULT_OK, mIntent);
                            finish();
                        }
                    }
                },
                errorListener
            ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void commentDelete(final int pos, int cmtSeq) {
        // Shows the loading dialog and sends DELETE for one comment. On success, the comment is
        // removed from the list at pos right away and the count drops by one, then the reload
        // replaces the list and sets the count from its size. Errors go to coreLogic's listener,
        // which is given the loading dialog.
        onLoadingShow();

        String reqUrl = MessageFormat.format("https://api.feedapp.example/feed/some/comment/{0,number,#}", cmtSeq);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.DELETE,
                reqUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        RESTResult result = new Gson().fromJson(json.toString(), RESTResult.class);
                        onLoadingHide();
                        if(result.getSuccess().equals("true")) {
                            // close the confirm dialog
                            if(customDialog.isShowing()) {
                                customDialog.dismiss();
                            }

                            // The local removal is visible at once. getCommentDataReload then
                            // confirms the list against the server.
                            mData.setCmtCnt(mData.getCmtCnt() - 1);
                            mDataList.remove(pos);
                            mCommentAdapter.notifyDataSetInvalidated();
                            mCommentAdapter.notifyDataSetChanged();
                            getCommentDataReload();
                        }
                    }
                },
                AppController.coreLogic.getErrorListener(loadingDialog)
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void commentReport(final int pos, final int seq) {
        // report dialog
        View reportDialogView = AppController.coreViews.getDialogMegaphoneReport();
        final Spinner mSpinner = (Spinner) reportDialogView.findViewById(R.id.dialog_report_spinner);
        String titleText = getString(R.string.dialog_title_report);
        customDialog = new CustomDialog(
                this,
                titleText,
                reportDialogView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLoadingShow();

                        long position = mSpinner.getSelectedItemId();
                        String selectedText = (String) mSpinner.getSelectedItem();

                        JSONObject params = new JSONObject();
                        try {
                            params.put("bbsSeq", mData.getBbsSeq());
                            params.put("cmtSeq", seq);
                            params.put("kd", position);
                            params.put("memo", selectedText);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                                Request.Method.POST,
                                "https://api.feedapp.example/feed/some/comment/report",
                                params,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        RESTResult result = Utils.getResponse(response);
                                        onLoadingHide();
                                        if(result.getSuccess().equals("true")) {
                                            // close the confirm dialog
                                            if(customDialog.isShowing()) {
                                                customDialog.dismiss();
                                            }

                                            mData.setCmtCnt(mData.getCmtCnt() - 1);
                                            mDataList.remove(pos);
                                            mCommentAdapter.notifyDataSetInvalidated();
                                            mCommentAdapter.notifyDataSetChanged();

                                            onLoadingHide();

                                            getCommentDataReload();
                                        }
                                    }
                                },
                                errorListener
                        ) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                return AppController.coreLogic.createBasicAuthHeader();
                            }
                        };

                        AppController.getInstance().addToRequestQueue(jsObjRequest);
                    }
                },
                getString(R.string.dialog_button_report),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(customDialog.isShowing()) {
                            customDialog.dismiss();
                        }
                    }
                }
        );

        // close the option dialog
        if(optionDialog.isShowing()) {
            optionDialog.dismiss();
        }

        // open the report dialog
        customDialog.show();
    }

    private void heartOn() {
        // Keeps mData's flag in step with the icon. On and off use the same count colour and
        // differ only in the icon drawable.
        mData.setHeartYn("Y");
        heartIcon.setImageResource(R.drawable.ic_heart);
        heartCountTextView.setTextColor(getResources().getColor(R.color.feed_count));
    }

    private void heartOff() {
        mData.setHeartYn("N");
        heartIcon.setImageResource(R.drawable.ic_heart_off);
        heartCountTextView.setTextColor(getResources().getColor(R.color.feed_count));
    }

    private void commentOn() {
        // Same pattern for the comment flag and icon.
        mData.setCmtYn("Y");
        commentIcon.setImageResource(R.drawable.ic_message);
        commentCountTextView.setTextColor(getResources().getColor(R.color.feed_count));
    }

    private void commentOff() {
        mData.setCmtYn("N");
        commentIcon.setImageResource(R.drawable.ic_message_off);
        commentCountTextView.setTextColor(getResources().getColor(R.color.feed_count));
    }

    private void commentOnCheck() {
        // The comment icon is on when at least one loaded comment belongs to the current member.
        // With comments from members 5, 9 and 12 and current member 9, it is on.
        boolean cmtOnCheck = false;
        for (int i=0; i<mDataList.size(); i++) {
            if (mDataList.get(i).getMbrSeq() == AppController.coreLogic.getMemberSeq()) {
                cmtOnCheck = true;
                break;
            }
        }
        if (cmtOnCheck) {
            commentOn();
        } else {
            commentOff();
        }
    }

    private String getCtg2Nm(String ctg2) {
        String temp;

        // Matches exact lowercase keys. Null, empty or unknown values, including differently cased
        // ones such as "Food", fall back to the generic category string.
        if(Utils.isNull(ctg2)) {
            temp = getString(R.string.btn_category);
        }else if(ctg2.equals("selfie")) {
            temp = getString(R.string.category_selfie);
        }else if(ctg2.equals("food")) {
            temp = getString(R.string.category_food);
        }else if(ctg2.equals("play")) {
            temp = getString(R.string.category_play);
        }else if(ctg2.equals("place")) {
            temp = getString(R.string.category_place);
        }else if(ctg2.equals("stuff")) {
            temp = getString(R.string.category_stuff);
        }else if(ctg2.equals("style")) {
            temp = getString(R.string.category_style);
        }else if(ctg2.equals("humor")) {
            temp = getString(R.string.category_humor);
        }else if(ctg2.equals("hobby")) {
            temp = getString(R.string.category_hobby);
        }else {
            temp = getString(R.string.btn_category);
        }
        return temp;
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Raises the soft keyboard for the comment box with no extra flags. It is called after
        // that box has been given focus.
        imm.showSoftInput( commentInputEditText, 0 );
    }

    public void goMainActivity() {

        Context mContext = getApplicationContext();
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        ComponentName cn;
        // Scans up to ten running tasks for one whose base activity has the short name
        // .activities.MainActivity. If one exists, this screen returns its result and finishes.
        // Otherwise MainActivity is started with CLEAR_TOP and this screen finishes without
        // setting a result.
        List runningTaskInfo = am.getRunningTasks(10);

        boolean isMainActivity = false;
        Iterator it = runningTaskInfo.iterator();
        while(it.hasNext()){
            cn = ((ActivityManager.RunningTaskInfo)it.next()).baseActivity;
            if(cn.getShortClassName().equals(".activities.MainActivity")){
                isMainActivity = true;
            }
        }

        if(isMainActivity){

            Intent mIntent = new Intent();
            mIntent.putExtra("PARAM_FEED_ITEM", mData);
            mIntent.putExtra("PARAM_FEED_ITEM_POSITION", mPosition);

            setResult(RESULT_OK, mIntent);
            finish();
        } else {
            Intent mIntent = new Intent(this, MainActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            finish();
        }
    }

    public void initShareIntent(String type, String googleUrl) {
        // Builds a plain-text share from Utils.getShareComment with the post text and the link.
        // When a type is given, the first app whose package or activity name contains it in
        // lowercase is pinned, so "mail" picks the first handler with "mail" in its name. No match
        // shows a toast and nothing is started. With no type, the chooser shows every handler.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareMessageUrl = Utils.getShareComment(mData.getCont(), googleUrl, getResources().getString(R.string.toss_msg_pic));

        shareIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessageUrl);

        // without a type the chooser shows every app
        boolean found = true;
        if (!Utils.isNull(type)) {
            found = false;
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    if (info.activityInfo.packageName.toLowerCase().contains(type) ||
                            info.activityInfo.name.toLowerCase().contains(type)) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        found = true;
                        break;
                    }
                }
            }
        }

        if (!found) {
            AppController.coreViews.showToast(getResources().getString(R.string.error_not_found_intent));
            return;
        }

        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.toss_to)));

    }

    /**
     * Clickable span drawn in bold green. A tap takes the span's text without its first character
     * and opens the profile preview for that nickname.
     */
    public class Mention extends ClickableSpan {
        Context context;
        TextPaint textPaint;

        public Mention(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds){
            // Keeps the paint and recolours it each time the span is drawn.
            textPaint = ds;
            textPaint.setColor(context.getResources().getColor(R.color.txt_green));
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void onClick(View widget) {
            TextView tv = (TextView) widget;
            Spanned s = (Spanned) tv.getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            // For a span over "@nick", the text from start + 1 to the end is "nick".
            String nickname = s.subSequence(start + 1, end).toString();

            Intent profileIntent = new Intent(FeedViewActivity.this, PeopleProfilePreviewActivity.class);
            profileIntent.putExtra("PARAM_NICKNAME", nickname);
            startActivity(profileIntent);
        }
    }

    /**
     * Clickable span drawn in orange. setData places one over each '#' word of the post text.
     */
    public class Hashtag extends ClickableSpan {
        Context context;
        TextPaint textPaint;

        public Hashtag(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds){
            textPaint = ds;
            textPaint.setColor(context.getResources().getColor(R.color.txt_orange));
        }

        @Override
        public void onClick(View widget) {
            TextView tv = (TextView) widget;
            Spanned s = (Spanned) tv.getText();
            int start = s.getSpanStart(this);
            int end = s.getSpanEnd(this);
            // For a span over "#food", the text from start + 1 to the end gives "food", which is
            // sent to the hashtag feed screen.
            String hashtag = s.subSequence(start + 1, end).toString();

            Intent intent = new Intent(FeedViewActivity.this, FeedHashtagsActivity.class);
            intent.putExtra("PARAM_HASHTAG", hashtag);
            startActivity(intent);
        }
    }

    private void voteClick(final Bbs feedData, final String type, final LinearLayout likeVoteTemp, final LinearLayout hateVoteTemp, final LinearLayout defaultTemp) {
        // Posts a like ("Y") or hate ("N") vote for a single-image post. On success, the post is
        // marked voted, the chosen count goes up by one and the local row is flagged. The
        // animation state is reset, the two percents are computed from the new totals and the
        // first animation phase starts after 100 ms. The three layout parameters are not read
        // here.
        JSONObject params = new JSONObject();
        try {
            params.put("bbsSeq", feedData.getBbsSeq());
            params.put("regMbrSeq", AppController.coreLogic.getPrefInt("PREF_MEMBER_SEQ"));
            params.put("voteResult", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST,
                "https://api.feedapp.example/feed/some/vote",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        RESTResult result;
                        JSONObject body;
                        try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
                            result = Utils.getResponse(response);
                            body = result.getResultObject();

                            if (result.getSuccess().equals("true")) {
                                feedData.setVoteYn("Y");
                                // The count is changed on the passed post, which setData's click
                                // listeners pass as mData, so the screen state and the returned
                                // result both include the vote.
                                if(type.equals("Y")) {
                                    feedData.setLikeCnt(feedData.getLikeCnt()+1);
                                }else if(type.equals("N")){
                                    feedData.setHateCnt(feedData.getHateCnt()+1);
                                }
                                Bbs feedDbData = new Bbs();
                                feedDbData.setBbsSeq(feedData.getBbsSeq());

                                // ---- feed
                                AppController.dbHelper.updateVoteYn(feedDbData);

                                // The animation fields are zeroed so each run starts from a
                                // collapsed state and not from a previous run's widths or weights.
                                mTotalWidth = 0;
                                mLikeWidth = 0;
                                mHateWidth = 0;

                                mLikePercent = 0;
                                mHatePercent = 0;

                                mLikeWeight = 0;
                                mHateWeight = 0;

                                tvFeedStyleVoteLikeText.setVisibility(View.GONE);
                                tvFeedStyleVoteHateText.setVisibility(View.GONE);

                                // 토탈 바꾸기
                                int tempTotal = feedData.getLikeCnt() + feedData.getHateCnt();
                                mLikePercent = Math.round((((double)feedData.getLikeCnt() / (double)tempTotal) * 100));
                                mHatePercent = Math.round((((double)feedData.getHateCnt() / (double)tempTotal) * 100));

                                // % set display setting
                                Message message = mProgressHandler.obtainMessage();
                                message.obj = type;
                                mProgressHandler.sendMessageDelayed(message, 100);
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
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

       AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void setFeedVoteResult(final Bbs feedData, LinearLayout likeVoteTemp, LinearLayout hateVoteTemp, LinearLayout defaultTemp, TextView tvLikeVoteTemp, TextView tvHateVoteTemp, RelativeLayout rlResultTemp, TextView tvResultLikeTemp, TextView tvResultHateTemp) {
        // Draws the single-image bar's state without animation. A voted post gets weights equal to
        // the rounded shares, labels pushed to the edges with 30 px padding and the result panel
        // shown, so 7 likes and 3 hates give 70 and 30. An unvoted post gets two fixed-size
        // centred buttons with their labels and no result panel.
        if (feedData.getVoteYn().equals("Y")) {
            int tempTotal = feedData.getLikeCnt() + feedData.getHateCnt();

            long likePer = Math.round((((double)feedData.getLikeCnt() / (double)tempTotal) * 100));
            long hatePer = Math.round((((double)feedData.getHateCnt() / (double)tempTotal) * 100));

            // The middle child is shown only when both sides have a share, so a 100 to 0 result
            // draws a single unbroken bar.
            if (likePer == 0 || hatePer == 0) {
                defaultTemp.setVisibility(View.GONE);
            } else {
                defaultTemp.setVisibility(View.VISIBLE);
            }

            final int dp = 35;
            Resources r = getResources();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

            // param for like
            LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(
                    0,
                    px,
                    likePer);
            // param for hate
            LinearLayout.LayoutParams hateParams = new LinearLayout.LayoutParams(
                    0,
                    px,
                    hatePer);

            likeVoteTemp.setLayoutParams(likeParams);
            hateVoteTemp.setLayoutParams(hateParams);

            likeVoteTemp.setVerticalGravity(Gravity.CENTER);
            likeVoteTemp.setHorizontalGravity(Gravity.LEFT);
            likeVoteTemp.setPadding(30, 0, 0, 0);

            hateVoteTemp.setVerticalGravity(Gravity.CENTER);
            hateVoteTemp.setHorizontalGravity(Gravity.RIGHT);
            hateVoteTemp.setPadding(0, 0, 30, 0);

            tvLikeVoteTemp.setVisibility(View.GONE);
            tvHateVoteTemp.setVisibility(View.GONE);

            rlResultTemp.setVisibility(View.VISIBLE);
            tvResultLikeTemp.setText(getResources().getString(R.string.btn_txt_vote_like) + "(" + likePer + "%)");
            tvResultHateTemp.setText(getResources().getString(R.string.btn_txt_vote_hate) + "(" + hatePer + "%)");
        } else {
            // Despite its name, dpWeight is the fixed width of each button, 90 dp, and dpHeight is
            // the 35 dp bar height used everywhere in this file.
            final int dpWeight = 90;
            final int dpHeight = 35;
            Resources r = getResources();

            int pxWeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpWeight, r.getDisplayMetrics());
            int pxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpHeight, r.getDisplayMetrics());

            defaultTemp.setVisibility(View.VISIBLE);

            // param for like
            LinearLayout.LayoutParams likeParams = new LinearLayout.LayoutParams(
                    pxWeight,
                    pxHeight);
            // param for hate
            LinearLayout.LayoutParams hateParams = new LinearLayout.LayoutParams(
                    pxWeight,
                    pxHeight);

            likeVoteTemp.setLayoutParams(likeParams);
            hateVoteTemp.setLayoutParams(hateParams);

            likeVoteTemp.setVerticalGravity(Gravity.CENTER);
            likeVoteTemp.setHorizontalGravity(Gravity.CENTER);
            likeVoteTemp.setPadding(0, 0, 0, 0);

            hateVoteTemp.setVerticalGravity(Gravity.CENTER);
            hateVoteTemp.setHorizontalGravity(Gravity.CENTER);
        hateVoteTemp.setPadding(0, 0, 0, 0);

            // Before voting, the button labels are visible and the result panel is hidden.
            // voteClick hides these labels again once a vote succeeds.
            tvLikeVoteTemp.setVisibility(View.VISIBLE);
            tvHateVoteTemp.setVisibility(View.VISIBLE);

            rlResultTemp.setVisibility(View.GONE);
        }
    }
}
