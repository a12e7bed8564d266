/*
 * Shows the control screen for one profile, chosen by an id in the launching intent. It loads that
 * profile, publishes it to MicraApp as the current model, sizes the tab ring and control pager
 * from a freshly built ControlViewGroupHelper, and builds two linked page layers. A
 * CurvedTabLayout and the MultiLayersPager keep each other's selected position in step. On resume
 * it may send a READ_SETTINGS SMS to the profile's phone number. Any state or configuration change
 * of the profile recreates the whole activity so that every view reads the new data.
 * SmsReceiver.appHide is cleared while the screen is in front and set when it leaves.
 */
package pl.bralelix.android.micracontrol.mainview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.bralelix.android.micracontrol.ConfigTask;
import pl.bralelix.android.micracontrol.DisplayUtil;
import pl.bralelix.android.micracontrol.Log;
import pl.bralelix.android.micracontrol.Output;
import pl.bralelix.android.micracontrol.Profile;
import pl.bralelix.android.micracontrol.ProfileStore;
import pl.bralelix.android.micracontrol.ProfilesHelper;
import pl.bralelix.android.micracontrol.ProgressInfo;
import pl.bralelix.android.micracontrol.R;
import pl.bralelix.android.micracontrol.SmsHelper;
import pl.bralelix.android.micracontrol.SmsReceiver;
import pl.bralelix.android.micracontrol.SmsSender;
import pl.bralelix.android.micracontrol.ToolbarHelper;
import pl.bralelix.android.micracontrol.application.MicraApp;
import pl.bralelix.android.micracontrol.tabs.CurvedTabLayout;
import pl.bralelix.android.micracontrol.tabs.MultiLayersPager;
import pl.bralelix.android.micracontrol.tabs.Page;
import pl.bralelix.android.micracontrol.tabs.TabPage;

/**
 * Główna aktywność - ekran sterowania
 */
public class MainActivity extends AppCompatActivity {

    private final static String TAG = MainActivity.class.getSimpleName();

    private static final String PAGE_STATE_BAR = "pageStateBar";

    private static final String PAGE_NO_STATE_BAR = "pageNoStateBar";

    private MultiLayersPager multiLayersPager;

    private CurvedTabLayout tabLayout;

    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens under seven inches are locked to portrait, which keeps the control area taller
        // than wide as ControlViewGroupHelper requires.
        if (DisplayUtil.getInches(this) < 7) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // Without extras there is no profile id, so the activity closes before any layout or
            // listener is set up, and profile stays null.
            finish();
            return;
        }
        ProfileStore profileStore = ProfileStore.getDefault(this);
        profile = profileStore.find(extras.getInt(Profile.PARAM_PROFILE));
        MicraApp application = (MicraApp) getApplication();
        // Published before the layout and pages are built, so presenters handed out by MicraApp
        // during fragment setup receive this profile.
        application.setControlPanelModel(profile);
        setContentView(R.layout.activity_main);
        Toolbar mainToolbar = findViewById(R.id.toolbar);
        ToolbarHelper.prepare(mainToolbar, this);
        initPages();
        profile.addPropertyChangeListener(propertyChangeListener);
    }

    private void initPages() {
        MicraApp application = (MicraApp) getApplication();
        // A new helper is built on each onCreate, so a recreated activity measures the display
        // again. MicraApp keeps it for other views that ask for it.
        ControlViewGroupHelper controlViewGroupHelper = application.getNewControlViewGroupHelper(this);
        final ControlViewGroupHelper.TabButtonsAndRings tabButtonsAndRings = controlViewGroupHelper.getTabButtonsAndRings();
        final ViewPager controlPager = findViewById(R.id.controlPager);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) controlPager.getLayoutParams();
        // Only the horizontal margins change. sideMargin is negative when the ring view is wider
        // than the screen, which lets the pager extend past both edges like the tab ring.
        layoutParams.setMargins(tabButtonsAndRings.getSideMarginPx(), layoutParams.topMargin, tabButtonsAndRings.getSideMarginPx(), layoutParams.bottomMargin);
        initTabLayout(tabButtonsAndRings);
        final ViewPager stateBarPager = findViewById(R.id.stateBarPager);
        initPages(controlPager, stateBarPager);
    }

    private void initTabLayout(ControlViewGroupHelper.TabButtonsAndRings tabButtonsAndRings) {
        tabLayout = findViewById(R.id.tabLayout);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.width = tabButtonsAndRings.getWidth();
        layoutParams.setMargins(tabButtonsAndRings.getSideMarginPx(), layoutParams.topMargin, tabButtonsAndRings.getSideMarginPx(), layoutParams.bottomMargin);
        // The ring and tab button sizes all come from the same scale factor, so they match the
        // pager laid out just before.
        tabLayout.setRadiusPx(tabButtonsAndRings.getBiggerRingRadiusPx());
        tabLayout.setBaseBottomPaddingPx(tabButtonsAndRings.getTabButtonsBaseBottomPaddingPx());
        tabLayout.setTabButtonBorderPaddingPx(tabButtonsAndRings.getTabButtonsBaseBorderPaddingPx());
        tabLayout.setTabButtonRadiusPx(tabButtonsAndRings.getTabButtonRadiusPx());
        tabLayout.setTabButtonOutlinePx(tabButtonsAndRings.getTabButtonOutlinePx());
    }

    private void initPages(ViewPager controlPager, ViewPager stateBarPager) {
        // Layer 0 holds the state-bar pages and layer 1 the control pages, the same order in which
        // stateBarPager and controlPager are passed below.
        List<List<? extends Page>> layersPages = new ArrayList<>(2);
        layersPages.add(getStatePages());
        List<TabPage> controlPages = getControlPages();
        layersPages.add(controlPages);
        // Tab buttons are built from the same list as the control layer, so each tab index matches
        // its page index. The two position listeners below rely on this.
        tabLayout.setTabButtonSpecList(controlPages);
        multiLayersPager = new MultiLayersPager(getSupportFragmentManager(), layersPages, stateBarPager, controlPager);
        stateBarPager.setOnTouchListener(multiLayersPager);
        // This forms a two-way link: a tab change moves the pager, and a selected page highlights
        // its tab.
        tabLayout.addOnTabChangeListener(multiLayersPager::setPosition);
        multiLayersPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private List<TabPage> getControlPages() {
        List<TabPage> list = new ArrayList<>(3);
        Bundle arguments = new Bundle();
        // Each page gets its own Bundle holding the profile id, so later puts cannot leak into an
        // earlier page's arguments.
        arguments.putInt(PartitionsFragment.Args.PROFILE_ID, profile.getId());
        list.add(new TabPage("partitions", PartitionsFragment.class, arguments,
                ProfilesHelper.getIconRes(profile.getImageType(), ProfilesHelper.ImageUsage.TAB), PAGE_STATE_BAR));
        arguments = new Bundle();
        arguments.putInt(OutputsFragment.Args.PROFILE_ID, profile.getId());
        list.add(new TabPage("outputs", OutputsFragment.class, arguments,
                R.drawable.outputs, areOutputsUsed(), PAGE_STATE_BAR));
        arguments = new Bundle();
        arguments.putInt(ZonesFragment.Args.PROFILE_ID, profile.getId());
        list.add(new TabPage("zones", ZonesFragment.class, arguments,
                R.drawable.zones, PAGE_NO_STATE_BAR));
        return list;
    }

    private List<Page> getStatePages() {
        List<Page> list = new ArrayList<>(2);
        // The state page receives the activity's own extras, which carry the profile id. The other
        // state page is an empty plain Fragment.
        list.add(new Page(PAGE_STATE_BAR, StateFragment.class, getIntent().getExtras()));
        list.add(new Page(PAGE_NO_STATE_BAR, Fragment.class, null));
        return list;
    }

    @Override
    protected void onStart() {
        Log.i(MainActivity.class.getName(), "onStart");
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh_menu, menu);
        try {
            // move the action menu view to the end of the toolbar, centered vertically
            Field mCallbackField = menu.getClass().getDeclaredField("mCallback");
            mCallbackField.setAccessible(true);
            final MenuBuilder.Callback mCallback = (MenuBuilder.Callback) mCallbackField.get(menu);
            final Field outerField = mCallback.getClass().getDeclaredField("this$0");
            outerField.setAccessible(true);
            ActionMenuView actionMenuView = (ActionMenuView) outerField.get(mCallback);
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) actionMenuView.getLayoutParams();
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.refresh) {
            // Only the refresh item is handled here; other items go to the superclass.
            SmsHelper.refreshState(this, profile);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        Log.i(MainActivity.class.getName(), "onResume");
        super.onResume();
        // ustawienie informacji, że nowe wiadomości mogą być od razu zauważone
        SmsReceiver.appHide = false;
        ProgressInfo.recovery(this);
        // obsługa pierwszego uruchomienia połączenia ze sterownikiem
        if (ProgressInfo.isShown() || !profile.isFirstRun()) {
            Log.i(MainActivity.class.getName(), "to nie jest pierwsze uruchomienie");
        } else {
            Log.i(MainActivity.class.getName(), "to jest pierwsze uruchomienie - nalezy pobrac konfiguracje");
            // Reached only for a first-run profile while ProgressInfo shows nothing, so no second
            // READ_SETTINGS request is sent while progress is already displayed.
            SmsSender.sendSMS(this, profile.getPhoneNumber(), getString(R.string.Pobieranie_konfiguracji), "READ_SETTINGS", new ConfigTask(this, profile));
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        multiLayersPager.invalidateCurrentItems();
    }

    @Override
    protected void onRestart() {
        Log.i(MainActivity.class.getName(), "onRestart");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        Log.i(MainActivity.class.getName(), "onPause");
        super.onPause();
        // ustawienie informacji, że następna wiadomość nie może być zauważona
        // bo aktywność ukryta z backgroundu jest jeszcze chwile przetwarzana
        SmsReceiver.appHide = true;
    }

    @Override
    protected void onStop() {
        Log.i(MainActivity.class.getName(), "onStop");
        super.onStop();
        // Set in onStop as well as onPause, so the flag ends up true however the screen is left.
        SmsReceiver.appHide = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate adds the listener only when it found the profile.
        if (profile != null) {
            profile.removePropertyChangeListener(propertyChangeListener);
        }
    }

    @Override
    public void onBackPressed() {
        ((MicraApp) getApplication()).setControlPanelModel(null);
        super.onBackPressed();
    }

    private void refreshState() {
        // From API 11, recreate() rebuilds the activity in place. Older versions finish and
        // restart with the same intent, which reuses the profile id in its extras, with
        // transitions turned off to hide the restart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            recreate();
        } else {
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    private boolean areOutputsUsed() {
        List<Output> outputs = profile.getOutputs();
        for (Output o : outputs) {
            // Any output whose type is not TYPE_UNUSED counts, and an empty list yields false.
            if (o.getType() != Output.TYPE_UNUSED) {
                return true;
            }
        }
        return false;
    }

    private PropertyChangeListener propertyChangeListener = evt -> {
        try {
            // Only state and configuration changes rebuild the activity; other properties are
            // ignored. The rebuild is posted to the current thread's looper so it runs after the
            // change notification returns. Any error is logged rather than thrown back to the
            // profile.
            if (Profile.PROP_STATE.equals(evt.getPropertyName()) || Profile.PROP_CONFIG.equals(evt.getPropertyName())) {
                // odświeżamy całe activity wraz ze wszystkimi child view
                // ponieważ stan mógł spowodować jakieś dodatkowe elementy w widokach (np partitionsFragment)
                new Handler(Looper.myLooper()).post(this::refreshState);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    };
}
