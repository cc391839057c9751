/*
 * Feeds a grid of network images in which each item is a map: its "path" entry is the image URL
 * and its "bbsSeq" entry is a number. getView reuses row views through a ViewHolder and loads the
 * URL into a NetworkImageView with the shared Volley ImageLoader. It also sets a click handler:
 * when the path contains "profile" it opens FullScreenViewActivity with that one URL, and
 * otherwise it opens FeedViewActivity for the bbsSeq.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.FeedViewActivity;
import com.ralbetor.rdchat.activities.FullScreenViewActivity;
import com.ralbetor.rdchat.app.AppController;

import java.util.HashMap;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> lists;
	private LayoutInflater inflater;
	ImageLoader imageLoader		= AppController.getInstance().getImageLoader();


	public GridImageAdapter(Context c, List<HashMap<String, Object>> list) {
		context = c;
		lists = list;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflater is fetched on the first call to getView and kept for later calls.
		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_people_image_item, null);
			viewHolder = new ViewHolder();
			viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.img.setTag(position);
		HashMap<String, Object> data = (HashMap<String, Object>)getItem(position);
		if(data!=null){
			// Both keys must be present, because a missing key makes toString throw; a bbsSeq that
			// is not an integer string makes parseInt throw.
			final String path = data.get("path").toString();
			final int bbsSeq = Integer.parseInt(data.get("bbsSeq").toString());

			// The shared loader fetches and caches the image for this URL.
			viewHolder.img.setImageUrl(path, imageLoader);
			
			viewHolder.img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(path.indexOf("profile")>-1){
						// The full-screen viewer gets a one-element array and opens at index 0.
						String[] url = new String[1];
						url[0] = path;
						
						Intent i = new Intent(context, FullScreenViewActivity.class);
						i.putExtra("PARAM_FEED_IMAGE_LIST", url);
						i.putExtra("PARAM_FEED_IMAGE_POSITION", 0);
						context.startActivity(i);
					}else{
						// launching feed view activity
						Intent i = new Intent(context, FeedViewActivity.class);
						// The feed activity receives only the numeric bbsSeq, not the image path.
						i.putExtra("PARAM_FEED_SEQ", bbsSeq);
						context.startActivity(i);
					}
				}
			});
		}
		
		return convertView;
	}

	class ViewHolder {
		NetworkImageView img;
	}
}
