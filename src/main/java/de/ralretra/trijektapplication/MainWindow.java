/*
 * Main activity of the app. On creation it initialises the system application manager with itself,
 * runs each non-null create callback and queries the display resolution. On pause it runs each
 * non-null pause callback. Static fields keep the current and previous visual tool for other code
 * to read.
 */
package de.ralretra.trijektapplication;

import android.os.Bundle;

import jalviRex.CallbackWrapper;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IVisualTool;
import jalviRex.RalretraActivity;

import selroVia.SystemApplicationManager;

public class MainWindow extends RalretraActivity {

    public static EventHandler initComplete;

    public static IVisualTool currentTool = null;
    public static IVisualTool lastTool = null;
    public static boolean askedForBluetooth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the create callbacks, so they execute after the manager has been given this
        // activity.
        SystemApplicationManager.Init(this);

        for (CallbackWrapper callback : onCreateCallback) {
            if (callback != null) {
                // Each callback gets null as its argument, and null entries in the inherited list
                // are skipped.
                callback.run(null);
            }
        }

        Extras.GetDisplayResolution();
    }

    public static void shutdownApplication() {
        // Ends the whole process at once, without finishing activities or running their lifecycle
        // methods.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void SetCurrentTool(IVisualTool visualTool)
    {
        // The old tool is saved before it is overwritten. For example, SetCurrentTool(a) then
        // SetCurrentTool(b) leaves lastTool as a and currentTool as b.
        lastTool = currentTool;
        currentTool = visualTool;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        for (CallbackWrapper callback : onPauseCallback) {
            if (callback != null) {
                callback.run(null);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The notification is closed before the superclass teardown runs.
        Extras.closeNotification();
        super.onDestroy();
    }
}
