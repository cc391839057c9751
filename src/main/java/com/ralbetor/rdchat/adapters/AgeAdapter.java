package com.ralbetor.rdchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.models.Age;

import java.util.List;

/**
 * Birth-year rows for AgeActivity. It reads the list it was given, so the caller fills that list
 * and calls notifyDataSetChanged; getItem returns the Age that a tap saves.
 */
public class AgeAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<Age> mDataList;
    private LayoutInflater inflater;

    public AgeAdapter(Activity activity, List<Age> dataList) {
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
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rows_of_age_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvAge = (TextView) convertView.findViewById(R.id.tv_age);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Age age = mDataList.get(position);
        // The row shows the birth year itself, e.g. 1990.
        viewHolder.tvAge.setText(Integer.toString(age.getAgeSeq()));

        return convertView;
    }

    class ViewHolder {
        TextView tvAge;
    }
}
