/*
 * Takes a flat snapshot of an application by copying its id, manufacture code, type, version and
 * description from an Application. It builds one attribute object per connector, plus one combined
 * list holding the pins of every connector.
 */
package jalviRex.Typen;

import java.util.ArrayList;
import java.util.List;

import jalviRex.IPin;

import selroVia.Typen.Application;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

public class ApplicationAttributeObject {
    public String Version;
    public int Id;
    public String FileName;
    public String Description;
    public String ManufactureCode;
    public int Type;
    public int ConnectorCount;
    public int PinCount;
    public List<ConnectorAttributeObject> ConnectorList;
    public List<PinAttributeObject> PinList;

    public ApplicationAttributeObject() {
    }

    public ApplicationAttributeObject(Application application) {
        // The long application id is narrowed to int, so values outside the int range wrap.
        Id = (int) application.getAppId();
        ManufactureCode = application.getManufactureCode();
        Type = application.getAppType();
        Version = application.getAppVersion();
        Description = application.getAppDescription();

        ConnectorCount = application.ConnectorCount();
        ConnectorList = new ArrayList<>(ConnectorCount);
        PinList = new ArrayList<>();
        // Pins are added connector by connector, so PinList is grouped in connector index order.
        for (int i = 0; i < ConnectorCount; i++) {
            // The cast requires every connector returned by getConnectorByIndex to be a Connector;
            // any other type throws ClassCastException.
            Connector con = (Connector) application.getConnectorByIndex(i);
            ConnectorAttributeObject connector = new ConnectorAttributeObject(con);
            ConnectorList.add(connector);
            for (IPin p : con.PinList()){
                Pin pin = (Pin)p;
                // Each pin is copied twice: once into its connector's own pinList, built by
                // ConnectorAttributeObject, and once here.
                PinAttributeObject pinAttr = new PinAttributeObject(pin);
                PinList.add(pinAttr);
            }
        }

    }

    @Override
    public String toString() {
       return "Application " + Id;
    }
}
