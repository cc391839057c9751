/*
 * Builds the app's reusable views: short red toasts, a progress dialog that ignores outside
 * touches, an animated progress bar, and many dialog and feed layouts inflated from resources. One
 * instance keeps the first Context it receives, and a LayoutInflater made from that context, in
 * static fields. Every method except getProgressDialog resolves resources and inflates layouts
 * through that stored context. Several builders size their root view from the screen width in
 * pixels, so items scale with the device. The age picker also restores its check boxes from a
 * stored preference.
 */
package com.ralbetor.rdchat.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.util.Utils;

public class CoreViews {
	private static CoreViews mInstance;
    /**
     * Static, so every call shares the context from the first getInstance call, and contexts
     * passed later are ignored.
     */
    private static Context mContext;
    private static LayoutInflater mInflater;
    
    /**
     * Private, so instances come only from getInstance, and the inflater is bound to the same
     * context that resolves resources.
     */
    private CoreViews(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    	
    }
    /**
     * Lazily creates the instance on the first call; the context argument matters only then, so a
     * second call with another Activity still returns builders bound to the first context.
     */
    public static CoreViews getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CoreViews(context);
        }
        
        return mInstance;
    }
    
    /**
     * Resolves the string resource against the stored context and hands it to the String overload.
     */
    public void showToast(int resId) {
    	showToast(mContext.getString(resId));
    }
    
    public void showToast(String message) {
    	Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
    	// Recolors the toast's default view before it is shown, so the short message appears on
    	// red.
    	toast.getView().setBackgroundColor(Color.RED);
    	toast.show();
    }
    
    /**
     * Uses the caller's context rather than the stored one, since a Dialog needs a window-capable
     * context such as an Activity; outside touches do not dismiss it, though it stays cancelable
     * by the back key.
     */
    public Dialog getProgressDialog(Context context) {
    	Dialog dialog = new Dialog(context, R.style.loadingDialog);
    	dialog.setContentView(R.layout.view_custom_dialog_progress);
    	dialog.setCanceledOnTouchOutside(false);
    	return dialog;
    }
    
    /**
     * Swaps the default indeterminate animation for the progress_ani drawable; the bar has no
     * layout params yet, so the caller picks its size when adding it.
     */
    public ProgressBar getProgressBar() {
        ProgressBar progressBar = new ProgressBar(mContext);
        Drawable aniDrawable = mContext.getResources().getDrawable(R.drawable.progress_ani);
        progressBar.setIndeterminateDrawable(aniDrawable);
        return progressBar;
    }
    
    /**
     * Inflates the same layout that getProgressDialog uses, but as a loose view with no parent, so
     * the caller must attach it and give it layout params.
     */
    public View getLoadingProgressView() {
    	return mInflater.inflate(R.layout.view_custom_dialog_progress, null);
    }

    public View getCustomLoading() {
    	return mInflater.inflate(R.layout.view_custom_loading, null);
    }
    
    /**
     * Builds one square card for a horizontal image strip, 80 percent of the screen wide, for
     * example 864 px on a 1080 px screen.
     */
    public View getFeedImageListItem(int size, int index) {
    	View view = mInflater.inflate(R.layout.view_feed_images_item, null);
    	
    	int screenWidthSize = mContext.getResources().getDisplayMetrics().widthPixels;
    	
    	int itemSize = (int)(screenWidthSize * 0.8);
    	
    	// LinearLayout params, so the card is meant to go into a LinearLayout row.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
    	// Margins for middle cards, in raw pixels; the first card gets a wider left margin and the
    	// last a wider right one to pad both ends of the strip. With size 1 and index 0, only the
    	// first branch runs, giving 50 left and 10 right.
    	layoutParams.setMargins(20, 0, 10, 0);
    	if (index == 0) {
    		layoutParams.setMargins(50, 0, 10, 0);
    	} else if (index == (size - 1)) {
    		layoutParams.setMargins(20, 0, 50, 0);
    	}
    	view.setLayoutParams(layoutParams);

    	return view;
    }
    
    /**
     * Square thumbnail a quarter of the screen wide (270 px on a 1080 px screen) with a 20 px
     * right gap between neighbours.
     */
    public View getFeedImageAttackView() {
    	RelativeLayout pickedView = (RelativeLayout) mInflater.inflate(R.layout.view_feed_picked_image, null);

    	int screenWidthSize = mContext.getResources().getDisplayMetrics().widthPixels;
		int itemSize = (int)(screenWidthSize * 0.25);
		
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
    	layoutParams.setMargins(0, 0, 20, 0);
    	pickedView.setLayoutParams(layoutParams);
    	
    	return pickedView;    	
    }
    
    /**
     * Sized exactly like getFeedImageAttackView, so the pick button lines up with the thumbnails
     * in the same row.
     */
    public View getFeedPickBtnView() {
    	RelativeLayout pickedView = (RelativeLayout) mInflater.inflate(R.layout.view_feed_picked_btn, null);

    	int screenWidthSize = mContext.getResources().getDisplayMetrics().widthPixels;
		int itemSize = (int)(screenWidthSize * 0.25);
		
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
    	layoutParams.setMargins(0, 0, 20, 0);
    	pickedView.setLayoutParams(layoutParams);
    	
    	return pickedView;    	
    }
    
    /**
     * These getters inflate a layout with no parent and return its root; the cast only asserts the
     * root's type, so changing the layout's root element would throw ClassCastException here.
     */
    public View getDialogChatRequest() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_chat_request, null);
    	return dialog;
    }   
    
    public View getDialogNick() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_setting_profile_nickname, null);
    	return dialog;
    }
    
    public View getDialogProfileImageAdd() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_profile_image_add, null);
    	return dialog;
    }
    
    public View getDialogProfileGuide() {
    	RelativeLayout dialog = (RelativeLayout) mInflater.inflate(R.layout.view_dialog_profile_guide, null);
    	return dialog;
    }
    
    public View getDialogProfileImageOption() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_profile_image_option, null);
    	return dialog;
    }
    
    public View getDialogOtherFeed() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_other_feed_card, null);
    	return dialog;
    }
    
    public View getDialogMyFeed() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_my_feed_card, null);
    	return dialog;
    }
    
    public View getDialogChatSendPicture() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_chat_picture, null);
    	return dialog;
    }
    
    public View getDialogChatRandom() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_chat_random, null);
    	return dialog;    	
    }
    
    public View getDialogMegaphoneOption() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_megaphone_option, null);
    	return dialog;    	
    }
    
    /**
     * Unlike the plain getters, also fills the report spinner before returning.
     */
    public View getDialogMegaphoneReport() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_megaphone_report, null);
    	
    	Spinner spinner = (Spinner) dialog.findViewById(R.id.dialog_report_spinner);
        spinner.setPrompt(mContext.getString(R.string.prompt_spinner_report));
    	    	
    	// Reasons come from a string-array resource; view_spinner styles the closed spinner and
    	// view_spinner_dropdown styles each open row.
    	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext, R.array.report_reason_arrays, R.layout.view_spinner);
        adapter.setDropDownViewResource(R.layout.view_spinner_dropdown);
        spinner.setAdapter(adapter);
        
    	return dialog;    	
    }
    
    public View getDialogVipTicket() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_vip_ticket, null);
    	return dialog;    			
    }
    
    public View getDialogReviewApp() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_review_app, null);
    	return dialog;
    }
    
    public View getDialogReviewChat() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_review_chat, null);
    	return dialog;
    }
    
    public View getDialogFinishApp() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_finish_app, null);
    	return dialog;
    }
    
    public View getDialogDeactive() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_setting_deactive_account, null);
    	return dialog;
    }

    /**
     * Makes the preview image frame a square as wide as the screen, centered horizontally;
     * RelativeLayout params are used, so the frame's parent in the layout is expected to be a
     * RelativeLayout.
     */
    public View getDialogMegaphonePreview() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_megaphone_preview, null);
    	
    	FrameLayout imageFrame = (FrameLayout) dialog.findViewById(R.id.megaphone_preview_image_root);
    	
		int screenWidthSize = mContext.getResources().getDisplayMetrics().widthPixels;
		int itemSize = screenWidthSize;
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		imageFrame.setLayoutParams(layoutParams);    	

    	return dialog;
    }
    
    public View getDialogChatListManageOption() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_chat_list_option, null);
    	return dialog;    			
    }
    
    public View getDialogForgotPassword() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_forgot_pwd, null);
    	return dialog;
    }
    
    public View getDialogFeedCategory() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_feed_category, null);
    	return dialog;    			    	
    }
    
    public View getDialogShare() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_share, null);    	
    	return dialog;
    }
    
    public View getDialogIntroduce() {
    	LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_setting_introduce, null);    	
    	return dialog;
    }
    
    /**
     * Vote result panel whose width grows with the option count while its height stays at 80
     * percent of the screen width: 5 or fewer options give 0.8, exactly 6 give 0.9, and more give
     * the full width. On a 1080 px screen, size 6 gives 972 by 864 px.
     */
    public View getFeedVoteResult(int size) {
    	View view = mInflater.inflate(R.layout.view_feed_vote_result, null);
    	
    	int screenWidthSize = mContext.getResources().getDisplayMetrics().widthPixels;
    	
    	int itemWidth = 0, itemHeight = 0;
    	double temp = 0;
    	
    	if (size <= 5) {
    		temp = screenWidthSize * 0.8 ;
    	} else if (size == 6) {
    		temp = screenWidthSize * 0.9 ;
    	} else {
    		temp = screenWidthSize * 1 ;
    	}
    	    	
    	itemWidth = (int)(temp);
    	itemHeight = (int)(screenWidthSize * 0.8);
    	
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
    	// The negative left margin shifts the panel 20 px left, overlapping whatever precedes it,
    	// and leaves a 50 px gap on its right.
    	layoutParams.setMargins(-20, 0, 50, 0);
    	view.setLayoutParams(layoutParams);

    	return view;    	    	
    }

    /**
     * Age filter dialog with six check boxes, where tapping a whole row toggles that row's box, so
     * the row is the touch target rather than just the box.
     */
    public View getAgeSearch() {
		LinearLayout dialog = (LinearLayout) mInflater.inflate(R.layout.view_dialog_age_search, null);
		
		LinearLayout layoutAge1 = (LinearLayout) dialog.findViewById(R.id.ll_age1);
		LinearLayout layoutAge2 = (LinearLayout) dialog.findViewById(R.id.ll_age2);
		LinearLayout layoutAge3 = (LinearLayout) dialog.findViewById(R.id.ll_age3);
		LinearLayout layoutAge4 = (LinearLayout) dialog.findViewById(R.id.ll_age4);
		LinearLayout layoutAge5 = (LinearLayout) dialog.findViewById(R.id.ll_age5);
		LinearLayout layoutAge6 = (LinearLayout) dialog.findViewById(R.id.ll_age6);
		
		final CheckBox imageAge1 = (CheckBox) dialog.findViewById(R.id.age1);
		final CheckBox imageAge2 = (CheckBox) dialog.findViewById(R.id.age2);
		final CheckBox imageAge3 = (CheckBox) dialog.findViewById(R.id.age3);
		final CheckBox imageAge4 = (CheckBox) dialog.findViewById(R.id.age4);
		final CheckBox imageAge5 = (CheckBox) dialog.findViewById(R.id.age5);
		final CheckBox imageAge6 = (CheckBox) dialog.findViewById(R.id.age6);
		
		layoutAge1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				imageAge1.setChecked(!imageAge1.isChecked());
			}
		});
		
		layoutAge2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				imageAge2.setChecked(!imageAge2.isChecked());
			}
		});
		
		layoutAge3.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				imageAge3.setChecked(!imageAge3.isChecked());
			}
		});
		
		layoutAge4.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				imageAge4.setChecked(!imageAge4.isChecked());
			}
		});
		
		layoutAge5.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				imageAge5.setChecked(!imageAge5.isChecked());
			}
		});
		
		layoutAge6.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View view) {
				imageAge6.setChecked(!imageAge6.isChecked());
			}
		});
		
    	// Restores saved choices from a comma-separated list of 1 to 6, so "2,5" checks the second
    	// and fifth boxes. Tokens must match exactly, so " 5" with a space is ignored, and boxes
    	// are only turned on here, never off.
    	String sAgeArrays = AppController.coreLogic.getPref("PREF_KEY_MEGAPHONE_AGE");
    	
    	if (!Utils.isNull(sAgeArrays)) {
    		String[] items = sAgeArrays.split(",");
    		if ((items != null) && (items.length > 0)) {
    			for (int i = 0; i < items.length; i++) {
    				if (items[i].equals("1")) {
    					imageAge1.setChecked(true);
    				} else if (items[i].equals("2")) {
    					imageAge2.setChecked(true);
    				} else if (items[i].equals("3")) {
    					imageAge3.setChecked(true);
    				} else if (items[i].equals("4")) {
    					imageAge4.setChecked(true);
    				} else if (items[i].equals("5")) {
    					imageAge5.setChecked(true);
    				} else if (items[i].equals("6")) {
    					imageAge6.setChecked(true);
    				}
    			}
    		}
    	}
		return dialog;
	}
}
