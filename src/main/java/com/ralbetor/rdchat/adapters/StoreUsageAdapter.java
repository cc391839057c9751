/*
 * Binds item usage history records into view_store_usage_lists rows for a list hosted in a
 * Fragment, showing a date, a memo, an icon and either a price or a quantity. The registration
 * timestamp is parsed from "yyyy-MM-dd hh:mm:ss" and shown as "dd.MM.yyyy". A record whose cl
 * value is null is drawn as a purchase row: its price is shown in KRW or USD depending on the
 * language, and the count icon is hidden. Any other record shows the count icon and its nonzero
 * quantity, with an icon chosen by whether cl is "+" or "-". The count text is cleared on every
 * bind before either branch writes to it.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.models.ItemUsageHistory;
import com.ralbetor.rdchat.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StoreUsageAdapter extends BaseAdapter {

	/**
	 * A Fragment despite the field name: its host Activity supplies the inflater, and its
	 * resources supply the locale.
	 */
	private Fragment mActivity;

	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied, and it must not be null.
	 */
	private List<ItemUsageHistory> mDataList;

	public StoreUsageAdapter(Fragment activity, List<ItemUsageHistory> dataList) {
		this.mActivity = activity;
		this.mDataList = dataList;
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
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Fragment.getActivity returns null while the fragment is detached, so the fragment must
		// be attached when the first row is bound.
		if (inflater == null) inflater = (LayoutInflater) mActivity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder;

		// No recycled row: inflate without attaching and cache the child views in a ViewHolder
		// stored as the tag.
		if (convertView == null) {
		    convertView = inflater.inflate(R.layout.view_store_usage_lists, parent, false);
            holder = new ViewHolder();
            holder.usageDateTextView = (TextView) convertView.findViewById(R.id.usage_date);
            holder.usageMemoTextView = (TextView) convertView.findViewById(R.id.usage_memo);
            holder.usageImgImageView = (ImageView) convertView.findViewById(R.id.usage_img);
            holder.usageVoltCountImgImageView = (ImageView) convertView.findViewById(R.id.usage_volt_count_img);
            holder.usageVoltCountTxtTextView = (TextView) convertView.findViewById(R.id.usage_count_txt);
            convertView.setTag(holder);
        } else {
		    holder = (ViewHolder) convertView.getTag();
        }

        ItemUsageHistory item = (ItemUsageHistory) getItem(position);
        if (item != null) {
            try {
                // Parses the stored timestamp, then keeps only its day, month and year for
                // display.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date date = dateFormat.parse(item.getRegDttm());

                dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                holder.usageDateTextView.setText(dateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.usageMemoTextView.setText(item.getMemo());

            // Only the language "ko" (any case) selects the KRW price; any other language shows
            // USD.
            String strLang = mActivity.getResources().getConfiguration().locale.getLanguage();
            // Clears the count first, so a recycled row shows no stale count when neither branch
            // below writes one.
            holder.usageVoltCountTxtTextView.setText("");
            // A null cl marks a purchase row: a fixed icon, no count icon, and a price in the
            // count text.
            if (item.getCl() == null) {
                holder.usageImgImageView.setBackgroundResource(R.drawable.ic_usage_vip_purchase);
                holder.usageVoltCountImgImageView.setVisibility(View.GONE);

                // The price is written only when both prices are nonzero; a KRW price of 3300
                // becomes "3300" before formatting.
                if (item.getPrcKrw() != 0 && item.getPrcUsd() != 0) {
                    if ("ko".equalsIgnoreCase(strLang)) {
                        holder.usageVoltCountTxtTextView.setText(Utils.getNumberString(Integer.toString(item.getPrcKrw()), strLang));
                    } else {
                        holder.usageVoltCountTxtTextView.setText(Utils.getNumberString(Float.toString(item.getPrcUsd()), strLang));
                    }
                }
            } else {
                // Set explicitly because a recycled purchase row may have hidden it.
                holder.usageVoltCountImgImageView.setVisibility(View.VISIBLE);

                // A zero quantity leaves the count text empty.
                if (item.getQty() != 0) {
                    holder.usageVoltCountTxtTextView.setText(Integer.toString(item.getQty()));
                }

                // Only "+" and "-" select an icon; any other cl value leaves the previous
                // background.
                if (item.getCl().equals("+")) {
                    holder.usageImgImageView.setBackgroundResource(R.drawable.ic_usage_volt_plus);
                } else if (item.getCl().equals("-")) {
                    holder.usageImgImageView.setBackgroundResource(R.drawable.ic_usage_volt_minus);
                }
            }

        }

		return convertView;
	}

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {

        TextView usageDateTextView;
        TextView usageMemoTextView;
        ImageView usageImgImageView;
        ImageView usageVoltCountImgImageView;
        TextView usageVoltCountTxtTextView;
    }

}
