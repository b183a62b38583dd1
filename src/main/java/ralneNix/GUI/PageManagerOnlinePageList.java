package ralneNix.GUI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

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
import jalviRex.IPin;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import ralneNix.PageItem;
import ralneNix.PageManagerListAdapter;
import ralneNix.ReceiveAppDataInformation;

import belroZa.GUI.WorkspaceSwitchingToolActivity;

/*
 * Diese Activity stellt alle eigenen Einheiten und deren Sammlungen dar.
 */
public class PageManagerOnlinePageList extends ActionBarActivity {
	
	private EventHandler receiveComplete = null;
	private final List<PageItem> itemList = new ArrayList<PageItem>();
	private final List<PageItem> unitList = new ArrayList<PageItem>();
	public static PageItem selectedPageItem;
	public static PageItem selectedUnit;
	private Connector lastSwitchingToolConnector;
	private Connector moduleConnector;
	boolean retry = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_manager_online_page_list);
		ListView listView = (ListView) findViewById(R.id.itemList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				onItemClickEvent(v, position);
			}
		});

		// Überprüfen, ob eine Internetverbindung besteht
		checkInternetConnection();

		// Verbindung nach Beenden wieder auf "Anzeigen" setzen
		lastSwitchingToolConnector = WorkspaceSwitchingToolActivity.LastSwitchingToolConnector;

		final Spinner spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setEnabled(false); // Spinner zur Auswahl der Einheit ist vorerst deaktiviert

		// Spinner mit der Geräteliste verbinden
		PageManagerListAdapter adapter = new PageManagerListAdapter(this, unitList);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
				// Wenn eine andere Einheit ausgewählt wurde, wird die
				// Sammlung der Einheit geladen
				onUnitItemClickEvent(v, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Eventhandler der aufgerufen wird, sobald die Liste verfügbar ist
		receiveComplete = new EventHandler() {
			@Override
			public void run(Object sender, EventArgs args) {
				onReceiveComplete((String) sender);
				// Liste wird erst nach Beenden des ListLoaders aufgefüllt
				
				PageManagerOnlinePageList.this.runOnUiThread(new Runnable(){
				    @Override
				    public void run(){
				    	Spinner unitSpinner = (Spinner) findViewById(R.id.spinner);
						unitSpinner.setSelection(PageCollectionSlider.UnitPosition);
				    }
				});

			}
		};

		// AsyncTask zum laden der Gerätelisten (Einheit-Spinner)
		ReceiveAppDataInformation listLoader = new ReceiveAppDataInformation(PageManagerOnlinePageList.this,
				receiveComplete);
		listLoader.execute("https://appdata.vendor.example?command=showDeviceList");
	}

	/*
	 * Überprüfen, ob eine Internetverbindung besteht. Falls nicht, wird eine
	 * DialogBox angezeigt, die die Verbindung erneut überprüfen lässt.
	 */
	private void checkInternetConnection() {
		if (!SystemApplicationManager.IsInternetAvailable(1000)) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setNegativeButton("Abbrechen", null);
			alertDialog.setPositiveButton("Wiederholen", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!SystemApplicationManager.IsInternetAvailable(1000)){
						dialog.dismiss();
						checkInternetConnection();
					} else {
						
						// AsyncTask zum laden der Gerätelisten (Einheit-Spinner)
						ReceiveAppDataInformation listLoader = new ReceiveAppDataInformation(PageManagerOnlinePageList.this,
								receiveComplete);
						listLoader.execute("https://appdata.vendor.example?command=showDeviceList");
					}
				}
			});
			alertDialog.setMessage(
					"Für diese Funktion ist eine Internetverbindung erforderlich.");
			alertDialog.setTitle("Keine Internetverbindung");
			alertDialog.show();
		}
	}

	/*
	 * Wenn die Activity beendet wird, wird das "Shown" Signal kurz auf 0
	 * und sofort wieder auf 1 gesetzt.
	 */
	@Override
	public void onDestroy() {

		IPin shownOutputPin = lastSwitchingToolConnector.getPin(268441344L);
		shownOutputPin.setValue(0);
		shownOutputPin.setValue(1);
		super.onDestroy();
	}

	public void onUnitItemClickEvent(View view, int position) {
		final PageItem item = unitList.get(position);
		ReceiveAppDataInformation receiver = new ReceiveAppDataInformation(PageManagerOnlinePageList.this,
				receiveComplete);
		receiver.execute("https://appdata.vendor.example?command=showPageList&device=" + item.id + "&manufacture=1");
	}

	public void onItemClickEvent(View view, int position) {
		final PageItem item = itemList.get(position);
		final Spinner spinner = (Spinner) findViewById(R.id.spinner);
		final PageItem selectedUnit = unitList.get(spinner.getSelectedItemPosition());

		selectedPageItem = item;
		PageManagerOnlinePageList.selectedUnit = selectedUnit;

		new PageManagerOnlinePageDetails();
		Intent i = new Intent(PageManagerOnlinePageList.this, PageManagerOnlinePageDetails.class);
		startActivity(i);

	}

	/*
	 * Eventhandler der immer ausgeführt wird, wenn eine Liste angefordert
	 * wurde. Das empfangene XML wird hier geparst und wenn ein entsprechender
	 * Command erkannt wurde, wird das entsprechende Array aufgefüllt.
	 */
	private void onReceiveComplete(String eventarg) {
		
		// Zwischenspeicher
		int event = 0;
		String text = "";						// Speichert den Text zwischen (innerhalb eines tags)
		String command = "";					// Speichert den command. Dient zur Festlegung, was als nächstes mit der Liste gemacht werden soll (GetList, GetDevices)
		itemList.clear();						// alte Liste verwerfen
		
		try {
			// Xml Parser wird definiert
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			InputStream st = new ByteArrayInputStream(eventarg.getBytes("UTF-8"));
			parser.setInput(st, "UTF-8");
			
			// Die Schleife wird verlassen, sobald das Ende des Dokuments erreicht ist
			while (event != XmlPullParser.END_DOCUMENT) {
				event = parser.getEventType();
				String name = parser.getName();				// tagName. (Item, command..)
				final PageItem pi = new PageItem();

				switch (event) {
				case (XmlPullParser.START_TAG): {
					// Wenn Liste der Units dann die Collection(PageItem) dem unitArray zufügen
					if (command.equalsIgnoreCase("get devices")) {
						String attName = "";
						
						switch (name) {
						case "item":
							
							if (parser.getAttributeCount() == 0)
								break; // skipcase if no data was transmitted

							for (int i = 0; i < parser.getAttributeCount(); i++) {
								attName = parser.getAttributeName(i);
								
								switch (attName) {
								
								case "id":
									String id = parser.getAttributeValue(i);
									pi.id = id;
								break;
								case "title":
									String title = parser.getAttributeValue(i);
									pi.title = title;
								break;
								case "img":
									String img = parser.getAttributeValue(i);
									URL imageUrl = new URL(img);

									// Ein nicht ladbares Bild lässt den Eintrag ohne Bild
									pi.img = PageCollectionRalretraCloud.fetchImage(imageUrl);
								break;
								case "shortText":
									String shortText = parser.getAttributeValue(i);
									pi.shortText = shortText;
								break;
								case "code":
									pi.deviceCode = parser.getAttributeValue(i);
								break;
								}
							}
							unitList.add(pi);
						}
					}
					
					//Wenn Liste der Collections, dann die Collection(PageItem) dem itemArray zufügen
					if (command.equalsIgnoreCase("get list")) {
						String attName = "";
						
						switch (name) {
						case "item":
							if (parser.getAttributeCount() == 0)
								break; // skipcase if no data was transmitted

							for (int i = 0; i < parser.getAttributeCount(); i++) {
								attName = parser.getAttributeName(i);
								
								switch (attName) {
								
								case "id":
									String id = parser.getAttributeValue(i);
									pi.id = id;
								break;
								case "title":
									String title = parser.getAttributeValue(i);
									pi.title = title;
								break;
								case "img":
									String img = parser.getAttributeValue(i);
									if (img.equals(""))
										break;
									URL imageUrl = new URL(img);
									// Ein nicht ladbares Bild lässt den Eintrag ohne Bild
									pi.img = PageCollectionRalretraCloud.fetchImage(imageUrl);
								break;
								case "shortText":
									String shortText = parser.getAttributeValue(i);
									pi.shortText = shortText;
								break;
								case "description":
									pi.description = parser.getAttributeValue(i);
								break;
								case "price":
									pi.price = parser.getAttributeValue(i);
								break;
								case "manufacture":
									pi.manufacture = parser.getAttributeValue(i);
								break;
								case "deviceId":
									pi.deviceId = parser.getAttributeValue(i);
								break;
								case "download":
									pi.download = parser.getAttributeValue(i);
								break;
								case "unitType":
									pi.unitType = parser.getAttributeValue(i);
								break;
								}
							}

							itemList.add(pi);
						}
					}
				}
					break;
				case (XmlPullParser.TEXT): { // Text des Tags zwischenspeichern
					text = parser.getText();
					break;
				}
				case (XmlPullParser.END_TAG): { 
					
					// am Ende des command-Tags den Text als Command übernehmen
					switch (name) {
					
					case "command":
						command = text;
					break;
					}
				}
					break;
				}
				event = parser.next();
			}
			
			// letzte Änderungen am Adapter, nachdem Pagemanagerlistadapter geladen wurde.
			switch (command) {
			case "GET LIST":	// Wenn es eine Liste von Collections war, dann übernehme die Liste dem View
				final PageManagerOnlinePageList list = this;
				PageManagerOnlinePageList.this.runOnUiThread(new Runnable(){
				    @Override
				    public void run(){
				    	ListView listView = (ListView) findViewById(R.id.itemList);
						PageManagerListAdapter adapter = new PageManagerListAdapter(list, itemList);
						listView.setAdapter(adapter);
				    }
				});

				break;
			case "GET DEVICES":	// Wenn es eine Liste von Geräten war, dann übernehme die Liste dem View
				final PageManagerOnlinePageList listSpin = this;
				PageManagerOnlinePageList.this.runOnUiThread(new Runnable(){
				    @Override
				    public void run(){
				    	Spinner spinner = (Spinner) findViewById(R.id.spinner);
						PageManagerListAdapter adapter = new PageManagerListAdapter(listSpin, unitList);
						spinner.setAdapter(adapter);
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
}
