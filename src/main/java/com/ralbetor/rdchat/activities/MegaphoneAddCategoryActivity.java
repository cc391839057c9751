/*
 * Lets the user pick one of two megaphone categories, "text" or "voice", and hands the choice back
 * to the calling activity. Each category row and its radio button share one click listener, which
 * stores the chosen string in megaphoneCategory and checks one radio while unchecking the other.
 * The custom action bar holds a back control that finishes without a result and a next control
 * that, once isValid passes, returns the category under "PARAM_MEGAPHONE_CATEGORY" with RESULT_OK.
 * The chosen string survives recreation through the saved instance state.
 */
package com.ralbetor.rdchat.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.util.Utils;

public class MegaphoneAddCategoryActivity extends AppCompatActivity {

    /**
     * Attached to both the text row and its radio button, so a tap anywhere on the row selects it;
     * both radios are set here so only one stays checked after the tap.
     */
    View.OnClickListener selectMegaphoneCategoryTextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("SOME_LOG", "MegaphoneAddCategoryActivity/selectMegaphoneCategoryTextOnClickListener");
            megaphoneCategory = "text";
            megaphoneCategoryTextRadio.setChecked(true);
            megaphoneCategoryVoiceRadio.setChecked(false);
        }
    };
    View.OnClickListener selectMegaphoneCategoryVoiceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("SOME_LOG", "MegaphoneAddCategoryActivity/selectMegaphoneCategoryVoiceOnClickListener");
            megaphoneCategory = "voice";
            megaphoneCategoryTextRadio.setChecked(false);
            megaphoneCategoryVoiceRadio.setChecked(true);
        }
    };
    /**
     * Finishes without calling setResult, so the caller receives Android's default cancelled
     * result and no category extra.
     */
    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("SOME_LOG", "MegaphoneAddCategoryActivity/ivTitleBackOnClickListener/onClick");
            MegaphoneAddCategoryActivity.this.finish();
        }
    };
    View.OnClickListener titleNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("SOME_LOG", "MegaphoneAddCategoryActivity/titleNextOnClickListener/onClick");

            // Nothing is returned until a category has been picked; on failure isValid shows a
            // toast and the activity stays open.
            if (isValid()) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("PARAM_MEGAPHONE_CATEGORY", megaphoneCategory);
                setResult(Activity.RESULT_OK, returnIntent);

                finish();
            }
        }
    };
    /**
     * Null until the user taps a row or the value is restored; afterwards "text" or "voice". It is
     * read by isValid and by the next listener, and saved in onSaveInstanceState.
     */
    String megaphoneCategory;
    LinearLayout megaphoneCategoryTextLayout;
    LinearLayout megaphoneCategoryVoiceLayout;
    RadioButton megaphoneCategoryTextRadio;
    RadioButton megaphoneCategoryVoiceRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("SOME_LOG", "MegaphoneAddCategoryActivity/onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_megaphone_add_category);
        // The key must match the one written in onSaveInstanceState; on a first launch the bundle
        // is null and the field stays null.
        if (savedInstanceState != null) {
            megaphoneCategory = savedInstanceState.getString("megaphoneCategory");
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        View customTitleView = LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title, null);
        actionBar.setCustomView(customTitleView);
        // The custom view's parent is taken as a Toolbar so its content insets can be zeroed and
        // the title can reach the screen edges; this needs the first setCustomView call to have
        // attached the view already.
        Toolbar parent = (Toolbar) customTitleView.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT
        );
        // Sets the same view again, now with MATCH_PARENT layout params, so it fills the whole
        // action bar.
        actionBar.setCustomView(customTitleView, params);

        LinearLayout ivTitleBack = (LinearLayout) customTitleView.findViewById(R.id.custom_title_back);
        ivTitleBack.setOnClickListener(ivTitleBackOnClickListener);
        TextView tvTitleLeft = (TextView) customTitleView.findViewById(R.id.tv_custom_title_left);
        tvTitleLeft.setText(getString(R.string.title_megaphone_category));
        TextView tvTitleRight = (TextView) customTitleView.findViewById(R.id.tv_custom_title_right);
        tvTitleRight.setText(getString(R.string.btn_txt_next));
        tvTitleRight.setOnClickListener(titleNextOnClickListener);

        megaphoneCategoryTextLayout = (LinearLayout) findViewById(R.id.megaphone_category_text);
        megaphoneCategoryTextRadio = (RadioButton) findViewById(R.id.megaphone_category_text_radio);
        megaphoneCategoryVoiceLayout = (LinearLayout) findViewById(R.id.megaphone_category_voice);
        megaphoneCategoryVoiceRadio = (RadioButton) findViewById(R.id.megaphone_category_voice_radio);

        // Each listener is wired to both its row and its radio, matching the pairing in the
        // listeners above.
        megaphoneCategoryTextLayout.setOnClickListener(selectMegaphoneCategoryTextOnClickListener);
        megaphoneCategoryTextRadio.setOnClickListener(selectMegaphoneCategoryTextOnClickListener);
        megaphoneCategoryVoiceLayout.setOnClickListener(selectMegaphoneCategoryVoiceOnClickListener);
        megaphoneCategoryVoiceRadio.setOnClickListener(selectMegaphoneCategoryVoiceOnClickListener);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("megaphoneCategory", megaphoneCategory);
    }

    /**
     * Returns false and shows a toast when Utils.isNull reports megaphoneCategory as missing, for
     * example before any row has been tapped; otherwise it returns true.
     */
    private boolean isValid() {
        if (Utils.isNull(megaphoneCategory)) {
            Toast.makeText(this, R.string.error_megaphone_category_selected, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
