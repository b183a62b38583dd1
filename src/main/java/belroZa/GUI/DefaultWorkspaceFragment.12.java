package belroZa.GUI;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import selroVia.Typen.Connector;

public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

    private View rootView;
    private Connector moduleConnector;

    public View getRootView() { return rootView; }
    public Connector getModuleConnector() { return moduleConnector; }

    private Connector workspaceConnector;
    public void setWorkspaceConnector(Connector connector)
    {
        workspaceConnector = connector;
        // A null connector is stored without any callbacks being registered.
        if(workspaceConnector != null) {
            // module ids, background image, background color, page format
            workspaceConnector.getPin(2561L).addCallback(pinModuleIdsChangedWrapper);
            workspaceConnector.getPin(268616451L).addCallback(pinBackgroundImageSet);
            workspaceConnector.getPin(268441602L).addCallback(pinBackgroundColorSet);
            workspaceConnector.getPin(268646401L).addCallback(pinPageFormatChaged);
        }
    }
    public Connector getWorkspaceConnector() { return workspaceConnector; }

    private float gridTouchPositionX = 0;
    private float gridTouchPositionY = 0;

    @SuppressWarnings("unused")
    private void ClearGrid(RelativeLayout grid)
    {
        // Removing a child shifts the later ones down by one index, so i is stepped back to avoid
        // skipping the next child. ImageViews are kept.
        for (int i=0; i<grid.getChildCount(); i++)
        {
            View child = grid.getChildAt(i);
            if (!(grid.getChildAt(i) instanceof ImageView)) {
                ((ViewGroup)child.getParent()).removeView(child);
                i--;
            }
        }
    }

    /**
     * Each wrapper forwards to the method of the same name. Java keeps field and method names
     * apart, so the call inside resolves to the method.
     */
    private CallbackWrapper pinModuleIdsChangedWrapper = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin)
        {
            return pinModuleIdsChanged(pin);
        }
    };
    private CallbackWrapper pinBackgroundImageSet = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin)
        {
            return pinBackgroundImageSet(pin);
        }
    };
    private CallbackWrapper pinBackgroundColorSet = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin)
        {
            return pinBackgroundColorSet(pin);
        }
    };
    private CallbackWrapper pinPageFormatChaged = new CallbackWrapper()
    {
        @Override
        public IPin run(IPin pin)
        {
            return pinPageFormatChaged(pin);
        }
    };

    @SuppressWarnings("deprecation")
    @Override
    public boolean onLongClick(View v) {
        final Dialog dialog;

        // Lollipop and later use the device-default light dialog theme, and earlier versions use
        // the plain Dialog constructor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(WorkspaceSwitchingToolActivity.instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            //noinspection deprecation
            dialog = new Dialog(WorkspaceSwitchingToolActivity.instance);
        }
        dialog.setTitle("Neues Tool hinzufügen");
        dialog.setContentView(R.layout.activity_workspace_add_tools_dialog);

        // Every button starts hidden and is shown only if the Tools setting names it.
        Button buttonLabel = (Button)dialog.findViewById(R.id.buttonAddLabel);
        buttonLabel.setVisibility(View.GONE);
        Button buttonBarDisplay = (Button)dialog.findViewById(R.id.buttonAddBarDisplay);
        buttonBarDisplay.setVisibility(View.GONE);
        Button buttonCircularGauge = (Button)dialog.findViewById(R.id.buttonAddCircularGauge);
        buttonCircularGauge.setVisibility(View.GONE);
        Button buttonBarLabel = (Button)dialog.findViewById(R.id.buttonAddBarLabel);
        buttonBarLabel.setVisibility(View.GONE);
        Button buttonMemoText = (Button)dialog.findViewById(R.id.buttonAddMemoText);
        buttonMemoText.setVisibility(View.GONE);
        Button buttonImageTool = (Button)dialog.findViewById(R.id.buttonAddImageTool);
        buttonImageTool.setVisibility(View.GONE);
        Button buttonGoogleMaps = (Button)dialog.findViewById(R.id.buttonAddGoogleMapsTool);
        buttonGoogleMaps.setVisibility(View.GONE);
        Button buttonAddButton = (Button)dialog.findViewById(R.id.buttonAddButton);
        buttonAddButton.setVisibility(View.GONE);

        SharedPreferences settings = MainWindow.currentInstance.getSharedPreferences("AuthInfo", 0);
        settings.edit();
        String t = settings.getString("Tools", "").toString();
        String u = settings.getString("Units", "").toString();
        // Tool names are separated by ';'. An empty setting yields a single empty name that
        // matches no case, so every button stays hidden.
        String[] tools = t.split(";");
        u.split(";");

        // only the tools listed in the settings are offered
        for (String toolname : tools) {
            // Unknown names are ignored. "*" shows the six tools listed in its case, and no entry
            // makes the memo text or Google Maps buttons visible.
            switch (toolname) {
                case "brataTor.LabelTool":
                    buttonLabel.setVisibility(View.VISIBLE);
                    break;
                case "peldaRix.BarDisplayTool":
                    buttonBarDisplay.setVisibility(View.VISIBLE);
                    break;
                case "albeRel.CircularGaugeTool":
                    buttonCircularGauge.setVisibility(View.VISIBLE);
                    break;
                case "peldaRix.BarLabelTool":
                    buttonBarLabel.setVisibility(View.VISIBLE);
                    break;
                case "lorviLio.ImageTool":
                    buttonImageTool.setVisibility(View.VISIBLE);
                    break;
                case "evdaTor.ButtonTool":
                    buttonAddButton.setVisibility(View.VISIBLE);
                    break;
                case "*":
                    buttonLabel.setVisibility(View.VISIBLE);
                    buttonBarDisplay.setVisibility(View.VISIBLE);
                    buttonCircularGauge.setVisibility(View.VISIBLE);
                    buttonBarLabel.setVisibility(View.VISIBLE);
                    buttonImageTool.setVisibility(View.VISIBLE);
                    buttonAddButton.setVisibility(View.VISIBLE);
                    break;
            }
        }

        buttonLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("brataTor.LabelTool");
                dialog.dismiss();
            }
        });
        buttonBarDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("peldaRix.BarDisplayTool");
                dialog.dismiss();
            }
        });
        buttonCircularGauge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("albeRel.CircularGaugeTool");
                dialog.dismiss();
            }
        });
        buttonBarLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("peldaRix.BarLabelTool");
                dialog.dismiss();
            }
        });
        buttonMemoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("alreDex.MemoTool");
                dialog.dismiss();
            }
        });
        buttonImageTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("lorviLio.ImageTool");
                dialog.dismiss();
            }
        });
        buttonGoogleMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("solneTor.GoogleMapsTool");
                dialog.dismiss();
            }
        });
        buttonAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("evdaTor.ButtonTool");
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returning false leaves the long click unconsumed.
        return false;
    }

    public void CreateNewTool(String toolClass) {

        // Without a workspace connector no tool is created.
        if(workspaceConnector == null)
            return;

        IPin pin = workspaceConnector.getPin(2561L);

        Long[] moduleIds = null;

        // The module id pin may hold a Long[], an Integer[] or a single Long, and each becomes a
        // Long[]. For example, Integer[]{3, 7} becomes Long[]{3L, 7L} and 5L becomes Long[]{5L}.
        // Any other value, null included, counts as no modules.
        if(pin.getValue() instanceof Long[])
            moduleIds = (Long[])pin.getValue();

        else if (pin.getValue() instanceof Integer[]) {
            Integer[] t = (Integer[]) pin.getValue();
            moduleIds = new Long[t.length];
            for (int i = 0; i < t.length; i++)
                moduleIds[i] = t[i].longValue();
        }

        else if (pin.getValue() instanceof Long) {
            moduleIds = new Long[] { (Long)pin.getValue() };
        }

        moduleIds = moduleIds == null ? new Long[0] : moduleIds;
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to allow
        // adding the new id below.
        List<Long> idList = new ArrayList<>(Arrays.asList(moduleIds));
        // The new module id is element 1 of the CreateConnector result, narrowed to int.
        final int newId = (int)CommunicationFunctions.CreateConnector(workspaceConnector, (int)workspaceConnector.getAppIdentifier(), 4096)[1];

        // The tool class name is written to pin 2 of the new module before its visual tool is
        // looked up.
        CommunicationFunctions.WritePinValue(workspaceConnector, (int)workspaceConnector.getAppIdentifier(), newId, 2l, toolClass);
        IVisualTool tool = CommunicationFunctions.GetVisualToolOfConnectorModule(workspaceConnector, (int)workspaceConnector.getAppIdentifier(), newId);

        // When no visual tool comes back, the module id pin is left unchanged and the new id is
        // not recorded.
        if(tool != null)
        {
            Connector toolConnector = (Connector)tool.getModuleConnector();
            IPin pinSubPosX = toolConnector.getPin(268439809l);
            IPin pinSubPosY = toolConnector.getPin(268440065l);
            IPin pinFontSize = toolConnector.getPin(268440577l);
            // Only label tools get a font size of 45, and only when that pin exists.
            if (toolClass.equals("brataTor.LabelTool")) {
                if(pinFontSize != null)
                    pinFontSize.setValue(45);
            }
            idList.add((long) newId);

            moduleIds = new Long[idList.size()];
            idList.toArray(moduleIds);

            // The pin gets a fresh array rather than an altered version of the one it held.
            pin.setValue(moduleIds);

            // The tool is placed at the stored grid touch position, which starts at 0, 0.
            pinSubPosX.setValue(gridTouchPositionX);
            pinSubPosY.setValue(gridTouchPositionY);

            tool.setLayout();

            // Flags unsaved changes and records the page the pager currently shows as changed.
            WorkspaceSwitchingToolActivity.instance.unsafeChange = true;

            WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
        }
    }

    public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        public Bitmap img;
        public boolean finished = false;
        BitmapFactory.Options options;

        public DownloadImageTask(BitmapFactory.Options op)
        {
            options = op;
        }

        /**
         * Only the first URL is read. Any exception leaves img null, but finished is still set, so
         * a caller polling finished must check img for null.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            try {
                InputStream in = new URL(url).openStream();
                img = BitmapFactory.decodeStream(in, null, options);
            } catch (Exception e) {
            }

            finished = true;
            return img;
        }
    }


}
