/*
 * Covers the routes the app takes from launch. Each test first prepares the backend store and the
 * member sequence the app keeps, then calls launchApp and checks the screen, toast or dialog the
 * splash leads to. With no member the tutorial comes first and its last page opens login; a member
 * with a profile reaches the main screen; a blocked one gets a toast and no next screen; one
 * without a profile goes to login aimed at the profile screen; a newer server version shows an
 * update dialog first.
 */
package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.activities.LoginActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.TutorialStartActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.util.CustomDialog;
import com.ralbetor.rdchat.util.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** Launch and route, and the tutorial. */
public class StartupTest extends AppTest {

    @Test
    public void newInstallSeesTheTutorialAndItsStartButtonOpensLogin() {
        // No member sequence is set in this test, and that is what sends the launch to the
        // tutorial.
        Activity tutorial = next(launchApp());
        assertTrue(tutorial instanceof TutorialStartActivity);

        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Index 4 is the last of the five pages. The pager builds page views only near its current
        // item, so the start button is waited for rather than looked up at once.
        pager.setCurrentItem(4);
        idleUntil(() -> shown(pager, R.id.btn_start) != null);
        ((Button) shown(pager, R.id.btn_start)).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        // The start button does two things: it opens login and it stores TUTORIAL_SKIP as "Y".
        assertEquals("Y", AppController.coreLogic.getPref("TUTORIAL_SKIP"));
    }

    @Test
    public void aMemberWhoFinishedOnboardingLandsOnTheMainScreen() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        AppController.coreLogic.setMemberSeq(m.mbrSeq);
        Activity splash = launchApp();
        MainActivity main = (MainActivity) next(splash);
        // The splash finishes itself when it hands over to the main screen.
        assertTrue(splash.isFinishing());
        assertEquals(m.mbrSeq, AppController.globals.getMember().getMbrSeq());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void aBlockedMemberIsToldSoAndTheAppCloses() {
        Store.Member m = member("bob@example.com", "bob", "M", 1990);
        m.blockYn = "Y";
        AppController.coreLogic.setMemberSeq(m.mbrSeq);
        Activity splash = launchApp();

        idleUntil(splash::isFinishing);
        assertEquals(app.getString(R.string.toast_alert_blocked), ShadowToast.getTextOfLatestToast());
        // Besides the toast, no screen is started, so the app closes instead of routing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aMemberWithoutAProfileIsSentToLoginForTheProfile() {
        // Signing up straight through the store leaves the member with only credentials, unlike
        // member(...), and that is what triggers the profile route.
        Store.Member m = server.store.signUp(Utils.getKeyEnc("cat@example.com"), Utils.getKeyEnc("secret1"));
        AppController.coreLogic.setMemberSeq(m.mbrSeq);

        Activity login = next(launchApp());
        assertTrue(login instanceof LoginActivity);
        assertEquals("ProfileActivity", login.getIntent().getStringExtra("DestinationActivity"));
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndContinueGoesOn() {
        // Raising the server's version code to 2 makes the splash offer the update before it
        // routes anywhere.
        server.store.data.getAsJsonObject("version").addProperty("verCd", 2);
        Activity splash = launchApp();

        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        CustomDialog update = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(update.getWindow().getDecorView()).contains(app.getString(R.string.dialog_message_version)));

        clickText(update.getWindow().getDecorView(), app.getString(R.string.dialog_button_cancel_version));
        assertTrue(next(splash) instanceof TutorialStartActivity);
    }
}
