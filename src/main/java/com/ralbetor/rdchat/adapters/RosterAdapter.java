/*
 * Binds a list of RosterInfo entries to ListView rows, using the usual recycle-and-ViewHolder
 * pattern. The profile image and nickname are rebound on every call, and the check mark is hidden
 * on every call. The hosting screen's job is therefore to show the check on whichever row it marks
 * after the row is bound. Profile images come through the shared Volley ImageLoader held by
 * AppController.
 */
package com.ralbetor.rdchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.RosterInfo;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.util.List;

/**
 * Roster rows for RosterFragment: the chat partner's profile image and nickname, and a check mark
 * (iv_check) that starts hidden; the fragment shows it on the tapped row.
 */
public class RosterAdapter extends BaseAdapter {
    /**
     * This is the app-wide loader, fetched once per adapter.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private Activity mActivity;
    private List<RosterInfo> mDataList;
    private LayoutInflater inflater;

    public RosterAdapter(Activity activity, List<RosterInfo> dataList) {
        mActivity = activity;
        // The list is kept by reference; after changing it, call notifyDataSetChanged.
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is created lazily from the activity on the first row request.
        if (inflater == null) {
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            // The row is inflated without attaching it, so the ListView owns its placement.
            convertView = inflater.inflate(R.layout.rows_of_roster_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivProfile = (ImageView) convertView.findViewById(R.id.iv_roster_profile);
            viewHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_roster_nickname);
            viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        RosterInfo item = mDataList.get(position);

        // The profile image is loaded into the rounded avatar from the entry's image name through
        // the shared loader.
        RoundedAvatarDrawable.load(imageLoader, viewHolder.ivProfile, item.getImg());

        viewHolder.tvNickname.setText(item.getNinm());
        // A reused row must not keep the check of the row it showed before.
        viewHolder.ivCheck.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Holds the row's views, found once and kept as the row's tag.
     */
    class ViewHolder {
        ImageView ivProfile;
        TextView tvNickname;
        ImageView ivCheck;
    }
}
