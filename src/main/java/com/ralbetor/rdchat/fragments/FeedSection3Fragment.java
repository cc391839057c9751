/*
 * Shows a paged, pull-to-refresh list of Bbs feed items for one category, loaded as JSON arrays
 * through the shared Volley queue. Page 1 is requested once the views exist. Stopping at the list
 * end appends the next page, and a pull asks for items newer than the top non-notice seq and puts
 * them in front. mDataList feeds FeedCardsFragmentAdapter, which FeedAdmobAdapter is built around,
 * so each change is followed by a notify call. Results from the edit and view screens replace or
 * drop items, and the chat button opens a dialog whose choices request a random member.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.FeedCategoryActivity;
import com.ralbetor.rdchat.activities.IFConversationActivity;
import com.ralbetor.rdchat.activities.MegaphoneAddFormActivity;
import com.ralbetor.rdchat.adapters.FeedAdmobAdapter;
import com.ralbetor.rdchat.adapters.FeedCardsFragmentAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.util.CustomDialog;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mDataList, both adapters and mPullRefreshListView are only set in onActivityCreated, so loaders,
 * listeners and onResume rely on it having run first.
 */
public class FeedSection3Fragment extends Fragment {

	/**
	 * Items in display order, highest seq first; resetData, deleteData and blockUser replace it
	 * with a new list, so code must read the field each time rather than keep a reference.
	 */
	private LinkedList<Bbs> mDataList;
	private FeedCardsFragmentAdapter mAdapter;
	/**
	 * Built around mAdapter and set on the list, so notifying it redraws the cards.
	 */
	private FeedAdmobAdapter mFeedAdmobAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Host activity saved in onAttach, used as the context for intents and the refresh time label.
	 */
	private Activity mActivity;

	/**
	 * Recomputed on every scroll callback; true while the last row counted by the list view is on
	 * screen.
	 */
	boolean lastItemVisibleFlag = false;
	/**
	 * Page of the latest page request: starts at 1, is raised before each end-of-list load and
	 * lowered again when that load fails.
	 */
	private int pg = 1;
	private static final String SUB_ARG_SECTION_NUMBER = "sub_section_number";
	/**
	 * Category segment placed in both feed URLs.
	 */
	private String category = "news";

	/**
	 * Keeps the section number in the arguments bundle under SUB_ARG_SECTION_NUMBER, which the
	 * framework restores when the fragment is recreated.
	 */
	public static FeedSection3Fragment newInstance(int sectionNumber) {
		Log.d("SOME_LOG", "FeedSection3Fragment/newInstance");
		FeedSection3Fragment fragment = new FeedSection3Fragment();
		Bundle args = new Bundle();
		args.putInt(SUB_ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("SOME_LOG", "FeedSection3Fragment/onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("SOME_LOG", "FeedSection3Fragment/onCreateView");
		// Inflates the layout holding the pull-to-refresh list and the three buttons looked up in
		// onActivityCreated.
		return inflater.inflate(R.layout.activity_feed_lists_pulltorefresh, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("SOME_LOG", "FeedSection3Fragment/onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.activity_feedlists_listview);

		ImageButton addNewMegaphoneButton = (ImageButton)getView().findViewById(R.id.new_megaphone_button);
		ImageButton addNewChatButton = (ImageButton)getView().findViewById(R.id.new_chat_button);
		ImageButton addNewFeedButton = (ImageButton)getView().findViewById(R.id.new_feed_button);

		addNewFeedButton.setOnClickListener(addFeedOnClickListener);
		addNewChatButton.setOnClickListener(addChatOnClickListener);
		addNewMegaphoneButton.setOnClickListener(addMegaphoneOnClickListener);

		// The list and both adapters must exist before the first request below, since its success
		// listener appends to mDataList and notifies mFeedAdmobAdapter.
		mDataList = new LinkedList<Bbs>();
		mAdapter = new FeedCardsFragmentAdapter(this, mDataList);
		mFeedAdmobAdapter = new FeedAdmobAdapter(getActivity(), mAdapter);
		mPullRefreshListView.setAdapter(mFeedAdmobAdapter);

		getFeedList(pg);

		// Load the next page once scrolling stops with the last item visible.
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// pg is raised before the call, so stopping at the end twice in a row asks for two
				// successive pages even if the first has not answered yet.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
					getFeedList(++pg);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// With 20 rows, first visible 15 and 5 visible, 15 + 5 >= 20 sets the flag; an
				// empty list never sets it, so a blank screen does not ask for page 2.
				lastItemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
			}
		});

		// 내부적으로는 Seq가 높을수록 최신순, 내림차순 리스트이다.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the time of this pull as the last-updated label before the request is
				// sent.
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getFeedListNewest();
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mFeedAdmobAdapter);
	}

	@Override
	public void onStart() {
		Log.d("SOME_LOG", "FeedSection3Fragment/onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d("SOME_LOG", "FeedSection3Fragment/onStop");
		super.onStop();
	}

	@Override
	public void onResume() {
		Log.d("SOME_LOG", "FeedSection3Fragment/onResume");
		super.onResume();
		// Redraws rows on return to the screen, so items changed while paused, for example by
		// onActivityResult, show up.
		mFeedAdmobAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Public hook to redraw the list from the current mDataList without any network call.
	 */
	public void fragmentReload() {
		Log.d("SOME_LOG", "FeedSection3Fragment/fragmentReload");
		mFeedAdmobAdapter.notifyDataSetChanged();
		mPullRefreshListView.invalidate();
	}

	private void getFeedList(final int pg) {
		Log.d("SOME_LOG", "FeedSection3Fragment/getFeedList");
		// {1,number,#} prints the page without grouping, so page 1234 gives /pg/1234 rather than
		// /pg/1,234.
		String url = MessageFormat.format("https://api.sample-feed.example/feed/some/{0}/lists/pg/{1,number,#}",
				category, Integer.valueOf(pg));
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, successListener, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Step back so the next scroll to the end asks for this page again.
				if (FeedSection3Fragment.this.pg == pg) {
					// Lowered only if no later page request has raised pg since: page 3 failing
					// while pg is already 4 leaves pg at 4.
					FeedSection3Fragment.this.pg--;
				}
				// Then the shared handler shows any toast and stops the refresh indicator.
				errorListener.onErrorResponse(error);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Each request carries the basic-auth header built by coreLogic.
				return AppController.coreLogic.createBasicAuthHeader();
			}
		};
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(jsonArrayRequest);
	}

	private void getFeedListNewest() {
		Log.d("SOME_LOG", "FeedSection3Fragment/getFeedListNewest");
		// getLastSeq returns 0 for an empty list or one holding only notices, and then no request
		// is sent and the refresh just ends.
		if (getLastSeq() > 0) {
			// If the top non-notice item has seq 512, the URL ends in /lastseq/512.
			String url = MessageFormat.format(
					"https://api.sample-feed.example/feed/some/{0}/lists/newest/lastseq/{1,number,#}",
					category, Integer.valueOf(getLastSeq()));
			JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url, successListenerNewest, errorListener) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return AppController.coreLogic.createBasicAuthHeader();
				}
			};
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonArrayRequest);
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Handles page loads: parses each element with Gson, saves it through dbHelper, then appends
	 * the batch to the end of mDataList in response order.
	 */
	Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
		@Override
		public void onResponse(JSONArray response) {
			Log.d("SOME_LOG", "FeedSection3Fragment/successListener/response : " + response.toString());
			Log.v("HTTP", "body is " + response.toString());
			List<Bbs> bbs = new LinkedList<Bbs>();
			for (int i = 0; i < response.length(); i++) {
				try {
					Bbs message = convertModel(response.getJSONObject(i));
					bbs.add(message);
					AppController.dbHelper.saveFeed(message);
				} catch (JSONException e) {
					// An element that cannot be read as a JSONObject is skipped and the rest of
					// the page is still added.
					System.out.println(e.getMessage());
				}
			}
			mDataList.addAll(bbs);
			mFeedAdmobAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	};

	/**
	 * Each parsed item is pushed to the front one at a time, which reverses the response: [a, b,
	 * c] puts c first, then b, then a, ahead of the old items.
	 */
	Response.Listener<JSONArray> successListenerNewest = new Response.Listener<JSONArray>() {
		@Override
		public void onResponse(JSONArray response) {
			Log.d("SOME_LOG", "FeedSection3Fragment/successListenerNewest/response : " + response.toString());
			Log.v("HTTP", "body is " + response.toString());
			for (int i = 0; i < response.length(); i++) {
				try {
					Bbs newItem = convertModel(response.getJSONObject(i));
					mDataList.addFirst(newItem);
					AppController.dbHelper.saveFeed(newItem);
				} catch (JSONException e) {
					System.out.println(e.getMessage());
				}
			}
			mFeedAdmobAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d("SOME_LOG", "FeedSection3Fragment/errorListener/response : " + error.toString());
			VolleyLog.d("onErrorResponse", error.toString());
			// Only timeout and no-connection errors show a toast; every path then stops the
			// refresh indicator so a failed pull does not keep spinning.
			if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
				AppController.coreViews.showToast(R.string.error_network_timeout);
			} else if (error instanceof AuthFailureError) {
			} else if (error instanceof ServerError) {
			} else if (error instanceof NetworkError) {
			} else if (error instanceof ParseError) {
			}
			mPullRefreshListView.onRefreshComplete();
		}
	};

	private final Bbs convertModel(JSONObject json) {
		// A new Gson per call maps the object's string form onto Bbs fields.
		return new Gson().fromJson(json.toString(), Bbs.class);
	}

	View.OnClickListener addFeedOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("SOME_LOG", "FeedSection3Fragment/addFeedOnClickListener/onClick");
			Intent categoryIntent = new Intent(mActivity, FeedCategoryActivity.class);
			// The result comes back in onActivityResult under REQ_CODE_FEED_CATEGORY, where an OK
			// result loads the newest items.
			startActivityForResult(categoryIntent, RequestCode.REQ_CODE_FEED_CATEGORY);
		}
	};

	View.OnClickListener addMegaphoneOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("SOME_LOG", "FeedSection3Fragment/addMegaphoneOnClickListener/onClick");
			Intent categoryIntent = new Intent(mActivity, MegaphoneAddFormActivity.class);
			startActivityForResult(categoryIntent, RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM);
		}
	};

	/**
	 * Latest chat dialog; the start button's listener reads its radio groups and dismisses it, so
	 * it must be set before that listener runs.
	 */
	CustomDialog chatDialog;
	View.OnClickListener addChatOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("SOME_LOG", "FeedSection3Fragment/addChatOnClickListener/onClick");
			View customView = AppController.coreViews.getDialogChatRandom();
			// A new dialog is built on each click and replaces chatDialog.
			chatDialog = new CustomDialog(getActivity(), getString(R.string.random_inform), customView, buttonChatRequestOnClickListener(), getString(R.string.dialog_button_chat_start));
			chatDialog.setCanceledOnTouchOutside(true);
			chatDialog.show();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SOME_LOG", "FeedSection3Fragment/onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case RequestCode.REQ_CODE_FEED_CATEGORY:
				if (resultCode == Activity.RESULT_OK) {
					getFeedListNewest();
				}
				break;
			case RequestCode.REQ_CODE_FEED_EDIT_FORM :
				// Bundle.getInt gives 0 when the position extra is absent, so such a result
				// replaces the first item.
				if (resultCode == Activity.RESULT_OK && data != null) {
					Bbs item = (Bbs)data.getExtras().get("PARAM_FEED_ITEM");
					int position = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
					
					resetData(position, item);
				}
				break;
			case RequestCode.REQ_CODE_FEED_VIEW :
				if (resultCode == Activity.RESULT_OK && data != null) {
					Bbs item = (Bbs)data.getExtras().get("PARAM_FEED_ITEM");
					int position = data.getExtras().getInt("PARAM_FEED_ITEM_POSITION");
					boolean isDeleted = data.getExtras().getBoolean("PARAM_FEED_DELETED");
					boolean isHided = data.getExtras().getBoolean("PARAM_FEED_HIDED");
					boolean isBlocked = data.getExtras().getBoolean("PARAM_FEED_BLOCKED");
					
					// 삭제 된 경우
					if (isDeleted) {
						deleteData(item);
					// 숨김 블럭 된 경우
					} else if (isHided) {
						deleteData(item);
					// 유저 블럭 된 경우	
					} else if (isBlocked) {
						blockUser(item);
					// 수정 된 경우 
					} else {
						resetData(position, item);	
					}

				}
			default :
				break;
		}
	}
	
	/**
	 * Relies on mDataList being ordered highest seq first, so the first non-notice item holds the
	 * newest seq; [notice 900, 512, 510] gives 512, and all notices give 0.
	 */
	private int getLastSeq() {
		int resultLastSeq = 0;
		// Newest non-notice item's seq
		if (mDataList.size() > 0) {
			for (int i = 0; i < mDataList.size(); i++) {
				if (!"Y".equals(mDataList.get(i).getNotiYn())) {
					resultLastSeq = mDataList.get(i).getBbsSeq();
					break;
				}
			}
		}
		return resultLastSeq;
	}
	
	/**
	 * Copies the list with the item at position swapped for the new one, then hands the copy to
	 * mAdapter; a position outside 0..size-1 leaves every item as it was.
	 */
	private void resetData(int position, Bbs item) {
		LinkedList<Bbs> new_items = new LinkedList<Bbs>();
		for (int i = 0; i < mDataList.size(); i++) {
			Bbs old_item = (Bbs)mDataList.get(i);
			if (i == position) {
				old_item = item;
			}
			new_items.add(old_item);
		}
		mDataList = new_items;
		mAdapter.setData(mDataList);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Drops every item whose bbsSeq equals the given item's, so repeated copies of one post all
	 * go; the list is rebuilt rather than edited in place.
	 */
	private void deleteData(Bbs item) {
		LinkedList<Bbs> new_items = new LinkedList<Bbs>();
		for (int i = 0; i < mDataList.size(); i++) {
			Bbs old_item = (Bbs)mDataList.get(i);
			if (old_item.getBbsSeq() != item.getBbsSeq()) {
				new_items.add(old_item);
			}
		}
		mDataList = new_items;
		mAdapter.setData(mDataList);
		mAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetInvalidated();
	}
	
	/**
	 * Matches on author seq, so blocking from one post by member 77 removes every loaded post by
	 * member 77.
	 */
	private void blockUser(Bbs item) {
		LinkedList<Bbs> new_items = new LinkedList<Bbs>();
		for (int i = 0; i < mDataList.size(); i++) {
			Bbs old_item = (Bbs)mDataList.get(i);
			if (old_item.getRegMbrSeq() != item.getRegMbrSeq()) {
				new_items.add(old_item);
			}
		}
		mDataList = new_items;
		mAdapter.setData(mDataList);
		mAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Builds the start button's listener: reads the three radio groups, turns each choice into a
	 * one-letter code, and requests a random member with those filters.
	 */
	private View.OnClickListener buttonChatRequestOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("SOME_LOG", "FeedSection3Fragment/buttonChatRequestOnClickListener/onClick");
				RadioGroup rgGender, rgAge, rgLocation;
				rgGender = (RadioGroup) chatDialog.findViewById(R.id.rg_gender);
				rgAge = (RadioGroup) chatDialog.findViewById(R.id.rg_age);
				rgLocation = (RadioGroup) chatDialog.findViewById(R.id.rg_location);

				int selectedId;
				String gender = "";
				String age = "";
				String location = "";

				// An unchecked group returns -1, matches no case and leaves the code empty, which
				// gives an empty path segment such as /gender//age/.
				selectedId = rgGender.getCheckedRadioButtonId();
				switch (selectedId) {
				case R.id.rd_gender1:
					gender = "M";
					break;
				case R.id.rd_gender2:
					gender = "B";
					break;
				case R.id.rd_gender3:
					gender = "F";
					break;
				}
				selectedId = rgAge.getCheckedRadioButtonId();
				switch (selectedId) {
				case R.id.rd_age1:
					age = "S";
					break;
				case R.id.rd_age2:
					age = "A";
					break;
				}
				selectedId = rgLocation.getCheckedRadioButtonId();
				switch (selectedId) {
				case R.id.rb_location1:
					location = "N";
					break;
				case R.id.rb_location2:
					location = "A";
					break;
				}

				// The current member's seq goes into the path as text.
				String mbrSeq = "" + AppController.globals.getMember().getMbrSeq();
				String url = "https://api.sample-feed.example/member/random/mbrSeq/" + mbrSeq + "/gender/" + gender
						+ "/age/" + age + "/location/" + location;

				JSONObject jsonobj = new JSONObject();

				JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, jsonobj,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d("SOME_LOG", "onResponse = " + response.toString());
								// The other member is stored even when the fragment is detached;
								// only the dismiss and the move to chat need getActivity.
								AppController.globals.setOtherMember(new Gson().fromJson(response.toString(), Member.class));
								if (getActivity() == null) {
									return;
								}
								chatDialog.dismiss();
								IFConversationActivity.moveToChat(getActivity());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.d("SOME_LOG", "onErrorResponse = " + error.toString());
								if (getActivity() != null) {
									// Toast only while attached, since getActivity is null after
									// detach.
									Toast.makeText(getActivity(), R.string.toast_random_change_condition, Toast.LENGTH_LONG)
											.show();
								}
								VolleyLog.d("SOME_LOG", error.toString());
							}
						}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						return AppController.coreLogic.createBasicAuthHeader();
					}
				};
				// 30000 ms timeout with 0 retries: one attempt that gives up after 30 seconds, so
				// the random-member request is never sent twice.
				jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
				AppController.getInstance().addToRequestQueue(jsObjRequest);
			}
		};
	}
}
