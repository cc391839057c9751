/*
 * Application subclass that builds the app's shared objects at startup and exposes them through
 * static fields and a static instance. onCreate stores the instance, creates CoreLogic, CoreViews,
 * DatabaseHelper, Globals and the analytics tracker, then calls initChatSDK. initChatSDK reads the
 * member seq from CoreLogic, so CoreLogic must exist first. The Volley RequestQueue, ImageLoader
 * and bitmap cache are built lazily on first use. The addToRequestQueue overloads tag each
 * request, and some also set its retry policy, so that cancelPendingRequests can cancel requests
 * by tag. The analytics methods send through the tracker field set in onCreate.
 */
package com.ralbetor.rdchat.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.widget.TextView;

import androidx.multidex.MultiDex;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.helpers.DatabaseHelper;
import com.ralbetor.rdchat.util.LruBitmapCache;
import com.ralbetor.rdchat.util.SomeRetryPolicy;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;
import org.chat21.android.ui.contacts.activites.ContactListActivity;
import org.chat21.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.chat21.android.ui.messages.listeners.OnMessageClickListener;

public class AppController extends Application
		implements AnalyticsEvents {

	/**
	 * Default request tag used by the addToRequestQueue overloads, so cancelPendingRequests(TAG)
	 * cancels every request queued with the default.
	 */
	public static final String TAG = AppController.class.getSimpleName();

	// app status flags
	public static int foregroundCount = 0;

	// objects
	public static DatabaseHelper dbHelper;
	public static Globals globals;
	public static CoreLogic coreLogic;
	public static CoreViews coreViews;

	// application context
	private static AppController mInstance;

	// Volley Library
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	/**
	 * Shared with the ImageLoader once getImageLoader has created it.
	 */
	LruBitmapCache mLruBitmapCache;

	// Using multidex
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after the base context is attached and before onCreate, so classes in secondary dex
		// files can load during startup.
		MultiDex.install(this);
	}

	/**
	 * foregroundCount is raised by activityResumed and lowered by activityPaused, so calls must be
	 * paired; the app counts as visible while at least one resume has no matching pause.
	 */
	public static boolean isActivityVisible() {
		return foregroundCount > 0;
	}

	public static void activityResumed() {
		foregroundCount++;
	}

	public static void activityPaused() {
		foregroundCount--;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		Log.d("SOME_LOG", "AppController/onCreate");

		// Set before anything else, so getInstance returns this object during the rest of startup.
		mInstance = this;

		// init core logic
		coreLogic = CoreLogic.getInstance(this);
		coreViews = CoreViews.getInstance(this);

		// init database helper
		dbHelper = new DatabaseHelper(this);

		// init globals
		globals = Globals.getInstance();

		// Analytics
		tracker = getTracker();
		// From here the tracker field is non-null, which sendEvent and sendTimingEvent rely on.
		tracker.enableAdvertisingIdCollection(true);

		// init chat sdk
		initChatSDK();
	}

	/**
	 * Enables Firebase offline persistence, which Firebase requires before any other use of the
	 * database instance. It builds the chat configuration from string resources and starts the
	 * chat SDK only when a Firebase user is signed in and a positive member seq is stored.
	 * getMemberSeq gives -1 when none was ever saved, so a fresh install skips the start.
	 */
	public void initChatSDK() {

		Log.d("SOME_LOG", "AppController/initChatSDK");

		// enable persistence
		FirebaseDatabase.getInstance().setPersistenceEnabled(true);

		// build chat configuration
		ChatManager.Configuration chatOptions = new ChatManager.Configuration.Builder(getString(R.string.chat_firebase_appId))
				.firebaseUrl(getString(R.string.chat_firebase_url))
				.storageBucket(getString(R.string.chat_firebase_storage_bucket))
				.build();

		FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
		int memberSeq = coreLogic.getMemberSeq();

		Log.d("SOME_LOG", "AppController/initChatSDK/FirebaseAuth.getInstance().getCurrentUser()");

		// start chat sdk
		if (currentUser == null || memberSeq <= 0) {

			Log.d("SOME_LOG", "AppController/initChatSDK/chat can't be initialized because chatUser is null");

		} else {

			Log.d("SOME_LOG", "AppController/initChatSDK/currentUser != null");
			Log.d("SOME_LOG", "AppController/initChatSDK/currentUser/currentUser.getEmail()/" + currentUser.getEmail());
			Log.d("SOME_LOG", "AppController/initChatSDK/currentUser/currentUser.getDisplayName()/" + currentUser.getDisplayName());
			Log.d("SOME_LOG", "AppController/initChatSDK/currentUser/currentUser.getUid()/" + currentUser.getUid());
			Log.d("SOME_LOG", "AppController/initChatSDK/currentUser/memberSeq/" + memberSeq);

			// The chat identity carries only the Firebase uid and email.
			IChatUser chatUser = new ChatUser();

			chatUser.setId(currentUser.getUid());
			chatUser.setEmail(currentUser.getEmail());

			ChatManager.start(this, chatOptions, chatUser);

			Log.d("SOME_LOG", "AppController/initChatSDK/chat has been initialized with success");

			// The application context is used because these UI callbacks can outlive any single
			// activity.
			ChatUI.getInstance().setContext(mInstance);
			ChatUI.getInstance().enableGroups(true);

			// add callback on messages
			ChatUI.getInstance().setOnMessageClickListener(new OnMessageClickListener() {
				@Override
				public void onMessageLinkClick(TextView view, ClickableSpan clickableSpan) {
					// get the url from the clicked span
					URLSpan span = (URLSpan) clickableSpan;
					// Assumes the clicked span is a URLSpan; any other span type fails this cast.
					Uri uri = Uri.parse(span.getURL());
					// open url
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// NEW_TASK is needed because the activity is started from the application
					// context rather than from an activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					AppController.this.startActivity(intent);
				}
			});

			// add callback on new conversation clicked
			ChatUI.getInstance().setOnNewConversationClickListener(new OnNewConversationClickListener() {
				@Override
				public void onNewConversationClicked() {
					// private call
					IChatUser channelToStartCall = null;
					if (channelToStartCall != null) {
						ChatUI.getInstance().openConversationMessagesActivity(channelToStartCall);
					} else {
						// open the list of contacts
						Intent intent = new Intent(mInstance, ContactListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						AppController.this.startActivity(intent);
					}
				}
			});

			Log.d("SOME_LOG", "AppController/initChatSDK/ChatUI has been initialized with success");

		}

	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static synchronized AppController getInstance() {
		Log.d("SOME_LOG", "AppController/getInstance");
		return mInstance;
	}

	public RequestQueue getRequestQueue() {

		Log.d("SOME_LOG", "AppController/getRequestQueue");

		// lazily create the request queue
		if (mRequestQueue == null) {
			// The system property rdchat.server (e.g. http://127.0.0.1:40123) sends every request to
			// that server instead, path and query kept; unset, URLs stay as written.
			final String server = System.getProperty("rdchat.server");
			mRequestQueue = server == null ? Volley.newRequestQueue(getApplicationContext())
					: Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
						@Override
						public String rewriteUrl(String originalUrl) {
							return server + originalUrl.replaceFirst("^https?://[^/]+", "");
						}
					}));
		}

		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {

		Log.d("SOME_LOG", "AppController/getImageLoader");

		// Ensures the queue exists, because the ImageLoader below reads the mRequestQueue field
		// directly.
		getRequestQueue();

		if (mImageLoader == null) {
			// Same reason: the constructor reads the mLruBitmapCache field, not the getter.
			getLruBitmapCache();
			mImageLoader = new ImageLoader(this.mRequestQueue, mLruBitmapCache);
		}

		return this.mImageLoader;
	}

	public LruBitmapCache getLruBitmapCache() {
		if (mLruBitmapCache == null)
			mLruBitmapCache = new LruBitmapCache();
		return this.mLruBitmapCache;
	}

	/**
	 * A null or empty tag falls back to TAG, and the request keeps its own retry policy.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {

		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * Always tags with TAG and gives each request a new SomeRetryPolicy instance.
	 */
	public <T> void addToRequestQueue(Request<T> req) {

		req.setTag(TAG);
		req.setRetryPolicy(new SomeRetryPolicy());
		getRequestQueue().add(req);
	}

	/**
	 * Uses the caller's policy instead; a JsonObjectRequest passed with a DefaultRetryPolicy
	 * resolves to this overload.
	 */
	public void addToRequestQueue(JsonObjectRequest req, DefaultRetryPolicy someRetryPolicy) {

		Log.d("SOME_LOG", "AppController/addToRequestQueue/start");

		req.setTag(TAG);
		req.setRetryPolicy(someRetryPolicy);
		getRequestQueue().add(req);

		Log.d("SOME_LOG", "AppController/addToRequestQueue/end");
	}

	/**
	 * Does nothing if no request was ever queued, because the queue is created lazily.
	 */
	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}

	private Tracker tracker;

	public Tracker getTracker() {
		return getSynchronizedTracker();
	}

	/**
	 * Synchronized so that concurrent first calls create only one tracker from the global_tracker
	 * XML configuration.
	 */
	synchronized Tracker getSynchronizedTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics.newTracker(R.xml.global_tracker);
		}
		return tracker;
	}

	// Google Analytics event: add Event to Analytics
	@Override
	public void sendEvent(String category, String action, String label) {
		Log.d("SOME_LOG", "AppController/sendEvent/Sending event to Google Analytics with Category: " + category + ", Action: " + action + ", Label: " + label);
		// Builds one event hit from the three strings and sends it on the shared tracker.
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	// Google Analytics event: add Timing Event to Analytics
	@Override
	public void sendTimingEvent(String category, long value, String name, String label) {
		Log.d("SOME_LOG", "AppController/sendTimingEvent/Sending user timing event to Google Analytics with Category: " + category + ", Value: " + value + ", Name: " + name + ", Label: " + label);
		// The timing value goes into setValue and name becomes the timing variable.
		tracker.send(new HitBuilders.TimingBuilder().setCategory(category).setValue(value).setVariable(name).setLabel(label).build());
	}

}
