/*
 * Turns a list of ReAct reactions into ListView rows, one per element in list order. getView
 * inflates a row only when no recycled view is offered, keeps its child views in a ViewHolder
 * stored as the view's tag, and then rebinds every field from the reaction at that position.
 * Because every field is rebound, a reused row keeps nothing from its previous reaction. The
 * profile and flag images load asynchronously through the application-wide Volley ImageLoader.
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
import com.ralbetor.rdchat.models.ReAct;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.text.MessageFormat;
import java.util.List;

/**
 * Rows of FeedLikeActivity, one per reaction to a post: who reacted (profile image, flag,
 * nickname), how (type 1 a heart, type 2 a comment) and when.
 */
public class FeedReActListAdapter extends BaseAdapter {
    /**
     * The loader comes from AppController and is read once, when the adapter is built. The same
     * loader serves the rounded profile image and the flag.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private Activity mActivity;
    private List<ReAct> mDataList;
    private LayoutInflater inflater;

    public FeedReActListAdapter(Activity activity, List<ReAct> dataList) {
        mActivity = activity;
        // The list is held by reference, not copied. Whoever changes it must call
        // notifyDataSetChanged so that getCount and getView see the new contents.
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
        // The position doubles as the id, so an id only stays tied to its reaction while the list
        // keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is looked up on the first getView call and kept for the adapter's lifetime.
        if (inflater == null) {
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing attachToRoot as false lets the ListView add the row itself while the
            // parent's layout params still apply.
            convertView = inflater.inflate(R.layout.rows_of_react_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivProfile = (ImageView) convertView.findViewById(R.id.iv_react_profile);
            viewHolder.ivFlag = (NetworkImageView) convertView.findViewById(R.id.iv_react_flag);
            viewHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_react_nickname);
            viewHolder.ivType = (ImageView) convertView.findViewById(R.id.iv_react_type);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_react_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReAct item = mDataList.get(position);

        RoundedAvatarDrawable.load(imageLoader, viewHolder.ivProfile, item.getImg());

        // MessageFormat puts the country code in place of {0}. For example, code kr gives the file
        // name flag_kr.png.
        String flagUrl = MessageFormat.format("https://feedapp.example/img/flags/round/flag_{0}.png", item.getCtryCd());
        viewHolder.ivFlag.setImageUrl(flagUrl, imageLoader);
        // The flag_round_0 drawable is what the NetworkImageView shows when the flag download
        // fails.
        viewHolder.ivFlag.setErrorImageResId(R.drawable.flag_round_0);

        viewHolder.tvNickname.setText(item.getNinm());

        // 1 = heart, 2 = comment; another type shows no icon.
        if (item.getType() == 1) {
            viewHolder.ivType.setImageResource(R.drawable.ic_heart);
        } else if (item.getType() == 2) {
            viewHolder.ivType.setImageResource(R.drawable.ic_message);
        } else {
            // Clearing the drawable matters for recycled rows, which would otherwise keep the
            // previous reaction's icon.
            viewHolder.ivType.setImageDrawable(null);
        }

        viewHolder.tvDate.setText(Utils.timeAgoString(item.getRegDttm()));

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView ivProfile;
        NetworkImageView ivFlag;
        TextView tvNickname;
        ImageView ivType;
        TextView tvDate;
    }
}
