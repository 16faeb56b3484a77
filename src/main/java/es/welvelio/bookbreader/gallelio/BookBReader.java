package es.welvelio.bookbreader.gallelio;

import android.content.Context;

import com.gallelio.util.GalleLio;

/**
 * Class for providing methods to open epub books.
 */
public class BookBReader extends GalleLio {

    public BookBReader(Context context) {
        super(context);
    }

    /**
     * Makes the base reader start this app's GalleLioActivity.
     */
    @Override
    public Class<?> getFolioActivityClass() {
        return GalleLioActivity.class;
    }
}
