/*
 * Lists the units and the collections stored for the selected one, and starts opening, sharing and
 * uploading them. onCreateView first creates the unit adapter shared with the other slider pages.
 * It then wires the spinner, the list and the create button, and asks the server for the device
 * list; without internet or on connection loss it reads the cached devices.dat instead. Either way
 * setUnitList refills the shared unit list on the UI thread and then fillCollectionList. That
 * method scans the unit's workspace folder through readCollection, which parses the tbx box format
 * with readString. State is shared through PageCollectionSlider's static instance and unit
 * position.
 */
package ralneNix.GUI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import ralneNix.PageCollectionManager;
import ralneNix.PageItem;
import ralneNix.PageManagerListAdapter;
import ralneNix.PageManagerUnitListAdapter;
import ralneNix.ReceiveAppDataInformation;

/**
 * Slider page "Meine Sammlungen": the units (device list of the server, kept in tmp/lst/devices.dat
 * for offline use) and the collections saved for the selected unit under workspaces/1/1/<deviceCode>.
 * Tapping a collection opens it; a long press offers sharing and the upload to the cloud.
 */
public class PageCollectionListFragment extends Fragment {

    /**
     * Set on every onCreateView, so it always refers to the page's latest view.
     */
    public static PageCollectionListFragment instance;

    /**
     * Backing list of listAdapter; it is cleared and refilled in place so the adapter keeps seeing
     * the same list.
     */
    private final List<PageItem> itemList = new ArrayList<PageItem>();
    private PageManagerListAdapter listAdapter;
    private ViewGroup rootView;
    private Spinner spinner;
    private Connector moduleConnector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        instance = this;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_page_collection_list, container, false);
        moduleConnector = PageCollectionManager.refModuleConnector;

        // The other slider pages bind their spinners to this adapter, so it is made before their views.
        PageCollectionSlider.instance.listUnitAdapter = new PageManagerUnitListAdapter(PageCollectionSlider.instance, getUnitList());

        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        spinner.setAdapter(PageCollectionSlider.instance.listUnitAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored first because fillCollectionList reads the selected unit
                // from PageCollectionSlider.
                PageCollectionSlider.setUnitPosition(position);
                fillCollectionList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ListView listView = (ListView) rootView.findViewById(R.id.itemList);
        listAdapter = new PageManagerListAdapter(PageCollectionSlider.instance, itemList);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCollection(itemList.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showCollectionOptions(itemList.get(position));
                return true;
            }
        });

        Button buttonCreateNew = (Button) rootView.findViewById(R.id.buttonCreateNew);
        buttonCreateNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes 20 to pin 268441344 of app 60; setUnitList writes 10 to the same pin when
                // a unit has no collection.
                CommunicationFunctions.WritePinValue(moduleConnector, 60, 175L, 268441344L, 20);
            }
        });

        // When the check fails, no server call is made and the cached list is used directly.
        if (SystemApplicationManager.IsInternetAvailable(1000)) {
            ReceiveAppDataInformation receive = new ReceiveAppDataInformation(PageCollectionSlider.instance, new EventHandler() {
                @Override
                public void run(Object sender, EventArgs args) {
                    // ReceiveAppDataInformation calls this handler from its background thread, so
                    // handleDeviceList leaves all view changes to setUnitList, which posts to the
                    // UI thread.
                    handleDeviceList((String) sender);
                }
            });
            // Also runs on the background thread; an unreachable server falls back to the cached
            // list.
            receive.connectionLost = new EventHandler() {
                @Override
                public void run(Object sender, EventArgs args) {
                    setUnitList(readOfflineDeviceList());
                }
            };
            receive.execute("https://appdata.vendor.example?command=showDeviceList");
        } else {
            setUnitList(readOfflineDeviceList());
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills on every resume, so collections saved while the page was hidden appear.
        fillCollectionList();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When this page becomes visible, the spinner follows the unit chosen on another slider
        // page.
        if (menuVisible && spinner != null)
            spinner.setSelection(PageCollectionSlider.UnitPosition);
    }

    public List<PageItem> getUnitList() {
        return PageCollectionSlider.instance.unitList;
    }

    /**
     * Reads the collections of the selected unit again; may be called from any thread.
     */
    public void notifyDataChanged() {
        // Posted to the UI thread because itemList and its adapter may only change there.
        PageCollectionSlider.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fillCollectionList();
            }
        });
    }

    private void handleDeviceList(String msg) {
        List<PageItem> units = new ArrayList<PageItem>();
        String text = "";
        String command = "";

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new ByteArrayInputStream(msg.getBytes("UTF-8")), "UTF-8");

            // The last text node read becomes the command when a command element closes. Item tags
            // are taken only after a command text equal to "get devices", ignoring case, has been
            // seen, so items that come before the command are dropped.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("item") && command.equalsIgnoreCase("get devices")) {
                    units.add(newUnit(parser.getAttributeValue(null, "code"), parser.getAttributeValue(null, "title"),
                            parser.getAttributeValue(null, "baseAppId"), parser.getAttributeValue(null, "loggerCode"),
                            parser.getAttributeValue(null, "id")));
                } else if (event == XmlPullParser.TEXT) {
                    // Whitespace between tags is a text node too, so only the text directly before
                    // </command> becomes the command.
                    text = parser.getText();
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("command")) {
                    command = text;
                }
            }

            // Geraeteliste fuer den Offline-Betrieb speichern (Format von PageManagerOfflinePageList)
            if (command.equals("GET DEVICES")) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/ralretra/tmp/lst");
                dir.mkdirs();
                FileWriter writer = new FileWriter(new File(dir, "devices.dat"));
                for (PageItem unit : units)
                    writer.write(unit.deviceCode + ";" + unit.title + ";" + unit.baseAppId + ";" + unit.loggerCode + ";" + unit.id + "\n");
                writer.close();
            }
        } catch (Exception e) {
            // Parse and write errors are only printed; the unit list is still updated below.
            e.printStackTrace();
        }

        setUnitList(command.equals("GET DEVICES") ? units : readOfflineDeviceList());
    }

    /**
     * The title of a devices.dat line split at ';'. The title may itself contain ';': it is
     * everything between the first and the last three fields.
     */
    static String deviceTitle(String line, String[] devinfos) {
        // For the line "K1;Halle;Nord;app3;2;u7", n is 6. The start is 2+1=3 and the end is
        // 23-4-1-2-3=13, giving "Halle;Nord". A line with fewer than five fields throws, which
        // ends reading in readOfflineDeviceList.
        int n = devinfos.length;
        return line.substring(devinfos[0].length() + 1, line.length() - devinfos[n - 3].length() - devinfos[n - 2].length() - devinfos[n - 1].length() - 3);
    }

    private List<PageItem> readOfflineDeviceList() {
        List<PageItem> units = new ArrayList<PageItem>();

        BufferedReader reader = null;
        try {
            // A missing file or any error returns the units read up to that point, possibly none.
            reader = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory() + "/ralretra/tmp/lst/devices.dat"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit -1 keeps trailing empty fields, so the last three fields stay aligned
                // even when the id is empty.
                String[] devinfos = line.split(";", -1);
                int n = devinfos.length;
                units.add(newUnit(devinfos[0], deviceTitle(line, devinfos), devinfos[n - 3], devinfos[n - 2], devinfos[n - 1]));
            }
        } catch (Exception e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return units;
    }

    private PageItem newUnit(String code, String title, String baseAppId, String loggerCode, String id) {
        PageItem unit = new PageItem();
        unit.deviceCode = code;
        unit.title = title;
        unit.baseAppId = baseAppId;
        // A loggerCode that is not a number throws NumberFormatException, which ends whichever
        // loop called newUnit.
        unit.loggerCode = Integer.parseInt(loggerCode);
        unit.id = id;
        unit.shortText = "offline";
        return unit;
    }

    private void setUnitList(final List<PageItem> units) {
        PageCollectionSlider.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list object is cleared and refilled rather than replaced, because the shared
                // unit adapter holds this list.
                getUnitList().clear();
                getUnitList().addAll(units);
                PageCollectionSlider.instance.listUnitAdapter.notifyDataSetChanged();
                // The stored position is passed through setUnitPosition again now that the list
                // contents changed, and the spinner is then set to it.
                PageCollectionSlider.setUnitPosition(PageCollectionSlider.UnitPosition);
                spinner.setSelection(PageCollectionSlider.UnitPosition);
                // Filled before the empty check below, so itemList already reflects the new unit.
                fillCollectionList();
                // Keine Sammlung der Einheit gefunden: Seite "nicht gefunden" (App 60, 10) bietet das Anlegen an
                if (itemList.isEmpty())
                    CommunicationFunctions.WritePinValue(moduleConnector, 60, 175L, 268441344L, 10);
            }
        });
    }

    private void fillCollectionList() {
        itemList.clear();

        PageItem unit = PageCollectionSlider.getSelectedUnit();
        // With no selected unit or no such folder, files is null and the list stays empty.
        File[] files = unit == null ? null : new File(Environment.getExternalStorageDirectory() + "/ralretra/workspaces/1/1/" + unit.deviceCode).listFiles();
        if (files != null) {
            for (File file : files) {
                PageItem collection = readCollection(file);
                if (collection != null) {
                    // The unit's id is stored as deviceId, which CloudSaveDialog sends as the
                    // device parameter.
                    collection.deviceId = unit.id;
                    itemList.add(collection);
                }
            }
        }

        TextView textInfo = (TextView) rootView.findViewById(R.id.textInfo);
        // The info text shows only when the unit has no collection.
        textInfo.setVisibility(itemList.size() == 0 ? View.VISIBLE : View.INVISIBLE);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * A collection is an app_<id>.tbx whose module (pin 2) is the WorkspaceSwitchingTool; its name is
     * pin 268444930. Returns null for every other file.
     */
    private PageItem readCollection(File file) {
        String fileName = file.getName();
        if (!fileName.startsWith("app_") || !fileName.endsWith(".tbx"))
            return null;

        // The length is cast to int and the whole file is read into memory at once.
        byte[] data = new byte[(int) file.length()];
        try {
            DataInputStream dis = new DataInputStream(new FileInputStream(file));
            dis.readFully(data);
            dis.close();
        } catch (Exception e) {
            return null;
        }

        // The file is a sequence of 8-byte boxes: pin id and value, each a little-endian word.
        ByteBuffer words = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Pin 2 must hold exactly this module name; otherwise the file is not a collection.
        if (!"belroZa.WorkspaceSwitchingTool".equals(readString(words, 2)))
            return null;

        PageItem collection = new PageItem();
        collection.title = readString(words, 268444930).replace(";;", "\n");
        // The app id is the text between "app_" and ".tbx", so "app_1234.tbx" gives 1234.
        collection.appId = Integer.parseInt(fileName.substring(4, fileName.length() - 4));
        collection.filePath = file.getPath();
        return collection;
    }

    /**
     * A string value is the box of the pin followed by continuation boxes (268607745), each word
     * holding up to four characters, high byte first; null characters are dropped.
     */
    private static String readString(ByteBuffer words, int pinId) {
        String text = null;

        // Boxes are scanned in order. Text starts at the box with pinId, only continuation boxes
        // extend it, and the first other id ends the scan.
        for (int i = 0; i + 8 <= words.limit(); i += 8) {
            int id = words.getInt(i);
            int value = words.getInt(i + 4);

            if (id == pinId)
                text = "";
            else if (text == null)
                continue;
            else if (id != 268607745)
                break;

            // Bytes are taken from the high byte down, and zero bytes are skipped wherever they
            // are. Value 0x41420043 adds "ABC".
            for (int shift = 24; shift >= 0; shift -= 8)
                if ((value >>> shift & 0xFF) != 0)
                    text += (char) (value >>> shift & 0xFF);
        }

        // Null when the pin does not occur in the file.
        return text;
    }

    /**
     * Collections that are not in the system yet are loaded with their pages by the
     * SerialApplicationManager (app 90).
     */
    private void loadCollection(PageItem collection) {
        // Writes happen only when GetApplicationId gives null for the collection's app id;
        // otherwise nothing is written.
        if (SystemApplicationManager.GetApplicationId(collection.appId) == null) {
            CommunicationFunctions.WritePinValue(moduleConnector, 90, 175L, 0x10005902L, "");
            CommunicationFunctions.WritePinValue(moduleConnector, 90, 175L, 0x10005902L, collection.filePath);
        }
    }

    private void openCollection(PageItem collection) {
        loadCollection(collection);

        // 0 before 1, so the switching tool shows its view even if the pin already held 1.
        CommunicationFunctions.WritePinValue(moduleConnector, collection.appId, 175L, 268441344L, 0);
        CommunicationFunctions.WritePinValue(moduleConnector, collection.appId, 175L, 268441344L, 1);
    }

    private void showCollectionOptions(final PageItem collection) {
        // Item index 0 is sharing and index 1 is the upload to the user's own cloud.
        AlertDialog.Builder builder = new AlertDialog.Builder(PageCollectionSlider.instance);
        builder.setTitle(collection.title);
        builder.setItems(new String[] { "Teilen...", "In meine Cloud hochladen" }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sharing and upload read the page ids from the loaded switching tool.
                loadCollection(collection);

                if (which == 0) {
                    new SharingToDialog(PageCollectionSlider.instance, collection).show();
                } else {
                    // Not shared, so the empty target and message are not sent.
                    new CloudSaveDialog(PageCollectionSlider.instance, false, "", "").startUploadAndShowDialog(collection);
                }
            }
        });
        builder.setNegativeButton("Abbrechen", null);
        builder.show();
    }
}
