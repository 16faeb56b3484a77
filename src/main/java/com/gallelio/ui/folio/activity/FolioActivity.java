package com.gallelio.ui.folio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelio.Config;
import com.gallelio.Constants;
import com.gallelio.R;
import com.gallelio.model.HighLight;
import com.gallelio.model.HighlightImpl;
import com.gallelio.model.event.ReloadDataEvent;
import com.gallelio.model.quickaction.PopupQuickAction;
import com.gallelio.ui.base.HtmlTask;
import com.gallelio.ui.folio.fragment.ReaderCallBack;
import com.gallelio.ui.folio.presenter.MainMvpView;
import com.gallelio.util.AppUtil;
import com.gallelio.util.EpubManager;
import com.gallelio.util.FileUtil;
import com.gallelio.util.GalleLio;
import com.gallelio.util.HighlightUtil;
import com.gallelio.view.ObservableTextView;
import com.gallelio.view.ObservableWebView;

import es.welvelio.bookbreader.PaginationUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.r2_streamer.model.publication.EpubPublication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The reader: serves the book given in the intent, paginates all its chapters and shows one
 * chapter at a time, with the highlights saved for it.
 */
public class FolioActivity extends Activity implements MainMvpView, ReaderCallBack, ObservableWebView.ToolBarListener {

    public enum EpubSourceType {
        RAW
    }

    public static final String INTENT_EPUB_RAW_ID = "com.gallelio.epub_raw_id";
    public static final String INTENT_EPUB_SOURCE_TYPE = "com.gallelio.epub_source_type";

    private static final String TAG = "FolioActivity";

    private EpubManager<FolioActivity> mEpubManager;
    private String mBookName;
    private List<EpubPublication.Link> mSpine;
    private int mChapter;
    private ObservableTextView mChapterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folio_activity);
        configDrawerLayoutButtons();
        int rawId = getIntent().getIntExtra(INTENT_EPUB_RAW_ID, 0);
        EpubSourceType sourceType = (EpubSourceType) getIntent().getSerializableExtra(INTENT_EPUB_SOURCE_TYPE);
        mBookName = FileUtil.getEpubFilename(this, sourceType, null, rawId);
        mEpubManager = new EpubManager<>(this, mBookName, rawId, null, sourceType);
        mEpubManager.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A subclass may have registered itself already, and registering twice throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEpubManager.stop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The base reader has no drawer; a subclass wires its buttons here.
     */
    protected void configDrawerLayoutButtons() {
    }

    public Config getCurrentConfig() {
        return AppUtil.getSavedConfig(this);
    }

    @Override
    public void onLoadPublication(EpubPublication publication) {
        mSpine = publication.spines;
        showChapter(0);
    }

    private void showChapter(int chapter) {
        mChapter = chapter;
        ViewGroup container = (ViewGroup) findViewById(R.id.chapterContainer);
        container.removeAllViews();
        mChapterView = (ObservableTextView) getLayoutInflater().inflate(R.layout.folio_page, container, false);
        container.addView(mChapterView);
        mChapterView.init(this, this, new PopupQuickAction(mChapterView), chapter);
        mChapterView.loadRangy(HighlightUtil.getSavedRangy(this, chapter));
    }

    /**
     * Shows the next (1) or previous (-1) chapter, when there is one.
     */
    public void advanceChapter(int increment) {
        int chapter = mChapter + increment;
        if (chapter >= 0 && chapter < mSpine.size()) {
            showChapter(chapter);
        }
    }

    @Override
    public void requestPagination() {
        EventBus.getDefault().post(new PaginationUtil.PaginationRequestEvent(mChapterView.getReadingTextView()));
    }

    /**
     * Paginates every chapter again when the text view or the font changed since the last time,
     * or when forced. A pagination that is still running ends with its own PaginationFinishEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaginationRequest(PaginationUtil.PaginationRequestEvent event) {
        final TextView textView = event.getTextView();
        final PaginationUtil.PaginationConfig config = new PaginationUtil.PaginationConfig(textView, getCurrentConfig());
        final HashMap<Integer, HtmlTask> tasks = PaginationUtil.getPaginationTaskMap();
        if (!tasks.isEmpty()) {
            return;
        }
        PaginationUtil.PaginationConfig lastConfig = PaginationUtil.getLastPaginationConfig();
        if (!event.isForced() && lastConfig != null && config.equals(lastConfig)) {
            EventBus.getDefault().post(new PaginationUtil.PaginationFinishEvent(false));
            return;
        }
        for (int i = 0; i < mSpine.size(); i++) {
            final int chapter = i;
            HtmlTask task = new HtmlTask(new HtmlTask.HtmlTaskCallback() {
                @Override
                public void onReceiveHtml(String html) {
                    PaginationUtil.buildPagination(chapter, PaginationUtil.getFromHTML(html), textView);
                    tasks.remove(chapter);
                    if (tasks.isEmpty()) {
                        PaginationUtil.reindex();
                        PaginationUtil.setLastPaginationConfig(config);
                        EventBus.getDefault().post(new PaginationUtil.PaginationFinishEvent(true));
                    }
                }
            });
            tasks.put(chapter, task);
            task.execute(Constants.getLOCALHOST() + mBookName + "/" + mSpine.get(i).href);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaginationFinish(PaginationUtil.PaginationFinishEvent event) {
        mChapterView.update();
        mChapterView.onChapterSelected();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReloadData(ReloadDataEvent event) {
        if (mChapterView != null) {
            mChapterView.changeNightMode(event.getNewConfig().isNightMode());
        }
    }

    @Override
    public void updatePagesInfo(int pageNumber, int currentItem, int itemVisible, int numberOfPages) {
        ((TextView) findViewById(R.id.pageInfo)).setText((currentItem + pageNumber + 1) + " / " + numberOfPages);
    }

    @Override
    public void showToolBarIfNotVisible() {
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideToolBarIfVisible() {
        findViewById(R.id.toolbar).setVisibility(View.INVISIBLE);
    }

    /**
     * Saves the highlight that ObservableTextView.addNewHighLight returned as JSON with the
     * chapter's others, shows it and reports it as NEW.
     */
    public void addHighlight(String json) {
        try {
            JSONObject highlight = new JSONObject(json);
            String rangy = highlight.getString("rangy");
            String entry = rangy.substring(rangy.lastIndexOf('|') + 1);
            saveHighlights(HighlightUtil.getSavedRangy(this, mChapter) + "|" + entry);
            GalleLio.onHighlight(new HighlightImpl(mChapter, highlight.getString("content"), entry,
                    highlight.getString("color")), HighLight.HighLightAction.NEW);
        } catch (JSONException e) {
            Log.e(TAG, "Unreadable highlight " + json, e);
        }
    }

    /**
     * Takes the highlights out of the chapter's saved ones and reports each as DELETE.
     */
    public void deleteHighlights(List<ObservableTextView.HighlightInfo> highlights, CharSequence content) {
        List<String> deleted = new ArrayList<>();
        for (ObservableTextView.HighlightInfo highlight : highlights) {
            deleted.add(highlight.getRangy());
        }
        StringBuilder kept = new StringBuilder();
        for (String entry : HighlightUtil.getSavedRangy(this, mChapter).split("\\|")) {
            if (!entry.isEmpty() && !deleted.contains(entry)) {
                kept.append('|').append(entry);
            }
        }
        saveHighlights(kept.toString());
        for (ObservableTextView.HighlightInfo highlight : highlights) {
            GalleLio.onHighlight(new HighlightImpl(mChapter, content.toString(), highlight.getRangy(),
                    HighlightImpl.HighlightStyle.classForStyle(highlight.getClaseHighligth())), HighLight.HighLightAction.DELETE);
        }
    }

    private void saveHighlights(String rangy) {
        HighlightUtil.saveRangy(this, mChapter, rangy);
        mChapterView.loadRangy(rangy);
        mChapterView.update();
    }
}
