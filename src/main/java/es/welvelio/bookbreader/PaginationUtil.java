/*
 * Keeps a process-wide static registry of per-chapter Pagination objects keyed by chapter number,
 * along with a map of HtmlTask objects, the last PaginationConfig used and a running total page
 * count. Callers build or rebuild a chapter's pagination, which stores it in the map, then call
 * reindex. Reindex gives each chapter a start page equal to the page count of all lower-numbered
 * chapters and sets totalPages to the sum of every chapter. getFromHTML turns chapter HTML into
 * styled text. The nested classes are message objects for pagination requests and results, plus a
 * value type holding the view size and font settings that pagination depends on.
 */
package es.welvelio.bookbreader;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.gallelio.Config;
import com.gallelio.ui.base.HtmlTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PaginationUtil {

    /**
     * Maps a chapter number to its Pagination. It is static, so every caller in the process shares
     * it, and building a chapter again replaces its entry rather than merging with it.
     */
    private static HashMap<Integer, Pagination> paginationMap = new HashMap<>();
    /**
     * Maps a chapter number to an HtmlTask; this class only hands it out through
     * getPaginationTaskMap and never reads or writes it itself.
     */
    private static HashMap<Integer, HtmlTask> paginationTaskMap = new HashMap<>();
    private static PaginationConfig lastPaginationConfig;
    /**
     * Sum of all chapter page counts as of the last reindex; it goes stale after any put until
     * reindex runs again.
     */
    private static int totalPages;

    /**
     * Returns null for a chapter that has not been built.
     */
    public static Pagination getPagination(Integer capterNumber){
        return paginationMap.get(capterNumber);
    }

    /**
     * Stores the new pagination in place of any earlier one for that chapter. Start pages and
     * totalPages are not touched here, so reindex must follow before page numbers are read.
     */
    public synchronized static Pagination buildPagination(int capterNumber, CharSequence text, final TextView textView) {
        final Pagination pagination = new Pagination(capterNumber, text, textView);
        putPagination(capterNumber, pagination);
        return pagination;
    }

    /**
     * Works if config is the same. Its used when config is not changed and a reset pagination is needed
     */
    public static Pagination rebuildPagination(Pagination pagination, TextView textView) {
        // Keeps the old chapter number and full text and changes only the TextView, so the new
        // object replaces the old one under the same key.
        final Pagination newPagination = new Pagination(pagination.getCapterNumber(), pagination.getAllText(), textView);
        putPagination(pagination.getCapterNumber(), newPagination);
        return newPagination;
    }

    public synchronized static void putPagination(Integer capterNumber, Pagination newPagination) {
        paginationMap.put(capterNumber, newPagination);
    }

    /**
     * Returns a copy of the keys in hash-map order, not sorted; later changes to the map do not
     * show up in it.
     */
    public static List<Integer> keys() {
        return new ArrayList(paginationMap.keySet());
    }

    public static CharSequence getFromHTML(String htmlCapterContent) {
        final Spanned htmlString;

        // FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older devices use the
        // single-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlString = Html.fromHtml(htmlCapterContent, Html.FROM_HTML_MODE_COMPACT);
        } else {
            htmlString = Html.fromHtml(htmlCapterContent);
        }
        return TextUtils.concat(htmlString);
    }



    public static void reindex() {
        // Sorting ascending lays chapters out in number order. For example, chapters 1, 2 and 3
        // with sizes 10, 4 and 7 get start pages 0, 10 and 14, and totalPages becomes 21; an empty
        // map gives 0.
        List<Integer> index = new ArrayList<>(paginationMap.keySet());
        Collections.sort(index);
        int pages = 0;
        for(Integer i: index){
            paginationMap.get(i).setStartPage(pages);
            pages += paginationMap.get(i).size();
        }
        totalPages = pages;
    }

    public static HashMap<Integer, HtmlTask> getPaginationTaskMap() {
        return paginationTaskMap;
    }

    public static PaginationConfig getLastPaginationConfig() {
        return lastPaginationConfig;
    }

    public static void setLastPaginationConfig(PaginationConfig lastPaginationConfig) {
        PaginationUtil.lastPaginationConfig = lastPaginationConfig;
    }

    public static int getTotalPages() {
        return totalPages;
    }


    /**
     * Reports whether pagination actually ran.
     */
    public static class PaginationFinishEvent {
        public final boolean wasPaginated;
        public PaginationFinishEvent(boolean wasPaginated){
            this.wasPaginated = wasPaginated;
        }
    }
    /**
     * Asks for pagination of the given TextView; forced stays false when the one-argument
     * constructor is used.
     */
    public static class PaginationRequestEvent {
        final TextView textView;
        private boolean forced = false;

        public PaginationRequestEvent(TextView textView, boolean forced){
            this.textView = textView;
            this.forced = forced;
        }

        public PaginationRequestEvent(TextView textView){
            this.textView = textView;
        }

        public boolean isForced() {
            return this.forced;
        }

        public TextView getTextView() {
            return textView;
        }
    }


    /**
     * Snapshot of the inputs that decide page breaks: the view's width and height in pixels, plus
     * font and font size from Config.
     */
    public static class PaginationConfig {
        private final int width;
        private final int height;
        private final int font;
        private final int fontsize;

        public PaginationConfig(int width, int height, int font, int fontsize){
            this.width = width;
            this.height = height;
            this.font = font;
            this.fontsize = fontsize;
        }

        /**
         * Reads the view's current size, which is 0 by 0 if the view has not been laid out yet.
         */
        public PaginationConfig(TextView textView, Config config){
            this.width = textView.getWidth();
            this.height = textView.getHeight();
            this.font = config.getFont();
            this.fontsize = config.getFontSize();
        }

        @Override
        public boolean equals(Object object){
            // Two configs are equal only when all four values match, so any change in size or font
            // makes them differ.
            PaginationConfig pc = (PaginationConfig) object;
            return pc.getHeight() == this.getHeight() &&
                    pc.getWidth() == this.getWidth() &&
                    pc.getFont() == this.getFont() &&
                    pc.getFontsize() == this.getFontsize();
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getFont() {
            return font;
        }

        public int getFontsize() {
            return fontsize;
        }
    }

}
