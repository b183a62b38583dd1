/*
 * Checks the slider after the automatic login. Its pager must hold four titled pages. The unit
 * list must match the second line of the server's device file, and that line must be kept locally.
 * Each server-backed page must show its info text when its list is empty. A new collection must be
 * listed and must open, and every options-menu entry tested must start its screen or dialog.
 * Screens runs the looper between steps, so each assertion sees the state after the background
 * work it needs.
 */
package ralneNix.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import jalviRex.Extras;
import pelneVel.GUI.UnlockToolEnterKeyCode;
import quaroRio.GUI.EnergieSetupPage;
import telveTo.GUI.AuthentificationModuleAccountSettingsMainView;
import velveNix.GUI.LoggerMainWindow;

/** The page-collection slider after login: its four pages, opening a collection, its menu. */
@RunWith(RobolectricTestRunner.class)
public class PageCollectionSliderTest {

    @Test
    public void sliderShowsUnitsCollectionsAndServerListsAndItsMenuOpensTheirScreens() throws Exception {
        Screens screens = new Screens();
        PageCollectionSlider slider = screens.slider;
        screens.next(PageCollectionNotFound.class).finish();

        PagerAdapter pages = ((ViewPager) slider.findViewById(R.id.pager)).getAdapter();
        assertEquals(4, pages.getCount());
        assertEquals("Meine Sammlungen|Vorlagenverzeichnis|Meine Cloud|Geteilte Inhalte",
                pages.getPageTitle(0) + "|" + pages.getPageTitle(1) + "|" + pages.getPageTitle(2) + "|" + pages.getPageTitle(3));
        // my collections: the units of the server's device list, kept for offline use
        String[] unit = Files.readAllLines(Paths.get("stubs/appdata/data/devices.dat")).get(1).split(";");
        // get(1) is the file's second line, split on ';'. Its field 1 is expected as the selected
        // unit's title.
        assertEquals(1, slider.unitList.size());
        assertEquals(unit[1], PageCollectionSlider.getSelectedUnit().title);
        // The local copy keeps only fields 0 to 4 of that line joined by ';', so any later fields
        // of the server line are dropped.
        assertEquals(String.join(";", unit[0], unit[1], unit[2], unit[3], unit[4]),
                new String(Files.readAllBytes(new File(screens.host.storage, "ralretra/tmp/lst/devices.dat").toPath()), "UTF-8").trim());
        // models, cloud and shared lists come from the server; empty, each page says so
        for (Object[] page : new Object[][] { { 1, PageCollectionRalretraModels.class }, { 2, PageCollectionRalretraCloud.class },
                { 3, PageCollectionSharing.class } }) {
            // The rows are Object[], hence the casts. show swipes to the position and waits until
            // the page's list has an adapter.
            ListView list = screens.show((Integer) page[0], (Class) page[1]);
            assertEquals(0, list.getCount());
            // An empty list alone does not prove the page answered, so the visible info text is
            // checked too.
            assertEquals(View.VISIBLE, screens.page((Class) page[1]).findViewById(R.id.textInfo).getVisibility());
        }
        ((ViewPager) slider.findViewById(R.id.pager)).setCurrentItem(0);

        // a collection of the unit is listed and opens
        WorkspaceSwitchingToolActivity workspace = screens.create("Anzeige");
        // back pauses and resumes the slider, so its collection list is read again and includes
        // the new collection.
        screens.back(workspace);
        ListView mine = screens.list(PageCollectionListFragment.class);
        assertEquals("Anzeige", Screens.titles(mine));
        // A null view and position 0 are enough for the list's click listener to open the first
        // collection.
        mine.performItemClick(null, 0, 0);
        screens.next(WorkspaceSwitchingToolActivity.class).finish();

        // RoboMenu collects the items onCreateOptionsMenu adds, so they can be found by id and
        // handed to onOptionsItemSelected.
        Menu menu = new RoboMenu(slider);
        slider.onCreateOptionsMenu(menu);
        slider.onOptionsItemSelected(menu.findItem(R.id.accountSettings));
        screens.next(AuthentificationModuleAccountSettingsMainView.class).finish();
        slider.onOptionsItemSelected(menu.findItem(R.id.settings));
        // Settings shows a dialog, and its energy button starts the setup page.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonEnergieSetup).performClick();
        screens.next(EnergieSetupPage.class).finish();
        slider.onOptionsItemSelected(menu.findItem(R.id.softwareInfo));
        // The info dialog shows the display size as width, " x ", height.
        assertEquals(Extras.GetDisplayResolutionWidth() + " x " + Extras.GetDisplayResolutionHeight(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textResolution)).getText().toString());
        slider.onOptionsItemSelected(menu.findItem(R.id.unlookPage));
        screens.next(UnlockToolEnterKeyCode.class).finish();
        // the logger is offered only to accounts whose tools list names it
        assertFalse(menu.findItem(R.id.loggerMain).isVisible());
        // commit writes synchronously. The menu is built again because the logger item's
        // visibility is decided when the menu is created.
        slider.getSharedPreferences("AuthInfo", 0).edit().putString("Tools", "velveNix.LoggerTool").commit();
        menu = new RoboMenu(slider);
        slider.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.loggerMain).isVisible());
        slider.onOptionsItemSelected(menu.findItem(R.id.loggerMain));
        screens.next(LoggerMainWindow.class).finish();
        screens.host.stop();
    }
}
