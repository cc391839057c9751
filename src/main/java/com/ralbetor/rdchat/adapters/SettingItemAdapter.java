/*
 * Presents a list of Volt history entries as ListView rows. Each row is inflated once and then
 * recycled through a ViewHolder. Every bind reformats the registration time to a day-first date,
 * picks the plus or minus icon from the entry's class, and prints the quantity as a number. Text
 * that does not parse as the expected timestamp is shown unchanged rather than dropped.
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
import com.ralbetor.rdchat.models.Volt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Volt history rows of SettingItemActivity: the date, the memo, a +/- icon and the quantity.
 */
public class SettingItemAdapter extends BaseAdapter {
    /**
     * The activity supplies both the inflater and the context for the rows.
     */
    private Activity mActivity;
    private List<Volt> mDataList;
    private LayoutInflater inflater;

    public SettingItemAdapter(Activity activity, List<Volt> dataList) {
        mActivity = activity;
        // The list is held, not copied; call notifyDataSetChanged after modifying it.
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
        // Each id is the row's position in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is obtained once, on the first row, and kept.
        if (inflater == null) {
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            // Views are inflated only when no recycled row is given.
            convertView = inflater.inflate(R.layout.rows_of_volt_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tv_volt_date);
            viewHolder.tvMemo = (TextView) convertView.findViewById(R.id.tv_volt_memo);
            viewHolder.ivCl = (ImageView) convertView.findViewById(R.id.iv_volt_cl);
            viewHolder.tvQty = (TextView) convertView.findViewById(R.id.tv_volt_qty);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Volt item = mDataList.get(position);

        // "yyyy-MM-dd HH:mm:ss" is shown as "dd.MM.yyyy"; text in another form is shown as it is.
        String regDttm = item.getRegDttm();
        // A null time skips parsing and leaves the date view empty.
        if (regDttm != null) {
            try {
                // parse reads from the start of the text and ignores anything after the seconds,
                // so a value with a trailing fraction still yields a date.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(regDttm);
                regDttm = new SimpleDateFormat("dd.MM.yyyy").format(date);
            } catch (ParseException e) {
                // After the stack trace is logged, regDttm still holds the server's text, which is
                // then displayed.
                e.printStackTrace();
            }
        }
        viewHolder.tvDate.setText(regDttm);

        viewHolder.tvMemo.setText(item.getMemo());

        // "+" volts added, "-" volts spent.
        if ("+".equals(item.getCl())) {
            viewHolder.ivCl.setImageResource(R.drawable.ic_usage_volt_plus);
        } else if ("-".equals(item.getCl())) {
            viewHolder.ivCl.setImageResource(R.drawable.ic_usage_volt_minus);
        } else {
            // A class other than "+" or "-" clears the icon, so a recycled row cannot show the
            // wrong sign.
            viewHolder.ivCl.setImageDrawable(null);
        }

        // The quantity is turned into text because setText(int) would read it as a string resource
        // id; for example, quantity 50 shows "50".
        viewHolder.tvQty.setText(Integer.toString(item.getQty()));

        return convertView;
    }

    /**
     * Caches the four row views so each bind only assigns values.
     */
    class ViewHolder {
        TextView tvDate;
        TextView tvMemo;
        ImageView ivCl;
        TextView tvQty;
    }
}
