package com.ralbetor.rdchat.interfaces;

import android.widget.LinearLayout;

import com.ralbetor.rdchat.util.CustomDialog;

/**
 * Callbacks keyed by list position; two also receive a CustomDialog, onUpdate the item's
 * LinearLayout.
 */
public interface SettingProfileImageItemListener {
    /**
     * selected item is set as default profile.
     */
    void onSetDefault(int position, CustomDialog dialog);

    /**
     * update the selected item.
     */
    void onUpdate(int position, LinearLayout item);

    /**
     * update delete status which is deleted or not.
     */
    void onDelete(int position, CustomDialog dialog);
}
