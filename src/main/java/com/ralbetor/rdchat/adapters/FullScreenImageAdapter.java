/*
 * Supplies the pages of a ViewPager that shows images full screen, one page per entry of the path
 * array. instantiateItem inflates a page layout and turns the entry into a URL: relative entries
 * are appended to a base URL, and entries containing an http or https scheme are used as they are.
 * It then asks the shared Volley ImageLoader for the bitmap, which is set on the page's
 * TouchImageView when it arrives. Each page also gets a close button that finishes the host
 * activity and a share button that builds a link for the image, and destroyItem removes the page
 * view again.
 */
package com.ralbetor.rdchat.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.util.TouchImageView;
import com.ralbetor.rdchat.util.Utils;

import java.util.concurrent.ExecutionException;

public class FullScreenImageAdapter extends PagerAdapter {

	private Activity _activity;
	/**
	 * One entry per page; getCount reads its length, so it must not be null.
	 */
	private String[] _imagePaths;
	private LayoutInflater inflater;
	/**
	 * Base that relative entries are joined to with a slash; the three-argument constructor
	 * replaces it.
	 */
	private String _imageUrl = "https://app-host.example/files/feed";
	/**
	 * Taken from the AppController singleton when the adapter is built; instantiateItem fetches it
	 * again if it is still null.
	 */
	ImageLoader imageLoader = AppController.getInstance().getImageLoader();


	// constructor
	public FullScreenImageAdapter(Activity activity,
			String[] imagePaths) {
		this._activity = activity;
		this._imagePaths = imagePaths;
	}
	
	public FullScreenImageAdapter(Activity activity,
			String[] imagePaths, String imageUrl) {
		this._activity = activity;
		this._imagePaths = imagePaths;
		this._imageUrl = imageUrl;
	}

	@Override
	public int getCount() {
		return this._imagePaths.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object for each page is the RelativeLayout root that instantiateItem returned,
		// so this compares by identity.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.d("SOME_LOG", "FullScreenImageAdapter/instantiateItem");
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.view_fullscreen_image,
				container, false);

		if(imageLoader == null){
			imageLoader = AppController.getInstance().getImageLoader();
		}
		
		final TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		ImageButton btnClose = (ImageButton) viewLayout.findViewById(R.id.btnClose);
		final ImageButton btnToss = (ImageButton) viewLayout.findViewById(R.id.btnToss);
		
		// The share button is hidden on every page.
		btnToss.setVisibility(View.GONE);
		
		// For example, base "B" and entry "a.jpg" give "B/a.jpg".
		String _imagePath = _imageUrl+"/"+_imagePaths[position];

		// Absolute URLs are used as they are
		if(_imagePaths[position].indexOf("http://") > -1 || _imagePaths[position].indexOf("https://") > -1){
			// The check finds a scheme anywhere in the entry, not only at its start.
			_imagePath = _imagePaths[position];
		}

		imageLoader.get(_imagePath, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
				// Volley's ImageLoader can call this at once with a container that has no bitmap
				// yet, so a null bitmap is skipped and the view keeps what it showed.
				if (response.getBitmap() != null) {
					imgDisplay.setImageBitmap(response.getBitmap());
				}
			}

			// A failed load leaves the page without an image.
			@Override
			public void onErrorResponse(VolleyError arg0) {
			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_activity.finish();
			}
		});

		// The last path segment, for example "a.jpg" from "x/y/a.jpg", goes into the share link's
		// img parameter, and the full URL goes into its url parameter.
		String msgAddress = _imagePath.substring(_imagePath.lastIndexOf('/')+1, _imagePath.length());
		final String tossLongUrl = "https://app-host.example/share/home.do?seq="+"&img="+msgAddress+"&url="+_imagePath;
		btnToss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tossShortUrl = tossLongUrl;
				Dialog progressDialog = AppController.coreViews.getProgressDialog(_activity);
				progressDialog.show();
				try {
					// Runs Utils.GooglTask on the link and blocks on get() until it finishes; an
					// interruption or a failure of the task sets the result to null.
					tossShortUrl = new Utils.GooglTask().execute(tossShortUrl).get();
				} catch (InterruptedException e) {
					e.printStackTrace();
					tossShortUrl = null;
				} catch (ExecutionException e) {
					e.printStackTrace();
					tossShortUrl = null;
				}
				
				// With no usable result the progress dialog is closed and nothing is shared.
				if(Utils.isNull(tossShortUrl)) {
					if(progressDialog.isShowing()) progressDialog.dismiss();
					return;
				}

				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TITLE, _activity.getResources().getString(R.string.app_name));
				sendIntent.putExtra(Intent.EXTRA_TEXT, _activity.getResources().getString(R.string.toss_msg_pic)+" "+tossShortUrl);
				sendIntent.setType("text/plain");
				// A system chooser lets the user pick the app that receives the plain-text
				// message.
				_activity.startActivity(Intent.createChooser(sendIntent, _activity.getResources().getText(R.string.toss_to)));
				if(progressDialog.isShowing()) progressDialog.dismiss();
			}	
		});

		((ViewPager) container).addView(viewLayout);

		// This layout is the object that isViewFromObject and destroyItem receive later.
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Log.d("SOME_LOG", "FullScreenImageAdapter/destroyItem");
		((ViewPager) container).removeView((RelativeLayout) object);
	}

}
