/*
 * Turns incoming push messages into system notifications. onMessageReceived stores the application
 * context in the field, reads the text, image and routing values from the data map, and passes
 * them to setNotification. setNotification picks a notification id and chooses which screen a tap
 * opens, using getCurrentActivity to see whether this app is in the foreground. It then builds the
 * notification for the device's API level, applying the sound and vibrate preferences, posts it
 * and briefly wakes the screen. The id doubles as the PendingIntent request code, so a message
 * with a repeated id replaces the earlier notification and its tap target.
 */
package com.ralbetor.rdchat.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.activities.SplashActivity;
import com.ralbetor.rdchat.activities.WebViewActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.util.Utils;

import java.util.List;
import java.util.Map;

public class FireBaseMessagingService extends FirebaseMessagingService {
	
	/**
	 * Set again on every received message; setNotification takes its own context parameter, which
	 * hides this field.
	 */
	Context context = null;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		context = getApplicationContext();
		Log.d("SOME_LOG", "FireBaseMessagingService/onMessageReceived/remoteMessage.getFrom(): " + remoteMessage.getFrom());

		// Data-only messages stop after this logging; a notification is shown only when the
		// message also carries a notification part.
		if (remoteMessage.getData().size() > 0) {
			Log.d("SOME_LOG","FireBaseMessagingService/onMessageReceived/Message data payload: " + remoteMessage.getData());
		}

		if (remoteMessage.getNotification() != null) {
			Log.d("SOME_LOG", "FireBaseMessagingService/onMessageReceived : " + remoteMessage.getNotification().getBody());
			
			// The raw Map holds the string payload; a missing key gives null, so every field below
			// may be null as well as empty.
			Map map = remoteMessage.getData();
			Log.d("SOME_LOG", "FireBaseMessagingService/onMessageReceived/map : " + map.toString());
			
			String title = "";
			String msg = "";
			String image = "";
			String bbsSeq = "";
			String code = "";
			String DestinationActivity = "";
			try {
				title = (String) map.get("title");
				msg = (String) map.get("msg");
				image = (String) map.get("image");
				bbsSeq = (String) map.get("bbsSeq");
				code = (String) map.get("code");
				DestinationActivity = (String) map.get("DestinationActivity");
			
			} catch (Exception exception) {
				Log.d("SOME_LOG", "FireBaseMessagingService/onMessageReceived/exception  : " + exception.toString());
			}
			setNotification(context, title, msg, image, bbsSeq, code, DestinationActivity);
		}
	}

	private void handleNow() {
		Log.d("SOME_LOG", "FireBaseMessagingService/handleNow");
	}

	private void setNotification(Context context, String title, String msg, String image, String bbsSeq, String code, String DestinationActivity) {
		Log.d("SOME_LOG", "FireBaseMessagingService/setNotification");

		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "SOME_LOG:newWakeLock");

			Notification notification = null;
			NotificationCompat.Builder builder = null;
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Default tap target: the splash screen, carrying bbsSeq and DestinationActivity as
			// extras so it can route onward.
			Intent intent = new Intent(context, SplashActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("bbsSeq", bbsSeq);
			intent.putExtra("DestinationActivity", DestinationActivity);

			// The id starts as the current time, cast to int later, so messages without bbsSeq
			// seldom replace one another.
			long mId = System.currentTimeMillis();
			Log.d("SOME_LOG","FireBaseMessagingService/setNotification/mId : " + mId);

			// A numeric bbsSeq such as "1234" gives id 1234, so repeats for the same post share
			// one slot. A non-numeric value throws here and ends in the outer catch, and nothing
			// is posted.
			if (!Utils.isNull(bbsSeq)) {
				mId = Long.parseLong(bbsSeq);
			}

			// All "ConversationActivity" messages share id 1, so each new one replaces the last
			// rather than stacking.
			if (!Utils.isNull(DestinationActivity) && DestinationActivity.equals("ConversationActivity")) {
				mId = 1;
			}

			// FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent with the same
			// request code, so the tap target matches the newest message.
			PendingIntent contentIntent = PendingIntent.getActivity(context, (int)mId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			// If the top task belongs to another package, the app is not in front and the splash
			// path is kept. A non-empty DestinationActivity also keeps it.
			if(getPackageName().equalsIgnoreCase(getCurrentActivity().getPackageName()) == false){
				Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/activity 실행중아님");
				Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/Splash 실행예정");
				contentIntent = PendingIntent.getActivity(context, (int)mId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else if ( DestinationActivity != null && DestinationActivity.equals("") == false ) {
				Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/destinationActivity 값있음. SplashActivity실행예정");
				contentIntent = PendingIntent.getActivity(context, (int)mId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				try {
					Intent pintent = null;

					// Null or "0" gives an Intent with no component; the notification still shows
					// but names no screen to open.
					if(Utils.isNull(bbsSeq) == true){
						Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/162");
						pintent = new Intent();
						contentIntent = PendingIntent.getActivity(context, (int)mId, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

					} else if (bbsSeq.equals("0")) {
						Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/166");
						pintent = new Intent();
						contentIntent = PendingIntent.getActivity(context, (int)mId, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

					} else if (bbsSeq.equals(Integer.toString(-87))) {
						Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/169");
						pintent = new Intent(context, WebViewActivity.class);
						pintent.putExtra("PARAM_WEBVIEW_TITLE", getString(R.string.title_notice));
						pintent.putExtra("PARAM_WEBVIEW_URL", "https://www.app-notice.example/notice/list.do?locale=" + AppController.coreLogic.getLocale() + "&lang=" + AppController.coreLogic.getLanguage());
						contentIntent = PendingIntent.getActivity(context, (int)mId, pintent, PendingIntent.FLAG_UPDATE_CURRENT);

					} else {   // 새글보기 페이지로 이동
						Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/175");

						// Any other bbsSeq opens that feed item. If Integer.parseInt fails, the
						// inner catch leaves the splash PendingIntent from above in place.
						pintent = new Intent(context, FeedViewActivity.class);
						pintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						pintent.putExtra("PARAM_FEED_SEQ", Integer.parseInt(bbsSeq));
						contentIntent = PendingIntent.getActivity(context, (int)mId, pintent, PendingIntent.FLAG_UPDATE_CURRENT);
					}

				} catch(Exception e) {
					Log.e("SOME_LOG", "FireBaseMessagingService/intent/exception : " + e.toString());
				}
			}

			int version = Build.VERSION.SDK_INT;
			Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/version : " + version);

			// On API 26 and up, the builder has to be given a channel id for the notification to
			// post.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/194");

				// The id of the notification channel. The id must be globally unique within your application.
				String channelId = getString(R.string.default_notification_channel_id);
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
				mBuilder.setSmallIcon(R.drawable.ic_launcher);
				mBuilder.setTicker(context.getString(R.string.app_name));
				mBuilder.setContentTitle(title);
				mBuilder.setContentText(msg);
				// DEFAULT_ALL is the starting point; the preference checks below override it. When
				// both sound and vibrate preferences are set, no branch matches and DEFAULT_ALL
				// stays.
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setAutoCancel(true);

				// The large icon comes from whatever bitmap Utils returns for the image URL;
				// without an image only the small icon shows.
				if(Utils.isNull(image) == false ) {
					mBuilder.setLargeIcon(Utils.getBitmapFromURL(image));
				}

				mBuilder.setSmallIcon(R.drawable.ic_launcher);

				// Sound only: default sound. Vibrate only: the pattern waits 500 ms, vibrates 200,
				// pauses 500, then vibrates 200. Neither: no defaults.
				if(!Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) && Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"))){
					mBuilder.setDefaults(Notification.DEFAULT_SOUND);
					mBuilder.setSound(defaultSoundUri);
				}
				else if(Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) && !Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"))){
					mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
					mBuilder.setVibrate(new long[] { 500, 200, 500, 200 });
				}
				else if(Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) && Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"))){
					mBuilder.setDefaults(0);
				}

				notification = mBuilder.build();

			}	else if(version >= 16 && Utils.isNull(image) == false){
				Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/227");
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				mBuilder.setSmallIcon(R.drawable.ic_launcher);
				mBuilder.setTicker(context.getString(R.string.app_name));
				mBuilder.setContentTitle(title);
				mBuilder.setContentText(msg);
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setAutoCancel(true);
				mBuilder.setLargeIcon(Utils.getBitmapFromURL(image));
				mBuilder.setSmallIcon(R.drawable.ic_launcher);

				if(!Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) && Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"))){
					mBuilder.setDefaults(Notification.DEFAULT_SOUND);
					mBuilder.setSound(defaultSoundUri);
				}
				else if(Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) && !Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"))){
					mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
					mBuilder.setVibrate(new long[] { 500, 200, 500, 200 });
				}
				else if(Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) && Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"))){
					mBuilder.setDefaults(0);
				}

				notification = mBuilder.build();

			} else if(version < 11) {
				Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/283");
				builder = new NotificationCompat.Builder(context)
						.setContentTitle(title).setContentText(msg)
						.setContentIntent(contentIntent).setAutoCancel(true)
						.setSmallIcon(R.drawable.ic_launcher)
						.setTicker(context.getString(R.string.app_name));

				if(Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) == false)
					builder.setSound(defaultSoundUri);

				if(Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE")) == false)
					builder.setVibrate(new long[] { 500, 200, 500, 200 });

			} else {
				// Reached on API 11–25 without an image, and on API 11–15 with one. The
				// sound-and-vibrate build is kept only when both preferences are set; the branches
				// below replace it otherwise.
				Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/261");
				notification = new Notification.Builder(context)
						.setContentTitle(title).setContentText(msg)
						.setContentIntent(contentIntent).setAutoCancel(true)
						.setVibrate(new long[] { 500, 200, 500, 200 })
						.setTicker(context.getString(R.string.app_name))
						.setSmallIcon(R.drawable.ic_launcher)
						.setSound(defaultSoundUri).build();

				if(!Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) && Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"))){
					notification = new Notification.Builder(context).setContentTitle(title)
							.setContentText(msg).setContentIntent(contentIntent)
							.setAutoCancel(true).setTicker(context.getString(R.string.app_name))
							.setSmallIcon(R.drawable.ic_launcher).setSound(defaultSoundUri).build();
				}
				else if(Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) && !Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"))){
					notification = new Notification.Builder(context).setContentTitle(title)
							.setContentText(msg).setContentIntent(contentIntent)
							.setAutoCancel(true).setVibrate(new long[] { 500, 200, 500, 200 })
							.setTicker(context.getString(R.string.app_name))
							.setSmallIcon(R.drawable.ic_launcher).build();
				}
				else if(Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND")) && Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ALARM_VIBRATE"))){
					notification = new Notification.Builder(context).setContentTitle(title)
							.setContentText(msg).setContentIntent(contentIntent)
							.setAutoCancel(true)
							.setTicker(context.getString(R.string.app_name))
							.setSmallIcon(R.drawable.ic_launcher).build();
				}

			}
			// The same version test as above decides whether the builder or the finished
			// notification is posted, under id mId.
			if (version < 11) {
				Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/notify/300");
				notificationManager.notify((int)mId, builder.build());
			} else {
				Log.d("SOME_LOG", "FireBaseMessagingService/setNotification/notify/305");
				notificationManager.notify((int)mId, notification);
			}

			// Turns the screen on brightly for up to 10000 ms; ON_AFTER_RELEASE keeps it lit
			// briefly after the lock ends.
			wl.acquire(10000);
		} catch (Exception e) {
			// Catches any failure in the steps above, including a non-numeric bbsSeq or a failed
			// top-task lookup, so the message is dropped after logging.
			Log.e("SOME_LOG", "FireBaseMessagingService/setNotification/Exception : " + e.getMessage());
		}

	}

	/**
	 * Reads the top activity of the most recent task; getRunningTasks(1) returns at most one
	 * entry, and get(0) throws if the list is empty.
	 */
	public ComponentName getCurrentActivity()
	{
		Log.d("SOME_LOG","FireBaseMessagingService/getCurrentActivity");

		// 현재 실행중인 activity의 componentName을 알기 위한 메서드
		ComponentName componentInfo = null;
		// 액티비티매니저 객체 ActivityManager 객체를 얻어옴 
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		//현재 실행 중인 full 패키지이름을 포함한 액티비티 정보를 가져옵니다.
		List<ActivityManager.RunningTaskInfo> info =  activityManager.getRunningTasks(1);
		componentInfo = info.get(0).topActivity;
		return componentInfo;
	}

	/**
	 * Logs that a new registration token was issued; the token value is not used here.
	 */
	@Override
	public void onNewToken(String s) {
		Log.d("SOME_LOG", "FireBaseMessagingService/onNewToken");
	}

}
