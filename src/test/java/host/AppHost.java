package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import appdata.AppDataServer;
import belroZa.GUI.DefaultWorkspaceFragment;
import belroZa.GUI.WorkspaceSwitchingToolActivity;
import de.ralretra.trijektapplication.R;
import obdelin.ralretra.MainWindow;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

/** The host's part for tests and the start command: stand-ins, launcher, main looper, started activities. */
public class AppHost {

    public final AppDataServer server;
    public final File storage;

    public AppHost() {
        this(AppDataServer.start());
    }

    /** With an app-data stand-in the test started, e.g. on a data folder of its own (AppDataServer.start(Path)). */
    public AppHost(AppDataServer server) {
        this.server = server;
        System.setProperty("ralretra.appdata", server.baseUrl());
        System.setProperty("ralretra.logger.host", "127.0.0.1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
    }

    public MainWindow launch() {
        MainWindow main = Robolectric.buildActivity(MainWindow.class).setup().get();
        run(1500);
        return main;
    }

    /** Runs the main looper for the given time, letting background tasks (server calls) go on meanwhile. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app and logs in on its login page with an account of the app-data stand-in; waits until the
     * account's group settings (AuthInfo Tools / Units) are stored and gives the page-collection slider it opens. */
    public Activity logIn(String email, String password) throws Exception {
        launch();
        Activity login = startNext();
        ((EditText) login.findViewById(R.id.editEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        findByText(login.getWindow().getDecorView(), "Anmelden").performClick();
        waitFor(() -> login.getSharedPreferences("AuthInfo", 0).contains("Tools"), 30000);
        return startNext();
    }

    /** Runs the main looper until the condition holds, at most the given time; gives whether it holds. */
    public boolean waitFor(BooleanSupplier condition, long millis) {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100)
            run(100);
        return condition.getAsBoolean();
    }

    /** The view of the tree that shows exactly this text (e.g. a button without an id), or null. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findByText(((ViewGroup) root).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** Opens the folder of that name in the folder chooser shown last. */
    public static void choose(String folder) {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf(folder));
    }

    /** The title of the latest alert dialog shown, or null. */
    public static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getTitle() == null ? null : shadowOf(dialog).getTitle().toString();
    }

    /** Opens a collection (switching tool app) with one empty page (workspace app), made as PageCollectionCreateNew
     * makes them, through its show pin; gives the page shown. */
    public DefaultWorkspaceFragment openPage(long collectionAppId, long pageAppId) throws Exception {
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(collectionAppId, "Sammlung", 175L, "belroZa.WorkspaceSwitchingTool");
        SystemApplicationManager.CreateNewAppWithConnectorAndModule(pageAppId, "ralretra Seite", 4096L, "belroZa.WorkspaceTool");
        Connector collection = (Connector) SystemApplicationManager.GetConnectorId(collectionAppId, 175L);
        collection.getPin(268611841L).setValue(new Long[] { pageAppId });
        collection.getPin(268441344L).setValue(1);
        Activity activity;
        do
            activity = startNext();
        while (activity != null && !(activity instanceof WorkspaceSwitchingToolActivity));
        return (DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem;
    }

    /** Adds a tool to the page as a user does: a long press on the page, then the tool's button in the dialog (shown
     * when AuthInfo "Tools" names the tool); gives the new tool's connector. */
    public static Connector addTool(DefaultWorkspaceFragment page, int buttonId) {
        page.onLongClick(page.getRootView());
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        Long[] ids = (Long[]) page.getWorkspaceConnector().getPin(2561L).getValue();
        return (Connector) SystemApplicationManager.GetConnectorId(page.getWorkspaceConnector().getAppIdentifier(), ids[ids.length - 1]);
    }

    /** Creates the next activity the app started, as the system would, or gives null when it started none. */
    public Activity startNext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null)
            return null;
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        run(500);
        return activity;
    }

    /** The texts a view draws (e.g. the value of a gauge), laid out at the given size; needs native graphics. */
    public static List<String> drawnTexts(View view, int width, int height) {
        List<String> texts = new ArrayList<>();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** Saves a PNG of the activity's window. */
    public static void shoot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void stop() {
        server.stop();
        System.clearProperty("ralretra.appdata");
    }
}
