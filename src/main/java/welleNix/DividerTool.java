/*
 * Divides the first input pin's value by each later input pin's value, in list order, when asked
 * through a pin. setModuleConnector stores the connector and runs InitModulePins, which hands off
 * to AddInitMethod. AddInitMethod creates the pins, including an error pin, and attaches the
 * handlers built in the constructor. Writing 1 to the run-method pin runs CalcOperation, which
 * writes each intermediate quotient to the output pin and flags a zero divisor or an infinite
 * result on the error pin. The return-value pin then gets 1 and the run-method pin is set back to
 * -1.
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

public class DividerTool implements IVisualTool {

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
     * Selects the branch CalcOperation divides in; it is assigned only here, so quotients are
     * computed as Int32.
     */
    private PinType pinType = PinType.Int32;

    /**
     * Builds the CallbackWrapper fields that AddInitMethod attaches, so they must exist before
     * setModuleConnector is called, or null would be passed to addCallback.
     */
    public DividerTool() {
        ShowName = "Dividierer";
        ToolPath = "welleNix.DividerTool";

        pinCountInputValues_PropertyChanged = new CallbackWrapper() {

            @Override
            public IPin run(IPin pin) {
                return DividerTool.this.pinCountInputValues_PropertyChanged(pin);
            }
        };
        pinDataType_PropertyChanged = new CallbackWrapper() {

            @Override
            public IPin run(IPin pin) {
                return DividerTool.this.pinDataType_PropertyChanged(pin);
            }
        };
        pinRunMethod_PropertyChanged = new CallbackWrapper() {

            @Override
            public IPin run(IPin pin) {
                return DividerTool.this.pinRunMethod_PropertyChanged(pin);
            }
        };
    }

    /**
     * Runs on a change of the run-method pin: id 0 writes 0 to the return-value pin, id 1 writes
     * the result of CalcOperation, and other ids write nothing. Unless the inactive flag reads 1,
     * the pin is set back to -1 afterwards.
     */
    private IPin pinRunMethod_PropertyChanged(IPin pinRunMethod) {
        int methodId = -1;
        int methodInactive = 0;
        Connector moduleConnector = (Connector) ModuleConnector;
        IPin pinRunMethodReturnValue = moduleConnector.getPin(0x10006A01);
        moduleConnector.getPin(0x10001002);
        IPin pinMethodInactive = moduleConnector.getPin(0x10007A00);
        // A throwing read keeps the defaults: an unreadable id stays -1 and matches no case, while
        // an unreadable flag stays 0 and lets the method run.
        try {
            methodId = ((Number) pinRunMethod.getValue()).intValue();
            methodInactive = ((Number) pinMethodInactive.getValue()).intValue();
        } catch (Exception e) {
        }

        // With the flag at 1 nothing runs and the pin keeps the requested id.
        if (methodInactive != 1) {
            switch (methodId) {
                case 0://Null
                    pinRunMethodReturnValue.setValue(0);
                    break;
                case 1://Berechnung durchführen
                    // CalcOperation returns 1 even when it stops on a zero divisor, so errors show
                    // on the error pin, not here.
                    pinRunMethodReturnValue.setValue((int) CalcOperation());
                    break;

            }
            pinRunMethod.setValue(-1);
        }

        return pinRunMethod;
    }

    ;

    private CallbackWrapper pinCountInputValues_PropertyChanged;

    /**
     * Returns the pin unchanged; the input count has no effect in this class.
     */
    private IPin pinCountInputValues_PropertyChanged(IPin pinCountInputValues) {
        return pinCountInputValues;
    }

    private CallbackWrapper pinDataType_PropertyChanged;

    /**
     * Returns the pin unchanged and does not touch pinType.
     */
    private IPin pinDataType_PropertyChanged(IPin pinDataType) {
        return pinDataType;
    }

    private CallbackWrapper pinRunMethod_PropertyChanged;

    public boolean ShowView() {
        return false;
    }

    /**
     * Delegates to AddInitMethod, so both names create the same pin set and attach the same
     * callbacks.
     */
    public void InitModulePins() {
        AddInitMethod();
    }

    public boolean IsDeletable() {
        return false;
    }

    /**
     * Creates the workspace id, output, input count, data type, run method (default -1), return
     * value and error pins; the last three use SaveFileType.None, so they are not saved. Each
     * callback is attached right after its pin exists, by looking that pin up by id.
     */
    public void AddInitMethod() {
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
        CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), (long) 0x10007C00, PinType.Int32, 0, "Fehler", SaveFileType.None, PinSaveType.DataOnly);
    }

    /**
     * Seeds the result with the first input and divides it by each following input in list order,
     * writing the quotient and clearing the error pin after every step. c counts processed inputs,
     * so only index 0 seeds the result. Example with Int32 inputs 100, 5 and 3: the output goes
     * 100, 20, 6, as integer division truncates. With no input pins neither the output nor the
     * error pin is written, and a single input is written as is with the error at 0.
     */
    private long CalcOperation() {
        Byte pinValueByte;
        Byte valueByte = 0;
        short pinValueInt16;
        short valueInt16 = 0;
        int pinValueInt32;
        int valueInt32 = 0;
        long pinValueInt64 = 0;
        long valueInt64 = 0;
        float pinValueFloat32;
        float valueFloat32 = 0;
        double pinValueFloat64;
        double valueFloat64 = 0;

        int c = 0;
        Connector moduleConnector = (Connector) ModuleConnector;
        IPin pinValue = moduleConnector.getPin(0x10001002);
        IPin pinError = moduleConnector.getPin(0x10007C00);

        for (PinAttributeObject pin : GetInputPinList()) {
            switch (pinType) {
                case Byte:
                    // A null or non-Number value keeps this 0, which as a later divisor leads to
                    // the zero branch below.
                    pinValueByte = 0;
                    try {
                        pinValueByte = ((Number) pin.Value).byteValue();
                    } catch (Exception e) {
                    }
                    if (c == 0) {
                        valueByte = pinValueByte;
                    } else {
                        try {
                            // Both bytes are promoted to int before dividing, so -128 / -1 gives
                            // 128, which the byte cast turns back into -128.
                            valueByte = (byte) (valueByte.byteValue() / pinValueByte.byteValue());
                        } catch (ArithmeticException e) {
                            // Integer division by zero throws: the output gets the type's maximum,
                            // 127 here, the error pin gets 1, and the method returns at once,
                            // skipping later inputs.
                            pinValue.setValue((byte) 127);
                            pinError.setValue(1);
                            return 1;
                        }
                    }
                    pinValue.setValue(valueByte);
                    pinError.setValue(0);
                    break;
                case Int16:
                    pinValueInt16 = 0;
                    try {
                        pinValueInt16 = ((Number) pin.Value).shortValue();
                    } catch (Exception e) {
                    }

                    if (c == 0) {
                        valueInt16 = pinValueInt16;
                    } else {
                        try {
                            // Same scheme for short: a zero divisor writes 32767, and -32768 / -1
                            // wraps back to -32768 through the cast.
                            valueInt16 = (short) (valueInt16 / pinValueInt16);
                        } catch (ArithmeticException e) {
                            pinValue.setValue((short) 32767);
                            pinError.setValue(1);
                            return 1;
                        }
                    }
                    pinValue.setValue(valueInt16);
                    pinError.setValue(0);

                    break;
                case Int32:
                    pinValueInt32 = 0;
                    try {
                        pinValueInt32 = ((Number) pin.Value).intValue();
                    } catch (Exception e) {
                    }

                    if (c == 0) {
                        valueInt32 = pinValueInt32;
                    } else {
                        try {
                            // int division truncates toward zero, so -7 / 2 gives -3;
                            // Integer.MIN_VALUE / -1 overflows to Integer.MIN_VALUE without
                            // throwing.
                            valueInt32 = (int) (valueInt32 / pinValueInt32);
                        } catch (ArithmeticException e) {
                            pinValue.setValue(Integer.MAX_VALUE);
                            pinError.setValue(1);
                            return 1;
                        }
                    }
                    pinValue.setValue(valueInt32);
                    pinError.setValue(0);
                    break;
                case Int64:
                    pinValueInt64 = 0;
                    try {
                        pinValueInt64 = ((Number) pin.Value).longValue();
                    } catch (Exception e) {
                    }
                    if (c == 0) {
                        valueInt64 = pinValueInt64;
                    } else {
                        try {
                            // A zero long divisor writes Long.MAX_VALUE and returns like the other
                            // integer cases.
                            valueInt64 = (long) (valueInt64 / pinValueInt64);
                        } catch (ArithmeticException e) {
                            pinValue.setValue(Long.MAX_VALUE);
                            pinError.setValue(1);
                            return 1;
                        }
                    }
                    pinValue.setValue(valueInt64);
                    pinError.setValue(0);
                    break;
                case Float32:
                    pinValueFloat32 = 0;
                    try {
                        pinValueFloat32 = ((Number) pin.Value).floatValue();
                    } catch (Exception e) {
                    }

                    if (c == 0) {
                        valueFloat32 = pinValueFloat32;
                    } else {
                        // Floating division never throws: dividing by zero yields an infinity,
                        // which the check below catches, while 0 / 0 yields NaN, which is not
                        // infinite and is written with the error pin at 0.
                        valueFloat32 = (float) (valueFloat32 / pinValueFloat32);
                    }
                    // Either sign of infinity writes positive Float.MAX_VALUE and sets the error
                    // pin, yet the loop goes on; an infinite quotient stays infinite under later
                    // finite divisors, so the flag holds to the end.
                    if (Float.isInfinite(valueFloat32)) {
                        pinValue.setValue(Float.MAX_VALUE);
                        pinError.setValue(1);
                    } else {
                        pinError.setValue(0);
                        pinValue.setValue(valueFloat32);
                    }
                    break;
                case Float64:
                    pinValueFloat64 = 0;
                    try {
                        pinValueFloat64 = ((Number) pin.Value).doubleValue();
                    } catch (Exception e) {
                    }
                    if (c == 0) {
                        valueFloat64 = pinValueFloat64;
                    } else {
                        valueFloat64 = (double) (valueFloat64 / pinValueFloat64);
                    }
                    // Same handling for double, writing Double.MAX_VALUE whenever the quotient is
                    // infinite.
                    if (Double.isInfinite(valueFloat64)) {
                        pinValue.setValue(Double.MAX_VALUE);
                        pinError.setValue(1);
                    } else {
                        pinError.setValue(0);
                        pinValue.setValue(valueFloat64);
                    }
                    break;
            }
            // A zero divisor has returned above with the error pin at 1, so later inputs do not
            // clear it.
            c++;
        }
        // Reached after all inputs, including float cases that raised the error pin; the return
        // value is 1 either way.
        return 1;
    }

    /**
     * Keeps only pins in the input range, in the order the communication layer returns them, and
     * that order decides which value is the dividend and which are divisors. Example: 0xFF00
     * shifted right by 8 is 255 and passes; the error pin 0x10007C00 shifts to 0x10007C and is
     * skipped.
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


    /**
     * No view is supplied: getToolContainer returns null and ShowView reports false.
     */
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
     * The connector must be stored before InitModulePins, since AddInitMethod reads it through
     * ModuleConnector; each call runs the pin creation again.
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
