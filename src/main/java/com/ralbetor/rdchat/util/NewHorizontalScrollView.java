/*
 * Shows a horizontal strip of images loaded by URL, one square page per item, and keeps scroll
 * targets on whole pages. setFeatureItems builds a single row of inflated item views and wires
 * each image to open a full-screen view. It also installs a touch listener that first offers
 * events to a gesture detector: a fling moves one page, while a release without a fling rounds to
 * the nearest page. Both paths share mActiveFeature and mFeatureWidth, so every smoothScrollTo
 * target is a multiple of the page width.
 */
package com.ralbetor.rdchat.util;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.FullScreenViewActivity;
import com.ralbetor.rdchat.app.AppController;

import java.util.List;

public class NewHorizontalScrollView extends HorizontalScrollView {

    private static final int SWIPE_MIN_DISTANCE = 10;
    private static final int SWIPE_THRESHOLD_VELOCITY = 100;
    private GestureDetector mGestureDetector;
    /**
     * Item names given to setFeatureItems; null until then, and the fling handler reads its size
     * to clamp the page index.
     */
    private List mItems = null;


    /**
     * Index of the page the view last snapped or flung to, shared by the touch listener and
     * MyGestureDetector.
     */
    private int mActiveFeature = 0;
    // One page: an item's width and the margins between two items.
    private int mFeatureWidth;
    /**
     * Volley image loader from the application singleton, handed to each NetworkImageView to fetch
     * its URL.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();


    /**
     * Kept to read display metrics and to start the full-screen activity.
     */
    private Context mContext;

    public NewHorizontalScrollView (Context context) {
        super(context);
        this.mContext= context;
    }

    public NewHorizontalScrollView (Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext= context;
    }

    public NewHorizontalScrollView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    /**
     * Call once: it adds a new row as a child, and a HorizontalScrollView accepts only one direct
     * child. It also creates the gesture detector that the touch listener dereferences.
     */
    public void setFeatureItems (List<String> items)
    {
        LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        addView(internalWrapper);
        this.mItems = items;
        for (int i = 0; i < mItems.size(); i++)
        {
            View featureView = View.inflate(getContext(), R.layout.view_feed_images_item, null);

            // Each item is a square of 90% of the screen width
            double width = (int) (mContext.getResources().getDisplayMetrics().widthPixels);
            width = width*0.9;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) width,(int) width);
            params.setMargins(20, 0, 10, 0);
            // Page width is the item plus its usual 20 left and 10 right margins; the 50-pixel
            // outer margins of the first and last items are not counted. On a 1080-pixel-wide
            // screen this is 972 + 30 = 1002.
            mFeatureWidth = (int) width + 10 + 20;
            // With a single item the first branch wins, so that item gets 50 left and 10 right.
            if(i==0){
                params.setMargins(50, 0, 10, 0);
            }else if(i==mItems.size()-1){
                params.setMargins(20, 0, 50, 0);
            }
            featureView.setLayoutParams(params);



            NetworkImageView image = (NetworkImageView) featureView.findViewById(R.id.images_item);

            image.setImageUrl("https://feed-images.example/files/feed/" + mItems.get(i), imageLoader);

            // Each image's listener gets the whole list as an array plus its own index, so the
            // full-screen view can open at that image.
            image.setOnClickListener(imgOnClickListener((String[]) mItems.toArray(new String[mItems.size()]), i));

            internalWrapper.addView(featureView);
        }
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // A fling consumed here has already scrolled one page, so the snap below is
                // skipped for that event.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Snap to the nearest item
                    int scrollX = getScrollX();
                    int featureWidth = mFeatureWidth;
                    // Rounds to the nearest page. For example, scrollX 700 and a page of 1000 give
                    // (700 + 500) / 1000 = page 1, which scrolls to 1000.
                    mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                    int scrollTo = mActiveFeature * featureWidth;
                    smoothScrollTo(scrollTo, 0);
                    return true;
                } else {
                    return false;
                }


            }
        });
        mGestureDetector = new GestureDetector(new NewHorizontalScrollView.MyGestureDetector());
    }
    /**
     * Builds a click listener that starts FullScreenViewActivity with the image list and position
     * as extras.
     */
    private View.OnClickListener imgOnClickListener(final String[] imageLst, final int position){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(mContext, FullScreenViewActivity.class);
                i.putExtra("PARAM_FEED_IMAGE_LIST",imageLst);
                i.putExtra("PARAM_FEED_IMAGE_POSITION",position);
                mContext.startActivity(i);
            }
        };
        return clickListener;
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A leftward swipe of more than 10 pixels, fast enough, advances one page, clamped
                // at the last index; with 3 items and mActiveFeature at 2 it stays 2.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = mFeatureWidth;
                    mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1: mItems.size() -1;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);
                    return true;
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    int featureWidth = mFeatureWidth;
                    mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;
                    smoothScrollTo(mActiveFeature*featureWidth, 0);
                    return true;
                }
            } catch (Exception e) {
                // Any exception, such as mItems still being null, is logged and the fling is
                // reported as unhandled.
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            return false;
        }
    }
}
