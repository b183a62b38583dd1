/*
 * A dialog that locks the activity's screen orientation while shown, and gives it back to the
 * sensor when cancelled or dismissed. On creation it adds a handler to the activity's onResume
 * event list. On each resume that handler requests landscape or portrait, from the activity's last
 * recorded display orientation. cancel and dismiss remove the handler again. onCreate and show
 * read the activity's static instance without a null check, so it must be set before they run.
 */
package jalviRex.Components;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import jalviRex.DisplayOrientation;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;

import belroZa.GUI.WorkspaceSwitchingToolActivity;

public class RalretraDialog extends Dialog {
    public RalretraDialog(Context context) {
        super(context);
    }

    public RalretraDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Kept as a field so that the same handler object can later be removed from the activity's
     * list.
     */
    EventHandler onResume;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onResume = new EventHandler() {
            @Override
            public void run(Object sender, EventArgs eventArgs) {
                RalretraDialog.this.onResume();
            }
        };
        WorkspaceSwitchingToolActivity.instance.onResume.add(onResume);
    }

    /**
     * Records the last layout resource passed to setContentView; it stays -1 until one is set.
     */
    int mLayoutId = -1;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mLayoutId = layoutResID;
    }

    @Override
    public void show() {
        super.show();
        // SCREEN_ORIENTATION_LOCKED keeps whatever orientation the screen has when the dialog
        // appears.
        WorkspaceSwitchingToolActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override
    public void cancel() {
        // The null check lets the dialog close after the activity's static instance has been
        // cleared; the requested orientation is then left unchanged.
        if(WorkspaceSwitchingToolActivity.instance != null) {
            WorkspaceSwitchingToolActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            WorkspaceSwitchingToolActivity.instance.onResume.remove(onResume);
        }
        super.cancel();
    }

    @Override
    public void dismiss() {
        if(WorkspaceSwitchingToolActivity.instance != null) {
            WorkspaceSwitchingToolActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            WorkspaceSwitchingToolActivity.instance.onResume.remove(onResume);
        }
        super.dismiss();
    }

    /**
     * Holds the last known orientation, not the one the device has turned to meanwhile.
     */
    private void onResume()
    {
        // Horizontal maps to landscape; any other recorded value, including null, maps to
        // portrait.
        if(WorkspaceSwitchingToolActivity.instance.LastDisplayOrientation == DisplayOrientation.Horizontal) {
            WorkspaceSwitchingToolActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            WorkspaceSwitchingToolActivity.instance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
