/*
 * Hosts the chat-list tab for a MainActivity: it inflates a list view and three buttons, and each
 * button starts its own flow, namely a filter dialog for a random chat, a feed category screen, or
 * a megaphone form. In the random-chat flow, the dialog's three radio groups are read and turned
 * into a GET URL with the current member. The returned member is stored as the other chat party,
 * and then the conversation screen opens. Lifecycle callbacks record a screen view, load a banner
 * ad and pause, resume and destroy it, and register the fragment with MainActivity on each resume.
 * A preference that holds a comma-separated list of new-chat ids decides the chat tab's icon.
 */
package com.ralbetor.rdchat.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.FeedCategoryActivity;
import com.ralbetor.rdchat.activities.IFConversationActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.MegaphoneAddFormActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListFragment extends Fragment {
	
	Dialog loadingDialog;
	/**
	 * The random-chat filter dialog. It is kept in a field because the start button's listener
	 * looks up the radio groups in it and dismisses it after a match.
	 */
	CustomDialog chatDialog;

	private static final int REQUEST_IMAGE_CAPTURE = 210824;

	private static final int ATTACHMENT_CHOICE_TAKE_PHOTO = 540963;
	
	private static final int ATTACHMENT_CHOICE_RECORD_VOICE = 479889;
	
	private static final int ATTACHMENT_CHOICE_CHOOSE_IMAGE = 599860;

	private static final int REQUEST_ATTACH_FILE_DIALOG = 296194;
	
	private static final int REQUEST_RECORD_AUDIO = 287113;
	
	private static final int REQUEST_SEND_PGP_IMAGE = 342147;
	
	public static final int REQUEST_DECRYPT_PGP = 485251;
	
	public static final int REQUEST_ENCRYPT_MESSAGE = 3637272;
	
	public static final int REQUEST_SEND_MESSAGE = 480321;

	/**
	 * Set in onAttach and not cleared anywhere here. It is the context for the megaphone form
	 * intent.
	 */
	private Activity mActivity;

	public static final String PRESENCE = "com.chatservice.chat.presence";
	public static final String CONVERSATION = "conversationUuid";
	public static final String TEXT = "text";

	public static final String VIEW_CONVERSATION = "viewConversation";

	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Cast from getActivity() in onActivityCreated and again in onResume, so the host must be a
	 * MainActivity or those casts throw ClassCastException.
	 */
	private MainActivity activity;

	private ListView listView;

	/**
	 * Never changed in this class, so shouldPaneBeOpen always returns true.
	 */
	private boolean paneShouldBeOpen = true;
	private boolean useSubject = true;

	private boolean showLastseen = false;

	CustomDialog customDialog;

	CustomDialog customDialog2;

	private DisplayMetrics metrics;

	/**
	 * The shared Volley image loader, taken from the application singleton when the fragment is
	 * constructed, so AppController.getInstance() must already be set by then.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();

	JSONArray asyncTaskParam;

	/**
	 * Null until onActivityCreated, which is why resume, pause and destroy check it before use.
	 */
	private AdView mAdView;

	/**
	 * The container around the ad. Premium members get the whole container hidden, not just the
	 * AdView.
	 */
	private RelativeLayout mAdViewRootLayout;

	/**
	 * Stores the section number in the arguments bundle, which the framework keeps when it
	 * re-creates the fragment.
	 */
	public static ChatListFragment newInstance(int sectionNumber) {
		Log.d("SOME_LOG", "ChatListFragment/newInstance");
		ChatListFragment fragment = new ChatListFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment after process
	 * death. Code should create it through newInstance.
	 */
	public ChatListFragment() {

	}

	/**
	 * Returns null until onCreateView has run.
	 */
	public ListView getConversationListView() {
		Log.d("SOME_LOG", "ChatListFragment/getConversationListView");
		return listView;
	}

	public boolean shouldPaneBeOpen() {
		Log.d("SOME_LOG", "ChatListFragment/shouldPaneBeOpen");
		return paneShouldBeOpen;
	}


	/**
	 * Keeps the attached activity so the megaphone click handler has a context.
	 */
	@Override
	public void onAttach(Activity activity) {
		Log.d("SOME_LOG", "ChatListFragment/onAttach");
		super.onAttach(activity);
		this.mActivity = activity;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("SOME_LOG", "ChatListFragment/onCreate");
		super.onCreate(savedInstanceState);
		// The cast requires the application object to be an AppController. One screen-view hit is
		// sent each time the fragment is created, named with this class's fully qualified name.
		Tracker t = ((AppController) this.getActivity().getApplication()).getTracker();
		t.setScreenName(this.getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("SOME_LOG", "ChatListFragment/onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(
				R.layout.chat_fragment_chatlist_overview, container, false);

		listView = (ListView) rootView.findViewById(R.id.chatlist);
		ImageButton add_randomButton = (ImageButton) rootView.findViewById(R.id.new_chat_button);
		ImageButton add_megaphoneButton = (ImageButton) rootView.findViewById(R.id.new_megaphone_button);
		ImageButton add_feedButton = (ImageButton) rootView.findViewById(R.id.new_feed_button);

		// The three listeners are instance fields, initialised before the constructor body runs,
		// so they are ready to assign here.
		add_randomButton.setOnClickListener(addRandomButtonOnClickListener);
		add_megaphoneButton.setOnClickListener(addMegaphoneOnClickListener);
		add_feedButton.setOnClickListener(addFeedOnClickListener);

		return rootView;
	}

	/**
	 * Each click builds a new CustomDialog and overwrites chatDialog, so the start listener always
	 * reads the dialog that is currently shown.
	 */
	View.OnClickListener addRandomButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG", "ChatListFragment/addRandomButtonOnClickListener");
			View popupChat = AppController.coreViews.getDialogChatRandom();

			// The content view comes from getDialogChatRandom. The start listener looks up
			// rg_gender, rg_age and rg_location in this dialog, so that view has to contain them.
			chatDialog = new CustomDialog(getActivity(), getString(R.string.random_inform), popupChat, buttonChatRequestOnClickListener(), getString(R.string.dialog_button_chat_start));
			chatDialog.setCanceledOnTouchOutside(true);

			chatDialog.show();

		}
	};

	View.OnClickListener addFeedOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG", "ChatListFragment/addFeedOnClickListener");

			Intent feed_categoryActivityIntent = new Intent(getActivity(), FeedCategoryActivity.class);
			// The result comes back under REQ_CODE_FEED_CATEGORY.
			startActivityForResult(feed_categoryActivityIntent, RequestCode.REQ_CODE_FEED_CATEGORY);

		}
	};

	View.OnClickListener addMegaphoneOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG", "ChatListFragment/addMegaphoneOnClickListener");

			Intent intent = new Intent(mActivity, MegaphoneAddFormActivity.class);
			startActivityForResult(intent, RequestCode.REQ_CODE_MEGAPHONE_ADD_FORM);

			// The event is sent on every click, right after the form is launched, whether or not a
			// megaphone is then created.
			AppController.getInstance().sendEvent("megaphone",
					"action:click to create a megaphone button",
					"label:click to create a megaphone button");

		}
	};

	/**
	 * Builds the start-button listener for the random-chat dialog. Each checked radio button maps
	 * to a one-letter code: gender M, B or F, age S or A, location N or A. A group with nothing
	 * checked keeps its empty code, which gives an empty path segment. For example, the first
	 * choice in each group gives .../gender/M/age/S/location/N, while no gender gives
	 * .../gender//age/S/location/N.
	 */
	private View.OnClickListener buttonChatRequestOnClickListener() {
		Log.d("SOME_LOG", "ChatListFragment/buttonChatRequestOnClickListener");
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d("SOME_LOG", "ChatListFragment/buttonChatRequestOnClickListener/onClick");

				RadioGroup rg_gender, rg_age, rg_location;
				rg_gender = (RadioGroup) chatDialog.findViewById(R.id.rg_gender);
				rg_age = (RadioGroup) chatDialog.findViewById(R.id.rg_age);
				rg_location = (RadioGroup) chatDialog.findViewById(R.id.rg_location);

				String gender = "";
				String age = "";
				String location = "";

				// getCheckedRadioButtonId returns -1 when nothing is checked, and -1 matches no
				// case.
				int check = rg_gender.getCheckedRadioButtonId();

				switch (check) {
					case R.id.rd_gender1 :	// 남자
						gender = "M";
						break;

					case R.id.rd_gender2 :	// 모두
						gender = "B";
						break;

					case R.id.rd_gender3 :	// 여자
						gender = "F";
						break;
				}

				check = rg_age.getCheckedRadioButtonId();

				switch (check) {
					case R.id.rd_age1 :	// 같은 연령만
						age = "S";
						break;

					case R.id.rd_age2 :	// 모두
						age = "A";
						break;

				}

				check = rg_location.getCheckedRadioButtonId();

				switch (check) {
					case R.id.rb_location1 :	// 국내만
						location = "N";
						break;

					case R.id.rb_location2 :	// 모두
						location = "A";
						break;
				}


				// The member sequence comes from the logged-in member in globals, so getMember()
				// must be non-null when the button is pressed.
				String url = "https://api.chatservice.example/member/random"
						+ "/mbrSeq/" + AppController.globals.getMember().getMbrSeq()
						+ "/gender/" + gender
						+ "/age/" + age
						+ "/location/" + location;

				JSONObject param = new JSONObject();
				JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET,
						url, param, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("SOME_LOG", "onResponse = " + response.toString());

						Gson gson = new Gson();
						// The whole response is parsed into a Member and stored as the other
						// member before the activity check, so globals are updated even if the
						// fragment has detached since the request was sent.
						Member m = gson.fromJson(response.toString(), Member.class);
						AppController.globals.setOtherMember(m);

						// Volley calls back later on the main thread, and by then the fragment may
						// be detached. In that case the dialog and the navigation are skipped.
						if (getActivity() == null) {
							return;
						}
						chatDialog.dismiss();

						// Navigation happens only after otherMember has been set above.
						IFConversationActivity.moveToChat(getActivity());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("SOME_LOG", "onErrorResponse = " + error.toString());
						// Every failure, a timeout included, shows the same
						// toast_random_change_condition message, as long as the fragment is still
						// attached.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), R.string.toast_random_change_condition, Toast.LENGTH_LONG).show();
						}
						VolleyLog.d("SOME_LOG", error.toString());
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
						return headers;
					}
				};
				// A 30-second timeout with zero retries, so a slow match attempt fails once
				// instead of being sent again. The backoff multiplier has no effect when there are
				// no retries.
				stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				AppController.getInstance().addToRequestQueue(stringRequest);
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d("SOME_LOG", "ChatListFragment/onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		metrics = getResources().getDisplayMetrics();

		// Every row opens the conversation screen in the same way, and neither position nor id is
		// passed. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing conversation
		// activity in the task instead of stacking a new one.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Log.d("SOME_LOG", "ChatListFragment/listView.setOnItemClickListener");
				try {
					Intent intent = new Intent(getActivity(), IFConversationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("from", "ChatListFragment");
					startActivityForResult(intent, RequestCode.REQ_CODE_IFCONVERSATION);
				} catch (Exception ex) {
					Log.e("SOME_LOG", "ChatListFragment ex : " + ex);
				}

			}
		});


		// Admob
		mAdView = (AdView) getView().findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Admob listener 설정
		mAdView.setAdListener(new AdListener() {

			// On each successful load, the ad slides in from the bottom and is made visible.
			@Override
			public void onAdLoaded() {
				Log.d("SOME_LOG", "ChatListFragment/mAdView.setAdListener");
				super.onAdLoaded();

				mAdView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom));
				mAdView.setVisibility(View.VISIBLE);
			}

		});

		mAdViewRootLayout = (RelativeLayout) getView().findViewById(R.id.ad_layout_root);
		// Only an itemPremium value of Y, in any letter case, hides the ad container. Null or any
		// other value shows it. The ad request above is made in either case.
		if ("Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium())) {
			mAdViewRootLayout.setVisibility(View.GONE);
		} else {
			mAdViewRootLayout.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Shows a two-button dialog built from the leave strings. It is kept in customDialog2 so the
	 * cancel listener can dismiss it, and getActivity() must be non-null when this is called.
	 */
	public void confirmLeaveDialog() {

		customDialog2 = new CustomDialog(
				this.getActivity(),
				this.getActivity().getString(R.string.dialog_title_leave_chatlist),
				this.getActivity().getString(R.string.dialog_message_leave_chatlist),
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						Log.d("SOME_LOG", "ChatListFragment/confirmLeaveDialog/View.OnClickListener");
					}
				},
				this.getActivity().getString(R.string.dialog_button_leave_chatlist),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						customDialog2.dismiss();
					}
				}, this.getActivity().getString(R.string.dialog_button_cancel_chatlist));
		
		customDialog2.show();

	}

	/**
	 * Has the same shape as confirmLeaveDialog but uses the leave-and-block strings. Both methods
	 * share customDialog2, so opening one replaces the reference to the other.
	 */
	public void confirmLeaveBlockDialog() {

		customDialog2 = new CustomDialog(
				this.getActivity(),
				this.getActivity().getString(R.string.dialog_title_leaveblock_chatlist),
				this.getActivity().getString(R.string.dialog_message_leaveblock_chatlist),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d("SOME_LOG", "ChatListFragment/confirmLeaveBlockDialog/View.OnClickListener");
					}
				},
				this.getActivity().getString(R.string.dialog_button_leaveblock_chatlist),
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						customDialog2.dismiss();
					}
				}, this.getActivity().getString(R.string.dialog_button_cancel_chatlist));
		
		customDialog2.show();

	}

	/**
	 * Sends a PUT to the leave endpoint, with the target sequence in the path and also as the
	 * string field tgtMbrSeq in the body. The {0,number,#} pattern formats without grouping
	 * separators, so 12345 becomes 12345 and not 12,345.
	 */
	private void chatUserLeave(final int chatUserSeq) {
		Log.d("SOME_LOG", "ChatListFragment/chatUserLeave");
		String url = MessageFormat.format("https://api.chatservice.example/member/leave/{0,number,#}", chatUserSeq);

		JSONObject param = new JSONObject();
		try {
			param.put("tgtMbrSeq", "" + chatUserSeq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.PUT,
                url, param, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
				Log.d("SOME_LOG", "ChatListFragment/chatUserLeave/onResponse");
				Utils.getResponse(response).getSuccess().equals("true");
            }
        }, errorListenerLeave) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
                return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * Builds the same request as chatUserLeave but against the blocks endpoint. Failures go to
	 * errorListener, which also writes the error through VolleyLog.
	 */
	private void chatUserBlock(final int chatUserSeq) {
		Log.d("SOME_LOG", "ChatListFragment/chatUserBlock");
		String url = MessageFormat.format("https://api.chatservice.example/member/blocks/{0,number,#}", chatUserSeq);

		JSONObject param = new JSONObject();
		try {
			param.put("tgtMbrSeq", "" + chatUserSeq);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.PUT,
				url, param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("SOME_LOG", "ChatListFragment/chatUserBlock/onResponse");
				Utils.getResponse(response).getSuccess().equals("true");
			}
		}, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = AppController.coreLogic.createBasicAuthHeader();
				return headers;
			}
		};
		AppController.getInstance().addToRequestQueue(stringRequest);
	}

	/**
	 * Sends a DELETE to the chat server's REST API to remove rosterJid from the roster of account.
	 * It authenticates with the createOpenfireRestAPIAuthHeader header instead of basic auth, and
	 * the response is only logged.
	 */
	private void leave(String account, String rosterJid) {
		Log.d("SOME_LOG", "ChatListFragment/leave");
		
		
		String url = MessageFormat.format("https://openfire.chatservice.example/plugins/restapi/v1/users/{0}/roster/{1}", account, rosterJid);


				JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.DELETE,
						url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("SOME_LOG", "ChatListFragment/leave/onResponse");
						try {
                            Log.d("SOME_LOG", "onResponse = " + response.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.d("SOME_LOG", "ChatListFragment/leave/onErrorResponse : " + error.toString());

                        VolleyLog.d("onErrorResponse", error.toString());
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> headers = AppController.coreLogic.createOpenfireRestAPIAuthHeader();
						return headers;
					}
				};
				AppController.getInstance().addToRequestQueue(stringRequest);


	}
	
	
	/**
	 * Used by chatUserBlock. It logs its tag and the error text.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d("SOME_LOG", "ChatListFragment/errorListener/onErrorResponse");

			VolleyLog.d("SOME_LOG", error.toString());
		}
	};
	
	/**
	 * Used by chatUserLeave. It logs only its own tag, not the error.
	 */
	Response.ErrorListener errorListenerLeave = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d("SOME_LOG", "ChatListFragment/errorListenerLeave/onErrorResponse");
		}
	};

	/**
	 * Removes a conversation id from the comma-separated PREF_KEY_CHAT_NEW list, writes the result
	 * back and refreshes the tab icon. The id is removed as a plain substring, every occurrence,
	 * and at most one trailing comma is trimmed. For example, with a,b,c and id c the list becomes
	 * a,b, and then a,b. With id b it becomes a,,c, which is kept as it is. A value that
	 * Utils.isNull rejects is written back unchanged.
	 */
	private void endConversationNewChatData(String coversationUuid) {
		Log.d("SOME_LOG", "ChatListFragment/endConversationNewChatData");

		String strNewChat = AppController.coreLogic.getPref("PREF_KEY_CHAT_NEW");

		if (!Utils.isNull(strNewChat)) {
			if (strNewChat.indexOf(coversationUuid) > -1) {
				strNewChat = strNewChat.replace(coversationUuid, "");
			}

			// The length check keeps charAt off an empty string, which happens when the id was the
			// whole list.
			if (strNewChat.length() != 0 && strNewChat.charAt(strNewChat.length() - 1) == ',') {
				strNewChat = strNewChat.substring(0, strNewChat.length() - 1);
			}
		}

		AppController.coreLogic.setPref("PREF_KEY_CHAT_NEW", strNewChat);

		tabIconUpdate();

	}
	
	/**
	 * Volley's ImageLoader first calls onResponse straight away with a null bitmap when the image
	 * is not cached, and calls it again once the image is loaded. The null check skips that first
	 * call. Errors leave the image view unchanged.
	 */
	private ImageLoader.ImageListener profileImageListener(final ImageView ivProfile) {
		return new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {

			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Log.d("SOME_LOG", "ChatListFragment/profileImageListener/onResponse");
				if (response.getBitmap() != null) {
					ivProfile.setImageBitmap(response.getBitmap());
				}

			}
		};
	}

	/**
	 * Changes the icon only when Utils.isNull is true for the new-chat preference. Tab 1 then gets
	 * m2_on if the pager shows page 1, and m2_off otherwise. A non-empty list leaves the current
	 * icon in place. The host needs a ViewPager with id pager and an action bar with at least two
	 * tabs.
	 */
	private void tabIconUpdate() {
		Log.d("SOME_LOG", "ChatListFragment/tabIconUpdate");

		String strNewChat = AppController.coreLogic.getPref("PREF_KEY_CHAT_NEW");

		if (Utils.isNull(strNewChat)) {
			if (((ViewPager) getActivity().findViewById(R.id.pager)).getCurrentItem() == 1) {
				getActivity().getActionBar().getTabAt(1).setIcon(getActivity().getResources().getDrawable(R.drawable.m2_on));
			} else {
				getActivity().getActionBar().getTabAt(1).setIcon(getActivity().getResources().getDrawable(R.drawable.m2_off));
			}
		}
	}

	/**
	 * Checks the tab icon again, registers this instance with MainActivity on every resume so it
	 * holds the most recently resumed fragment, and then resumes the ad.
	 */
	@Override
	public void onResume() {
		Log.d("SOME_LOG", "ChatListFragment/onResume");
		super.onResume();
		tabIconUpdate();

		activity = (MainActivity) getActivity();
		this.registerListener();

		Log.d("SOME_LOG", "ChatListFragment onResume end");

		activity.setChatlistfragment(this);

		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onStart() {
		Log.d("SOME_LOG", "ChatListFragment/onStart");
		super.onStart();
	}

	/**
	 * The ad is paused before super.onPause and destroyed before super.onDestroy, the reverse of
	 * onResume, which resumes it after super.
	 */
	@Override
	public void onPause() {
		Log.d("SOME_LOG", "ChatListFragment/onPause");
		if (mAdView != null) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("SOME_LOG", "ChatListFragment/onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d("SOME_LOG", "ChatListFragment/onDestroy");
		if (mAdView != null) {
			mAdView.destroy();
		}
		super.onDestroy();
	}

	public void registerListener() {
		Log.d("SOME_LOG", "ChatListFragment/registerListener");
	}

	/**
	 * Rebuilds and redraws every row view. listView is null before onCreateView, so this must not
	 * be called earlier.
	 */
	public void updateConversationList() {
		Log.d("SOME_LOG", "ChatListFragment/updateConversationList");
		listView.invalidateViews();
	}

}
