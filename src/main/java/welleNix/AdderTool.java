/*
 * Sums the values of a module's input pins when asked through a pin. setModuleConnector stores a
 * connector and at once creates the tool's pins, attaching the handlers built in the constructor,
 * so the constructor must have run and the connector must be a selroVia Connector. Writing 1 to
 * the run-method pin adds up every pin whose id lies in the input range and writes the running
 * total to the output pin. It also reports 1 on the return-value pin, after which the run-method
 * pin is set back to -1.
 */
package welleNix;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.Typen.Connector;

public class AdderTool implements IVisualTool {

    private Context mContext;

    public void setContext(Context c) {
        mContext = c;
    }

    public Context getContext() {
        return mContext;
    }

    IConnector ModuleConnector = null;
    String ToolPath = "";
    String ShowName = "";
    boolean ShowInToolBox = true;
    boolean IsSelected = false;

    public EventHandler GotFocus = null;
    public EventHandler LostFocus = null;

    /**
     * Chooses the branch CalcOperation uses to read and add inputs; it is assigned only here, so
     * sums are computed as Int32.
     */
    private PinType pinType = PinType.Int32;

    /**
     * Wraps each private handler in a CallbackWrapper for InitModulePins to attach; these fields
     * must be filled before setModuleConnector runs, otherwise InitModulePins would pass null to
     * addCallback.
     */
    public AdderTool() {
        ShowName = "Addierer";
        ToolPath = "welleNix.AdderTool";

        pinCountInputValues_PropertyChanged = new CallbackWrapper() {

            @Override
            public IPin run(IPin pin) {
                return AdderTool.this.pinCountInputValues_PropertyChanged(pin);
            }
        };

        pinDataType_PropertyChanged = new CallbackWrapper() {

            @Override
            public IPin run(IPin pin) {
                return AdderTool.this.pinDataType_PropertyChanged(pin);
            }
        };
        pinRunMethod_PropertyChanged = new CallbackWrapper() {

            @Override
            public IPin run(IPin pin) {
                return AdderTool.this.pinRunMethod_PropertyChanged(pin);
            }
        };
    }

    ;

    /**
     * Handles a change of the run-method pin: id 0 writes 0 to the return-value pin, id 1 runs
     * CalcOperation and writes its result, and any other id writes nothing. Unless the inactive
     * flag reads 1, the pin is then set back to its created default of -1.
     */
    private IPin pinRunMethod_PropertyChanged(IPin pinRunMethod) {
        int methodId = -1;
        int methodInactive = 0;
        Connector moduleConnector = (Connector) ModuleConnector;
        IPin pinRunMethodReturnValue = moduleConnector.getPin(0x10006A01);
        moduleConnector.getPin(0x10001002);
        IPin pinMethodInactive = moduleConnector.getPin(0x10007A00);
        // If a read throws, for example on a null or non-Number value, the values read so far
        // stand: a failed id read leaves -1, which matches no case, and a failed flag read leaves
        // 0, so the method still runs.
        try {
            methodId = ((Number) pinRunMethod.getValue()).intValue();
            methodInactive = ((Number) pinMethodInactive.getValue()).intValue();
        } catch (Exception e) {
        }

        // A flag of 1 skips both the method and the reset, leaving the requested id on the pin.
        if (methodInactive != 1) {
            switch (methodId) {
                case 0://Null
                    pinRunMethodReturnValue.setValue(0);
                    break;
                case 1://Berechnung durchführen
                    pinRunMethodReturnValue.setValue((int) CalcOperation());
                    break;

            }
            pinRunMethod.setValue(-1);
        }

        return pinRunMethod;
    }

    /**
     * Adds the input pins in list order, converting each value to the type picked by pinType, and
     * writes the running total to the output pin after every input, so the pin ends on the full
     * sum. With no input pins the output is not written, and the method returns 1 in every case.
     */
    private long CalcOperation() {
        Byte pinValueByte;
        short valueByte = 0;
        short pinValueInt16;
        short valueInt16 = 0;
        int pinValueInt32;
        int valueInt32 = 0;
        long pinValueInt64;
        long valueInt64 = 0;
        float pinValueFloat32;
        float valueFloat32 = 0;
        double pinValueFloat64;
        double valueFloat64 = 0;

        Connector moduleConnector = (Connector) ModuleConnector;
        IPin pinValue = moduleConnector.getPin(0x10001002);

        // Example with Int32 inputs 5, a non-number and 7: the second value falls back to 0, so
        // the output is written as 5, then 5, then 12.
        for (PinAttributeObject pin : GetInputPinList()) {
            switch (pinType) {
                case Byte:
                    pinValueByte = 0;
                    // A null or non-Number value throws inside the try and leaves the 0 set just
                    // above.
                    try {
                        pinValueByte = ((Number) pin.Value).byteValue();
                    } catch (Exception e) {
                    }

                    // Each input is cut to a byte first, so 300 becomes 44, but the total is kept
                    // in a short, so 100 + 100 gives 200 rather than wrapping at 127.
                    valueByte = (short) (valueByte + pinValueByte.byteValue());
                    pinValue.setValue(valueByte);
                    break;
                case Int16:
                    pinValueInt16 = 0;
                    try {
                        pinValueInt16 = ((Number) pin.Value).shortValue();
                    } catch (Exception e) {
                    }

                    valueInt16 += pinValueInt16;
                    pinValue.setValue(valueInt16);
                    break;
                case Int32:
                    pinValueInt32 = 0;
                    try {
                        pinValueInt32 = ((Number) pin.Value).intValue();
                    } catch (Exception e) {
                    }

                    // int addition wraps on overflow, so 2147483647 + 1 gives -2147483648.
                    valueInt32 += pinValueInt32;
                    pinValue.setValue(valueInt32);
                    break;
                case Int64:
                    pinValueInt64 = 0;
                    try {
                        pinValueInt64 = ((Number) pin.Value).longValue();
                    } catch (Exception e) {
                    }

                    valueInt64 += pinValueInt64;
                    pinValue.setValue(valueInt64);
                    break;
                case Float32:
                    pinValueFloat32 = 0;
                    try {
                        pinValueFloat32 = ((Number) pin.Value).floatValue();
                    } catch (Exception e) {
                    }

                    valueFloat32 += pinValueFloat32;
                    pinValue.setValue(valueFloat32);
                    break;
                case Float64:
                    pinValueFloat64 = 0;
                    try {
                        pinValueFloat64 = ((Number) pin.Value).doubleValue();
                    } catch (Exception e) {
                    }

                    valueFloat64 += pinValueFloat64;
                    pinValue.setValue(valueFloat64);
                    break;
            }
        }
        // This constant is what method id 1 writes to the return-value pin.
        return 1;
    }

    /**
     * Fetches the attributes of every pin on this connector and keeps those in the input range.
     * Example: id 0xFF03 shifted right by 8 is 0xFF, which is 255, so it is kept; 0x10001002
     * shifts to 0x100010 and is dropped, as is each pin InitModulePins creates.
     */
    private List<PinAttributeObject> GetInputPinList() {
        List<PinAttributeObject> pinList = new ArrayList<>();
        Connector moduleConnector = (Connector) ModuleConnector;
        PinAttributeObject[] temp = CommunicationFunctions.GetAttributesOfAllPinsInConnector(moduleConnector, (int) moduleConnector.getAppIdentifier(), (int) moduleConnector.getIdentifier());
        // input pins have ids 0xFF00 to 0xFFFF
        for (PinAttributeObject p : temp) {
            if ((p.Id >> 8) == 255)
                pinList.add(p);
        }
        return pinList;
    }

    private CallbackWrapper pinCountInputValues_PropertyChanged;

    /**
     * Returns the pin unchanged; a change of the input count triggers nothing else in this class.
     */
    private IPin pinCountInputValues_PropertyChanged(IPin pinCountInputValues) {
        return pinCountInputValues;
    }

    ;

    private CallbackWrapper pinDataType_PropertyChanged;

    /**
     * Returns the pin unchanged and leaves pinType as it is, so a data-type change does not alter
     * CalcOperation.
     */
    private IPin pinDataType_PropertyChanged(IPin pinDataType) {
        return pinDataType;
    }

    private CallbackWrapper pinRunMethod_PropertyChanged;

    /**
     * The tool offers no view: ShowView reports false and getToolContainer below returns null.
     */
    public boolean ShowView() {
        return false;
    }

    /**
     * Creates the pins for workspace id, output value, input count, data type, run method and
     * return value. The run method starts at -1, and it and the return value use SaveFileType.None
     * while the rest use SaveFileType.Configuration. Each callback is attached right after its pin
     * is created, by looking that pin up by id.
     */
    public void InitModulePins() {
        Connector moduleConnector = (Connector) ModuleConnector;
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (long) 0x000000FF, PinType.Int64, 0d, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (long) 0x10001002, PinType.Int32, 0, "Ausgangswert", SaveFileType.Configuration, PinSaveType.DataOnly);
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (long) 0x10003300, PinType.Int32, 0, "Anzahl Logikeingänge", SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin((long) 0x10003300).addCallback(pinCountInputValues_PropertyChanged);
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (long) 0x10007B00, PinType.Int32, 0, "Datentype", SaveFileType.Configuration, PinSaveType.DataOnly);
        moduleConnector.getPin((long) 0x10007B00).addCallback(pinDataType_PropertyChanged);
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (long) 0x10006900, PinType.Int32, -1, "Methode Ausführen", SaveFileType.None, PinSaveType.DataOnly);
        moduleConnector.getPin((long) 0x10006900).addCallback(pinRunMethod_PropertyChanged);
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (long) 0x10006A01, PinType.Int32, 0, "Rückgabewert", SaveFileType.None, PinSaveType.DataOnly);
    }

    public boolean IsDeletable() {
        return false;
    }

    public void AddInitMethod() {
    }

    public View getToolContainer() {
        return null;
    }

    public String getToolPath() {
        return null;
    }

    public void setToolPath(String toolPath) {

    }

    public IConnector getModuleConnector() {
        return ModuleConnector;
    }

    /**
     * The connector is stored before InitModulePins because that method reads it through
     * ModuleConnector; each call runs InitModulePins again.
     */
    public void setModuleConnector(IConnector moduleConnector) {
        ModuleConnector = moduleConnector;
        InitModulePins();
    }

    public String getShowName() {
        return null;
    }

    public void setShowName(String showName) {

    }

    public boolean isShowInToolBox() {
        return false;
    }

    public void setShowInToolBox(boolean showInToolBox) {

    }

    public boolean isSelected() {
        return false;
    }

    public void setIsSelected(boolean isSelected) {

    }

    public void OnDelete() {

    }

    public void setLayout() {

    }

    public void OnStop() {

    }


}
