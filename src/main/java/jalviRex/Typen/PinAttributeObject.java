/*
 * Copied snapshot of a pin: its type, range, value, array flag, save settings and name. It also
 * holds the owner and ids of the pin's connector, and its label falls back to the hexadecimal pin
 * id.
 */
package jalviRex.Typen;

import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

public class PinAttributeObject {
    public String Name;
    public int Id;
    public int AppId;
    public int SubAppId;
    public int OwnerId;
    public PinType Type;
    public SaveFileType SaveType;
    public long ConnectorId;
    /**
     * MinValue, MaxValue and Value default to the boxed Integer 0 until they are copied from a
     * pin.
     */
    public Object MinValue = 0;
    public Object MaxValue = 0;
    public boolean IsArray = false;
    public Object Value = 0;

    public PinSaveType PinSaveKind = PinSaveType.None;

    public PinAttributeObject() {
    }
    public PinAttributeObject(Pin pin){
        MinValue = pin.getMinValue();
        MaxValue = pin.getMaxValue();
        IsArray = pin.IsArray();
        Value = pin.getValue();
        // The long pin identifier is narrowed to int, so larger values wrap.
        Id = (int) pin.getIdentifier();
        SaveType = pin.getSaveFileType();
        Type = pin.getPinType();

        Name = pin.getShowName();
        PinSaveKind = pin.getPinSaveType();

        // Owner, application and sub-application ids come from the pin's connector, so the pin
        // must have one.
        Connector pinConnector = pin.getConnector();
        OwnerId = pinConnector.getOwnerId();
        AppId = (int) pinConnector.getAppIdentifier();
        SubAppId = pinConnector.getSubAppIdentifier();

        ConnectorId = pinConnector.getIdentifier();
    }

    @Override
    public String toString() {
        // A null or empty Name gives a label such as "Connector 0x0010" for pin id 16; the label
        // uses the word Connector.
        return Name != null ? (!Name.equals("") ? Name : "Connector 0x" + String.format("%04X", Id)) : "Connector 0x" + String.format("%04X", Id);
    }
}
