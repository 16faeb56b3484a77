package es.welvelio.bookbreader.gallelio;

import com.gallelio.model.HighlightImpl;

/**
 * A highlight as the app's data files hold it, read with Jackson.
 */
public class HighlightData extends HighlightImpl {
}
