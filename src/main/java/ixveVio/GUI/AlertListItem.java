/*
 * Data holder for one alert entry: its title and message, alert type and sound, vibration and
 * auto-reset flags, value range and hysteresis bounds, and the ids and pin it refers to. toString
 * returns the title, so list adapters show entries by title.
 */
package ixveVio.GUI;

import ixveVio.AlertTool;

import jalviRex.IPin;

public class AlertListItem {
    public String message;
    public String title;
    public AlertTool.AlertType type;
    public AlertTool.AlertSound sound;
    public boolean vibration;
    public boolean autoReset;
    public double rangeFrom;
    public double rangeTo;
    public double hysterisisFrom;
    public double hysterisisTo;

    public int toolAppId;
    public int ownerConnectorId;
    public int connectorId;
    public IPin pin;

    /* Set, if list item is already loaded */
    public boolean isLoaded = false;

    public AlertListItem(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
