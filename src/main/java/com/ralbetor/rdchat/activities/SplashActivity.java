/*
 * Runs the app's launch screen: it reads launch extras, stores a messaging token, and secures
 * runtime permissions, then after a short delay shows a loading dialog and starts the startup
 * requests. Three requests refill local tables for tickers, volts and advertising. The version
 * check drives navigation: an update prompt or checkStep1, which sends users without a stored
 * member sequence to the tutorial or login. Otherwise it posts device details, saves the returned
 * member, and lets movePage route on block, profile and chat-account state. A member without a
 * chat uid gets a Firebase account and contact node, then a profile update followed by recreate(),
 * which reruns the whole sequence.
 */
package com.ralbetor.rdchat.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.Advertising;
import com.ralbetor.rdchat.models.AppVersion;
import com.ralbetor.rdchat.models.Bbs;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.models.VoltData;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.LogUtil;
import com.ralbetor.rdchat.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.authentication.ChatAuthentication;
import org.chat21.android.utils.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity
{
	// 최소 스플래쉬 시간 설정 (1초에 1000값)
	private int minSplashTime = 200;
	/**
	 * Installed version code, set by checkVersion; compared with the server's verCd and later sent
	 * as versionCode by checkInit.
	 */
	int version = 1;

	/**
	 * These launch-extra fields are filled in onNewIntent and stay null when the intent has no
	 * extras or lacks the key.
	 */
	String image;
	String title;
	String msg;
	String code;
	String deactivated;
	String destinationActivity;
	String bbsSeq;

	/**
	 * Created in onCreate; shown by initRunnable and updateProfile, and dismissed by movePage,
	 * moveToPlayStore, the updateProfile callbacks and onStop.
	 */
	private Dialog mLoadingDialog;

	// 다시 접속하기 팝업 창
	CustomDialog errorDialog;
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it after acting.
	 */
	CustomDialog customDialog;

	/**
	 * Used only to create the chat account in createUserOnFirebaseAuthentication and to read the
	 * new user's uid.
	 */
	private FirebaseAuth mAuth;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		Log.d("SOME_LOG", "SplashActivity/onCreate");
		mLoadingDialog = AppController.coreViews.getProgressDialog(this);

		// Initialize Firebase Auth
		mAuth = FirebaseAuth.getInstance();

		// The listener created here is attached to the chat auth instance in onStart and detached
		// in onStop, so auth changes reach runDispatch only while the screen is started.
		ChatAuthentication.getInstance().setTenant(ChatManager.Configuration.appId);

		// 인증 상태 변경 리스너를 등록합니다.
		ChatAuthentication.getInstance().createAuthListener(onAuthStateChangeListener);

		// The launch intent goes through onNewIntent, so a first start and a later redelivery
		// share the extras parsing, token fetch and permission flow.
		onNewIntent(getIntent());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		Log.d("SOME_LOG", "SplashActivity/onRequestPermissionsResult");

		switch (requestCode)
		{
			case RequestCode.REQ_CODE_PERMISSION_REQUEST:
			{
				// An empty result array counts as a denial. The loop stops at the first entry not
				// granted; for {GRANTED, DENIED, GRANTED} it sets bDeny at index 1 and the
				// activity finishes.
				boolean bDeny = grantResults.length == 0 ? true : false;
				for (int i = 0; i < grantResults.length; i++)
				{
					Log.d("SOME_LOG", "permissions[" + i + "] :" + permissions[i]);
					Log.d("SOME_LOG", "grantResults[" + i + "] :" + grantResults[i]);
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
					{
						bDeny = true;
						break;
					}
				}

				if (!bDeny)
				{
					// Returning skips the super call below; that call is reached only after a
					// denial or for other request codes.
					mHandler.postDelayed(initRunnable, minSplashTime);
					return;
				} else
				{
					Log.d("SOME_LOG", "Permission Always deny");
					finish();
				}
			}
			break;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		Log.d("SOME_LOG", "SplashActivity/onNewIntent");
		Bundle bundle = intent.getExtras();

		if (bundle != null)
		{
			deactivated = bundle.getString("PARAM_FROM_DEACTIVE");
			title = bundle.getString("title");
			msg = bundle.getString("msg");
			image = bundle.getString("image");
			code = bundle.getString("code");
			destinationActivity = bundle.getString("DestinationActivity");
			bbsSeq = bundle.getString("bbsSeq");

			Log.d("SOME_LOG", "SplashActivity/onNewIntent/deactivated \t\t\t\t : " + deactivated);
			Log.d("SOME_LOG", "SplashActivity/onNewIntent/title \t\t\t\t : " + title);
			Log.d("SOME_LOG", "SplashActivity/onNewIntent/msg \t\t\t\t : " + msg);
			Log.d("SOME_LOG", "SplashActivity/onNewIntent/image \t\t\t\t : " + image);
			Log.d("SOME_LOG", "SplashActivity/onNewIntent/code \t\t\t\t  : " + code);
			Log.d("SOME_LOG", "SplashActivity/onNewIntent/destinationActivity : " + destinationActivity);
			Log.d("SOME_LOG", "SplashActivity/onNewIntent/bbsSeq : " + bbsSeq);

			// Stored globally even when null, so a launch without this extra clears any earlier
			// destination.
			AppController.globals.setDestinationActivity(destinationActivity);
			if (!Utils.isNull(deactivated))
			{
				Toast.makeText(getApplicationContext(), getString(R.string.toast_success_deactive), Toast.LENGTH_LONG).show();
			}
		}

		// Get token
		Log.d("SOME_LOG", "SplashActivity/FirebaseInstanceId.getInstance().getInstanceId()");
		// The token arrives asynchronously and is only put into globals; checkInit later sends
		// whatever value globals holds at that moment as "gcm".
		FirebaseInstanceId.getInstance().getInstanceId()
		.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
		{
			@Override
			public void onComplete(Task<InstanceIdResult> task)
			{
				Log.d("SOME_LOG", "SplashActivity/FirebaseInstanceId.getInstance()/onComplete");

				if (!task.isSuccessful())
				{
					Log.d("SOME_LOG", "getInstanceId failed", task.getException());
					return;
				}

				// Get new Instance ID token
				String token = task.getResult().getToken();
				Log.d("SOME_LOG", "SplashActivity/FirebaseInstanceId.getInstance()/token : " + token);

				AppController.globals.setFcmRegID(token);
			}
		});

		try
		{
			// SDK 23이상 부터는 권한 동적 체크 필요
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				mHandler.postDelayed(initRunnable, minSplashTime);
				return;
			}

			// If any one of the four permissions is missing, all four are requested together; the
			// answer comes back in onRequestPermissionsResult with the same request code.
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			{
				String[] permissions;
				permissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.RECORD_AUDIO};

				requestPermissions(permissions, RequestCode.REQ_CODE_PERMISSION_REQUEST);
			} else
			{
				mHandler.postDelayed(initRunnable, minSplashTime);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while checking or requesting permissions ends the splash screen without
			// navigating.
			finish();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		Log.d("SOME_LOG", "SplashActivity/onStart");
		ChatAuthentication.getInstance().getFirebaseAuth().addAuthStateListener(ChatAuthentication.getInstance().getAuthListener());

		// Set Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	protected void onStop()
	{
		Log.d("SOME_LOG", "SplashActivity/onStop");
		// Set Analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		Log.d("SOME_LOG", "SplashActivity/onStop - 2");

		// Both dialogs are dismissed on stop so none stays attached to the window after the screen
		// leaves the foreground.
		if (mLoadingDialog != null)
		{
			mLoadingDialog.dismiss();
		}

		Log.d("SOME_LOG", "SplashActivity/onStop - 3");

		if (errorDialog != null)
		{
			errorDialog.dismiss();
		}
		// Pairs with the listener added in onStart; super.onStop runs last, after analytics and
		// the listener are cleaned up.
		ChatAuthentication.getInstance().removeAuthStateListener();
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		Log.d("SOME_LOG", "SplashActivity/onBackPressed");
		finish();
	}

	private void onLoadingShow()
	{
		mLoadingDialog.show();
		Log.d("SOME_LOG", "SplashActivity/onLoadingShow");
	}

	private void onLoadingHide()
	{
		mLoadingDialog.dismiss();
		Log.d("SOME_LOG", "SplashActivity/onLoadingHide");
	}

	/**
	 * Every auth change only calls runDispatch, which just logs whether a Firebase user is signed
	 * in; navigation never depends on it.
	 */
	private ChatAuthentication.OnAuthStateChangeListener onAuthStateChangeListener = new ChatAuthentication.OnAuthStateChangeListener()
	{
		@Override
		public void onAuthStateChanged(FirebaseUser user)
		{
			runDispatch();
		}
	};

	private void checkVersion()
	{
		Log.d("SOME_LOG", "SplashActivity/checkVersion");
		version = AppController.coreLogic.getVersionCode();

		// An empty object is passed as the body of this GET; the server's answer is mapped to
		// AppVersion by Gson.
		JSONObject jObj = new JSONObject();

		String url = "https://api.chatapp.example" + "/" + "notice/version";
		Log.d("SOME_LOG", "SplashActivity/checkVersion/256");
		Log.d("SOME_LOG", "SplashActivity/checkVersion/url : " + url);
		Log.d("SOME_LOG", "SplashActivity/checkVersion/jobj : " + jObj.toString());

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, jObj,
		new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.d("SOME_LOG", "SplashActivity/checkVersion/onResponse");
				// This local named version hides the field, so the comparison reads the installed
				// code through SplashActivity.this.version. With installed 5 and server 6 the
				// update dialog opens; with 6 and 6 it goes on to checkStep1.
				AppVersion version = new Gson().fromJson(response.toString(), AppVersion.class);

				// true : 업데이트 필요, false : 업데이트 필요하지 않다.
				if (SplashActivity.this.version < version.getVerCd())
				{
					updateDialog();
				} else
				{
					checkStep1();
				}
			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError err)
			{
				Log.d("SOME_LOG", "SplashActivity/checkVersion/onErrorResponse");

				errorDialog = new CustomDialog(SplashActivity.this, getString(R.string.error_network_timeout), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// 다시 접속하기
						mHandler.postDelayed(initRunnable, 0);
						errorDialog.dismiss();
					}
				}, getString(R.string.btn_retry));

				// Cancelling the error dialog, for example with back, closes the splash screen
				// instead of retrying.
				errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						finish();
					}
				});

				errorDialog.show();
			}
		})

		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				Log.d("SOME_LOG", "SplashActivity/checkVersion/getHeaders");
				return AppController.coreLogic.createBasicAuthHeader();
			}
		};

		Log.d("SOME_LOG", "SplashActivity/AppController.getInstance().addToRequestQueue");

		try
		{
			if (AppController.getInstance() == null)
			{
				Log.d("SOME_LOG", "SplashActivity/AppController.getInstance() == null");
			} else
			{
				Log.d("SOME_LOG", "SplashActivity/AppController.getInstance() != null");
			}

			// With a 3000 ms timeout, 3 retries and the default backoff multiplier of 1, Volley
			// doubles the timeout each try: 3000, 6000, 12000, then 24000 ms, up to four attempts
			// in all.
			AppController.getInstance().addToRequestQueue(jsObjRequest, new DefaultRetryPolicy(
			3000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		} catch (Exception e)
		{
			// If queuing fails, the exception is only logged, so the loading dialog stays up and
			// no navigation follows.
			Log.d("SOME_LOG", "SplashActivity/AppController.getInstance().addToRequestQueue/exception : " + e.toString());
		}
	}

	private void updateDialog()
	{
		Log.d("SOME_LOG", "SplashActivity/updateDialog");
		// The first button opens the store page and finishes; the second keeps the installed
		// version and continues with checkStep1, as an up-to-date version would.
		customDialog = new CustomDialog
		(this,
			getString(R.string.dialog_title_version),
			getString(R.string.dialog_message_version),
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 플레이스토어로 이동
					moveToPlayStore();
					customDialog.dismiss();
				}
			},
			getString(R.string.dialog_button_update_version),
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 기존 앱 사용
					checkStep1();
					customDialog.dismiss();
				}
			},
			getString(R.string.dialog_button_cancel_version)
		);

		customDialog.show();
	}

	private void moveToPlayStore()
	{
		Log.d("SOME_LOG", "SplashActivity/moveToPlayStore");
		// 플레이스토어로 이동
		onLoadingHide();

		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		// The market URI opens the store listing for this package; the splash screen then finishes
		// so the old flow doesn't resume.
		marketLaunch.setData(Uri.parse("market://details?id=com.ralbetor.rdchat"));
		startActivity(marketLaunch);
		finish();
	}

	private void checkStep1()
	{
		Log.d("SOME_LOG", "SplashActivity/checkStep1");

		// 계정이 없으면 튜토리얼 -> 로그인 순으로 진입
		if (AppController.coreLogic.getMemberSeq() == -1)
		{
			Log.d("SOME_LOG", "SplashActivity/checkStep1/로그인정보없음");

			// Without a TUTORIAL_SKIP preference value the tutorial is shown first; once it is
			// set, login opens directly.
			if (Utils.isNull(AppController.coreLogic.getPref("TUTORIAL_SKIP")))
			{
				Log.d("SOME_LOG", "SplashActivity/checkStep1/로그인정보없음/튜토리얼로 이동");
				startActivity(new Intent(this, TutorialStartActivity.class));
			} else
			{
				Log.d("SOME_LOG", "SplashActivity/checkStep1/로그인정보없음/LoginActivity로 이동");
				startActivity(new Intent(this, LoginActivity.class));
			}

			Log.d("SOME_LOG", "SplashActivity/checkStep1/로그인정보없음/finish();");
			finish();
		} else
		{ // 계정정보 있으면 다른 정보 조회해서, 각 부위 분기시켜야함.
			Log.d("SOME_LOG", "SplashActivity/checkStep1/로그인정보존재");
			checkInit();
		}
	}

	private void checkInit()
	{
		Log.d("SOME_LOG", "SplashActivity/checkInit");
		// A JSONException is only printed, and the request is still sent with whatever fields were
		// put before the failure.
		JSONObject jObj = new JSONObject();
		try
		{
			jObj.put("gcm", AppController.globals.getFcmRegID());
			jObj.put("deviceId", AppController.coreLogic.getDeviceID());
			jObj.put("deviceTelecom", AppController.coreLogic.getTelecom());
			jObj.put("deviceLocale", AppController.coreLogic.getLocale());
			jObj.put("deviceManufacturer", Build.MANUFACTURER);
			jObj.put("deviceModel", Build.MODEL);
			jObj.put("deviceVersion", Build.VERSION.RELEASE);
			jObj.put("deviceFingerprint", Build.FINGERPRINT);
			jObj.put("devicePhoneNum", AppController.coreLogic.getPhone());
			// Holds the installed code only if checkVersion ran first, which the normal flow
			// through checkStep1 ensures.
			jObj.put("versionCode", version);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		String url = "https://api.chatapp.example/member/check";
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jObj,
		new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				try
				{
					Log.d("SOME_LOG", "SplashActivity/checkInit/onResponse");

					// The member is saved to the database and to globals before movePage, because
					// movePage reads it back from globals.
					RESTResult result = Utils.getResponse(response);

					Member member = (new Gson()).fromJson(result.getResultObject().toString(), Member.class);
					AppController.dbHelper.saveMember(member);
					AppController.globals.setMember(member);

					Log.d("SOME_LOG", "SplashActivity/checkInit/ChatManager.Configuration.appId = " + ChatManager.Configuration.appId);
					movePage();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError err)
			{
				Log.d("SOME_LOG", "CoreLogic/onErrorResponse : " + err.toString());

				// Any error from the member check is routed exactly like a device without an
				// account: tutorial or login, then finish.
				if (Utils.isNull(AppController.coreLogic.getPref("TUTORIAL_SKIP")))
				{
					startActivity(new Intent(SplashActivity.this, TutorialStartActivity.class));
				} else
				{
					startActivity(new Intent(SplashActivity.this, LoginActivity.class));
				}

				finish();
			}
		})

		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				return AppController.coreLogic.createBasicAuthHeader();
			}
		};

		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	private void runDispatch()
	{
		Log.d("SOME_LOG", "SplashActivity/runDispatch");
		FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
		if (user != null)
		{
			Log.d("SOME_LOG", "SplashActivity/runDispatch/user is logged in");
		} else
		{
			Log.d("SOME_LOG", "SplashActivity/runDispatch/user is not logged in");
		}
	}

	public void movePage()
	{
		Log.d("SOME_LOG", "SplashActivity/movePage");
		onLoadingHide();

		Member member = AppController.globals.getMember();
		Log.d("SOME_LOG", "SplashActivity/movePage/member");
		// A block flag of "Y" shows a toast and closes the app flow with no other screen started.
		if ("Y".equals(member.getBlockYn()))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.toast_alert_blocked), Toast.LENGTH_LONG).show();
			finish();
		} else
			// 프로파일에 대한 4가지
			if (member.getAge() == 0 || Utils.isNull(member.getCtryCd()) || Utils.isNull(member.getNinm()) || Utils.isNull(member.getImg()))
			{
				Intent go = new Intent(this, LoginActivity.class);
				go.putExtra("DestinationActivity", "ProfileActivity");
				startActivity(go);
				finish();
			} else
			{
				// A null or empty chat uid starts account creation, whose success path ends in
				// recreate() and so comes back through this method.
				if (member.getFirebaseChatUid() == null || member.getFirebaseChatUid().equals(""))
				{
					firebaseChatSignUp();
				} else
				{
					// Only an explicit "N", in any case, routes to the voice form; a null or any
					// other value goes on to the main screen.
					if (!Utils.isNull(member.getSelfMegaphoneYN()) && member.getSelfMegaphoneYN().equalsIgnoreCase("N"))
					{
						Intent go = new Intent(this, LoginActivity.class);
						go.putExtra("PARAM_PROFILE_MEGAPHONE_IMAGE", AppController.globals.getMember().getImg());
						go.putExtra("DestinationActivity", "ProfileVoiceAddFormActivity");
						startActivity(go);
						finish();
					} else
					{
						moveToMain();
					}
				}
			}
	}

	public void moveToMain()
	{
		Intent go = new Intent(this, MainActivity.class);
		// Passes on the board sequence taken from the launch extras; it is null when the app was
		// opened without one.
		go.putExtra("bbsSeq", bbsSeq);
		startActivity(go);
		finish();
	}

	private void createUserOnFirebaseAuthentication(String email, String password, final OnUserCreatedOnFirebaseCallback callback)
	{
		Log.d("SOME_LOG", "SplashActivity/createUserOnFirebaseAuthentication/email/" + email);

		// Passing the activity scopes the listener to it, so the callback is dropped if the
		// activity stops before the task completes.
		mAuth.createUserWithEmailAndPassword(email, password)
		.addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
		{
			@Override
			public void onComplete(Task<AuthResult> task)
			{
				if (!task.isSuccessful())
				{
					callback.onUserCreatedError(task.getException());
				} else
				{
					FirebaseUser user = mAuth.getCurrentUser();
					// After a successful creation the new account is the signed-in user, so its
					// uid is the one just created.
					callback.onUserCreatedSuccess(user.getUid());
				}
			}
		});
	}

	private void createUserOnContacts(String firebaseuid, Map<String, Object> contactValues, final OnUserCreatedOnContactsCallback callback)
	{
		DatabaseReference contactsReference;
		// A valid configured URL selects that database; otherwise the default instance is used.
		// Either way contacts live under /apps/<appId>/contacts/<uid>.
		if (StringUtils.isValid(ChatManager.Configuration.firebaseUrl))
		{
			contactsReference =
			FirebaseDatabase.getInstance().getReferenceFromUrl(ChatManager.Configuration.firebaseUrl)
			.child("/apps/" + ChatManager.Configuration.appId + "/contacts");
		} else
		{
			contactsReference =
			FirebaseDatabase.getInstance().getReference()
			.child("/apps/" + ChatManager.Configuration.appId + "/contacts");
		}

		contactsReference
		.child(firebaseuid)
		.setValue(contactValues, new DatabaseReference.CompletionListener()
		{
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
			{
				if (databaseError == null)
				{
					callback.onUserCreatedSuccess();
				} else
				{
					callback.onUserCreatedError(databaseError.toException());
				}
			}
		});
	}

	/**
	 * These two callbacks chain the asynchronous steps: account creation, then contact write, then
	 * profile update.
	 */
	private interface OnUserCreatedOnFirebaseCallback
	{
		public void onUserCreatedSuccess(String createdUserUID);

		public void onUserCreatedError(Exception exception);
	}

	private interface OnUserCreatedOnContactsCallback
	{
		public void onUserCreatedSuccess();

		public void onUserCreatedError(Exception exception);
	}

	public void firebaseChatSignUp()
	{
		Log.d("SOME_LOG", "SplashActivity/chat21SignUp");
		// The member's stored email and password become the Firebase credentials, and the nickname
		// becomes the contact's first name.
		final Member m = AppController.globals.getMember();
		final String email = m.getEmail();
		final String pwd = m.getPwd();
		final String firstName = m.getNinm();

		Log.d("SOME_LOG", "SplashActivity/chat21SignUp/email : " + email);

		OnUserCreatedOnFirebaseCallback onUserCreatedOnFirebase = new OnUserCreatedOnFirebaseCallback()
		{
			@Override
			public void onUserCreatedSuccess(String userUID)
			{
				Log.d("SOME_LOG", "SplashActivity/createUserOnFirebaseAuthentication/onUserCreatedSuccess");
				Map<String, Object> contactValues = new HashMap<>();
				contactValues.put("email", email);
				contactValues.put("firstname", firstName);
				contactValues.put("imageurl", "");
				contactValues.put("lastname", "");
				// The timestamp is the current time in milliseconds since the epoch.
				contactValues.put("timestamp", new Date().getTime());
				contactValues.put("uid", userUID);

				OnUserCreatedOnContactsCallback callback = new OnUserCreatedOnContactsCallback()
				{
					@Override
					public void onUserCreatedSuccess()
					{
						// The new uid is set on the in-memory member first, so the profile request
						// below sends it to the server.
						AppController.globals.getMember().setFirebaseChatUid(userUID);
						updateProfile(AppController.globals.getMember());
					}

					@Override
					public void onUserCreatedError(Exception exception)
					{
						// Failures in either step only show a toast; movePage has already hidden
						// the loading dialog, so the screen stays on the splash view.
						Toast.makeText(SplashActivity.this, "Saving user on contacts failed." + exception, Toast.LENGTH_SHORT).show();
					}
				};

				createUserOnContacts(userUID, contactValues, callback);
			}

			@Override
			public void onUserCreatedError(Exception exception)
			{
				Log.d("SOME_LOG", "SplashActivity/createUserOnFirebaseAuthentication/onUserCreatedError");
				Log.d("SOME_LOG", "SplashActivity/createUserOnFirebaseAuthentication/onUserCreatedError/e : " + exception.toString());

				Toast.makeText(SplashActivity.this, "Authentication failed." + exception, Toast.LENGTH_SHORT).show();
			}
		};

		createUserOnFirebaseAuthentication(email, pwd, onUserCreatedOnFirebase);
	}

	public void updateProfile(Member m)
	{
		onLoadingShow();

		// The whole member is serialized by Gson and extended with stage 2; if that fails, jobj
		// stays null.
		String param = new Gson().toJson(m);
		JSONObject jobj = null;
		try
		{
			jobj = new JSONObject(param);
			jobj.put("stage", 2);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest
		(Request.Method.POST, "https://api.chatapp.example/member/profile", jobj,

		new Response.Listener<JSONObject>()
		{
			@Override public void onResponse(JSONObject response)
			{
				try
				{
					// A response without "success" throws here and is caught; the loading dialog
					// is hidden either way.
					String isSuccess = response.getString("success");
					if (isSuccess.equals("Y"))
					{
						// Send GA
						AppController.getInstance().sendEvent("sign up", "action:action:profile information to completion", "label:action:profile information to completion");

						// 화면을 다시 생성해 회원 정보 확인부터 재진행
						recreate();

					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				onLoadingHide();
			}
		},

		new Response.ErrorListener()
		{
			@Override public void onErrorResponse(VolleyError error)
			{
				Toast.makeText(getApplicationContext(), "onErrorResponse = " + error.toString(), Toast.LENGTH_LONG).show();
				onLoadingHide();
			}
		})

		{
			/**
			 * Passing some request headers
			 * */
			@Override public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError
			{
				return AppController.coreLogic.createBasicAuthHeader();
			}

		};

		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	/**
	 * The three data requests are not awaited: they only fill local tables, while the version
	 * check alone leads on to navigation.
	 */
	Runnable initRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Log.d("SOME_LOG", "SplashActivity/initRunnable");
			onLoadingShow();
			getDataVolts();
			getDataTicker();
			getDataAdvertising();
			checkVersion();
		}
	};

	/**
	 * Only used to post initRunnable with a delay; handleMessage just logs, since no messages are
	 * sent to it.
	 */
	private final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d("SOME_LOG", "SplashActivity/handleMessage");
			LogUtil.d("handleMessage = " + msg.what);
			super.handleMessage(msg);
		}
	};

	/** 티커 정보를 조회 한다. */
	private void getDataTicker()
	{
		Log.d("SOME_LOG", "SplashActivity/getDataTicker");
		// The ticker table is cleared before the request, so it stays empty if the request fails;
		// volts and advertising rows are not cleared first.
		AppController.dbHelper.deleteTicker();
		JsonArrayRequest jsObjRequest = new JsonArrayRequest("https://api.chatapp.example/notice/ticker/lists",
		new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				// Each element is parsed on its own, so a bad entry is skipped and the rest are
				// still saved.
				for (int i = 0; i < response.length(); i++)
				{
					try
					{
						JSONObject obj = response.getJSONObject(i);
						Bbs b = new Gson().fromJson(obj.toString(), Bbs.class);
						AppController.dbHelper.saveTicker(b);
					}
					catch (JSONException e)
					{
						System.out.println(e.getMessage());
					}
				}
			}
		}, AppController.coreLogic.getErrorListener(false))

		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				return AppController.coreLogic.createBasicAuthHeader();
			}
		};

		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	private void getDataVolts()
	{
		Log.d("SOME_LOG", "SplashActivity/getDataVolts");
		JsonArrayRequest jsObjRequest = new JsonArrayRequest("https://api.chatapp.example/volts/data",
		new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				// Each volt entry is parsed separately; an entry that throws JSONException is
				// printed and skipped.
				for (int i = 0; i < response.length(); i++)
				{
					try
					{
						JSONObject obj = response.getJSONObject(i);
						VoltData b = new Gson().fromJson(obj.toString(), VoltData.class);
						AppController.dbHelper.saveVoltsData(b);
					}
					catch (JSONException e)
					{
						System.out.println(e.getMessage());
					}
				}
			}
		}, AppController.coreLogic.getErrorListener(false))

		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				return AppController.coreLogic.createBasicAuthHeader();
			}
		};

		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

	private void getDataAdvertising()
	{
		Log.d("SOME_LOG", "SplashActivity/getDataAdvertising");
		JsonArrayRequest jsObjRequest = new JsonArrayRequest("https://api.chatapp.example/advertising/lists",
		new Response.Listener<JSONArray>()
		{
			@Override
			public void onResponse(JSONArray response)
			{
				// Entries are saved one by one as they parse, so a failure partway through keeps
				// the earlier ones.
				for (int i = 0; i < response.length(); i++)
				{
					try
					{
						JSONObject obj = response.getJSONObject(i);
						Advertising b = new Gson().fromJson(obj.toString(), Advertising.class);
						AppController.dbHelper.saveAdvertisingData(b);
					}
					catch (JSONException e)
					{
						System.out.println(e.getMessage());
					}
				}
			}
		}, AppController.coreLogic.getErrorListener(false))

		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				return AppController.coreLogic.createBasicAuthHeader();
			}
		};

		AppController.getInstance().addToRequestQueue(jsObjRequest);
	}

}
