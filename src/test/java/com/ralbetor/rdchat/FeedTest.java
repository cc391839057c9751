package com.ralbetor.rdchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Bbs;

import org.junit.After;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** What the feed tests share: finding lists and cards, touching them, waiting for the server's answers. */
public abstract class FeedTest extends AppTest {

    /** No request of this test may be answered in the next one (its server is gone by then). */
    @After
    public void settle() {
        idleUntilAnswered();
    }

    /** Opens the feed tab (main pager page 2) and waits for its first page. */
    static PullToRefreshListView feedTab(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        idleUntil(() -> shown(pager, R.id.activity_feedlists_listview) != null);
        PullToRefreshListView list = shown(pager, R.id.activity_feedlists_listview);
        idleUntil(() -> !list.isRefreshing() && cards(list).size() > 0);
        return list;
    }

    /** The posts the list holds, in order (ad rows left out). */
    static List<Bbs> cards(PullToRefreshListView list) {
        List<Bbs> out = new ArrayList<>();
        ListView lv = list.getRefreshableView();
        for (int i = 0; i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof Bbs) {
                out.add((Bbs) lv.getItemAtPosition(i));
            }
        }
        return out;
    }

    static List<String> conts(PullToRefreshListView list) {
        List<String> out = new ArrayList<>();
        cards(list).forEach(b -> out.add(b.getCont()));
        return out;
    }

    /** A finger drag on the list from y0 to y1 that stops still before it lets go (no fling). */
    static void drag(View v, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        int step = y1 > y0 ? 20 : -20;
        int y = y0;
        while (y != y1) {
            y = Math.abs(y1 - y) < 20 ? y1 : y + step;
            t += 50;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        for (int i = 0; i < 5; i++) {
            t += 100;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y1, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** Pulls the list down from its top and lets go. */
    static void pull(PullToRefreshListView list) {
        list.getRefreshableView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, 5, 400);
    }

    /** Drags the list up to its end and lets it rest there. */
    static void scrollToEnd(PullToRefreshListView list) {
        drag(list, list.getHeight() - 5, -30000);
    }

    /** The list of a fragment the main screen's fragment manager holds, once its first page is in. */
    static PullToRefreshListView listOf(Fragment f) {
        idleUntil(() -> f.getView() != null);
        PullToRefreshListView list = f.getView().findViewById(R.id.activity_feedlists_listview);
        idleUntil(() -> !list.isRefreshing() && cards(list).size() > 0);
        return list;
    }

    /** The card on screen that shows this text. */
    static View card(PullToRefreshListView list, String cont) {
        ListView lv = list.getRefreshableView();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = lv.getChildAt(i).findViewById(R.id.feed_card_content);
            if (tv != null && tv.getText().toString().equals(cont)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no card shows " + cont);
    }

    /** On the vote gallery a card started from host (a two-photo post), picks the second photo and hands it back. */
    static void voteForTheSecondPhoto(Activity host, Intent pick) {
        Activity gallery = start(pick);
        GridView grid = gallery.findViewById(R.id.gridGallery);
        idleUntil(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        gallery.findViewById(R.id.tv_custom_title_right).performClick();
        shadowOf(host).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** A small PNG of the given size, as a photo the server holds. */
    static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Taps the link span over this word of a card's text. */
    static void tapSpan(View card, String word) {
        TextView tv = card.findViewById(R.id.feed_card_content);
        Spanned text = (Spanned) tv.getText();
        int at = text.toString().indexOf(word);
        for (ClickableSpan span : text.getSpans(at, at + word.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == at && text.getSpanEnd(span) == at + word.length()) {
                span.onClick(tv);
                return;
            }
        }
        throw new AssertionError("no link on " + word);
    }

}
