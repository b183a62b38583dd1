/*
 * Hosts a four-page swipeable screen of collection fragments and handles app-wide actions from its
 * options menu and the back button. onCreate starts a background check for newly shared
 * collections and attaches the pager adapter, which serves fragments and titles from static arrays
 * that are filled later in the same call. It then subscribes to unit-found and unit-lost events of
 * a converter tool so that the statuses in unitList and its list adapter stay current. Menu items
 * and dialog buttons mostly act by writing values to pins of connectors looked up through
 * SystemApplicationManager or CommunicationFunctions. Static fields expose the running instance
 * and the selected unit to other classes.
 */
package ralneNix.GUI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import telveTo.AuthentificationModule;

import jalleTo.ICommunicationDriver;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.RalretraActivity;
import jalviRex.Typen.ApplicationAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;

import belneRia.OldSerialConverter;

import ralneNix.PageCollectionManager;
import ralneNix.PageItem;
import ralneNix.PageManagerUnitListAdapter;
import ralneNix.ReceiveAppDataInformation;

import quadeLix.GUI.SerialApplicationManagerView;
import quadeLix.SerialApplicationManager;

public class PageCollectionSlider extends ActionBarActivity 
{
	/**
	 * Assigned in onCreate; the static unit accessors read instance.unitList, so they need this
	 * activity to have been created first.
	 */
	public static PageCollectionSlider instance;
	
	public static boolean ConnectionDialogShown = false;
	
    /**
     * Reported by the adapter as the page count; it must match the lengths of pages and
     * pageTitels, because getItem and getPageTitle index those arrays directly by position.
     */
    private static final int NUM_PAGES = 4;
    private ViewPager mPager;
    private PagerAdapter mPageAdapter;
    
    private ICommunicationDriver serialPort;
    private Connector moduleConnector;
    
    /**
     * Indexed by setUnitPosition, and its entries' shortText and status fields are rewritten by
     * the converter event handlers registered in setConnectionStatusInUnitList.
     */
    public final List<PageItem> unitList = new ArrayList<PageItem>();
    public final List<PageItem> itemList = new ArrayList<PageItem>();
    public PageManagerUnitListAdapter listUnitAdapter;
    public PageItem selectedPageItem;
    
    public static int UnitPosition;
    /**
     * Out-of-range positions are ignored: with three units, pos -1 or 3 leaves both UnitPosition
     * and SelectedUnit unchanged, while pos 2 selects the third unit.
     */
    public static void setUnitPosition(int pos)
    {
    	if(pos >= 0 && instance.unitList.size() > pos)
    	{
    		UnitPosition = pos;
    		SelectedUnit = instance.unitList.get(UnitPosition);
    	}
    }
    
    public static PageItem SelectedUnit;
    /**
     * Lazily selects index 0 when nothing is selected yet; with an empty unitList, setUnitPosition
     * rejects 0 and null is returned.
     */
    public static PageItem getSelectedUnit()
    {
    	if(SelectedUnit == null)
    		setUnitPosition(0);
    	return SelectedUnit;
    }
    
    /**
     * Static and rebuilt on each onCreate; the pager adapter returns these exact fragment
     * instances instead of creating new ones.
     */
    private static Fragment pages[];
    private static String pageTitels[];
    
    private Connector oldSerialConverterConnector = null;
    private EventHandler receiveComplete;
    
    /**
     * Looks up the connector with ids 80 and 0x00001000 and uses its tool as an
     * OldSerialConverter. If either the connector or the tool is missing, no handlers are
     * registered and unit statuses are not updated by this class.
     */
    private void setConnectionStatusInUnitList()
    {
    	Connector c = (Connector)SystemApplicationManager.GetConnectorId(80, 0x00001000);
		if(c != null)
    	{
    		OldSerialConverter conv = (OldSerialConverter)c.getTool();
    		if(conv != null)
    		{
    			conv.UnitFound.add(new EventHandler() 
    			{
    				@Override
    				public void run(Object sender, EventArgs e) 
    				{
    					// The event sender is the unit that was found; entries in unitList are
    					// matched to it by deviceCode.
    					PageItem unit = (PageItem)sender;
    					
    					int on = 0;
    					for(PageItem pi : unitList)
    					{
    						// A found unit marks only the matching entries online (status 1) and
    						// every other entry offline (status 0). For units A, B and C with B
    						// found, the result is offline, online, offline.
    						if(pi.deviceCode.equals(unit.deviceCode))
    						{
    							pi.shortText = "online";
    							pi.status = 1;
    						}
    						else
    						{
    							pi.shortText = "offline";
    							pi.status = 0;
    						}
    						on++;
    					}
    					
    					listUnitAdapter.notifyDataSetChanged();
    				}
    			});
    			
    			conv.UnitLost.add(new EventHandler() 
    			{
    				@Override
    				public void run(Object sender, EventArgs e) 
    				{
    					// Losing a unit marks every entry offline, not only the sender.
    					for(PageItem pi : unitList)
						{
							pi.shortText = "offline";
							pi.status = 0;
						}
    					
    					// The list refresh is posted to the UI thread because Android views may
    					// only be changed there.
    					runOnUiThread(new Runnable()
    					{
							@Override
							public void run() 
							{
								listUnitAdapter.notifyDataSetChanged();
							}
    					});
    				}
    			});
    		}
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // Also set in onResume, so it points to this activity whenever it is in front.
        RalretraActivity.currentInstance = this;
        
        setContentView(R.layout.activity_page_collection_slider);
        
        // Runs its network request on a separate thread, so onCreate is not held up by the server
        // round trip.
        lookForNewSharing();
        
        mPager = (ViewPager) findViewById(R.id.pager);
        
        mPageAdapter = new PageCollectionSliderAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPageAdapter);
        
        // A limit of 6 with only 4 pages keeps every page's fragment alive, so swiping never tears
        // pages down and rebuilds them.
        mPager.setOffscreenPageLimit(6);
        
        // Target connector for most of the WritePinValue calls in the menu handlers below.
        moduleConnector = PageCollectionManager.refModuleConnector;
        
        instance = this;
        
        // Must be filled before the pager first asks the adapter for items or titles.
        pages = new Fragment[] { new PageCollectionListFragment(), new PageCollectionRalretraModels(),
								 new PageCollectionRalretraCloud(), new PageCollectionSharing() };
        
        pageTitels = new String[] { "Meine Sammlungen", "Vorlagenverzeichnis",
        							"Meine Cloud", "Geteilte Inhalte" };
        
        setConnectionStatusInUnitList();
    }
    
    /**
     * Sends the stored Email and Password preferences to the server action resetSharingMessage on
     * a background thread. The response is read completely and then discarded, and any exception
     * is swallowed, so failures leave no trace.
     */
    private void resetNewSharingMessage()
    {
    	new Thread(new Runnable()
    	{
    		@Override
    		public void run() 
    		{
    			SharedPreferences sPrev = getSharedPreferences("AuthInfo", 0);
    			SharedPreferences.Editor edit = sPrev.edit();
    			
    			String email = sPrev.getString("Email", "").toString();
    			String apl = sPrev.getString("Password", "").toString();
    			
    			try 
    			{
    				String urlAuth = "https://appdata.example/cloud/index.php?action=resetSharingMessage&e="
    						+ URLEncoder.encode(email, "UTF-8") + "&a=" + URLEncoder.encode(apl, "UTF-8");
    				URL url = new URL(ReceiveAppDataInformation.serverUrl(urlAuth)); 
    				BufferedReader in = new BufferedReader( new InputStreamReader(url.openStream()));
    				String inputLine;
        
    				String gesamt = "";
    				try
    				{
    					// Lines are joined without separators, so the result is the whole body on
    					// one line.
    					while ((inputLine = in.readLine()) != null)
    						gesamt += inputLine;
    				}
    				finally
    				{
    					// Closing in finally releases the stream even when reading throws.
    					in.close();
    				}
    			}
    			catch(Exception ex)
    			{
    			}
    		}
    	}).start();
    }
    
    /**
     * Asks the server, with the same stored credentials, whether new sharings exist, and reacts
     * only to a positive answer.
     */
    private void lookForNewSharing()
    {
    	new Thread(new Runnable()
    	{
    		@Override
    		public void run() 
    		{
    			SharedPreferences sPrev = getSharedPreferences("AuthInfo", 0);
    			SharedPreferences.Editor edit = sPrev.edit();
    			
    			String email = sPrev.getString("Email", "").toString();
    			String apl = sPrev.getString("Password", "").toString();
    			
    			try 
    			{
    				String urlAuth = "https://appdata.example/cloud/index.php?action=lookForNewSharing&e="
    						+ URLEncoder.encode(email, "UTF-8") + "&a=" + URLEncoder.encode(apl, "UTF-8");
    				URL url = new URL(ReceiveAppDataInformation.serverUrl(urlAuth)); 
    				BufferedReader in = new BufferedReader( new InputStreamReader(url.openStream()));
    				String inputLine;
        
    				String gesamt = "";
    				try
    				{
    					while ((inputLine = in.readLine()) != null)
    						gesamt += inputLine;
    				}
    				finally
    				{
    					in.close();
    				}
    				
    				// Tabs are removed before comparing, so a body of "\t1\t" counts as "1"; any
    				// other body, including an empty one, shows nothing.
    				if(gesamt.replace("\t", "").equals("1"))
    				{
    					// The popup must be shown on the UI thread. After it appears,
    					// resetNewSharingMessage sends the matching reset request.
    					runOnUiThread(new Runnable()
    					{
    						public void run()
    						{
    							Extras.showPopupWindow("Jetzt unter \"geteilte Inhalte\" nachsehen.", "Neue Sammlungen verfügbar");
    							resetNewSharingMessage();
    						}
    					});
    				}
    			}
    			catch(Exception ex)
    			{
    			}
    		}
    	}).start();
    }
    
    /**
     * -1 means no application is pending. Other code records an id here, and onResume consumes it.
     */
    public static int lastAppId = -1;
    
    public static boolean IsTouch = false;
    
    @Override
    public void onResume()
    {
    	// When an id was recorded, writes 1 to pin 268441344 of connector (lastAppId, 175). The id
    	// is then cleared even if no connector was found, so the write happens at most once per
    	// recorded id.
    	if(lastAppId != -1)
    	{
    		IConnector c = SystemApplicationManager.GetConnectorId(lastAppId, 175);
    		if(c != null)
    		{
		    	IPin p = c.getPin(268441344);
		    	p.setValue(1);
    		}
	    	
	    	lastAppId = -1;
    	}
    	
    	RalretraActivity.currentInstance = this;
    	super.onResume();
    }
    
    /**
     * State-saving pager adapter whose getItem hands back the pre-built fragments from the static
     * pages array.
     */
    private class PageCollectionSliderAdapter extends FragmentStatePagerAdapter 
    {
        public PageCollectionSliderAdapter(FragmentManager fm) 
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) 
        {
            return pages[position];
        }

        @Override
        public int getCount() 
        {
            return NUM_PAGES;
        }
        
        @Override
        public CharSequence getPageTitle(int position)
        {
        	return pageTitels[position];
        }
    }
    
	@Override
    public void onBackPressed()
	{
		// Replaces the default back behaviour, since super is not called: back always asks whether
		// to quit instead of simply closing the activity, and "Nein" just dismisses the dialog.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setPositiveButton("Ja", new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int which)
            {
            	// On confirmation, writes 0 to pin 0x10009300 of the converter connector first. It
            	// then builds attribute objects for applications 75 and 73 before
            	// SystemApplicationManager.Shutdown is called, and saves them afterwards.
            	Connector oldSerialConnector = (Connector)SystemApplicationManager.GetConnectorId(80, 0x00001000);
                oldSerialConnector.getPin(0x10009300).setValue(0);
                
            	Application a = SystemApplicationManager.GetApplicationId(75);
            	ApplicationAttributeObject aao = new ApplicationAttributeObject(a);
            	
            	Application a2 = SystemApplicationManager.GetApplicationId(73);
            	ApplicationAttributeObject aao2 = new ApplicationAttributeObject(a2);
            	
            	SystemApplicationManager.Shutdown();
            	
            	String storagePath = Environment.getExternalStorageDirectory().toString();
            	// The SerialApplicationManager is the visual tool of the module connector with ids
            	// 90 and 175. It writes the three applications into the usr folder under external
            	// storage.
            	SerialApplicationManager sm = (SerialApplicationManager)CommunicationFunctions
            			.GetVisualToolOfConnectorModule(moduleConnector, 90, 175);
            	sm.SaveApplicationToFile(storagePath + "/ralretra/usr/", aao);
            	sm.SaveApplicationToFile(storagePath + "/ralretra/usr/", aao2);
            	
            	Application oldSerialConvertApp = SystemApplicationManager.GetApplicationId(80);
            	ApplicationAttributeObject aaoOldSerialConv = new ApplicationAttributeObject(oldSerialConvertApp);
            	sm.SaveApplicationToFile(storagePath + "/ralretra/usr/", aaoOldSerialConv);
            	
            	// Waits until SerialApplicationManagerView.isSaving turns false, so the exit
            	// sequence below does not begin while saving is still in progress.
            	while(SerialApplicationManagerView.isSaving)
            	{ }
            	
            	// When online, a logout request carrying the email and GlobalAppId is sent. Both
            	// its completion handler and its connectionLost handler run the same exit
            	// sequence, so the app quits whether or not the request gets through. When
            	// offline, the app quits immediately.
            	if(SystemApplicationManager.IsInternetAvailable(0))
    			{
	            	SharedPreferences sPrev = getSharedPreferences("AuthInfo", 0);
	    			SharedPreferences.Editor edit = sPrev.edit();
	    			
	    			String email = sPrev.getString("Email", "").toString();
	    			String emailParam = email;
	    			try
	    			{
	    				// If encoding fails, the raw email is put into the URL unchanged.
	    				emailParam = URLEncoder.encode(email, "UTF-8");
	    			}
	    			catch(UnsupportedEncodingException ex)
	    			{
	    			}
	            	
	    			ReceiveAppDataInformation logoutI = new ReceiveAppDataInformation(MainWindow.currentInstance, new EventHandler()
					{
						@Override
						public void run(Object sender, EventArgs e)
						{
							// Exit sequence: finish the main context, bring the home screen to the
							// front, close the notification, finish this activity, and end the
							// process with System.exit(0).
							SystemApplicationManager.MainContextInstance.finish();
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(startMain);
							Extras.closeNotification();
							
							PageCollectionSlider.this.finish();
							System.exit(0);
				 		}
					}, false);
	    			logoutI.connectionLost = new EventHandler()
					{
						@Override
						public void run(Object sender, EventArgs e)
						{
							SystemApplicationManager.MainContextInstance.finish();
							Intent startMain = new Intent(Intent.ACTION_MAIN);
							startMain.addCategory(Intent.CATEGORY_HOME);
							startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(startMain);
							Extras.closeNotification();
							
							PageCollectionSlider.this.finish();
							System.exit(0);
				 		}
					};
					logoutI.execute("https://appdata.example/globalAppIdManagment/index.php?action=logout&email=" + emailParam 
							+ "&appid=" + SystemApplicationManager.GlobalAppId); 
    			}
            	else
            	{
					SystemApplicationManager.MainContextInstance.finish();
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(startMain);
					Extras.closeNotification();
					
					PageCollectionSlider.this.finish();
					System.exit(0);
            	}
            }
        });
        ad.setNegativeButton("Nein", null);
        ad.setMessage("Soll die App jetzt beendet werden?");
        ad.setTitle("ralretra App");
        ad.show();
	    return;
	}
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	}
    
    @Override
    public void onDestroy()
    {
    	// The notification is also closed in each exit path of onBackPressed.
    	Extras.closeNotification();
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_page_collection_list, menu);
        
        // Preferences are read through MainWindow.currentInstance rather than this activity.
        SharedPreferences sPrev = MainWindow.currentInstance.getSharedPreferences("AuthInfo", 0);
		SharedPreferences.Editor edit = sPrev.edit();
		
		String t = sPrev.getString("Tools", "").toString();
        String u = sPrev.getString("Units", "").toString();
        
        String[] ts = t.split(";");
        String[] us = u.split(";");
        
        boolean isLoggerEnabled = false;
        
        // Tools is a semicolon-separated list. The logger item is shown when any entry equals
        // velveNix.LoggerTool or contains "*": for example, "a;velveNix.LoggerTool" shows it,
        // while an empty string splits into a single empty entry and hides it.
        for(String s : ts)
        {
        	if(s.equals("velveNix.LoggerTool") || s.contains("*"))
        	{
        		isLoggerEnabled = true;
        		break;
        	}
        }
        
        MenuItem unlook = menu.findItem(R.id.unlookPage);
        
        MenuItem loggerItem = menu.findItem(R.id.loggerMain);
        if(isLoggerEnabled)
        	loggerItem.setVisible(true);
        else
        	loggerItem.setVisible(false);
        return true;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		// accountSettings, settings and accountLogout return true here. softwareInfo, unlookPage
		// and loggerMain fall through to super.onOptionsItemSelected.
		int id = item.getItemId();
		
		if(id == R.id.accountSettings)
		{
			// Without internet, only an explanatory dialog is shown. Otherwise, 4 is written to
			// pin 0x10001700 of the module connector with ids 50 and 0x000000AF.
			if(!SystemApplicationManager.IsInternetAvailable(1000))
	    	{		
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle("Internetverbindung erforderlich.");
				ad.setMessage("Für diese Funktion ist eine Internetverbindung erforderlich. Bitte verbinden Sie Ihr Gerät mit dem Internet und versuchen Sie es erneut.");
				ad.setPositiveButton("OK", null);
				ad.show();
	    	}
			else
			{
				CommunicationFunctions.WritePinValue(moduleConnector, 50, 0x000000AF, 0x10001700, 4);
			}
			return true;
		}
		else if(id == R.id.settings)
		{
			final Dialog settingsDialog;
			// On API level 21 and above, the dialog uses the device-default light dialog theme;
			// older versions use the plain default.
			if(Build.VERSION.SDK_INT >= 21) // If the device is at least Lollipop
				settingsDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog);
			else
				settingsDialog = new Dialog(this);

			settingsDialog.setTitle("Einstellungen");
			settingsDialog.setContentView(R.layout.activity_general_settings);
	                
			settingsDialog.show();
			
	    	final Button buttonConnectionSetup = (Button)settingsDialog.findViewById(R.id.buttonConnectionSetup);
	    	final Button buttonEnergieSetup = (Button)settingsDialog.findViewById(R.id.buttonEnergieSetup);
	    	
			buttonConnectionSetup.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	// Writes 0 and then 1 to the same pin, in that order, before closing the
	            	// dialog; the energy button below follows the same pattern with id 74.
	            	CommunicationFunctions.WritePinValue(moduleConnector, 6, 0x00000008, 0x10001700, 0);
			        CommunicationFunctions.WritePinValue(moduleConnector, 6, 0x00000008, 0x10001700, 1);
			        
	                settingsDialog.dismiss();
	            }
	        });
	        
	        buttonEnergieSetup.setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	CommunicationFunctions.WritePinValue(moduleConnector, 74, 0x000000AF, 0x10001700, 0);
		            CommunicationFunctions.WritePinValue(moduleConnector, 74, 0x000000AF, 0x10001700, 1);
	            	
	                settingsDialog.dismiss();
	            }
	        });
			
			return true;
		}
		else if(id == R.id.accountLogout)
		{
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Ausloggen?");
            ad.setMessage("Möchten Sie sich wirklich jetzt ausloggen?");
            ad.setPositiveButton("Ja", new DialogInterface.OnClickListener() 
			{
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	// Clears the stored email and password with commit, which writes
	            	// synchronously, before signalling the authentication and module connectors
	            	// and finishing this activity.
	            	SharedPreferences sPrev = getSharedPreferences("AuthInfo", 0);
        			SharedPreferences.Editor edit = sPrev.edit();

           			edit.putString("Email", "");
					edit.putString("Password", "");
					
					edit.commit();
					
					CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 0x000000AF, 0x10001700, 0);
	        		CommunicationFunctions.WritePinValue(AuthentificationModule.connector, 50, 0x000000AF, 0x10001700, 1);
	        		CommunicationFunctions.WritePinValue(moduleConnector, 60, 0x000000AF, 0x10001700, -1);
	        		
	        		PageCollectionSlider.this.finish();
	            }
	        });
            ad.setNegativeButton("Nein", null);
            ad.show();
            
            return true;
		}
		else if(id == R.id.softwareInfo)
		{
			// Orientation stays locked while the info dialog is open; both the cancel and the
			// dismiss listeners restore sensor-based orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

			final Dialog dialog = new Dialog(PageCollectionSlider.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.activity_software_info);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
			    @Override
			    public void onCancel(DialogInterface arg0) 
			    {
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			    }
			});

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
			    @Override
			    public void onDismiss(DialogInterface arg0) 
			    {
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			    }
			});

			final Button buttonClose = (Button)dialog.findViewById(R.id.buttonClose);
			buttonClose.setOnClickListener(new View.OnClickListener()
			{
			    @Override
			    public void onClick(View arg0) 
			    {
			        dialog.dismiss();
			    }
			});
			
			TextView textVersion = (TextView)dialog.findViewById(R.id.textVersion);
			// If the package lookup fails, the version text keeps its layout default.
			try
			{
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pInfo.versionName;
				textVersion.setText(version);
			}
			catch (Exception e)
			{

			}  

			TextView textResolution = (TextView)dialog.findViewById(R.id.textResolution);
			textResolution.setText(Extras.GetDisplayResolutionWidth() + " x " + Extras.GetDisplayResolutionHeight());

			TextView textSoftbuttons = (TextView)dialog.findViewById(R.id.textSoftbuttons);
			TextView textStatusbar = (TextView)dialog.findViewById(R.id.textStatusbar);
			TextView textTitlebar = (TextView)dialog.findViewById(R.id.textTitlebar);
			textSoftbuttons.setText(Extras.getSoftbuttonsbarHeight() + " px");
			textStatusbar.setText(Extras.getStatusHeight() + " px");
			textTitlebar.setText(Extras.getActionBarHeight() + " px");

			dialog.show();
		}
		else if(id == R.id.unlookPage)
		{
			// Writes 10 to pin 0x10001700 of the connector with ids 76 and 0x000000AF.
			IConnector c = SystemApplicationManager.GetConnectorId(76, 0x000000AF);
        	IPin p = c.getPin(0x10001700);
        	p.setValue(10);
		}
		else if(id == R.id.loggerMain)
		{
			// Writes 0 and then 10 to the pin of module id 77, in that order.
			CommunicationFunctions.WritePinValue(moduleConnector, 77, 0x000000AF, 0x10001700, 0);
			CommunicationFunctions.WritePinValue(moduleConnector, 77, 0x000000AF, 0x10001700, 10);
		}
		
		return super.onOptionsItemSelected(item);
	}
}
