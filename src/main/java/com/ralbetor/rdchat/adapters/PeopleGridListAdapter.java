/*
 * Fills a grid with People entries. Each cell shows a circular profile image sized to 30% of the
 * screen width and the person's nickname, and tapping the image opens PeopleProfilePreviewActivity
 * for that member. Images load through Volley's ImageLoader from a fixed base address plus the
 * entry's image name. The holder keeps the pending request, so a recycled cell cancels it before
 * starting the next one. setData replaces the list without a refresh, while clear empties the
 * current list in place and notifies.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.PeopleProfilePreviewActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.People;
import com.ralbetor.rdchat.util.Utils;
import com.ralbetor.rdchat.view.CircularImageView;

import java.util.List;

public class PeopleGridListAdapter extends BaseAdapter {
    /**
     * The loader is taken from AppController at construction and fetched again in getView if it is
     * still null then.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private Fragment mActivity;
    private LayoutInflater inflater;
    private List<People> dataList;

    public PeopleGridListAdapter(Fragment act, List<People> list) {
        mActivity = act;
        dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public People getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(List<People> list) {
        // Only the reference changes. notifyDataSetChanged must follow for the grid to redraw.
        dataList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) mActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder holder;

        if (convertView == null) {

            // The parent's layout params are applied but the cell is not attached; the grid
            // attaches it.
            convertView = inflater.inflate(R.layout.view_people_item, parent, false);

            holder = new ViewHolder();

            holder.peopleImageView = (CircularImageView) convertView.findViewById(R.id.people_image_view);
            holder.peopleNicknameView = (TextView) convertView.findViewById(R.id.people_nickname_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Covers the case where AppController had no loader when this adapter was built.
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        final People data = getItem(position);
        if (data != null) {
            int pixelWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
            // The cast truncates. For example, a 1080 px wide screen gives 324 px, and a 720 px
            // one gives 216 px.
            int intendedWidth = (int) (pixelWidth * 0.3);

            // Both dimensions are set from the same value, so the image stays square. The layout
            // params are changed in place and take effect at the next layout pass.
            holder.peopleImageView.getLayoutParams().width = intendedWidth;
            holder.peopleImageView.getLayoutParams().height = intendedWidth;

            // People Image
            if (holder.imageRequest != null) {
                // Cancelling the previous item's request stops its bitmap from landing in this
                // recycled cell after it has been rebound.
                holder.imageRequest.cancelRequest();
                holder.imageRequest = null;
            }
            if (!Utils.isNull(data.getImg())) {
                // The placeholder stays visible until a bitmap arrives or the request fails.
                holder.peopleImageView.setImageResource(R.drawable.profile_image_center);
                // The returned container is kept so the next bind of this cell can cancel the
                // request.
                holder.imageRequest = imageLoader.get("https://profiles.example/files/profile/" + data.getImg(), new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        holder.peopleImageView.setImageResource(R.drawable.profile_image_center);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley can first call back with a null bitmap when the image is not
                        // cached, so only a real bitmap is applied.
                        if (response.getBitmap() != null) {
                            holder.peopleImageView.setImageBitmap(response.getBitmap());
                        }
                    }
                });
            } else {
                holder.peopleImageView.setImageResource(R.drawable.profile_image_center);
            }

            // People Nickname
            holder.peopleNicknameView.setText(data.getNinm());

            // CircularImageView Click Listener
            holder.peopleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member's sequence number is passed as PARAM_MEMBER_SEQ so the preview
                    // can load that person.
                    Intent intent = new Intent(mActivity.getActivity(), PeopleProfilePreviewActivity.class);
                    intent.putExtra("PARAM_MEMBER_SEQ", data.getMbrSeq());
                    // Started through the fragment, so the launch goes through the fragment's own
                    // startActivity.
                    mActivity.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * ViewHolder, we're using the View Holder Pattern for efficiency purpose
     */
    class ViewHolder {
        CircularImageView peopleImageView;
        TextView peopleNicknameView;
        /**
         * The in-flight image request for this cell, or null when none is pending.
         */
        ImageLoader.ImageContainer imageRequest;
    }

    /**
     * Clears the very list this adapter holds, which is the caller's list when it was passed in. A
     * list that does not support clear throws UnsupportedOperationException.
     */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

}
