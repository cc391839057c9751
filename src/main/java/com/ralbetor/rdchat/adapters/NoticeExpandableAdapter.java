/*
 * Drives an ExpandableListView in which each group is a Bbs notice title and each child is an HTML
 * string from a parallel list of lists. Group i of mDataList pairs with entry i of mChildDataList,
 * so the two lists must have the same length and order. Group rows reuse the notice row layout
 * through a ViewHolder and switch an arrow icon with the expansion state. Child rows use the
 * platform's single-TextView layout and render the HTML with links turned into ClickableSpans that
 * open WebViewActivity. The inflater is created lazily from the activity.
 */
package com.ralbetor.rdchat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.activities.WebViewActivity;
import com.ralbetor.rdchat.models.Bbs;

import java.util.LinkedList;
import java.util.List;

public class NoticeExpandableAdapter extends BaseExpandableListAdapter {

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("SOME_LOG", "NoticeExpandableAdapter/errorListener : " + error.toString());
        }
    };

    private Activity mActivity;
    private LayoutInflater inflater;
    private List<Bbs> mDataList;
    /**
     * Holds one list of child strings per group, indexed exactly like mDataList.
     */
    private List<LinkedList<String>> mChildDataList; 

    /**
     * The children arrive as linked lists, so each get(index) walks the list, and a lookup costs
     * time in proportion to the index.
     */
    public NoticeExpandableAdapter(Activity act, List<Bbs> list, LinkedList<LinkedList<String>> childDataList) {
        mActivity = act;
        mDataList = list;
        mChildDataList = childDataList;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Bbs getGroup(int groupPosition) {
        return mDataList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mDataList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // A group's id is its position, so ids shift whenever the group list changes.
        return groupPosition;
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        // Uses two index lookups. A group or child index outside either list throws
        // IndexOutOfBoundsException.
        return mChildDataList.get(groupPosition).get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the count from the parallel list, so a group with no matching entry there throws
        // instead of returning zero.
        return mChildDataList.get(groupPosition).size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null) {
            // With a null parent the layout's root layout_ attributes are not applied; the
            // ExpandableListView supplies default params.
            convertView = inflater.inflate(R.layout.rows_of_notice_list, null);
            holder = new ViewHolder();

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.notice_title_icon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.notice_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Group rows show only the title. The notice body is shown by the child rows.
        Bbs cell = getGroup(groupPosition);
        holder.tvTitle.setText(cell.getTitl());

        // ic_arrow_b marks an expanded group and ic_arrow_r marks a collapsed one. This is reset
        // on every bind, so recycled rows never keep a stale arrow.
        if (isExpanded) {
            holder.ivIcon.setImageResource(R.drawable.ic_arrow_b);
        } else {
            holder.ivIcon.setImageResource(R.drawable.ic_arrow_r);
        }

        return convertView;
    }

    /**
     * ViewHolder, we're using the View Holder Pattern for efficiency purpose
     */
    class ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvCont;
        LinearLayout llContent;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(convertView == null)
        {
            //android.R.layout.simple_expandable_list_item_1이 이미 TextView이기 때문에 ViewHolder가 필요하지 않다.
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
        } 

        // The HTML is parsed again on every bind, because child views are recycled without a
        // holder.
        CharSequence sequence = Html.fromHtml(getChild(groupPosition, childPosition));

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);

        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }

        // text1 is the id of the TextView inside simple_expandable_list_item_1.
        TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
        textView.setText(strBuilder);
        // The spans only receive taps through a link movement method.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return convertView;
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                // The URL only has to contain either scheme text anywhere. For example, a mailto:
                // link matches neither, so tapping it opens nothing.
                if (span.getURL().indexOf("http://") > -1 || span.getURL().indexOf("https://") > -1) {
                    intent.putExtra("PARAM_WEBVIEW_TITLE", mActivity.getResources().getString(R.string.title_notice));
                    intent.putExtra("PARAM_WEBVIEW_URL", span.getURL());
                    mActivity.startActivity(intent);
                }

            }
        };
        // The range and flags were read before the old span is removed, because a removed span has
        // no position left.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

}
