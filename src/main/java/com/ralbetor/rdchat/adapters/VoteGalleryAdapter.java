/*
 * Shows CustomVoteGallery images in grid cells, loading each path through the app's Volley
 * ImageLoader, with an optional multi-select overlay. addAll replaces the adapter's own list and
 * refreshes the view. changeSelection flips an item's isSeleted flag and mirrors it on the cell's
 * overlay, and getSelected collects the flagged items in list order. The selection state lives on
 * the items rather than on the cells, so it survives cell recycling. setMultiplePick must be
 * called before cells are first inflated, because the overlay's visibility is set only when a cell
 * is created.
 */
package com.ralbetor.rdchat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.CustomVoteGallery;

import java.util.ArrayList;

public class VoteGalleryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The adapter's own list; addAll copies the given elements into it, so later changes to the
     * caller's list are not seen.
     */
    private ArrayList<CustomVoteGallery> data = new ArrayList<>();
    private boolean isActionMultiplePick;

    /**
     * Taken when the adapter is built; getView fetches it again if it is null.
     */
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    private LayoutInflater infalter;

    public VoteGalleryAdapter(Context context) {
        infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    public void setMultiplePick(boolean isMultiplePick) {
        this.isActionMultiplePick = isMultiplePick;
    }

    @Override
    public CustomVoteGallery getItem(int position) {
        return data.get(position);
    }

    /**
     * Builds a new list on every call, so callers can change it without touching the adapter's
     * data.
     */
    public ArrayList<CustomVoteGallery> getSelected() {
        ArrayList<CustomVoteGallery> dataT = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isSeleted) {
                dataT.add(data.get(i));
            }
        }
        return dataT;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addAll(ArrayList<CustomVoteGallery> files) {
        try {
            // Clears before adding, so this replaces the contents rather than appending. A null
            // argument throws inside the try and leaves the list empty, and the refresh below
            // still runs.
            this.data.clear();
            this.data.addAll(files);

        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * The view must be a cell made by this getView, since its tag is cast to ViewHolder; the flag
     * is flipped, false becoming true and back.
     */
    public void changeSelection(View v, int position) {
        if (data.get(position).isSeleted) {
            data.get(position).isSeleted = false;
        } else {
            data.get(position).isSeleted = true;
        }

        ((ViewHolder) v.getTag()).imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {

            // Inflated with no parent, so the cell's layout parameters come from the grid when it
            // adds the cell.
            convertView = infalter.inflate(R.layout.view_gallery_item_2, null);
            holder = new ViewHolder();

            holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);

            // Visibility is decided only here, when the cell is created; recycled cells keep the
            // mode they were made with.
            if (isActionMultiplePick) {
                holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
            } else {
                holder.imgQueueMultiSelected.setVisibility(View.GONE);
            }

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags the image with its position so the async callback can tell whether the cell still
        // shows this item.
        holder.imgQueue.setTag(position);

        if (imageLoader == null) {
            imageLoader = AppController.getInstance().getImageLoader();
        }

        // A request is made on every bind; the listener may run right away with a cached bitmap
        // and again once the download finishes.
        imageLoader.get(data.get(position).imgPath, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                // If the cell was recycled for another position before the bitmap arrived, its tag
                // no longer matches and the bitmap is dropped; load errors are ignored and leave
                // the previous image.
                if (response.getBitmap() != null
                        && Integer.valueOf(position).equals(holder.imgQueue.getTag())) {
                    // load image into imageview
                    holder.imgQueue.setImageBitmap(response.getBitmap());
                }
            }
        });

        // Re-applies the item's flag on every bind so a recycled cell shows the right selection.
        if (isActionMultiplePick) {
            holder.imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
        }

        return convertView;
    }

    /**
     * Only triggers a refresh; the data list keeps its items, so the cells are bound again with
     * the same data.
     */
    public void clear() {
        notifyDataSetChanged();
    }

    /**
     * Holds the cell's two image views; changeSelection reads it back from the cell's tag.
     */
    public class ViewHolder {

        ImageView imgQueue;
        ImageView imgQueueMultiSelected;
    }

}
