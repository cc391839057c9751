/*
 * Fills the rows of a block list from BlockMember entries, reusing recycled row views through a
 * ViewHolder kept as each view's tag. Each call rebinds the profile image, the round country flag
 * and the nickname from the member at that position. The flag address is formed from the member's
 * country code, and a bundled flag is the fallback when loading fails. Both images go through the
 * Volley ImageLoader shared via AppController.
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
import com.android.volley.toolbox.NetworkImageView;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.BlockMember;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.text.MessageFormat;
import java.util.List;

/**
 * Rows of SettingBlockActivity, one per member the current member blocked: profile image, flag
 * and nickname.
 */
public class SettingBlockAdapter extends BaseAdapter {
    /**
     * The app-wide image loader is taken once and used for both the avatar and the flag.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private Activity mActivity;
    private List<BlockMember> mDataList;
    private LayoutInflater inflater;

    public SettingBlockAdapter(Activity activity, List<BlockMember> dataList) {
        mActivity = activity;
        // The caller's list is used directly, so changes to it need a notifyDataSetChanged call.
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
        // The position stands in for an id; it does not follow a member if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            // The inflater is fetched on the first getView call and reused afterwards.
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row is built only when the ListView has no recycled view to offer.
            convertView = inflater.inflate(R.layout.rows_of_block_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivProfile = (ImageView) convertView.findViewById(R.id.iv_block_profile);
            viewHolder.ivFlag = (NetworkImageView) convertView.findViewById(R.id.iv_block_flag);
            viewHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_block_nickname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BlockMember item = mDataList.get(position);

        RoundedAvatarDrawable.load(imageLoader, viewHolder.ivProfile, item.getImg());

        // The country code fills {0}, so code de yields flag_de.png.
        String flagUrl = MessageFormat.format("https://feedapp.example/img/flags/round/flag_{0}.png", item.getCtryCd());
        viewHolder.ivFlag.setImageUrl(flagUrl, imageLoader);
        // When the flag cannot be fetched, the view falls back to the bundled flag_round_0
        // drawable.
        viewHolder.ivFlag.setErrorImageResId(R.drawable.flag_round_0);

        viewHolder.tvNickname.setText(item.getNinm());

        return convertView;
    }

    /**
     * The row's views are found once at inflation and reached later through getTag.
     */
    class ViewHolder {
        ImageView ivProfile;
        NetworkImageView ivFlag;
        TextView tvNickname;
    }
}
