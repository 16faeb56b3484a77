/*
 * Shows a popup of highlight actions over the current text selection. onTextSelected stores the
 * selection in a field that the click handlers read later. It then either moves a popup already on
 * screen or shows it and, after its first layout, records where the popup's center sits (startLoc)
 * and its visible bounds (cbounds). calculatePopupLocation turns the selection's bounds in the
 * text layout into offsets from startLoc, putting the popup below the selection or at its top.
 * onTextUnselected dismisses it.
 */
package com.gallelio.model.quickaction;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallelio.R;
import com.gallelio.model.HighlightImpl;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.gallelio.view.ObservableTextView;
import com.gallelio.view.ReadingTextView;

public class PopupQuickAction implements ReadingTextView.SelectionChangeListener{
    /**
     * PopupWindow.update treats -1 for width or height as "keep the current size", so
     * repositioning never resizes the popup.
     */
    private static final int DEFAULT_HEIGHT = -1;
    private static final int DEFAULT_WIDTH = -1;
    private final Point currLoc;
    private final Point startLoc;
    /**
     * The popup content's visible bounds, measured after the first show; its height is used to
     * place the popup below a selection.
     */
    private final Rect cbounds;
    private ObservableTextView observableTextView;
    private final PopupWindow popupWindow;
    private ObservableTextView.SelectionTextProperties selection;

    public PopupQuickAction(ObservableTextView observableTextView) {
        this.currLoc = new Point();
        this.startLoc = new Point();
        this.cbounds = new Rect();
        this.observableTextView = observableTextView;
        // One item a highlight style, its name in the tag, and delete.
        ViewGroup content = (ViewGroup) LayoutInflater.from(observableTextView.getContext()).inflate(R.layout.quick_action, null);
        this.popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text view's context must be a FolioActivity, or this cast throws at construction.
        final FolioActivity folioActivity = (FolioActivity) observableTextView.getContext();
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View item) {
                    popupWindow.dismiss();
                    // The tag must match a HighlightStyle constant name exactly, since
                    // Enum.valueOf throws IllegalArgumentException otherwise; selection is
                    // whatever the latest onTextSelected stored.
                    folioActivity.addHighlight(observableTextView.addNewHighLight(selection,
                            HighlightImpl.HighlightStyle.valueOf((String) item.getTag())));
                }
            });
        }
        // A view holds a single click listener, so setting this after the loop makes it the one
        // the delete item keeps.
        content.findViewById(R.id.highlight_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View item) {
                popupWindow.dismiss();
                folioActivity.deleteHighlights(selection.getHighLightInfoToAskDeletion(), selection.getSelectedText());
            }
        });
    }

    @Override
    public void onTextSelected(ObservableTextView.SelectionTextProperties selectionTextProperties) {
        final View popupContent = this.popupWindow.getContentView();
        this.selection = selectionTextProperties;
        // The delete item is hidden when the selection overlaps no existing highlight, i.e. the
        // list is empty.
        popupContent.findViewById(R.id.highlight_delete).setVisibility(
                selectionTextProperties.getHighLightInfoToAskDeletion().isEmpty() ? View.GONE : View.VISIBLE);
        // When already showing, only the offset is recomputed, reusing the startLoc measured at
        // the first show.
        if (this.popupWindow.isShowing()) {
            Point ploc = calculatePopupLocation(this.observableTextView.getReadingTextView());
            this.popupWindow.update(ploc.x, ploc.y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }else{
            // The first show is at 0,0; the real position is set once the popup has been laid out.
            this.popupWindow.showAtLocation(this.observableTextView.getReadingTextView(), Gravity.TOP, 0, 0);
            onGlobalLayout(popupContent, new Runnable() {
                public void run() {
                    Rect cframe = new Rect();
                    int[] cloc = new int[2];
                    popupContent.getLocationOnScreen(cloc);
                    popupContent.getLocalVisibleRect(cbounds);
                    popupContent.getWindowVisibleDisplayFrame(cframe);
                    int scrollY = ((View) observableTextView.getReadingTextView().getParent()).getScrollY();
                    int[] tloc = new int[2];
                    observableTextView.getReadingTextView().getLocationInWindow(tloc);
                    int startX = cloc[0] + cbounds.centerX();
                    // The popup's on-screen center minus the text view's distance below the
                    // visible frame top and minus the parent's scroll. This gives where offset 0,0
                    // lands in the text layout's coordinates. Example: center 100, text view at
                    // window y 200, frame top 50, scroll 300 gives 100 - 150 - 300 = -350.
                    int startY = (cloc[1] + cbounds.centerY()) - (tloc[1] - cframe.top) - scrollY;
                    startLoc.set(startX, startY);
                    Point ploc = calculatePopupLocation(observableTextView.getReadingTextView());
                    popupWindow.update(ploc.x, ploc.y, DEFAULT_WIDTH, DEFAULT_HEIGHT);
                }
            });
        }
    }

    @Override
    public void onTextUnselected() {
        popupWindow.dismiss();
    }

    private Point calculatePopupLocation(TextView target) {
        int selStart = target.getSelectionStart();
        int selEnd = target.getSelectionEnd();

        // min/max puts the ends in order when the selection was dragged backwards, and max(0, ...)
        // lifts the -1 TextView reports with no selection to 0.
        final int start = Math.max(0, Math.min(selStart, selEnd));
        final int end = Math.max(0, Math.max(selStart, selEnd));

        RectF selBounds = new RectF();
        Path selection = new Path();
        target.getLayout().getSelectionPath(start, end, selection);
        selection.computeBounds(selBounds, true);

        int cx = this.startLoc.x;
        int cy = this.startLoc.y;
        int popupHeight = this.cbounds.height();
        int textPadding = target.getPaddingLeft();
        int topOffset = Math.round(selBounds.top - cy);
        int btmOffset = Math.round(selBounds.bottom - (cy - popupHeight));
        // Layout coordinates exclude the left padding, so it is added before taking the offset
        // from the popup's base center.
        int x = Math.round(selBounds.centerX() + textPadding - cx);
        // Example: cy 100, popup height 40, selection top 60 and bottom 90 gives y = 90 - (100 -
        // 40) = 30, below the selection. A selection with top 300 gives y = 300 - 100 = 200.
        int y = selBounds.top < cy ? btmOffset : topOffset;

        // The same Point is returned every call, so callers must use it before calling again.
        this.currLoc.set(x, y);
        return this.currLoc;
    }

    /**
     * Runs the runnable once, on the next global layout pass; the listener removes itself first so
     * later layouts do not repeat it.
     */
    public static void onGlobalLayout(final View view, final Runnable runnable) {
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
