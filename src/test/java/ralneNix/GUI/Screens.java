package ralneNix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import quadeLix.GUI.SerialApplicationManagerView;
import ralneNix.PageItem;
import selroVia.SystemApplicationManager;

/**
 * Test helper: the app started from the launcher with an account of the app-data stand-in stored (the automatic
 * login of LoadSystem), and the steps a user takes on the page-collection screens.
 */
class Screens {

    /** The stand-in's demo account and its stored password hash (accounts.txt). */
    static final String DEMO = "demo@example.org", DEMO_MD5 = "6e9bece1914809fb8493146417e722f6";

    final AppHost host;
    final File collections;
    PageCollectionSlider slider;

    Screens() throws Exception {
        // Robolectric's spinner reports every setSelection as a new selection; Android reports changes only
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        host = new AppHost();
        collections = new File(host.storage, "ralretra/workspaces/1/1/400");
        RuntimeEnvironment.getApplication().getSharedPreferences("AuthInfo", 0).edit()
                .putString("Email", DEMO).putString("Password", DEMO_MD5).commit();
        host.launch();
        slider = next(PageCollectionSlider.class);
        assertTrue(until(() -> !slider.unitList.isEmpty()));
    }

    /** The next activity the app started, waited for (at most 30 s); it must be of the given type. */
    <T extends Activity> T next(Class<T> type) throws Exception {
        Activity next = host.startNext();
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; next = host.startNext())
            host.run(100);
        assertEquals(type, next == null ? null : next.getClass());
        return type.cast(next);
    }

    /** Runs the main looper until the condition holds, at most 30 s; gives whether it holds. */
    boolean until(BooleanSupplier condition) {
        boolean holds = condition.getAsBoolean();
        for (long end = System.currentTimeMillis() + 30000; !holds && System.currentTimeMillis() < end; holds = condition.getAsBoolean())
            host.run(100);
        return holds;
    }

    private int told;

    /** Waits for a dialog "title: message" shown since the last call (progress dialogs come and go meanwhile). */
    boolean told(String text) {
        return until(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (; told < shown.size(); told++)
                if (shown.get(told) instanceof AlertDialog && text.equals(shadowOf((AlertDialog) shown.get(told)).getTitle() + ": "
                        + shadowOf((AlertDialog) shown.get(told)).getMessage()))
                    return ++told > 0;
            return false;
        });
    }

    /** The slider's page (fragment) of this type, its view. */
    View page(Class<? extends Fragment> type) {
        for (Fragment f : slider.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return f.getView();
        return null;
    }

    ListView list(Class<? extends Fragment> type) {
        return (ListView) page(type).findViewById(type == PageCollectionSharing.class ? R.id.itemListSharing : R.id.itemList);
    }

    /** Swipes the slider to the page and waits for the list the page asked the server for. */
    ListView show(int position, Class<? extends Fragment> type) {
        ((ViewPager) slider.findViewById(R.id.pager)).setCurrentItem(position);
        host.run(500);
        assertTrue(until(() -> list(type).getAdapter() != null));
        return list(type);
    }

    /** Creates a collection on "my collections" and gives the workspace that opens once its first page is saved. */
    WorkspaceSwitchingToolActivity create(String name) throws Exception {
        page(PageCollectionListFragment.class).findViewById(R.id.buttonCreateNew).performClick();
        PageCollectionCreateNew create = next(PageCollectionCreateNew.class);
        ((EditText) create.findViewById(R.id.collectionName)).setText(name);
        AppHost.findByText(create.getWindow().getDecorView(), "Erstellen").performClick();
        WorkspaceSwitchingToolActivity workspace = next(WorkspaceSwitchingToolActivity.class);
        assertTrue(until(() -> saved(WorkspaceSwitchingToolActivity.LastSwitchingToolConnector.getAppIdentifier())));
        stop(create);
        create.finish();
        return workspace;
    }

    /** Whether the new collection is saved: its first page comes 500 ms after it, then page and collection are
     * saved on a thread of their own. */
    boolean saved(long tool) {
        Object ids = SystemApplicationManager.GetConnectorId(tool, 175L).getPin(268611841L).getValue();
        File page = new File(collections, "app_" + (ids instanceof Long[] ? ((Long[]) ids)[((Long[]) ids).length - 1] : 0) + ".tbx");
        return page.exists() && new File(collections, "app_" + tool + ".tbx").lastModified() >= page.lastModified()
                && !SerialApplicationManagerView.isSaving;
    }

    /** The screen is covered by the next one and stops, as the system stops it. */
    static void stop(Activity screen) {
        new Instrumentation().callActivityOnPause(screen);
        new Instrumentation().callActivityOnStop(screen);
    }

    /** Presses back on the top screen, leaves the ones below (which only finish on back) and comes back to the
     * slider, which resumes as the system resumes it. */
    void back(Activity top, Activity... below) {
        top.onBackPressed();
        for (Activity screen : below)
            screen.finish();
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(slider);
        system.callActivityOnResume(slider);
        host.run(500);
    }

    /** The app ids in a pin that holds one id (Long) or several (Long[]). */
    static List<Long> ids(Object value) {
        return value instanceof Long[] ? Arrays.asList((Long[]) value) : Arrays.asList((Long) value);
    }

    /** The titles of the list's items. */
    static String titles(ListView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.append(i == 0 ? "" : "|").append(((PageItem) list.getAdapter().getItem(i)).title);
        return titles.toString();
    }
}
