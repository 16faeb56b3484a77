/*
 * Reader screen built on the library's FolioActivity, using its own layout with a navigation
 * drawer and an ad banner. onCreate binds views, creates the drawer menu controller, starts the
 * banner refresh, applies the saved night-mode setting and registers on the EventBus. onDestroy
 * unregisters from the bus and stops the refresh executor. ReloadDataEvent deliveries reapply
 * night mode to the banner background and the drawer menu. The Back key closes an open drawer, and
 * a menu button opens it.
 */
package es.welvelio.bookbreader.gallelio;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallelio.Config;
import com.gallelio.model.event.ReloadDataEvent;
import com.gallelio.ui.folio.activity.FolioActivity;
import com.gallelio.util.AppUtil;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import es.welvelio.bookbreader.NavigationViewMenuController;
import es.welvelio.bookbreader.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.readium.r2_streamer.model.publication.EpubPublication;

public class GalleLioActivity extends FolioActivity {

    /**
     * Created in code by adMobRefresh rather than taken from the layout.
     */
    AdView banner;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.adViewLayout)
    RelativeLayout bannerLayout;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    NavigationViewMenuController navigationViewMenuController;
    /**
     * Created in adMobRefresh; onDestroy assumes it exists because onCreate calls that method.
     */
    ScheduledExecutorService scheduleTaskExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills drawer, bannerLayout and navigationView. The calls below use these fields, so
        // binding has to come first.
        ButterKnife.bind(this);
        navigationViewMenuController = new NavigationViewMenuController<>(this, drawer, navigationView);
        adMobRefresh();
        // Applies the stored night-mode flag at start; later changes arrive through reload.
        changeNightMode(AppUtil.getSavedConfig(this).isNightMode());
        // Registered last, once the views and controller that reload touches exist.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering events to a destroyed activity, and the banner's reloads.
        EventBus.getDefault().unregister(this);
        scheduleTaskExecutor.shutdownNow();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Ignores the requested layout id and always inflates activity_reader, which holds the
        // drawer, the banner area and the menu button.
        super.setContentView(R.layout.activity_reader);
    }

    @Override
    public void onBackPressed() {
        // Looks the drawer up by the same id as the bound drawer field.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // While the drawer is open, Back only closes it; otherwise the base class handles Back as
        // usual.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * MAIN thread mode is required because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reload(ReloadDataEvent reloadDataEvent) {
        changeNightMode(reloadDataEvent.getNewConfig().isNightMode());
    }

    private void changeNightMode(boolean nightmode) {
        // Uses the library's Config colours so the banner strip matches the reading background.
        bannerLayout.setBackgroundColor(nightmode ? Config.COLORBACKGROUND_NIGHTMODE_ON : Config.COLORBACKGROUND_NIGHTMODE_OFF);
        navigationViewMenuController.changeNightMode(nightmode);
    }

    @Override
    public void onLoadPublication(EpubPublication publication) {
        super.onLoadPublication(publication);
    }

    public void adMobRefresh() {
        // Each call adds a new AdView and creates a new executor, so it is meant to run once per
        // onCreate.
        banner = new AdView(this);
        banner.setAdUnitId(getString(R.string.banner_id));
        banner.setAdSize(AdSize.BANNER);
        banner.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bannerLayout.addView(banner);
        // Reload the banner ad every 60 seconds
        scheduleTaskExecutor = Executors.newScheduledThreadPool(5);
        // With an initial delay of 0 the first ad loads at once. The fixed rate then repeats the
        // request until shutdownNow in onDestroy. Pool threads only post to the UI thread, because
        // loadAd acts on a view.
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        banner.loadAd(adRequest);
                    }
                });

            }
        }, 0, 60, TimeUnit.SECONDS);

    }

    @Override
    protected void configDrawerLayoutButtons() {
        super.configDrawerLayoutButtons();
        // The base class sets up its buttons first. btn_menu comes from activity_reader and opens
        // the drawer from the left, the same side that onBackPressed checks as START in
        // left-to-right layouts.
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.LEFT);
            }
        });
    }

}
