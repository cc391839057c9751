/*
 * Runs Settings › Set and the screens behind its rows, then checks the member record in
 * server.store after each action. openSet puts the member on the main screen and starts Settings ›
 * Set from it; openRow clicks a row and returns the screen it started. The tests then drive
 * fields, toggles and dialogs, waiting with idleUntil for the server side to change. Member fields
 * the server changes are read while holding server.store's monitor. The deactivation and log out
 * tests follow the restart through SplashActivity to the screen it picks next.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.google.firebase.auth.FirebaseAuth;
import com.ralbetor.rdchat.activities.LoginActivity;
import com.ralbetor.rdchat.activities.SettingNoticeActivity;
import com.ralbetor.rdchat.activities.SettingSetActivity;
import com.ralbetor.rdchat.activities.SplashActivity;
import com.ralbetor.rdchat.activities.TutorialStartActivity;
import com.ralbetor.rdchat.activities.WebViewActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * Settings › Set (SettingSetActivity) and its screens: alarms, blocked members, password, deactivation,
 * log out, notices and the version, and the rules they rest on.
 */
public class SettingSetTest extends AppTest {

    /** The member on the main screen opens Settings › Set, as SettingActivity does. */
    private Activity openSet(Store.Member m) {
        // startAs puts the member on the main screen; Settings › Set is then started from it
        // directly, without SettingActivity.
        Activity main = startAs(m);
        return start(new Intent(main, SettingSetActivity.class));
    }

    /** Clicks a row of Settings › Set and starts the screen it opens. */
    private static Activity openRow(Activity set, int row) {
        set.findViewById(row).performClick();
        // Returns the activity the click started, through the base class's next.
        return next(set);
    }

    private String alarm(Store.Member m, String key) {
        // alarm is a Gson JsonObject, so a key missing from it makes get return null and
        // getAsString throw.
        synchronized (server.store) {
            return m.alarm.get(key).getAsString();
        }
    }

    private String pwd(Store.Member m) {
        // The stored password is in its Utils.getKeyEnc form, which the password tests compare
        // against.
        synchronized (server.store) {
            return m.pwd;
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // ---- alarms

    @Test
    public void alarmScreenShowsTheStoredFlagsAndSavesAToggle() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        // Sets sound to empty, which reads as off; the master switch and vibrate keep their
        // defaults, which the screen shows as on.
        m.alarm.addProperty("sound", "");
        Activity alarm = openRow(openSet(m), R.id.setting_set_alarm);

        ToggleButton master = alarm.findViewById(R.id.setting_alarm_toggle_alarm);
        ToggleButton sound = alarm.findViewById(R.id.setting_alarm_toggle_sounds);
        // The toggles are filled after the server answers, so a checked master switch marks the
        // load as done.
        idleUntil(master::isChecked);
        assertFalse(sound.isChecked());
        assertTrue(((ToggleButton) alarm.findViewById(R.id.setting_alarm_toggle_vibrate)).isChecked());

        sound.performClick();
        // Clicking sound saves "Y" both on the server and in the local preference
        // PREF_KEY_ALARM_SOUND.
        idleUntil(() -> "Y".equals(alarm(m, "sound")));
        assertEquals("Y", AppController.coreLogic.getPref("PREF_KEY_ALARM_SOUND"));
    }

    @Test
    public void theMasterSwitchHidesTheDetailSectionsAndTurnsAlarmsOffOnTheServer() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Activity alarm = openRow(openSet(m), R.id.setting_set_alarm);
        ToggleButton master = alarm.findViewById(R.id.setting_alarm_toggle_alarm);
        idleUntil(master::isChecked);
        View root = alarm.findViewById(android.R.id.content);

        // Turning the master switch off hides the detail toggles at once and stores an empty alarm
        // flag, while sound keeps its "Y".
        master.performClick();
        assertNull(shown(root, R.id.setting_alarm_toggle_sounds));
        assertNull(shown(root, R.id.setting_alarm_toggle_votes));
        idleUntil(() -> "".equals(alarm(m, "alarm")));
        assertEquals("Y", alarm(m, "sound"));

        // Turning it back on shows the details again and stores "Y".
        master.performClick();
        assertNotNull(shown(root, R.id.setting_alarm_toggle_sounds));
        idleUntil(() -> "Y".equals(alarm(m, "alarm")));
    }

    // ---- blocked members

    @Test
    public void blockedMembersAreListed() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Store.Member bob = member("bob@example.com", "bob", "M", 1990);
        server.store.block(m.mbrSeq, bob.mbrSeq);
        Activity block = openRow(openSet(m), R.id.setting_set_block);

        ListView list = block.findViewById(R.id.setting_block_listview);
        idleUntil(() -> list.getAdapter().getCount() == 1);
        // populateItems lays out the list's rows so their texts can be read.
        shadowOf(list).populateItems();
        assertTrue(texts(list).contains("bob"));
        // The empty-list placeholder stays hidden while one member is blocked.
        assertFalse(block.findViewById(R.id.view_empty_block).isShown());
    }

    // ---- password

    @Test
    public void changingThePasswordStoresTheNewOneOnTheServer() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Activity account = openRow(openSet(m), R.id.setting_set_account);
        assertEquals(m.email, ((TextView) account.findViewById(R.id.setting_account_email)).getText().toString());

        // secret1 is the current password a member made by member() has; the refusal and
        // deactivation tests rely on it too.
        type(account, R.id.setting_account_current_password, "secret1");
        type(account, R.id.setting_account_new_password, "newpass1");
        type(account, R.id.setting_account_new_password_re, "newpass1");
        account.findViewById(R.id.setting_account_confirm_button).performClick();

        // The confirmation dialog appears only after the change is stored, so the password is
        // checked once the dialog shows.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(account.getString(R.string.dialog_message_password_changed)));
        // The server keeps the getKeyEnc form, so the expected value is computed the same way.
        assertEquals(Utils.getKeyEnc("newpass1"), pwd(m));
        dialog.findViewById(R.id.custom_dialog_button_right).performClick();
        assertTrue(account.isFinishing());
    }

    @Test
    public void aWrongCurrentPasswordOrAMismatchedRepeatIsRefused() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Activity account = openRow(openSet(m), R.id.setting_set_account);
        String before = pwd(m);

        // A wrong current password shows its own error section and message.
        type(account, R.id.setting_account_current_password, "wrong1");
        type(account, R.id.setting_account_new_password, "newpass1");
        type(account, R.id.setting_account_new_password_re, "newpass1");
        account.findViewById(R.id.setting_account_confirm_button).performClick();
        assertTrue(account.findViewById(R.id.setting_account_current_password_error_section).isShown());
        assertEquals(account.getString(R.string.error_check_current_passowrd),
                ((TextView) account.findViewById(R.id.setting_account_current_password_error_textview)).getText().toString());

        type(account, R.id.setting_account_current_password, "secret1");
        // With the right current password but a differing repeat, the repeat's error section
        // shows; neither attempt changes the stored password.
        type(account, R.id.setting_account_new_password_re, "newpass2");
        account.findViewById(R.id.setting_account_confirm_button).performClick();
        assertTrue(account.findViewById(R.id.setting_account_new_password_re_error_section).isShown());

        assertEquals(before, pwd(m));
        assertFalse(account.isFinishing());
    }

    @Test
    public void aTemporaryPasswordCountsAsTheCurrentOneAndIsDroppedAfterTheChange() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        // ForgotPwd holds an encoded temporary password, which the screen accepts in place of the
        // current one.
        m.ForgotPwd = Utils.getKeyEnc("temp123");
        Activity account = openRow(openSet(m), R.id.setting_set_account);

        type(account, R.id.setting_account_current_password, "temp123");
        type(account, R.id.setting_account_new_password, "newpass1");
        type(account, R.id.setting_account_new_password_re, "newpass1");
        account.findViewById(R.id.setting_account_confirm_button).performClick();

        idleUntil(() -> Utils.getKeyEnc("newpass1").equals(pwd(m)));
        synchronized (server.store) {
            // After the change the temporary password is cleared to an empty string.
            assertEquals("", m.ForgotPwd);
        }
    }

    // ---- deactivation

    @Test
    public void deactivationWithThePasswordRemovesTheMemberAndRestartsAtTheSplash() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Store.Post post = server.store.createFeed(m.mbrSeq, "my first post", "", "place");
        Activity deactivate = openRow(openSet(m), R.id.setting_set_deactivated);

        // For a password member, the submit button asks for the password in a dialog.
        deactivate.findViewById(R.id.setting_submit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_deactive_password)).setText("secret1");
        dialog.findViewById(R.id.custom_dialog_button_right).performClick();

        // Deactivation restarts at the splash with a success toast; with no member left, the
        // splash goes on to the tutorial start.
        Activity splash = next(deactivate);
        assertTrue(splash instanceof SplashActivity);
        assertEquals(deactivate.getString(R.string.toast_success_deactive), ShadowToast.getTextOfLatestToast());
        assertEquals(TutorialStartActivity.class, next(splash).getClass());
        // With nobody logged in, the app holds -1 as the member number; the log out test checks
        // the same.
        assertEquals(-1, AppController.coreLogic.getMemberSeq());
        assertNull(server.store.activeMember(m.mbrSeq));
        // The removed member's post can no longer be seen by a viewer with member number -1.
        assertFalse(server.store.canSee(-1, post));
    }

    @Test
    public void deactivationRefusesAWrongPassword() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Activity deactivate = openRow(openSet(m), R.id.setting_set_deactivated);

        deactivate.findViewById(R.id.setting_submit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_deactive_password)).setText("wrong1");
        dialog.findViewById(R.id.custom_dialog_button_right).performClick();

        // A wrong password keeps the dialog open with its error, starts nothing, and leaves the
        // member active.
        assertTrue(dialog.findViewById(R.id.dialog_deactive_error_section).isShown());
        assertEquals(deactivate.getString(R.string.error_password_not_match),
                ((TextView) dialog.findViewById(R.id.dialog_deactive_error_textview)).getText().toString());
        assertNull(shadowOf(deactivate).getNextStartedActivity());
        assertNotNull(server.store.activeMember(m.mbrSeq));
    }

    @Test
    public void aFacebookMemberDeactivatesByConfirmingAndIsLoggedOutOfFacebook() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        // With a facebookId set, the dialog asks only for confirmation, with no password field.
        m.facebookId = "1000001";
        Activity deactivate = openRow(openSet(m), R.id.setting_set_deactivated);
        // The access token is set after the screen opens, so the last check shows deactivation
        // clears it.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "app", "1000001", null, null, null, null, null, null, null));

        deactivate.findViewById(R.id.setting_submit_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(deactivate.getString(R.string.dialog_message_deactive)));
        dialog.findViewById(R.id.custom_dialog_button_right).performClick();

        assertTrue(next(deactivate) instanceof SplashActivity);
        assertNull(server.store.activeMember(m.mbrSeq));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    // ---- log out

    @Test
    public void logOutClearsTheSessionAndRestartsAtLogin() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        // Signs in to FirebaseAuth, so log out has a current user to clear.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(m.email, m.pwd);
        Activity set = openSet(m);

        set.findViewById(R.id.setting_set_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button_right).performClick();

        Activity splash = next(set);
        assertTrue(splash instanceof SplashActivity);
        Activity after = next(splash);
        // After log out the splash goes to login rather than the tutorial, and TUTORIAL_SKIP is
        // "Y"; the account itself stays active.
        assertEquals(LoginActivity.class, after.getClass());
        assertEquals(-1, AppController.coreLogic.getMemberSeq());
        assertEquals("Y", AppController.coreLogic.getPref("TUTORIAL_SKIP"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNotNull(server.store.activeMember(m.mbrSeq));
    }

    // ---- notices and the version

    @Test
    public void noticesAreListedAndTheirLinksOpenInTheWebView() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Activity main = startAs(m);
        Activity notices = start(new Intent(main, SettingNoticeActivity.class));

        ExpandableListView list = notices.findViewById(R.id.listview_notice_list);
        // The server returns two notices; the list is read once the adapter reports both groups.
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        shadowOf(list).populateItems();
        assertTrue(texts(list).contains("New feed categories"));

        list.expandGroup(0);
        // The expanded child row needs a layout pass before it has a width, so the body is looked
        // up inside a wait.
        idleUntil(() -> findChildText(list) != null);
        tapLink(findChildText(list));

        Intent web = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        Activity page = start(web);
        // The link in the notice body opens this address in the web view.
        assertEquals("http://www.app.example/notice/list.do",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The shown notice body (the expanded child row), or null. */
    private static TextView findChildText(ExpandableListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The child row is the text1 view that has been laid out, which is why a width above
            // zero is required.
            if (row.getId() == android.R.id.text1 && row.getWidth() > 0) {
                return (TextView) row;
            }
        }
        return null;
    }

    /**
     * Taps the first link of a text. A tap reaches a link only through a LinkMovementMethod; Robolectric's
     * text metrics can't place a touch on a word, so the link is clicked as that method would.
     */
    private static void tapLink(TextView body) {
        assertTrue(body.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) body.getText();
        // Indexing [0] throws if the text has no clickable span, which fails the test.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(body);
    }

    @Test
    public void theVersionScreenShowsTheInstalledAndTheLatestVersion() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        Activity version = openRow(openSet(m), R.id.setting_set_version);

        TextView latest = version.findViewById(R.id.setting_version_latest);
        // The latest version comes from the server, so the screen is checked once that text is
        // set; here both lines show "1.0 (1)".
        idleUntil(() -> latest.getText().length() > 0);
        assertEquals("Latest version: 1.0 (1)", latest.getText().toString());
        assertEquals("Installed version: 1.0 (1)",
                ((TextView) version.findViewById(R.id.setting_version_current)).getText().toString());
    }
}
