/*
 * Checks the launcher end to end: the size of the cover image, the intent that tapping the cover
 * sends to GalleLioActivity with the book's raw resource, and the server moving to the next port
 * when its own port is busy.
 */
package es.welvelio.bookbreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.gallelio.Constants;
import com.gallelio.ui.folio.activity.FolioActivity;

import es.welvelio.bookbreader.gallelio.GalleLioActivity;

import org.junit.Test;

import java.net.ServerSocket;

public class BookTest extends AppTestBase {

    @Test
    public void coverReachesTheLauncherThroughServerAndManifest() throws Exception {
        Drawable cover = cover(launch()).getDrawable();

        assertEquals(300, cover.getIntrinsicWidth());
        assertEquals(450, cover.getIntrinsicHeight());
    }

    @Test
    public void tappingTheCoverOpensTheBookInGalleLioActivity() throws Exception {
        MainActivity launcher = launch();

        cover(launcher).performClick();

        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GalleLioActivity.class.getName(), intent.getComponent().getClassName());
        // 0 is the default, so a missing extra fails against the resource id.
        assertEquals(R.raw.libro, intent.getIntExtra(FolioActivity.INTENT_EPUB_RAW_ID, 0));
        assertEquals(FolioActivity.EpubSourceType.RAW, intent.getSerializableExtra(FolioActivity.INTENT_EPUB_SOURCE_TYPE));
    }

    @Test
    public void serverMovesToTheNextPortWhenItsPortIsTaken() throws Exception {
        int port = Constants.getPortNumber();
        // Holding the port open makes the launch find it taken; the socket closes only after the
        // check.
        try (ServerSocket taken = new ServerSocket(port)) {
            launch();

            assertEquals(port + 1, Constants.getPortNumber());
        }
    }
}
