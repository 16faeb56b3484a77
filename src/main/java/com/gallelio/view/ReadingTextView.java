package com.gallelio.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The page's text. Its listener hears of selections from ObservableTextView and of their clearing
 * from here.
 */
public class ReadingTextView extends StyleableTextView {

    public interface SelectionChangeListener {
        void onTextSelected(ObservableTextView.SelectionTextProperties selectionTextProperties);

        void onTextUnselected();
    }

    private SelectionChangeListener selectionChangeListener;

    public ReadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectionChangeListener(SelectionChangeListener selectionChangeListener) {
        this.selectionChangeListener = selectionChangeListener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selStart == selEnd && selectionChangeListener != null) {
            selectionChangeListener.onTextUnselected();
        }
    }
}
