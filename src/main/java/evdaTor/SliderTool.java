/*
 * Shows an Android SeekBar as a visual tool whose position, size and background come from pins on
 * a module connector. Assigning the connector creates every configuration pin on it and attaches
 * callbacks to most of them. The percentage callbacks follow the value of pin 255 to a workspace
 * connector, read its parent width or height, and turn the percentages into pixel coordinates and
 * RelativeLayout sizes for the seek bar. setLayout replays the four percentage callbacks with
 * their current values, so setModuleConnector must run before setLayout or any pin change, and the
 * static main context must exist before construction.
 */
package evdaTor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

public class SliderTool implements IVisualTool{
    private Context mContext;
    IConnector ModuleConnector=null;
    String ToolPath="";
    String ShowName="";
    boolean ShowInToolBox=true;
    boolean IsSelected=false;
    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;
    /**
     * Colour callback: an empty string, which is also the pin's default, leaves the background
     * alone. Any other text goes to Color.parseColor, which accepts forms such as "#RRGGBB" or a
     * named colour and throws IllegalArgumentException for anything it does not recognise.
     */
    private CallbackWrapper pinBackground_PropertyChanged =new CallbackWrapper() { public IPin run(IPin pin){
        String colour=pin.getValue().toString();
        if (!colour.isEmpty()) {
            seekBar.setBackgroundColor(Color.parseColor(colour));
        }
        return pin;
    }};
    private SeekBar seekBar;
    public SliderTool(){
        ShowName="Slider";
        ToolPath="evdaTor.SliderTool";
        // The seek bar is built from the static main context, not from mContext, so it already
        // exists before setContext is called and before any pin callback fires.
        seekBar=new SeekBar(SystemApplicationManager.MainContextInstance);
    }
    private CallbackWrapper pinPositionX_ValueChanged =new CallbackWrapper() { public IPin run(IPin pin){
        return SliderTool.this.pinPositionX_ValueChanged(pin);
    }}; private IPin pinPositionX_ValueChanged(IPin pin){
// The absolute X pin is handed back unchanged, so horizontal placement comes only from the X
// percentage pin.
return pin;

    }
    private CallbackWrapper pinPositionY_ValueChanged =new CallbackWrapper() { public IPin run(IPin pin){
        return SliderTool.this.pinPositionY_ValueChanged(pin);
    }}; private IPin pinPositionY_ValueChanged(IPin pin){
        // Every workspace lookup casts ModuleConnector to Connector, so a connector of another
        // IConnector type fails with ClassCastException here.
        Connector c = (Connector) ModuleConnector;
        Pin workspaceModule = (Pin) c.getPin(255L);
        // Pin 255 must hold a whole-number string, otherwise Long.parseLong throws
        // NumberFormatException before the null check is reached.
        long workspaceIdentifier = Long.parseLong(workspaceModule.getValue().toString());
        Connector ConnectorWorkspace = (Connector) SystemApplicationManager.GetConnectorId(c.getAppIdentifier(), workspaceIdentifier);
        // When no workspace connector is found, the seek bar keeps its current placement and the
        // pin is still returned.
        if (ConnectorWorkspace!=null) {
            IPin pin_ParentHeight=ConnectorWorkspace.getPin(268440833L);
            int parentHeight=Integer.parseInt(pin_ParentHeight.getValue().toString());
            float percentage=Float.parseFloat(pin.getValue().toString());
            // The value is treated as a percentage of the workspace height, in the same way as the
            // Y percentage callback. For example, a height of 1920 at 10 gives 192.0 for setY.
            float newValue=((parentHeight/100f)*percentage);
            seekBar.setY(newValue);

        }
        return pin;
    }
    private CallbackWrapper pinHeight_PropertyChanged =new CallbackWrapper() { public IPin run(IPin pin){
        return SliderTool.this.pinHeight_PropertyChanged(pin);
    }}; private IPin pinHeight_PropertyChanged(IPin pin){
        // The only effect is the parse: non-numeric text throws NumberFormatException, and the
        // seek bar's size is not touched.
        float val=Float.parseFloat(pin.getValue().toString());
        return pin;
    }
    private CallbackWrapper pinWidth_PropertyChanged =new CallbackWrapper() { public IPin run(IPin pin){
        return SliderTool.this.pinWidth_PropertyChanged(pin);
    }}; private IPin pinWidth_PropertyChanged(IPin pin){
        float val=Float.parseFloat(pin.getValue().toString());
        return pin;
    }
    private CallbackWrapper pinPositionXPercentage_ValueChanged =new CallbackWrapper() { public IPin run(IPin pin){
        return SliderTool.this.pinPositionXPercentage_ValueChanged(pin);
    }}; private IPin pinPositionXPercentage_ValueChanged(IPin pin){
        Connector c = (Connector) ModuleConnector;
        Pin workspaceModule = (Pin) c.getPin(255L);
        long workspaceIdentifier = Long.parseLong(workspaceModule.getValue().toString());
        Connector ConnectorWorkspace = (Connector) SystemApplicationManager.GetConnectorId(c.getAppIdentifier(), workspaceIdentifier);
        if (ConnectorWorkspace!=null) {
            IPin pin_ParentWidth=ConnectorWorkspace.getPin(268441089L);
            // The parent width text must parse as an int, so a value written as "1080.0" would
            // throw NumberFormatException.
            int parentWidth=Integer.parseInt(pin_ParentWidth.getValue().toString());
            float percentage=Float.parseFloat(pin.getValue().toString());
            // Dividing by 100f keeps the fraction. With a width of 1080 at 25%, this gives 10.8 ×
            // 25 = 270.0, while integer division would give 10 × 25 = 250.
            float newValue=((parentWidth/100f)*percentage);
            seekBar.setX(newValue);

        }
        return pin;
    }
    private CallbackWrapper pinPositionYPercentage_ValueChanged =new CallbackWrapper() { public IPin run(IPin pin){
        return SliderTool.this.pinPositionYPercentage_ValueChanged(pin);
    }}; private IPin pinPositionYPercentage_ValueChanged(IPin pin){
        Connector c = (Connector) ModuleConnector;
        Pin workspaceModule = (Pin) c.getPin(255L);
        long workspaceIdentifier = Long.parseLong(workspaceModule.getValue().toString());
        Connector ConnectorWorkspace = (Connector) SystemApplicationManager.GetConnectorId(c.getAppIdentifier(), workspaceIdentifier);
        if (ConnectorWorkspace!=null) {
            IPin pin_Height=ConnectorWorkspace.getPin(268440833L);
            int parentHeight=Integer.parseInt(pin_Height.getValue().toString());
            float percentage=Float.parseFloat(pin.getValue().toString());
            float newValue=((parentHeight/100f)*percentage);
            // setY and setX move the view relative to its layout position, so the percentages
            // place the seek bar without changing its layout params.
            seekBar.setY(newValue);

        }
        return pin;
    }
    private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged =new CallbackWrapper() { public IPin run(IPin pin){
        return SliderTool.this.pinWorkspaceModuleIdentifier_ValueChanged(pin);
    }}; private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin){
        return null;
    }
    private CallbackWrapper pinHeightPercentage_ValueChanged =new CallbackWrapper() { public IPin run(IPin pin){
        return SliderTool.this.pinHeightPercentage_ValueChanged(pin);
    }}; private IPin pinHeightPercentage_ValueChanged(IPin pin){
        Connector c = (Connector) ModuleConnector;
        Pin workspaceModule = (Pin) c.getPin(255L);
        long workspaceIdentifier = Long.parseLong(workspaceModule.getValue().toString());
        Connector ConnectorWorkspace = (Connector) SystemApplicationManager.GetConnectorId(c.getAppIdentifier(), workspaceIdentifier);
        if (ConnectorWorkspace!=null) {
            IPin pin_ParentWidth=ConnectorWorkspace.getPin(268441089L);
            int parentWidth=Integer.parseInt(pin_ParentWidth.getValue().toString());
            // A height change rebuilds the whole LayoutParams, so the width is recomputed from
            // this connector's own width percentage pin, keeping the two dimensions consistent.
            float percentageWidth=Float.parseFloat(c.getPin(268474625L).getValue().toString());
            float newWidth=((parentWidth/100f)*percentageWidth);
            // Math.round turns the float into whole pixels. For example, a height of 1920 at 5%
            // gives 96.0, which rounds to 96, and a width of 1080 at 50% gives 540.
            int finalWidth = Math.round(newWidth);

            IPin pin_ParentHeight=ConnectorWorkspace.getPin(268440833L);
            int parentHeight=Integer.parseInt(pin_ParentHeight.getValue().toString());
            float percentageHeight=Float.parseFloat(pin.getValue().toString());
            float newHeight=((parentHeight/100f)*percentageHeight);
            int finalHeight = Math.round(newHeight);

            // New RelativeLayout.LayoutParams replace any earlier params entirely, including
            // margins or rules set elsewhere.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
            seekBar.setLayoutParams(lp);

            seekBar.setMinimumHeight(finalHeight);

        }

        return pin;
    }
    private CallbackWrapper pinWidthPercentage_ValueChanged =new CallbackWrapper() { public IPin run(IPin pin){
        return SliderTool.this.pinWidthPercentage_ValueChanged(pin);
    }}; private IPin pinWidthPercentage_ValueChanged(IPin pin){
        Connector c = (Connector) ModuleConnector;
        Pin workspaceModule = (Pin) c.getPin(255L);
        long workspaceIdentifier = Long.parseLong(workspaceModule.getValue().toString());
        Connector ConnectorWorkspace = (Connector) SystemApplicationManager.GetConnectorId(c.getAppIdentifier(), workspaceIdentifier);
        if (ConnectorWorkspace!=null) {
            IPin pin_ParentWidth=ConnectorWorkspace.getPin(268441089L);
            int parentWidth=Integer.parseInt(pin_ParentWidth.getValue().toString());
            float percentageWidth=Float.parseFloat(pin.getValue().toString());
            float newWidth=((parentWidth/100f)*percentageWidth);
            int finalWidth = Math.round(newWidth);

            IPin pin_ParentHeight=ConnectorWorkspace.getPin(268440833L);
            int parentHeight=Integer.parseInt(pin_ParentHeight.getValue().toString());
            // This mirrors the height callback: the height comes from the height percentage pin,
            // while the incoming pin supplies the width.
            float percentageHeight=Float.parseFloat(c.getPin(268474369L).getValue().toString());
            float newHeight=((parentHeight/100f)*percentageHeight);
            int finalHeight = Math.round(newHeight);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(finalWidth, finalHeight);
            seekBar.setLayoutParams(lp);

            // Only the minimum width is set here, while the height callback sets only the minimum
            // height, so each callback raises the minimum along its own axis.
            seekBar.setMinimumWidth(finalWidth);

        }

        return pin;
    }
    @Override
    public boolean ShowView() {
        return false;
    }

    @Override
    public void InitModulePins() {
        Connector c = (Connector) ModuleConnector;
        // Each pin is created first and then fetched by the same identifier to attach its
        // callback. getPin must find the pin just created, and the callback fires on later value
        // changes, not at creation.
        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(), 268439809L, PinType.Float32, 0.0F, "Slider Position X", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin(268439809L).addCallback(pinPositionX_ValueChanged);

        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(), 268440065L, PinType.Float32, 0.0F, "Slider Position Y", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin(268440065L).addCallback(pinPositionY_ValueChanged);

        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(),  268473857L, PinType.Float32, 0.0F,  "Slider Position X %", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin( 268473857L).addCallback(pinPositionXPercentage_ValueChanged);

        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(), 268474113L, PinType.Float32, 0.0F, "Slider Position Y %", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin( 268474113L).addCallback(pinPositionYPercentage_ValueChanged);

        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(), 268474369L, PinType.Float32, 0.0F, "Slider Hoehe %", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin( 268474369L).addCallback(pinHeightPercentage_ValueChanged);

        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(), 268474625L, PinType.Float32, 0.0F, "Slider Breite %", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin( 268474625L).addCallback(pinWidthPercentage_ValueChanged);

        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(),  268441602L, PinType.String, "", "Slider Hintergrundfarbe", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin( 268441602L).addCallback( pinBackground_PropertyChanged);

        // The absolute height and width pins start at 14 and 54, but their callbacks only parse
        // the value.
        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(),  268443905L, PinType.Float32, 14f, "Slider Hoehe", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin( 268443905L).addCallback(pinHeight_PropertyChanged);

        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(),  268444161L, PinType.Float32, 54f, "Slider Breite", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin( 268444161L).addCallback(pinWidth_PropertyChanged);

        // The four value pins, in 32-bit and 64-bit integer and float forms, get no callback here.
        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(),  7200L, PinType.Int32, 0, "Slider Wert Integer_32", SaveFileType.Configuration, PinSaveType.DataOnly);
        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(),  7216L, PinType.Int64, 0, "Slider Wert Integer_64", SaveFileType.Configuration, PinSaveType.DataOnly);
        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(),  7233L, PinType.Float32, 0, "Slider Wert Float_32", SaveFileType.Configuration, PinSaveType.DataOnly);
        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(),  7249L, PinType.Float64, 0, "Slider Wert Float_64", SaveFileType.Configuration, PinSaveType.DataOnly);

        // The workspace identifier pin defaults to 0 and is created last. The percentage callbacks
        // read it only when they fire, so this creation order does not affect them.
        CommunicationFunctions.CreatePin((Connector) c, (int) (c).getAppIdentifier(),  (long) (c).getIdentifier(),  255L, PinType.Int64, (long)0, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
        c.getPin( 255L).addCallback( pinWorkspaceModuleIdentifier_ValueChanged);

    }


    @Override
    public boolean IsDeletable() {
        return false;
    }

    @Override
    public void AddInitMethod() {

    }

    @Override
    public void OnDelete() {

    }

    @Override
    public View getToolContainer() {
        // The host receives the seek bar itself as the tool's view, and the size callbacks put
        // RelativeLayout.LayoutParams on it.
        return seekBar;
    }

    @Override
    public String getToolPath() {
        return null;
    }

    @Override
    public void setToolPath(String toolPath) {

    }

    @Override
    public IConnector getModuleConnector() {
        return ModuleConnector;
    }

    @Override
    public void setModuleConnector(IConnector modulconnectorInterface) {
        // The connector is stored before InitModulePins runs, because that method and every
        // callback read ModuleConnector. Each call creates the full set of pins again on the given
        // connector.
        ModuleConnector=modulconnectorInterface;
        InitModulePins();
    }





    @Override
    public String getShowName() {
        return null;
    }

    @Override
    public void setShowName(String showName) {

    }

    @Override
    public boolean isShowInToolBox() {
        return false;
    }

    @Override
    public void setShowInToolBox(boolean showInToolBox) {

    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setIsSelected(boolean isSelected) {

    }

    @Override
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void setLayout() {
        // This uses the interface directly, so it needs a connector set beforehand, and each of
        // these four pins must already exist from InitModulePins.
        IPin pin_XPercentage=ModuleConnector.getPin(268473857L);
        IPin pin_YPercentage=ModuleConnector.getPin( 268474113L);
        IPin pin_HeightPercentage=ModuleConnector.getPin( 268474369L);
        IPin pin_WidthPercentage=ModuleConnector.getPin( 268474625L);
        // The callbacks run in the order X, Y, height, then width, each with the value its pin
        // currently holds. The last two both compute the same LayoutParams from both percentage
        // pins, so the final size does not depend on which of them runs last.
        pinPositionXPercentage_ValueChanged(pin_XPercentage);
        pinPositionYPercentage_ValueChanged(pin_YPercentage);
        pinHeightPercentage_ValueChanged(pin_HeightPercentage);
        pinWidthPercentage_ValueChanged(pin_WidthPercentage);

    }

    @Override
    public void OnStop() {

    }
}
