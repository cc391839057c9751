package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.ralbetor.rdchat.activities.LoginActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.TutorialStartActivity;
import com.ralbetor.rdchat.app.AppController;

import org.junit.Test;

import backend.Store;

/** Job 1 (launch and route) and job 2 (the tutorial). */
public class StartupTest extends AppTest {

    @Test
    public void newInstallSeesTheTutorialAndItsStartButtonOpensLogin() {
        Activity tutorial = next(launchApp());
        assertTrue(tutorial instanceof TutorialStartActivity);

        ViewPager pager = tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        idleUntil(() -> shown(pager, R.id.btn_start) != null);
        ((Button) shown(pager, R.id.btn_start)).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Y", AppController.coreLogic.getPref("TUTORIAL_SKIP"));
    }

    @Test
    public void aMemberWhoFinishedOnboardingLandsOnTheMainScreen() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        MainActivity main = startAs(m);
        assertEquals(m.mbrSeq, AppController.globals.getMember().getMbrSeq());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
