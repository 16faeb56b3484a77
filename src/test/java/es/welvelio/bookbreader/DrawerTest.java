/*
 * Opens the reader and checks its drawer, the night-mode colours, and that the banner timer's
 * threads end with the reader. Drawer moves are only seen after slide() advances the main looper
 * clock and draws the view tree.
 */
package es.welvelio.bookbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.gallelio.Config;

import es.welvelio.bookbreader.gallelio.GalleLioActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class DrawerTest extends AppTestBase {

    /**
     * Each view's background must be a ColorDrawable, or the cast throws.
     */
    private static void assertBackgrounds(int color, View... views) {
        for (View view : views) {
            assertEquals(color, ((ColorDrawable) view.getBackground()).getColor());
        }
    }

    /**
     * Lets the drawer slide: it moves as it is drawn, frame by frame.
     */
    private static void slide(DrawerLayout drawer) {
        View root = drawer.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 frames of 16 ms, about 480 ms of animation, each drawn into the same bitmap sized to
        // the root view.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void menuButtonOpensTheDrawerAndBackClosesItBeforeLeaving() throws Exception {
        GalleLioActivity reader = openReader(launch());
        DrawerLayout drawer = (DrawerLayout) reader.findViewById(R.id.drawer_layout);

        reader.findViewById(R.id.btn_menu).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The first back closes the open drawer instead of finishing; only the second back
        // finishes the activity.
        reader.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(reader.isFinishing());

        reader.onBackPressed();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void nightModeItemRecoloursPageBannerAndDrawerAndBack() throws Exception {
        GalleLioActivity reader = openReader(launch());
        NavigationView navigation = (NavigationView) reader.findViewById(R.id.nav_view);

        // The same menu item toggles, so a second press returns the page, banner area and drawer
        // to the day colours.
        navigation.getMenu().performIdentifierAction(R.id.nav_night_mode, 0);
        idle();
        assertBackgrounds(Config.COLORBACKGROUND_NIGHTMODE_ON, page(reader), reader.findViewById(R.id.adViewLayout), navigation);
        assertEquals(Config.COLORFONT_NIGHTMODE_ON, page(reader).getReadingTextView().getCurrentTextColor());

        navigation.getMenu().performIdentifierAction(R.id.nav_night_mode, 0);
        idle();
        assertBackgrounds(Config.COLORBACKGROUND_NIGHTMODE_OFF, page(reader), reader.findViewById(R.id.adViewLayout), navigation);
    }

    @Test
    public void bannerTimerStopsWithTheReader() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        openReader(launch());
        // Only threads that appeared during launch; of those, the ones named pool- are those made
        // by the default thread factory of Executors.
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        timers.removeIf(thread -> !thread.getName().startsWith("pool-"));
        assertFalse(timers.isEmpty());

        // Called early to end the activities; the list is cleared, so the @After run finds nothing
        // left.
        destroyActivities();
        // waitFor fails after 20 s if any of those threads is still alive.
        waitFor(() -> timers.stream().noneMatch(Thread::isAlive));
    }
}
