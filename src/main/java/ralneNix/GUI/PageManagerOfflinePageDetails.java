/*
 * Shows a stored page's image, title and description, and adds that page to the running system
 * beside a page dock. A left or right button tap registers handlers that queue the ids of
 * applications reported as added or already present, then asks for the page file to be loaded
 * through pin writes. While the screen is started, a timer posts to the UI thread. There it takes
 * the first queued id, moves that application to the first free id from 100000 upward, appends the
 * id to the dock's id arrays and to a workspace tool's collection list, saves the unit and dock to
 * files on a background thread, writes the dock pin and closes the activity. newAppIds is shared
 * by event callbacks, the timer thread and the UI thread under syncNewAppIds.
 */
package ralneNix.GUI;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralretra.trijektapplication.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jalviRex.Communication.CommunicationBox;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.IPin;
import jalviRex.Typen.ApplicationAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;

import ralneNix.OfflinePageList;
import ralneNix.PageItem;

import quadeLix.GUI.SerialApplicationManagerView;
import quadeLix.SerialApplicationManager;

public class PageManagerOfflinePageDetails extends ActionBarActivity
{

    /**
     * Set to this activity in onCreate. The progress dialog inside the timer's anonymous classes
     * uses it as its context.
     */
    public PageManagerOfflinePageDetails refObject;
    private Connector moduleConnector;
    private PageItem pageItem;
    private PageItem selectedUnit;
    /**
     * Queue of application ids waiting to be placed. Each timer pass takes the first one.
     */
    private List<Integer> newAppIds;
    /**
     * Created in onStart, then cancelled and set to null in onStop.
     */
    private java.util.Timer timer;
    /**
     * Side chosen by the last button tap, read later by the timer.
     */
    private AddOnSide addOnSide = AddOnSide.Left;
    private Object syncNewAppIds = new Object();
    // The two handlers the last click registered, removed again when the screen is destroyed
    private EventHandler applicationAddedHandler, appAlreadyExistsHandler;

    public PageManagerOfflinePageDetails()
    {
        newAppIds = new ArrayList<Integer>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_manager_offline_page_details);

        // Both values come from static fields of the list screen, which must be set before this
        // activity starts. pageItem is dereferenced right away.
        this.pageItem = PageManagerOfflinePageList.selectedPageItem;
        this.selectedUnit = PageManagerOfflinePageList.selectedUnit;

        ImageView image = (ImageView) this.findViewById(R.id.imageView);

        // The image is set only when a bitmap has already been loaded for the item.
        if (pageItem.img != null)
        {
            image.setImageBitmap(pageItem.img);
        }

        TextView textViewTitle = (TextView) this.findViewById(R.id.textViewTitle);
        TextView textViewDescription = (TextView) this.findViewById(R.id.textViewDescription);

        textViewTitle.setText(pageItem.title);
        textViewDescription.setText(pageItem.description);
        textViewDescription.setMovementMethod(new ScrollingMovementMethod());

        this.moduleConnector = OfflinePageList.refModuleConnector;
        this.refObject = this;
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // This write on start is paired with writing 1 to the same pin in onStop.
        CommunicationFunctions.WritePinValue(this.moduleConnector, 0x50, 0x1000, 0x10009300, 0);

        // The first run comes after 100 ms, then one every 10 ms.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // This unlocked check on the timer thread avoids posting when the queue is empty.
                // It is repeated under the lock because the id may be taken in between.
                if (newAppIds.size() == 0)
                {
                    return;
                }

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (syncNewAppIds)
                        {
                            if (newAppIds.size() == 0)
                            {
                                return;
                            }

                            ProgressDialog progressDialog = new ProgressDialog(refObject);
                            progressDialog.setMessage("lade...");
                            progressDialog.show();

                            List<Long> currentIds = new ArrayList<Long>();


                            // Change application id
                            int newId = 0;

                            // Counts up while an application holds the id. Example: if 100000 and
                            // 100001 are taken, the page gets 100002.
                            newId = 100000;

                            while (true)
                            {
                                Application tempApp = SystemApplicationManager.GetApplicationId(newId);

                                if (tempApp == null)
                                {
                                    break;
                                }

                                newId++;
                            }

                            SystemApplicationManager.changeAppId(newAppIds.get(0), newId);
                            long appId = newId;

                            // The id leaves the queue before the dock steps below run, so an early
                            // exit from those steps does not retry it.
                            newAppIds.remove(0);

                            // The stored unit string is split on ";". At least three parts are
                            // needed, because parts 0, 1 and 2 build the save path.
                            String lastUnit = (String) CommunicationFunctions.ReadPinValue(moduleConnector, 0x50, 0x1000, 0x1002B602)[1];
                            final String[] unitParts = lastUnit.split(";");

                            final SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector, 0x5a, 0xaf);


                            // PageDock
                            int pageDockToolId = (int) CommunicationFunctions.ReadPinValue(moduleConnector, 0x3c, 0xaf, 0x1a21)[1];

                            // Element 1 of the returned array holds the pin value.
                            Object[] temp = CommunicationFunctions.ReadPinArray(moduleConnector, pageDockToolId, 0xaf, 0x1002B101, 0, -1);

                            // A string value skips every dock step. Only the progress dialog is
                            // closed, and the activity stays open.
                            if (temp[1] instanceof String || temp[1] instanceof String[])
                            {
                                // Do nothing
                            }
                            else
                            {
                                if (temp[1] instanceof Integer[] || temp[1] instanceof int[])
                                {
                                    Long[] arrayIds = (Long[]) temp[1];

                                    currentIds.addAll(Arrays.asList(arrayIds));
                                }
                                else
                                {
                                    // Zero entries are skipped, so they are dropped when the array
                                    // is written back.
                                    for (Object tempObject : (Object[]) temp[1])
                                    {
                                        long id = (long) tempObject;

                                        if (id == 0)
                                        {
                                            continue;
                                        }

                                        currentIds.add(id);
                                    }
                                }

                                int lastPosition = (int) CommunicationFunctions.ReadPinValue(moduleConnector, pageDockToolId, 0xaf, 0x1b30)[1];

                                if (addOnSide == AddOnSide.Left)
                                {
                                    lastPosition--;

                                    if (lastPosition < 0)
                                    {
                                    }
                                }
                                else if (addOnSide == AddOnSide.Right)
                                {
                                    lastPosition++;
                                }

                                // The new page's id is appended at the end of the dock's id array.
                                currentIds.add(appId);

                                Long[] ids = new Long[currentIds.size()];
                                currentIds.toArray(ids);

                                CommunicationFunctions.WritePinArray(moduleConnector, pageDockToolId, 0xaf, 0x1002B101, ids, 0, -1);

                                final Application pageDock = SystemApplicationManager.GetApplicationId(pageDockToolId);
                                final Application app = SystemApplicationManager.GetApplicationId(appId);
                                final ApplicationAttributeObject pageDockObject;
                                final ApplicationAttributeObject unitObject;

                                // If no application has the new id, nothing more is written and
                                // the activity stays open.
                                if (app != null)
                                {
                                    // Add the new page id to the include list of the page dock
                                    Object[] return1 = CommunicationFunctions.ReadPinArray(moduleConnector, pageDockToolId, 0x6, 0x1002C001, 0, -1);
                                    List<Long> temp1 = new ArrayList<>();

                                    // Existing entries are copied as longs only when the value is
                                    // an object array. Otherwise the array written back holds just
                                    // the new id.
                                    if (return1[1] instanceof Object[])
                                    {
                                        Object[] tempArray = (Object[]) return1[1];

                                        for (Object o1 : tempArray)
                                        {
                                            Long val = ((Number) o1).longValue();
                                            temp1.add(val);
                                        }
                                    }

                                    temp1.add(appId);

                                    Long[] ids1 = new Long[temp1.size()];
                                    temp1.toArray(ids1);

                                    CommunicationFunctions.WritePinArray(moduleConnector, pageDockToolId, 0x6, 0x1002C001, ids1, 0, -1);

                                    pageDockObject = new ApplicationAttributeObject(pageDock);
                                    unitObject = new ApplicationAttributeObject(app);

                                    // Find workspace tool
                                    Application firstApp = SystemApplicationManager.GetApplicationId(appId);

                                    // Connectors without a module name are skipped.
                                    for (int i = 0; i < firstApp.ConnectorCount(); i++)
                                    {
                                        Connector connector = (Connector) firstApp.getConnectorByIndex(i);

                                        if (connector.getModuleName() == null)
                                        {
                                            continue;
                                        }

                                        if (connector.getModuleName().equals("belroZa.WorkspaceTool"))
                                        {
                                            IPin pinStorageCollectionId = connector.getPin(0x1002C201);

                                            if (pinStorageCollectionId != null)
                                            {
                                                List<Long> list = new ArrayList<>();

                                                // A single stored id of zero skips this connector
                                                // and leaves its pin unchanged. Example: a pin
                                                // holding 5 becomes [5, newId].
                                                if (pinStorageCollectionId.getValue() instanceof Long)
                                                {
                                                    long val = ((Number) pinStorageCollectionId.getValue()).longValue();

                                                    if (val == 0)
                                                    {
                                                        continue;
                                                    }

                                                    list.add(val);
                                                }
                                                else if (pinStorageCollectionId.getValue() instanceof Long[] || pinStorageCollectionId.getValue() instanceof long[])
                                                {
                                                    Long[] val = (Long[]) pinStorageCollectionId.getValue();
                                                    list.addAll(Arrays.asList(val));
                                                }

                                                list.add(appId);

                                                Long[] idArray = new Long[list.size()];
                                                list.toArray(idArray);

                                                pinStorageCollectionId.setValue(idArray);
                                            }
                                        }
                                    }


                                    // File saving runs on its own thread, off the UI thread. The
                                    // third path part is replaced by the selected unit's device
                                    // code before both objects are saved under the same folder.
                                    new Thread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            unitParts[2] = PageCollectionSlider.getSelectedUnit().deviceCode;
                                            String basePath = Environment.getExternalStorageDirectory().toString();

                                            // Save units files
                                            serialApplicationManager.SaveApplicationToFile(basePath + "/ralretra/workspaces/" + unitParts[0] + "/" + unitParts[1] + "/" + unitParts[2], unitObject);
                                            serialApplicationManager.SaveApplicationToFile(basePath + "/ralretra/workspaces/" + unitParts[0] + "/" + unitParts[1] + "/" + unitParts[2], pageDockObject);
                                        }
                                    }).start();

                                    CommunicationFunctions.WritePinValue(moduleConnector, pageDockToolId, 0xaf, 0x10001700, 0);
                                    CommunicationFunctions.WritePinValue(moduleConnector, pageDockToolId, 0xaf, 0x10001700, 1);


                                    // Closes the screen once the page is placed. The dialog is
                                    // dismissed here and again after the block.
                                    PageManagerOfflinePageDetails.this.finish();
                                    progressDialog.dismiss();

                                }

                            }
                            progressDialog.dismiss();
                        } // synchronized
                    }
                });

            }
        }, 100, 10);
    }

    public void onLeftButtonClicked(View view)
    {
        AddPageToSystem(AddOnSide.Left);
    }

    public void onRightButtonClicked(View view)
    {
        AddPageToSystem(AddOnSide.Right);
    }

    /**
     * Each tap adds a new handler to ApplicationAdded, while the field keeps only the newest one
     * for onDestroy to remove.
     */
    private void AddPageToSystem(AddOnSide side)
    {
        // idAssigned is true when an application already holds the id stored in the page file.
        int id = SerialApplicationManagerView.GetAppIdOfFile(this.pageItem.filePath);
        boolean idAssigned = SystemApplicationManager.GetApplicationId(id) != null;

        addOnSide = side;

        SystemApplicationManager.applicationAddedHandlerAdd(applicationAddedHandler = new EventHandler()
        {
            @Override
            public void run(Object sender, EventArgs args)
            {
                Application app = (Application) sender;

                synchronized (syncNewAppIds)
                {
                    newAppIds.add((int) app.appId);
                }
            } // run
        });


        // AppAlreadyExists holds one handler, so this replaces whatever was set before.
        SystemApplicationManager.AppAlreadyExists = appAlreadyExistsHandler = new EventHandler()
        {
            @Override
            public void run(Object sender, EventArgs args)
            {
                Application app = (Application) sender;

                synchronized (syncNewAppIds)
                {
                    newAppIds.add((int) app.appId);
                }
            } // run
        };


        // New and already existing applications are both queued for the timer

        // Id der Seite schon vergeben (z.B. die erste Seite einer Sammlung): Seite unter der naechsten freien Id laden
        if (idAssigned)
        {
            // Example: if ids 7 and 8 are taken, the file is rewritten with 9. The last box list
            // waiting to load is then written to the pin, and the function returns without the
            // path writes below.
            while (SystemApplicationManager.IsAppIdAssign(id))
                id++;
            SerialApplicationManagerView.SetAppIdOfFile(id, this.pageItem.filePath);
            List<CommunicationBox> boxData = SerialApplicationManagerView.boxDataToLoad.get(SerialApplicationManagerView.boxDataToLoad.size() - 1);
            SystemApplicationManager.GetConnectorId(0x50, 0x1000).getPin(0x10008501L).setValue(CommunicationBox.ToArray(boxData));
            return;
        }
        // The path pin is written with "0" before the real path, in this order.
        CommunicationFunctions.WritePinValue(this.moduleConnector, 0x5a, 0xaf, 0x10005902, "0");
        CommunicationFunctions.WritePinValue(this.moduleConnector, 0x5a, 0xaf, 0x10005902, pageItem.filePath);
    }

    @Override
    protected void onStop()
    {
        // The null check makes the closing pin write run once per start, even if onStop runs
        // again.
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;

            CommunicationFunctions.WritePinValue(moduleConnector, 0x50, 0x1000, 0x10009300, 1);
        }


        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Removes only the handler from the last tap. AppAlreadyExists is cleared only if it still
        // holds this screen's handler.
        SystemApplicationManager.ApplicationAdded.remove(applicationAddedHandler);
        if (SystemApplicationManager.AppAlreadyExists == appAlreadyExistsHandler)
            SystemApplicationManager.AppAlreadyExists = null;
        super.onDestroy();
    }

    enum AddOnSide
    {
        Left,
        Right
    } // AddOnSide
}
