/*
 * Starts with a stored account against a data server that serves a copy of the data files at
 * stubs/appdata/data. It then waits until the tools, the logger files, the global app id and the
 * MAC list have arrived. The copy lets the test write its own MAC list without touching the shared
 * files.
 */
package obdelin.ralretra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appdata.AppDataServer;
import host.AppHost;
import jalviRex.MD5;
import ralneNix.GUI.PageCollectionSlider;
import selroVia.SystemApplicationManager;

/** The online data at start and the automatic login: LoadSystem with a stored account and the app-data server. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowOnlineDataTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void startWithAStoredAccountLogsInAndLoadsTheOnlineData() throws Exception {
        // the stand-in's data with a MAC list of this test: comment lines, a comment after an address, tabs
        Path data = temp.getRoot().toPath();
        // Copies each regular file of the data folder into the temporary folder at the same
        // relative path, creating its folders first.
        for (Path p : (Iterable<Path>) Files.walk(Paths.get("stubs/appdata/data"))::iterator)
            if (Files.isRegularFile(p))
                Files.copy(p, Files.createDirectories(data.resolve(Paths.get("stubs/appdata/data").relativize(p)).getParent()).resolve(p.getFileName()));
        // Comment lines and the text after a tab-separated comment are dropped, which leaves
        // 001122334455 and AABBCCDDEEFF, stored as 001122334455;AABBCCDDEEFF.
        String macList = "// Testliste\n\t001122334455\t// Werkstatt\nAABBCCDDEEFF\n";
        Files.write(data.resolve("macList/list.txt"), macList.getBytes("UTF-8"));
        AppHost host = new AppHost(AppDataServer.start(data));
        host.server.addAccount("anna@example.org", "geheim1", "welleNix.AdderTool");
        SharedPreferences auth = RuntimeEnvironment.getApplication().getSharedPreferences("AuthInfo", 0);
        auth.edit().putString("Email", "anna@example.org").putString("Password", MD5.getMD5("geheim1")).commit();
        SharedPreferences macs = RuntimeEnvironment.getApplication().getSharedPreferences("fd6F1A", 0);
        File loggerFiles = new File(host.storage, "ralretra/etc/com/de");

        host.launch();
        SharedPreferences logger = RuntimeEnvironment.getApplication().getSharedPreferences("LoggerFileData", 0);
        // Waits up to 30000 until every one of these is set, rather than waiting for a fixed time.
        assertTrue(host.waitFor(() -> auth.contains("Tools") && logger.contains("hash") && SystemApplicationManager.GlobalAppId != 0
                && SystemApplicationManager.MacList != null && SystemApplicationManager.MacList.contains("AABBCCDDEEFF"), 30000));
        assertEquals("welleNix.AdderTool", auth.getString("Tools", null));
        assertEquals(PageCollectionSlider.class, host.startNext().getClass());
        for (String name : new String[] {"LOG031.txt", "tril031.txt"})
            assertArrayEquals(name, Files.readAllBytes(data.resolve("comData/" + name)), Files.readAllBytes(new File(loggerFiles, name).toPath()));
        assertEquals("001122334455;AABBCCDDEEFF", macs.getString("list", null));
        // The hash covers the raw list text, comments and tabs included.
        assertEquals(MD5.getMD5(macList), macs.getString("hash", null));
        assertEquals(new HashSet<>(Arrays.asList("001122334455", "AABBCCDDEEFF")), SystemApplicationManager.MacList);
        assertTrue(SystemApplicationManager.GlobalAppId > 0);
        host.stop();
    }
}
