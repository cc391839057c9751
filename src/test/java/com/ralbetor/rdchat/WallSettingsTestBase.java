package com.ralbetor.rdchat;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.SettingActivity;

import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** What the my-wall, settings and store tests share: reaching the screens from the start, rows, dialogs. */
public abstract class WallSettingsTestBase extends AppTest {

    protected MainActivity main;
    /** The main screen's pager (its page 3 is my wall). */
    protected ViewPager pager;

    /** Starts the app as the member and turns to the my-wall page; waits for the server's counts. */
    protected TextView openWall(Store.Member m) {
        main = startAs(m);
        pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(3);
        idleUntil(() -> shown(pager, R.id.wall_status_member_volt_count) != null);
        TextView volts = shown(pager, R.id.wall_status_member_volt_count);
        idleUntil(() -> volts.getText().length() > 0);
        idleUntilAnswered();
        return volts;
    }

    /** From the start, as the member: my wall, then its gear button. */
    protected SettingActivity openSettings(Store.Member m) {
        openWall(m);
        shown(pager, R.id.wall_setting_button).performClick();
        return (SettingActivity) next(main);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the dialog shown last, or "" when it is closed. */
    protected static String shownDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

    /** The list row (a child of a list) showing that text. */
    protected static View row(View root, String text) {
        if (root.getParent() instanceof ListView && texts(root).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = row(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps a list row as the user does. */
    protected static void tap(View row) {
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }
}
