/*
 * Acts as a tool that, when it gets a connector, creates one Int32 pin, attaches a callback that
 * opens the test activity through the main context whenever it sees the value 1, and then writes 1
 * to that pin. Pins exist only after setModuleConnector. The pin identifier 268441344 equals
 * 0x10001700, the same number UnlockTool uses for its window pin.
 */
package taldeVio;

import android.content.Context;
import android.view.View;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.RalretraActivity;
import jalviRex.Typen.PinType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

public class TestModule implements IVisualTool {

    IConnector ModuleConnector = null;
    String ToolPath = "";
    String ShowName = "";
    boolean ShowInToolBox = true;
    boolean IsSelected = false;
    private RalretraActivity mainView;
    private Context mContext;

    public TestModule() {
        //Konstruktor
        ToolPath = "taldeVio.TestModule";
        // Overrides the field default, so isShowInToolBox reports false unless setShowInToolBox
        // changes it.
        ShowInToolBox = false;
    }

    @Override
    public void AddInitMethod() {
        // Hier kommen die Methoden zum Workspace
    }

    @Override
    public boolean IsDeletable() {
        return false;
    }

    @Override
    public void OnDelete() {
        // Leider noch keine Verwendung
    }

    @Override
    public boolean ShowView() {
        return false;
    }

    @Override
    public View getToolContainer() {
        return null;
    }

    @Override
    public IConnector getModuleConnector() {
        return ModuleConnector;
    }

    @Override
    public void setModuleConnector(IConnector val) {
        ModuleConnector = val;
        // The connector must be non-null and a Connector, since InitModulePins casts it and
        // creates the pins straight away.
        InitModulePins();
    }

    @Override
    public void InitModulePins() {

        Connector connector = (Connector) ModuleConnector;
        // erzeugen und mithilfe des GMB darstellen
        CommunicationFunctions.CreatePin(connector,
                (int) connector.getAppIdentifier(),
                connector.getIdentifier(), // Modul identifier
                268441344, // ByteAdresse DONT CHANGE!!!!
                PinType.Int32,
                0,
                "Zeige Testfenster");
        // Die Pins werden in den Identifier Paramter hinterlegt um sie auszulesen addcallback.
        IPin showWindow = connector.getPin(268441344);
        // The callback is attached before the value is written, so the 1 written next goes to a
        // pin that already has its handler.
        showWindow.addCallback(pinWindowShown);
        showWindow.setValue(1);
    }

    private CallbackWrapper pinWindowShown = new CallbackWrapper() {
        @Override
        public IPin run(IPin pin) {
            return PinWindowShown(pin);
        }
    };

    /**
     * Reads the pin value through its text form; only text that parses to 1 opens the view. For
     * example, the text "1.0" makes parseInt throw NumberFormatException. Unlike UnlockTool, the
     * pin is returned unchanged and is not reset.
     */
    private IPin PinWindowShown(IPin pin) {
        if(Integer.parseInt(pin.getValue().toString()) == 1) {
            // Reads the shared main context again on each call rather than keeping it from
            // construction.
            mainView = SystemApplicationManager.MainContextInstance;
            mainView.CreateViewAndShow("taldeVio.GUI.TestModuleView");
        }
        return pin;
    }

    @Override
    public String getToolPath() {
        return ToolPath;
    }

    @Override
    public void setToolPath(String val) {
        ToolPath = val;
    }

    @Override
    public String getShowName() {
        return ShowName;
    }

    @Override
    public void setShowName(String val) {
        ShowName = val;
    }

    @Override
    public boolean isSelected() {
        return IsSelected;
    }

    @Override
    public void setIsSelected(boolean val) {
        IsSelected = val;
    }

    @Override
    public boolean isShowInToolBox() {
        return ShowInToolBox;
    }

    @Override
    public void setShowInToolBox(boolean val) {
        ShowInToolBox = val;
    }

    public EventHandler GotFocus = null;

    public EventHandler LostFocus = null;

    @Override
    public void OnStop() {

    }

    @Override
    public void setLayout() {

    }

    @Override
    public void setContext(Context c) {
        // Only stored here, for getContext to return; no other member of this class uses it.
        mContext = c;
    }

    @Override
    public Context getContext() {
        return mContext;
    }
}
