/*
 * Lists the collections stored in a cloud account for the unit chosen in a spinner, and lets the
 * user open, download, rename or delete them. Every load goes through onUnitItemClickEvent, which
 * reads Email and Password from the "AuthInfo" preferences and sends a showCollectionList request
 * through ReceiveAppDataInformation. The reply reaches handleReceive through receiveComplete.
 * handleReceive parses the XML, refills itemList on a GET LIST command and puts a new adapter on
 * the list view. A long press opens a small dialog that calls onContextItemSelected with 100
 * (rename) or 200 (delete); each sends its own request and reloads the list when the reply starts
 * with OK. Dialogs, preferences, threads and unit state all go through the static
 * PageCollectionSlider.instance, so that instance must exist while this fragment is used.
 */
package ralneNix.GUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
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

public class PageCollectionRalretraCloud extends Fragment {

    /**
     * Rows of the list view, by position. Click and long-press positions index straight into it.
     * It is cleared and refilled, never reassigned, so every adapter built from it keeps seeing
     * the current contents.
     */
    private final List<PageItem> itemList = new ArrayList<PageItem>();
    /**
     * Created in onCreateView before the first load at the end of that method, so every request
     * made through onUnitItemClickEvent has a handler to report to.
     */
    private EventHandler receiveComplete;
    private ViewGroup rootView;
    /**
     * Set by onItemClickEvent and read later by the download button, which may fire after another
     * item has been tapped.
     */
    private PageItem selectedPageItem;
    private PageItem selectedUnit;
    /**
     * Reset to 0 on every unit load and passed back as the position argument on reloads after a
     * rename or delete; onUnitItemClickEvent does not read that argument.
     */
    private int selectedUnitIndex = 0;
    private Spinner spinner;
    /**
     * True only between a finger-down on the spinner and the next unit load, so a selection the
     * user made is told apart from one set by code.
     */
    private boolean isTouch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.activity_page_collection_ralretra_cloud, container, false);
        //  binding events
        ListView listView = (ListView) rootView.findViewById(R.id.itemList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PageCollectionRalretraCloud.this.onItemClickEvent(view, position);
            }
        });

        // Registered here and again in setMenuVisibility, which registers or unregisters it as the
        // page becomes visible or hidden.
        registerForContextMenu(listView);

        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        // Uses the unit adapter held by the slider instance, so that instance has to be created
        // before this view.
        spinner.setAdapter(PageCollectionSlider.instance.listUnitAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onUnitItemClickEvent(view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Marks the next spinner selection as the user's own; see onUnitItemClickEvent.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouch = true;
                        break;
                }
                // Returning false lets the spinner still handle the touch and open its dropdown.
                return false;
            }
        });

        receiveComplete = new EventHandler() {
            @Override
            public void run(Object sender, EventArgs args) {
                handleReceive(sender, args);
            }
        };
        // Loads the list once on creation. The position argument is not read, so 1 selects nothing
        // by itself.
        onUnitItemClickEvent(null, 1);
        return rootView;
    }

    /**
     * An item's image read from its address, or null when it cannot be loaded.
     */
    static Bitmap fetchImage(URL url) {
        // try-with-resources closes the stream. Any failure, from connecting or from decoding,
        // ends in the null below.
        try (InputStream in = url.openConnection().getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fetches an item's image on a thread of its own, as the UI thread may not use the network,
     * and shows it in the list once it is there. A failed fetch leaves the item without an image.
     */
    static void loadImage(final URL url, final PageItem item, final ListView listView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so the network call blocks only that thread.
                final Bitmap bmp = fetchImage(url);
                if (bmp == null) {
                    return;
                }
                // The item and the list view may only be touched on the UI thread. invalidateViews
                // redraws the rows so the adapter picks up the new img.
                PageCollectionSlider.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        item.img = bmp;
                        listView.invalidateViews();
                    }
                });
            }
        }).start();
    }

    /**
     * URL-encodes a query parameter value; returns the value unchanged if encoding fails.
     */
    static String encodeParam(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not reached in
            // practice. Example: "a b@c" becomes "a+b%40c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private void onUnitItemClickEvent(View view, int position) {
        // Only a selection that follows a finger-down is written back to the slider. A selection
        // set by setSelection in setMenuVisibility leaves the shared unit position as it is.
        if (isTouch) {
            PageCollectionSlider.setUnitPosition(spinner.getSelectedItemPosition());
        }
        isTouch = false;
        this.selectedUnitIndex = 0;

        PageItem pageItem = PageCollectionSlider.getSelectedUnit();
        // With no unit selected, the shared position goes back to 0 and no request is sent, so the
        // list keeps its old rows.
        if (pageItem == null) {
            PageCollectionSlider.setUnitPosition(0);
            return;
        }

        // Mode 0 is Context.MODE_PRIVATE. Missing keys read as empty strings, and those are then
        // sent as they are.
        SharedPreferences settings = PageCollectionSlider.instance.getSharedPreferences("AuthInfo", 0);
        settings.edit();
        String email = settings.getString("Email", "").toString();
        String pass = settings.getString("Password", "").toString();

        // When the connectivity check fails nothing is requested and no message appears here;
        // setMenuVisibility shows the offline dialog separately.
        if (SystemApplicationManager.IsInternetAvailable(1000)) {
            // The reply is passed to receiveComplete, which calls handleReceive.
            ReceiveAppDataInformation receive = new ReceiveAppDataInformation(PageCollectionSlider.instance, receiveComplete);
            // device carries the selected unit's id and manufacture is fixed at 1. Both
            // credentials are URL-encoded because they are arbitrary text.
            String url = "https://appdata.cloudapp.example/cloud/?action=showCollectionList&device=" + pageItem.id + "&manufacture=1&e=" + encodeParam(email) + "&a=" + encodeParam(pass);
            receive.execute(url);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Inflated with the slider's menu inflater because the menu resource is shared with that
        // activity.
        MenuInflater infalter = PageCollectionSlider.instance.getMenuInflater();
        infalter.inflate(R.menu.menu_page_collection_cloud_item, menu);
    }

    /**
     * An overload called by the long-press dialog, not the framework callback: 100 renames and 200
     * deletes, and any other value does nothing. pos must be a valid index into itemList, or get
     * throws IndexOutOfBoundsException.
     */
    public boolean onContextItemSelected(int command, final int pos) {
        // This local shadows the field of the same name, so the dialogs below always act on the
        // long-pressed row.
        final PageItem selectedPageItem = this.itemList.get(pos);
        SharedPreferences settings;
        String email;
        String pass;

        settings = PageCollectionSlider.instance.getSharedPreferences("AuthInfo", 0);
        settings.edit();
        email = settings.getString("Email", "").toString();
        pass = settings.getString("Password", "").toString();

        switch (command) {

            case 100:
                // rename
                AlertDialog.Builder builderRename = new AlertDialog.Builder(PageCollectionSlider.instance);
                builderRename.setTitle("Sammlung umbenennen");
                builderRename.setMessage("Bitte geben Sie einen Namen für die Sammlung ein");
                final EditText input = new EditText(PageCollectionSlider.instance);
                // Stops the keyboard from taking over the whole screen in landscape, so the dialog
                // stays visible while the name is typed.
                input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                input.setText(selectedPageItem.title);
                builderRename.setView(input);
                // Selects the prefilled old name, so typing replaces it.
                input.selectAll();

                builderRename.setPositiveButton("Speichern", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String collectionName = "";
                        try {
                            collectionName = input.getText().toString();
                            // Newlines travel as ";;". handleReceive turns ";;" back into a
                            // newline when it reads titles.
                            collectionName = collectionName.replace("\n", ";;");
                            // send the name as its UTF-8 byte values separated by "|"
                            byte[] bA = collectionName.getBytes("UTF-8");
                            collectionName = "";
                            int i = 0;
                            for (byte b : bA) {
                                // Only the last byte gets no trailing "|".
                                if (i == bA.length - 1) {
                                    collectionName += b;
                                } else {
                                    collectionName += b + "|";
                                }
                                i++;

                            }
                        } catch (Exception e) {
                        }

                        // collectionName is reassigned above, so the anonymous handler needs this
                        // final copy.
                        final String collectionNameFinal = collectionName;
                        ReceiveAppDataInformation receiveAppdata = new ReceiveAppDataInformation(PageCollectionSlider.instance, new EventHandler() {
                            @Override
                            public void run(Object sender, EventArgs args) {

                                // The reply is split on ";". Fewer than two parts, or a first part
                                // of ERROR, shows the failure dialog. A first part of OK reloads
                                // the list and shows the success dialog. Any other first part
                                // shows nothing.
                                String[] parts = ((String) sender).split(";");

                                // Dialogs and list reloads touch views, so they are posted to the
                                // UI thread.
                                PageCollectionSlider.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sends a reload request for every reply, before the
                                        // reply's outcome is checked.
                                        onUnitItemClickEvent(null, 0);

                                if (parts.length < 2) {
                                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
                                    errorDialog.setTitle("Es ist ein Fehler aufgetreten");
                                    errorDialog.setMessage("Die Sammlung konnte nicht umbenannt werden!");
                                    errorDialog.setPositiveButton("OK", null);
                                    errorDialog.show();
                                } else if (parts[0].equals("ERROR")) {
                                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
                                    errorDialog.setTitle("Es ist ein Fehler aufgetreten");
                                    errorDialog.setMessage("Die Sammlung konnte nicht umbenannt werden!");
                                    errorDialog.setPositiveButton("OK", null);
                                    errorDialog.show();
                                } else if (parts[0].equals("OK")) {
                                    onUnitItemClickEvent(null, selectedUnitIndex);
                                    AlertDialog.Builder errorDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
                                    errorDialog.setTitle("Erfolgreich");
                                    errorDialog.setMessage("Die Sammlung konnte erfolgreich umbenannt werden!");
                                    errorDialog.setPositiveButton("OK", null);
                                    errorDialog.show();
                                }
                                    }
                                });


                            }
                        });

                        // device comes from the collection's own deviceId, not from the spinner.
                        // name is not URL-encoded again because it holds only digits, "-" and "|".
                        String url = "https://appdata.cloudapp.example/cloud/?"
                                + "action=renameCollection&"
                                + "device=" + selectedPageItem.deviceId + "&"
                                + "manufacture=1&"
                                + "e=" + encodeParam(email) + "&a=" + encodeParam(pass) + "&"
                                + "id=" + selectedPageItem.id + "&"
                                + "name=" + collectionNameFinal;

                        receiveAppdata.execute(url);
                    }
                });

                // Cancel only closes the dialog; no request is sent.
                builderRename.setNegativeButton("Abbrechen", null);
                builderRename.show();
                break;

            case 200:
                // delete
                AlertDialog.Builder builder = new AlertDialog.Builder(PageCollectionSlider.instance);
                builder.setTitle("Sammlung löschen...");
                builder.setMessage("Soll diese Sammlung wirklich aus Ihrer Cloud gelöscht werden?");
                builder.setNegativeButton("Nein", null);
                // The delete request is sent only after this confirmation button is pressed.
                builder.setPositiveButton("Ja, Sammlung löschen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReceiveAppDataInformation receiveAppdata = new ReceiveAppDataInformation(PageCollectionSlider.instance, new EventHandler() {
                            @Override
                            public void run(Object sender, EventArgs args) {

                                // The reply follows the same rules as a rename: under two parts or
                                // ERROR means failure, and OK means success.
                                final String[] parts = ((String) sender).split(";");

                                PageCollectionSlider.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (parts.length < 2) {
                                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
                                            errorDialog.setTitle("Fehler beim Löschen");
                                            errorDialog.setMessage("Die Sammlung konnte nicht gelöscht werden!");
                                            errorDialog.setPositiveButton("OK", null);
                                            errorDialog.show();
                                        } else if (parts[0].equals("ERROR")) {
                                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
                                            errorDialog.setTitle("Fehler beim Löschen");
                                            errorDialog.setMessage("Die Sammlung konnte nicht gelöscht werden!");
                                            errorDialog.setPositiveButton("OK", null);
                                            errorDialog.show();
                                        } else if (parts[0].equals("OK")) {

                                            // Unlike a rename, the list is reloaded only after a
                                            // successful delete.
                                            onUnitItemClickEvent(null,
                                                    selectedUnitIndex);
                                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
                                            errorDialog.setTitle("Löschen erfolgreich");
                                            errorDialog.setMessage("Die Sammlung konnte erfolgreich gelöscht werden!");
                                            errorDialog.setPositiveButton("OK", null);
                                            errorDialog.show();

                                        }

                                    }
                                });

                            }
                        });

                        // Same parameters as a rename, without the name.
                        String url = "https://appdata.cloudapp.example/cloud/?"
                                + "action=deleteCollection&"
                                + "device=" + selectedPageItem.deviceId + "&"
                                + "manufacture=1&"
                                + "e=" + encodeParam(email) + "&a=" + encodeParam(pass) + "&"
                                + "id=" + selectedPageItem.id;
                        receiveAppdata.execute(url);
                    }
                });
                builder.show();
                break;
            default:
                break;
        }

        // Returns true for every command, unknown ones included.
        return true;
    }

    /**
     * sender holds the response body as a String; args is not read.
     */
    private void handleReceive(Object sender, EventArgs args) {
        final String msg = (String) sender;

        // A null or empty reply changes nothing, so the list keeps what it showed.
        if (msg == null || msg.isEmpty()) {
            return;
        }

        // Parsing and list replacement all run inside this UI-thread task.
        PageCollectionSlider.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Items are parsed into a separate list, and itemList is replaced only by a collection list.
                final List<PageItem> parsedItems = new ArrayList<PageItem>();

                // 0 is XmlPullParser.START_DOCUMENT, so the loop is entered. Each pass reads the
                // current event and then advances with next() at the end.
                int event = 0;
                PageItem pageItem;
                String text = "";
                String command = "";

                try {
                    XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = pullParserFactory.newPullParser();

                    InputStream is = new ByteArrayInputStream(msg.getBytes("UTF-8"));
                    parser.setInput(is, "UTF-8");
                    while (event != XmlPullParser.END_DOCUMENT) {
                        event = parser.getEventType();

                        String name = parser.getName();
                        // A new PageItem is made for every event, but only an item start tag fills
                        // one and adds it.
                        pageItem = new PageItem();

                        switch (event) {
                            case XmlPullParser.START_TAG:
                                // Items count only after a command end tag whose text equals "get
                                // list", ignoring case. The command element must therefore come
                                // before the items in the document.
                                if (command.equalsIgnoreCase("get list")) {
                                    switch (name) {
                                        case "item":

                                            // An item tag with no attributes adds no row.
                                            if (parser.getAttributeCount() == 0) {
                                                break;
                                            }

                                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                                String attributeName = parser.getAttributeName(i);
                                                switch (attributeName) {
                                                    case "id":
                                                        String itemId = parser.getAttributeValue(i);
                                                        pageItem.id = itemId;
                                                        break;
                                                    case "title":
                                                        String itemTitle = parser.getAttributeValue(i);

                                                        // Turns the ";;" separator back into newlines, the
                                                        // reverse of what a rename sends.
                                                        itemTitle = itemTitle.replace(";;", "\n");

                                                        pageItem.title = itemTitle;
                                                        break;
                                                    case "img":
                                                        String img = parser.getAttributeValue(i);
                                                        // An empty img attribute means no image. A non-empty
                                                        // one is fetched in the background and set on this
                                                        // same PageItem later. A malformed URL throws here
                                                        // and ends the whole parse in the catch below.
                                                        if (!img.equals("")) {
                                                            loadImage(new URL(img), pageItem, (ListView) PageCollectionRalretraCloud.this.rootView.findViewById(R.id.itemList));
                                                        }
                                                        break;
                                                    case "shortText":
                                                        String shortText = parser.getAttributeValue(i);
                                                        shortText = shortText.replace(";;", "\n");
                                                        pageItem.shortText = shortText;
                                                        break;
                                                    case "description":
                                                        pageItem.description = parser.getAttributeValue(i);
                                                        pageItem.description = pageItem.description.replace(";;", "\n");
                                                        break;
                                                    case "price":
                                                        pageItem.price = parser.getAttributeValue(i);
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
                                                        pageItem.unitType = parser.getAttributeValue(i);
                                                        break;
                                                    case "appId":
                                                        // A value that is not an integer throws
                                                        // NumberFormatException, which stops the parse and
                                                        // leaves itemList unchanged.
                                                        pageItem.appId = Integer.parseInt(parser.getAttributeValue(i));
                                                        break;
                                                    case "date":
                                                        pageItem.date = parser.getAttributeValue(i);
                                                        break;
                                                    case "time":
                                                        pageItem.time = parser.getAttributeValue(i);
                                                        break;
                                                }
                                            }

                                            // Overwrites any shortText attribute. For example,
                                            // date "x" and time "y" give "hochgeladen am x um y
                                            // Uhr".
                                            pageItem.shortText = "hochgeladen am " + pageItem.date + " um " + pageItem.time + " Uhr";
                                            parsedItems.add(pageItem);
                                            break;

                                    }
                                }
                                break;
                            case XmlPullParser.TEXT:
                                // Keeps only the latest text node, so the text inside a command
                                // element is what command receives at its end tag.
                                text = parser.getText();
                                break;
                            case XmlPullParser.END_TAG:
                                // Only the command end tag has an effect; the other cases do
                                // nothing.
                                switch (name) {
                                    case "command":
                                        command = text;
                                        break;
                                    case "id":
                                        break;
                                    case "title":
                                        break;
                                    case "img":
                                        break;
                                    case "description":
                                        break;
                                    case "price":
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        event = parser.next();
                    }
                    // Only the exact upper-case text "GET LIST" replaces the list. Any other
                    // command, even one that collected items above, leaves itemList as it was.
                    switch (command) {
                        case "GET LIST":

                            PageCollectionSlider.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clear and addAll keep the same list object that click
                                    // handlers index into.
                                    PageCollectionRalretraCloud.this.itemList.clear();
                                    PageCollectionRalretraCloud.this.itemList.addAll(parsedItems);
                                    ListView listView = (ListView) PageCollectionRalretraCloud.this.rootView.findViewById(R.id.itemList);
                                    TextView textInfo = (TextView) PageCollectionRalretraCloud.this.rootView.findViewById(R.id.textInfo);
                                    // The info text shows only when the reply held no items.
                                    if (PageCollectionRalretraCloud.this.itemList.size() == 0) {
                                        textInfo.setVisibility(View.VISIBLE);
                                    } else {
                                        textInfo.setVisibility(View.INVISIBLE);
                                    }
                                    // A fresh adapter is set for every GET LIST reply.
                                    PageManagerListAdapter listAdapter = new PageManagerListAdapter(PageCollectionSlider.instance, PageCollectionRalretraCloud.this.itemList);
                                    listView.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                }
                            });

                            break;
                        default:
                            break;
                    }

                } catch (XmlPullParserException e) {
                    // A parse error is logged, and itemList keeps its previous contents because it
                    // is refilled only after the loop.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Set again on every non-empty reply, so long-pressing works only after the first reply
        // has arrived.
        ListView listView = (ListView) PageCollectionRalretraCloud.this.rootView.findViewById(R.id.itemList);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                final Dialog dialog = new Dialog(PageCollectionSlider.instance);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.user_cloud_list_context_menu);
                dialog.show();

                Button buttonDelete = (Button) dialog.findViewById(R.id.buttonDelete);
                buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 200 is the delete command in onContextItemSelected.
                        PageCollectionRalretraCloud.this.onContextItemSelected(200, position);
                        dialog.dismiss();
                    }
                });

                Button buttonRename = (Button) dialog.findViewById(R.id.buttonRename);
                buttonRename.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 100 is the rename command in onContextItemSelected.
                        PageCollectionRalretraCloud.this.onContextItemSelected(100, position);
                        dialog.dismiss();
                    }
                });


                // Returning true consumes the long press, so the list's registered context menu is
                // not shown; this dialog is shown instead.
                return true;
            }
        });


    }

    /**
     * position indexes itemList. The unit comes from the slider's unitList at the spinner's
     * current position.
     */
    private void onItemClickEvent(View view, int position) {
        PageItem pageItem = this.itemList.get(position);
        // This local shadows the spinner field but finds the same view by id.
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner);
        PageItem selectedUnit = PageCollectionSlider.instance.unitList.get(spinner.getSelectedItemPosition());

        this.selectedPageItem = pageItem;
        this.selectedUnit = selectedUnit;

        //  create dialog and bind buttons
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

        Button startDownload = (Button) dialog.findViewById(R.id.buttonStartDownload);
        startDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The download dialog cannot be cancelled and downloads the item saved in
                // selectedPageItem when this dialog opened.
                DownloadDialog downloadDialog = new DownloadDialog(PageCollectionSlider.instance);
                downloadDialog.setCancelable(false);
                downloadDialog.startDownloadAndShowDialog(selectedPageItem, "");
            }
        });

        dialog.show();


    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The framework can call this before onCreateView, which is why rootView is checked for
        // null below.
        super.setMenuVisibility(menuVisible);
        // Cleared so that the setSelection call below is not taken as a user choice in
        // onUnitItemClickEvent.
        this.isTouch = false;

        if (this.rootView != null) {
            ListView listView = (ListView) rootView.findViewById(R.id.itemList);
            if (menuVisible) {
                registerForContextMenu(listView);
            } else {
                unregisterForContextMenu(listView);
            }
        }

        if (menuVisible) {
            PageCollectionSlider.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Brings the spinner back to the unit position shared through the slider,
                    // since another page may have changed it.
                    PageCollectionRalretraCloud.this.spinner.setSelection(PageCollectionSlider.UnitPosition);
                    spinner.refreshDrawableState();
                }
            });


            // Warns when offline, then reloads the list for the current unit.
            checkInternetConnection();
            onUnitItemClickEvent(null, 0);
        }
    }

    private void checkInternetConnection() {
        // Shows a dialog only when offline. Retry checks again: still offline closes this dialog
        // and shows a new one, and online reloads the list. Cancel just closes the dialog.
        if (!SystemApplicationManager.IsInternetAvailable(1000)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
            alertDialog.setNegativeButton("Abbrechen", null);
            alertDialog.setPositiveButton("Wiederholen", new DialogInterface.OnClickListener() {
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
}
