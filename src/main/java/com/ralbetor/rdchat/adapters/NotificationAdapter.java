/*
 * Binds Notification records to list rows inside a fragment. The read state sets the background
 * colour, sequence numbers go into text views, the profile image loads through Volley's
 * ImageLoader, and the message is formatted from a Korean or English template chosen by the device
 * language. Each row's ImageView tag holds the URL it currently wants. profileImageListener
 * captures that tag when the request starts and applies a result only while the tag still matches,
 * so a recycled row ignores replies meant for its previous item. The inflater comes from the
 * fragment's activity on first use, so binding needs the fragment to be attached.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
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

public class NotificationAdapter extends BaseAdapter {

    /**
     * A single loader is taken from AppController when the adapter is built and is shared by all
     * rows.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();

    /**
     * This holds the hosting Fragment. Resources and the activity are reached through it.
     */
    private Fragment mActivity;
    private List<Notification> mDataList;
    private LayoutInflater inflater;

    public NotificationAdapter(List<Notification> list, Fragment act) {
        mDataList = list;
        mActivity = act;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            // Fragment.getActivity() returns null once the fragment is detached, so the first bind
            // must happen while it is attached.
            inflater = (LayoutInflater) mActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        final ViewHolder holder;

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
        } else {
            // A recycled row brings back its holder, so no findViewById calls are repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        final Notification item = (Notification) getItem(position);

        if (item != null) {
            // notification 리스트 배경 변경
            if (item.getReadYn().equalsIgnoreCase("N")) {
                // Reached when readYn is "N" in either case. The row and the image both take the
                // unread colour, so the image's background blends with the row.
                holder.notiContentWrapLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_no_read_background));
                holder.notiProfileImageView.setBackgroundColor(mActivity.getResources().getColor(R.color.notification_no_read_background));
            } else { // Y
                // Any readYn other than N lands here, not only Y.
                holder.notiContentWrapLayout.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
                holder.notiProfileImageView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            }

            // The sequence number is written as plain decimal text.
            holder.notiSeqTextView.setText(Integer.toString(item.getSeq()));

            // A zero bbsSeq skips this call, so the text view keeps whatever it held before.
            if (item.getBbsSeq() != 0) {
                holder.notiBbsSeqTextView.setText(Integer.toString(item.getBbsSeq()));
            }

            // 프로필 이미지 가져오기
            holder.notiProfileImageView.setTag(item.getProfileImg());
            // The tag is set before this branch so profileImageListener can capture the current
            // URL.
            if (Utils.isNull(item.getProfileImg())) {
                holder.notiProfileImageView.setImageResource(R.drawable.profile_x);
            } else {
                // The image loads asynchronously. Until a bitmap arrives, the view shows the
                // default image.
                holder.notiProfileImageView.setImageResource(R.drawable.profile_x);
                // The raw profile value is used as the request URL as-is.
                imageLoader.get(item.getProfileImg(), profileImageListener(holder.notiProfileImageView));
            }

            // Compares the language code of the resources' configuration. Only "ko" picks the
            // Korean template; "en", "ja" or any other code uses the English one.
            String locale = mActivity.getResources().getConfiguration().locale.getLanguage();

            // 글 메시지
            if ("ko".equalsIgnoreCase(locale)) {
                // MessageFormat puts the nickname into {0}. For example, the template "{0} liked
                // your post" with the nickname abc gives "abc liked your post". Single quotes in a
                // template are escape characters and have to be doubled.
                holder.notiMsgTextView.setText(MessageFormat.format(item.getNotiMsgKo(), item.getActMbrNickName()));
            } else {
                holder.notiMsgTextView.setText(MessageFormat.format(item.getNotiMsgEn(), item.getActMbrNickName()));
            }

            // Date 처리
            String sDate = null;
            // Utils.timeAgoString turns the registration datetime into the text shown in the date
            // view.
            sDate = Utils.timeAgoString(item.getRegDttm());

            holder.notiDateTextView.setText(sDate);

        }

        return convertView;
    }

    /**
     * Reads the tag when it is created, so it must be called after setTag for the item being
     * bound.
     */
    private ImageLoader.ImageListener profileImageListener(final ImageView ivProfile) {
        final Object url = ivProfile.getTag();
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Falls back to the default image only if the view still wants the URL that
                // failed.
                if (url != null && url.equals(ivProfile.getTag())) {
                    ivProfile.setImageResource(R.drawable.profile_x);
                }
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call back first with a null bitmap when the image is not cached, so
                // only a real bitmap is applied, and only while the view still wants this URL.
                if (response.getBitmap() != null && url != null && url.equals(ivProfile.getTag())) {
                    ivProfile.setImageBitmap(response.getBitmap());
                }
            }
        };
    }

    /**
     * Caches a row's child views in its tag, so rebinding skips the findViewById lookups.
     */
    class ViewHolder {
        LinearLayout notiContentWrapLayout;
        TextView notiSeqTextView;
        TextView notiBbsSeqTextView;
        ImageView notiProfileImageView;
        TextView notiMsgTextView;
        TextView notiDateTextView;
    }

}
