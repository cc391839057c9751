/*
 * Binds a list of Bbs notice records to ListView rows. Each row shows the record's title and its
 * HTML content, whose links are swapped for click handlers that open WebViewActivity. Rows are
 * recycled through a ViewHolder kept in each row view's tag, and the inflater is taken from the
 * activity on the first getView call. Even positions show the content block and odd positions hide
 * it. setData swaps the backing list but does not refresh the view.
 */
package com.ralbetor.rdchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.WebViewActivity;
import com.ralbetor.rdchat.models.Bbs;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG", "NoticeAdapter/onErrorResponse : " + error.toString());
        }
    };

    private Activity mActivity;
    private LayoutInflater inflater;
    private List<Bbs> mDataList;

    public NoticeAdapter(Activity act, List<Bbs> list) {
        mActivity = act;
        mDataList = list;
    }

    @Override
    public int getCount() {
        // The list from the constructor or setData must be non-null, since its size is read on
        // every call.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is reordered or replaced.
        return position;
    }

    public void setData(List<Bbs> list) {
        // Only the reference changes. notifyDataSetChanged must follow for the ListView to redraw.
        mDataList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched once and reused for all later rows.
        if (inflater == null)
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the parent's layout params
            // without attaching the row, because the ListView attaches it itself.
            convertView = inflater.inflate(R.layout.rows_of_notice_list, parent, false);

            holder = new ViewHolder();

            holder.tvTitle = (TextView) convertView.findViewById(R.id.notice_title);
            holder.tvCont = (TextView) convertView.findViewById(R.id.notice_content);
            holder.llContent = (LinearLayout) convertView.findViewById(R.id.notice_content_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all binding, so the row's views keep whatever they last held.
        final Bbs cell = mDataList.get(position);
        if (cell != null) {

            // Positions are never negative, so mod is only 0 or 1. For example, position 4 shows
            // the content layout and position 5 hides it.
            int mod = position % 2;
            if (mod == 0) {
                holder.llContent.setVisibility(View.VISIBLE);
            } else if (mod == 1) {
                holder.llContent.setVisibility(View.GONE);
            }

            holder.tvTitle.setText(cell.getTitl());

            // Html.fromHtml turns anchor tags into URLSpans. Copying the result into a
            // SpannableStringBuilder makes it mutable, so those spans can be replaced.
            CharSequence sequence = Html.fromHtml(cell.getCont());

            SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
            // Collects every URLSpan over the whole text before any of them is swapped.
            URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

            for (URLSpan span : urls) {
                makeLinkClickable(strBuilder, span);
            }

            holder.tvCont.setText(strBuilder);
            // The record's sequence number is stored on the content layout's tag, so code that
            // holds the view can find which notice it shows.
            holder.llContent.setTag(cell.getBbsSeq());

        }
        return convertView;
    }

    /**
     * ViewHolder, we're using the View Holder Pattern for efficiency purpose
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvCont;
        LinearLayout llContent;
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        // The flags are copied so the new span keeps the same behaviour at its edges as the old
        // one.
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                if (span.getURL().indexOf("http://") > -1) {
                    intent.putExtra("PARAM_WEBVIEW_TITLE", mActivity.getResources().getString(R.string.title_notice));
                    intent.putExtra("PARAM_WEBVIEW_URL", span.getURL());
                    mActivity.startActivity(intent);
                }

            }
        };
        // The start, end and flags were read before removeSpan, because a removed span no longer
        // has a position in the text.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

}
