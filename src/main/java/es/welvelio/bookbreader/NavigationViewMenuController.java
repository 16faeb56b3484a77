package es.welvelio.bookbreader;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.gallelio.Config;
import com.gallelio.model.event.ReloadDataEvent;
import com.gallelio.util.AppUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The reader's drawer menu. Its night-mode item flips night mode in the saved config and posts
 * ReloadDataEvent with the new config.
 */
public class NavigationViewMenuController<T extends Activity> implements NavigationView.OnNavigationItemSelectedListener {

    private final T activity;
    private final DrawerLayout drawer;
    private final NavigationView navigationView;

    public NavigationViewMenuController(T activity, DrawerLayout drawer, NavigationView navigationView) {
        this.activity = activity;
        this.drawer = drawer;
        this.navigationView = navigationView;
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.nav_night_mode) {
            Config config = AppUtil.getSavedConfig(activity);
            config.setNightMode(!config.isNightMode());
            AppUtil.saveConfig(activity, config);
            EventBus.getDefault().post(new ReloadDataEvent(config));
        }
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void changeNightMode(boolean nightMode) {
        navigationView.setBackgroundColor(nightMode ? Config.COLORBACKGROUND_NIGHTMODE_ON : Config.COLORBACKGROUND_NIGHTMODE_OFF);
        navigationView.setItemTextColor(ColorStateList.valueOf(nightMode ? Config.COLORFONT_NIGHTMODE_ON : Config.COLORFONT_NIGHTMODE_OFF));
    }
}
