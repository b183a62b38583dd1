package start;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import host.AppHost;

/**
 * The start command (README): launches the app under Robolectric with the stand-ins running, creates each
 * activity it starts and saves a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch();
        for (int n = 1; screen != null; n++) {
            File png = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
            AppHost.shoot(screen, png);
            System.out.println("Screen: " + screen.getClass().getName() + " -> " + png);
            screen = host.startNext();
        }
        host.stop();
    }
}
