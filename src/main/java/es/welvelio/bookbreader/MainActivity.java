package es.welvelio.bookbreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gallelio.ui.folio.presenter.MainMvpView;

import es.welvelio.bookbreader.gallelio.GalleLioController;

import org.readium.r2_streamer.model.publication.EpubPublication;

/**
 * The app's start: shows the bundled book's cover and opens the book in the reader when tapped.
 */
public class MainActivity extends Activity implements MainMvpView {

    private GalleLioController<MainActivity> galleLioController;
    private ImageView cover;
    private boolean readerOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cover = new ImageView(this);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerOpened = true;
                galleLioController.initReader();
            }
        });
        setContentView(cover);
        galleLioController = new GalleLioController<>(this);
        galleLioController.preInitBook();
    }

    @Override
    public void onLoadPublication(EpubPublication publication) {
        cover.setImageBitmap(galleLioController.getEpubManager().getCover(publication));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        galleLioController.getEpubManager().stop();
        // The controller's onDestroy is only valid once the reader was opened.
        if (readerOpened) {
            galleLioController.onDestroy();
        }
    }
}
