/*
 * Turns pages and toggles modes through synthetic touch streams sent to the page view's
 * dispatchTouchEvent. swipe() makes a down, four moves and an up, and doubleTap() makes two taps.
 * Each is followed by an idle of the main looper, so posted page changes land.
 */
package es.welvelio.bookbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gallelio.view.ObservableTextView;

import es.welvelio.bookbreader.gallelio.GalleLioActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Touches go to the page view as a finger's would: to the curl overlay on top of the text, or to
 * the text once the overlay is locked aside.
 */
public class PageTurnTest extends AppTestBase {

    static void touch(View view, long time, int action, float x) {
        // Down time and event time are equal; y is fixed at 200 and no meta state is set.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 200, 0));
    }

    static void swipe(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        touch(view, time, MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= 4; i++) {
            // Evenly spaced 10 ms apart: from 280 to 40 the moves go to 220, 160, 100 and 40.
            touch(view, time + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4);
        }
        touch(view, time + 50, MotionEvent.ACTION_UP, toX);
        idle();
    }

    static void doubleTap(View view) {
        long time = SystemClock.uptimeMillis();
        touch(view, time, MotionEvent.ACTION_DOWN, 150);
        touch(view, time + 10, MotionEvent.ACTION_UP, 150);
        // The second tap starts 90 ms after the first one lifts, well within the platform's
        // default 300 ms double-tap timeout.
        touch(view, time + 100, MotionEvent.ACTION_DOWN, 150);
        touch(view, time + 110, MotionEvent.ACTION_UP, 150);
        idle();
    }

    @Test
    public void dragTurnsThePageForwardAndBack() throws Exception {
        GalleLioActivity reader = openReader(launch());
        String firstPage = page(reader).getReadingTextView().getText().toString();

        // Right to left goes forward; left to right, below, goes back.
        swipe(page(reader), 280, 40);
        assertEquals("2", pageNumber(reader).toString());
        assertFalse(firstPage.equals(page(reader).getReadingTextView().getText().toString()));

        swipe(page(reader), 40, 280);
        assertEquals("1", pageNumber(reader).toString());
    }

    @Test
    public void flingPastTheLastPageOpensTheNextChapterAndBackThePrevious() throws Exception {
        GalleLioActivity reader = openReader(launch());
        int chapterPages = page(reader).getPagination().size();
        // Zero-based: this is the last page of the first chapter.
        page(reader).goToPage(chapterPages - 1);

        swipe(page(reader), 280, 40);
        // Page numbers run across the whole book, so the next chapter's first page is chapterPages
        // + 1.
        waitFor(() -> pageNumber(reader).toString().equals(String.valueOf(chapterPages + 1)));

        swipe(page(reader), 40, 280);
        waitFor(() -> pageNumber(reader).toString().equals("1"));
    }

    @Test
    public void tapTogglesTheToolbarAndDoubleTapLocksAndUnlocksTheOverlay() throws Exception {
        GalleLioActivity reader = openReader(launch());
        ObservableTextView page = page(reader);
        View toolbar = reader.findViewById(R.id.toolbar);

        // A single tap hides the toolbar; the check runs without idling the looper.
        touch(page, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 150);
        touch(page, SystemClock.uptimeMillis() + 10, MotionEvent.ACTION_UP, 150);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());

        doubleTap(page);
        assertTrue(page.getReadingTextView().isTextSelectable());
        assertEquals(reader.getString(R.string.mode_lock_curlview), ShadowToast.getTextOfLatestToast());

        doubleTap(page);
        assertFalse(page.getReadingTextView().isTextSelectable());
        assertEquals(reader.getString(R.string.mode_unlock_curlview), ShadowToast.getTextOfLatestToast());
    }
}
