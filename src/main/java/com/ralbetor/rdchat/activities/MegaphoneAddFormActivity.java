/*
 * Drives a screen that builds a megaphone post from a photo plus either typed text or a recorded
 * voice clip of up to ten seconds. The screen opens a photo picker first; an accepted photo is
 * downscaled, rotated and uploaded, and its server name is kept, after which a category picker
 * decides whether the text field or the recorder is shown. Recording reads microphone samples on a
 * worker thread into a raw file, a native encoder turns it into an mp3 when recording stops, and
 * one shared MediaPlayer plays that file both inline and in the preview dialog. Saving validates
 * the inputs, uploads the voice clip, shows a preview and posts the text, photo name and voice
 * name as JSON; success may trigger a one-time item grant before the activity finishes.
 */
package com.ralbetor.rdchat.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.constants.RequestCode;
import com.ralbetor.rdchat.models.RESTResult;
import com.ralbetor.rdchat.util.Blur;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.MultipartRequest;
import com.ralbetor.rdchat.util.Utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the completion callback so that the end of playback, whether it was started from the
 * inline player or from the preview dialog, resets both play states through onCompletion.
 */
public class MegaphoneAddFormActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

	/**
	 * Play states shared by mPlayerState and mDialogPlayerState; the click handlers cycle STOP to
	 * PLAYING, PLAYING to PAUSE and PAUSE back to PLAYING.
	 */
	private static final int PLAY_STOP = 0;
	private static final int PLAY_PAUSE = 2;
	private static final int PLAYING = 1;
	/**
	 * Recording states; the writer thread keeps reading from the microphone only while mRecState
	 * equals RECORDING, so setting REC_STOP is what ends its loop.
	 */
	private static final int REC_STOP = 0;
	private static final int RECORDING = 1;

	private String megaphoneCategory;
	/**
	 * Server-side file name of the uploaded photo, set by uploadResponseListener; valid() refuses
	 * to save while it is still unset, so saving waits for the photo upload to answer.
	 */
	private String saveUploadName;
	/**
	 * Server-side name of the uploaded voice clip, sent as the voice field of the create request;
	 * it stays null for a text post.
	 */
	private String voiceUploadName = null;
	private CustomDialog mImageErrorDialog;
	private CustomDialog previewDialog;
	private CustomDialog validDialog;
	/**
	 * Image location handed to the crop activity as both its input and its output, and measured
	 * again when the crop result comes back.
	 */
	private Uri mTempUri = null;
	private Activity mActivity;
	private EditText mTextInput;
	InputMethodManager imm;
	private ImageView mImageView;
	private LinearLayout mMegaphoneOptionVoiceArea;
	private LinearLayout mMegaphoneOptionGuideArea;
	View rootView;
	TextView tvTitle;

	private MediaPlayer mPlayer	= null;
	private int mRecState 		= REC_STOP;			// 아이콘 클릭이 음성 녹음인지 재생인지 판단
	private int mPlayerState	= PLAY_STOP;		// 재생 중인지 판단 (플레이/일시정지 토글 기능, 일시정지/재생 구분 기능 추가 필요)
	private int mDialogPlayerState	= PLAY_STOP;		// 다이얼로그 재생 중인지 판단 (플레이/일시정지 토글 기능, 일시정지/재생 구분 기능 추가 필요)
	/**
	 * mFilePath and mFileName are set only by getFile, so they name the most recently created
	 * file; after stopRec that is the mp3, which is what initMediaPlayer plays and uploadVoice
	 * sends.
	 */
	private String mFileName	= null;
	private String mFilePath;
	/**
	 * Recording length in milliseconds, advanced in 100 ms steps by mProgressHandler and zeroed by
	 * startRec and mBtnResetRecOnClick; valid() reads it in whole seconds to judge the clip.
	 */
	private int mCurRecTimeMs	= 0;
	private int mCurProgressTimeDisplay	= 0;

	LinearLayout mRecLayout;
	ImageButton mBtnRecStart;
	LinearLayout mRecOuter;
	LinearLayout mRecOuter2;
	TextView mRecMsg;

	private LinearLayout mVoicePlayLayout;
	LinearLayout mDialogVoicePlayLayout;
	private ImageView mVoicePlayButtonLine;
	private ImageButton mVoicePlayButton;
	ImageView mDialogVoicePlayButtonLine;
	ImageButton mDialogVoicePlayButton;
	private ProgressBar mVoiceProgress;
	ProgressBar mDialogVoiceProgress;
	private TextView mVoiceStartTime;
	private TextView mVoiceEndTime;
	TextView mDialogVoiceStartTime;
	TextView mDialogVoiceEndTime;
	/**
	 * Set to true only after stopRec finishes without error and back to false by a reset, so the
	 * voice path in valid() and in the save flow depends on an actual recording, not on the chosen
	 * category.
	 */
	boolean isVoiceMegaphone = false;

	int VoiceMaxPoint;

	/**
	 * Temporary audio files: the raw samples the writer thread fills and the mp3 made from them;
	 * both are deleted on reset, after a successful post and in onDestroy.
	 */
	private File mRawFile;
	private File mEncodedFile;
	/**
	 * Writer thread of the current recording; stopRec joins it so the raw file is flushed and
	 * closed before encoding starts.
	 */
	private Thread mWriteThread;

	/**
	 * Encoder settings. The raw file holds only 16-bit samples with no header, so the rate and
	 * mono setting here must match those in voiceInit.
	 */
	public static final int NUM_CHANNELS = 1;
	public static final int SAMPLE_RATE = 16000;
	public static final int QUALITY = 2;
	public static final int MODE = 1;
	public static final int BITRATE= 128;

	/**
	 * Sample buffer reused by every read of the writer thread; sized once in voiceInit.
	 */
	private short mBuffer[];
	private AudioRecord mAudioRecorder;

	static {
		// Loads the native library behind initEncoder, encodeFile and destroyEncoder; it runs when
		// the class is first loaded, before any of those native calls can be made.
		System.loadLibrary("mp3lame");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/onCreate");
		mActivity = this;
		setContentView(R.layout.activity_megaphone_add_form_2);
		ActionBar actionBar = getSupportActionBar();  // 액션바 정보
		actionBar.setDisplayShowCustomEnabled(true); // 커스터마이징 하기 위해 필요
		LayoutInflater inflater = LayoutInflater.from(this);
		final View actionBarView 	= inflater.inflate(R.layout.view_custom_activity_title, null);
		actionBar.setCustomView(actionBarView);
		// The custom title view is set into the action bar and the toolbar's content insets are
		// removed so the view can span the full width before it is set again with MATCH_PARENT
		// layout parameters.
		Toolbar parent = (Toolbar) actionBarView.getParent();
		parent.setContentInsetsAbsolute(0,0);
		actionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

		LinearLayout ivTitleBack = (LinearLayout) actionBarView.findViewById(R.id.custom_title_back);
		// The title back control does not close the screen; ivTitleBackOnClickListener reopens the
		// photo picker so the photo can be replaced.
		ivTitleBack.setOnClickListener(ivTitleBackOnClickListener);

		tvTitle = (TextView) actionBarView.findViewById(R.id.tv_custom_title_left);

		TextView tvActionBarRight = (TextView) actionBarView.findViewById(R.id.tv_custom_title_right);
		// The right-hand title text acts as the save button and runs the whole validation and
		// preview flow.
		tvActionBarRight.setOnClickListener(saveButtonOnClickListener);
		tvActionBarRight.setText(getString(R.string.btn_done));

		mTextInput = (EditText) findViewById(R.id.megaphone_addform_text1);
		mTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		mTextInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mImageView = (ImageView) findViewById(R.id.megaphone_addform_image_inner);

		((AppController) getApplication()).getTracker();

		mMegaphoneOptionVoiceArea = (LinearLayout) findViewById(R.id.megaphone_addform_option_voice_area);
		mMegaphoneOptionGuideArea = (LinearLayout) findViewById(R.id.megaphone_addform_option_guide_area);

		imm					= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		rootView = findViewById(R.id.activity_megaphone_addform_root);

		mRecLayout			= (LinearLayout) findViewById(R.id.megaphone_rec_area);
		mBtnRecStart		= (ImageButton) findViewById(R.id.megaphone_rec_button);
		mRecOuter			= (LinearLayout) findViewById(R.id.megaphone_rec_outer);
		mRecOuter2			= (LinearLayout) findViewById(R.id.megaphone_rec_outer2);
		mRecMsg				= (TextView) findViewById(R.id.megaphone_rec_msg);

		mVoicePlayLayout	= (LinearLayout) findViewById(R.id.megaphone_addform_voice_area);
		mVoicePlayButtonLine= (ImageView) findViewById(R.id.megaphone_addform_voice_line);
		mVoicePlayButton	= (ImageButton) findViewById(R.id.megaphone_addform_voice);
		mVoiceProgress		= (ProgressBar) findViewById(R.id.megaphone_addform_voice_progress);
		mVoiceStartTime		= (TextView) findViewById(R.id.megaphone_addform_voice_start_time);
		mVoiceEndTime		= (TextView) findViewById(R.id.megaphone_addform_voice_end_time);

		// voiceInit builds the recorder, the first raw file name and the record and play click
		// handlers; initEncoder then configures the native encoder with the same 16 kHz mono
		// settings the raw file is recorded in.
		voiceInit();
		initEncoder(NUM_CHANNELS, SAMPLE_RATE, BITRATE, MODE, QUALITY);

		// The photo picker opens straight away; its result in onActivityResult drives the rest of
		// the setup, and cancelling it finishes the activity.
		startGallery();
	}

	/**
	 * Shows a notice when the server declines the one-time item check; its buttons only dismiss
	 * it, and dismissing it with the checkbox ticked stores a preference that stops later
	 * voice-category selections from calling provideItemCheck again.
	 */
	private void showVipBeforeDialog() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/showVipBeforeDialog");
		// 알림창 객체 생성
		final Dialog vipBeforeDialog = new Dialog(MegaphoneAddFormActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		vipBeforeDialog.setContentView(R.layout.view_dialog_voice_megaphone_vip_before); // xml 레이아웃 파일과 연결
		final ImageButton popup_voice_megaphone_vip_before_button = (ImageButton) vipBeforeDialog.findViewById(R.id.popup_voice_megaphone_vip_before_button);
		final ImageButton popup_voice_megaphone_vip_before_close = (ImageButton) vipBeforeDialog.findViewById(R.id.popup_voice_megaphone_vip_before_close);
		final CheckBox popup_voice_megaphone_vip_view_again = (CheckBox) vipBeforeDialog.findViewById(R.id.popup_voice_megaphone_vip_view_again);

		vipBeforeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(popup_voice_megaphone_vip_view_again.isChecked()) {
					AppController.coreLogic.setPref("PREF_KEY_ITEM_PROVIDE_VIP_VIEW_AGAIN","Y");
				}
			}
		});

		View.OnClickListener dialogClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				vipBeforeDialog.dismiss();
			}
		};

		popup_voice_megaphone_vip_before_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vipBeforeDialog.dismiss();
			}
		});
		popup_voice_megaphone_vip_before_close.setOnClickListener(dialogClickListener);

		// 알림창 띄우기
		vipBeforeDialog.show();
	}

	/**
	 * Shown after a voice post when the one-time item is granted; any dismissal of it sets
	 * RESULT_OK and finishes, so the activity closes only once the user has closed this dialog.
	 */
	private void showVipAfterDialog() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/showVipAfterDialog");
		// 알림창 객체 생성
		final Dialog vipAfterDialog = new Dialog(MegaphoneAddFormActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		vipAfterDialog.setContentView(R.layout.view_dialog_voice_megaphone_vip_after); // xml 레이아웃 파일과 연결

		final ImageButton popup_voice_megaphone_vip_after_button = (ImageButton) vipAfterDialog.findViewById(R.id.popup_voice_megaphone_vip_after_button);
		final ImageButton popup_voice_megaphone_vip_after_close = (ImageButton) vipAfterDialog.findViewById(R.id.popup_voice_megaphone_vip_after_close);

		View.OnClickListener dialogClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				vipAfterDialog.dismiss();
			}
		};

		vipAfterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		popup_voice_megaphone_vip_after_button.setOnClickListener(dialogClickListener);
		popup_voice_megaphone_vip_after_close.setOnClickListener(dialogClickListener);

		// 알림창 띄우기
		vipAfterDialog.show();
	}

	// 앱 실행하자마자 음성설정들을 초기화한다
	public void voiceInit() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/voiceInit");
		// 최소 버퍼 크기만큼 short 버퍼를 잡는다.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		mBuffer = new short[bufferSize];
		mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// Only the file name is chosen here; the file itself is created when the writer thread
		// opens it for output.
		mRawFile = getFile("raw");

		String recEventMsg = getString(R.string.voice_megaphone_record_click_button_event_msg);
		String playEventMsg = getString(R.string.voice_megaphone_play_click_button_event_msg);

		// 태그: 1 = 녹음, 2 = 재생, 3 = 다시녹음
		mRecLayout.setTag(Integer.valueOf(1));

		// The record area and the record button share the same dispatch: the tag value picks
		// record, play or re-record, and analytics events are sent for the first two.
		mRecLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Integer.parseInt(mRecLayout.getTag().toString()) == 1) {
					mBtnStartRecOnClick();

					AppController.getInstance().sendEvent("megaphone", "action:" + recEventMsg, "label:" + recEventMsg);
				} else if (Integer.parseInt(mRecLayout.getTag().toString()) == 2) {
					mBtnStartPlayOnClick();

					AppController.getInstance().sendEvent("megaphone", "action:" + playEventMsg, "label:" + playEventMsg);
				} else if (Integer.parseInt(mRecLayout.getTag().toString()) == 3) {
					mBtnResetRecOnClick();
				}
			}
		});

		mBtnRecStart.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Integer.parseInt(mRecLayout.getTag().toString()) == 1) {
					mBtnStartRecOnClick();

					AppController.getInstance().sendEvent("megaphone", "action:" + recEventMsg, "label:" + recEventMsg);
				} else if (Integer.parseInt(mRecLayout.getTag().toString()) == 2) {
					mBtnStartPlayOnClick();

					AppController.getInstance().sendEvent("megaphone", "action:" + playEventMsg, "label:" + playEventMsg);
				} else if (Integer.parseInt(mRecLayout.getTag().toString()) == 3) {
					mBtnResetRecOnClick();
				}
			}
		});

		// Both the play icon and its outline drive the same inline playback state machine.
		mVoicePlayButtonLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBtnStartPlayOnClick();
			}
		});

		mVoicePlayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBtnStartPlayOnClick();
			}
		});
	}

	// Record 쓰레드를 생산하면서 읽어들이고 파일에 쓴다.
	private void startBufferedWrite(final File file) {
		// Each pass reads up to one buffer of samples, appends every sample to the raw file and
		// adds up their squares to estimate the input level for the volume rings.
		mWriteThread = new Thread(new Runnable() {

			public void run() {
				Log.d("SOME_LOG", "MegaphoneAddFormActivity/startBufferedWrite/run");
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
					// mRecState is changed on the UI thread by the record toggle, the ten-second
					// timer and onDestroy; the loop notices the change only at the top of the next
					// pass.
					while (mRecState == RECORDING) {
						int readSize = mAudioRecorder.read(mBuffer, 0, mBuffer.length);

						// 음량 표시를 위해 샘플 제곱의 합을 구한다.
						double mAmp = 0.0;
						// 들어온 버퍼의 전체 길이만큼 계산한다.
						for (int i = 0; i < readSize; i++) {
							// 파일에 쓴다.
							output.writeShort(mBuffer[i]);
							// The product of two shorts is computed as an int, at most 32768
							// squared, which still fits in an int, before it is added to the
							// double.
							mAmp += mBuffer[i] * mBuffer[i];
						}
						// A positive count turns the sum into a mean square, so the value compared
						// below after its square root is the RMS level; a read returning zero or a
						// negative error code writes nothing and hides both rings.
						if (readSize > 0) {
							// 제곱 평균을 구한다. (표시할 때 제곱근을 취한다)
							mAmp = mAmp / readSize;

							final double finalmAmp = mAmp;
							new Thread(new Runnable() {
								public void run() {

									// Views may only be changed on the UI thread, so the level
									// update is posted through runOnUiThread.
									runOnUiThread(new Runnable() {
										public void run() {
											// An RMS level of at least 1000 shows the first ring
											// and at least 2000 also shows the second, while below
											// 1000 both are hidden; for example an RMS of 1500
											// makes the first ring visible.
											if ( (int) Math.sqrt(finalmAmp) >= 1000 ) {
												mRecOuter.setVisibility(View.VISIBLE);
												if ( (int) Math.sqrt(finalmAmp) >= 2000 ) {
													mRecOuter2.setVisibility(View.VISIBLE);
												}
											} else {
												if ( (int) Math.sqrt(finalmAmp) < 2000 ) {
													mRecOuter2.setVisibility(View.INVISIBLE);
													if ( (int) Math.sqrt(finalmAmp) < 1000 ) {
														mRecOuter.setVisibility(View.INVISIBLE);
													}
												}
											}

										}
									});
								}
							}).start();

						} else {
							new Thread(new Runnable() {
								public void run() {

									runOnUiThread(new Runnable() {
										public void run() {
											mRecOuter.setVisibility(View.INVISIBLE);
											mRecOuter2.setVisibility(View.INVISIBLE);
										}
									});
								}
							}).start();
						}
					}
				} catch (IOException e) {
					// An I/O error while opening or writing the raw file ends the loop and is
					// reported as a toast.
					showToastOnUi(e.getMessage());
				} finally {
					// Flush and close run even after an error, and each has its own catch so a
					// failed flush still lets close run.
					if (output != null) {
						try {
							output.flush();
						} catch (IOException e) {
							showToastOnUi(e.getMessage());
						} finally {
							try {
								output.close();
							} catch (IOException e) {
								showToastOnUi(e.getMessage());
							}
						}
					}
				}
			}
		});
		mWriteThread.start();
	}

	/**
	 * A Toast needs a thread with a Looper, which the writer thread lacks, so the toast is posted
	 * to the UI thread.
	 */
	private void showToastOnUi(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MegaphoneAddFormActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds a name from a fixed prefix, the current time to the second and the given suffix, and
	 * stores the folder and the name in mFilePath and mFileName as a side effect that the player
	 * and the voice upload rely on.
	 */
	@SuppressLint("SimpleDateFormat")
	private File getFile(final String suffix){
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/getFile");
		Date now 	= new Date();
		mFilePath 	= "/sdcard/Download/";
		// The name begins with a slash; File(parent, child) joins it to the folder, and the plain
		// concatenation used by initMediaPlayer and uploadVoice gives a double slash, which the
		// file system treats as one.
		mFileName 	= "/some" + (new SimpleDateFormat("yyyyMMddHHmmss").format(now)).toString() + "Rec." + suffix;
		return new File(mFilePath, mFileName);
	}

	@Override
	protected void onStart() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/onStart");
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/onStop");
		super.onStop();
		// The image-size and preview dialogs are dismissed whenever the screen stops being
		// visible, so the preview has to be opened again through the save button.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		if(mImageErrorDialog != null) {
			mImageErrorDialog.dismiss();
		}
		if(previewDialog != null) {
			previewDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/onResume");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/onDestroy");
		// Setting REC_STOP first lets a running writer loop exit; pending timer and progress
		// messages are removed so no handler touches views or the player after teardown.
		mRecState = REC_STOP;
		mProgressHandler.removeMessages(0);
		mProgressHandler2.removeMessages(0);
		mDialogProgressHandler2.removeMessages(0);
		if(mPlayer != null) releaseMediaPlayer();
		// The recorder and the native encoder are created once in onCreate and released only here.
		mAudioRecorder.release();
		destroyEncoder();

		if(validDialog != null) {
			validDialog.dismiss();
		}

		// Leftover raw and mp3 files are deleted so an unsent recording does not stay in the
		// download folder.
		if(mRawFile != null) mRawFile.delete();
		if(mEncodedFile != null) mEncodedFile.delete();
		super.onDestroy();
	}

	/**
	 * 입력값 체크.
	 */
	private boolean valid() {
		// Checks run in order: photo uploaded, then text for a text post or recording length for a
		// voice post. Voice length is taken in whole seconds by integer division: 800 ms gives 0
		// and resets the recorder, 3900 ms gives 3 and opens a proceed-or-record-again dialog, and
		// 4000 ms gives 4 and passes. The dialog case also returns false, so its proceed button
		// carries out the save flow itself.
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/valid");
		if (Utils.isNull(saveUploadName)) {
			AppController.getInstance().sendEvent("megaphone", "action:toast view - photo not", "label:toast view - photo not");
			Toast.makeText(getApplicationContext(), getString(R.string.error_check_photo), Toast.LENGTH_LONG).show();
			return false;
		}

		// The text is required whenever no recording exists, even if the voice category was
		// chosen.
		if(!isVoiceMegaphone) {
			if (Utils.isNull(mTextInput.getText().toString())) {
				AppController.getInstance().sendEvent("megaphone", "action:toast view - text not", "label:toast view - text not");
				Toast.makeText(getApplicationContext(), getString(R.string.error_required_message), Toast.LENGTH_LONG).show();
				return false;
			}
		} else {

			if ((mCurRecTimeMs/1000) <= 0) {
				Toast.makeText(getApplicationContext(), getString(R.string.error_short_message), Toast.LENGTH_LONG).show();
				// 녹음된 음성이 없으면 초기 상태로 해준다.
				mBtnResetRecOnClick();
				return false;
			} else if ((mCurRecTimeMs/1000) <= 3) {
				// Proceed starts the voice upload, builds the preview with the save button
				// disabled for voice posts and submits the same create request as
				// saveButtonOnClickListener; Record again resets the recorder.
				validDialog = new CustomDialog(MegaphoneAddFormActivity.this, null, getString(R.string.error_insufficient_message), new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						validDialog.dismiss();
						// The voice upload is asynchronous. voiceUploadName is set only when
						// uploadVoiceResponseListener runs, and that enables the save button.
						uploadVoice();

						hideKeyboard();
						View dialogView = AppController.coreViews.getDialogMegaphonePreview();
						final ImageButton backButton = (ImageButton)dialogView.findViewById(R.id.megaphone_preview_back_button);
						final ImageButton pButton = (ImageButton)dialogView.findViewById(R.id.megaphone_preview_save_button);
						// For a voice post the save button stays disabled until
						// uploadVoiceResponseListener enables it, after it has set
						// voiceUploadName.
						pButton.setEnabled(!isVoiceMegaphone);
						final ImageView imageView = (ImageView)dialogView.findViewById(R.id.megaphone_preview_image_inner);
						AppController.getInstance().getImageLoader().get("https://chat.example/files/megaphone/"+saveUploadName, getImageListener(imageView));

						TextView previewNotiText = (TextView)dialogView.findViewById(R.id.megaphone_preview_noti_text);
						setTextViewHTML(previewNotiText, getResources().getString(R.string.txt_megaphone_preview));
						final TextView previewText = (TextView)dialogView.findViewById(R.id.megaphone_preview_text);
						previewText.setText(mTextInput.getText().toString());

						mDialogVoicePlayLayout	= (LinearLayout) dialogView.findViewById(R.id.megaphone_preview_voice_area);
						mDialogVoicePlayButtonLine = (ImageView) dialogView.findViewById(R.id.megaphone_preview_voice_line);
						mDialogVoicePlayButton	= (ImageButton) dialogView.findViewById(R.id.megaphone_preview_voice);
						mDialogVoiceProgress	= (ProgressBar) dialogView.findViewById(R.id.megaphone_preview_voice_progress);
						mDialogVoiceStartTime	= (TextView) dialogView.findViewById(R.id.megaphone_preview_voice_start_time);
						mDialogVoiceEndTime		= (TextView) dialogView.findViewById(R.id.megaphone_preview_voice_end_time);

						if(isVoiceMegaphone) {

							// initMediaPlayer runs after the dialog's views are bound, so it also
							// sets the dialog's progress maximum and end time.
							initMediaPlayer();

							previewText.setVisibility(View.GONE);
							mDialogVoicePlayLayout.setVisibility(View.VISIBLE);

							mDialogVoicePlayButtonLine.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Tapping the outline forwards to the play button so both
									// share one toggle.
									mDialogVoicePlayButton.performClick();
								}
							});

							mDialogVoicePlayButton.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if(mDialogPlayerState == PLAY_STOP) {
										mDialogPlayerState = PLAYING;
										dialogStartPlay();
										dialogUpdateUI();
									}else if (mDialogPlayerState == PLAYING) {
										mDialogPlayerState = PLAY_PAUSE;
										pausePlay();
										dialogUpdateUI();
									}else if (mDialogPlayerState == PLAY_PAUSE) {
										mDialogPlayerState = PLAYING;
										dialogStartPlay();
										dialogUpdateUI();
									}
								}
							});

						} else {

							previewText.setVisibility(View.VISIBLE);
							mDialogVoicePlayLayout.setVisibility(View.GONE);

						}

						// Outside touches do not cancel the preview; the back button dismisses it,
						// and so does the create listener after a successful post.
						previewDialog = new CustomDialog(MegaphoneAddFormActivity.this, dialogView, false);
						previewDialog.setCanceledOnTouchOutside(false);
						previewDialog.show();

						backButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								previewDialog.dismiss();
							}
						});

						pButton.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								JSONObject jsonObject = new JSONObject();

								try {
									// JSONObject.put with a null value removes the key, so a text
									// post sends no voice field at all.
									jsonObject.put("cont", mTextInput.getText().toString());
									jsonObject.put("img", saveUploadName);
									jsonObject.put("voice", voiceUploadName);
								} catch(JSONException e) {
									e.printStackTrace();
								}

								Log.d("SOME_LOG", "voiceUploadName="+voiceUploadName);

								// Failures go to the shared error listener; only success reaches
								// listener, which closes the preview and finishes.
								JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.chat.example/megaphone/create", jsonObject, listener,	AppController.coreLogic.getErrorListener()) {
									@Override
									public Map<String, String> getHeaders() throws AuthFailureError {
										return AppController.coreLogic.createBasicAuthHeader();
									}
								};

								AppController.getInstance().addToRequestQueue(jsonRequest);
							}
						});

					}
				}, getString(R.string.btn_record_proceed), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// 녹음된 음성을 취소하고 다시 녹음한다.
						mBtnResetRecOnClick();

						validDialog.dismiss();
					}
				}, getString(R.string.btn_record_again));

				validDialog.show();

				// Returning false only stops the caller; the dialog's buttons carry the flow on
				// from here.
				return false;
			}
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/onBackPressed");
		super.onBackPressed();
	}

	/**
	 * HTML 처리.
	 * @param textView
	 * @param html
	 */
	protected void setTextViewHTML(TextView textView, String html) {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/setTextViewHTML");
		// Html.fromHtml turns the tags in the resource string into spans, which the
		// SpannableStringBuilder keeps when it is set on the view.
		CharSequence sequence = Html.fromHtml(html);
		SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
		textView.setText(strBuilder);
	}

	public void uploadVoice() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/uploadVoice");
		// Uploads whatever file mFilePath and mFileName currently name, which after stopRec is the
		// encoded mp3, into the voice folder; the answer arrives later in
		// uploadVoiceResponseListener.
		File fileToUpload = new File(mFilePath + mFileName);
		Map<String, String> params = new HashMap<String, String>();
		params.put("folder", "voice");
		Map<String, File> fileparams = new HashMap<String, File>();
		fileparams.put("filedata", fileToUpload);
		MultipartRequest multipartRequest = new MultipartRequest("https://chat.example/file/upload.do", uploadVoiceResponseListener, AppController.coreLogic.getErrorListener(), params, fileparams);

		AppController.getInstance().getRequestQueue().add(multipartRequest);
	}

	/**
	 * 등록 성공.
	 * Response.Listener
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			// Handles the create response: sends a completion event worded by post type, closes
			// the preview and deletes both audio files before deciding how to finish.
			if(isVoiceMegaphone) {
				String MegaphoneRegistrationCompletion = getString(R.string.voice_megaphone_registration_completion);
				AppController.getInstance().sendEvent("megaphone", "action:" + MegaphoneRegistrationCompletion, "label:" + MegaphoneRegistrationCompletion);
			} else {
				String MegaphoneRegistrationCompletion = getString(R.string.megaphone_registration_completion);
				AppController.getInstance().sendEvent("megaphone", "action:" + MegaphoneRegistrationCompletion, "label:" + MegaphoneRegistrationCompletion);
			}
			previewDialog.dismiss();

			if(mRawFile != null) mRawFile.delete();
			if(mEncodedFile != null) mEncodedFile.delete();

			// 이용권 없는 유저는 음성메가폰 작성후 vip 이용권을 지급한다.
			if(isVoiceMegaphone && Utils.isNull(AppController.coreLogic.getPref("PREF_VALUE_ITEM_PROVIDE_VIP")) && !("Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium()))) {
				// A voice post by a member without premium, for whom no one-time item has been
				// recorded as provided, triggers provideItem and the after dialog, whose dismissal
				// finishes the activity; any other post finishes with RESULT_OK at once.
				provideItem();
				showVipAfterDialog();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	};


	private void startGallery() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/startGallery");
		// Opens the app's picker by its action string and asks it to allow photos; the result
		// comes back under REQ_CODE_SELECT_GALLERY_NEW.
		Intent intent = new Intent("some.ACTION_PICK");
		intent.putExtra("PARAM_GALLERY_PICK_PHOTO_POSSIBLE", "Y");
		startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_GALLERY_NEW);
	}

	private void selectCategory() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/selectCategory");
		// The category picker returns PARAM_MEGAPHONE_CATEGORY, handled in onActivityResult.
		Intent intent = new Intent(mActivity, MegaphoneAddCategoryActivity.class);
		startActivityForResult(intent, RequestCode.REQ_CODE_MEGAPHONE_CATEGORY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/onActivityResult");
		// Three results drive setup: the photo picker, the crop and the category picker.
		// Cancelling the picker or the category closes the screen, a too-small photo shows a
		// warning whose button retries, and an accepted photo is uploaded and followed by the
		// category picker.
		switch(requestCode) {
			// 사진 자르기
			case RequestCode.REQ_CODE_PIC_CROP:
				Log.d("SOME_LOG", "MegaphoneAddFormActivity/onActivityResult/RequestCode.REQ_CODE_PIC_CROP");
				if(resultCode == RESULT_OK) {
					String all_path = this.all_path;
					int width = AppController.coreLogic.getBitmapOfWidth(mTempUri.getPath());
					int height = AppController.coreLogic.getBitmapOfHeight(mTempUri.getPath());
					// The photo is rejected only when both sides are under 480 px, so 400x300 is
					// rejected while 400x600 is accepted; the warning here retries through another
					// crop.
					if(width < 480 && height < 480) {
						ImageSizeWarning(width, height, performCropListener);
					} else {
						// Decodes a sampled-down bitmap with 960 as the target, shows it, writes
						// it to a cache file and uploads that file, then asks for the category
						// without waiting for the upload answer.
						Bitmap bm = Utils.getAutoSampleSizeFile(all_path, 960);
						mImageView.setImageBitmap(bm);
						String cacheName = Utils.getCacheFileName(getApplicationContext());
						Utils.saveBitmapToFileCache(getApplicationContext(), bm, cacheName);
						File fileToUpload = new File(cacheName);
						//upload photo first
						Map<String, String> params = new HashMap<String, String>();
						params.put("folder", "megaphone");
						Map<String, File> fileparams = new HashMap<String, File>();
						fileparams.put("filedata", fileToUpload);
						MultipartRequest multipartRequest = new MultipartRequest("https://chat.example/file/upload.do", uploadResponseListener, AppController.coreLogic.getErrorListener(), params, fileparams);

						AppController.getInstance().getRequestQueue().add(multipartRequest);

						selectCategory();
					}

				} else {
					// A cancelled crop goes back to the photo picker.
					startGallery();
				}
				break;

			// 갤러리에서 사진 선택
			case RequestCode.REQ_CODE_SELECT_GALLERY_NEW:
				if(resultCode == RESULT_OK) {

					// The picker returns all_path or single_path; single_path is used when
					// all_path is missing, and the chosen path stays in the field for the crop
					// branch.
					all_path = data.getStringExtra("all_path");
					String single_path = data.getStringExtra("single_path");
					Log.d("SOME_LOG", "MegaphoneAddFormActivity/onActivityResult/all_path : "+all_path);
					Log.d("SOME_LOG", "MegaphoneAddFormActivity/onActivityResult/single_path : "+single_path);

					if(all_path == null) {
						all_path = single_path;
					}
					File fileToUpload = new File(all_path);
					int width = AppController.coreLogic.getBitmapOfWidth(fileToUpload.getPath());
					int height = AppController.coreLogic.getBitmapOfHeight(fileToUpload.getPath());
					if(width < 480 && height < 480) {
						ImageSizeWarning(width, height, startGalleryListener);
					} else {
						// The EXIF orientation is applied before caching so the uploaded copy is
						// upright; the upload and the category picker then start together, and
						// valid() keeps saving blocked until saveUploadName arrives.
						int exifOrientation = Utils.getExifOrientation(all_path);
						Bitmap bm = Utils.getAutoSampleSizeFile(all_path, 960);
						String cacheName = Utils.getCacheFileName(getApplicationContext());
						Utils.saveBitmapToFileCache(getApplicationContext(), Utils.getRotatedBitmap(bm, exifOrientation), cacheName);
						fileToUpload = new File(cacheName);

						Map<String, String> params = new HashMap<String, String>();
						params.put("folder", "megaphone");
						Map<String, File> fileparams = new HashMap<String, File>();
						fileparams.put("filedata", fileToUpload);
						MultipartRequest multipartRequest = new MultipartRequest("https://chat.example/file/upload.do", uploadResponseListener, AppController.coreLogic.getErrorListener(), params, fileparams);

						AppController.getInstance().getRequestQueue().add(multipartRequest);

						selectCategory();
					}
				} else {
					// Cancelling the picker ends the activity, including when the picker was
					// reopened from the title back control.
					finish();
				}
				break;

			// 메가폰 종류 선택
			case RequestCode.REQ_CODE_MEGAPHONE_CATEGORY:
				if(resultCode == RESULT_OK) {
					// An empty category reopens the category picker; text and voice, compared
					// without case, switch the form, and any other value leaves it unchanged.
					if(!Utils.isNull(data.getStringExtra("PARAM_MEGAPHONE_CATEGORY"))) {
						megaphoneCategory = data.getStringExtra("PARAM_MEGAPHONE_CATEGORY");
						if(megaphoneCategory.equalsIgnoreCase("text")) {
							tvTitle.setText(getString(R.string.title_megaphone));
							mTextInput.setVisibility(View.VISIBLE);
							mMegaphoneOptionVoiceArea.setVisibility(View.GONE);

							try {
								mMegaphoneOptionGuideArea.setVisibility(View.GONE);
							}catch(Exception e) {
								Log.e("SOME_LOG", "MegaphoneAddFormActivity/onActivityResult/RequestCode.REQ_CODE_MEGAPHONE_CATEGORY/e : " + e.toString());
							}

							// Only text mode shows the keyboard; voice mode hides it because the
							// input field is gone.
							showKeyboard();
						} else if(megaphoneCategory.equalsIgnoreCase("voice")) {
							tvTitle.setText(getString(R.string.title_voice_megaphone));
							mTextInput.setVisibility(View.GONE);
							mMegaphoneOptionVoiceArea.setVisibility(View.VISIBLE);

							// 최초1회 이용권 제공
							String itemProvideType = AppController.coreLogic.getPref("PREF_VALUE_ITEM_PROVIDE_VIP");
							// The one-time item check runs only if the user has not opted out in
							// the before dialog, no item has been recorded as provided, and the
							// member is not premium.
							if(Utils.isNull(AppController.coreLogic.getPref("PREF_KEY_ITEM_PROVIDE_VIP_VIEW_AGAIN")) && Utils.isNull(itemProvideType) && !("Y".equalsIgnoreCase(AppController.globals.getMember().getItemPremium()))) {
								provideItemCheck();
							}
							hideKeyboard();
						}
					} else {
						selectCategory();
					}
				} else {
					finish();
				}
				break;
		}
	}

	private void showKeyboard() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/showKeyboard");
		imm.showSoftInput(mTextInput, 0);
	}

	private void hideKeyboard() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/hideKeyboard");
		imm.hideSoftInputFromWindow(mTextInput.getWindowToken(), 0);
	}

	Response.Listener<String> uploadResponseListener 	= new Response.Listener<String>()
	{
		@Override
		public void onResponse(String response) {
			Log.d("SOME_LOG", "MegaphoneAddFormActivity/uploadResponseListener/onResponse");
			try {
				JSONObject jsonObject = new JSONObject(response);
				// A response without saveUploadName throws JSONException, which is only printed,
				// leaving the name unset so valid() keeps refusing to save.
				saveUploadName = jsonObject.getString("saveUploadName");
				ImageLoader imageLoader = AppController.getInstance().getImageLoader();
				// Shows the uploaded copy, blurred, in the form's image view.
				imageLoader.get("https://chat.example/files/megaphone/"+saveUploadName, getImageListener(mImageView));
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Response.Listener<String> uploadVoiceResponseListener 	= new Response.Listener<String>()
	{
		@Override
		public void onResponse(String response) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				voiceUploadName = jsonObject.getString("saveUploadName");
				// The save button is found through previewDialog; Volley delivers this on the main
				// thread after the save click handler has returned, by which time the preview
				// dialog has been created.
				previewDialog.findViewById(R.id.megaphone_preview_save_button).setEnabled(true);
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private ImageLoader.ImageListener getImageListener(final ImageView imageView) {
		// ImageLoader may call onResponse first without a bitmap while the image is still loading,
		// hence the null check below; a loaded bitmap is scaled toward 960 and blurred with radius
		// 7 before display, and an error only makes the view visible.
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/getImageListener");
		return new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				imageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

				Log.d("SOME_LOG", "MegaphoneAddFormActivity/getImageListener/onResponse");

				if (response.getBitmap() != null) {
					Bitmap bm = Utils.getAutoSampleSizeBitmap(response.getBitmap(), 960);
					Bitmap blurBitmap = Blur.fastblur(MegaphoneAddFormActivity.this, bm, 7);
					imageView.setImageBitmap(blurBitmap);
				}
			}
		};
	}

	OnClickListener ivTitleBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Going back from the form reopens the photo picker instead of closing; its result
			// runs the same path as the first pick, including a new upload and a new category
			// choice.
			hideKeyboard();

			Intent intent = new Intent("some.ACTION_PICK");
			intent.putExtra("PARAM_GALLERY_PICK_PHOTO_POSSIBLE", "Y");
			startActivityForResult(intent, RequestCode.REQ_CODE_SELECT_GALLERY_NEW);
		}
	};

	OnClickListener saveButtonOnClickListener 	= new OnClickListener()
	{
		@Override
		public void onClick(View v) {

			Log.d("SOME_LOG", "MegaphoneAddFormActivity/saveButtonOnClickListener/onClick");

			AppController.getInstance().sendEvent("megaphone", "action:click to save a megaphone button", "label:click to save a megaphone button");

			// valid() shows its own message or dialog for each rejection, so nothing below runs
			// when it returns false.
			if(!valid())
				return;

			// A text post has no voice to send. A voice post is saved once its upload has answered.
			if(isVoiceMegaphone) {
				uploadVoice();
			}

			hideKeyboard();
			View dialogView = AppController.coreViews.getDialogMegaphonePreview();
			final ImageButton backButton = (ImageButton)dialogView.findViewById(R.id.megaphone_preview_back_button);
			final ImageButton pButton = (ImageButton)dialogView.findViewById(R.id.megaphone_preview_save_button);
			pButton.setEnabled(!isVoiceMegaphone);
			final ImageView imageView = (ImageView)dialogView.findViewById(R.id.megaphone_preview_image_inner);
			AppController.getInstance().getImageLoader().get("https://chat.example/files/megaphone/"+saveUploadName, getImageListener(imageView));

			final TextView previewNotiText = (TextView)dialogView.findViewById(R.id.megaphone_preview_noti_text);
			setTextViewHTML(previewNotiText, getResources().getString(R.string.txt_megaphone_preview));

			final TextView previewText = (TextView)dialogView.findViewById(R.id.megaphone_preview_text);
			previewText.setText(mTextInput.getText().toString());

			mDialogVoicePlayLayout	= (LinearLayout) dialogView.findViewById(R.id.megaphone_preview_voice_area);
			mDialogVoicePlayButton	= (ImageButton) dialogView.findViewById(R.id.megaphone_preview_voice);
			mDialogVoiceProgress	= (ProgressBar) dialogView.findViewById(R.id.megaphone_preview_voice_progress);
			mDialogVoiceStartTime	= (TextView) dialogView.findViewById(R.id.megaphone_preview_voice_start_time);
			mDialogVoiceEndTime		= (TextView) dialogView.findViewById(R.id.megaphone_preview_voice_end_time);

			if(isVoiceMegaphone) {

				initMediaPlayer();

				previewText.setVisibility(View.GONE);
				mDialogVoicePlayLayout.setVisibility(View.VISIBLE);

				// The dialog play button keeps its own state copy over the shared mPlayer and
				// pauses through the same pausePlay as the inline button.
				mDialogVoicePlayButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(mDialogPlayerState == PLAY_STOP) {
							mDialogPlayerState = PLAYING;
							dialogStartPlay();
							dialogUpdateUI();
						}else if (mDialogPlayerState == PLAYING) {
							mDialogPlayerState = PLAY_PAUSE;
							pausePlay();
							dialogUpdateUI();
						}else if (mDialogPlayerState == PLAY_PAUSE) {
							mDialogPlayerState = PLAYING;
							dialogStartPlay();
							dialogUpdateUI();
						}
					}
				});

			} else {

				previewText.setVisibility(View.VISIBLE);
				mDialogVoicePlayLayout.setVisibility(View.GONE);

			}

			previewDialog = new CustomDialog(MegaphoneAddFormActivity.this, dialogView, false);
			previewDialog.setCanceledOnTouchOutside(false);
			previewDialog.show();

			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					previewDialog.dismiss();
				}
			});

			pButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					JSONObject jsonObject = new JSONObject();

					try {
						jsonObject.put("cont", mTextInput.getText().toString());
						jsonObject.put("img", saveUploadName);
						jsonObject.put("voice", voiceUploadName);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.d("SOME_LOG", "voiceUploadName="+voiceUploadName);

					JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.chat.example/megaphone/create", jsonObject, listener, AppController.coreLogic.getErrorListener()) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							return AppController.coreLogic.createBasicAuthHeader();
						}
					};

					AppController.getInstance().addToRequestQueue(jsonRequest);
				}
			});
		}
	};

	/**
	 * Button handler of the small-photo warning after a gallery pick: closes the warning and
	 * reopens the picker.
	 */
	OnClickListener startGalleryListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if(mImageErrorDialog != null) {
				mImageErrorDialog.dismiss();
			}
			startGallery();
		}
	};

	OnClickListener selectCategoryListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if(mImageErrorDialog != null) {
				mImageErrorDialog.dismiss();
			}
			selectCategory();
		}
	};

	/**
	 * Asks a system crop activity to crop mTempUri in place at a 9:19 aspect, returning under
	 * REQ_CODE_PIC_CROP; a device with no handler for the crop action gets a toast and no further
	 * step.
	 */
	private void performCrop() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/performCrop");
		try {
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			cropIntent.putExtra("scale", true);
			cropIntent.putExtra("noFaceDetection", true);
			// indicate image type and Uri
			cropIntent.setDataAndType(mTempUri, "image/*");
			cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempUri);
			// set crop properties
			cropIntent.putExtra("crop", "true");
			// indicate aspect of desired crop
			cropIntent.putExtra("aspectX", 9);
			cropIntent.putExtra("aspectY", 19);
			startActivityForResult(cropIntent, RequestCode.REQ_CODE_PIC_CROP);
		} catch(ActivityNotFoundException anfe) {

			Toast toast = Toast.makeText(this, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT);
			toast.show();

		}
	}

	/**
	 * Button handler of the small-image warning raised after a crop, which starts another crop.
	 */
	OnClickListener performCropListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			Log.d("SOME_LOG", "MegaphoneAddFormActivity/performCropListener/onClick");
			performCrop();
		}
	};

	/**
	 * 다시녹음.
	 *
	 */
	private void mBtnResetRecOnClick() {
		// Returns the recorder to its first state: deletes both audio files, picks a new raw file
		// name, which also points mFileName back at a raw file, hides the inline player, zeroes
		// the length, sets the tag back to record and clears isVoiceMegaphone.
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/mBtnResetRecOnClick");
		if(mRawFile != null) mRawFile.delete();
		if(mEncodedFile != null) mEncodedFile.delete();

		mRawFile = getFile("raw");

		mVoicePlayLayout.setVisibility(View.GONE);

		mCurRecTimeMs = 0;
		mRecLayout.setTag(Integer.valueOf(1));

		// 녹음 버튼을 기본 이미지로 수정해준다.
		mBtnRecStart.setImageResource(R.drawable.megaphone_rec_mic_icon_new);
		mRecMsg.setText("00:00");

		isVoiceMegaphone = false;
	}


	/**
	 * 녹음 버튼 클릭 처리기
	 *
	 */
	private void mBtnStartRecOnClick() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/mBtnStartRecOnClick");

		// The state is changed before startRec so the writer loop sees RECORDING when it starts;
		// setting it afterwards could let the loop exit at once.
		if(mRecState == REC_STOP) {
			mRecState = RECORDING;
			startRec();
		} else if(mRecState == RECORDING) {
			mRecState = REC_STOP;
			stopRec();
		}
	}

	/**
	 * 녹음 시작.
	 *
	 */
	private void startRec()
	{
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/startRec");
		mCurRecTimeMs = 0;
		mCurProgressTimeDisplay = 0;
		// Starts the 100 ms timer that counts the length and stops the recording itself at ten
		// seconds.
		mProgressHandler.sendEmptyMessageDelayed(0, 100);
		mBtnRecStart.setImageResource(R.drawable.megaphone_rec_mic_stop_icon_new);

		try{
			// 여기서 마이크로부터 음성 녹음을 시작한다.
			mAudioRecorder.startRecording();

			// 녹음을 시작하는 곳에서 쓰레드 생성 및 쓰레드 내부에서 실제 파일에 write 해주는 구문 생성.
			startBufferedWrite(mRawFile);

		} catch (IllegalStateException e) {
			Toast.makeText(MegaphoneAddFormActivity.this, "IllegalStateException", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(MegaphoneAddFormActivity.this, "Exception", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 녹음 종료.
	 *
	 */
	private void stopRec()
	{
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/stopRec");
		try{

			// mRecState was already set to REC_STOP by the caller, so the writer loop ends after
			// its current pass; join then waits until it has flushed and closed the raw file.
			mAudioRecorder.stop();
			// The writer flushes and closes the raw file when its loop ends, so wait for it.
			if(mWriteThread != null) mWriteThread.join();

			// Creating the mp3 name also repoints mFilePath and mFileName at it, which makes the
			// later initMediaPlayer and uploadVoice use the encoded file; any failure in this
			// block shows a toast and resets the recorder.
			mEncodedFile = getFile("mp3");
			encodeFile(mRawFile.getAbsolutePath(), mEncodedFile.getAbsolutePath());

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "error : "+e.getMessage(), Toast.LENGTH_SHORT).show();
			mProgressHandler.removeMessages(0);
			mBtnResetRecOnClick();
			return;
		}

		mProgressHandler.removeMessages(0);

		mBtnRecStart.setImageResource(R.drawable.megaphone_rec_mic_reset_icon_new);
		String seconds = "" ;
		// Length label: 7300 ms shows 00:07, and ten seconds or more shows 00:10.
		int duration = mCurRecTimeMs/1000;
		if(duration < 10) {
			seconds = "0" + duration;
		} else {
			seconds = "10";
		}
		mRecMsg.setText("00:" + seconds);

		// Tag 3 makes the next click on the record area record again instead of starting a
		// recording.
		mRecLayout.setTag(Integer.valueOf(3));
		isVoiceMegaphone = true;

		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				mRecOuter.setVisibility(View.INVISIBLE);
				mRecOuter2.setVisibility(View.INVISIBLE);
			}
		}, 500);

		// 녹음한 음성을 재생할 수 있는 레이아웃을 보여준다.
		mVoicePlayLayout.setVisibility(View.VISIBLE);

		// 재생 플레이어 초기화
		initMediaPlayer();
	}

	/**
	 * Cycles the inline player: from stop or pause it starts, and start resumes from the paused
	 * position, while from playing it pauses; the icon follows through updateUI.
	 */
	private void mBtnStartPlayOnClick() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/mBtnStartPlayOnClick");
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/mBtnStartPlayOnClick/mPlayerState"+mPlayerState);
		if (mPlayerState == PLAY_STOP) {
			mPlayerState = PLAYING;
			startPlay();
			updateUI();
		} else if (mPlayerState == PLAYING) {
			mPlayerState = PLAY_PAUSE;
			pausePlay();
			updateUI();
		} else if (mPlayerState == PLAY_PAUSE) {
			mPlayerState = PLAYING;
			startPlay();
			updateUI();
		}
	}

	private void mBtnStopPlayOnClick() {
		if (mPlayerState == PLAYING || mPlayerState == PLAY_PAUSE) {
			mPlayerState = PLAY_STOP;
			stopPlay();
			releaseMediaPlayer();
			updateUI();
		}
	}

	/**
	 * Reuses the existing player after a reset, or creates one, and prepares it synchronously on
	 * the current file. Duration is shown as mm:ss, so 7400 ms gives 0 minutes and 7 seconds,
	 * shown as 00:07. Both progress bars take the duration in ms as their maximum; a failure to
	 * set the source or to prepare is only logged.
	 */
	private void initMediaPlayer() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/initMediaPlayer");
		if(mPlayer == null) {
			mPlayer = new MediaPlayer();
		} else {
			// reset returns a used player to the idle state, which setDataSource requires.
			mPlayer.reset();
		}
		mPlayer.setOnCompletionListener(this);

		String dataSource = mFilePath + mFileName;

		try {
			mPlayer.setDataSource(dataSource);
			mPlayer.prepare();
			int duration = mPlayer.getDuration();
			mVoiceProgress.setMax(duration);
			if(mDialogVoiceProgress != null) {
				mDialogVoiceProgress.setMax(duration);
			}
			int mins = duration/1000/60;
			int secs = (duration/1000)%60;
			String min = "";
			String sec = "";

			if(mins < 10) {
				min = "0"+String.valueOf(mins)+":";
			} else {
				min = String.valueOf(mins)+":";
			}

			if(secs < 10) {
				sec = "0" + String.valueOf(secs);
			} else {
				sec =  String.valueOf(secs);
			}
			mVoiceStartTime.setText("00:00");
			mVoiceEndTime.setText(min+sec);
			mDialogVoiceStartTime.setText("00:00");
			mDialogVoiceEndTime.setText(min+sec);
		} catch (Exception e) {
			Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> "+e);
		}

	}

	private void startPlay() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/startPlay");
		try {
			// start both begins playback and resumes after a pause; the progress handler then
			// polls every 100 ms while playing.
			mPlayer.start();
			mProgressHandler2.sendEmptyMessageDelayed(0, 100);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "error : "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void dialogStartPlay() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/dialogStartPlay");
		try {
			mPlayer.start();
			// Same as startPlay, but drives the preview dialog's progress loop.
			mDialogProgressHandler2.sendEmptyMessageDelayed(0, 100);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "error : "+e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void pausePlay() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/pausePlay");
		mPlayer.pause();
	}

	/**
	 * A stopped MediaPlayer must be prepared again before it can start, so stopPlay ends by
	 * calling initMediaPlayer; it also cancels both progress loops and restores the recorded
	 * length label.
	 */
	private void stopPlay() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/stopPlay");
		mPlayer.stop();
		mProgressHandler2.removeMessages(0);
		mDialogProgressHandler2.removeMessages(0);

		String seconds = "" ;
		int duration = mCurRecTimeMs/1000;
		if(duration < 10) {
			seconds = "0" + duration;
		} else {
			seconds = "10";
		}
		mRecMsg.setText("00:" + seconds);

		// 재생 플레이어 초기화
		initMediaPlayer();
	}

	private void releaseMediaPlayer() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/releaseMediaPlayer");
		mPlayer.release();
		mPlayer = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/onCompletion");
		mPlayerState = PLAY_STOP;
		mDialogPlayerState = PLAY_STOP;
		stopPlay();
		updateUI();
		dialogUpdateUI();
	}

	private void updateUI() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/updateUI");
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/updateUI/mPlayerState : "+mPlayerState);

		// Stop also resets the elapsed label and the progress bar; pause keeps them where playback
		// stopped.
		if (mPlayerState == PLAY_STOP) {
			mVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
			mVoiceStartTime.setText("00:00");
			mVoiceProgress.setProgress(0);
		} else if (mPlayerState == PLAYING) {
			mVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_pause_icon);
		} else if (mPlayerState == PLAY_PAUSE) {
			mVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
		}
	}

	private void dialogUpdateUI() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/dialogUpdateUI");

		// The dialog views are null-checked because onCompletion calls this even when no preview
		// has been built yet.
		if (mDialogPlayerState == PLAY_STOP) {
			if(mDialogVoicePlayButton != null) mDialogVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
			if(mDialogVoiceStartTime != null) mDialogVoiceStartTime.setText("00:00");
			if(mDialogVoiceProgress != null) mDialogVoiceProgress.setProgress(0);
		} else if (mDialogPlayerState == PLAYING) {
			if(mDialogVoicePlayButton != null) mDialogVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_pause_icon);
		} else if (mDialogPlayerState == PLAY_PAUSE) {
			if(mDialogVoicePlayButton != null) mDialogVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
		}
	}



	/**
	 * 녹음타이머(프로그레스, 카운트)
	 *
	 */
	Handler mProgressHandler = new Handler() {

		// Runs every 100 ms while recording and adds 100 ms per tick, so ten seconds are reached
		// after 100 ticks; at 10000 ms it sets REC_STOP and stops the recording the same way the
		// record toggle does.
		public void handleMessage(Message msg) {
			mCurRecTimeMs+= 100;
			mCurProgressTimeDisplay+= 100;

			String seconds = "" ;
			// Under ten seconds the label shows 00 and the seconds, for example 00:04 at 4000 ms.
			int duration = mCurRecTimeMs/1000;
			if(duration < 10) {
				seconds = "0" + duration;
			} else {
				seconds = "";
			}

			mRecMsg.setText("00:" + seconds);

			// 10초 이상 녹음하는 것은 제한한다.
			int limitVoiceSeconds = 10 * 1000;
			if(mCurRecTimeMs >= 0) {
				if(mCurRecTimeMs < limitVoiceSeconds) {
					mProgressHandler.sendEmptyMessageDelayed(0, 100);
				} else {
					mRecState = REC_STOP;
					stopRec();
					updateUI();
				}
			}
		}
	};

	// 재생 진행 표시
	Handler mProgressHandler2 = new Handler() {

		// Polls the shared player every 100 ms: the label shows whole seconds, 4300 ms giving
		// 00:04, and the bar gets the position in ms against the duration set as its maximum. It
		// reposts itself only while the player is playing, so a pause ends the loop until
		// startPlay posts again.
		public void handleMessage(Message msg) {

			Log.d("SOME_LOG", "MegaphoneAddFormActivity/mProgressHandler2");
			Log.d("SOME_LOG", "MegaphoneAddFormActivity/mProgressHandler2mPlayer :"+mPlayer);
			// mPlayer is null after releaseMediaPlayer, so a message still queued then does
			// nothing.
			if (mPlayer == null) {
				return;
			}

			String seconds = "" ;
			int duration = mPlayer.getCurrentPosition()/1000;
			if(duration < 10) {
				seconds = "0" + duration;
			} else {
				seconds = "10";
			}
			mVoiceStartTime.setText("00:" + seconds);
			mVoiceProgress.setProgress(mPlayer.getCurrentPosition());
			try {
				if(mPlayer.isPlaying()) {
					Log.d("SOME_LOG", "MegaphoneAddFormActivity/mProgressHandler2mPlayer/mPlayer.isPlaying()");
					mProgressHandler2.sendEmptyMessageDelayed(0, 100);
				}
				if (mPlayerState == PLAY_STOP) {
					Log.d("SOME_LOG", "MegaphoneAddFormActivity/mProgressHandler2mPlayer/mPlayerState == PLAY_STOP");
					mVoiceProgress.setProgress(VoiceMaxPoint);
				}
			} catch(Exception e) {
			}

		}
	};

	// 미리보기 다이얼로그 재생 진행 표시
	Handler mDialogProgressHandler2 = new Handler() {

		// Same polling loop for the preview dialog's label and bar, started by dialogStartPlay.
		public void handleMessage(Message msg) {

			if (mPlayer == null) {
				return;
			}

			String seconds = "" ;
			int duration = mPlayer.getCurrentPosition()/1000;
			if(duration < 10) {
				seconds = "0" + duration;
			} else {
				seconds = "10";
			}
			mDialogVoiceStartTime.setText("00:" + seconds);
			mDialogVoiceProgress.setProgress(mPlayer.getCurrentPosition());
			try {
				if(mPlayer.isPlaying()) {
					mDialogProgressHandler2.sendEmptyMessageDelayed(0, 100);
				}
				if (mDialogPlayerState == PLAY_STOP) {
					mDialogVoiceProgress.setProgress(VoiceMaxPoint);
				}
			} catch(Exception e) {
			}
		}
	};

	/**
	 * Shows the photo's actual size, such as Current : 320px X 240px, with one button whose
	 * listener closes this dialog through mImageErrorDialog and retries.
	 */
	private void ImageSizeWarning(final int width, final int height, OnClickListener clickListener) {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/ImageSizeWarning");
		String sizeInfo = getString(R.string.dialog_message_image_small) + "( > 480px)\nCurrent : "+width+"px X "+height+"px";
		mImageErrorDialog = new CustomDialog(this, getString(R.string.txt_warning), sizeInfo, clickListener, getString(R.string.btn_confirm));
		mImageErrorDialog.setCanceledOnTouchOutside(false);
		mImageErrorDialog.show();
	}

	private void ImageSizeWarning2(final int width, final int height, OnClickListener clickListener) {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/ImageSizeWarning");
		String sizeInfo = getString(R.string.dialog_message_image_not_portrait);
		mImageErrorDialog = new CustomDialog(MegaphoneAddFormActivity.this, getString(R.string.txt_warning), sizeInfo, clickListener, getString(R.string.btn_confirm));
		mImageErrorDialog.setCanceledOnTouchOutside(false);
		mImageErrorDialog.show();
	}

	/**
	 * Native encoder entry points: initEncoder is called once in onCreate with the class
	 * constants, encodeFile receives the raw source and mp3 target paths in stopRec, and
	 * destroyEncoder runs in onDestroy; the int that encodeFile returns is not checked.
	 */
	private native void initEncoder(int numChannels, int sampleRate, int bitrate, int mode, int quality);
	private native int encodeFile(String sourcePath, String targetPath);
	private native void destroyEncoder();

	private void provideItemCheck() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/provideItemCheck");
		// The {0,number,#} pattern formats 1 as a plain number without grouping. A success value
		// of true records PREF_VALUE_ITEM_PROVIDE_VIP as Y, which keeps later checks and the grant
		// after a voice post from running; any other value shows the before dialog, and a null
		// parse result does nothing.
		String url = MessageFormat.format("https://api.chat.example/item/provide/check/{0,number,#}", Integer.valueOf(1));

		JSONObject params = new JSONObject();

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {

				Log.d("SOME_LOG","onResponse = "+jsonObject.toString());
				RESTResult restResult = Utils.getResponse(jsonObject);

				if(restResult != null) {
					if(restResult.getSuccess().equalsIgnoreCase("true")) {
						AppController.coreLogic.setPref("PREF_VALUE_ITEM_PROVIDE_VIP", "Y");
					} else {
						showVipBeforeDialog();
					}
				}
			}
		}, AppController.coreLogic.getErrorListener()) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return AppController.coreLogic.createBasicAuthHeader();
			}
		};

		AppController.getInstance().addToRequestQueue(jsonRequest);

	}


	private void provideItem() {
		Log.d("SOME_LOG", "MegaphoneAddFormActivity/provideItem");
		JSONObject params = new JSONObject();
		try {
			// Requests item type 1; the parsed response is not used, and the after dialog is shown
			// without waiting for this answer.
			params.put("provideItemType", 1);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, "https://api.chat.example/item/provide", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {

				Log.d("SOME_LOG","onResponse = "+jsonObject.toString());
				Utils.getResponse(jsonObject);

			}
		}, AppController.coreLogic.getErrorListener())
		{
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError
			{
				return AppController.coreLogic.createBasicAuthHeader();
			}
		};

		AppController.getInstance().addToRequestQueue(jsonRequest);

	}

	/**
	 * Path of the last photo chosen in the picker, kept between results so the crop branch can
	 * decode it again.
	 */
	private String all_path = "";

}
