package belroZa.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.ralretra.trijektapplication.R;
import host.AppHost;
import quadeLix.GUI.SerialApplicationManagerView;
import ralneNix.GUI.PageCollectionCreateNew;
import ralneNix.GUI.PageCollectionListFragment;
import ralneNix.GUI.PageCollectionSlider;
import selroVia.Typen.Connector;

/** Test helper: logs in on the launcher's login page, creates a collection on "my collections" and opens it. */
class Collection {

    final AppHost host = new AppHost();
    WorkspaceSwitchingToolActivity activity;
    ActivityController<WorkspaceSwitchingToolActivity> controller;

    Collection(String tools) throws Exception {
        host.server.addAccount("ws@example.org", "geheim1", "");
        host.launch();
        Activity login = host.startNext();
        ((EditText) login.findViewById(R.id.editEmail)).setText("ws@example.org");
        ((EditText) login.findViewById(R.id.editPassword)).setText("geheim1");
        AppHost.findByText(login.getWindow().getDecorView(), "Anmelden").performClick();
        assertTrue(host.waitFor(() -> prefs().contains("Tools"), 10000));
        Activity slider = null;
        for (int i = 0; i < 30 && !(slider instanceof PageCollectionSlider); i++) {
            host.run(200);
            Activity a = host.startNext();
            if (a != null) slider = a;
        }
        assertTrue("slider " + slider + " list " + PageCollectionListFragment.instance,
                host.waitFor(() -> PageCollectionListFragment.instance != null && PageCollectionSlider.getSelectedUnit() != null, 5000));
        prefs().edit().putString("Tools", tools).commit();
        PageCollectionListFragment.instance.getView().findViewById(R.id.buttonCreateNew).performClick();
        host.run(200);
        PageCollectionCreateNew create = (PageCollectionCreateNew) host.startNext();
        ((EditText) create.findViewById(R.id.collectionName)).setText("Test");
        create.createNewPageCollectionClick(null);
        host.run(2000);
        open();
        // the new page and collection files are written on a thread of their own
        File file = new File(host.storage, "ralretra/workspaces/1/1/400/app_" + page().getWorkspaceConnector().getAppIdentifier() + ".tbx");
        assertTrue(host.waitFor(() -> file.exists() && !SerialApplicationManagerView.isSaving, 5000));
        host.run(300);
        assertTrue(host.waitFor(() -> !SerialApplicationManagerView.isSaving, 5000));
    }

    /** Creates the switching tool's screen the app started, keeping its controller to leave it. */
    void open() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("belroZa.GUI.WorkspaceSwitchingToolActivity", intent.getAction());
        controller = Robolectric.buildActivity(WorkspaceSwitchingToolActivity.class, intent).setup();
        activity = controller.get();
        host.run(500);
    }

    /** Back to the slider, as the back key does; waits until the page's file is written anew. */
    void leaveAndWaitSaved(long page) {
        File file = new File(host.storage, "ralretra/workspaces/1/1/400/app_" + page + ".tbx");
        file.delete();
        activity.onBackPressed();
        controller.pause().stop().destroy();
        assertTrue(host.waitFor(() -> file.exists() && !SerialApplicationManagerView.isSaving, 3000));
    }

    /** A finger moved across the pager, to the next page (right to left) or back. */
    void swipe(boolean next) {
        View pager = activity.findViewById(R.id.pager);
        int from = next ? 300 : 20, step = next ? -20 : 20;
        long t = 0;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        for (int i = 1; i <= 14; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, from + i * step, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, from + 14 * step, 200, 0));
        // the pager scrolls to the page while it is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            host.run(100);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AuthInfo", Context.MODE_PRIVATE);
    }

    DefaultWorkspaceFragment page() {
        return (DefaultWorkspaceFragment) activity.collectionPagerAdapter.currentPrimaryItem;
    }

    ViewGroup grid() {
        return (ViewGroup) page().getRootView().findViewById(R.id.mainGrid);
    }

    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** Long-presses the grid at (x, y) and picks the tool's button in the add-tool dialog; gives the new tool's view. */
    View addTool(int button, float x, float y) {
        grid().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        grid().performLongClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return grid().getChildAt(grid().getChildCount() - 1);
    }

    /** Long-presses the tool (through its listener: a WebView keeps long presses to itself here) and gives its menu. */
    static Dialog menu(View tool) {
        shadowOf(tool).getOnLongClickListener().onLongClick(tool);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses "Ja" in the question the app shows. */
    void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    static Connector connector(View tool) {
        return (Connector) tool.getTag();
    }
}
