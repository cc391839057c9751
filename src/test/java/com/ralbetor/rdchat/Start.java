package com.ralbetor.rdchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The app's start (README): the backend replacement and the app in Robolectric, launched from the
 * manifest's launcher intent; follows the app until it rests on a screen and prints that screen.
 * Run with: mvn -B -q test -Dtest=Start
 */
public class Start extends AppTest {

    @Test
    public void start() {
        System.out.println("backend replacement at " + server.url());
        Activity screen = launchApp();
        for (Intent next; (next = startedWithin(screen, 3000)) != null; ) {
            screen = start(next);
        }
        System.out.println("== the app rests on " + screen.getClass().getSimpleName() + " ==");
        System.out.print(texts(screen.getWindow().getDecorView()));
    }

    private static Intent startedWithin(Activity activity, long millis) {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        return next;
    }
}
