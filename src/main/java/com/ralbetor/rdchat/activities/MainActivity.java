/*
 * Builds a tabbed pager whose action-bar tabs and pages follow each other by index, and holds the
 * billing processor, rewarded video and reward state that the pages reach through the accessors.
 * onCreate creates the processor and starts loading the video before the pager gets its adapter.
 * It then acts on a notification's destination or bbsSeq, and ends by starting the chat. Purchase
 * results come back through onActivityResult into the billing callbacks. onProductPurchased passes
 * them to whichever page fragment was registered through the setters, picked by the page now
 * shown.
 */
package com.ralbetor.rdchat.activities;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.MainPagerAdapter;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.fragments.ChatListFragment;
import com.ralbetor.rdchat.fragments.MainFragment2;
import com.ralbetor.rdchat.fragments.MyWallPagerFragment;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.util.Utils;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.authentication.task.RefreshFirebaseInstanceIdTask;
import org.chat21.android.core.users.models.ChatUser;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;

/**
 * The main screen: four pages (megaphones, chat, feed, my wall) under the action bar's tabs. It
 * owns the billing processor and the rewarded video that the pages use, and starts the member's chat
 * when it is not started yet.
 */
public class MainActivity extends FragmentActivity implements BillingProcessor.IBillingHandler, RewardedVideoAdListener {

	/**
	 * Page indexes in the adapter's order; the chat page is shown when a notification named the
	 * conversation screen.
	 */
	private static final int PAGE_CHAT = 1;
	/**
	 * While this page is shown, a completed purchase goes to the my-wall fragment instead of the
	 * megaphone fragment.
	 */
	private static final int PAGE_MY_WALL = 3;

	private ViewPager mViewPager;
	private MainPagerAdapter mPagerAdapter;

	private BillingProcessor bp;
	private RewardedVideoAd mRewardedVideoAd;
	/**
	 * Starts as "NotYet" and onRewarded sets "Rewarded"; the pages read and change it through
	 * getRewardedState and setRewardedState.
	 */
	private String rewardedState = "NotYet";

	/**
	 * These three stay null until their setters are called; onProductPurchased checks for null
	 * before using one.
	 */
	private MainFragment2 mainFragment2;
	private MyWallPagerFragment myWallPagerFragment;
	private ChatListFragment chatlistfragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Log.d("SOME_LOG", "MainActivity/onCreate");

		// Passing this activity as the handler makes the billing callbacks below receive every
		// purchase result.
		bp = new BillingProcessor(this, null, this);

		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		mRewardedVideoAd.setRewardedVideoAdListener(this);
		// Loading starts here so a video may already be ready when a page asks for it through
		// getMRewardedVideoAd.
		mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());

		mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);

		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Choosing a tab moves the pager and swaps in the selected icon; the unselect
				// callback puts the plain icon back.
				mViewPager.setCurrentItem(tab.getPosition());
				tab.setIcon(mPagerAdapter.getPageSelectedIcon(tab.getPosition()));
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				tab.setIcon(mPagerAdapter.getPageUnselectedIcon(tab.getPosition()));
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		// One tab for each page, added in page order, so a tab's position is also its page index.
		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			actionBar.addTab(actionBar.newTab()
					.setIcon(mPagerAdapter.getPageIcon(i))
					.setText(mPagerAdapter.getPageTitle(i))
					.setContentDescription(mPagerAdapter.getPageTitle(i))
					.setTabListener(tabListener));
		}
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A swipe selects the tab at the same index, so tabs and pages never disagree.
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// The channel FireBaseMessagingService posts its notifications in.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The channel id and name come from resources; this runs only on API 26 and above,
			// where channels exist.
			notificationManager.createNotificationChannel(new NotificationChannel(getString(R.string.default_notification_channel_id),
					getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}

		// A notification can name the page to open (a chat) or a post (bbsSeq; -87 is the notice list).
		if ("ConversationActivity".equals(AppController.globals.getDestinationActivity())) {
			// The destination is cleared first so it is acted on only once.
			AppController.globals.setDestinationActivity(null);
			mViewPager.setCurrentItem(PAGE_CHAT);
		}
		String bbsSeq = getIntent().getStringExtra("bbsSeq");
		// A positive seq opens that post. For example "42" starts FeedViewActivity with
		// PARAM_FEED_SEQ 42; a missing extra opens nothing.
		if (!Utils.isNull(bbsSeq) && Integer.parseInt(bbsSeq) > 0) {
			Intent intent = new Intent(this, FeedViewActivity.class);
			intent.putExtra("PARAM_FEED_SEQ", Integer.parseInt(bbsSeq));
			startActivity(intent);
		} else if (Integer.toString(-87).equals(bbsSeq)) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("PARAM_WEBVIEW_TITLE", getString(R.string.title_notice));
			// The notice list is asked for in the member's locale and language from coreLogic.
			intent.putExtra("PARAM_WEBVIEW_URL", "https://www.app-notice.example/notice/list.do?locale=" + AppController.coreLogic.getLocale()
					+ "&lang=" + AppController.coreLogic.getLanguage());
			startActivity(intent);
		}

		// Runs on every onCreate; startChat returns early when the chat already runs for this
		// member.
		startChat();
	}

	/**
	 * The chat is started at process start only while Firebase still holds the member's sign-in.
	 * A member who comes here without it (from the splash, or a login on a new install) signs in to
	 * his chat account (made with his e-mail and password) and the chat starts.
	 */
	private void startChat() {
		final Member member = AppController.globals.getMember();
		// Without a member or a chat uid there is no account to start a chat for.
		if (member == null || Utils.isNull(member.getFirebaseChatUid())) {
			return;
		}
		// the chat (and the Firebase sign-in) may still belong to a member who left without signing out
		String uid = member.getFirebaseChatUid();
		IChatUser loggedUser = ChatManager.getInstance().getLoggedUser();
		// The chat already runs for this same uid, so nothing has to start.
		if (loggedUser != null && uid.equals(loggedUser.getId())) {
			return;
		}
		final FirebaseAuth auth = FirebaseAuth.getInstance();
		// Firebase already holds this uid's session, so the chat starts without a new sign-in.
		if (auth.getCurrentUser() != null && uid.equals(auth.getCurrentUser().getUid())) {
			startChat(auth.getCurrentUser());
			return;
		}
		// The listener is bound to this activity. A failed sign-in is only logged, and the chat
		// stays stopped until startChat runs again.
		auth.signInWithEmailAndPassword(member.getEmail(), member.getPwd())
				.addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(Task<AuthResult> task) {
						if (task.isSuccessful()) {
							startChat(auth.getCurrentUser());
						} else {
							Log.d("SOME_LOG", "MainActivity/startChat/sign-in failed : " + task.getException());
						}
					}
				});
	}

	/**
	 * Builds the chat user from the Firebase user's uid and e-mail, starts ChatManager with the
	 * app's chat project settings from resources, then refreshes the instance id and hands ChatUI
	 * this activity as its context.
	 */
	private void startChat(FirebaseUser user) {
		IChatUser chatUser = new ChatUser();
		chatUser.setId(user.getUid());
		chatUser.setEmail(user.getEmail());

		ChatManager.Configuration chatOptions = new ChatManager.Configuration.Builder(getString(R.string.chat_firebase_appId))
				.firebaseUrl(getString(R.string.chat_firebase_url))
				.storageBucket(getString(R.string.chat_firebase_storage_bucket))
				.build();
		ChatManager.start(this, chatOptions, chatUser);
		new RefreshFirebaseInstanceIdTask().execute();
		ChatUI.getInstance().setContext(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The processor consumes the result of its own purchase flow; any other request goes to
		// the default handling.
		if (!bp.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Releasing the processor and clearing the video's listener keeps neither one calling back
		// into a destroyed activity.
		if (bp != null) {
			bp.release();
		}
		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.setRewardedVideoAdListener(null);
		}
		super.onDestroy();
	}

	/**
	 * Pages start their purchases with this processor, so the results come back to the callbacks
	 * of this activity.
	 */
	public BillingProcessor getBp() {
		return bp;
	}

	public RewardedVideoAd getMRewardedVideoAd() {
		return mRewardedVideoAd;
	}

	public String getRewardedState() {
		return rewardedState;
	}

	public void setRewardedState(String rewardedState) {
		this.rewardedState = rewardedState;
	}

	public void setMainFragment2(MainFragment2 mainFragment2) {
		this.mainFragment2 = mainFragment2;
	}

	public void setMyWallPagerFragment(MyWallPagerFragment myWallPagerFragment) {
		this.myWallPagerFragment = myWallPagerFragment;
	}

	public void setChatlistfragment(ChatListFragment chatlistfragment) {
		this.chatlistfragment = chatlistfragment;
	}

	// Billing: a purchase started from my wall is completed there, any other from the megaphone page.
	@Override
	public void onProductPurchased(String productId, TransactionDetails details) {
		Log.d("SOME_LOG", "MainActivity/onProductPurchased/" + productId);
		String packageName = details.purchaseInfo.purchaseData.packageName;
		// With neither fragment registered, the purchase is only logged and nothing is sent on.
		if (mViewPager.getCurrentItem() == PAGE_MY_WALL && myWallPagerFragment != null) {
			myWallPagerFragment.updateSuccess(packageName, productId, details.orderId, details.purchaseToken);
		} else if (mainFragment2 != null) {
			mainFragment2.updateSuccess(packageName, productId, details.orderId, details.purchaseToken);
		}
	}

	@Override
	public void onPurchaseHistoryRestored() {
	}

	@Override
	public void onBillingError(int errorCode, Throwable error) {
		// Billing errors are only logged; no fragment is told.
		Log.d("SOME_LOG", "MainActivity/onBillingError/" + errorCode);
	}

	@Override
	public void onBillingInitialized() {
	}

	// Rewarded video: a finished video grants the next megaphone skip.
	@Override
	public void onRewarded(RewardItem reward) {
		// This is the only place in this class that sets "Rewarded"; the video's other listener
		// callbacks leave the state as it is.
		rewardedState = "Rewarded";
	}
}
