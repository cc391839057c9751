/*
 * Lets the signed-in member change their password, and links to the deactivation screen. onCreate
 * puts a custom title with a back button in the action bar and hooks a TextWatcher to each of the
 * three password fields. Each watcher clears that field's error state while the user types. The
 * confirm button runs valid(), which stops at the first failed check and marks only that field.
 * When all checks pass, it sends a PUT with the member number and the encoded new password. On
 * success it updates the cached Member and shows a dialog that closes the screen. Errors are only
 * logged.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Member;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingAccountActivity extends AppCompatActivity {

	private TextView mTitleCurrentPassword;
	private TextView mTitleNewPassword;
	private TextView mTitleNewPasswordRe;
	
	private TextView mCurrentPasswordErrorTextView;
	private TextView mNewPasswordErrorTextView;
	private TextView mNewPasswordReErrorTextView;

	private RelativeLayout mCurrentPasswordErrorSection;
	private RelativeLayout mNewPasswordErrorSection;
	private RelativeLayout mNewPasswordReErrorSection;
	
	private EditText mPwd;
	private EditText mNewPwd;
	private EditText mNewPwdRe;
	
	private Button mButton;
	
	private TextView mEmail;
	
	/**
	 * Set only in getDialogPasswordChanged; its button handler reads this field to dismiss it.
	 */
	private CustomDialog dialog;
	
	/**
	 * Cached member from AppController.globals; its stored password values are what valid() checks
	 * the current-password entry against.
	 */
	private Member member;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d("SOME_LOG","SettingAccountActivity/onCreate");
        
        setContentView(R.layout.activity_setting_account);
        
        ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true); 

	    LayoutInflater li = LayoutInflater.from(this); 
	    View customView = li.inflate(R.layout.view_custom_activity_title, null); 

	    ab.setCustomView(customView); 
	    
		// getParent is non-null here only because setCustomView has already attached the view.
		// Zeroing the toolbar insets and then setting MATCH_PARENT params lets the title span the
		// full bar width.
		Toolbar parent = (Toolbar) customView.getParent(); 
		parent.setContentInsetsAbsolute(0,0); 
		
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT); 
		ab.setCustomView(customView, layout); 
			
		/// Set Title
		LinearLayout backButton = (LinearLayout) customView.findViewById(R.id.custom_title_back);
		backButton.setOnClickListener(ivTitleBackOnClickListener);
		
		TextView tvTitle = (TextView) customView.findViewById(R.id.tv_custom_title_left);
		tvTitle.setText(getResources().getString(R.string.title_account));
	    
	    mEmail = (TextView) findViewById(R.id.setting_account_email);
	    mPwd = (EditText) findViewById(R.id.setting_account_current_password);
	    mPwd.addTextChangedListener(watcherPwd);
        mNewPwd = (EditText) findViewById(R.id.setting_account_new_password);
        mNewPwdRe = (EditText) findViewById(R.id.setting_account_new_password_re);
        mNewPwd.addTextChangedListener(watcherNewPwd);
        mNewPwdRe.addTextChangedListener(watcherNewPwdRe);
        mButton = (Button)findViewById(R.id.setting_account_confirm_button);
        
        member = AppController.globals.getMember();
        // The email is shown read-only from the cached member; this screen never edits it.
        mEmail.setText(member.getEmail());
        
		mTitleCurrentPassword = (TextView)findViewById(R.id.setting_account_hname_current_password);
		mTitleNewPassword = (TextView)findViewById(R.id.setting_account_hname_new_password);
		mTitleNewPasswordRe = (TextView)findViewById(R.id.setting_account_hname_new_password_re);
		
		mCurrentPasswordErrorSection = (RelativeLayout)findViewById(R.id.setting_account_current_password_error_section);
		mNewPasswordErrorSection = (RelativeLayout)findViewById(R.id.setting_account_new_password_error_section);
		mNewPasswordReErrorSection = (RelativeLayout)findViewById(R.id.setting_account_new_password_re_error_section);
        
		mCurrentPasswordErrorTextView = (TextView)findViewById(R.id.setting_account_current_password_error_textview);
		mNewPasswordErrorTextView = (TextView)findViewById(R.id.setting_account_new_password_error_textview);
		mNewPasswordReErrorTextView = (TextView)findViewById(R.id.setting_account_new_password_re_error_textview);
		
	    mButton.setOnClickListener(confirmButtonOnClickListener);
        
	    TextView tvDeactivate = (TextView)findViewById(R.id.setting_set_deactivated);
	    
	    
	    tvDeactivate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
            	// Opens the deactivation screen on top of this one, leaving this activity in the
            	// back stack.
            	Intent intent = new Intent(getApplicationContext(),SettingDeactivateActivity.class);
	            startActivity(intent);
            }
        });
    }
	
	@Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
	
	@Override
	protected void onStop() {
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	View.OnClickListener confirmButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        	
        	// Nothing is sent unless every check passes, and valid() has already shown the
        	// matching error when it fails.
        	if(valid()){
        		JSONObject jsonobjectParam = new JSONObject();
        		
        		try {
        			jsonobjectParam.put("mbrSeq", AppController.coreLogic.getMemberSeq());// USER_SEQ
        			// The confirm field is encoded here; valid() has already ensured it equals the
        			// new-password field.
        			jsonobjectParam.put("pwd", Utils.getKeyEnc(mNewPwdRe.getText().toString()));
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        		
        		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
        				Request.Method.PUT,
        				"https://api.chatservice.example/member/profile/password",
        				jsonobjectParam,
        				new Response.Listener<JSONObject>() {
        					@Override
        					public void onResponse(JSONObject response) {
        						
        						Log.d("SOME_LOG","onResponse = "+response.toString());
        						
        						// Only the success flag parsed by Utils.getResponse is checked;
        						// any other value leaves the form and cache unchanged with no
        						// message.
        						if(Utils.getResponse(response).getSuccess().equals("Y")){
        							// Stores the encoded new password in the cached member, so a
        							// second change in the same session must use the new password
        							// as the current one.
        							AppController.globals.getMember().setPwd(Utils.getKeyEnc(mNewPwdRe.getText().toString()));
        							getDialogPasswordChanged();
        						}
        					}
        				},
        				errorListener){
        				
        				@Override
        				public Map<String, String> getHeaders() throws AuthFailureError {
        					return AppController.coreLogic.createBasicAuthHeader();            	
        		        }
        			};
        		
        		AppController.getInstance().addToRequestQueue(jsObjRequest);
        	}
        }
    };
	
	/**
	 * Only logs the error; there is no loading dialog on this screen, so the form simply stays as
	 * it was.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d("SOME_LOG","onErrorResponse = "+error.toString());
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			dialog.dismiss(); 
		}
	};
	
	View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	// 비밀번호
		TextWatcher watcherPwd = new TextWatcher() {

			// Runs on every edit: the floating label shows only while the field has text, and its
			// colour, the error section and the field background go back to normal until the next
			// failed validation.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mTitleCurrentPassword.setVisibility(View.VISIBLE);
				} else {
					mTitleCurrentPassword.setVisibility(View.INVISIBLE);
				}
				mTitleCurrentPassword.setTextColor(getResources().getColor(R.color.hname));
				mCurrentPasswordErrorSection.setVisibility(View.INVISIBLE);
				mPwd.setBackgroundResource(R.drawable.edit_text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		
		// 새 비밀번호
		TextWatcher watcherNewPwd = new TextWatcher() {

			// Same reset as for the current-password field, applied to the new-password label,
			// error section and background.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mTitleNewPassword.setVisibility(View.VISIBLE);
				} else {
					mTitleNewPassword.setVisibility(View.INVISIBLE);
				}
				mTitleNewPassword.setTextColor(getResources().getColor(R.color.hname));
				mNewPasswordErrorSection.setVisibility(View.INVISIBLE);
				mNewPwd.setBackgroundResource(R.drawable.edit_text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		
		
		// 새 비밀번호 확인
		TextWatcher watcherNewPwdRe = new TextWatcher() {

			// Same reset applied to the confirmation field, so a mismatch error clears as soon as
			// the user edits the confirmation.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					mTitleNewPasswordRe.setVisibility(View.VISIBLE);
				} else {
					mTitleNewPasswordRe.setVisibility(View.INVISIBLE);
				}
				mTitleNewPasswordRe.setTextColor(getResources().getColor(R.color.hname));
				mNewPasswordReErrorSection.setVisibility(View.INVISIBLE);
				mNewPwdRe.setBackgroundResource(R.drawable.edit_text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		
		/**
		 * Checks run in this order: current password filled and matching, new password filled,
		 * confirmation filled, new password different from current, confirmation equal to new. For
		 * example, current "abc", new "abc", confirm "abc" fails at the difference check even
		 * though the confirmation matches.
		 */
		private boolean valid() {

			
			if (Utils.isNull(mPwd.getText()
					.toString())) {
				mPwd.setBackgroundResource(R.drawable.edit_text_alert);
				mCurrentPasswordErrorTextView.setText(getString(R.string.error_check_current_passowrd));
				mCurrentPasswordErrorSection.setVisibility(View.VISIBLE);
				return false;
			}
			// The encoded entry passes if it equals either the stored password or the stored
			// forgot-password value, so a member signed in with a temporary password can still
			// change it.
			if (!member.getPwd().equals(Utils.getKeyEnc(mPwd
					.getText().toString()))
					&& !member.getForgotPwd().equals(
							Utils.getKeyEnc(mPwd.getText()
									.toString()))
					) {
				
				mTitleCurrentPassword.setVisibility(View.VISIBLE);
				mTitleCurrentPassword.setTextColor(getResources().getColor(R.color.txt_alert));
				mPwd.setBackgroundResource(R.drawable.edit_text_alert);
				mCurrentPasswordErrorTextView.setText(getString(R.string.error_check_current_passowrd));
				mCurrentPasswordErrorSection.setVisibility(View.VISIBLE);
				return false;
			}
			
			if (Utils.isNull(mNewPwd.getText()
					.toString())) {

				mNewPwd.setBackgroundResource(R.drawable.edit_text_alert);
				mNewPasswordErrorTextView.setText(getString(R.string.error_check_new_passowrd));
				mNewPasswordErrorSection.setVisibility(View.VISIBLE);
				return false;
			}
			
			if (Utils.isNull(mNewPwdRe.getText()
					.toString())) {
				mNewPwdRe.setBackgroundResource(R.drawable.edit_text_alert);
				mNewPasswordReErrorTextView.setText(getString(R.string.error_check_new_passowrd_re));
				mNewPasswordReErrorSection.setVisibility(View.VISIBLE);
				return false;
			}
			// Raw texts are compared, so an identical retyped current password is rejected as the
			// new one.
			if (mPwd.getText().toString().equals(mNewPwd.getText().toString())){
				mTitleNewPassword.setTextColor(getResources().getColor(R.color.txt_alert));
				mNewPwd.setBackgroundResource(R.drawable.edit_text_alert);
				mNewPasswordErrorTextView.setText(getString(R.string.error_check_new_passowrd));
				mNewPasswordErrorSection.setVisibility(View.VISIBLE);
				return false;
			}
			
			// For example, new "x1" with confirmation "x2" reaches this check and marks only the
			// confirmation field.
			if (!mNewPwdRe.getText()
					.toString()
					.equals(mNewPwd.getText()
							.toString())) {

				mTitleNewPasswordRe.setTextColor(getResources().getColor(R.color.txt_alert));
				mNewPwdRe.setBackgroundResource(R.drawable.edit_text_alert);
				mNewPasswordReErrorTextView.setText(getString(R.string.error_check_new_passowrd_re));
				mNewPasswordReErrorSection.setVisibility(View.VISIBLE);
				return false;
			}
			
			return true;
		}

		private void getDialogPasswordChanged() {
			
			// The dialog's button both dismisses the dialog and finishes the activity, so the user
			// returns to the previous screen only after acknowledging the change.
			dialog = new CustomDialog(this, getString(R.string.dialog_message_password_changed), new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					finish();
				}
			});
			
			dialog.show();
		}
}
