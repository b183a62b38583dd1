/*
 * Shows the pages stored on the device for one unit and lets the user open one. The unit spinner
 * is filled from a copy of the slider's unit list. That list is extended by a downloaded XML
 * device list, which reaches onReceiveComplete through the completion handler, or without internet
 * by the cached devices.dat file. onUnitItemClickEvent lists the unit's download folder and parses
 * each .tbx or .ini file with ReadFile, whose readString and readImage helpers decode pin/value
 * word pairs, to fill itemList for the ListView. A tapped item and the spinner's unit are placed
 * in static fields before the details activity starts.
 */
package ralneNix.GUI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import de.ralretra.trijektapplication.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import jalviRex.BitConverter;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.IPin;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import ralneNix.OfflinePageList;
import ralneNix.PageItem;
import ralneNix.PageManagerListAdapter;
import ralneNix.ReceiveAppDataInformation;

import belroZa.GUI.WorkspaceSwitchingToolActivity;

public class PageManagerOfflinePageList extends ActionBarActivity {

    /**
     * Completion handler given to ReceiveAppDataInformation; it parses the response and then
     * reselects the stored unit position on the UI thread.
     */
    private EventHandler receiveComplete = null;
    /**
     * Units shown in the spinner; it starts as a copy of the slider's list and grows as device
     * entries are parsed or read from the cache file.
     */
    private List<PageItem> unitList = null;
    /**
     * Pages of the current unit, cleared and refilled by onUnitItemClickEvent through ReadFile;
     * its indexes match the ListView positions because the list adapter is built over it.
     */
    private final List<PageItem> itemList = new ArrayList<PageItem>();
    private Connector moduleConnector = null;
    private PageManagerListAdapter listAdapter = null;
    private PageManagerListAdapter spinnerAdapter = null;
    private Connector lastSwitchingToolConnector = null;

    /**
     * Public static, so the chosen page and unit stay readable from other classes after
     * startActivity; both are overwritten on every item click.
     */
    public static PageItem selectedPageItem = null;
    public static PageItem selectedUnit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_manager_offline_page_list);

        // A new list is built so units added here do not change the slider's own list.
        unitList = new ArrayList<PageItem>(PageCollectionSlider.instance.unitList);
        moduleConnector = OfflinePageList.refModuleConnector;
        lastSwitchingToolConnector = WorkspaceSwitchingToolActivity.LastSwitchingToolConnector;

        ListView listView = (ListView)findViewById(R.id.itemList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickEvent(view, position);
            }
        });

        final Spinner spinner = (Spinner)findViewById(R.id.spinner);
        // Disabled, so the user cannot change the unit here and the selection comes only from
        // PageCollectionSlider.UnitPosition.
        spinner.setEnabled(false);
        spinner.setSelection(PageCollectionSlider.UnitPosition);
        spinnerAdapter = new PageManagerListAdapter(this, unitList);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The reported position is ignored; the refresh always uses the slider's stored
                // unit position.
                int i = PageCollectionSlider.UnitPosition;
                onUnitItemClickEvent(view, i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        receiveComplete = new EventHandler(){
            @Override
            public void run(Object sender, EventArgs e) {
                // sender carries the response text; parsing runs on whichever thread raises the
                // event, and only the spinner selection is posted to the UI thread.
                onReceiveComplete((String)sender);
                PageManagerOfflinePageList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Spinner spinner = (Spinner)findViewById(R.id.spinner);
                        spinner.setSelection(PageCollectionSlider.UnitPosition);
                    }
                });
            }
        };

        // With internet the device list is fetched in the background; otherwise the cached list
        // file is read at once and the selection applied immediately.
        if (SystemApplicationManager.IsInternetAvailable(1000)) {
            new ReceiveAppDataInformation(this, receiveComplete).execute("https://appdata.vendor.example?command=showDeviceList");
        }
        else {
            ReadOfflineDeviceList();
            spinner.setSelection(PageCollectionSlider.UnitPosition);
        }
    }

    /**
     * Reads the cached device list one byte at a time, casting each byte to a char, and splits it
     * into lines at '\n'. Text after the last newline is never added. Open or read failures are
     * ignored, so a missing file adds no units but still replaces the spinner adapter.
     */
    private void ReadOfflineDeviceList() {
        List<String> items = new ArrayList<String>();

        FileInputStream fIn = null;

        try {
            String str = "";

            String path = Environment.getExternalStorageDirectory().toString();
            fIn = new FileInputStream(path + "/ralretra/tmp/lst/devices.dat");

            int temp;
            while ((temp = fIn.read()) != -1) {
                char c = (char)temp;
                if (c == '\n') {
                    items.add(str);
                    str = "";
                }
                else {
                    str = str + (char)temp;
                }
            }
        }
        catch (Exception e) {

        }
        finally {
            if (fIn != null)
                try { fIn.close(); } catch (Exception e) { }
        }

        for (String line : items) {
            // The -1 limit keeps trailing empty fields so counting from the end stays valid; e.g.
            // "A;Name;B;7;X" gives n=5, deviceCode A, baseAppId B, loggerCode 7 and id X.
            String[] devinfos = line.split(";", -1);
            int n = devinfos.length;

            PageItem pg = new PageItem();
            pg.deviceCode = devinfos[0];
            pg.title = PageCollectionListFragment.deviceTitle(line, devinfos);
            pg.baseAppId = devinfos[n - 3];
            // A non-numeric field throws NumberFormatException here, and this method does not
            // catch it.
            pg.loggerCode = Integer.parseInt(devinfos[n - 2]);
            pg.id = devinfos[n - 1];

            String path = Environment.getExternalStorageDirectory().toString();
            File imgFile = new File(path + "/ralretra/tmp/lst/" + pg.deviceCode + ".png");
            if (imgFile != null) {
                // decodeFile yields null when the image file is missing or cannot be decoded,
                // leaving the unit without a picture.
                pg.img = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            }

            unitList.add(pg);
        }

        final Spinner spinner = (Spinner)findViewById(R.id.spinner);
        // The spinner gets a fresh adapter over the now extended unitList.
        listAdapter = new PageManagerListAdapter(this, unitList);
        spinner.setAdapter(listAdapter);
    }

    @Override
    public void onDestroy() {
        // On close, pin 0x10001700 of the last switching tool connector is written 0 and then 1,
        // in that order.
        IPin p = lastSwitchingToolConnector.getPin(0x10001700L);
        p.setValue(0);
        p.setValue(1);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reloads the file list for the slider's stored unit when one is selected, otherwise for
        // the first unit.
        if (PageCollectionSlider.SelectedUnit != null) {
            onUnitItemClickEvent(null, PageCollectionSlider.UnitPosition);
        }
        else {
            onUnitItemClickEvent(null, 0);
        }
        super.onResume();
    }

    private void onItemClickEvent(View v, int position) {
        // position indexes itemList directly, matching the adapter built over it in
        // onUnitItemClickEvent.
        final PageItem pageItem = (PageItem)itemList.get(position);
        Spinner spinner = (Spinner)findViewById(R.id.spinner);
        // The unit comes from the spinner's current position in unitList, not from the slider.
        final PageItem selectedUnit = (PageItem)unitList.get(spinner.getSelectedItemPosition());

        new PageManagerOfflinePageDetails();
        // Assigning through this writes the static fields, which stay set after this activity
        // ends.
        this.selectedPageItem = pageItem;
        this.selectedUnit = selectedUnit;

        Intent i = new Intent(this, PageManagerOfflinePageDetails.class);
        startActivity(i);
    }

    public void onUnitItemClickEvent(View v, int position) {
        // With no units, or a position past the end, the item list is left as it was.
        if (unitList.size() == 0) {
            super.onResume();
            return;
        }

        if (position >= unitList.size()) {
            super.onResume();
            return;
        }

        final PageItem pageEntry = (PageItem)unitList.get(position);
        final List<PageItem> fileList = new ArrayList<PageItem>();

        // Element 1 of the pin read result is split on ';' to give the two folder names that
        // precede the device code.
        String fullUnitName = CommunicationFunctions.ReadPinValue(this.moduleConnector, 0x50, 0x1000L, 0x1002B602)[1].toString();
        String[] arrFullUnitName = fullUnitName.split(";");

        // Fewer than two parts falls back to folders "1" and "1"; e.g. "5;12" gives
        // .../download/5/12/<deviceCode>/.
        if (arrFullUnitName.length <= 1) {
            arrFullUnitName = new String[2];
            arrFullUnitName[0] = "1";
            arrFullUnitName[1] = "1";
        }

        String path = Environment.getExternalStorageDirectory().toString();
        path = path + "/ralretra/workspaces/download/" + arrFullUnitName[0] + "/" + arrFullUnitName[1] + "/" + pageEntry.deviceCode + "/";

        File outdir = new File(path);
        // listFiles returns null when the folder does not exist, in which case the current list
        // and adapter stay unchanged.
        File[] myFiles = outdir.listFiles();
        if (myFiles != null) {
            itemList.clear();

            System.gc();
            for (File f : myFiles) {
                String fileName = f.getPath();
                // The test matches anywhere in the path, so any name containing .tbx or .ini is
                // parsed; each ReadFile that succeeds appends exactly one item.
                if (fileName.contains(".tbx") || fileName.contains(".ini")) {
                    ReadFile(fileName);
                }
            }

            ListView listView = (ListView)findViewById(R.id.itemList);
            // The old adapter is detached before a new one over the refilled itemList is attached.
            listView.setAdapter(null);

            listAdapter = new PageManagerListAdapter(this, itemList);
            listView.setAdapter(listAdapter);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses the XML response event by event. TEXT stores the latest text, the end of a command
     * element copies that text into command, and item start tags become units only once command
     * equals "get devices" ignoring case, so items before the command element are skipped. Any
     * exception stops parsing and is logged; units added so far stay in unitList.
     */
    public void onReceiveComplete(String backgroundResult) {
        int eventtype;

        String attrname;
        String nodename;
        String nodevalue = "";
        String command = "";

        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();

            InputStream stream = new ByteArrayInputStream(backgroundResult.getBytes("UTF-8"));
            xpp.setInput(stream, "UTF-8");

            eventtype = xpp.getEventType();
            while (eventtype != XmlPullParser.END_DOCUMENT) {
                PageItem pageItem = new PageItem();
                nodename = xpp.getName();
                switch(eventtype) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Device entries are only read once the command has been received
                        if (command.equalsIgnoreCase("get devices")) {
                            switch (nodename) {
                                case "item":
                                    if (xpp.getAttributeCount() == 0) {
                                        break;
                                    }

                                    for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                        attrname = xpp.getAttributeName(i);
                                        // Attributes other than these five are ignored, so a unit
                                        // may lack fields such as baseAppId or loggerCode.
                                        switch (attrname) {
                                            case "code":
                                                pageItem.deviceCode = xpp.getAttributeValue(i);
                                                break;
                                            case "title":
                                                pageItem.title = xpp.getAttributeValue(i);
                                                break;
                                            case "img":
                                                String url = xpp.getAttributeValue(i);
                                                // A malformed URL throws here and ends the whole
                                                // parse.
                                                URL url_value = new URL(url);
                                                // An image that cannot be loaded leaves the device without one.
                                                pageItem.img = PageCollectionRalretraCloud.fetchImage(url_value);
                                                break;
                                            case "shortText":
                                                pageItem.shortText = xpp.getAttributeValue(i);
                                                break;
                                            case "id":
                                                pageItem.id = xpp.getAttributeValue(i);
                                                break;
                                        }
                                    }
                                    // Added on the parsing thread; the spinner adapter is only
                                    // replaced afterwards on the UI thread.
                                    unitList.add(pageItem);
                                    break;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        nodevalue = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        switch (nodename) {
                            case "command":
                                command = nodevalue;
                                break;
                        }
                        break;
                }

                eventtype = xpp.next();
            }

            // Unlike the check above, this match is case-sensitive, so only exactly "GET DEVICES"
            // rebuilds the spinner adapter.
            switch (command)
            {
                case "GET DEVICES":
                    final PageManagerOfflinePageList list = this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final Spinner spinner = (Spinner)findViewById(R.id.spinner);
                            listAdapter = new PageManagerListAdapter(list, unitList);
                            spinner.setAdapter(listAdapter);
                        }
                    });
                    break;
            }
        }
        catch (Exception e) {
            Log.d("PageManagerOffline", "Device list: " + e.getMessage());
        }
    }

    /**
     * Parses one page file into a PageItem and appends it to itemList; on any exception the error
     * is logged and nothing is appended.
     */
    public void ReadFile(String path) {
        File myFile = new File(path);
        byte[] filedata = new byte[(int)myFile.length()];

        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(myFile));

            // At most 1,000,000 bytes are parsed; a 2,500,000 byte file is cut at that limit,
            // while a 400 byte file is parsed fully.
            int maxlength = 1000000;
            if (maxlength > filedata.length) {
                maxlength = filedata.length;
            }

            dis.read(filedata, 0, maxlength);

            byte[] t = new byte[4];
            PageItem pageItem = new PageItem();
            pageItem.filePath = path;

            // The file is a sequence of 4-byte words: pin id followed by its value
            int pinid = 0x0;
            // If the parsed length is not a multiple of 4, the last word indexes past the array
            // and the exception path drops the item.
            for (int i = 0; i < maxlength; i = i + 4) {
                // The four bytes of each word are taken in reverse order before
                // BitConverter.toInt32 turns them into an int.
                t[0] = filedata[i + 3];
                t[1] = filedata[i + 2];
                t[2] = filedata[i + 1];
                t[3] = filedata[i + 0];

                int number = BitConverter.toInt32(t, 0);

                // Offsets 0, 8, 16 and so on set pinid; offsets 4, 12 and so on are handled as the
                // value of the last pinid.
                if ((i % 8) == 0) {
                    pinid = number;
                }
                else {
                    switch (pinid) {
                        case 0x10008802:
                            pageItem.manufacture = String.valueOf(number);
                            break;
                        case 0x10008902:
                            pageItem.applicationType = String.valueOf(number);
                            break;
                        case 0x10008A02:
                            // For string pins, readString starts again at this value offset and
                            // collects the following words itself, while this loop keeps its own
                            // offset.
                            pageItem.applicationVersion = readString(t, filedata, number, number, pinid, i);
                            break;
                        case 0x10008B02:
                            pageItem.description = readString(t, filedata, number, number, pinid, i);
                            break;
                        case 0x1002B702:
                            pageItem.title = readString(t, filedata, number, number, pinid, i);
                            break;
                        case 0x1002B803:
                            pageItem.img = readImage(t, filedata, number, number, pinid, i);
                            break;
                    }

                    // Parsing stops after the image pin, so pins stored after it are never read.
                    if (pinid == 0x1002B803)
                        break;
                }
            }

            dis.close();
            itemList.add(pageItem);
        }
        catch (Exception e) {
            Log.d("SerialApplicationMgr", "Fehler: " + e.getMessage());
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    /**
     * Collects the bytes of every value word from offset i onward, most significant byte first,
     * until a pin id equals 0x1002A301 or 0x000001B70, then decodes them as a bitmap. Running past
     * the end of filedata ends collection with the bytes gathered so far. A failed decode or an
     * OutOfMemoryError returns null.
     */
    private Bitmap readImage(byte[] t, byte[] filedata, int number, int plc_adr_key, int pinid, int i) throws Exception {
        List<Byte> byteList = new ArrayList<Byte>();
        boolean breakReading = false;
        Bitmap bmp = null;

        try {
            while (!breakReading) {
                t[0] = filedata[i + 3];
                t[1] = filedata[i + 2];
                t[2] = filedata[i + 1];
                t[3] = filedata[i + 0];

                number = BitConverter.toInt32(t, 0);
                if ((i % 8) == 0) {
                    pinid = number;
                } else {
                    byteList.add((byte)(number >> 24));
                    byteList.add((byte)(number >> 16));
                    byteList.add((byte)(number >> 8));
                    byteList.add((byte)(number >> 0));
                }

                if (pinid == 0x1002A301 || pinid == 0x000001B70) {
                    breakReading = true;
                }
                else {
                    i = i + 4;
                }
            }
        }
        catch (Exception e) {

        }

        Byte[] temp = new Byte[byteList.size()];
        byteList.toArray(temp);
        try {
            bmp = BitmapFactory.decodeByteArray(CommunicationFunctions.ConvertByteArray(temp), 0, temp.length);
        }
        catch (OutOfMemoryError e) {

        }

        return bmp;
    }

    /**
     * Works like readImage, collecting value-word bytes until a pin id equals 0x1002A301 or
     * 0x000001B70. Running past the end of filedata is not caught here, so ReadFile drops the
     * whole item. The bytes are decoded as ISO-8859-1, giving one char per byte.
     */
    private String readString(byte[] t, byte[] filedata, int number, int plc_adr_key, int pinid, int i) throws Exception {
        String result = "";
        List<Byte> byteList = new ArrayList<Byte>();
        boolean breakReading = false;

        while (!breakReading) {
            t[0] = filedata[i + 3];
            t[1] = filedata[i + 2];
            t[2] = filedata[i + 1];
            t[3] = filedata[i + 0];

            number = BitConverter.toInt32(t, 0);
            if ((i % 8) == 0) {
                pinid = number;
            }
            else {
                byteList.add((byte)(number >> 24));
                byteList.add((byte)(number >> 16));
                byteList.add((byte)(number >> 8));
                byteList.add((byte)(number >> 0));
            }

            if (pinid == 0x1002A301 || pinid == 0x000001B70) {
                break;
            }
            i = i + 4;
        }

        try {
            Byte[] tst = byteList.toArray(new Byte[byteList.size()]);
            byte[] bytes = CommunicationFunctions.ConvertByteArray(tst);
            // E.g. collected bytes 'A','B',0,0 yield "AB" after the filter below.
            String value = new String(bytes, "ISO-8859-1");
            // Null characters are dropped from the string
            for (int q = 0; q< value.length(); q++) {
                char c = value.charAt(q);
                if (c != (char)0) {
                    result += c;
                }
            }
        }
        catch (Exception e) {

        }
        return result;
    }
}
