/*
 * Shows the collection list for the unit chosen in a spinner and lets the user start a download of
 * one collection. A new unit selection, or the page becoming visible, sends a request through
 * ReceiveAppDataInformation with receiveComplete as its callback. handleReceive parses the XML
 * reply on the UI thread into PageItems and, for a "GET LIST" command, refills itemList and builds
 * a new list adapter. Tapping a row opens an option dialog whose download button passes the chosen
 * item to DownloadDialog. The unit adapter, the shared unit position and the activity used for
 * dialogs and UI-thread work all come from PageCollectionSlider.instance, which onCreateView
 * dereferences, so it must exist before the view is created.
 */
package ralneNix.GUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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

import jalviRex.EventHandler;

import selroVia.SystemApplicationManager;

import ralneNix.PageItem;
import ralneNix.PageManagerListAdapter;
import ralneNix.ReceiveAppDataInformation;

public class PageCollectionRalretraModels extends Fragment
{

    /**
     * Rebuilt in place on each collection list response: cleared, then filled from the parsed items. The list adapter
     * reads this same instance.
     */
    private final List<PageItem> itemList = new ArrayList<PageItem>();
    /**
     * Row last tapped. The download button reads this field when it is clicked, not when the
     * dialog is built.
     */
    private PageItem selectedPageItem;
    /**
     * Callback passed to each collection-list request. It is created in onCreateView and forwards
     * each reply to handleReceive.
     */
    private EventHandler receiveComplete;
    /**
     * Null until onCreateView runs. setMenuVisibility checks it before it touches the list.
     */
    private ViewGroup rootView;
    private Spinner spinner;
    /**
     * Set on a touch-down on the spinner and cleared when a request is sent. Only a selection the
     * user made by touch copies the spinner position into the shared unit position.
     */
    private boolean isTouch;
    /**
     * Unit entry found at the spinner position when a row was tapped.
     */
    private PageItem selectedUnit;

     /**
     * Inflates the layout and wires up the item list and the unit spinner
     * @param inflater View inflater
     * @param container ViewGroup container
     * @param saveInstanceState Bundle saveInstanceState
     * @return ViewGroup
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState)
    {
        // attachToRoot is false because the fragment's host attaches the returned view itself.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.activity_page_collection_ralretra_models, container, false);

        // The row position passed on here indexes itemList directly, so the adapter rows must stay
        // in itemList order.
        ListView listView = (ListView) rootView.findViewById(R.id.itemList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onItemClickEvent(view, position);
            }
        });

        spinner = (Spinner) rootView.findViewById(R.id.spinner);
        // The spinner shares the slider's unit adapter, so its positions line up with
        // PageCollectionSlider.instance.unitList, which onItemClickEvent reads.
        spinner.setAdapter(PageCollectionSlider.instance.listUnitAdapter);
        // Any selection change sends a new list request, including one made by setSelection in
        // code.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                onUnitItemClickEvent(view, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The listener only records the touch and returns false, so the spinner still handles the
        // event and opens its dropdown.
        spinner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    // Touch down code
                    case MotionEvent.ACTION_DOWN:

                        isTouch = true;
                        break;
                }
                return false;
            } // onTouch
        });

        receiveComplete = new EventHandler()
        {
            @Override
            public void run(Object sender, jalviRex.Event.EventArgs.EventArgs args)
            {
                handleReceive(sender, args);
            }
        };

        // Sends the first list request once the view exists. The position argument is ignored
        // because onUnitItemClickEvent reads the unit from PageCollectionSlider.
        onUnitItemClickEvent(null, 1);



        return this.rootView;
    }

     /**
     * Sets the visibility of a menu item.
     * @param menuVisible boolean. true or false
     */
    @Override
    public void setMenuVisibility(final boolean menuVisible)
    {
        // This can be called before onCreateView, so rootView and the list may not exist yet.
        super.setMenuVisibility(menuVisible);

        if (this.rootView != null)
        {
            ListView listView = (ListView) rootView.findViewById(R.id.itemList);

            if (menuVisible == true)
            {
                // The context menu is registered only while this page is visible and is removed
                // when it is hidden.
                registerForContextMenu(listView);
            }
            else
            {
                unregisterForContextMenu(listView);
            }
        }

        if (menuVisible == true)
        {
            // Puts the spinner back on the shared unit position, which another page may have
            // changed.
            PageCollectionSlider.instance.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // setSelection can itself fire onItemSelected, which sends another request.
                    // Each collection list reply replaces itemList, so repeated replies replace the
                    // list rather than append to it.
                    spinner.setSelection(PageCollectionSlider.UnitPosition);
                    spinner.refreshDrawableState();

                    onUnitItemClickEvent(null, 1);
                }
            });



            // 1. Check if Internet is available
            checkInternetConnection();

            // This runs even when the check above found no connection. onUnitItemClickEvent checks
            // again and sends nothing while offline.
            onUnitItemClickEvent(null, 0);
        }
    }

     /**
     * Checks if the internet connection is online
     */
    private void checkInternetConnection()
    {
        // A dialog appears only when offline. When the connection is up, nothing happens.
        if (SystemApplicationManager.IsInternetAvailable(1000) == false)
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(PageCollectionSlider.instance);
            // A null listener means the cancel button only closes the dialog.
            alertDialog.setNegativeButton("Abbrechen", null);
            // Retry checks again. If still offline, it closes this dialog and opens a new one, so
            // the loop goes on until the device is online or the user cancels. If online, it
            // requests the list for the current unit.
            alertDialog.setPositiveButton("Wiederholen", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (SystemApplicationManager.IsInternetAvailable(1000) == false)
                    {
                        dialog.dismiss();

                        checkInternetConnection();
                    }
                    else
                    {
                        onUnitItemClickEvent(null, 0);
                    }
                }
            });

            final String message = "Für diese Funktion ist eine Internetverbindung erforderlich.";
            alertDialog.setMessage(message);
            alertDialog.setTitle("Keine Internetverbindung");
            alertDialog.show();
        }
    } // checkInternetConnection



    /**
     * Requests the collection list for the selected unit
     * @param view View view
     * @param position int position
     */
    public void onUnitItemClickEvent(View view, int position)
    {
        // The unit comes from the slider, not from the view or position arguments, which are
        // unused.
        PageItem pageItem = PageCollectionSlider.getSelectedUnit();

        // A user touch on the spinner stores the spinner's selection as the shared unit position
        // before the request.
        if (isTouch == true)
        {
            PageCollectionSlider.setUnitPosition(spinner.getSelectedItemPosition());
        }

        // With no selected unit, the shared position is reset to 0 and no request is sent. isTouch
        // stays set, so the next call still copies the spinner position.
        if (pageItem == null)
        {
            PageCollectionSlider.setUnitPosition(0);
        }

        else
        {
            // isTouch is cleared only when a unit exists, whether or not the request below is
            // actually sent.
            isTouch = false;

            // 1. Check if Internet is available
            if (SystemApplicationManager.IsInternetAvailable(1000) == true)
            {
                // The list asked for is the selected unit's.
                new ReceiveAppDataInformation(PageCollectionSlider.instance, receiveComplete).execute("https://appdata.example?command=showCollectionList&device=" + pageItem.id + "&manufacture=" + 1);
            }
        }
    } // onUnitItemClickEvent

     /**
     * Reads the xml file and prints the data in the listAdapter
     * @param sender Object sender
     * @param args jalviRex.Event.EventArgs.EventArgs args
     */
    private void handleReceive(Object sender, jalviRex.Event.EventArgs.EventArgs args)
    {
        // The sender carries the raw reply text. A null or empty reply is ignored and leaves
        // itemList as it was.
        final String msg = (String) sender;

        if (msg != null && msg.isEmpty() == false)
        {
            PageCollectionSlider.instance.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // text holds the last text node read. command is set when </command> closes,
                    // so only item tags after the command element are collected. Example:
                    // "<command>GET LIST</command><item id="7" title="A"/>" yields one item, and
                    // items placed before the command element are skipped.
                    int event = 0;
                    String text = "";
                    String command = "";

                    // Items are parsed into a separate list. itemList is replaced only when the
                    // reply is a collection list, so other replies or a failed parse leave it untouched.
                    final List<PageItem> parsedItems = new ArrayList<PageItem>();

                    try
                    {
                        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                        // The reply string is turned into UTF-8 bytes and parsed with the same
                        // charset.
                        InputStream is = new ByteArrayInputStream(msg.getBytes("UTF-8"));
                        parser.setInput(is, "UTF-8");

                        // Each pass reads the current event, handles it, then advances with
                        // next(). The loop stops after END_DOCUMENT has been read.
                        while (event != XmlPullParser.END_DOCUMENT)
                        {
                            event = parser.getEventType();
                            // getName is null for TEXT events. Only the START_TAG and END_TAG
                            // branches switch on it.
                            String name = parser.getName();

                            // A new PageItem is created for every event. It is kept only when an
                            // item tag with attributes is added to parsedItems.
                            PageItem pageItem = new PageItem();

                            switch (event)
                            {
                                case XmlPullParser.START_TAG:


                                    // Items are collected only once the command text equals "get
                                    // list" in any letter case.
                                    if (command.equalsIgnoreCase("get list"))
                                    {
                                        switch (name)
                                        {
                                            case "item":

                                                // An item tag without attributes is dropped: this
                                                // break leaves the inner switch before the add.
                                                if (parser.getAttributeCount() == 0)
                                                {
                                                    break;
                                                }

                                                for (int i = 0; i < parser.getAttributeCount(); i++)
                                                {
                                                    String attributeName = parser.getAttributeName(i);

                                                    switch (attributeName)
                                                    {
                                                        case "id":

                                                            String itemId = parser.getAttributeValue(i);
                                                            pageItem.id = itemId;

                                                            break;

                                                        case "title":

                                                            String itemTitle = parser.getAttributeValue(i);
                                                            // A double semicolon in the title becomes a line
                                                            // break. For example, "Set A;;Part 2" is shown on
                                                            // two lines.
                                                            itemTitle = itemTitle.replace(";;", "\n");
                                                            pageItem.title = itemTitle;

                                                            break;

                                                        case "img":

                                                            // A malformed img value makes new URL throw. The
                                                            // exception is caught at the bottom and abandons the
                                                            // whole reply, so itemList stays unchanged.
                                                            String img = parser.getAttributeValue(i);

                                                            if (img.equals("") == false)
                                                            {
                                                                // The image is fetched on its own thread. An empty img attribute leaves img unset.
                                                                PageCollectionRalretraCloud.loadImage(new URL(img), pageItem, (ListView) rootView.findViewById(R.id.itemList));
                                                            }


                                                            break;
                                                        case "shortText":

                                                            String shortText = parser.getAttributeValue(i);
                                                            pageItem.shortText = shortText;

                                                            break;
                                                        case "description":

                                                            String description = parser.getAttributeValue(i);
                                                            pageItem.description = description;

                                                            break;
                                                        case "price":

                                                            String price = parser.getAttributeValue(i);
                                                            pageItem.price = price;

                                                            break;
                                                        case "manufacture":

                                                            String manufacture = parser.getAttributeValue(i);
                                                            pageItem.manufacture = manufacture;

                                                            break;

                                                        case "deviceId":

                                                            String deviceId = parser.getAttributeValue(i);
                                                            pageItem.deviceId = deviceId;

                                                            break;


                                                        case "download":

                                                            String download = parser.getAttributeValue(i);
                                                            pageItem.download = download;

                                                            break;

                                                        case "unitType":

                                                            String unitType = parser.getAttributeValue(i);
                                                            pageItem.unitType = unitType;

                                                            break;

                                                        // Unknown attributes are ignored.
                                                        default:

                                                            break;
                                                    } // switch

                                                } // for

                                                // Items keep the order in which they appear in the
                                                // reply.
                                                parsedItems.add(pageItem);

                                                break;

                                            default:

                                                break;
                                        } // switch

                                    } // if

                                    break;

                                case XmlPullParser.TEXT:

                                    // Every text node overwrites text, including whitespace
                                    // between tags. It is read only at </command>, where the last
                                    // text node is the command's own text.
                                    text = parser.getText();

                                    break;

                                case XmlPullParser.END_TAG:

                                    switch (name)
                                    {
                                        case "command":

                                            command = text;

                                            break;
                                        case "id":

                                            break;


                                        case "img":

                                            break;

                                        case "description":

                                            break;

                                        case "price":

                                            break;

                                        default:

                                            break;
                                    }

                                    break;

                                case XmlPullParser.END_DOCUMENT:

                                    break;

                                default:

                                    break;
                            } // switch

                            event = parser.next();
                        } // while


                        // Only the exact text "GET LIST" refreshes the list. Any other command
                        // leaves itemList and the adapter untouched.
                        switch (command)
                        {
                            case "GET LIST":

                                PageCollectionSlider.instance.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The same list instance is cleared and refilled because
                                        // the field is final.
                                        itemList.clear();
                                        itemList.addAll(parsedItems);

                                        ListView listView = (ListView) rootView.findViewById(R.id.itemList);
                                        TextView textInfo = (TextView) rootView.findViewById(R.id.textInfo);

                                        // The info text is shown only when the reply held no
                                        // items.
                                        if (itemList.size() == 0)
                                        {
                                            textInfo.setVisibility(View.VISIBLE);
                                        }
                                        else
                                        {
                                            textInfo.setVisibility(View.INVISIBLE);
                                        }

                                        // A new adapter is built on each reply and set on the
                                        // list.
                                        PageManagerListAdapter listAdapter= new PageManagerListAdapter(PageCollectionSlider.instance, itemList);
                                        listView.setAdapter(listAdapter);
                                        listAdapter.notifyDataSetChanged();
                                    }
                                });

                                break;

                            default:

                                break;
                        }

                    }
                    catch (XmlPullParserException e)
                    {
                        // Parse errors are only printed. itemList keeps its old contents because
                        // it is replaced only after the loop completes.
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                } // run
            });
        } // if
    } // handleReceive

     /**
     * Handles the click event on the ListViewItem
     * @param view View view
     * @param position int position
     */
    private void onItemClickEvent(View view, int position)
    {
        // Get the clicked item
        PageItem pageItem = itemList.get(position);

        // Get the selected unit
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner);
        // The spinner's current position is looked up in the slider's unitList, which is valid
        // because the spinner uses the slider's unit adapter.
        PageItem selectedUnit = PageCollectionSlider.instance.unitList.get(spinner.getSelectedItemPosition());

        this.selectedPageItem = pageItem;
        this.selectedUnit = selectedUnit;

        // The dialog uses the slider activity as its context.
        final Dialog dialog = new Dialog(PageCollectionSlider.instance);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_collection_option_menu);

        TextView textTitle = (TextView) dialog.findViewById(R.id.textCollectionName);
        textTitle.setText(selectedPageItem.title);

        TextView textDescription = (TextView) dialog.findViewById(R.id.textDescription);
        textDescription.setText(selectedPageItem.description);

        Button cancelButton = (Button) dialog.findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        Button startDownload = (Button) dialog.findViewById(R.id.buttonStartDownload);
        startDownload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The option dialog is closed first. The download dialog cannot be cancelled, so
                // it stays up until the download flow closes it.
                dialog.dismiss();

                DownloadDialog downloadDialog = new DownloadDialog(PageCollectionSlider.instance);
                downloadDialog.setCancelable(false);
                downloadDialog.startDownloadAndShowDialog(PageCollectionRalretraModels.this.selectedPageItem, "");

            }
        });

        dialog.show();
    } // onItemClickEvent



}
