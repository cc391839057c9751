/*
 * Lets the user record a voice greeting of up to 10 seconds over a blurred copy of their profile
 * image, play it back, upload it and post it, then signs in to Firebase and opens MainActivity.
 * Taps on the record area dispatch on its view tag: the tag selects record/stop, play or reset.
 * startRec launches a writer thread that streams 16 kHz mono 16-bit samples from AudioRecord into
 * a raw file, while mProgressHandler counts time in 100 ms ticks. stopRec waits for that thread,
 * has the native mp3lame encoder turn the raw file into an mp3, and prepares a MediaPlayer on it.
 * The save button validates, uploads the mp3 as multipart data, posts the returned upload name
 * with the image name, and on success deletes both files and calls loginFirebase.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.util.Blur;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.MultipartRequest;
import com.ralbetor.rdchat.util.Utils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.chat21.android.core.ChatManager;
import org.chat21.android.core.authentication.task.RefreshFirebaseInstanceIdTask;
import org.chat21.android.core.users.models.IChatUser;
import org.chat21.android.ui.ChatUI;
import org.chat21.android.ui.contacts.activites.ContactListActivity;
import org.chat21.android.ui.conversations.listeners.OnNewConversationClickListener;
import org.json.JSONException;
import org.json.JSONObject;


public class ProfileVoiceAddFormActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener {

    private Activity mActivity;

    private FirebaseAuth mAuth;
    InputMethodManager imm;

    private EditText mTextInput;
    private ImageView mImageView;

    private Uri mTempUri = null;

    private MediaPlayer mPlayer = null;
    /**
     * Recording state, written on the UI thread and polled by the writer thread's loop in
     * startBufferedWrite; moving it away from RECORDING is what ends that loop.
     */
    private int mRecState = REC_STOP;
    /**
     * State of the inline player, stepped by mBtnStartPlayOnClick and returned to PLAY_STOP by
     * onCompletion and mBtnStopPlayOnClick; updateUI picks the play button icon from it.
     */
    private int mPlayerState = PLAY_STOP;
    /**
     * State of the dialog player views, read by mDialogProgressHandler2 to decide whether to show
     * the bar at VoiceMaxPoint and by dialogUpdateUI for the dialog button icon.
     */
    private int mDialogPlayerState = PLAY_STOP;
    /**
     * The recording and playback constants share the values 0 and 1; RECORDING (1) is also the
     * record-area tag value that means the next tap records or stops.
     */
    private static final int REC_STOP = 0;
    private static final int RECORDING = 1;
    private static final int PLAY_STOP = 0;
    private static final int PLAYING = 1;
    private static final int PLAY_PAUSE = 2;
    /**
     * Name of the file most recently made by getFile. mFilePath + mFileName is the path
     * initMediaPlayer plays and uploadVoice sends, so it follows whichever of the raw or mp3 files
     * was created last.
     */
    private String mFileName = null;
    private String mFilePath;
    private String voiceUploadName = null;
    /**
     * Taken from the image extra in onCreate; valid rejects a save while it is empty.
     */
    private String saveUploadName;
    private String profileImg;

    /**
     * Milliseconds recorded, advanced by 100 per mProgressHandler tick; valid and stopPlay turn it
     * into whole seconds.
     */
    private int mCurRecTimeMs = 0;
    private int mCurProgressTimeDisplay = 0;

    /**
     * Chooses which check valid runs: true means the recording length is checked, false means the
     * text field must hold text. stopRec sets it after a finished recording and
     * mBtnResetRecOnClick clears it.
     */
    boolean isVoiceMegaphone = false;

    private LinearLayout mMegaphoneOptionVoiceArea;
    private LinearLayout mMegaphoneOptionGuideArea;
    private LinearLayout mVoicePlayLayout;

    private TextView mVoiceStartTime;
    private TextView mVoiceEndTime;
    private ProgressBar mVoiceProgress;
    private ImageButton mVoicePlayButton;

    private ImageView mVoicePlayButtonLine;

    private AudioRecord mAudioRecorder;
    private File mRawFile;

    private File mEncodedFile;
    /**
     * Read buffer whose length is the value returned by getMinBufferSize; each AudioRecord.read
     * asks for that many samples.
     */
    private short[] mBuffer;
    /**
     * Writer thread from startBufferedWrite; stopRec joins it so the raw file is fully written and
     * closed before it is encoded.
     */
    private Thread mWriteThread;

    private Button btnNext;


    /**
     * Settings passed once to the native initEncoder in onCreate; SAMPLE_RATE and NUM_CHANNELS
     * match the 16 kHz mono capture set up in voiceInit.
     */
    public final static int MODE = 1;
    public final static int NUM_CHANNELS = 1;
    public final static int SAMPLE_RATE = 16000;
    public final static int BITRATE = 128;
    public final static int QUALITY = 2;

    View rootView;
    private CustomDialog validDialog;
    private Dialog mLoadingDialog;
    private CustomDialog previewDialog;
    private CustomDialog mImageErrorDialog;

    static {
        // Loads the native mp3lame library behind initEncoder, encodeFile and destroyEncoder when
        // the class is first loaded, so the native methods can be called from onCreate.
        System.loadLibrary("mp3lame");
    }

    /**
     * Builds the custom title bar, binds the views, sets up the recorder and the encoder, and,
     * when the launching intent carries an image name, loads that image blurred and shows the
     * voice areas.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "ProfileVoiceAddFormActivity/onCreate");
        mActivity = this;
        setContentView(R.layout.activity_profile_voice_add_form_2);

        /** 공통영역 */
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        View target = inflater.inflate(R.layout.view_custom_activity_title, null);
        actionBar.setCustomView(target);

        // Only after setCustomView does target have the Toolbar as its parent; zeroing the
        // Toolbar's content insets lets the custom title span its full width.
        Toolbar parent =(Toolbar) target.getParent();
        parent.setContentInsetsAbsolute(0,0);

        // Sets the same view again with MATCH_PARENT layout params so it fills the action bar.
        actionBar.setCustomView(target, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // 제목 클릭 이벤트 초기화 ex) 뒤로가기 버튼
        LinearLayout customTitleBack = (LinearLayout) target.findViewById(R.id.custom_title_back);
        customTitleBack.setOnClickListener(ivTitleBackOnClickListener);

        TextView tvCustomTitleLeft = (TextView) target.findViewById(R.id.tv_custom_title_left);
        tvCustomTitleLeft.setText(getResources().getString(R.string.title_megaphone));

        // 로딩 레이아웃 초기화
        mLoadingDialog = AppController.coreViews.getProgressDialog(mActivity);
        /** //공통영역 */

        mTextInput = (EditText) findViewById(R.id.megaphone_addform_text1);
        mTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mTextInput.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            }
        });

        mImageView = (ImageView) findViewById(R.id.megaphone_addform_image_inner);

        AppController application = (AppController) getApplication();
        // Asks the application for its analytics tracker; the returned tracker is not kept here.
        application.getTracker();

        // [Voice]
        mMegaphoneOptionVoiceArea = (LinearLayout) findViewById(R.id.megaphone_addform_option_voice_area);
        mMegaphoneOptionGuideArea = (LinearLayout) findViewById(R.id.megaphone_addform_option_guide_area);

        // 키보드 팝업
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rootView = findViewById(R.id.activity_megaphone_addform_root);

        // voice
        mRecLayout = (LinearLayout) findViewById(R.id.megaphone_rec_area);
        mBtnRecStart = (ImageButton) findViewById(R.id.megaphone_rec_button);

        mRecOuter = (LinearLayout) findViewById(R.id.megaphone_rec_outer);
        mRecOuter2 = (LinearLayout) findViewById(R.id.megaphone_rec_outer2);
        mRecMsg = (TextView) findViewById(R.id.megaphone_rec_msg);

        mVoicePlayLayout = (LinearLayout) findViewById(R.id.megaphone_addform_voice_area);
        mVoicePlayButtonLine = (ImageView) findViewById(R.id.megaphone_addform_voice_line);
        mVoicePlayButton = (ImageButton) findViewById(R.id.megaphone_addform_voice);
        mVoiceProgress = (ProgressBar) findViewById(R.id.megaphone_addform_voice_progress);
        mVoiceStartTime = (TextView) findViewById(R.id.megaphone_addform_voice_start_time);
        mVoiceEndTime = (TextView) findViewById(R.id.megaphone_addform_voice_end_time);

        // voiceInit attaches listeners to mRecLayout, mBtnRecStart and the play views, so those
        // must be bound above before this call.
        voiceInit();
        // Configures the native encoder once per activity; destroyEncoder in onDestroy frees it.
        initEncoder(MODE, SAMPLE_RATE, BITRATE, NUM_CHANNELS, QUALITY);
        isVoiceMegaphone = true;
        // [Voice]

        // 값 초기화
        btnNext = (Button) findViewById(R.id.btn_next);

        // 사진 정보 가져오기
        Intent intent = getIntent();
        // Without an image extra, saveUploadName stays null, which valid checks first on every
        // save.
        if ( null != intent ) {
            Bundle bundle = intent.getExtras();
            if ( null != bundle ) {
                profileImg = bundle.getString("PARAM_PROFILE_MEGAPHONE_IMAGE");
                saveUploadName = profileImg;
                ImageLoader mImageLoader;
                mImageLoader = AppController.getInstance().getImageLoader();
                String url = "https://service.example/files/profile/"+profileImg;
                // The listener from getImageListener shows a blurred copy of the loaded image in
                // mImageView.
                mImageLoader.get(url, getImageListener(mImageView));

                // The text field is hidden on this screen, yet uploadVoiceResponseListener still
                // sends its content as the post text.
                mTextInput.setVisibility(View.GONE);

                // [Voice]
                mMegaphoneOptionVoiceArea.setVisibility(View.VISIBLE);
                // [Voice]
                // [Voice]
                mMegaphoneOptionGuideArea.setVisibility(View.VISIBLE);
                // [Voice]

                hideKeyboard();
            }
        }

        btnNext.setOnClickListener(greetingsSaveOnClickListener);

    }

    /** 클릭이벤트 */
    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        // Closes this screen without saving; any recording files are deleted in onDestroy.
        @Override
        public void onClick(View v) {
            ProfileVoiceAddFormActivity.this.finish();
        }
    };

    /** 프로필 메시지 등록 클릭이벤트 */
    private View.OnClickListener greetingsSaveOnClickListener = new View.OnClickListener() {
        // Shows the loading dialog and locks the button before validating, so every rejecting
        // branch of valid must hide the loading dialog itself. When valid returns true the upload
        // starts, and its success path hides the dialog.
        @Override
        public void onClick(View v) {
            // 통신시작
            onLoadingShow();

            // Valid
            if (!valid()) {
                return;
            }

            // Uploading
            uploadVoice();

        }
    };
    /** //클릭이벤트 */

    /** 업로드 로딩레이아웃 보이기 */
    private void onLoadingShow() {
        // Shows the shared progress dialog and makes btnNext unclickable until onLoadingHide
        // restores it.
        mLoadingDialog.show();
        if ( null != btnNext ) {
            if ( btnNext.isClickable() ) {
                btnNext.setClickable(false);
            }
        }
    }

    /** 업로드 로딩레이아웃 숨기기 */
    private void onLoadingHide() {
        // Reverses onLoadingShow: dismisses the dialog and makes btnNext clickable again.
        mLoadingDialog.dismiss();
        if ( null != btnNext ) {
            if ( ! btnNext.isClickable() ) {
                btnNext.setClickable(true);
            }
        }
    }

    // voice

    public void voiceInit() {
        // Creates the AudioRecord for 16 kHz mono 16-bit microphone input with the minimum buffer
        // size, and names the first raw target file. The listeners below dispatch on the record
        // area's tag: 1 records or stops, 2 plays, 3 resets.
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mBuffer = new short[minBuffer];
        mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBuffer);
        // getFile also stores this file's folder and name in mFilePath and mFileName.
        mRawFile = getFile("raw");

        final String voiceMegaphoneRecordEventMsg = getString(R.string.voice_megaphone_record_click_button_event_msg);
        final String voiceMegaphonePlayEventMsg = getString(R.string.voice_megaphone_play_click_button_event_msg);

        // Tag 1 (RECORDING) means the next tap starts or stops a recording; stopRec changes it to
        // 3 and mBtnResetRecOnClick sets it back to 1.
        mRecLayout.setTag(RECORDING);
        mRecLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // setTag stores an Integer, so the tag is compared by parsing its string form.
                if(Integer.parseInt(mRecLayout.getTag().toString()) == RECORDING){
                    mBtnStartRecOnClick();
                    AppController.getInstance().sendEvent("megaphone", "action:"+voiceMegaphoneRecordEventMsg, "label:"+voiceMegaphoneRecordEventMsg);
                } else if(Integer.parseInt(mRecLayout.getTag().toString()) == 2){
                    mBtnStartPlayOnClick();
                    AppController.getInstance().sendEvent("megaphone", "action:"+voiceMegaphonePlayEventMsg, "label:"+voiceMegaphonePlayEventMsg);
                } else if(Integer.parseInt(mRecLayout.getTag().toString()) == 3 ){
                    mBtnResetRecOnClick();
                }
            }
        });

        // The mic button repeats the record area's tag dispatch, so tapping either view has the
        // same effect.
        mBtnRecStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(Integer.parseInt(mRecLayout.getTag().toString()) == RECORDING){
                    mBtnStartRecOnClick();
                    AppController.getInstance().sendEvent("megaphone", "action:"+voiceMegaphoneRecordEventMsg, "label:"+voiceMegaphoneRecordEventMsg);
                } else if(Integer.parseInt(mRecLayout.getTag().toString()) == 2){
                    mBtnStartPlayOnClick();
                    AppController.getInstance().sendEvent("megaphone", "action:"+voiceMegaphonePlayEventMsg, "label:"+voiceMegaphonePlayEventMsg);
                } else if(Integer.parseInt(mRecLayout.getTag().toString()) == 3 ){
                    mBtnResetRecOnClick();
                }
            }
        });

        // Both play views toggle playback through mBtnStartPlayOnClick.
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

    /**
     * Starts a thread that reads sample chunks from mAudioRecorder and writes each sample as two
     * big-endian bytes via DataOutputStream.writeShort, producing headerless PCM for encodeFile.
     * It also works out each chunk's loudness to show or hide the two level rings.
     */
    private void startBufferedWrite(final File file) {
        mWriteThread = new Thread(new Runnable() {

            @Override
            public void run() {
                DataOutputStream output = null;
                try {
                    output = new DataOutputStream(new BufferedOutputStream(
                            new FileOutputStream(file)));
                    // The state is read once per chunk; the UI thread sets it to REC_STOP before
                    // calling stopRec.
                    while (mRecState == RECORDING) {
                        double sum = 0;
                        // read returns the number of samples read, or a negative error code; only
                        // that many samples are written and summed.
                        int readSize = mAudioRecorder.read(mBuffer, 0, mBuffer.length);

                        for (int i = 0; i < readSize; i++) {
                            output.writeShort(mBuffer[i]);
                            // Sum of squares: the product is int arithmetic, and the largest case,
                            // 32768 × 32768 = 1,073,741,824, still fits in an int.
                            sum += mBuffer[i] * mBuffer[i];
                        }
                        // Nothing was read, so both level rings are hidden.
                        if (readSize <= 0){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRecOuter.setVisibility(View.INVISIBLE);
                                            mRecOuter2.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            // Mean square of the chunk; its square root is the RMS level. Example:
                            // samples all at ±1500 give a mean square of 2,250,000 and an RMS of
                            // 1500, which shows mRecOuter and leaves mRecOuter2 as it was. An RMS
                            // of 2000 or more shows both rings, and an RMS below 1000 hides both.
                            final double amplitude = sum / readSize;
                                // View changes must happen on the UI thread, so each chunk posts
                                // its ring update through runOnUiThread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (((int) Math.sqrt(amplitude)) >= 1000) {
                                                    mRecOuter.setVisibility(View.VISIBLE);

                                                    if (((int) Math.sqrt(amplitude)) >= 2000) {

                                                        mRecOuter2.setVisibility(View.VISIBLE);
                                                    }
                                                } else {
                                                    if (((int) Math.sqrt(amplitude)) < 2000) {

                                                        mRecOuter2.setVisibility(View.INVISIBLE);
                                                        if (((int) Math.sqrt(amplitude)) < 1000) {
                                                            mRecOuter.setVisibility(View.INVISIBLE);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }).start();
                        }
                    }
                } catch (IOException e) {
                    // A write error ends the loop and is shown as a toast; the finally block still
                    // flushes and closes the stream, so stopRec's join returns.
                    showToastOnUi(e.getMessage());
                } finally {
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
     * Lets the writer thread report errors, since a Toast has to be shown from the UI thread.
     */
    private void showToastOnUi(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ProfileVoiceAddFormActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Names the file from the current time to the second (yyyyMMddHHmmss) followed by "Rec." and
     * the suffix, in the download folder. It records the folder and name in mFilePath and
     * mFileName. Two calls with the same suffix in the same second yield the same file.
     */
    private File getFile(final String suffix) {

        mFilePath = "/sdcard/Download/";

        mFileName = "/some" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).toString() + "Rec."+suffix;

        return new File(mFilePath, mFileName);
    }

    // voice
    // Google Analytics Start
    @Override
    protected void onStart() {
        // Reports the start to Google Analytics so the screen view is tracked; onStop reports the
        // matching stop.
        super.onStart();
        // Google Analytics Start
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Google Analytics End
    }
    @Override
    protected void onStop() {
        // After the analytics stop report, any open image-error or preview dialog is dismissed.
        super.onStop();

        // Google Analytics Stop
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Google Analytics End

        if (mImageErrorDialog != null) {
            mImageErrorDialog.dismiss();
        }
        if (previewDialog != null) {
            previewDialog.dismiss();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("SOME_LOG", "ProfileVoiceAddFormActivity/onResume");
    }

    @Override
    protected void onDestroy() {
        // Deletes both audio files and ends the writer loop by clearing mRecState. It drops
        // pending ticks from all three handlers so none update views after destruction, then frees
        // the player, the AudioRecord and the native encoder, in that order.
        if ( mRawFile != null ) mRawFile.delete();
        if ( mEncodedFile != null ) mEncodedFile.delete();
        mRecState = REC_STOP;
        mProgressHandler.removeMessages(0);
        mProgressHandler2.removeMessages(0);
        mDialogProgressHandler2.removeMessages(0);
        if (mPlayer != null) releaseMediaPlayer();
        mAudioRecorder.release();
        destroyEncoder();
        super.onDestroy();
    }

    /** 메가폰 저장을 위한 폼값 체크 */
    private boolean valid() {

        // [업로드 VALID] [001] 사진 존재여부 검사
        if( Utils.isNull(saveUploadName) ) {
            // No image name: logs the event, shows the error and hides the loading dialog, because
            // the save listener showed it before calling valid.
            AppController.getInstance().sendEvent("megaphone", "action:toast view - photo not", "label:toast view - photo not");
            Toast.makeText(getApplicationContext(), getString(R.string.error_check_photo), Toast.LENGTH_LONG).show();
            this.onLoadingHide();
            return false;
        }

        // 음성메시지 체크
        if ( ! isVoiceMegaphone ) {
            // 본문 체크
            if (Utils.isNull(mTextInput.getText().toString())) {
                // Text branch, used only when no finished recording is flagged: an empty text
                // field blocks the save.
                AppController.getInstance().sendEvent("megaphone", "action:toast view - text not", "label:toast view - text not");
                Toast.makeText(getApplicationContext(), getString(R.string.error_required_message), Toast.LENGTH_LONG).show();
                this.onLoadingHide();
                return false;
            }
        } else {
            // Whole seconds, truncated. Example: 900 ms gives 0, which is rejected with a reset;
            // 3,900 ms gives 3, which opens the confirm dialog; 4,000 ms gives 4, which passes.
            int sec = mCurRecTimeMs / 1000;
            if ( 0 >= sec ) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_short_message), Toast.LENGTH_LONG).show();
                mBtnResetRecOnClick();
                this.onLoadingHide();
                return false;
            }
            if ( 3 >= sec ) {
                // For 1 to 3 seconds, valid returns false but leaves the loading dialog up. The
                // proceed button uploads anyway, and the retry button resets the recording and
                // hides the loading dialog.
                validDialog = new CustomDialog(this, null, getString(R.string.error_insufficient_message),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 예
                                uploadVoice();
                                validDialog.dismiss();
                            }
                        }, getString(R.string.btn_record_proceed),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 아니오
                                mBtnResetRecOnClick();
                                validDialog.dismiss();
                                ProfileVoiceAddFormActivity.this.onLoadingHide();
                            }
                        }, getString(R.string.btn_record_again));
                validDialog.show();
                return false;
            }
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /****** server side *******/

    /** 파일 업로드 */
    public void uploadVoice() {
        // Sends the file at mFilePath + mFileName, which after stopRec is the mp3, as multipart
        // field "filedata" with folder "voice"; the reply goes to uploadVoiceResponseListener.
        // While a recording is running, it only hides the loading dialog.
        try {
            if( mRecState == REC_STOP ) {
                File file = new File(mFilePath + mFileName);
                Map<String, String> logoParams = new HashMap<>();
                logoParams.put("folder", "voice");

                Map<String, File> logoFileParams = new HashMap<String, File>();
                logoFileParams.put("filedata", file);

                // Network errors go to the shared error listener from coreLogic rather than to a
                // handler in this class.
                MultipartRequest updateLogoRequest = new MultipartRequest("https://service.example/file/upload.do", uploadVoiceResponseListener, AppController.coreLogic.getErrorListener(), logoParams, logoFileParams);

                AppController.getInstance().getRequestQueue()
                        .add(updateLogoRequest);

            } else {
                this.onLoadingHide();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
            this.onLoadingHide();
        }
    }
    /**
     * Runs when the post to the API succeeds: deletes both audio files, hides the loading dialog,
     * then signs in to Firebase. Every outcome of that sign-in opens MainActivity and finishes
     * this screen.
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            if (mRawFile != null) mRawFile.delete();
            if (mEncodedFile != null) mEncodedFile.delete();

            onLoadingHide();

            // firebase Login
            loginFirebase();

        }
    };
    /** 음성파일 업로드 결과 */
    Response.Listener<String> uploadVoiceResponseListener = new Response.Listener<String>() {
        // Reads "saveUploadName" from the upload reply and posts it with the text field content
        // and the profile image name as a JSON body with basic-auth headers; the reply goes to
        // listener. A reply that is not JSON, or lacks the key, only hides the loading dialog.
        @Override
        public void onResponse(String response) {
            try {
                JSONObject result = new JSONObject(response);
                voiceUploadName = result.getString("saveUploadName");

                JSONObject data = new JSONObject();
                try {
                    data.put("cont", mTextInput.getText().toString());
                    data.put("img", profileImg);
                    data.put("voice", voiceUploadName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.d("SOME_LOG", "voiceUploadName="+voiceUploadName);
                // getHeaders is overridden so the basic-auth header from coreLogic goes with this
                // request.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://api.service.example/megaphone/self", data, listener, AppController.coreLogic.getErrorListener()) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return AppController.coreLogic.createBasicAuthHeader();
                    }
                };
                AppController.getInstance().addToRequestQueue(request);

            } catch (JSONException e) {
                e.printStackTrace();
                onLoadingHide();
            }
        }
    };

    /** 파이어베이스 로그인 */
    private void loginFirebase() {
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        // Signs in to Firebase with the stored member's email and password. If sign-in fails,
        // MainActivity still opens and signs in to the chat itself.
        Member member = AppController.globals.getMember();
        String email = member.getEmail();
        String pwd = member.getPwd();

        // Passing the activity ties the completion listener to it, so the Task API removes the
        // listener when the activity stops.
        mAuth.signInWithEmailAndPassword(email, pwd)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d("SOME_LOG", "LoginActivity/signIn/signInWithEmail:success");

                            // On success, the chat library is started with the looked-up user,
                            // then MainActivity opens and this screen finishes. If the lookup
                            // fails, it logs and MainActivity still opens.
                            LoginActivity.lookUpContactById( mAuth.getCurrentUser().getUid(), new LoginActivity.OnUserLookUpComplete() {
                                @Override
                                public void onUserRetrievedSuccess(IChatUser user) {
                                    IChatUser loggedUser = user;
                                    Log.d("SOME_LOG", "ProfileVoiceAddFormActivity/signIn/signInWithEmail.onUserRetrievedSuccess: loggedUser == "+user.toString());

                                    // this call is mandatory to import this firebase user into chat21
                                    // and to use all chat21 features
                                    ChatManager.Configuration chatConfiguration = new ChatManager.Configuration
                                            .Builder(ChatManager.Configuration.appId)
                                            .build();
                                    ChatManager.start(ProfileVoiceAddFormActivity.this, chatConfiguration, loggedUser);

                                    Log.d("SOME_LOG", "chat has been initialized with success");

                                    // to set FCM token to user
                                    new RefreshFirebaseInstanceIdTask().execute();

                                    // this call is mandatory to initialize Chat21 UI library
                                    // this call is mandatory to enable push notification (sending the super tenant context)
                                    ChatUI.getInstance().setContext(ProfileVoiceAddFormActivity.this);
                                    Log.d("SOME_LOG", "ChatUI has been initialized with success");

                                    ChatUI.getInstance().enableGroups(true);

                                    ChatUI.getInstance().setOnNewConversationClickListener(new OnNewConversationClickListener() {
                                        @Override
                                        public void onNewConversationClicked() {
                                            IChatUser userKotlin = (IChatUser) null;

                                            if ( userKotlin != null ) {
                                                ChatUI.getInstance().openConversationMessagesActivity(userKotlin);
                                            } else {
                                                // The intent is started from the application
                                                // context, which requires FLAG_ACTIVITY_NEW_TASK.
                                                Intent intent = new Intent(getApplicationContext(), ContactListActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                            }
                                        }
                                    });

                                    Log.d("SOME_LOG", "ChatUI has been initialized with success");

                                    // MainActivity 실행
                                    Intent mainActivity = new Intent(ProfileVoiceAddFormActivity.this, MainActivity.class);

                                    startActivity(mainActivity);

                                    finish();

                                }

                                @Override
                                public void onUserRetrievedError(Exception e) {
                                    Log.d("SOME_LOG", "ChatLoginActivity.signInWithEmail.onUserRetrievedError: "+e.toString());
                                    startActivity(new Intent(ProfileVoiceAddFormActivity.this, MainActivity.class));
                                    finish();

                                }
                            });

                            // Firebase allows persistence to be enabled only before the database
                            // is first used and throws otherwise, so the exception is logged and
                            // ignored.
                            try {
                                FirebaseDatabase.getInstance().setPersistenceEnabled(true);
                            } catch (DatabaseException de) {
                                Log.d("SOME_LOG", de.toString());
                            } catch (Exception e) {
                                Log.d("SOME_LOG", e.toString());
                            }
                        } else {
                            Log.d("SOME_LOG", "ProfileVoiceAddFormActivity/signIn/failed : " + task.getException());
                            startActivity(new Intent(ProfileVoiceAddFormActivity.this, MainActivity.class));
                            finish();
                        }

                    }
                });

    }

    private interface OnUserLookUpComplete {
        void onUserRetrievedSuccess(IChatUser user);

        void onUserRetrievedError(Exception e);
    }

    private void showKeyboard() {
        // Opens the soft keyboard for mTextInput.
        imm.showSoftInput(mTextInput, 0);
    }

    private void hideKeyboard() {
        // Hides the soft keyboard using the window token of mTextInput.
        imm.hideSoftInputFromWindow(mTextInput.getWindowToken(), 0);
    }

    /** 이미지로더 (이미지 처리 - 블러처리) */
    private ImageLoader.ImageListener getImageListener(final ImageView view) {
        // Volley's ImageLoader can call onResponse first with a null bitmap when the image is not
        // cached, so only a real bitmap is handled. That bitmap is passed with 960 to
        // Utils.getAutoSampleSizeBitmap, blurred with radius 7 and shown. On error the view is
        // only made visible.
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {

                    Bitmap mBitmap = Utils.getAutoSampleSizeBitmap(response.getBitmap(), 960);

                    Bitmap blurBitmap = Blur.fastblur(ProfileVoiceAddFormActivity.this, mBitmap, 7);
                    view.setImageBitmap(blurBitmap);
                }
            };
        };
    }

    // voice
    /**
     * 리셋 버튼 클릭 이벤트
     */
    private void mBtnResetRecOnClick() {
        // voice reset
        if ( mRawFile != null ) mRawFile.delete();
        // Discards the current recording: deletes both files and names a new raw file, which also
        // points mFileName back to a raw file. It hides the player, shows the guide, zeroes the
        // timer and sets the tag to 1 so the next tap records again.
        if ( mEncodedFile != null ) mEncodedFile.delete();
        mRawFile = getFile("raw");
        // //voice reset

        // [Voice]
        mVoicePlayLayout.setVisibility(View.GONE);
        // [Voice]
        // [Voice]
        mMegaphoneOptionGuideArea.setVisibility(View.VISIBLE);
        // [Voice]

        mCurRecTimeMs = 0;
        mRecLayout.setTag(RECORDING);
        mBtnRecStart.setImageResource(R.drawable.megaphone_rec_mic_icon_new);
        mRecMsg.setText("00:00");

        // 음성메시지 체크
        isVoiceMegaphone = false;
    }

    /**
     * 음성메시지 녹음 버튼 클릭 이벤트
     */
    private void mBtnStartRecOnClick() {
        // Toggles recording. The state is set before startRec so the writer's loop condition
        // already holds when its thread starts, and before stopRec so that loop ends.
        if(mRecState == REC_STOP){
            // REC_STOP > REC_ING
            mRecState = RECORDING;
            startRec();
        } else if(mRecState == RECORDING) {
            // REC_ING > REC_STOP
            mRecState = REC_STOP;
            stopRec();
        }
    }


    /**
     * 녹음 시작
     */
    private void startRec() {
        // Zeroes both timers, starts the 100 ms tick and shows the stop icon, then starts capture
        // and the writer thread on mRawFile. Failures only show a toast.
        mCurRecTimeMs = 0;
        mCurProgressTimeDisplay = 0;

        // The first tick arrives after 100 ms; mProgressHandler keeps rescheduling itself until 10
        // s.
        mProgressHandler.sendEmptyMessageDelayed(0, 100);

        mBtnRecStart.setImageResource(R.drawable.megaphone_rec_mic_stop_icon_new);

        try {
            mAudioRecorder.startRecording();

            startBufferedWrite(mRawFile);
        } catch(IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(this, "IllegalStateException", Toast.LENGTH_SHORT).show();
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Exception", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 녹음 종료
     */
    private void stopRec() {
        try {
            // Stops capture and waits for the writer to close the raw file, then encodes it into a
            // new mp3 file. getFile("mp3") also points mFileName at the mp3, which initMediaPlayer
            // and uploadVoice then use.
            mAudioRecorder.stop();
            // The writer flushes and closes the raw file when its loop ends, so wait for it.
            if (mWriteThread != null) mWriteThread.join();

            mEncodedFile = getFile("mp3");
            encodeFile(mRawFile.getAbsolutePath(), mEncodedFile.getAbsolutePath());
        }catch ( Exception e ) {
            // Any failure here stops the tick and resets to the record state, deleting both files.
            e.printStackTrace();
            Toast.makeText(this, "error : "+e.getMessage(), Toast.LENGTH_SHORT).show();
            mProgressHandler.removeMessages(0);
            mBtnResetRecOnClick();
            return;
        }

        mProgressHandler.removeMessages(0);
        mBtnRecStart.setImageResource(R.drawable.megaphone_rec_mic_reset_icon_new);
        int sec = mCurRecTimeMs / 1000;
        String sMsg = "";
        if (sec<10) {
            sMsg = "0" + sec;
        }
        // The label switches to the re-record text, and tag 3 makes the next record-area tap
        // reset.
        mRecMsg.setText(R.string.txt_re_recording);
        mRecLayout.setTag(3);

        // 음성메시지 체크
        isVoiceMegaphone = true;

        // [Voice]
        new Handler().postDelayed(new Runnable(){
            public void run(){
                mRecOuter.setVisibility(View.INVISIBLE);
                mRecOuter2.setVisibility(View.INVISIBLE);
            }
        }, 500);
        mVoicePlayLayout.setVisibility(View.VISIBLE);
        // [Voice]
        // [Voice]
        mMegaphoneOptionGuideArea.setVisibility(View.GONE);
        // [Voice]

        initMediaPlayer();

    }

    /**
     * 녹음 진행시간 표시 (10초가 되면 녹음 종료)
     * */
    Handler mProgressHandler = new Handler(){
        // Each tick adds 100 ms and shows the elapsed seconds, then either reschedules or, at
        // 10,000 ms, stops the recording itself. Example: after 37 ticks mCurRecTimeMs is 3,700,
        // sec is 3 and the label reads 00:03.
        @Override
        public void handleMessage(Message msg) {
            mCurRecTimeMs = mCurRecTimeMs + 100;
            mCurProgressTimeDisplay = mCurProgressTimeDisplay + 100;

            int sec = mCurRecTimeMs / 1000;
            String sMsg = "";
            if (sec<10) {
                sMsg = "0" + sec;
            }
            mRecMsg.setText("00:"+sMsg);

            if (mCurRecTimeMs >= 0) {
                if (mCurRecTimeMs < 10000) {
                    mProgressHandler.sendEmptyMessageDelayed(0, 100);
                } else {
                    // Reaching 10 s ends the recording the same way a second tap does, with the
                    // state changed before stopRec.
                    mRecState = REC_STOP;
                    stopRec();
                    updateUI();
                }
            }
        }
    };

    // ==============================================================================
    // MediaPlayer

    /**
     * 재생 버튼 클릭 이벤트
     */
    private void mBtnStartPlayOnClick() {
        // Cycles stop → playing → paused → playing. A playing or paused player returns to
        // PLAY_STOP only through onCompletion or mBtnStopPlayOnClick.
        if(mPlayerState == PLAY_STOP){
            //PLAY_STOP > PLAYING
            mPlayerState = PLAYING;
            startPlay(); // PLAY_STOP > PLAYING
            updateUI();
        } else if(mPlayerState == PLAYING){
            //PLAYING > PLAY_PAUSE
            mPlayerState = PLAY_PAUSE;
            pausePlay(); // PLAYING > PLAY_PAUSE
            updateUI();
        } else if(mPlayerState == PLAY_PAUSE){
            //PLAY_PAUSE > PLAYING
            mPlayerState = PLAYING;
            startPlay(); // PLAY_PAUSE > PLAYING
            updateUI();
        }
    }

    /**
     * 플레이어 종료 버튼 클릭 이벤트
     */
    private void mBtnStopPlayOnClick() {
        // Acts only while playing or paused: stops playback, then frees the player and sets
        // mPlayer to null.
        if(mPlayerState == PLAYING || mPlayerState == PLAY_PAUSE){
            mPlayerState = PLAY_STOP;
            stopPlay(); // PLAYING || PLAY_PAUSE > PLAY_STOP
            releaseMediaPlayer();
            updateUI();
        }
    }

    /**
     * 미디어 플레이어 초기화
     */
    private void initMediaPlayer(){
        // Creates or resets the player and prepares it on mFilePath + mFileName, then writes the
        // duration as mm:ss to the end-time labels. Example: 7,450 ms gives 0 minutes and 7
        // seconds, "00:07"; 75,000 ms gives "01:15". A failure to prepare is only logged.
        if (mPlayer == null){
            mPlayer = new MediaPlayer();
        }else{
            mPlayer.reset();
        }
        // onCompletion in this class resets the state and re-prepares the player at the end of
        // each playback.
        mPlayer.setOnCompletionListener(this);

        String playPath = mFilePath + mFileName;

        try {
            mPlayer.setDataSource(playPath);
            mPlayer.prepare();

            int totalTime = mPlayer.getDuration();
            // Setting the maximum to the duration in ms lets the tick handlers pass the current
            // position to the bar unchanged.
            mVoiceProgress.setMax(totalTime);
            if ( mDialogVoiceProgress != null ) {
                mDialogVoiceProgress.setMax(totalTime);
            }

            int second = (totalTime/1000) % 60;
            int minute = (totalTime/1000) / 60;
            String sMsg = "";
            if (minute<10) {
                sMsg = "0" + minute + ":";
            } else {
                sMsg = minute + ":";
            }
            if (second<10) {
                sMsg += "0" + second;
            } else {
                sMsg += second;
            }

            mVoiceStartTime.setText("00:00");
            mVoiceEndTime.setText(sMsg);
            // [Voice]
            mDialogVoiceStartTime.setText("00:00");
            mDialogVoiceEndTime.setText(sMsg);

        } catch (Exception e) {
            Log.v("ProgressRecorder", "미디어 플레이어 Prepare Error ==========> "+e);
        }

    }

    /**
     * 미디어 재생
     */
    private void startPlay() {
        // Starts or resumes the player and begins 100 ms progress ticks; mProgressHandler2 stops
        // rescheduling once the player is no longer playing.
        Log.v("ProgressRecorder","startPlay().....");

        try {
            mPlayer.start();
            mProgressHandler2.sendEmptyMessageDelayed(0, 100);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "error : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 미디어 재생
     */
    private void dialogStartPlay() {
        // Same as startPlay, but drives the dialog's progress views through
        // mDialogProgressHandler2.
        Log.v("ProgressRecorder","startPlay().....");

        try {
            mPlayer.start();
            // [Voice]
            mDialogProgressHandler2.sendEmptyMessageDelayed(0, 100);
            // [Voice]
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "error : "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 미디어 일시정지
     */
    private void pausePlay(){
        // Pausing also ends the progress ticks, since mProgressHandler2 reschedules only while
        // isPlaying is true.
        Log.v("ProgressRecorder","pausePlay().....");
        mPlayer.pause();
    }

    /**
     * 미디어 정지
     */
    private void stopPlay(){
        // Stops the player, cancels both progress handlers and shows the recorded length in the
        // record label. It then re-prepares the player on the same file, because a stopped
        // MediaPlayer must be prepared again before it can start.
        Log.v("ProgressRecorder","stopPlay().....");
        mPlayer.stop();
        mProgressHandler2.removeMessages(0);
        // [Voice]
        mDialogProgressHandler2.removeMessages(0);
        // [Voice]

        final int sec = mCurRecTimeMs / 1000;
        String sMsg = "";
        if (sec<10) {
            sMsg = "0" + sec;
        } else {
            sMsg = "10";
        }
        mRecMsg.setText("00:"+sMsg);

        initMediaPlayer();

    }

    /**
     * 미디어 플레이어 종료
     */
    private void releaseMediaPlayer() {
        Log.v("ProgressRecorder","releaseMediaPlayer().....");
        // Frees the native player; the tick handlers return early once mPlayer is null.
        mPlayer.release();
        mPlayer = null;
    }

    /**
     * 퍼센테이지 대신 현재 진행시간 표시
     * */
    Handler mProgressHandler2 = new Handler(){
        // Shows the position as 00:ss, with seconds of 10 or more shown as 10, and moves the bar
        // to the position in ms. It reschedules itself after 100 ms only while the player is
        // playing.
        @Override
        public void handleMessage(Message msg) {

            if (mPlayer == null) return;

            int totalTime = mPlayer.getCurrentPosition();

            int second = totalTime/1000;
            String sMsg = "";
            if (second<10) {
                sMsg = "0" + second;
            } else {
                sMsg = "10";
            }
            mVoiceStartTime.setText("00:"+sMsg);
            mVoiceProgress.setProgress(mPlayer.getCurrentPosition());

            try {
                if (mPlayer.isPlaying()) {
                    mProgressHandler2.sendEmptyMessageDelayed(0, 100);
                }
                if ( mPlayerState == PLAY_STOP ) {
                    mVoiceProgress.setProgress(VoiceMaxPoint);
                }
            } catch ( Exception e ) {
            }

        }
    };

    int VoiceMaxPoint ;

    /**
     * 재생되는 시간 알려주기
     * */
    Handler mDialogProgressHandler2 = new Handler(){
        // Same tick as mProgressHandler2, applied to the dialog's time label and bar and checked
        // against mDialogPlayerState.
        @Override
        public void handleMessage(Message msg) {

            if (mPlayer == null) return;

            int totalTime = mPlayer.getCurrentPosition();

            int second = totalTime/1000;
            String sMsg = "";
            if (second<10) {
                sMsg = "0" + second;
            } else {
                sMsg = "10";
            }
            mDialogVoiceStartTime.setText("00:"+sMsg);
            mDialogVoiceProgress.setProgress(mPlayer.getCurrentPosition());

            try {
                if (mPlayer.isPlaying()) {
                    mDialogProgressHandler2.sendEmptyMessageDelayed(0, 100);
                }
                if ( mDialogPlayerState == PLAY_STOP ) {
                    mDialogVoiceProgress.setProgress(VoiceMaxPoint);
                }
            } catch ( Exception e ) {
            }

        }
    };

    /**
     * Called by MediaPlayer at the end of the file. Marks both players stopped; stopPlay then
     * cancels the ticks and re-prepares for replay, and both UIs go back to the play icon and
     * 00:00.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        mPlayerState = PLAY_STOP; // PLAYING > PLAY_STOP
        // [Voice]
        mDialogPlayerState = PLAY_STOP;
        // [Voice]

        stopPlay();
        updateUI();
        dialogUpdateUI();
    }
    /**
     * Maps mPlayerState to the play button icon; on stop it also resets the time label and the
     * bar.
     */
    private void updateUI() {
        if (mPlayerState == PLAY_STOP){
            mVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
            mVoiceStartTime.setText("00:00");
            mVoiceProgress.setProgress(0);
        } else if (mPlayerState == PLAYING) {
            mVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_pause_icon);
        } else if (mPlayerState == PLAY_PAUSE) {
            mVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
        }
    }
    /**
     * Same mapping for the dialog views, each checked for null before use.
     */
    private void dialogUpdateUI() {
        if (mDialogPlayerState == PLAY_STOP) {
            if ( mDialogVoicePlayButton != null ) {
                mDialogVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
            }
            if (mDialogVoiceStartTime != null) {
                mDialogVoiceStartTime.setText("00:00");
            }
            if (mDialogVoiceProgress != null) {
                mDialogVoiceProgress.setProgress(0);
            }
        } else if (mDialogPlayerState == PLAYING) {
            if ( mDialogVoicePlayButton != null ) {
                mDialogVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_pause_icon);
            }
        } else if (mDialogPlayerState == PLAY_PAUSE) {
            if ( mDialogVoicePlayButton != null ) {
                mDialogVoicePlayButton.setBackgroundResource(R.drawable.megaphone_voice_play_icon);
            }
        }
    }
    /**
     * Shows a warning with the current image size and the 480 px hint that cannot be closed by
     * touching outside it; the caller's listener handles the confirm button.
     */
    private void ImageSizeWarning(int imgWidth, int imgHeight, View.OnClickListener listener) {

        String message = getString(R.string.dialog_message_image_small)+"( > 480px)\n" + "Current : " + imgWidth + "px X " + imgHeight + "px";

        mImageErrorDialog = new CustomDialog(this, getString(R.string.txt_warning), message,
        listener, getString(R.string.btn_confirm));
        mImageErrorDialog.setCanceledOnTouchOutside(false);
        mImageErrorDialog.show();
    }
    /**
     * Native calls from the mp3lame library: initEncoder sets up the encoder, encodeFile converts
     * the raw PCM file at sourcePath into an mp3 at targetPath, and destroyEncoder frees the
     * encoder.
     */
    private native void initEncoder(int mode, int inSampleRate, int outBitrate, int numChannels, int quality);

    private native int encodeFile(String sourcePath, String targetPath);

    private native void destroyEncoder();

    /**
     * Record-area views bound in onCreate and used by voiceInit and the record handlers.
     */
    LinearLayout mRecLayout;
    ImageButton mBtnRecStart;

    LinearLayout mRecOuter;
    LinearLayout mRecOuter2;
    TextView mRecMsg;
    /**
     * Dialog player views, read by initMediaPlayer, mDialogProgressHandler2 and dialogUpdateUI.
     */
    LinearLayout mDialogVoicePlayLayout;
    TextView mDialogVoiceStartTime;
    TextView mDialogVoiceEndTime;
    ProgressBar mDialogVoiceProgress;
    ImageButton mDialogVoicePlayButton;
}
