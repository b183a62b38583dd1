/*
 * Starts the app without an account and checks that the storage folders and the listed system apps
 * exist and that the login page is started.
 */
package obdelin.ralretra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import selroVia.SystemApplicationManager;
import telveTo.GUI.AuthentificationModuleLoginPage;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

    @Test
    public void startCreatesTheSystemAppsAndShowsTheLoginPage() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        assertTrue(new File(host.storage, "ralretra/workspaces").isDirectory());
        assertTrue(new File(host.storage, "ralretra/usr").isDirectory());
        // Each id must give an application, and the message names the one that is missing.
        for (long app : new long[] {1, 5, 6, 80, 90, 92, 50, 60, 70, 71, 72, 73, 74, 75, 76, 77})
            assertNotNull("app " + app, SystemApplicationManager.GetApplicationId(app));
        Activity login = host.startNext();
        assertEquals(AuthentificationModuleLoginPage.class, login.getClass());
        host.stop();
    }
}
