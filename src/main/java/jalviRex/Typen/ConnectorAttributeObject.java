/*
 * Copied snapshot of a connector's owner, application ids, identifier, display names and pins. Its
 * label falls back to the hexadecimal identifier when no display name is set.
 */
package jalviRex.Typen;

import java.util.ArrayList;
import java.util.List;

import jalviRex.IPin;

import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

public class ConnectorAttributeObject {
    public ConnectorAttributeObject() {
    }

    public ConnectorAttributeObject(Connector connector){
        OwnerId = connector.getOwnerId();
        // The long application identifier is narrowed to int, so larger values wrap.
        AppId = (int) connector.getAppIdentifier();
        SubAppId = connector.getSubAppIdentifier();

        Identifier = connector.getIdentifier();
        ShowName = connector.getShowName();
        ModuleName = connector.getModuleName();
        // Field initialisers run before the constructor body, so pinList already exists here. Each
        // pin is cast to Pin before it is copied.
        for (IPin pin : connector.PinList()) {
           PinAttributeObject pinAttributeObject = new PinAttributeObject((Pin)pin);
           pinList.add(pinAttributeObject);
        }
    }
    public int OwnerId;
    public int AppId;
    public int SubAppId;

    public long Identifier;
    public String ShowName;
    public  String ModuleName;

    public List<PinAttributeObject> pinList = new ArrayList<>();

    @Override
    public String toString() {
        // A null or empty ShowName gives a label such as "Connector 0x002A" for identifier 42,
        // since %04X pads to at least four upper-case hex digits.
        return ShowName != null ? (!ShowName.equals("") ? ShowName : "Connector 0x" + String.format("%04X", Identifier)) : "Connector 0x" + String.format("%04X", Identifier);
    }
}
