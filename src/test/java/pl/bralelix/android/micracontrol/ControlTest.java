/*
 * Drives MainActivity for profiles from configured(), which gives partition 1, the bypass codes,
 * two outputs and zones 1, 3 and 7 the codes a configuration reply would. Tests act through
 * clicks, menu items and tab selection, feed panel replies through receiveSms, and check the SMS
 * text sent, dialog messages and the state text under the rings. Views are looked up again after
 * each reply through current() and fragment(). Some tests also build MultiLayersPager,
 * CurvedTabLayout, CircularLayout and RingsView directly on the opened activity.
 */
package pl.bralelix.android.micracontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import pl.bralelix.android.micracontrol.activity.ProfilesActivity;
import pl.bralelix.android.micracontrol.mainview.MainActivity;
import pl.bralelix.android.micracontrol.mainview.OutputsFragment;
import pl.bralelix.android.micracontrol.mainview.PartitionsFragment;
import pl.bralelix.android.micracontrol.mainview.ZonesFragment;
import pl.bralelix.android.micracontrol.tabs.CurvedTabLayout;
import pl.bralelix.android.micracontrol.tabs.MultiLayersPager;
import pl.bralelix.android.micracontrol.tabs.Page;
import pl.bralelix.android.micracontrol.tabs.TabPage;
import pl.bralelix.android.micracontrol.widget.CircularLayout;

/** The control screen: tabs, state bar, partition 1, outputs and zones. */
public class ControlTest extends AppTestBase {

    /**
     * Kept so the live instance can be fetched after a rebuild and the lifecycle driven by hand.
     */
    private ActivityController<MainActivity> main;

    /** A profile with the codes that a configuration reply gives. */
    private Profile configured(String name, boolean outputsUsed) throws Exception {
        // Output 2 gets a type but no codes, so its buttons stay disabled; zones 1, 3 and 7 become
        // the listed rows.
        Profile profile = storeProfile(name, "+48 600 100 200");
        Partition partition = profile.findPartition(1);
        partition.putSms(Partition.SMS_ARM, "ARM1");
        partition.putSms(Partition.SMS_DISARM, "DIS1");
        partition.putSms(Partition.SMS_CLEAR, "CLR1");
        profile.putSms(Profile.SMS_BYPASS, "BLOK");
        profile.putSms(Profile.SMS_UNBYPASS, "ODBL");
        if (outputsUsed) {
            Output light = profile.findOutput(1);
            light.setType(Output.TYPE_CONTROLABLE);
            light.setName("Światło");
            light.putSms(Output.SMS_ON, "ON1");
            light.putSms(Output.SMS_TIME, "TM1");
            light.putSms(Output.SMS_OFF, "OFF1");
            profile.findOutput(2).setType(Output.TYPE_ALARM_TIME);
        }
        for (int zone : new int[] {1, 3, 7}) {
            profile.findZone(zone).setType(Zone.TYPE_NC);
        }
        profile.findZone(1).setName("Salon");
        // Saved again, as storeProfile saved before these changes.
        ProfileStore.getDefault(app).save(app);
        return profile;
    }

    private MainActivity open(Profile profile) {
        // setup() takes the activity through create, start and resume with the profile's id as
        // extra.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(Profile.PARAM_PROFILE, profile.getId())).setup();
        return current();
    }

    /** The activity rebuilds itself on a state change: the current instance. */
    private MainActivity current() {
        idle();
        return main.get();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Fragments without a view are skipped, so only pages that are built count.
        for (Fragment fragment : current().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private View partitions() {
        return fragment(PartitionsFragment.class).getView();
    }

    /** The state text that a ring shows under its label. */
    private static String ring(View ringsView) {
        // "Światło\nODŚWIEŻ" gives "ODŚWIEŻ"; a text with no newline is returned whole.
        String text = texts(ringsView).get(0);
        return text.substring(text.lastIndexOf('\n') + 1);
    }

    private void click(View root, int id) {
        // Drained so the sent SMS or the dialog exists before the caller asserts.
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * The list row starts MainActivity, which is then built from that very Intent. Three pages,
     * tabs curved with the middle one lowest, the state unknown and no SMS sent, as the profile is
     * already configured.
     */
    @Test
    public void profileOpensOnTheControlScreen() throws Exception {
        configured("Dom", true);
        ProfilesActivity list = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.ListView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent intent = nextStarted(list);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = current();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.controlPager)).getAdapter().getCount());
        ViewGroup tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).getTop() < tabs.getChildAt(1).getTop());
        assertTrue(tabs.getChildAt(2).getTop() < tabs.getChildAt(1).getTop());
        assertEquals("ODŚWIEŻ", ring(partitions().findViewById(R.id.ringViews)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.controlPanelFirmwareTextView).getVisibility());
        assertNull(lastSms());

        // a screen too short for the full-size rings: they shrink, and the tabs stay centred
        RuntimeEnvironment.setQualifiers("w360dp-h480dp-xxhdpi");
        tabs = open(configured("Sklep", true)).findViewById(R.id.tabLayout);
        int[] first = new int[2];
        int[] last = new int[2];
        tabs.getChildAt(0).getLocationOnScreen(first);
        tabs.getChildAt(2).getLocationOnScreen(last);
        // At xxhdpi 360dp is 1080 px; centred means the first tab's left gap equals the last tab's
        // right gap within 2 px, e.g. a last tab at 900 that is 150 px wide leaves 30.
        assertEquals(1080 - last[0] - tabs.getChildAt(2).getWidth(), first[0], 2);
    }

    /**
     * A profile without codes asks for its configuration at once, with a progress of six steps,
     * one for each reply that configReplies lists.
     */
    @Test
    public void unconfiguredProfileReadsItsConfigurationOnOpening() throws Exception {
        open(storeProfile("Dom", PANEL));
        assertEquals("READ_SETTINGS", lastSms().getText());
        assertEquals(6, ((android.app.ProgressDialog) dialog()).getMax());
    }

    @Test
    public void outputsTabIsLeftOutWhenNoOutputIsUsed() throws Exception {
        MainActivity activity = open(configured("Dom", false));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.controlPager)).getAdapter().getCount());
    }

    @Test
    public void refreshSendsStatusAndTheReplyFillsTheStateBar() throws Exception {
        open(configured("Dom", true));
        // The menu item is handed straight to the activity; true means it was handled, and the
        // code goes to the number as stored, spaces kept.
        assertTrue(current().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.refresh)));
        assertEquals("STATUS?", lastSms().getText());
        assertEquals("+48 600 100 200", lastSms().getDestinationAddress());

        // The assertions below pin what this reply must show in the state bar and the ring.
        receiveSms(PANEL, "MICRA v2.05 S3 P13.8V Z1I OUT1O OUT2C DISARM ACI AKi EVb TMPI");
        MainActivity activity = current();
        assertEquals("MICRA v2.05", ((TextView) activity.findViewById(R.id.controlPanelFirmwareTextView)).getText().toString());
        assertEquals("13.8V", ((TextView) activity.findViewById(R.id.powerValueTextView)).getText().toString());
        assertTrue(activity.findViewById(R.id.acStateImageView).isSelected());
        assertFalse(activity.findViewById(R.id.accuStateImageView).isSelected());
        assertTrue(activity.findViewById(R.id.eventLimitStateImageView).isSelected());
        assertTrue(activity.findViewById(R.id.tamperStateImageView).isSelected());
        assertFalse(activity.findViewById(R.id.armStateImageView).isSelected());
        assertEquals("WYŁ", ring(partitions().findViewById(R.id.ringViews)));
        // The latest dialog is closed once the reply is handled.
        assertFalse(dialog().isShowing());
    }

    /**
     * v2.04 is warned about, while the v2.05 replies elsewhere are not.
     */
    @Test
    public void oldFirmwareIsWarnedAbout() throws Exception {
        open(configured("Dom", true));
        current().onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.refresh));
        receiveSms(PANEL, "MICRA v2.04 DISARM");
        current();
        assertEquals(app.getString(R.string.Zaktualizuj_centrale), message(dialog()));
    }

    @Test
    public void tapOnAnUnknownRingRefreshesTheState() throws Exception {
        open(configured("Dom", true));
        click(partitions(), R.id.ringViews);
        assertEquals("STATUS?", lastSms().getText());
    }

    /**
     * Counts listeners on Profile's private PropertyChangeSupport; an equal count after rebuilds
     * shows that replaced screens took their listeners off.
     */
    private static int listeners(Profile profile) throws Exception {
        java.lang.reflect.Field support = Profile.class.getDeclaredField("support");
        support.setAccessible(true);
        return ((java.beans.PropertyChangeSupport) support.get(profile)).getPropertyChangeListeners().length;
    }

    /**
     * Arm and disarm send their codes only when the reported state differs, and warn otherwise.
     * Clear warns until a reply with Z1a, then sends CLR1.
     */
    @Test
    public void partitionArmDisarmAndClearSendTheirCodesOrWarn() throws Exception {
        Profile profile = configured("Dom", true);
        open(profile);
        int live = listeners(profile);
        click(partitions(), R.id.armImageButton);
        assertEquals("ARM1", lastSms().getText());
        receiveSms(PANEL, "MICRA v2.05 ARM Z1i");
        assertEquals("ZAŁ", ring(partitions().findViewById(R.id.ringViews)));

        click(partitions(), R.id.armImageButton);
        assertEquals(app.getString(R.string.System_jest_juz_wlaczony), message(dialog()));
        click(partitions(), R.id.disarmImageButton);
        assertEquals("DIS1", lastSms().getText());
        receiveSms(PANEL, "MICRA v2.05 DISARM Z1i");
        assertEquals("WYŁ", ring(partitions().findViewById(R.id.ringViews)));
        assertEquals(live, listeners(profile));
        click(partitions(), R.id.disarmImageButton);
        assertEquals(app.getString(R.string.System_jest_juz_wylaczony), message(dialog()));

        click(partitions(), R.id.clearAlarmImageButton);
        assertEquals(app.getString(R.string.Brak_alarmu_do_skasowania), message(dialog()));
        receiveSms(PANEL, "MICRA v2.05 DISARM Z1a");
        click(partitions(), R.id.clearAlarmImageButton);
        assertEquals("CLR1", lastSms().getText());
    }

    @Test
    public void partitionButtonsWithoutCodesAreDisabled() throws Exception {
        Profile profile = configured("Dom", true);
        profile.findPartition(1).putSms(Partition.SMS_CLEAR, null);
        open(profile);
        assertTrue(partitions().findViewById(R.id.armImageButton).isEnabled());
        assertFalse(partitions().findViewById(R.id.clearAlarmImageButton).isEnabled());
    }

    /**
     * States are set on the loaded profiles without a save; each opening must show its own, also
     * when the first is opened again after another.
     */
    @Test
    public void eachOpenedProfileShowsItsOwnArmState() throws Exception {
        Profile armed = configured("Dom", true);
        Profile disarmed = configured("Sklep", true);
        armed.findPartition(1).setArm(true);
        disarmed.findPartition(1).setArm(false);

        open(armed);
        assertEquals("ZAŁ", ring(partitions().findViewById(R.id.ringViews)));
        // Back then a manual destroy, since Robolectric does not end the activity on its own.
        current().onBackPressed();
        main.pause().stop().destroy();

        open(disarmed);
        assertEquals("WYŁ", ring(partitions().findViewById(R.id.ringViews)));
        main.pause().stop().destroy();
        open(armed);
        assertEquals("ZAŁ", ring(partitions().findViewById(R.id.ringViews)));
    }

    @Test
    public void outputsSendTheirCodesOrWarn() throws Exception {
        open(configured("Dom", true));
        View first = fragment(OutputsFragment.class).getView().findViewById(R.id.firstOutput);
        View second = fragment(OutputsFragment.class).getView().findViewById(R.id.secondOutput);
        ViewGroup left = first.findViewById(R.id.buttonsCircularLayout);
        ViewGroup right = second.findViewById(R.id.buttonsCircularLayout);
        // Button i on the left mirrors button 2 − i on the right: same top, and the gap to the
        // left circle's right edge equals the mirror's left, e.g. width 300 and right 120 give
        // 180. Each also keeps its layout width.
        for (int i = 0; i < 3; i++) {
            View button = left.getChildAt(i);
            View mirror = right.getChildAt(2 - i);
            assertEquals(button.getLayoutParams().width, button.getWidth());
            assertEquals(mirror.getLayoutParams().width, mirror.getWidth());
            assertEquals(button.getTop(), mirror.getTop(), 1);
            assertEquals(left.getWidth() - button.getRight(), mirror.getLeft(), 1);
        }
        assertEquals("Światło\nODŚWIEŻ", texts(first.findViewById(R.id.outputRingsView)).get(0));
        assertTrue(first.findViewById(R.id.button_output_on).isEnabled());
        assertFalse(second.findViewById(R.id.button_output_on).isEnabled());

        click(first, R.id.button_output_on);
        assertEquals("ON1", lastSms().getText());
        // The progress title names the output.
        assertEquals("Włączanie wyjścia Światło", shadowOf(dialog()).getTitle().toString());
        receiveSms(PANEL, "MICRA v2.05 OUT1O OUT2C");
        // Looked up again because the reply rebuilds the screen.
        first = fragment(OutputsFragment.class).getView().findViewById(R.id.firstOutput);
        assertEquals("ZAŁ", ring(first.findViewById(R.id.outputRingsView)));
        click(first, R.id.button_output_on);
        assertEquals(app.getString(R.string.Wyjscie_jest_juz_aktywne), message(dialog()));
        // The timed switch is refused too while the output is on.
        click(first, R.id.button_output_time);
        assertEquals(app.getString(R.string.Wyjscie_jest_juz_aktywne), message(dialog()));
        click(first, R.id.button_output_off);
        assertEquals("OFF1", lastSms().getText());

        receiveSms(PANEL, "MICRA v2.05 OUT1C OUT2C");
        first = fragment(OutputsFragment.class).getView().findViewById(R.id.firstOutput);
        click(first, R.id.button_output_off);
        assertEquals(app.getString(R.string.Wyjscie_jest_juz_nieaktywne), message(dialog()));
        click(first, R.id.button_output_time);
        assertEquals("TM1", lastSms().getText());
    }

    /** A page that shows its own number. */
    public static class Numbered extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView text = new TextView(inflater.getContext());
            text.setText(String.valueOf(getArguments().getInt("n")));
            return text;
        }
    }

    /**
     * Every page gets parent id "bar", the id of the first layer's page below.
     */
    private static Page page(String id, int n, boolean active) {
        Bundle args = new Bundle();
        args.putInt("n", n);
        Page page = new Page(id, Numbered.class, args, active);
        page.setParentId("bar");
        return page;
    }

    /**
     * A fragment pager needs a view id to add its fragments into; the pager sits 1080 × 300 above
     * the content.
     */
    private ViewPager pager(MainActivity activity) {
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.addContentView(pager, new ViewGroup.LayoutParams(1080, 300));
        return pager;
    }

    @Test
    public void pagerLayersShowEachPageAndBearSparePagersOrEmptyLayers() throws Exception {
        MainActivity activity = open(configured("Dom", true));
        FragmentManager fragments = activity.getSupportFragmentManager();
        ViewPager main = pager(activity);
        // two pages of one class, and a third pager that no layer needs
        MultiLayersPager layers = new MultiLayersPager(fragments, Arrays.<List<? extends Page>>asList(
                Arrays.asList(page("bar", 0, true)),
                Arrays.asList(page("first", 1, true), page("second", 2, true))),
                pager(activity), main, pager(activity));
        // Fragment transactions are posted, so the looper runs before and after the pages change.
        idle();
        layers.notifyPagesChanged();
        idle();
        // Both pages of the second layer land in the second pager.
        assertEquals(Arrays.asList("1", "2"), texts(main));

        // One layer on two pagers, then a second layer with only inactive pages: both must go
        // through without an exception.
        new MultiLayersPager(fragments, Arrays.<List<? extends Page>>asList(Arrays.asList(page("only", 3, true))),
                pager(activity), pager(activity)).invalidateCurrentItems();
        new MultiLayersPager(fragments, Arrays.<List<? extends Page>>asList(Arrays.asList(page("bar", 4, true)),
                Arrays.asList(page("off", 5, false), page("off too", 6, false))),
                pager(activity), pager(activity)).invalidateCurrentItems();
        idle();
    }

    @Test
    public void tabButtonsFollowANewListOfTabs() throws Exception {
        CurvedTabLayout tabs = open(configured("Dom", true)).findViewById(R.id.tabLayout);
        tabs.selectTab(1);
        // the second active tab stays selected, which is now the third one
        tabs.setTabButtonSpecList(Arrays.asList(new TabPage("a", Numbered.class, null, R.drawable.zones, false),
                new TabPage("b", Numbered.class, null, R.drawable.zones, true),
                new TabPage("c", Numbered.class, null, R.drawable.zones, true)));
        // Only index 2 is selected, one child per TabPage.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals(i == 2, tabs.getChildAt(i).isSelected());
        }
    }

    @Test
    public void ringsAndTheirButtonsFollowTheirSettings() throws Exception {
        MainActivity activity = open(configured("Dom", true));
        CircularLayout circle = new CircularLayout(activity);
        for (int i = 0; i < 4; i++) {
            circle.addView(new View(activity), new RelativeLayout.LayoutParams(20, 20));
        }
        activity.addContentView(circle, new ViewGroup.LayoutParams(400, 400));
        idle();
        // a full circle of radius 200 round (200, 200): the last of four at 270 degrees
        assertEquals(390, circle.getChildAt(0).getLeft(), 1);
        assertEquals(190, circle.getChildAt(3).getLeft(), 1);
        assertEquals(-10, circle.getChildAt(3).getTop(), 1);
        // Child 0 at 0 degrees: centre x 200 + 100 = 300, left 290.
        circle.setRadiusPx(100);
        idle();
        assertEquals(290, circle.getChildAt(0).getLeft(), 1);
        circle.removeViews(1, 3);
        idle();
        // A single child stays at 0 degrees: centre (300, 200), so left 290 and top 190.
        assertEquals(290, circle.getChildAt(0).getLeft(), 1);
        assertEquals(190, circle.getChildAt(0).getTop(), 1);

        // an image that the layout gives is replaced by the one set
        RingsView rings = new RingsView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.knownStateDrawable, "@drawable/one").build());
        Drawable set = ContextCompat.getDrawable(activity, R.drawable.two);
        rings.setKnownStateDrawable(set);
        // The image set in code must win over the one from the attributes.
        rings.setState(RingsView.State.ON);
        activity.addContentView(rings, new ViewGroup.LayoutParams(400, 400));
        idle();
        assertSame(set, ((ImageView) rings.getChildAt(3)).getDrawable().getCurrent());
    }

    /**
     * Tab 2 holds the zones.
     */
    private ListView zones() {
        ((CurvedTabLayout) current().findViewById(R.id.tabLayout)).selectTab(2);
        idle();
        ListView list = fragment(ZonesFragment.class).getView().findViewById(R.id.list_zones);
        // A ListView creates rows only on layout, so it is measured and laid out to 1080 × 1500
        // for getChildAt to find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        return list;
    }

    private void select(ListView list, int... rows) {
        for (int row : rows) {
            list.getChildAt(row).performClick();
        }
    }

    /**
     * The shadow runs the item through the activity's menu handling.
     */
    private void menu(int id) {
        shadowOf(current()).clickMenuItem(id);
        idle();
    }

    /**
     * Rows hold only the used zones in order: row 0 is zone 1 named "Salon", row 1 zone 3 with the
     * default name "Wejście 3", row 2 zone 7, whose service icon reads its reported state.
     */
    @Test
    public void zonesAreListedAndBypassedBySelection() throws Exception {
        open(configured("Dom", true));
        receiveSms(PANEL, "MICRA v2.05 DISARM Z1A Z3i Z7iB");
        ListView list = zones();
        assertEquals("Salon", ((TextView) list.getChildAt(0).findViewById(R.id.text_zone_name)).getText().toString());
        assertEquals("Wejście 3", ((TextView) list.getChildAt(1).findViewById(R.id.text_zone_name)).getText().toString());
        list.getChildAt(2).findViewById(R.id.image_zone_service).performClick();
        assertEquals("w normie, słaba bateria", message(dialog()));

        menu(R.id.menu_zonesSelectAll);
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.zone_checkbox)).isChecked());
        menu(R.id.menu_zonesDeselectAll);
        assertFalse(((CheckBox) list.getChildAt(2).findViewById(R.id.zone_checkbox)).isChecked());

        select(list, 1, 2);
        menu(R.id.menu_zonesBypass);
        // Bypass text is the code, "=", the zone numbers joined by commas, "=": rows 1 and 2 give
        // zones 3 and 7, so "BLOK=3,7=".
        assertEquals("BLOK=3,7=", lastSms().getText());
        assertEquals("Blokowanie wejść 3,7", shadowOf(dialog()).getTitle().toString());
    }

    /**
     * Bypass is refused while armed and for a zone already bypassed, unbypass for one that is not;
     * the count of listeners is unchanged after the rebuilding reply.
     */
    @Test
    public void zoneBypassIsRefusedWhenArmedOrAlreadyInThatState() throws Exception {
        Profile profile = configured("Dom", true);
        open(profile);
        receiveSms(PANEL, "MICRA v2.05 ARM Z1i Z3b Z7i");
        ListView list = zones();
        int live = listeners(profile);
        select(list, 1);
        menu(R.id.menu_zonesBypass);
        assertEquals(app.getString(R.string.Brak_mozliwosci_blokowania_wejsc_przy_wlaczonym_systemie), message(dialog()));

        receiveSms(PANEL, "MICRA v2.05 DISARM Z1i Z3b Z7i");
        list = zones();
        assertEquals(live, listeners(profile));
        select(list, 1);
        menu(R.id.menu_zonesBypass);
        assertEquals(app.getString(R.string.Brak_mozliwosci_blokowania_zablokowanych_wejsc), message(dialog()));
        select(list, 2);
        menu(R.id.menu_zonesUnbypass);
        assertEquals(app.getString(R.string.Brak_mozliwosci_odblokowania_niezablokowanych_wejsc), message(dialog()));
        select(list, 1);
        menu(R.id.menu_zonesUnbypass);
        assertEquals("ODBL=3=", lastSms().getText());
    }
}
