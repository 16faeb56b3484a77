/*
 * Boots the app under Robolectric as the system would: launch() starts the activity named by the
 * package's launch intent and waits for its cover image, openReader() clicks that cover and starts
 * whatever activity the click requested, and start() builds each activity from its intent's class
 * name. Controllers are kept so the @After hook can tear every activity down, and waitFor() and
 * idle() pump the main looper so posted work lands before assertions.
 */
package es.welvelio.bookbreader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelio.view.ObservableTextView;

import es.welvelio.bookbreader.gallelio.GalleLioActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android would: the launcher from the manifest, then each activity from the
 * intent that the previous one sent. Native graphics, so that text wraps and pages can be cut.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws Exception {
        // Throws ClassNotFoundException if the intent names no loadable class, and a
        // NullPointerException if the intent has no component.
        Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        // Newest first, so destroyActivities takes down the reader before the launcher that
        // started it.
        controllers.add(0, controller);
        return controller.get();
    }

    protected MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity launcher = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        waitFor(() -> cover(launcher).getDrawable() != null);
        return launcher;
    }

    protected static ImageView cover(MainActivity launcher) {
        // The cover is taken to be the first child of the activity's content frame.
        return (ImageView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Taps the launcher's cover and starts the reader that it asks for; returns once its first
     * page shows.
     */
    protected GalleLioActivity openReader(MainActivity launcher) throws Exception {
        cover(launcher).performClick();
        GalleLioActivity reader = start(shadowOf(launcher).getNextStartedActivity());
        waitFor(() -> pageNumber(reader).length() > 0);
        return reader;
    }

    protected static ObservableTextView page(Activity reader) {
        return (ObservableTextView) reader.findViewById(R.id.pageLayout).getParent();
    }

    protected static CharSequence pageNumber(Activity reader) {
        TextView number = (TextView) reader.findViewById(R.id.pageNumber);
        // Empty until the view exists, so waitFor can poll before the reader's layout is inflated.
        return number == null ? "" : number.getText();
    }

    protected static CharSequence pageInfo(Activity reader) {
        return ((TextView) reader.findViewById(R.id.pageInfo)).getText();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while the server and the fetches work.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 20-second limit; each pass sleeps 10 ms, then idles the looper so work posted from
        // other threads runs.
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        controllers.clear();
    }
}
