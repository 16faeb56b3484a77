/*
 * Page turner that lays a page-curl view over the reader and fills its pages with screenshots of
 * the reading view. For each page the curl view requests, updatePage moves the reader to that
 * index through the callback and renders a front texture and a tinted back texture. It then moves
 * the reader back to its current page. setPageCallback calls setPage directly on the main thread
 * and posts it otherwise, in which case rendering is repeated after the post. FolioCurlView holds
 * touches back from the curl until a scroll starts, toggles the menu or lock on taps and changes
 * chapter on flings at the first or last page.
 */
package com.gallelio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.gallelio.Config;
import com.gallelio.util.AppUtil;
import com.gallelio.util.ImageUtil;

import fi.harism.curl.CurlPage;
import fi.harism.curl.CurlView;

public class CurlViewTurner implements PageTurner, CurlView.PageProvider{

    private Bitmap bitmap;

    private FolioCurlView curlView;
    private boolean initialized;

    private CurlViewTurnerCallBack curlViewTurnerCallBack;

    public CurlViewTurner(final CurlViewTurnerCallBack curlViewTurnerCallBack){
        this.curlViewTurnerCallBack = curlViewTurnerCallBack;

        curlView = new FolioCurlView(curlViewTurnerCallBack.getContext());
        curlView.setPageProvider(this);
        curlView.setBackgroundColor(AppUtil.getSavedConfig(curlViewTurnerCallBack.getContext()).getBackgroundColor());
        curlView.setAllowLastPageCurl(false);
    }

    @Override
    public View getViewToOverlap() {
        return curlView;
    }

    @Override
    public void setPage(int index) {
        curlView.setCurrentIndex(index);
    }

    @Override
    public int getPageCount() {
        return curlViewTurnerCallBack.getPagesCount();
    }

    // Bitmap provider.
    @Override
    public void updatePage(final CurlPage page, final int width, final int height, final int index) {

        final int currentPage = curlViewTurnerCallBack.getCurrentPage();

        // Off the main thread the page change is only posted, so this first screenshot may still
        // show the old page.
        boolean setPagePosted = setPageCallback(index);
        final int colorBack;
        final float brightnessBack;
        if(AppUtil.getSavedConfig(curlViewTurnerCallBack.getContext()).isNightMode()){
            colorBack = Config.COLORBACKGROUND_NIGHTMODE_ON;
            // A negative brightness shift darkens the back side in night mode; a positive one
            // lightens it in day mode.
            brightnessBack = -70f;
        }else{
            colorBack = Config.COLORBACKGROUND_NIGHTMODE_OFF;
            brightnessBack = 170f;
        }

        generaBitMaps(page,width,height,colorBack,brightnessBack);

        // Posted after the page change, and posts on one queue run in order, so this render sees
        // the requested page.
        if(setPagePosted) {
            curlView.post(new Runnable() {
                @Override
                public void run() {
                    generaBitMaps(page, width, height,colorBack,brightnessBack);
                }
            });
        }

        // Rendering moved the reader to index, so it is put back on the page it showed before.
        setPageCallback(currentPage);
    }

    private void generaBitMaps(CurlPage page,int width,int height,int colorBack,float brightnessBack){

        final Bitmap b = ImageUtil.printInCanvas(width, height, curlViewTurnerCallBack.getViewForScreenshot(),colorBack);
        // The front is a plain copy of the screenshot; the back is built from a second copy so the
        // front is left unchanged.
        final Bitmap front = Bitmap.createBitmap(b);

        Bitmap aux = Bitmap.createBitmap(b);

        // Black for the night-mode shift (brightnessBack < 0), white otherwise; changeColor is
        // applied with colorBack and colorAux in opposite orders before and after the brightness
        // change.
        final int colorAux = brightnessBack < 0 ? Color.BLACK : Color.WHITE;
        ImageUtil.changeColor(aux,colorBack,colorAux);
        final Bitmap back = ImageUtil.changeBitmapContrastBrightness(aux,1f,brightnessBack);
        ImageUtil.changeColor(back,colorAux,colorBack);

        page.setTexture(front, CurlPage.SIDE_FRONT);
        page.setTexture(back, CurlPage.SIDE_BACK);
    }

    private boolean setPageCallback(final int index){
        boolean setPagePosted = false;
        // True only on the UI thread, where setPage can run at once.
        if(Looper.getMainLooper().getThread() == Thread.currentThread()){
            curlViewTurnerCallBack.setPage(index);
        }else {
            setPagePosted = true;
            curlView.post(new Runnable() {
                @Override
                public void run() {
                    getCurlViewTurnerCallBack().setPage(index);
                }
            });
        }
        return setPagePosted;
    }

    public CurlViewTurnerCallBack getCurlViewTurnerCallBack() {
        return curlViewTurnerCallBack;
    }


    public class FolioCurlView extends CurlView {

        /**
         * Copy of the gesture's ACTION_DOWN, held until the gesture is known to be a scroll and
         * then replayed to the curl.
         */
        MotionEvent savedMeDown;
        MotionEvent meDown;
        boolean activaCurl;

        public FolioCurlView(Context c) {
            super(c);
        }

        Runnable mLongPressed = new Runnable() {
            public void run() {
                activaCurl = true;
            }
        };

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            super.surfaceCreated(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            super.surfaceDestroyed(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            super.surfaceChanged(holder, format, w, h);
        }

        @Override
        public void onDrawFrame() {
            int indexInicial = curlView.getCurrentIndex();
            super.onDrawFrame();
            int indexFinal = curlView.getCurrentIndex();
            // The index changes only when drawing completed a curl, and only then is the reader
            // moved to the new page.
            if (indexFinal != indexInicial) {
                setPageCallback(indexFinal);
            }
        }

        private GestureDetector gestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
            // Thresholds in pixels and pixels per second: a fling counts only with under 250 px of
            // vertical drift, over 120 px of horizontal travel and over 100 px/s horizontal speed.
            private static final int SWIPE_MAX_OFF_PATH = 250;
            private static final int SWIPE_MIN_DISTANCE = 120;
            private static final int SWIPE_THRESHOLD_VELOCITY = 100;

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                curlViewTurnerCallBack.toggleLockedCurlView();

                return super.onDoubleTap(e);
            }

            public boolean onSingleTapUp(MotionEvent ev) {
                // GestureDetector calls this on every tap-up, including the first tap of a double
                // tap.
                curlViewTurnerCallBack.hideOrShowMenu();
                return super.onSingleTapUp(ev);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Opens the gate in onTouch so the rest of the gesture reaches the curl view.
                pasarPagina = true;

                return super.onScroll(e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                                   float velocityX, float velocityY) {
                try {
                    if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                        return false;

                    // right to left swipe on the last page
                    if (getCurrentIndex() == getPageCount() - 1
                            && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                        // Example: on the last page, a finger moving from x 600 to x 400 (200 >
                        // 120) at velocityX -800 moves to the next chapter.
                        curlViewTurnerCallBack.incrementChapter(1);
                    } else if (getCurrentIndex() == 0
                            && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                            && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                        curlViewTurnerCallBack.incrementChapter(-1);
                    }

                } catch (Exception e) {
                }

                return false;
            }
            @Override
            public void onShowPress(MotionEvent e) {
                super.onShowPress(e);
            }
        });

        private boolean pasarPagina = false;

        @Override
        public boolean onTouch(View view, MotionEvent me) {

            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                // The event is copied because the framework reuses MotionEvent objects after
                // dispatch. A copy that was never replayed is recycled first.
                if (savedMeDown != null) {
                    savedMeDown.recycle();
                }
                savedMeDown = MotionEvent.obtain(me);
            }

            gestureDetector.onTouchEvent(me);

            if (pasarPagina) {
                if(savedMeDown != null) {
                    curlViewTurnerCallBack.hideMenu();
                    // The saved down is replayed first so the curl starts where the finger first
                    // touched; it is then recycled and cleared so it is replayed once per gesture.
                    super.onTouch(view, savedMeDown);
                    savedMeDown.recycle();
                }
                savedMeDown = null;
                super.onTouch(view, me);
            }

            if (me.getAction() == MotionEvent.ACTION_UP) {
                // Closed on finger up, so each new gesture starts held back until it scrolls.
                pasarPagina = false;
            }

            return true;
        }
    }
}
