/*
 * Shows the collections that have been shared for the unit picked in a spinner, and lets the user
 * download or delete them. When a unit is picked or the page becomes visible, stored credentials
 * are read and a ReceiveAppDataInformation request is started. Its response reaches handleReceive
 * through receiveComplete, which parses the XML on a worker thread and swaps the contents of
 * itemList on the UI thread. Tapping an item opens a download dialog, and long-pressing it offers
 * a delete that reloads the list when it succeeds. The unit adapter, the unit list, the shared
 * unit position and the activity context all come from PageCollectionSlider.instance.
 */
package ralneNix.GUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;

import selroVia.SystemApplicationManager;

import ralneNix.PageItem;
import ralneNix.PageManagerListAdapter;
import ralneNix.ReceiveAppDataInformation;

public class PageCollectionSharing extends Fragment {

    /**
     * Set only on ACTION_DOWN over the spinner, so onUnitItemClickEvent can tell a pick made by
     * the user from a setSelection made in code. It is cleared after every selection event and in
     * setMenuVisibility.
     */
    private boolean isTouch = false;

    /**
     * Backing list for the list adapter; its contents are replaced in place, so click positions
     * index the entries currently shown.
     */
    private final List<PageItem> itemList = new ArrayList<PageItem>();
    /**
     * Created in onCreateView; onUnitItemClickEvent hands it to every list request, so the
     * response always ends up in handleReceive.
     */
    private EventHandler receiveComplete;
    private ViewGroup rootView;
    private Spinner spinner;

    /**
     * Written by onItemClickEvent and read later by the download button listener, so the dialog
     * downloads the item that was tapped.
     */
    private PageItem selectedPageItem;
    private PageItem selectedUnit;

    /**
     * Inflates the layout and wires the item click, spinner selection, spinner touch and response
     * listeners; no data is loaded here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_page_collection_sharing, container, false);

        final ListView listView = (ListView) rootView.findViewById(R.id.itemListSharing);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClickEvent(view, position);
            }
        });

        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        // The spinner shows the adapter owned by the slider, so every page lists the same units.
        spinner.setAdapter(PageCollectionSlider.instance.listUnitAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires both for user picks and for programmatic setSelection calls;
                // onUnitItemClickEvent uses isTouch to tell them apart.
                onUnitItemClickEvent(view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouch = true;
                        break;
                }
                // Returning false leaves the touch to the spinner's own handling, so the dropdown
                // still opens; the listener only records the press.
                return false;
            }
        });

        receiveComplete = new EventHandler() {
            @Override
            public void run(Object sender, EventArgs args) {
                // The sender carries the response text, which handleReceive expects as a String.
                handleReceive(sender, args);
            }
        };

        return rootView;
    }

    /**
     * Probes the connection with IsInternetAvailable and does nothing if it is reachable. If not,
     * it shows a Cancel/Retry dialog. Retry probes again: while still offline it dismisses the
     * dialog and recurses, showing a fresh one, and once online it reloads the list for the
     * current unit.
     */
    private void checkInternetConnection() {
        if (!SystemApplicationManager.IsInternetAvailable(1000)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
            alertDialog.setNegativeButton(("Abbrechen"), null);
            alertDialog.setPositiveButton(("Wiederholen"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!SystemApplicationManager.IsInternetAvailable(1000)) {
                        dialog.dismiss();
                        checkInternetConnection();
                    } else {
                        onUnitItemClickEvent(null, 0);
                    }
                }
            });
            alertDialog.setMessage("Für diese Funktion ist eine Internetverbindung erforderlich.");
            alertDialog.setTitle("Keine Internetverbindung");
            alertDialog.show();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        MenuInflater infalter = PageCollectionSlider.instance.getMenuInflater();

        infalter.inflate(R.menu.menu_page_collection_sharing_item, menu);
    }

    /**
     * Private helper called by the delete button of the long-press dialog, not the framework's
     * MenuItem callback. The index is the long-pressed list position, so it must still be valid in
     * itemList when the button is clicked.
     */
    private void onContextItemSelected(int index) {
        PageItem selectedItem = itemList.get(index);

        SharedPreferences settings = PageCollectionSlider.instance.getSharedPreferences("AuthInfo", Context.MODE_PRIVATE);
        settings.edit();

        // Missing preference keys give empty strings, and these are still sent as parameters.
        String email = settings.getString("Email", "").toString();
        String pass = settings.getString("Password", "").toString();

        // Sends a delete request that carries the item id and the email and password encoded by
        // PageCollectionRalretraCloud.encodeParam. The handler below receives the reply as the
        // sender.
        new ReceiveAppDataInformation(PageCollectionSlider.instance, new EventHandler() {
            @Override
            public void run(Object sender, EventArgs args) {
                // The reply is split on ';' and its first part is the status token. "OK" alone
                // gives one part and is ignored, while "OK;1" gives two parts and counts as a
                // success.
                final String[] parts = ((String)sender).split(";");

                if(parts.length < 2) {
                    return;
                }

                // The dialogs are built inside runOnUiThread, so they are created on the UI thread
                // whichever thread delivers the reply.
                PageCollectionSlider.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder errorDialog;
                        // On Lollipop and later the dialog uses the device-default light dialog
                        // theme; older versions use the plain builder.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            errorDialog = new AlertDialog.Builder(PageCollectionSlider.instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                        } else {
                            errorDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
                        }

                        // "ERROR" shows a failure dialog, and "OK" shows a success dialog and
                        // reloads the list for the current unit. Any other token shows nothing.
                        if(parts[0].equals("ERROR")) {
                            errorDialog.setTitle("Es ist ein Fehler aufgetreten");
                            errorDialog.setMessage("Die Sammlung konnte nicht gelöscht werden!");
                            errorDialog.setPositiveButton("OK", null);
                            errorDialog.show();
                        } else if(parts[0].equals("OK")) {
                            errorDialog.setTitle("Erfolgreich");
                            errorDialog.setMessage("Die Sammlung konnte erfolgreich gelöscht werden!");
                            errorDialog.setPositiveButton("OK", null);
                            errorDialog.show();
                            onUnitItemClickEvent(null, 1);

                        }
                    }
                });
            }
        }).execute("https://appdata.vendor.example/cloud/?action=deleteSharingItem&id=" + selectedItem.id + "&e=" + PageCollectionRalretraCloud.encodeParam(email) + "&a=" + PageCollectionRalretraCloud.encodeParam(pass));
    }

    /**
     * The view and position arguments are not read; callers pass null with 0 or 1. A touch-driven
     * pick first stores the spinner position in the slider. After that, the selected unit is read
     * from the slider, which decides whether a request is made.
     */
    public void onUnitItemClickEvent(View view, int position) {
        if(isTouch) {
            PageCollectionSlider.setUnitPosition(spinner.getSelectedItemPosition());
        }

        // Cleared right away, so a later selection made in code cannot overwrite the stored unit
        // position.
        isTouch = false;
        PageItem pageItem = PageCollectionSlider.getSelectedUnit();

        // Without a selected unit the position is reset to 0 and no request is sent, so the
        // current list stays as it is.
        if(pageItem == null) {
            PageCollectionSlider.setUnitPosition(0);
        } else {
            SharedPreferences settings = PageCollectionSlider.instance.getSharedPreferences("AuthInfo", Context.MODE_PRIVATE);
            settings.edit();

            String email = settings.getString("Email", "").toString();
            String pass = settings.getString("Password", "").toString();

            // Requests the sharing list for the unit's id, with manufacture=1 and the encoded
            // credentials; the reply goes to receiveComplete.
            new ReceiveAppDataInformation(PageCollectionSlider.instance, receiveComplete).execute("https://appdata.vendor.example/cloud/?action=showCollectionSharingList&device=" + pageItem.id + "&manufacture=1&e=" + PageCollectionRalretraCloud.encodeParam(email) + "&a=" + PageCollectionRalretraCloud.encodeParam(pass));
        }
    }

    /**
     * A null or empty response leaves the list and its listeners unchanged. Otherwise parsing runs
     * on a new thread, because fetchImage does network I/O for every item image, and Android does
     * not allow that on the main thread.
     */
    private void handleReceive(Object sender, EventArgs args) {
        final String msg = (String) sender;

        if ((msg != null) && (!msg.isEmpty())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<PageItem> parsedList = new ArrayList<PageItem>();

                    try {
                        // keyValue holds the most recent text node, and currentCommand takes that
                        // text when a command element closes. For that reason the command element
                        // must come before the item elements for them to be collected.
                        int event = 0;
                        String keyValue = "";
                        String currentCommand = "";

                        PageItem pageItem;
                        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                        XmlPullParser parser = factory.newPullParser();
                        InputStream is = new ByteArrayInputStream(msg.getBytes("UTF-8"));
                        parser.setInput(is, "UTF-8");

                        // Reads the current event, handles it, then advances with next(). When
                        // next() reaches END_DOCUMENT the loop ends without handling that event.
                        while (event != XmlPullParser.END_DOCUMENT) {
                            event = parser.getEventType();
                            String name = parser.getName();
                            // A fresh PageItem is made for every event, but one is kept only when
                            // an item tag has attributes.
                            pageItem = new PageItem();

                            switch (event) {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                    // Item tags count only after the command text equals "get
                                    // list", ignoring case; items before it are skipped.
                                    if (currentCommand.equalsIgnoreCase("get list")) {
                                        switch (name) {
                                            case "item":
                                                if (parser.getAttributeCount() != 0) {
                                                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                                                        String attributeName = parser.getAttributeName(i);
                                                        URL url;
                                                        String img;

                                                        switch (attributeName) {
                                                            case "id":
                                                                String id = parser.getAttributeValue(i);
                                                                pageItem.id = id;
                                                                break;
                                                            case "title":
                                                                String title = parser.getAttributeValue(i);
                                                                // ";;" is turned into a line break, so "Part A;;Part
                                                                // B" is shown on two lines; description gets the
                                                                // same treatment.
                                                                title = title.replace(";;", "\n");
                                                                pageItem.title = title;
                                                                break;
                                                            case "img":
                                                                img = parser.getAttributeValue(i);
                                                                // An empty img value leaves the image unset.
                                                                // Otherwise the image is fetched synchronously, and
                                                                // a malformed URL or a failed fetch throws into the
                                                                // catch below, which ends the parse without updating
                                                                // the list.
                                                                if (!img.equals("")) {
                                                                    url = new URL(img);
                                                                    pageItem.img = PageCollectionRalretraCloud.fetchImage(url);
                                                                }
                                                                break;
                                                            case "shortText":
                                                                String shortText = parser.getAttributeValue(i);
                                                                pageItem.shortText = shortText;
                                                                break;
                                                            case "description":
                                                                String description = parser.getAttributeValue(i);
                                                                description = description.replace(";;", "\n");
                                                                pageItem.description = description;
                                                                break;
                                                            case "price":
                                                                String price = parser.getAttributeValue(i);
                                                                pageItem.price = price;
                                                                break;
                                                            case "manufacture":
                                                                pageItem.manufacture = parser.getAttributeValue(i);
                                                                break;
                                                            case "deviceId":
                                                                pageItem.deviceId = parser.getAttributeValue(i);
                                                                break;
                                                            case "download":
                                                                pageItem.download = parser.getAttributeValue(i);
                                                                break;
                                                            case "unitType":
                                                                pageItem.unitType =  parser.getAttributeValue(i);
                                                                break;
                                                            case "ownerName":
                                                                pageItem.ownerName =  parser.getAttributeValue(i);
                                                                break;
                                                            case "date":
                                                                pageItem.date =  parser.getAttributeValue(i);
                                                                break;
                                                            case "time":
                                                                pageItem.time =  parser.getAttributeValue(i);
                                                                break;
                                                        }
                                                    }

                                                    // Any shortText attribute is replaced here:
                                                    // ownerName X, date D and time T give "geteilt von
                                                    // X", a line break, then "am D um T Uhr". A missing
                                                    // attribute appears as the text "null".
                                                    pageItem.shortText = "geteilt von " + pageItem.ownerName + "\nam " + pageItem.date + " um " + pageItem.time + " Uhr";
                                                    parsedList.add(pageItem);
                                                }
                                                break;
                                        }
                                    }
                                    break;
                                case XmlPullParser.TEXT:
                                    // Whitespace between tags also counts as text, so only the
                                    // text directly before the closing command tag becomes the
                                    // command.
                                    keyValue = parser.getText();
                                    break;
                                case XmlPullParser.END_TAG:
                                    // Only the closing command tag has an effect; the other cases
                                    // are no-ops.
                                    switch (name) {
                                        case "command":
                                            currentCommand = keyValue;
                                            break;
                                        case "id":
                                            break;
                                        case "img":
                                            break;
                                        case "description":
                                            break;
                                        case "price":
                                            break;
                                    }
                                    break;
                            }
                            event = parser.next();
                        }

                        // Publishing needs the exact upper-case text "GET LIST". Any other command
                        // text leaves the shown list unchanged, even if items were collected.
                        switch (currentCommand) {
                            case "GET LIST":
                                PageCollectionSlider.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The list is replaced and a new adapter is set on the UI
                                        // thread, because the view and itemList are touched only
                                        // there.
                                        itemList.clear();
                                        itemList.addAll(parsedList);
                                        ListView listView = (ListView) rootView.findViewById(R.id.itemListSharing);
                                        TextView textInfo = (TextView) rootView.findViewById(R.id.textInfo);

                                        // An empty result shows the info text. INVISIBLE keeps its
                                        // layout space when the text is hidden.
                                        if(itemList.size() == 0) {
                                            textInfo.setVisibility(View.VISIBLE);
                                        } else {
                                            textInfo.setVisibility(View.INVISIBLE);
                                        }

                                        PageManagerListAdapter listAdapter = new PageManagerListAdapter(PageCollectionSlider.instance, itemList);
                                        listView.setAdapter(listAdapter);
                                        listAdapter.notifyDataSetChanged();
                                    }
                                });
                                break;
                        }

                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            ListView listView = (ListView) rootView.findViewById(R.id.itemListSharing);

            // Set again for each non-empty response, replacing the earlier listener. Until the
            // first response arrives, long presses have no handler here.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    final Dialog dialog = new Dialog(PageCollectionSlider.instance);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.sharing_list_context_menu);
                    dialog.show();

                    Button buttonDelete = (Button) dialog.findViewById(R.id.buttonDelete);
                    buttonDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onContextItemSelected(position);
                            dialog.dismiss();
                        }
                    });

                    // Returning true consumes the long press, so no ordinary item click follows
                    // it.
                    return true;
                }
            });
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisibile) {
        super.setMenuVisibility(menuVisibile);
        isTouch = false;

        if(menuVisibile) {
            // runOnUiThread runs the action at once when already on the UI thread and posts it
            // otherwise. It restores the shared unit position and requests the list.
            PageCollectionSlider.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // UnitPosition is the slider's shared value, so this page shows the unit
                    // chosen on the other pages.
                    spinner.setSelection(PageCollectionSlider.UnitPosition);
                    spinner.refreshDrawableState();
                    onUnitItemClickEvent(null, 1);
                }
            });

            // The connection check shows its dialog only when offline; the list request below is
            // sent either way.
            checkInternetConnection();
            onUnitItemClickEvent(null, 0);
        }
    }

    /**
     * position indexes itemList as currently shown. The unit is taken from the slider's unitList
     * at the spinner's position and stored together with the tapped item.
     */
    private void onItemClickEvent(View view, int position) {
        PageItem pageItem = itemList.get(position);

        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner);
        PageItem selectedUnit = PageCollectionSlider.instance.unitList.get(spinner.getSelectedItemPosition());
        selectedPageItem = pageItem;
        this.selectedUnit = selectedUnit;

        final Dialog dialog = new Dialog(PageCollectionSlider.instance);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_collection_option_menu);

        TextView textTitle = (TextView) dialog.findViewById(R.id.textCollectionName);
        textTitle.setText(selectedPageItem.title);

        TextView textDescription = (TextView) dialog.findViewById(R.id.textDescription);
        textDescription.setText(selectedPageItem.description);

        Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The download dialog is made non-cancelable and started with the stored item and an empty
        // string as its second argument.
        Button startDownload = (Button) dialog.findViewById(R.id.buttonStartDownload);
        startDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DownloadDialog downloadDialog = new DownloadDialog(PageCollectionSlider.instance);
                downloadDialog.setCancelable(false);
                downloadDialog.startDownloadAndShowDialog(selectedPageItem, "");
            }
        });

        dialog.show();
    }
}
