/*
 * Stand-in for the OpenGL page-curl view (fi.harism.curl), which no registry here serves. It draws
 * no curl: it keeps the current index, turns it on a horizontal drag (right to left to the next
 * page, left to right to the previous one) in the frame that ends the turn, and draws the front
 * texture that its PageProvider gives for the current index.
 */
package fi.harism.curl;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * A plain View drawing one bitmap, unlike the library's CurlView, a GLSurfaceView that renders the
 * curl in OpenGL.
 */
public class CurlView extends View implements View.OnTouchListener {

    /**
     * Gives the pages to show: their count, and the textures of one index.
     */
    public interface PageProvider {
        int getPageCount();

        void updatePage(CurlPage page, int width, int height, int index);
    }

    private final CurlPage page = new CurlPage();
    private PageProvider pageProvider;
    private boolean allowLastPageCurl = true;
    private int currentIndex;
    private int turnIndex = -1;
    private float downX;

    public CurlView(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
        updatePage();
    }

    public void setAllowLastPageCurl(boolean allowLastPageCurl) {
        this.allowLastPageCurl = allowLastPageCurl;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        updatePage();
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * One frame: a finished turn changes the index here.
     */
    public void onDrawFrame() {
        if (turnIndex >= 0) {
            currentIndex = turnIndex;
            turnIndex = -1;
            updatePage();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent me) {
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            downX = me.getX();
        } else if (me.getAction() == MotionEvent.ACTION_UP && me.getX() != downX) {
            int index = currentIndex + (me.getX() < downX ? 1 : -1);
            int lastIndex = pageProvider.getPageCount() - (allowLastPageCurl ? 0 : 1);
            if (index >= 0 && index <= lastIndex) {
                turnIndex = index;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onDrawFrame();
                    }
                });
            }
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePage();
    }

    private void updatePage() {
        if (pageProvider != null && getWidth() > 0 && getHeight() > 0 && currentIndex < pageProvider.getPageCount()) {
            pageProvider.updatePage(page, getWidth(), getHeight(), currentIndex);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page.front != null) {
            canvas.drawBitmap(page.front, 0, 0, null);
        }
    }
}
