/*
 * Shows interest names as rows, each with a name and a delete icon, and works directly on the list
 * the caller passed in. Tapping a row's icon removes that entry from the caller's list and
 * refreshes the rows, so the caller sees the removal too.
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

import com.ralbetor.rdchat.R;

import java.util.List;

public class InterestAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<String> mDataList;
    private LayoutInflater inflater;

    public InterestAdapter(Activity activity, List<String> dataList) {
        mActivity = activity;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with the parent but not attached to it, so the parent's layout parameters
            // apply and the list view adds the row itself.
            convertView = inflater.inflate(R.layout.rows_of_interest_list, parent,false);
            viewHolder      = new ViewHolder();
            viewHolder.tvInterestName = (TextView) convertView.findViewById(R.id.tv_interest_name);
            viewHolder.ivInternestDel = (ImageView) convertView.findViewById(R.id.iv_interest_del);
            convertView.setTag(viewHolder);
        }else{
            viewHolder      = (ViewHolder) convertView.getTag();
        }

        String interestName = mDataList.get(position);
        // A null entry skips setText, so a recycled row keeps its previous text.
        if(interestName != null){
            viewHolder.tvInterestName.setText(interestName);
        }

        // The listener is set again on every bind, so it uses this call's position. After a
        // removal, notifyDataSetChanged binds the rows again and every later entry moves up by
        // one.
        viewHolder.ivInternestDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDataList.remove(position);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ViewHolder {

        TextView tvInterestName;
        ImageView ivInternestDel;

    }


}
