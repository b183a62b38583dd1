package belroZa.GUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import de.ralretra.trijektapplication.R;
import java.util.ArrayList;
import java.util.List;

import ixveVio.AlertTool;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Components.RalretraDialog;
import jalviRex.Extras;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.ConnectionAttributeObject;
import jalviRex.Typen.ConnectionType;
import jalviRex.Typen.ConnectorAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import belneRia.OldSerialConverter;
import belneRia.Typen.DataObject;

import ralneNix.GUI.PageCollectionListFragment;
import ralneNix.PageItem;

import belroZa.WorkspaceSwitchingTool;

/**
 * Fragment for one workspace page. It puts the workspace's tool views into a RelativeLayout and
 * gives each tool a long-press options menu with move, background, delete, properties, max-value
 * reset and connection setup.
 */
public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

    private WorkspaceSwitchingTool switchingTool;

    /**
     * The view highlighted by the last long press. Its highlight is cleared when another tool is
     * long-pressed.
     */
    private View lastSelectedView = null;

    private IVisualTool selectedTool;

    /**
     * The connection target used when a connection is confirmed. Null means no target, and
     * confirming then only removes old connections.
     */
    private DataObject selectedItem = null;
    private ConnectorAttributeObject tempConnector = null;

    /**
     * Replaced by a new dialog on every long press. The button handlers dismiss whichever menu is
     * current.
     */
    private Dialog toolOptionsdialog;
    private RalretraDialog dialogProperties;

    /**
     * Places every tool listed in the workspace connector's id pin into the grid and sets up its
     * touch handling and long-press menu. Nothing happens if the grid or the connector is null.
     * Each tool's workspace pin is set to this workspace's identifier.
     */
    private void LoadTools(RelativeLayout mainGrid, final Connector moduleConnector)
    {
        if (mainGrid == null || moduleConnector == null) return;

        Log.d("LoadTools()", "Lade Tools neu...");

        long[] toolIds = null;

        // Pin 2561 enthält die IDs der Tools des Workspace
        if (moduleConnector.getPin(2561L).getValue()instanceof long[])
        {
            toolIds = ((long[]) moduleConnector.getPin(2561L).getValue());
        }
        else if (moduleConnector.getPin(2561L).getValue()instanceof Long[])
        {
            Long[] temp = ((Long[])moduleConnector.getPin(2561L).getValue());
            toolIds = CommunicationFunctions.ConvertLongArray(temp);
        }
        else if (moduleConnector.getPin(2561L).getValue()instanceof Long)
        {
            // A single id goes through toString and parseLong, so only a plain Long value gets
            // this far.
            long id = Long.parseLong(moduleConnector.getPin(2561L).getValue().toString());
            toolIds = new long[]{id};
        }

        if (toolIds != null)
        {
            // Konnektoren der ausgewählten Applikation holen
            for (final long id : toolIds)
            {
                final Connector toolConnector = (Connector)SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(), id);
                // This snapshot holds the ids as they were read when the tools were loaded. The
                // reorder and delete handlers below rebuild the pin's list from it, not from the
                // pin's current value, so each handler starts from the order seen at load time.
                final long[] finalToolIds = toolIds;
                // Ids with no connector in the application are skipped silently.
                if (toolConnector != null)
                {
                    // WorkspaceId setzen
                    IPin pinWorkspaceId = toolConnector.getPin(255L);
                    pinWorkspaceId.setValue(moduleConnector.getIdentifier());

                    // Tool holen und Kontext setzen
                    final IVisualTool tool = (IVisualTool)toolConnector.getTool();
                    // The context is set before the tool container is requested.
                    Context t = this.switchingTool.getContext();
                    tool.setContext(t);

                    // Hole Tool-Views des Workspace Tools
                    final View view = tool.getToolContainer();

                    // Tools that return no container view are not placed in the grid and get no
                    // menu.
                    if (view != null)
                    {
                        // The tag holds the tool's connector, so the view can be traced back to
                        // its tool.
                        view.setTag(toolConnector);

                        // Android throws if a view that already has a parent is added again. The
                        // view is therefore removed from its old parent first.
                        final ViewGroup parent = (ViewGroup)view.getParent();

                        AlertTool.loadAlertToolConnection(toolConnector);

                        // Zuerst View aus ViewGroup entfernen
                        if (parent != null)
                        {
                            parent.removeView(view);
                        }
                        // Erst dann View dem Grid hinzufügen
                        mainGrid.removeView(view);
                        mainGrid.addView(view);
                        // Called only after the view is in the grid.
                        tool.setLayout();

                        // Setting the listeners again replaces those from an earlier load, so
                        // reloading does not stack handlers.
                        view.setOnTouchListener(null);
                        view.setOnTouchListener(this);

                        view.setOnLongClickListener(null);
                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                View view = v;

                                // ButtonTool keeps its background drawable and is tinted with a
                                // colour filter. The other tools have their background replaced by
                                // a flat colour, which would drop the button's drawable shape.
                                if (tool.getToolPath().equals("evdaTor.ButtonTool")) view.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                                else view.setBackgroundColor(Color.RED);

                                // Only one tool is highlighted at a time. The previous selection
                                // is cleared before the new menu opens.
                                if (lastSelectedView != null)
                                {
                                    setToolBackgroundToDefault(tool, lastSelectedView);
                                    ((IVisualTool)lastSelectedView.getTag()).setIsSelected(false);

                                    WorkspaceSwitchingToolActivity.instance.setPageingEnabled(true);
                                }

                                // From Lollipop on, the menu uses the light device-default dialog
                                // theme. Older versions use the plain default dialog.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                {
                                    toolOptionsdialog = new Dialog(WorkspaceSwitchingToolActivity.instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                }
                                else
                                {
                                    toolOptionsdialog = new Dialog(WorkspaceSwitchingToolActivity.instance);
                                }

                                // Set before the menu is shown so the rest of the fragment sees
                                // which tool the open menu belongs to.
                                selectedTool = tool;
                                toolOptionsdialog.setTitle(tool.getShowName());
                                toolOptionsdialog.setContentView(R.layout.activity_workspace_selected_tool_option_menu);

                                // Closing the menu with back or a tap outside restores the tool's
                                // normal background.
                                toolOptionsdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        setToolBackgroundToDefault(tool, view);
                                    }
                                });

                                toolOptionsdialog.show();

                                Button buttonSetMovable = toolOptionsdialog.findViewById(R.id.buttonSetMovable);
                                buttonSetMovable.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tool.setIsSelected(true);

                                        // Alpha 127 gives about half opacity, so the tool stays
                                        // visible while marked movable.
                                        if (tool.getToolPath().equals("evdaTor.ButtonTool")) view.getBackground().setColorFilter(Color.argb(127, 0, 0, 255), PorterDuff.Mode.MULTIPLY);
                                        else view.setBackgroundColor(Color.argb(127, 0, 0, 255));

                                        // Paging stays off while a tool is marked movable. It is
                                        // turned back on when another tool is long-pressed while a
                                        // previous one is selected.
                                        WorkspaceSwitchingToolActivity.instance.setPageingEnabled(false);

                                        toolOptionsdialog.dismiss();
                                    }
                                });

                                Button buttonSetToBackground = toolOptionsdialog.findViewById(R.id.buttonSetToBackground);
                                buttonSetToBackground.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toolOptionsdialog.dismiss();

                                        AlertDialog.Builder confirmDialog;

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                        {
                                            confirmDialog = new AlertDialog.Builder(WorkspaceSwitchingToolActivity.instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                        }
                                        else
                                        {
                                            confirmDialog = new AlertDialog.Builder(WorkspaceSwitchingToolActivity.instance);
                                        }

                                        // Asks for confirmation before the tool order is changed.
                                        // Choosing no only resets the highlight.
                                        confirmDialog.setTitle("Tool - " + tool.getShowName());
                                        confirmDialog.setMessage("Möchten Sie dieses Tool wirklich in den Hintergrund setzen?");
                                        confirmDialog.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setToolBackgroundToDefault(tool, view);
                                            }
                                        });

                                        confirmDialog.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setToolBackgroundToDefault(tool, view);

                                                // Builds a mutable copy of the loaded ids so the
                                                // selected one can be moved. For example, with
                                                // loaded ids [5, 8, 12] and tool 12 selected, the
                                                // list becomes [5, 8] and then [12, 5, 8].
                                                ArrayList<Long> toolList = new ArrayList<>();
                                                for (long a : finalToolIds) {
                                                    toolList.add(a);
                                                }

                                                // Tool an den Anfang der Liste setzen
                                                Connector toolConnector = (Connector) tool.getModuleConnector();
                                                long selectedToolId = toolConnector.getIdentifier();
                                                // Long.valueOf makes this remove(Object), which
                                                // removes the first matching id. A plain int
                                                // argument would remove by index instead.
                                                toolList.remove(Long.valueOf(selectedToolId));
                                                // Putting the id first means the next load adds this
                                                // view to the grid before the others. Views added
                                                // earlier are drawn underneath later ones in a
                                                // RelativeLayout, which is how the tool ends up in
                                                // the background.
                                                toolList.add(0, selectedToolId);

                                                // Stored as a Long[], one of the three value forms
                                                // the loader accepts for the tool id pin.
                                                Long[] t = new Long[toolList.size()];
                                                toolList.toArray(t);

                                                moduleConnector.getPin(2561L).setValue(t);
                                                // Flags the workspace as changed and registers the
                                                // page currently shown by the pager, not necessarily
                                                // the page this fragment belongs to.
                                                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                            }
                                        });

                                        confirmDialog.show();
                                    }
                                });

                                // The connections are read once when the menu opens. The button
                                // label and the initial connection list both use this snapshot, so
                                // changes made later in the dialog are not reflected in it.
                                final List<ConnectionAttributeObject> connections = SystemApplicationManager.GetAllConnectionsOfConnector(toolConnector);

                                Button buttonDelete = toolOptionsdialog.findViewById(R.id.buttonToolDelete);
                                buttonDelete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toolOptionsdialog.dismiss();

                                        // Deletion removes the connector and cannot be undone
                                        // here, so it is confirmed first.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(WorkspaceSwitchingToolActivity.instance);
                                        builder.setMessage("Möchten Sie dieses Tool wirklich löschen?");

                                        builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setToolBackgroundToDefault(toolConnector, view);
                                            }
                                        });

                                        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Deleting runs in this order: the alert connection,
                                                // then the connector, then the view, then the id in
                                                // the list pin.
                                                Connector toolConnector = (Connector) tool.getModuleConnector();
                                                AlertTool.deleteAlertToolConnection(toolConnector);
                                                // The app and connector identifiers are narrowed to
                                                // int, so they must fit in int range. Larger values
                                                // would be truncated.
                                                CommunicationFunctions.DeleteConnector(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)toolConnector.getIdentifier());
                                                mainGrid.removeView(view);

                                                ArrayList<Long> toolList = new ArrayList<Long>();
                                                for (long a : finalToolIds) {
                                                    toolList.add(a);
                                                }
                                                long selectedToolId = toolConnector.getIdentifier();
                                                // Only the first matching id is removed. The
                                                // remaining ids keep their loaded order.
                                                toolList.remove(Long.valueOf(selectedToolId));

                                                Long[] t = new Long[toolList.size()];
                                                toolList.toArray(t);

                                                moduleConnector.getPin(2561L).setValue(t);

                                                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                            }
                                        });

                                        builder.show();
                                    }
                                });

                                Button buttonShowProperties = toolOptionsdialog.findViewById(R.id.buttonShowProperties);
                                buttonShowProperties.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toolOptionsdialog.dismiss();

                                        String toolPath = tool.getToolPath();

                                        // Without a tool path no properties dialog is built. The
                                        // highlight is just reset.
                                        if (toolPath == null)
                                        {
                                            setToolBackgroundToDefault(tool, view);
                                        }
                                        else
                                        {
                                            dialogProperties = new RalretraDialog(WorkspaceSwitchingToolActivity.instance, R.style.AppTheme_Dialog);
                                            dialogProperties.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    setToolBackgroundToDefault(tool, view);
                                                    dialogProperties.dismiss();
                                                }
                                            });
                                            dialogProperties.setContentView(R.layout.activity_tab_dialog);

                                            final RelativeLayout layout = dialogProperties.findViewById(R.id.content);
                                            Button buttonGeneral = dialogProperties.findViewById(R.id.buttonGeneral);
                                            Button buttonColor = dialogProperties.findViewById(R.id.buttonColor);
                                            Button buttonAlerts = dialogProperties.findViewById(R.id.buttonAlerts);

                                            final LayoutInflater inflater = WorkspaceSwitchingToolActivity.instance.getLayoutInflater();

                                            // Labeltool
                                            if (toolPath.equals("brataTor.LabelTool"))
                                            {
                                                // The General page is inflated and filled once up
                                                // front, so the dialog opens on it.
                                                final View mainView = inflater.inflate(R.layout.activity_label_tool_properties, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Each tab of the label tool takes a fresh snapshot
                                                        // of the connector before its page is rebuilt. The
                                                        // other tool types do not set tempConnector.
                                                        tempConnector = new ConnectorAttributeObject(toolConnector);

                                                        final View mainView = inflater.inflate(R.layout.activity_label_tool_properties, null);
                                                        // Each tab press clears the content area and
                                                        // inflates a new page, so the fill methods always
                                                        // populate a freshly inflated view.
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralLabelData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        tempConnector = new ConnectorAttributeObject(toolConnector);

                                                        final View mainView = inflater.inflate(R.layout.activity_label_tool_color, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorLabelData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        tempConnector = new ConnectorAttributeObject(toolConnector);

                                                        final View mainView = inflater.inflate(R.layout.activity_alert_tool_dialog, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillAlertToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });

                                                fillGeneralLabelData(dialogProperties, toolConnector, view);
                                            }
                                            // BarDisplayTool
                                            if (toolPath.equals("peldaRix.BarDisplayTool"))
                                            {
                                                final View mainView = inflater.inflate(R.layout.activity_bar_display_setup_view, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_bar_display_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralBarDisplayToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_bar_display_color_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorBarDisplayToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_alert_tool_dialog, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillAlertToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });

                                                fillGeneralBarDisplayToolData(dialogProperties, toolConnector, view);
                                            }
                                            // BarLabelTool
                                            if (toolPath.equals("peldaRix.BarLabelTool"))
                                            {
                                                final View mainView = inflater.inflate(R.layout.activity_bar_label_setup_view, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_bar_label_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralBarLabelToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_bar_label_color_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorBarLabelToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_alert_tool_dialog, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillAlertToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });

                                                fillGeneralBarLabelToolData(dialogProperties, toolConnector, view);
                                            }
                                            // Circular Gauge Tool
                                            if (toolPath.equals("albeRel.CircularGaugeTool"))
                                            {
                                                final View mainView = inflater.inflate(R.layout.gauge_view_setup_view, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.gauge_view_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralCircularGaugeToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.gauge_view_color_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorCircularGaugeTool(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_alert_tool_dialog, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillAlertToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });

                                                fillGeneralCircularGaugeToolData(dialogProperties, toolConnector, view);
                                            }
                                            // ImageTool
                                            if (toolPath.equals("lorviLio.ImageTool"))
                                            {
                                                final View mainView = inflater.inflate(R.layout.image_tool_view_setup, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.image_tool_view_setup, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralImageToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.image_tool_color_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorImageTool(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Image, button and memo tools have no alert page.
                                                        // The tab shows a notice instead.
                                                        layout.removeAllViews();

                                                        final TextView tv = new TextView(layout.getContext());
                                                        tv.setTextSize(40);
                                                        tv.setPadding(10, 10, 10, 10);
                                                        tv.setText("Alarme sind für dieses Tool nicht verfügbar.");
                                                        layout.addView(tv);
                                                    }
                                                });

                                                fillGeneralImageToolData(dialogProperties, toolConnector, view);
                                            }
                                            // ButtonTool
                                            if (toolPath.equals("evdaTor.ButtonTool"))
                                            {
                                                final View mainView = inflater.inflate(R.layout.button_tool_view_setup, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.button_tool_view_setup, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralButtonToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.button_tool_color_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorButtonTool(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        layout.removeAllViews();

                                                        final TextView tv = new TextView(layout.getContext());
                                                        tv.setTextSize(40);
                                                        tv.setPadding(10, 10, 10, 10);
                                                        tv.setText("Alarme sind für dieses Tool nicht verfügbar.");
                                                        layout.addView(tv);
                                                    }
                                                });

                                                fillGeneralButtonToolData(dialogProperties, toolConnector, view);
                                            }
                                            // MemoTool
                                            if (toolPath.equals("alreDex.MemoTool"))
                                            {
                                                final View mainView = inflater.inflate(R.layout.memo_tool_view_setup, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.memo_tool_view_setup, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralMemoToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.memo_tool_color_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorMemoTool(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        layout.removeAllViews();

                                                        final TextView tv = new TextView(layout.getContext());
                                                        tv.setTextSize(40);
                                                        tv.setPadding(10, 10, 10, 10);
                                                        tv.setText("Alarme sind für dieses Tool nicht verfügbar.");
                                                        layout.addView(tv);
                                                    }
                                                });

                                                fillGeneralMemoToolData(dialogProperties, toolConnector, view);
                                            }

                                            dialogProperties.show();
                                            // The dialog is sized after show() to the full display
                                            // width and the display height minus the status bar.
                                            dialogProperties.getWindow().setLayout(Extras.GetDisplayResolution(null, true).x, Extras.GetDisplayResolution(null, true).y - Extras.getStatusHeight());
                                        }
                                    }
                                });

                                // The reset button is only made visible when the tool has this pin
                                // and its value is 1. Tools without the pin keep the button's
                                // layout visibility.
                                final Button buttonResetMaxValue = toolOptionsdialog.findViewById(R.id.buttonResetMaxValue);
                                IPin pinShowMaxValueOnly = tool.getModuleConnector().getPin(268652033L);
                                if (pinShowMaxValueOnly != null) {
                                    // The pin value is read through Number, so any numeric type
                                    // works. A null value would fail here.
                                    int maxValueOnly = ((Number) pinShowMaxValueOnly.getValue()).intValue();
                                    if (maxValueOnly == 1) buttonResetMaxValue.setVisibility(View.VISIBLE);
                                }
                                buttonResetMaxValue.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Writing 1 to this pin requests the reset. The Toast
                                        // confirms it without waiting for any result.
                                        IPin pinResetMaxValue = tool.getModuleConnector().getPin(268652289L);
                                        pinResetMaxValue.setValue(1);
                                        toolOptionsdialog.dismiss();
                                        setToolBackgroundToDefault(tool, view);

                                        Toast.makeText(WorkspaceSwitchingToolActivity.instance, "Der max. Wert des Tools wurde zurückgesetzt.", Toast.LENGTH_LONG).show();
                                    }
                                });

                                final Button buttonSetupConnection = toolOptionsdialog.findViewById(R.id.buttonSetupConnection);
                                // Image tools get no connection setup. INVISIBLE hides the button
                                // but keeps its space in the layout, unlike GONE.
                                if (tool.getToolPath().equals("lorviLio.ImageTool"))
                                {
                                    buttonSetupConnection.setEnabled(false);
                                    buttonSetupConnection.setVisibility(View.INVISIBLE);
                                }
                                else {
                                    // The label shows whether the tool had any connection when the
                                    // menu was opened.
                                    if (connections.size() > 0) buttonSetupConnection.setText("Verbunden mit...");
                                    else buttonSetupConnection.setText("Verbinden mit...");
                                }
                                buttonSetupConnection.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toolOptionsdialog.dismiss();
                                        final RalretraDialog connectionDialog = new RalretraDialog(WorkspaceSwitchingToolActivity.instance, R.style.AppTheme_Dialog);
                                        connectionDialog.setContentView(R.layout.activity_tool_connection_setup_dialog);
                                        connectionDialog.setTitle("Verbinden mit...");
                                        connectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                setToolBackgroundToDefault(tool, view);
                                            }
                                        });

                                        final Spinner loggerTypeList = connectionDialog.findViewById(R.id.spinnerLoggerTypeList);
                                        // The unit selector is only offered when
                                        // OldSerialConverter has not found a unit itself.
                                        // Otherwise it is removed from the layout with GONE.
                                        if (!OldSerialConverter.instance.unitFound) {
                                            final PageItem[] array = new PageItem[PageCollectionListFragment.instance.getUnitList().size()];
                                            PageCollectionListFragment.instance.getUnitList().toArray(array);

                                            ArrayAdapter<PageItem> loggerTypeListAdapter = new ArrayAdapter<>(connectionDialog.getContext(), R.layout.connection_spinner_item, array);
                                            loggerTypeList.setAdapter(loggerTypeListAdapter);
                                            loggerTypeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    // Choosing a unit switches the logger version, saves
                                                    // the unit title in the switching tool's pin and
                                                    // rebuilds the connection list for it.
                                                    PageItem selectedItem = array[position];
                                                    OldSerialConverter.instance.SetNewLoggerVersion(selectedItem);

                                                    IPin pinSelectedUnit = switchingTool.getModuleConnector().getPin(268443394L);
                                                    pinSelectedUnit.setValue(selectedItem.title);
                                                    setupConnectionList(connectionDialog, connections);
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }
                                            });

                                            IPin pinSelectedUnit = switchingTool.getModuleConnector().getPin(268443394L);
                                            String selectedUnit = pinSelectedUnit.getValue().toString();

                                            // An empty stored unit falls back to matching titles
                                            // that contain "premium".
                                            if (selectedUnit.equals("")) selectedUnit = "premium";

                                            // premiumIndex becomes the position of the first title
                                            // containing the stored unit. With titles ["basic",
                                            // "premium"] and unit "premium" it is 1. If no title
                                            // matches, it ends up equal to the array length.
                                            int premiumIndex = 0;

                                            for (PageItem entry : array) {
                                                if (entry.title.contains(selectedUnit)) break;
                                                premiumIndex++;
                                            }

                                            loggerTypeList.setSelection(premiumIndex);
                                            loggerTypeList.setVisibility(View.VISIBLE);
                                        }
                                        else
                                        {
                                            loggerTypeList.setVisibility(View.GONE);
                                        }

                                        Button buttonCancel = connectionDialog.findViewById(R.id.cancelButton);
                                        Button buttonConfirm = connectionDialog.findViewById(R.id.buttonConfirm);

                                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setToolBackgroundToDefault(tool, view);
                                                connectionDialog.dismiss();
                                            }
                                        });

                                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setToolBackgroundToDefault(tool, view);

                                                if (tool.getToolPath().equals("brataTor.LabelTool"))
                                                {
                                                    // Alte Verbindungen entfernen
                                                    IPin pinText = toolConnector.getPin(268439554L);
                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinText);
                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    // selectedItem here is the fragment field set by the
                                                    // connection list, not the PageItem local in the
                                                    // spinner callback. The old connections are already
                                                    // deleted at this point. Confirming without a chosen
                                                    // item, or with PinIdentifier -1, therefore just
                                                    // disconnects the pin. It then returns without
                                                    // marking the page as changed.
                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindung erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinText.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }
                                                else if (tool.getToolPath().equals("albeRel.CircularGaugeTool"))
                                                {
                                                    IPin pinValue = toolConnector.getPin(7233L);
                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinValue);

                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindung erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinValue.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }
                                                else if (tool.getToolPath().equals("peldaRix.BarDisplayTool"))
                                                {
                                                    IPin pinValue = toolConnector.getPin(268439554L);
                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinValue);

                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindung erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinValue.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }
                                                else if (tool.getToolPath().equals("peldaRix.BarLabelTool"))
                                                {
                                                    IPin pinValue = toolConnector.getPin(268439554L);
                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinValue);

                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindung erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinValue.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }
                                                else if (tool.getToolPath().equals("evdaTor.ButtonTool"))
                                                {
                                                    IPin pinEventFired = toolConnector.getPin(268445697L);
                                                    IPin pinButtonState = toolConnector.getPin(268650496L);

                                                    // The button clears connections on both its event
                                                    // pin and its state pin. Both lists are merged into
                                                    // one before deleting.
                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinEventFired);
                                                    connectionList.addAll(SystemApplicationManager.GetAllConnectionsOfPin(pinButtonState));

                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    SystemApplicationManager.GetAllConnectionsOfPin(pinEventFired);

                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindungen erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinEventFired.getIdentifier(),
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            ConnectionType.ImmediatelyAfterChange);
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinButtonState.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }

                                                // The highlight is reset again after the connections
                                                // are made, and the dialog closes in every branch
                                                // that reaches this point.
                                                setToolBackgroundToDefault(tool, view);
                                                connectionDialog.dismiss();
                                            }
                                        });

                                        setupConnectionList(connectionDialog, connections);
                                    }
                                });

                                // Returning false leaves the long click unconsumed, so a click
                                // listener on the view can still run.
                                return false;
                            }
                        });
                    }
                }
            }
        }
    }

}
