/*
 * Checks that a memo tool created on a page shows its HTML pin in the WebView and falls back to
 * its text pin with line breaks. It also checks that the tool loads its link, and that with the
 * offline pin set it stores the fetched page in the HTML pin. host.server serves the page behind
 * the link.
 */
package alreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import belroZa.GUI.DefaultWorkspaceFragment;
import de.ralretra.trijektapplication.R;
import host.AppHost;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

@RunWith(RobolectricTestRunner.class)
public class MemoToolTest {

    private static final long TEXT = 0x10001002L, HTML = 0x10033402L, LINK = 0x10033202L, OFFLINE = 0x10033300L;

    @Test
    public void aMemoOnAPageShowsItsHtmlItsTextOrItsLinkAndKeepsAnOfflineCopy() throws Exception {
        AppHost host = new AppHost();
        host.server.addFile("files/memo.html", "<html>\n<body>Kesseldruck 2 bar</body>\n</html>\n".getBytes(StandardCharsets.UTF_8));
        host.launch();
        DefaultWorkspaceFragment page = host.openPage(500, 100000);
        page.CreateNewTool("alreDex.MemoTool");
        // The workspace's pin 2561 lists tool connector ids; the last one belongs to the memo just
        // created.
        Long[] ids = (Long[]) page.getWorkspaceConnector().getPin(2561L).getValue();
        Connector memo = (Connector) SystemApplicationManager.GetConnectorId(100000, ids[ids.length - 1]);
        WebView view = (WebView) memo.getTool().getToolContainer();
        assertSame(page.getRootView().findViewById(R.id.mainGrid), view.getParent());

        memo.getPin(HTML).setValue("<b>Wartung</b> am Montag");
        // The HTML is loaded into the view unchanged.
        assertEquals("<b>Wartung</b> am Montag", shadowOf(view).getLastLoadData().data);
        // without HTML the plain text is shown, its lines as line breaks
        memo.getPin(HTML).setValue("");
        memo.getPin(TEXT).setValue("Zeile 1\nZeile 2");
        assertEquals("Zeile 1<br>Zeile 2", shadowOf(view).getLastLoadData().data);

        // a link is loaded; with "offline available" its page is copied into the HTML text
        memo.getPin(OFFLINE).setValue(1);
        memo.getPin(LINK).setValue("https://appdata.example/files/memo.html");
        assertEquals("https://appdata.example/files/memo.html", shadowOf(view).getLastLoadedUrl());
        // The page is fetched asynchronously, so the test waits up to 5000 ms for the HTML pin to
        // receive it.
        assertTrue(host.waitFor(() -> memo.getPin(HTML).getValue().toString().contains("Kesseldruck"), 5000));
        // The stored copy drops the line breaks of the served file.
        assertEquals("<html><body>Kesseldruck 2 bar</body></html>", memo.getPin(HTML).getValue());
        // With offline turned off, the next link is only loaded and not copied.
        memo.getPin(OFFLINE).setValue(0);
        memo.getPin(LINK).setValue("www.example.org/wetter");
        assertEquals("http://www.example.org/wetter", shadowOf(view).getLastLoadedUrl());
        host.stop();
    }
}
