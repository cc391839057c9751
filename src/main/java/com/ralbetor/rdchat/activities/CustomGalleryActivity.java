/*
 * Queries MediaStore for image file paths and shows them in a grid through GalleryAdapter. The
 * click listeners read and change the adapter's selection state. The intent action chooses the
 * mode once in onCreate: single mode wires mItemSingleClickListener and hides the done button,
 * while multiple mode wires mItemMulClickListener and the done button. maxSelection is fixed in
 * onCreate before any tap can be handled. The back area in the custom title bar opens a confirm
 * dialog instead of leaving at once.
 */
package com.ralbetor.rdchat.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.adapters.GalleryAdapter;
import com.ralbetor.rdchat.models.CustomGallery;
import com.ralbetor.rdchat.util.CustomDialog;

import java.util.ArrayList;

/**
 * The app's own photo picker, newest photo first. "some.ACTION_PICK" returns the tapped photo's
 * file path as "single_path"; "some.ACTION_MULTIPLE_PICK" lets the user tick up to
 * 7 - PARAM_GALLERY_PICK_COUNT photos and returns their paths, in pick order, as "all_path".
 */
public class CustomGalleryActivity extends AppCompatActivity {

    public static final String ACTION_PICK = "some.ACTION_PICK";
    public static final String ACTION_MULTIPLE_PICK = "some.ACTION_MULTIPLE_PICK";

    /** A feed holds at most 7 photos (FeedAddFormActivity / FeedEditFormActivity). */
    private static final int MAX_IMAGE_COUNT = 7;

    /**
     * This is the bound on ticked photos. For example, if the caller already holds 3, then 7 - 3 =
     * 4 more may be ticked. A value of 0 or less makes every new tick fail the size check.
     */
    int maxSelection;
    /**
     * It is kept as a field so the dialog's button listeners can dismiss the same instance they
     * belong to.
     */
    CustomDialog dialog;

    GridView gridGallery;
    GalleryAdapter adapter;

    TextView tvTitleLeft, tvTitleRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SOME_LOG", "CustomGalleryActivity/onCreate");
        setContentView(R.layout.activity_gallery);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowCustomEnabled(true);
        View v = LayoutInflater.from(this).inflate(R.layout.view_custom_activity_title, null);
        bar.setCustomView(v);
        // The parent exists only after the setCustomView above has put the view into the action
        // bar's Toolbar. Clearing its insets lets the title span the whole width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // The view is set a second time with match-parent params so the title fills the bar.
        bar.setCustomView(v, params);

        LinearLayout llBackLayout = v.findViewById(R.id.custom_title_back);
        llBackLayout.setOnClickListener(ivTitleBackOnClickListener);

        tvTitleLeft = v.findViewById(R.id.tv_custom_title_left);
        tvTitleLeft.setText(getString(R.string.title_custom_gallery));

        tvTitleRight = v.findViewById(R.id.tv_custom_title_right);
        tvTitleRight.setText(getString(R.string.btn_done));
        tvTitleRight.setOnClickListener(mOkClickListener);

        // Any other action, or none at all, is treated as single pick.
        boolean isMultiplePick = ACTION_MULTIPLE_PICK.equals(getIntent().getAction());
        // PARAM_GALLERY_PICK_COUNT is the number of photos the caller already holds.
        maxSelection = MAX_IMAGE_COUNT - getIntent().getIntExtra("PARAM_GALLERY_PICK_COUNT", 0);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton. Only the first screen to get here initialises
        // it with default settings, and later ones reuse that setup.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }

        gridGallery = (GridView) findViewById(R.id.gridGallery);
        adapter = new GalleryAdapter(this, imageLoader, this);
        adapter.setMultiplePick(isMultiplePick);
        gridGallery.setAdapter(adapter);

        if (isMultiplePick) {
            gridGallery.setOnItemClickListener(mItemMulClickListener);
        } else {
            gridGallery.setOnItemClickListener(mItemSingleClickListener);
            tvTitleRight.setVisibility(View.GONE);
        }

        // All paths are loaded in one pass on the main thread before the grid is shown.
        adapter.addAll(getGalleryPhotos());
    }

    private ArrayList<CustomGallery> getGalleryPhotos() {
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        // Sorting by _ID descending puts the most recently added images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media._ID + " DESC");
        // A null cursor gives an empty grid rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CustomGallery item = new CustomGallery();
                // Each item holds only the file path from the DATA column.
                item.sdcardPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                galleryList.add(item);
            }
            cursor.close();
        }
        return galleryList;
    }

    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The first tap ends the screen; no selection is kept in this mode.
            Intent data = new Intent().putExtra("single_path", adapter.getItem(position).sdcardPath);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A ticked photo can always be unticked; a new one only while under the limit.
            if (!adapter.getItem(position).isSeleted && adapter.getSelected().size() >= maxSelection) {
                // For example, with maxSelection 2 and two photos ticked, a tap on a third photo
                // lands here, while a tap on a ticked photo skips this and unticks it.
                Toast.makeText(CustomGalleryActivity.this, R.string.error_feed_image_exceed, Toast.LENGTH_SHORT).show();
                return;
            }
            adapter.changeSelection(view, position);
        }
    };

    View.OnClickListener mOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The order of the ticked paths is kept in the String array put into the extra.
            ArrayList<String> selected = adapter.getSelectedOrder();
            String[] allPath = selected.toArray(new String[selected.size()]);
            // With nothing ticked the screen closes without a result.
            if (allPath.length != 0) {
                Intent data = new Intent().putExtra("all_path", allPath);
                setResult(RESULT_OK, data);
            }
            finish();
        }
    };

    View.OnClickListener ivTitleBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // rightOnClickListener is paired with the abort label and leftOnClickListener with the
            // continue label.
            dialog = new CustomDialog(CustomGalleryActivity.this,
                    getString(R.string.dialog_title_custom_gallery_back),
                    getString(R.string.dialog_message_custom_gallery_back),
                    rightOnClickListener, getString(R.string.dialog_button_abort),
                    leftOnClickListener, getString(R.string.dialog_button_choose_continue));
            dialog.show();
        }
    };

    /**
     * The dialog is closed before finishing so it isn't left showing over a finished activity. The
     * screen closes without setting a result.
     */
    protected View.OnClickListener rightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            finish();
        }
    };

    /**
     * Continue only closes the dialog and keeps any ticks already made.
     */
    protected View.OnClickListener leftOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    };
}
