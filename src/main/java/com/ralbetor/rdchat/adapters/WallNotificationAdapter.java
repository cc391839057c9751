/*
 * Binds a list of Notification records to rows of a list view, one inflated row layout per item,
 * with the row's child views cached in a ViewHolder stored as the row's tag. For each row, getView
 * colours the background by read state and fills the sequence numbers. It then picks the Korean or
 * English message by the device language, formats the actor's nickname into it, and shows a
 * relative time. Profile pictures load asynchronously through the shared Volley ImageLoader from
 * AppController. Each ImageView carries its URL as a tag, so a late response lands only in a row
 * that still shows that URL.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Notification;
import com.ralbetor.rdchat.util.Utils;

import java.text.MessageFormat;
import java.util.List;

public class WallNotificationAdapter extends BaseAdapter {

    /**
     * Fetched when the adapter is constructed, so AppController.onCreate must already have stored
     * the application instance that getInstance returns.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * The fragment supplies resources and, through getActivity(), the inflater, so it must be
     * attached whenever getView runs.
     */
    private Fragment mActivity;
    private LayoutInflater inflater;
    /**
     * Kept by reference, so changes the caller makes to this list show up after the list view
     * refreshes.
     */
    private List<Notification> mDataList;

    public WallNotificationAdapter(List<Notification> dataList, Fragment activity) {
        this.mDataList = dataList;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int location) {
        return mDataList.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Log.d("SOME_LOG", "WallNotificationAdapter/getView");

        ViewHolder holder;

        // Created once, on the first getView, and reused for every row after that.
        if (inflater == null)
            inflater = (LayoutInflater) mActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // views are looked up once; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_notification_lists, parent, false);
            holder = new ViewHolder();

            holder.notiContentWrapLayout = (LinearLayout) convertView.findViewById(R.id.noti_content_wrap);
            holder.notiSeqTextView = (TextView) convertView.findViewById(R.id.noti_seq);
            holder.notiBbsSeqTextView = (TextView) convertView.findViewById(R.id.noti_bbs_seq);
            holder.notiProfileImageView = (ImageView) convertView.findViewById(R.id.noti_profile_img);
            holder.notiMsgTextView = (TextView) convertView.findViewById(R.id.noti_msg);
            holder.notiDateTextView = (TextView) convertView.findViewById(R.id.noti_date);
            convertView.setTag(holder);

        } else
            holder = (ViewHolder) convertView.getTag();


        Notification notification = (Notification) getItem(position);

        if (notification != null) {

            // Only "N" (any case) counts as unread and gets the highlight colour; any other value
            // gets white.
            if (notification.getReadYn().equalsIgnoreCase("N")) {
                holder.notiContentWrapLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_no_read_background));
                holder.notiProfileImageView.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_no_read_background));
            } else {
                holder.notiContentWrapLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                holder.notiProfileImageView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            }

            holder.notiSeqTextView.setText(Integer.toString(notification.getSeq()));

            // A bbs seq of 0 skips the setText call for that row.
            if (notification.getBbsSeq() != 0) {
                holder.notiBbsSeqTextView.setText(Integer.toString(notification.getBbsSeq()));
            }

            Log.d("SOME_LOG", "WallNotificationAdapter/getView/notification.getProfileImg() : " + notification.getProfileImg());

            // 프로필이미지
            if (Utils.isNull(notification.getProfileImg())) {
                // Clearing the tag makes any pending response for the row's earlier URL fail the
                // URL check in the listener.
                holder.notiProfileImageView.setTag(null);
                holder.notiProfileImageView.setImageResource(R.drawable.profile_x);
            } else {
                // The image arrives later through the listener, which writes into this row's
                // ImageView only while the row still shows the same URL.
                holder.notiProfileImageView.setTag(notification.getProfileImg());
                // The placeholder shows until the bitmap arrives, so a recycled row does not keep
                // the previous row's picture meanwhile.
                holder.notiProfileImageView.setImageResource(R.drawable.profile_x);
                imageLoader.get(notification.getProfileImg(), profileImageListener(holder.notiProfileImageView));
            }

            // 메시지 언어별 분기
            if ("ko".equalsIgnoreCase(mActivity.getResources().getConfiguration().locale.getLanguage())) {
                holder.notiMsgTextView.setText(MessageFormat.format(notification.getNotiMsgKo(), notification.getActMbrNickName()));
            } else {
                holder.notiMsgTextView.setText(MessageFormat.format(notification.getNotiMsgEn(), notification.getActMbrNickName()));
            }

            // 등록일차지남
            final String timeAgo = Utils.timeAgoString(notification.getRegDttm());
            holder.notiDateTextView.setText(timeAgo);

        }

        return convertView;
    }

    /**
     * Errors are ignored, which leaves the placeholder in place. A response sets the bitmap only
     * when one is present and its request URL still equals the view's tag.
     */
    private ImageLoader.ImageListener profileImageListener(final ImageView ivProfile) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                Log.d("SOME_LOG", "WallNotificationAdapter/profileImageListener/onResponse");
                if (response.getBitmap() != null && response.getRequestUrl().equals(ivProfile.getTag()))
                    ivProfile.setImageBitmap(response.getBitmap());
            }
        };
    }

    /**
     * Holds the row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        // 리스트뷰
        LinearLayout                notiContentWrapLayout;
        TextView                    notiSeqTextView;
        TextView                    notiBbsSeqTextView;
        ImageView                   notiProfileImageView;
        TextView                    notiMsgTextView;
        TextView                    notiDateTextView;
    }

}
