/*
 * Binds a list of comments to rows, reusing row views through a ViewHolder stored in each view's
 * tag. Profile pictures and country flags come through the app's shared Volley image loader.
 * setData swaps the list that getCount, getItem and getView read, so the caller has to notify the
 * adapter after the swap.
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
import com.ralbetor.rdchat.models.Comment;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.RoundedAvatarDrawable;

import java.text.MessageFormat;
import java.util.List;

/**
 * Comment rows of FeedViewActivity: profile image, flag, nickname (tv_comment_nickname), text and
 * time ago. The activity handles long presses by list position; the list has a header row, so
 * its positions are one more than the positions here.
 */
public class CommentAdapter extends BaseAdapter {
    /**
     * The application-wide loader, so rows share one request queue and image cache.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    private Activity mActivity;
    private List<Comment> mDataList;
    private LayoutInflater inflater;

    public CommentAdapter(Activity activity, List<Comment> dataList) {
        mActivity = activity;
        mDataList = dataList;
    }

    /**
     * The activity swaps in a new list after an edit; the rows read this one from then on.
     */
    public void setData(List<Comment> dataList) {
        // Only the reference changes; without a following notifyDataSetChanged the rows keep
        // showing the old list.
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
        // The id is just the position, so it changes when comments are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder viewHolder;
        // Views are looked up only when a row is first inflated; a recycled row reuses the holder
        // in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rows_of_comment_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivProfile = (ImageView) convertView.findViewById(R.id.iv_comment_profile);
            viewHolder.ivFlag = (NetworkImageView) convertView.findViewById(R.id.iv_comment_flag);
            viewHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_comment_date);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Comment item = mDataList.get(position);

        // Loaded on every bind, so a recycled row gets this comment's picture instead of the
        // previous one.
        RoundedAvatarDrawable.load(imageLoader, viewHolder.ivProfile, item.getProfileImg());

        // The country code fills the file name, so the code "kr" gives flag_kr.png.
        String flagUrl = MessageFormat.format("https://feedapp.example/img/flags/round/flag_{0}.png", item.getCtryCd());
        viewHolder.ivFlag.setImageUrl(flagUrl, imageLoader);
        // Shows the default round flag when the flag image for that code fails to load.
        viewHolder.ivFlag.setErrorImageResId(R.drawable.flag_round_0);

        viewHolder.tvNickname.setText(item.getNinm());
        viewHolder.tvContent.setText(item.getCont());
        // Shown relative to now, worked out from the registration time each time the row is bound.
        viewHolder.tvDate.setText(Utils.timeAgoString(item.getRegDttm()));

        return convertView;
    }

    class ViewHolder {
        ImageView ivProfile;
        NetworkImageView ivFlag;
        TextView tvNickname;
        TextView tvContent;
        TextView tvDate;
    }
}
