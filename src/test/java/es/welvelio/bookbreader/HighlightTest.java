/*
 * Tests highlights through the reader's own selection flow. select() makes the text selectable,
 * sets a selection and triggers the action-mode callback so that the reader's colour popup
 * appears. The tests then click the popup's buttons and inspect the BackgroundColorSpans on the
 * page text. The last test gives HighlightInfo its $-separated entries directly.
 */
package es.welvelio.bookbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.gallelio.model.HighlightImpl;
import com.gallelio.view.ObservableTextView;
import com.gallelio.view.ReadingTextView;

import es.welvelio.bookbreader.gallelio.GalleLioActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HighlightTest extends AppTestBase {

    /**
     * Locks the overlay aside, selects the text and lets the selection's action mode show the
     * reader's popup; returns it.
     */
    private static PopupWindow select(GalleLioActivity reader, int start, int end) {
        ReadingTextView text = page(reader).getReadingTextView();
        // Clicking botonBookmark is what turns on selection here; the click is skipped when a
        // previous call already did it.
        if (!text.isTextSelectable()) {
            reader.findViewById(R.id.botonBookmark).performClick();
            idle();
        }
        Selection.setSelection((Spannable) text.getText(), start, end);
        // Calls the callback directly, with a null ActionMode and the empty menu of a new
        // PopupMenu, so no action mode is ever started.
        text.getCustomSelectionActionModeCallback().onPrepareActionMode(null, new PopupMenu(reader, text).getMenu());
        idle();
        // The popup is taken to be the latest one the application has shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static BackgroundColorSpan[] paintedSpans(GalleLioActivity reader) {
        CharSequence text = page(reader).getReadingTextView().getText();
        return ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class);
    }

    @Test
    public void newHighlightIsPaintedReportedAndShownAgainWithItsChapter() throws Exception {
        GalleLioActivity reader = openReader(launch());

        select(reader, 30, 60).getContentView().findViewWithTag("Yellow").performClick();
        idle();

        assertEquals(reader.getString(R.string.highlight_new), ShadowToast.getTextOfLatestToast());
        assertEquals(1, paintedSpans(reader).length);
        assertEquals(reader.getResources().getColor(R.color.yellow), paintedSpans(reader)[0].getBackgroundColor());

        reader.advanceChapter(1);
        // Leaving for the next chapter and coming back reloads page 1; the span must be restored
        // at the same offset, 30.
        waitFor(() -> !pageNumber(reader).toString().equals("1"));
        reader.advanceChapter(-1);
        waitFor(() -> pageNumber(reader).toString().equals("1"));
        assertEquals(30, ((Spanned) page(reader).getReadingTextView().getText()).getSpanStart(paintedSpans(reader)[0]));
    }

    @Test
    public void selectionInsideAHighlightCanDeleteIt() throws Exception {
        GalleLioActivity reader = openReader(launch());
        // A later page, so that page and chapter offsets differ.
        page(reader).goToPage(1);
        select(reader, 30, 60).getContentView().findViewWithTag("Blue").performClick();
        idle();

        // 35–50 lies inside the 30–60 highlight, so the popup must offer delete.
        View delete = select(reader, 35, 50).getContentView().findViewById(R.id.highlight_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();

        assertEquals(reader.getString(R.string.highlight_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(0, paintedSpans(reader).length);
    }

    @Test
    public void highlightEntriesAreParsedAndMalformedOnesKeepWhatWasRead() {
        // Fields in order: min and max char positions, number, style name, page number;
        // highlight_blue maps to Blue.
        ObservableTextView.HighlightInfo good = new ObservableTextView.HighlightInfo("120$135$2$highlight_blue$4");
        assertEquals(120, good.getMinCharPos());
        assertEquals(135, good.getMaxCharPos());
        assertEquals(2, good.getNumber());
        assertEquals(HighlightImpl.HighlightStyle.Blue, good.getClaseHighligth());
        assertEquals(4, good.getPageNumber());

        // The max field fails to parse: min keeps 7, max stays at 0, and the style is never
        // reached, so it stays null.
        ObservableTextView.HighlightInfo badNumber = new ObservableTextView.HighlightInfo("7$x$2$highlight_pink$4");
        assertEquals(7, badNumber.getMinCharPos());
        assertEquals(0, badNumber.getMaxCharPos());
        assertNull(badNumber.getClaseHighligth());

        // Three fields instead of five: nothing is read, so min stays 0.
        ObservableTextView.HighlightInfo tooFew = new ObservableTextView.HighlightInfo("7$9$highlight_pink");
        assertEquals(0, tooFew.getMinCharPos());
        assertNull(tooFew.getClaseHighligth());
    }
}
