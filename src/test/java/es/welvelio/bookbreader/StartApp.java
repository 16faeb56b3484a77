/*
 * Runs the two screens in order and reports each: the launcher's cover size, then the reader's
 * page number, its bar text, the first 200 characters of its page and any toast. A PNG of each
 * window's decor view is saved.
 */
package es.welvelio.bookbreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import es.welvelio.bookbreader.gallelio.GalleLioActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The app's start, run by the README's start command: Android's part done under Robolectric. It
 * launches the launcher, taps the cover, starts the reader from the intent that the tap sent, and
 * prints and saves (target/*.png) what each screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity launcher = launch();
        Drawable cover = cover(launcher).getDrawable();
        System.out.println("Pantalla 1, " + launcher.getLocalClassName() + ": portada del libro de "
                + cover.getIntrinsicWidth() + "x" + cover.getIntrinsicHeight() + " px");
        save(launcher, "target/pantalla-1-portada.png");

        GalleLioActivity reader = openReader(launcher);
        String text = page(reader).getReadingTextView().getText().toString();
        System.out.println("Pantalla 2, " + reader.getLocalClassName() + ": página " + pageNumber(reader)
                + " (barra: " + pageInfo(reader) + "), primeras líneas:\n  "
                + text.substring(0, Math.min(text.length(), 200)).replace("\n", "\n  "));
        // Null when no toast has been shown.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  aviso: " + ShadowToast.getTextOfLatestToast());
        }
        save(reader, "target/pantalla-2-lector.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height, so the window must
        // already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  guardada en " + path);
    }
}
