/*
 * Backs a grid of local images for a picker screen, holding CustomGallery items whose isSeleted
 * flags mark the user's choices. addAll replaces the items, and getView loads each thumbnail from
 * its sdcardPath through Universal Image Loader and, in multiple-pick mode, shows a badge with the
 * item's pick number. changeSelection toggles an item only when the image is at least 480px on one
 * side, and it records the pick order as paths in mPickOrderNumberList. getSelected and
 * getSelectedOrder report the choices. The constructor clears both caches of the loader passed in,
 * so each adapter starts without cached thumbnails.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.CustomGalleryActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.app.CoreLogic;
import com.ralbetor.rdchat.models.CustomGallery;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

	/**
	 * The items shown in the grid; addAll replaces them all at once.
	 */
	private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
	private LayoutInflater infalter;

	/* Array list to store order of image selection */
	private ArrayList<String> mPickOrderNumberList = new ArrayList<String>();

	/**
	 * getView shows the selection badge only when this is true.
	 */
	private boolean isActionMultiplePick;

	private Context mContext;
	CustomGalleryActivity mActivity;

	/**
	 * Keeps the warning dialog most recently built so its own button can dismiss it.
	 */
	private CustomDialog mImageErrorDialog;
	ImageLoader imageLoader;

	public GalleryAdapter(Context c, ImageLoader imageLoader, CustomGalleryActivity activity) {
		Log.d("SOME_LOG", "GalleryAdapter/GalleryAdapter");
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
		mActivity = activity;
		this.imageLoader = imageLoader;
		// Must run after imageLoader is assigned, because clearCache calls it.
		clearCache();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the views of a gallery item
	 */
	public class ViewHolder {
		ImageView imgQueue;
		ImageView imgQueueMultiSelected;
		FrameLayout imgQueueMultiSelectedFrame;
		TextView imgQueueMultiSelectedNumber;
	}

	/**
	 * capture the multiple pick flag here
	 * 
	 * @param isMultiplePick
	 */
	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	/**
	 * Select or unselect all the images
	 * 
	 * @param selectAll
	 */
	public void selectAll(boolean selectAll) {
		Log.d("SOME_LOG", "GalleryAdapter/selectAll");
		for (int i = 0; i < data.size(); i++) {
			// Only the flags change here; the pick-order list is left as it was.
			data.get(i).isSeleted = selectAll;
		}
		notifyDataSetChanged();
	}

	/**
	 * Check for selection status
	 */
	public boolean isAllSelected() {
		Log.d("SOME_LOG", "GalleryAdapter/isAllSelected");
		// An empty list counts as all selected, because the loop finds no unselected item.
		boolean isAllSelected = true;

		for (int i = 0; i < data.size(); i++) {
			if (!data.get(i).isSeleted) {
				isAllSelected = false;
				break;
			}
		}

		return isAllSelected;
	}

	public boolean isAnySelected() {
		Log.d("SOME_LOG", "GalleryAdapter/isAnySelected");
		// An empty list gives false.
		boolean isAnySelected = false;

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSeleted) {
				isAnySelected = true;
				break;
			}
		}

		return isAnySelected;
	}

	public ArrayList<String> getSelectedOrder() {
		Log.d("SOME_LOG", "GalleryAdapter/getSelectedOrder");
		// Returns a new list, so callers can change it without touching the adapter's pick order.
		ArrayList<String> selectedOrderImgs = new ArrayList<String>();

		for (int i = 0; i < mPickOrderNumberList.size(); i++) {
			selectedOrderImgs.add(mPickOrderNumberList.get(i));
		}
		return selectedOrderImgs;
	}

	public ArrayList<CustomGallery> getSelected() {
		Log.d("SOME_LOG", "GalleryAdapter/getSelected");
		// The items come back in grid order; getSelectedOrder gives the pick order, as paths.
		ArrayList<CustomGallery> dataT = new ArrayList<CustomGallery>();

		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).isSeleted) {
				dataT.add(data.get(i));

			}
		}
		return dataT;
	}

	public void addAll(ArrayList<CustomGallery> files) {
		Log.d("SOME_LOG", "GalleryAdapter/addAll");
		// If files is null, addAll throws after the clear and the catch swallows it, so the grid
		// ends up empty.
		try {
			this.data.clear();
			this.data.addAll(files);

		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}

	/**
	 * Change the selection status on user click
	 * 
	 * @param v
	 * @param position
	 */
	public void changeSelection(View v, int position) {
		Log.d("SOME_LOG", "GalleryAdapter/changeSelection");
		/* Check image size */
		String imagePath = data.get(position).sdcardPath;
		// The image is copied to the file that Utils.createSaveCropFile returns, and its width and
		// height are read from that copy.
		File imageFile = new File(imagePath);
		Uri sourceUri = Utils.createSaveCropFile();
		Utils.copyFile(imageFile, new File(sourceUri.getPath()));
		int imageWidth = CoreLogic.getBitmapOfWidth(sourceUri.getPath());
		int imageHeight = CoreLogic.getBitmapOfHeight(sourceUri.getPath());

		// Images smaller than 480px on both sides are rejected
		if (imageWidth < 480 && imageHeight < 480) {
			// For example, a 400 x 300 image lands here and keeps its selection state, while 400 x
			// 600 goes on to the toggle because its height is not under 480.
			ImageSizeWarning(imageWidth, imageHeight);
		} else {

			if (data.get(position).isSeleted) {
				data.get(position).isSeleted = false;
			} else {
				data.get(position).isSeleted = true;
			}

			if (data.get(position).isSeleted) {
				((ViewHolder) v.getTag()).imgQueueMultiSelectedFrame
						.setVisibility(View.VISIBLE);
				// Appending sets the pick number, which is this path's index in the list plus one;
				// the third pick shows 3.
				mPickOrderNumberList.add(data.get(position).sdcardPath);

				// The search uses equalsIgnoreCase, so paths that differ only in letter case count
				// as the same pick.
				for (int i = 0; i < mPickOrderNumberList.size(); i++) {
					if (mPickOrderNumberList.get(i).equalsIgnoreCase(
							data.get(position).sdcardPath)) {
						((ViewHolder) v.getTag()).imgQueueMultiSelectedNumber
								.setText(Integer.toString(i + 1));
					}
				}
			} else  {
				((ViewHolder) v.getTag()).imgQueueMultiSelectedFrame
						.setVisibility(View.GONE);

				// Removing a path moves every later pick down by one, so notifyDataSetChanged
				// makes getView renumber the remaining badges.
				mPickOrderNumberList.remove(data.get(position).sdcardPath);		
				notifyDataSetChanged();
			}

			((ViewHolder) v.getTag()).imgQueueMultiSelected
					.setSelected(data.get(position).isSeleted);

		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("SOME_LOG", "GalleryAdapter/getView");
		ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout parameters from the XML are not
			// applied.
			convertView = infalter.inflate(R.layout.view_gallery_item, null);
			holder.imgQueue = (ImageView) convertView
					.findViewById(R.id.imgQueue);
			holder.imgQueueMultiSelected = (ImageView) convertView
					.findViewById(R.id.imgQueueMultiSelected);

			holder.imgQueueMultiSelectedFrame = (FrameLayout) convertView
					.findViewById(R.id.imgQueueMultiSelectedFrame);
			holder.imgQueueMultiSelectedNumber = (TextView) convertView
					.findViewById(R.id.imgQueueMultiSelectedNumber);

			// set visibility of check box
			if (isActionMultiplePick) {
				holder.imgQueueMultiSelectedFrame.setVisibility(View.GONE);
			} else {
				holder.imgQueueMultiSelectedFrame.setVisibility(View.GONE);
			}
			// changeSelection reads this holder through v.getTag(), so the view it receives must
			// be one built here.
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		holder.imgQueue.setTag(position);
		try {

			// RGB_565 uses two bytes per pixel, half of ARGB_8888, and considerExifParams lets the
			// loader apply the EXIF orientation.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisk(true).cacheInMemory(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			final ViewHolder finalHolder = holder;
			imageLoader.displayImage("file://" + data.get(position).sdcardPath,
					holder.imgQueue, options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// Shows a plain colour while the thumbnail loads, so a recycled view
							// does not keep showing an old image.
							finalHolder.imgQueue.setImageResource(R.color.default_text);
							super.onLoadingStarted(imageUri, view);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
							if (loadedBitmap != null) {

								try {
									// The orientation is read from the loader's disk-cache file
									// for this URI; if there is no cached file, nothing more is
									// done.
									File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
									if (file == null) {
										return;
									}
									// Photos with a 90, 180 or 270 degree orientation are scaled
									// to fit within 1000 x 1000 and set on the view directly.
									if (getCameraPhotoOrientation(file) != 0) {
										loadedBitmap = resizeBitmap(loadedBitmap, 1000, 1000);

										if (loadedBitmap != null) {
											if (view instanceof ImageView) {
												ImageView imageView = (ImageView) view;
												imageView.setImageBitmap(loadedBitmap);
											}
										}
									}
									// Clears any background once a bitmap has loaded.
									view.setBackgroundDrawable(null);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						/**
						 * 리사이즈비트맵
						 *
						 * @param bitmap    the bitmap
						 * @param maxWidth  the max width
						 * @param maxHeight the max height
						 * @return the bitmap
						 */
						public Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {

							int newWidth = 0;
							int newHeight = 0;
							boolean resizeFlag = false;

							int originalWidth = bitmap.getWidth();
							int originalHeight = bitmap.getHeight();

							if (originalWidth > maxWidth || originalHeight > maxHeight) {
								// For 3000 x 2000 the width is capped, giving 1000 x 666; for 2000
								// x 3000 the else branch caps the height, giving 666 x 1000; a
								// square 3000 x 3000 also takes the else branch, giving 1000 x
								// 1000.
								if (originalWidth > originalHeight && originalWidth > maxWidth) {
									newHeight = (int) (originalHeight * ((float) maxWidth / originalWidth));
									newWidth = maxWidth;
									resizeFlag = true;
								} else {
									newWidth = (int) (originalWidth * ((float) maxHeight / originalHeight));
									newHeight = maxHeight;
									resizeFlag = true;
								}
							} else {
								// When both sides already fit, the same bitmap is returned
								// unscaled.
								newWidth = originalWidth;
								newHeight = originalHeight;
							}

							if (resizeFlag) {
								return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
							} else {
								return bitmap;
							}

						}

						/**
						 * 카메라 촬영 사진의 회전 각도 가져오기
						 *
						 * @return the rotation in degrees
						 * @throws Exception the exception
						 */
						public int getCameraPhotoOrientation(File file) throws Exception {
							int rotate = 0;
							try {

								if (file.exists()) {
									ExifInterface exif = new ExifInterface(file.getAbsolutePath());
									String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
									// A missing orientation tag makes parseInt throw, and the
									// catch turns that into 0, the same result as any orientation
									// not listed below.
									int orientation = Integer.parseInt(orientString);

									switch (orientation) {

										case ExifInterface.ORIENTATION_ROTATE_90:
											rotate = 90;
											break;
										case ExifInterface.ORIENTATION_ROTATE_180:
											rotate = 180;
											break;
										case ExifInterface.ORIENTATION_ROTATE_270:
											rotate = 270;
											break;

									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

							return rotate;
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

					});

			// Recycled views keep their old badge, so the badge is set again on every bind in this
			// mode.
			if (isActionMultiplePick) {

				if (data.get(position).isSeleted) {
					holder.imgQueueMultiSelectedFrame
							.setVisibility(View.VISIBLE);
					holder.imgQueueMultiSelected
							.setSelected(data.get(position).isSeleted);
					// The number is the matching path's index plus one, as in changeSelection.
					for (int i = 0; i < mPickOrderNumberList.size(); i++) {
						if (mPickOrderNumberList.get(i)
								.equalsIgnoreCase(
										data.get(position).sdcardPath)) {
							holder.imgQueueMultiSelectedNumber
									.setText(Integer.toString(i + 1));
						}
					}
				} else {
					holder.imgQueueMultiSelectedFrame
							.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void clearCache() {
		// Clears both the disk cache and the memory cache of this adapter's loader.
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}
	
	public void clear() {
		// Only the items are dropped; mPickOrderNumberList keeps its paths.
		data.clear();
		notifyDataSetChanged();
	}

	/**
	 * Image size check
	 */
	private void ImageSizeWarning(int width, int height) {
		Log.d("SOME_LOG", "GalleryAdapter/ImageSizeWarning");
		// For a 400 x 300 image the message ends with "( > 480px)", a line break, and then
		// "Current : 400px X 300px".
		String text = mContext.getString(R.string.dialog_message_image_small) + "( > 480px)" + "\nCurrent : " + width + "px X " + height +"px";
		mImageErrorDialog = new CustomDialog(mActivity, mContext.getString(R.string.txt_warning), text, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses this dialog; each warning builds a new one.
				mImageErrorDialog.dismiss();
			}
		}, mContext.getString(R.string.btn_confirm));

		// Touching outside does not close the dialog, so only its confirm button dismisses it.
		mImageErrorDialog.setCanceledOnTouchOutside(false);
		mImageErrorDialog.show();
	}
	
}
