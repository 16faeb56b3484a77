/*
 * Checks the reader's page numbering and the pagination behind it. PaginationUtil keeps one
 * Pagination per chapter, sums them into a book-wide total, and reuses a chapter's pagination
 * unless its PaginationConfig changes. The last test cuts a plain TextView's text into pages and
 * checks them against a StaticLayout of the same inner size.
 */
package es.welvelio.bookbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;
import android.widget.TextView;

import com.gallelio.view.ObservableTextView;

import es.welvelio.bookbreader.gallelio.GalleLioActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReaderTest extends AppTestBase {

    @Test
    public void readerShowsTheFirstPageAndTheBookWideTotal() throws Exception {
        GalleLioActivity reader = openReader(launch());

        int total = 0;
        // The book is taken to have three chapters; the total must equal the sum of their page
        // counts.
        for (int chapter = 0; chapter < 3; chapter++) {
            total += PaginationUtil.getPagination(chapter).size();
        }
        assertEquals(total, PaginationUtil.getTotalPages());
        assertEquals("1", pageNumber(reader).toString());
        assertEquals("1 / " + total, pageInfo(reader).toString());
        assertTrue(page(reader).getReadingTextView().getText().toString().startsWith("Capítulo 1"));
    }

    @Test
    public void nextChapterStartsAfterThePagesOfTheFirstAndReusesThePagination() throws Exception {
        GalleLioActivity reader = openReader(launch());
        Pagination firstChapter = PaginationUtil.getPagination(0);

        reader.advanceChapter(1);
        // Chapter 2 starts at the page one past the first chapter's count.
        waitFor(() -> pageNumber(reader).toString().equals(String.valueOf(firstChapter.size() + 1)));

        assertTrue(page(reader).getReadingTextView().getText().toString().startsWith("Capítulo 2"));
        // The same instance as before: going to the next chapter did not rebuild chapter 0.
        assertSame(firstChapter, PaginationUtil.getPagination(0));
    }

    @Test
    public void pageViewMovesThroughTheChapter() throws Exception {
        GalleLioActivity reader = openReader(launch());
        ObservableTextView page = page(reader);

        page.goToPage(2);
        assertEquals("3", pageNumber(reader).toString());
        page.advancePages(-1);
        assertEquals("2", pageNumber(reader).toString());
        // Going far past the end clamps to the last page rather than failing.
        page.advancePages(1000);
        assertEquals(String.valueOf(page.getPagination().size()), pageNumber(reader).toString());
        assertTrue(page.isLastPage());
        // With nothing changed, rebuilding hands back the cached pagination for chapter 0.
        Pagination rebuilt = PaginationUtil.rebuildPagination(page.getPagination(), page.getReadingTextView());
        assertSame(PaginationUtil.getPagination(0), rebuilt);
    }

    @Test
    public void paginationRunsAgainOnlyWhenSizeOrFontChange() {
        PaginationUtil.PaginationConfig config = new PaginationUtil.PaginationConfig(300, 400, 0, 2);

        // Equality needs all four arguments to match; changing any one of them by one, as below,
        // breaks it.
        assertTrue(config.equals(new PaginationUtil.PaginationConfig(300, 400, 0, 2)));
        assertFalse(config.equals(new PaginationUtil.PaginationConfig(301, 400, 0, 2)));
        assertFalse(config.equals(new PaginationUtil.PaginationConfig(300, 399, 0, 2)));
        assertFalse(config.equals(new PaginationUtil.PaginationConfig(300, 400, 1, 2)));
        assertFalse(config.equals(new PaginationUtil.PaginationConfig(300, 400, 0, 3)));
    }

    @Test
    public void pagesFitTheTextViewAndCoverTheWholeTextWithoutGapsOrOverlaps() {
        TextView textView = new TextView(RuntimeEnvironment.getApplication());
        textView.setPadding(10, 20, 10, 20);
        textView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // The inner area after padding is 200 − 10 − 10 = 180 wide and 300 − 20 − 20 = 260 high,
        // the numbers checked below.
        textView.layout(0, 0, 200, 300);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            // Words numbered 0 to 199, with a line break after every twentieth word starting at
            // word 0, so the text has both hard breaks and wrapping.
            text.append("palabra ").append(i).append(i % 20 == 0 ? "\n" : " ");
        }

        Pagination pagination = new Pagination(0, text, textView);

        assertTrue(pagination.size() > 3);
        int end = 0;
        for (int i = 0; i < pagination.size(); i++) {
            Pagination.Page page = pagination.get(i);
            // Each page must start exactly where the previous one ended.
            assertEquals(end, page.getStart());
            // A last line break adds an empty line, which may fall below the view.
            String shown = page.getText().toString().replaceAll("\n$", "");
            StaticLayout layout = new StaticLayout(shown, textView.getPaint(), 180, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            assertTrue(layout.getHeight() <= 260);
            end = page.getEnd();
        }
        // The last page must end at the text's length, so no characters are lost.
        assertEquals(text.length(), end);
    }
}
