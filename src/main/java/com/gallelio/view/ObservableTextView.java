/*
 * Shows one chapter a page at a time in a text view, paints stored highlights onto that page as
 * spans, and reports text selections together with any highlights that contain them. The public
 * init(...) must run after the layout is inflated, because it looks up child views, creates the
 * CurlViewTurner overlay and wires touch and selection handling. It also registers a one-shot
 * layout listener that runs the private init(), which applies font, night mode and size and then
 * asks the callback for pagination. update() then loads the chapter's pagination and renders the
 * current page through updateInternal and procesaHighlights. Highlights are kept in highLightsMap
 * by page, with positions measured from the chapter start. lock and unlock swap whether the page
 * layout or the overlay is in front, and text becomes selectable only while locked.
 */
package com.gallelio.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallelio.Config;
import com.gallelio.R;
import com.gallelio.model.HighlightImpl;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.gallelio.ui.folio.fragment.ReaderCallBack;
import com.gallelio.util.AppUtil;
import com.gallelio.util.HighlightUtil;
import com.gallelio.util.UiUtil;

import org.json.JSONObject;

import es.welvelio.bookbreader.Pagination;
import es.welvelio.bookbreader.PaginationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObservableTextView extends RelativeLayout implements CurlViewTurnerCallBack {

    /**
     * Snapshot of one selection: its bounding box in view pixels, its page-relative character
     * range ordered min to max, its text, and the highlights on the current page that fully
     * contain it. It is a non-static inner class, so each instance belongs to an
     * ObservableTextView.
     */
    public class SelectionTextProperties {

        final int x;
        final int y;
        final int width;
        final int height;
        final int minCharPos;
        final int maxCharPos;
        final CharSequence selectedText;

        public SelectionTextProperties(int x, int y, int width, int height, int minCharPos, int maxCharPos, CharSequence selectedText) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.minCharPos = minCharPos;
            this.maxCharPos = maxCharPos;
            this.selectedText = selectedText;
        }


        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getMinCharPos() {
            return minCharPos;
        }

        public int getMaxCharPos() {
            return maxCharPos;
        }

        public CharSequence getSelectedText() {
            return selectedText;
        }

        /**
         * Filled in after construction by calculateSelectionTextProperties. The list is empty
         * rather than null when no highlight contains the selection.
         */
        private List<HighlightInfo> highLightInfoToAskDeletion;

        public void setHighLightInfoToAskDeletion(List<HighlightInfo> highLightInfoToAskDeletion) {
            this.highLightInfoToAskDeletion = highLightInfoToAskDeletion;
        }

        public List<HighlightInfo> getHighLightInfoToAskDeletion() {
            return highLightInfoToAskDeletion;
        }
    }


    /**
     * Parses one serialized highlight of the form min$max$number$type$page. For example,
     * "120$180$2$highlight_blue$3" gives min 120, max 180, number 2, style Blue and page 3.
     */
    public static class HighlightInfo {

        private final String rangy;
        private int minCharPos;
        private int maxCharPos;
        private int number;
        private int pageNumber;

        public HighlightInfo(String rangy) {
            this.rangy = rangy;
            try {
                // The dollar sign is escaped because split takes a regular expression. Any count
                // of parts other than five leaves every int at 0 and the style null. A parse
                // failure is swallowed, so fields parsed before it keep their values and the rest
                // stay 0.
                String[] splits = rangy.split("\\$");
                if (splits.length == 5) {
                    minCharPos = Integer.parseInt(splits[0]);
                    maxCharPos = Integer.parseInt(splits[1]);
                    number = Integer.parseInt(splits[2]);
                    String tipoHighligth = splits[3];
                    pageNumber = Integer.parseInt(splits[4]);

                    if (tipoHighligth.equals("highlight_blue"))
                        claseHighligth = HighlightImpl.HighlightStyle.Blue;
                    else if (tipoHighligth.equals("highlight_yellow"))
                        claseHighligth = HighlightImpl.HighlightStyle.Yellow;
                    else if (tipoHighligth.equals("highlight_green"))
                        claseHighligth = HighlightImpl.HighlightStyle.Green;
                    else if (tipoHighligth.equals("highlight_pink"))
                        claseHighligth = HighlightImpl.HighlightStyle.Pink;
                    else if (tipoHighligth.equals("highlight_underline"))
                        claseHighligth = HighlightImpl.HighlightStyle.Underline;
                }
            } catch (Throwable t) {
            }
        }

        public String getRangy() {
            return rangy;
        }

        public int getMinCharPos() {
            return minCharPos;
        }

        public void setMinCharPos(int minCharPos) {
            this.minCharPos = minCharPos;
        }

        public int getMaxCharPos() {
            return maxCharPos;
        }

        public void setMaxCharPos(int maxCharPos) {
            this.maxCharPos = maxCharPos;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        /**
         * Stays null when the type text matches none of the five known names.
         */
        private HighlightImpl.HighlightStyle claseHighligth;

        public HighlightImpl.HighlightStyle getClaseHighligth() {
            return claseHighligth;
        }

        public void setClaseHighligth(HighlightImpl.HighlightStyle claseHighligth) {
            this.claseHighligth = claseHighligth;
        }

        public int getPageNumber() {
            return pageNumber;
        }

        public void setPageNumber(int pageNumber) {
            this.pageNumber = pageNumber;
        }
    }

    private ReadingTextView readingTextView;
    private StyleableTextView pageNumberView;
    private RelativeLayout pageLayout;
    /**
     * The chapter's pages, each holding its text and its start and end offsets within the chapter.
     * It is null until update() or setPagination runs.
     */
    private Pagination pagination;
    /**
     * Zero-based index into pagination.
     */
    private int currentPage = 0;
    private int mCapterNumber;

    private ReaderCallBack readerCallBack;

    private PageTurner pageTurner;
    private ReadingTextView.SelectionChangeListener mSelectionChangeListener;
    private ObservableWebView.ToolBarListener mToolBarListener;
    /**
     * Whether the toolbar is believed to be shown. Single taps flip it through hideOrShowMenu.
     */
    private boolean iconoVisible = true;
    /**
     * Makes the layout listener run the private init() only once.
     */
    private boolean inited = false;
    /**
     * Maps a page index to the highlights created on that page. Their positions are chapter
     * offsets, so a highlight can run past the end of its page.
     */
    private Map<Integer, List<HighlightInfo>> highLightsMap = new HashMap<>();

    public ObservableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReadingTextView getReadingTextView() {
        return readingTextView;
    }

    private FolioActivity getFolioActivityContext() {
        return (FolioActivity) getContext();
    }

    private Config getCurrentConfig() {
        return getFolioActivityContext().getCurrentConfig();
    }

    @Override
    public void hideOrShowMenu(){
        if (iconoVisible) {
            hideMenu();
        }
        else {
            showMenu();
        }
    }

    @Override
    public void incrementChapter(int increment) {
        getFolioActivityContext().advanceChapter(increment);
    }

    /**
     * Does nothing while isSelectedText is set, so the toolbar stays hidden and iconoVisible keeps
     * its value.
     */
    private void showMenu(){
        if (!isSelectedText) {
            mToolBarListener.showToolBarIfNotVisible();

            if (!iconoVisible) {
                iconoVisible = true;
            }
        }
    }

    @Override
    public void hideMenu(){
        mToolBarListener.hideToolBarIfVisible();

        iconoVisible = false;
    }

    /**
     * When true, showMenu and updateInternal both return without doing anything.
     */
    private boolean isSelectedText;

    /**
     * This field initializer can call getContext() because field initializers run after the
     * RelativeLayout constructor. A double tap toggles the lock only when nothing is selected, so
     * it does not undo an active selection. A single tap toggles the toolbar.
     */
    private GestureDetector gestureDetectorTextContentView = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                public boolean onDoubleTap(final MotionEvent e) {
                    boolean toReturn = super.onDoubleTap(e);
                    if (!readingTextView.hasSelection()) {
                        toggleLockedCurlView();
                    }
                    return toReturn;
                }

                public boolean onSingleTapUp(MotionEvent e) {
                    hideOrShowMenu();
                    return super.onSingleTapUp(e);
                }
            });

    public ObservableTextView thisView() {
        return this;
    }


    public Pagination getPagination() {
        return pagination;
    }

    public void setPagination(Pagination pagination) {
        this.pagination = pagination;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public ReaderCallBack getReaderCallBack() {
        return readerCallBack;
    }

    public void setReaderCallBack(ReaderCallBack readerCallBack) {
        this.readerCallBack = readerCallBack;
    }

    /**
     * Must be called after the child views exist and before the first layout, because the layout
     * listener registered here triggers the private init(). botonBookmark is looked up in the
     * activity, not in this view.
     */
    public void init(ReaderCallBack readerCallBack, ObservableWebView.ToolBarListener toolBarListener, ReadingTextView.SelectionChangeListener selectionChangeListener, int capterNumber) {
        this.readerCallBack = readerCallBack;
        mToolBarListener = toolBarListener;
        mCapterNumber = capterNumber;
        mSelectionChangeListener = selectionChangeListener;

        readingTextView = (ReadingTextView) findViewById(R.id.contentTextView);
        pageNumberView = (StyleableTextView) findViewById(R.id.pageNumber);
        pageLayout = (RelativeLayout) findViewById(R.id.pageLayout);
        botonBookmark = (ImageView) getFolioActivityContext().findViewById(R.id.botonBookmark);

        // On the first layout pass the listener removes itself and then runs init(). API levels
        // below 16 only have the older removal method.
        thisView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!inited) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        thisView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        thisView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    init();

                    inited = true;
                }
            }
        });

        pageTurner = new CurlViewTurner(this);

        // Each event goes both to the gesture detector and straight to the text view, so taps are
        // detected while the text view still handles selection itself. Returning true keeps the
        // event from being handled again.
        readingTextView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // pass the events to the gesture detector
                gestureDetectorTextContentView.onTouchEvent(motionEvent);

                // and to the text view itself
                readingTextView.onTouchEvent(motionEvent);

                return true;
            }
        });

        // Set customized callback for action mode
        readingTextView.setSelectionChangeListener(selectionChangeListener);
        // Used as a selection-change hook rather than a menu. The menu is cleared on every
        // prepare, so no items appear, and each prepare checks whether the selection range has
        // changed.
        readingTextView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            // The last range reported to the listener, with -1 meaning none, so the same range is
            // not reported twice.
            private int lastSstart = -1;
            private int lastSend = -1;

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                menu.clear();
                if (readingTextView.hasSelection()) {
                    int sStart = readingTextView.getSelectionStart();
                    int sEnd = readingTextView.getSelectionEnd();
                    if (sStart != lastSstart || sEnd != lastSend) {
                        SelectionTextProperties tp = calculateSelectionTextProperties(readingTextView);
                        // Ranges that are only whitespace are neither reported nor remembered, so
                        // a later prepare checks them again.
                        if (!TextUtils.isEmpty(tp.getSelectedText().toString().trim())) {
                            selectionChangeListener.onTextSelected(tp);
                            lastSend = sEnd;
                            lastSstart = sStart;
                        }
                    }
                } else {
                    // Resetting the range means that selecting the same range again is reported as
                    // new.
                    lastSstart = -1;
                    lastSend = -1;
                    selectionChangeListener.onTextUnselected();
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                // No item is ever added, so there is nothing to handle here.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
    }

    public SelectionTextProperties calculateSelectionTextProperties(ReadingTextView readingTextView) {

        int selStart = readingTextView.getSelectionStart();
        int selEnd = readingTextView.getSelectionEnd();

        // The bounds are clamped at 0 because the selection getters return -1 when there is no
        // selection.
        final int min = Math.max(0, Math.min(selStart, selEnd));
        final int max = Math.max(0, Math.max(selStart, selEnd));

        final RectF selBounds = new RectF();
        final Path selection = new Path();

        // The layout fills the path with the on-screen shape of the selected range. The path's
        // bounds then give the box that is reported.
        readingTextView.getLayout().getSelectionPath(min, max, selection);

        selection.computeBounds(selBounds, true /* unused */);

        int width = Math.round(selBounds.width());
        int height = Math.round(selBounds.height());
        // Rebuilds the left and top edges from the center and the rounded size, using integer
        // halving. For example, centerX 150.0 with width 101 gives 150 - 50 = 100.
        int x = Math.round(selBounds.centerX() - width / 2);
        int y = Math.round(selBounds.centerY() - height / 2);

        // A selection made backwards has its end before its start, so the two are swapped to keep
        // min before max.
        if (selEnd < selStart) {
            int aux = selStart;
            selStart = selEnd;
            selEnd = aux;
        }
        CharSequence selectedText = readingTextView.getText().toString().subSequence(selStart, selEnd);

        SelectionTextProperties selectionTextProperties = new SelectionTextProperties(x, y, width, height, selStart, selEnd, selectedText.toString());

        List<HighlightInfo> highlightInfosToAskDeletion = new ArrayList<>();
        if (highLightsMap.get(currentPage) != null) {
            // Highlights hold chapter offsets, so the selection's page offsets are moved by the
            // page start before comparing.
            int offset = getPagination().get(currentPage).getStart();
            for (HighlightInfo highlightInfo : highLightsMap.get(currentPage)) {
                int minSelectedPos = offset + selectionTextProperties.getMinCharPos();
                int maxSelectedPos = offset + selectionTextProperties.getMaxCharPos();

                int hlPosMin = highlightInfo.getMinCharPos();
                int hlPosMax = highlightInfo.getMaxCharPos();

                // Only full containment counts. With the page starting at 1000 and a selection of
                // 10..20, the positions become 1010..1020. A highlight at 1000..1050 is added to
                // the list, while one at 1015..1050 is not.
                if (minSelectedPos >= hlPosMin && maxSelectedPos <= hlPosMax) {
                    highlightInfosToAskDeletion.add(highlightInfo);
                }
            }
        }
        selectionTextProperties.setHighLightInfoToAskDeletion(highlightInfosToAskDeletion);

        return selectionTextProperties;
    }

    /**
     * Stores a new highlight for the current page and returns a JSON object with the selected
     * text, the serialized highlight list and the color class. The rangy field joins the page's
     * existing entries with "|" and appends the new one. The new entry's number is one more than
     * the count of existing entries, so with two on the page it gets 3.
     */
    public String addNewHighLight(SelectionTextProperties selectionTextProperties, HighlightImpl.HighlightStyle style) {

        List<HighlightInfo> highlightsPage = highLightsMap.get(currentPage);

        if (highlightsPage == null) {
            highlightsPage = new ArrayList<HighlightInfo>();
            highLightsMap.put(currentPage, highlightsPage);
        }

        int i = 1;
        String rangy = "";

        for (HighlightInfo highlight : highlightsPage) {
            rangy = rangy + highlight.getRangy() + "|";
            i++;
        }

        // Page-relative selection positions become chapter offsets by adding the page start. This
        // matches how procesaHighlights and the containment test read them.
        int offset = getPagination().get(currentPage).getStart();
        int minCharPos = offset + selectionTextProperties.getMinCharPos();
        int maxCharPos = offset + selectionTextProperties.getMaxCharPos();

        // The stored HighlightInfo is built by parsing this string, so its fields come from
        // whatever HighlightUtil produces.
        String newRangy = HighlightUtil.getRangy(minCharPos, maxCharPos, style, i, currentPage);

        highlightsPage.add(new HighlightInfo(newRangy));

        // the selected text is quoted so that quotes or line breaks in it keep the JSON valid
        return "{\"content\":" + JSONObject.quote(String.valueOf(selectionTextProperties.getSelectedText())) + ",\"rangy\":\"type:textContent|" + rangy + newRangy + "\",\"color\":\"" + HighlightImpl.HighlightStyle.classForStyle(style) + "\"}";
    }

    /**
     * True while the page layout is in front and the text is selectable. It is set inside posted
     * runnables, so it changes only after they run.
     */
    private boolean statusLocked = false;

    /**
     * Replaces every stored highlight. Entries without a "$", such as the type:textContent prefix
     * that addNewHighLight writes, are skipped. An entry whose page field does not parse is filed
     * under page 0.
     */
    public void loadRangy(String rangy) {
        highLightsMap = new HashMap<>();
        String[] splits = rangy.split("\\|");

        for (String split : splits) {
            if (split.contains("$")) {
                HighlightInfo info = new HighlightInfo(split);
                int pageNumber = info.getPageNumber();
                List<HighlightInfo> lista = highLightsMap.get(pageNumber);
                if (lista == null) {
                    lista = new ArrayList<>();
                    highLightsMap.put(pageNumber, lista);
                }
                lista.add(info);
            }
        }
    }

    /**
     * Builds the spans for the current page by turning chapter offsets into page offsets. Only the
     * end is clipped to the page. For a page covering 1000..1500, a highlight at 1200..1600 is
     * painted over 200..500.
     */
    private SpannableStringBuilder procesaHighlights(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        List<HighlightInfo> highlightInfoList = highLightsMap.get(currentPage);
        Pagination.Page page = getPagination().get(currentPage);

        int offset = page.getStart();

        if (highlightInfoList != null) {
            for (HighlightInfo highlight : highlightInfoList) {
                int i = highlight.getMinCharPos() - offset;
                int j = highlight.getMaxCharPos() - offset;
                // A highlight created on this page that runs into the next page is cut at this
                // page's end.
                if (highlight.getMaxCharPos() > page.getEnd()) {
                    j = (page.getEnd() - offset);
                }
                paintHightLight(builder, highlight, i, j);
            }
        }

        // Chequeamos también el highlight si se pasa de página
        if (currentPage > 0 && highLightsMap.get(currentPage - 1) != null) {
            // A highlight from the previous page that reaches this page is painted from 0, up to
            // the page end at most. With the page starting at 1000 and the highlight ending at
            // 1030, 0..30 is painted. Ones ending at or before the page start give j <= 0 and are
            // skipped.
            for (HighlightInfo highlight : highLightsMap.get(currentPage - 1)) {
                // A highlight from the previous page that reaches this page is painted from 0, up
                // to the page end at most. With the page starting at 1000 and the highlight ending
                // at 1030, 0..30 is painted. Ones ending at or before the page start give j <= 0
                // and are skipped.
                int j = Math.min(highlight.getMaxCharPos(), page.getEnd()) - offset;
                if (j > 0) {
                    paintHightLight(builder, highlight, 0, j);
                }
            }
        }

        return builder;
    }

    /**
     * Turns the style into a span over i..j. The four color styles get a background span, and
     * Underline gets an underline span. A color of -1 marks that no background span is needed.
     */
    private void paintHightLight(SpannableStringBuilder builder, HighlightInfo highlight, int i, int j) {
        int color = -1;
        if (highlight.getClaseHighligth().equals(HighlightImpl.HighlightStyle.Blue)) {
            color = getResources().getColor(R.color.blue);
        } else if (highlight.getClaseHighligth().equals(HighlightImpl.HighlightStyle.Yellow)) {
            color = getResources().getColor(R.color.yellow);
        } else if (highlight.getClaseHighligth().equals(HighlightImpl.HighlightStyle.Green)) {
            color = getResources().getColor(R.color.green);
        } else if (highlight.getClaseHighligth().equals(HighlightImpl.HighlightStyle.Pink)) {
            color = getResources().getColor(R.color.pink);
        } else if (highlight.getClaseHighligth().equals(HighlightImpl.HighlightStyle.Underline)) {
            //TODO: Arreglarlo
            builder.setSpan(new UnderlineSpan(), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (color != -1) {
            builder.setSpan(new BackgroundColorSpan(color), i, j, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * The pagination request is posted, so it runs on a later turn of the message loop, after this
     * layout pass and after the style settings above are applied.
     */
    private void init() {
        setCustomFont(getCurrentConfig().getFont());
        changeNightMode(getCurrentConfig().isNightMode());
        setFontSize(getCurrentConfig().getFontSize());

        post(new Runnable() {
            @Override
            public void run() {
                readerCallBack.requestPagination();
            }
        });
    }

    /**
     * Re-renders only when the page index changes. setPage alone leaves the page turner where it
     * is.
     */
    @Override
    public void setPage(int page) {
        if (currentPage != page) {
            currentPage = page;
            updateInternal();
        }
    }

    /**
     * Moves the page turner as well, unlike setPage.
     */
    public void goToPage(int page) {
        setPage(page);
        pageTurner.setPage(page);
    }

    /**
     * Clamps the target into the valid range. With 10 pages and the current page at 8, +5 gives 9
     * and -20 gives 0. With no pages the upper bound becomes max(0, -1), which is 0. The turner is
     * not moved.
     */
    public void advancePages(int numberOfPages) {

        int newCurrentPage = currentPage + numberOfPages;

        if (newCurrentPage < 0) {
            newCurrentPage = 0;
        } else if (newCurrentPage > pagination.size() - 1) {
            newCurrentPage = Math.max(0, pagination.size() - 1);
        }

        setPage(newCurrentPage);
    }

    public boolean isLastPage() {
        return currentPage == pagination.size() - 1;
    }


    /**
     * If building the highlight spans throws, the page is shown as plain text without highlights.
     * The label is the pagination's start page plus the index plus one, so a start page of 40 with
     * index 2 shows 43. The callback receives the total page count for both of its last two
     * arguments.
     */
    private void updateInternal() {
        if (!isSelectedText) {
            if (getPagination() != null) {
                CharSequence text = getPagination().get(currentPage).getText();

                if (text != null) {
                    try {
                        SpannableStringBuilder builder = procesaHighlights(text);
                        readingTextView.setText(builder, TextView.BufferType.SPANNABLE);
                    } catch (Throwable t) {
                        readingTextView.setText(text);
                    }

                    pageNumberView.setText(pagination.getStartPage() + currentPage + 1 + "");
                }

                readerCallBack.updatePagesInfo(currentPage, pagination.getStartPage(), PaginationUtil.getTotalPages(), PaginationUtil.getTotalPages());
            }
        }
    }

    /**
     * Reloads the chapter's pagination and renders directly, so the page is redrawn even when
     * currentPage has not changed. Then it makes sure the overlay is attached and moved to the
     * current page.
     */
    public void update() {
        pagination = PaginationUtil.getPagination(mCapterNumber);
        updateInternal();
        addPageTurner();
        pageTurner.setPage(currentPage);
    }

    public void setCustomFont(int fontId) {
        readingTextView.setCustomFont(fontId);
        pageNumberView.setCustomFont(fontId);
    }

    private ImageView botonBookmark;

    /**
     * Posted so it runs after the current layout work finishes. The parent check keeps repeated
     * update() calls from adding the same overlay twice, which addView would reject.
     */
    private void addPageTurner() {
        post(new Runnable() {
            @Override
            public void run() {
                if (pageTurner.getViewToOverlap().getParent() == null)
                    thisView().addView(pageTurner.getViewToOverlap());
            }
        });
    }

    @Override
    public void toggleLockedCurlView() {
        if (!statusLocked) {
            lock(true);
        } else {
            unlock(true);
        }
    }


    /**
     * Brings the page layout in front and shifts the overlay left by its own width, which moves it
     * off screen. It then tints the bookmark button yellow and makes the text selectable. The
     * aviso flag controls whether a toast is shown.
     */
    public void lock(final boolean aviso) {
        post(new Runnable() {
            @Override
            public void run() {
                View v = pageTurner.getViewToOverlap();

                pageLayout.bringToFront();
                v.setTranslationX(-v.getWidth());
                statusLocked = true;

                UiUtil.setColorToImage(getFolioActivityContext(), R.color.yellow, botonBookmark.getDrawable());

                if (aviso)
                    AppUtil.showToast(getFolioActivityContext(), getContext().getString(R.string.mode_lock_curlview));

                readingTextView.setTextIsSelectable(true);
            }
        });

    }

    /**
     * Undoes lock: the overlay goes back in front at offset 0 and the tint returns to the saved
     * theme color.
     */
    public void unlock(final boolean aviso) {
        post(new Runnable() {
            @Override
            public void run() {
                View v = pageTurner.getViewToOverlap();
                v.bringToFront();
                v.setTranslationX(0);
                statusLocked = false;
                UiUtil.setColorToImage(getFolioActivityContext(), AppUtil.getSavedConfig(getFolioActivityContext()).getThemeColor(), botonBookmark.getDrawable());

                if( aviso )
                    AppUtil.showToast(getFolioActivityContext(), getContext().getString(R.string.mode_unlock_curlview));

                readingTextView.setTextIsSelectable(false);
            }
        });
    }

    /**
     * Any failure while refreshing the turner is ignored. That includes calls made before
     * init(...) has created pageTurner.
     */
    public void changeNightMode(boolean nightMode) {
        if (nightMode) {
            setBackgroundColor(Config.COLORBACKGROUND_NIGHTMODE_ON);
            setTextColor(Config.COLORFONT_NIGHTMODE_ON);
        } else {
            setBackgroundColor(Config.COLORBACKGROUND_NIGHTMODE_OFF);
            setTextColor(Config.COLORFONT_NIGHTMODE_OFF);
        }
        try {
            pageTurner.setPage(currentPage);
        } catch (Throwable t) {
        }
    }

    private void setTextColor(int color) {
        readingTextView.setTextColor(color);
        pageNumberView.setTextColor(color);
    }

    /**
     * The effective size from the config is applied in sp units to both the page text and the page
     * number.
     */
    public void setFontSize(int fontSize) {
        int pixelSizeFont = getCurrentConfig().getFontSizeEffective(fontSize);
        readingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelSizeFont);
        pageNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, pixelSizeFont);
    }

    /**
     * Before pagination is loaded, the count is currentPage + 1, so the current page still counts
     * as existing.
     */
    @Override
    public int getPagesCount() {
        return pagination == null ? currentPage + 1 : pagination.size();
    }


    /**
     * Returns the page layout, not the overlay.
     */
    @Override
    public View getViewForScreenshot() {
        return pageLayout;
    }

    /**
     * Unlocks without a toast and binds the bookmark button to toggle the lock. setOnClickListener
     * replaces any earlier listener, so repeated calls do not stack.
     */
    public void onChapterSelected() {
        unlock(false);
        botonBookmark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLockedCurlView();
            }
        });
    }
}
