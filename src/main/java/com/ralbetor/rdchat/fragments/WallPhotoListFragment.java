/*
 * Shows a member's uploaded images as a three-column grid under a placeholder header inside a
 * scroll-tab layout. Once the activity exists, it shows a progress dialog and sends a GET for the
 * member's image records, with the seq argument in the URL. The response replaces the parsed
 * records, and setImageList expands each record into one grid entry per file name, then refreshes
 * the adapter and hides the dialog. Request errors go to a shared listener that is handed the same
 * dialog.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.GridImageAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.PeopleImage;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.HeaderGridView;
import com.ralbetor.rdchat.view.ScrollTabHolderFragment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 회원이 올린 사진 리스트
 * 
 */
public class WallPhotoListFragment extends ScrollTabHolderFragment implements AbsListView.OnScrollListener {

    private static final String ARG_POSITION = "position";
    private static final String ARG_SEQ = "seq";

    private int mPosition;
    private int mSeq;

	private HeaderGridView mGridView;
	private List<PeopleImage> mListItems;
    private Dialog mLoadingDialog;
    private GridImageAdapter mAdapter;
    /**
     * Adapter data: one map per image, with keys "bbsSeq" and "path"; mListItems holds the parsed
     * records it is built from.
     */
    private List<HashMap<String, Object>> sImageList;

	public static Fragment newInstance(int position, int seq) {
        WallPhotoListFragment f = new WallPhotoListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putInt(ARG_SEQ, seq);
        f.setArguments(b);
        return f;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mPosition = getArguments().getInt(ARG_POSITION);
        mSeq = getArguments().getInt(ARG_SEQ);
		mListItems = new ArrayList<PeopleImage>();
        sImageList = new ArrayList<HashMap<String, Object>>();
        // Created here so getImageData can show it as soon as the grid exists.
        mLoadingDialog = AppController.coreViews.getProgressDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Log.d("SOME_LOG", "WallPhotoListFragment/onCreateView");
		View v = inflater.inflate(R.layout.view_headergridview, null);

		mGridView = (HeaderGridView)v.findViewById(R.id.gridGallery);
        View placeHolderView = inflater.inflate(R.layout.view_header_placeholder, mGridView, false);
        mGridView.addHeaderView(placeHolderView);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        mGridView.setOnScrollListener(this);
        mAdapter = new GridImageAdapter(getActivity(), sImageList);
		mGridView.setAdapter(mAdapter);

        getImageData();
	}

	@Override
	public void adjustScroll(int scrollHeight) {

        // The header fills positions 0 to 2, so dividing by three gives the row; first visible
        // position 5 is row 1.
        int firstVisibleRow = mGridView.getFirstVisiblePosition() / 3;

        // With no offset and the header row already scrolled off, the grid keeps its own scroll
        // position.
        if (scrollHeight == 0 && firstVisibleRow >= 1) {
            return;
        }

        // Item 3 starts the first row below the header row.
        mGridView.smoothScrollToPositionFromTop(3, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollTabHolder != null)
            mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// nothing
	}

    private void onLoadingShow() {
        mLoadingDialog.show();
    }

    private void onLoadingHide() {
        mLoadingDialog.dismiss();
    }

    private void getImageData() {
        onLoadingShow();

        // The "#" pattern prints the number without grouping, so 12345 becomes "12345" and not
        // "12,345".
        String url = MessageFormat.format("https://api.app.example/people/{0,number,#}/images/some/all", Integer.valueOf(mSeq));
        
        JsonArrayRequest getRequest = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {

			@Override
            public void onResponse(JSONArray jsonArray) {
                Log.d("SOME_LOG", "WallPhotoListFragment/getImageData/onResponse = " + jsonArray.toString());

                // Both lists are cleared so that a reload replaces the old entries instead of
                // adding to them.
                if (mListItems != null && sImageList != null) {
					mListItems.clear();
                    sImageList.clear();
				}

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        Gson gson = new Gson();
                        PeopleImage apiResult = gson.fromJson(jsonArray.getJSONObject(i).toString(), PeopleImage.class);

                        // Only JSONException is caught; any other exception from Gson is not
                        // caught here.
                        mListItems.add(apiResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                setImageList();
            }
        }, AppController.coreLogic.getErrorListener(mLoadingDialog)){
            
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppController.coreLogic.createBasicAuthHeader();
            }
        };

        AppController.getInstance().addToRequestQueue(getRequest);
    }
    
    private void setImageList() {
        for (int i = 0; i < mListItems.size(); i++) { 
            PeopleImage feed = mListItems.get(i);

            if ( feed != null ) {
                // Categories are lowercased so matching ignores case; null values stay null and
                // match no branch.
                String sCategory = feed.getCtg1();
                String sSubCategory = feed.getCtg2();

                if (!Utils.isNull(sCategory))
                    sCategory = sCategory.toLowerCase();

                if (!Utils.isNull(sSubCategory))
                    sSubCategory = sSubCategory.toLowerCase();

                String url = "";

                // Megaphone records with subcategory "self" use the profile directory. Other
                // megaphone, feed and profile records use their own directories. Any other
                // category leaves url empty, so the record adds no images.
                if ("megaphone".equals(sCategory)) {
                    if ("self".equals(sSubCategory))
                        url = "https://app.example/files/profile";
                    else
                        url = "https://app.example/files/megaphone";
                } else if ("feed".equals(sCategory)) {
                    url = "https://app.example/files/feed";
                } else if ("profile".equals(sCategory)) {
                    url = "https://app.example/files/profile";

                }

                if (!Utils.isNull(url) && !Utils.isNull(feed.getImg())) {
                    // img holds comma-separated file names; "a.jpg,b.jpg" under feed yields two
                    // entries with the same bbsSeq and paths ending in /feed/a.jpg and
                    // /feed/b.jpg.
                    String[] name = feed.getImg().split(",");

                    for (String nm : name) {
                        String fullPath = url + "/" + nm;

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("bbsSeq", feed.getBbsSeq());
                        map.put("path", fullPath); 
                        sImageList.add(map);
                    }
                }
            }
        }

        // On this path the dialog is hidden only after the grid data is complete; on error, the
        // dialog is passed to the error listener instead.
        mAdapter.notifyDataSetChanged();
        onLoadingHide();
    }

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG", "WallPhotoListFragment/onErrorResponse : " + error.toString());
        }
    };
}
