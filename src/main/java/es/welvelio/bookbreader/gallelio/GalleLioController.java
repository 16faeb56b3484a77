/*
 * Drives the single EPUB bundled as a raw resource. initReader opens it through BookBReader and
 * registers this object for highlight changes. preInitBook separately prepares an EpubManager for
 * the same resource, which getEpubManager then exposes. Each highlight change becomes a toast
 * whose message depends on the action type. A background routine reads highlight data from a JSON
 * asset with Jackson and passes the list to the reader to save. The context must be an Activity
 * that also implements MainMvpView.
 */
package es.welvelio.bookbreader.gallelio;

import android.app.Activity;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.gallelio.model.HighLight;
import com.gallelio.ui.base.OnSaveHighlight;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.gallelio.ui.folio.presenter.MainMvpView;
import com.gallelio.util.AppUtil;
import com.gallelio.util.EpubManager;
import com.gallelio.util.FileUtil;
import com.gallelio.util.OnHighlightListener;

import es.welvelio.bookbreader.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GalleLioController<T extends Activity & MainMvpView> implements OnHighlightListener {

    /**
     * The one book this controller works with; both initReader and preInitBook use it.
     */
    private int rawBook = R.raw.libro;
    private BookBReader galleLio;
    private T context;
    /**
     * Null until preInitBook runs.
     */
    EpubManager mEpubManager;

    public GalleLioController(T context){
        this.context = context;
    }

    public void initReader() {
        // Creates a new reader on each call. The listener is registered before openBook, so
        // highlight changes while reading reach onHighlight.
        galleLio = new BookBReader(context);
        galleLio.registerHighlightListener(this);
        galleLio.openBook(rawBook);
    }

    public void preInitBook() {
        // Derives the book's file name from the raw resource; the EpubManager is then built for
        // that same resource and initialised.
        String bookName = FileUtil.getEpubFilename(context, FolioActivity.EpubSourceType.RAW, null, rawBook);
        mEpubManager = new EpubManager(context, bookName, rawBook, null, FolioActivity.EpubSourceType.RAW);
        mEpubManager.init();
    }

    public EpubManager getEpubManager() {
        return mEpubManager;
    }


    private void getHighlightsAndSave() {
        // Runs on a new thread so that asset reading and JSON parsing stay off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ObjectMapper objectMapper = new ObjectMapper();
                ArrayList<HighLight> highLightList = null;
                try {
                    // If reading or parsing fails with an IOException, the error is printed and
                    // the list stays null, so nothing is saved.
                    highLightList = (ArrayList) objectMapper.readValue(loadAssetTextAsString("highlights/highlights_data.json"),
                            new TypeReference<List<HighlightData>>() {
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (highLightList != null) {
                    // The completion callback does nothing, and the thread ends after this call.
                    galleLio.saveReceivedHighLights(highLightList, new OnSaveHighlight() {
                        @Override
                        public void onFinished() {
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * @param name File path with extension which you want to load
     * @return String of file
     */
    private String loadAssetTextAsString(String name) {
        // Declared outside the try so finally can close it on both success and failure.
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));
            String str;
            // A newline is added before every line except the first, so there is no trailing
            // newline: the lines a and b become "a\nb". readLine strips terminators, so \r\n also
            // turns into \n.
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            // On failure it logs and falls through to return null.
            Log.e("HomeActivity", "Error opening asset " + name);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("HomeActivity", "Error closing asset " + name);
                }
            }
        }
        return null;
    }

    public void onDestroy() {
        // Only valid after initReader; before that, galleLio is null.
        galleLio.unregisterHighlightListener();
    }

    @Override
    public void onHighlight(HighLight highlight, HighLight.HighLightAction type) {
        // Stays empty for any action not listed, and the toast then shows empty text.
        String message = "";
        switch (type) {
            case NEW:
                message = context.getString(R.string.highlight_new);
                break;
            case DELETE:
                message = context.getString(R.string.highlight_delete);
                break;
            case MODIFY:
                message = context.getString(R.string.highlight_modify);
                break;
        }
        AppUtil.showToast(context, message);
    }

}
