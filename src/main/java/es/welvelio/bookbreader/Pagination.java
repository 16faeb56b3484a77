package es.welvelio.bookbreader;

import android.text.Layout;
import android.text.StaticLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter's text cut into pages that fit the text view: its width and height less paddings,
 * with its paint and line spacing. Pages follow one another with no gap or overlap.
 */
public class Pagination {

    private final int capterNumber;
    private final CharSequence allText;
    private final List<Page> pages = new ArrayList<>();
    private int startPage;

    public Pagination(int capterNumber, CharSequence text, TextView textView) {
        this.capterNumber = capterNumber;
        this.allText = text;
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        int height = textView.getHeight() - textView.getPaddingTop() - textView.getPaddingBottom();
        StaticLayout layout = new StaticLayout(text, textView.getPaint(), Math.max(width, 0), Layout.Alignment.ALIGN_NORMAL,
                textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        // Shown alone, a page's first and last lines take the font padding too.
        height -= layout.getBottomPadding() - layout.getTopPadding();
        int line = 0;
        while (line < layout.getLineCount()) {
            int bottom = layout.getLineTop(line) + height;
            // The last line that fits whole; a page holds at least one line.
            int last = layout.getLineForVertical(bottom);
            if (layout.getLineBottom(last) > bottom && last > line) {
                last--;
            }
            pages.add(new Page(layout.getLineStart(line), layout.getLineEnd(last)));
            line = last + 1;
        }
    }

    public int getCapterNumber() {
        return capterNumber;
    }

    public CharSequence getAllText() {
        return allText;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int size() {
        return pages.size();
    }

    public Page get(int index) {
        return pages.get(index);
    }

    /**
     * Start (inclusive) and end (exclusive) offsets into the chapter's text.
     */
    public class Page {
        private final int start;
        private final int end;

        Page(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public CharSequence getText() {
            return allText.subSequence(start, end);
        }
    }
}
