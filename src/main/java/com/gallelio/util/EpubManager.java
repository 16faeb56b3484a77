/*
 * Starts a local EPUB server for one book and asks a MainPresenter to parse the manifest it
 * serves. init takes a starting port from the activity's intent, initServer tries successive
 * ports, and the port that worked is stored in Constants before the manifest URL is built from the
 * localhost base and the file name. The book is copied or loaded and registered under "/" plus the
 * file name only when the server instance was not already running. getCover reads from the
 * container initServer sets, so it needs init to have run first; stop halts the server if one was
 * obtained.
 */
package com.gallelio.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.gallelio.Constants;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.gallelio.ui.folio.presenter.MainMvpView;
import com.gallelio.ui.folio.presenter.MainPresenter;

import java.io.IOException;
import java.io.InputStream;

import org.readium.r2_streamer.model.container.EpubContainer;
import org.readium.r2_streamer.model.publication.EpubPublication;
import org.readium.r2_streamer.server.EpubServer;
import org.readium.r2_streamer.server.EpubServerSingleton;

public class EpubManager<T extends Activity & MainMvpView>{

    private static final String TAG = "EpubManager";

    private EpubServer mEpubServer;
    private EpubContainer mEpubContainer;

    private final T context;
    private final String mEpubFileName;
    private final int mEpubRawId;
    private final String mEpubFilePath;
    private final FolioActivity.EpubSourceType mEpubSourceType;

    public EpubManager(T context, String mEpubFileName, int mEpubRawId, String mEpubFilePath, FolioActivity.EpubSourceType mEpubSourceType) {
        this.context = context;
        this.mEpubFileName = mEpubFileName;
        this.mEpubRawId = mEpubRawId;
        this.mEpubFilePath = mEpubFilePath;
        this.mEpubSourceType = mEpubSourceType;
    }

    public void init() {
        try {
            // The "port" extra, falling back to the value currently held in Constants.
            int portNumber = context.getIntent().getIntExtra("port", Constants.getPortNumber());
            portNumber = initServer(portNumber);
            // Stored so later readers of Constants get the port that actually started.
            Constants.setPortNumber(portNumber);
            String urlString = Constants.getLOCALHOST() + mEpubFileName + "/manifest";
            MainPresenter presenter = new MainPresenter(context);
            presenter.parseManifest(urlString);
        } catch (IOException e) {
            Log.e(TAG, "initBook failed", e);
        }
    }

    private int initServer(int portNumber) throws IOException {
        int returnPortNumber = portNumber;
        // 150 ports are tried; starting at 8080 the loop covers 8080 to 8229.
        final int finishPortNumber = portNumber + 150;

        // Try to run the server from port til 150 times
        for (int i = portNumber; i < finishPortNumber; i++) {
            try {
                returnPortNumber = i;
                // The port is recorded before the attempt, so after the break it holds the one
                // that succeeded.
                mEpubServer = EpubServerSingleton.getEpubServerInstance(returnPortNumber);

                // Start the server
                if (!mEpubServer.isAlive()) {
                    mEpubServer.start();

                    final String internalEpubPath = FileUtil.saveEpubFileAndLoadLazyBook(
                            context,
                            mEpubSourceType,
                            mEpubFilePath,
                            mEpubRawId,
                            mEpubFileName);

                    mEpubContainer = new EpubContainer(internalEpubPath);
                    mEpubServer.addEpub(mEpubContainer, "/" + mEpubFileName);
                }

                break;
            } catch (Throwable e) {
                EpubServerSingleton.resetServerInstance();
                if(returnPortNumber == finishPortNumber - 1){
                    throw new RuntimeException("No se ha podido iniciar el servidor");
                }
            }
        }

        return returnPortNumber;
    }

    public void stop(){
        if(mEpubServer != null){
            mEpubServer.stop();
        }
    }

    public Bitmap getCover(EpubPublication publication){
        // The cover is read from the href of the publication's cover link inside the container.
        InputStream stream = mEpubContainer.rawDataInputStream(publication.coverLink.href);
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }
}
