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
import com.ralbetor.rdchat.models.Region;

import java.util.List;

/**
 * Region rows for RegionActivity: the region name in the device language and a check mark
 * (iv_check) that starts hidden; the activity shows it on the tapped row.
 */
public class RegionAdapter extends BaseAdapter {
    private Activity mActivity;
    private List<Region> mDataList;
    private LayoutInflater inflater;

    public RegionAdapter(Activity activity, List<Region> dataList) {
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
            convertView = inflater.inflate(R.layout.rows_of_region_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvRegionName = (TextView) convertView.findViewById(R.id.tv_region_name);
            viewHolder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Region region = mDataList.get(position);
        // "ko" shows the Korean name, any other language the English one.
        String strLang = mActivity.getResources().getConfiguration().locale.getLanguage();
        if ("ko".equalsIgnoreCase(strLang)) {
            viewHolder.tvRegionName.setText(region.getRegionKo());
        } else {
            viewHolder.tvRegionName.setText(region.getRegionEn());
        }
        // A reused row must not keep the check of the row it showed before.
        viewHolder.ivCheck.setVisibility(View.GONE);

        return convertView;
    }

    class ViewHolder {
        TextView tvRegionName;
        ImageView ivCheck;
    }
}
