package belroZa.GUI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;

import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.DisplayOrientation;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IPin;
import jalviRex.RalretraActivity;
import jalviRex.Typen.ApplicationAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;
import selroVia.Typen.Pin;

import belroZa.WorkspaceSwitchingTool;

import quadeLix.SerialApplicationManager;

import ralneNix.GUI.PageCollectionSlider;

/**
 * Shows the pages of the current WorkspaceSwitchingTool, one DefaultWorkspaceFragment per page app
 * id in its pin 268611841, and saves the pages changed on them when it is left.
 */
public class WorkspaceSwitchingToolActivity extends RalretraActivity {

	public static WorkspaceSwitchingToolActivity instance;
	public static Connector LastSwitchingToolConnector;

	public boolean unsafeChange = false;
	public List<EventHandler> onResume = new ArrayList<EventHandler>();
	public DisplayOrientation LastDisplayOrientation;
	public CollectionPagerAdapter collectionPagerAdapter;

	private WorkspaceSwitchingTool switchingTool;
	// WorkspaceSwitchingTool connector
	private Connector moduleConnector;
	private SwitchingViewPager pager;
	// Pages which needs to be saved
	private Hashtable<Long, DefaultWorkspaceFragment> pagesToSaveList = new Hashtable<Long, DefaultWorkspaceFragment>();

	// The pin may change off the UI thread, so the pages are rebuilt on it.
	private CallbackWrapper pinAppIdsChanged = new CallbackWrapper() {
		public IPin run(IPin pin) {
			runOnUiThread(new Runnable() {
				public void run() {
					LoadPages();
				}
			});
			return pin;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workspace_switching_tool);
		instance = this;

		// get a reference to the currently used tool
		if (MainWindow.currentTool instanceof WorkspaceSwitchingTool) {
			switchingTool = (WorkspaceSwitchingTool) MainWindow.currentTool;
		} else if (MainWindow.lastTool instanceof WorkspaceSwitchingTool) {
			switchingTool = (WorkspaceSwitchingTool) MainWindow.lastTool;
		}
		// The tools of the pages build their views with this context.
		switchingTool.setContext(this);
		moduleConnector = (Connector) switchingTool.getModuleConnector();
		LastSwitchingToolConnector = moduleConnector;
		// Aktuell sichtbares Switching Tool
		CommunicationFunctions.WritePinValue(moduleConnector, 60, 175L, 6689L, (int) moduleConnector.getAppIdentifier());

		collectionPagerAdapter = new CollectionPagerAdapter(getSupportFragmentManager());
		LoadPages();
		pager = (SwitchingViewPager) findViewById(R.id.pager);
		pager.setAdapter(collectionPagerAdapter);

		moduleConnector.getPin(268611841L).addCallback(pinAppIdsChanged);
	}

	/**
	 * The pin holds a Long[] or a single number. Ids without an application, 0 among them, are
	 * skipped. A page already shown keeps its fragment.
	 */
	private void LoadPages() {
		Object value = moduleConnector.getPin(268611841L).getValue();
		Long[] appIds = value instanceof Long[] ? (Long[]) value : value instanceof Number ? new Long[] { ((Number) value).longValue() } : new Long[0];
		List<DefaultWorkspaceFragment> pages = new ArrayList<DefaultWorkspaceFragment>();

		for (long appId : appIds) {
			Application app = SystemApplicationManager.GetApplicationId(appId);
			for (int index = 0; app != null && index < app.ConnectorCount(); index++) {
				Connector connector = (Connector) app.getConnectorByIndex(index);
				if ("belroZa.WorkspaceTool".equals(connector.getModuleName())) {
					DefaultWorkspaceFragment page = (DefaultWorkspaceFragment) collectionPagerAdapter.getFragmentByAppId(appId);
					if (page == null) {
						page = new DefaultWorkspaceFragment();
						page.setWorkspaceConnector(connector);
					}
					pages.add(page);
				}
			}
		}
		collectionPagerAdapter.pages = pages;
		collectionPagerAdapter.notifyDataSetChanged();
	}

	public Hashtable<Long, DefaultWorkspaceFragment> getPagesToSaveList() {
		return pagesToSaveList;
	}

	public void addPageForChange(DefaultWorkspaceFragment page) {
		pagesToSaveList.put(page.getWorkspaceConnector().getAppIdentifier(), page);
	}

	public void setPageingEnabled(boolean enabled) {
		pager.pagingEnabled = enabled;
	}

	/**
	 * The pages are read into attribute objects here and written to the workspace folder of the
	 * selected unit on their own thread.
	 */
	private void SavePages() {
		final SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector, 90, 175L);
		final String[] t = ((String) CommunicationFunctions.ReadPinValue(moduleConnector, 80, 4096L, 268613122)[1]).split(";");
		final List<ApplicationAttributeObject> applications = new ArrayList<ApplicationAttributeObject>();
		for (long appId : pagesToSaveList.keySet()) {
			applications.add(new ApplicationAttributeObject(SystemApplicationManager.GetApplicationId(appId)));
		}
		pagesToSaveList.clear();
		unsafeChange = false;

		new Thread(new Runnable() {
			@Override
			public void run() {
				t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;
				String storagePath = Environment.getExternalStorageDirectory().toString();
				for (ApplicationAttributeObject application : applications) {
					serialApplicationManager.SaveApplicationToFile(storagePath + "/ralretra/workspaces/" + t[0] + "/" + t[1] + "/" + t[2], application);
				}
			}
		}).start();
	}

	// The page background is set on its own screen, which reads the shown page from this activity. The
	// page lists (apps 71, 72) add pages to this collection and show it again when they close.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("Seitenhintergrund");
		menu.add(Menu.NONE, 71, Menu.NONE, "Seiten herunterladen");
		menu.add(Menu.NONE, 72, Menu.NONE, "Heruntergeladene Seiten");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 71 || item.getItemId() == 72) {
			CommunicationFunctions.WritePinValue(moduleConnector, item.getItemId(), 175L, 0x10001700L, 0);
			CommunicationFunctions.WritePinValue(moduleConnector, item.getItemId(), 175L, 0x10001700L, 1);
		}
		else
			startActivity(new Intent(this, BackgroundImagePicker.class));
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		instance = this;
		for (EventHandler handler : onResume) {
			handler.run(this, null);
		}
	}

	@Override
	public void onPause() {
		LastDisplayOrientation = Extras.GetDisplayOrientation();
		if (unsafeChange) {
			SavePages();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Writes 0, the value the switching tool treats as closed.
		moduleConnector.getPin(268441344L).setValue(0);
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		((Pin) moduleConnector.getPin(268611841L)).removeCallback(pinAppIdsChanged);
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * ViewPager whose swiping is turned off while a tool is moved.
	 */
	public static class SwitchingViewPager extends ViewPager {
		public boolean pagingEnabled = true;

		public SwitchingViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return pagingEnabled && super.onTouchEvent(event);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return pagingEnabled && super.onInterceptTouchEvent(event);
		}
	}

	public static class CollectionPagerAdapter extends FragmentStatePagerAdapter {
		public Fragment currentPrimaryItem;
		private List<DefaultWorkspaceFragment> pages = new ArrayList<DefaultWorkspaceFragment>();

		public CollectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		// After the page list changes every page is placed anew.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			currentPrimaryItem = (Fragment) object;
			// Aktueller Seitenindex, counted from the last page: BackgroundImagePicker looks the
			// page up in the reversed id list.
			LastSwitchingToolConnector.getPin(6672L).setValue(getCount() - 1 - position);
		}

		public Fragment getFragmentByAppId(long appId) {
			for (DefaultWorkspaceFragment page : pages) {
				if (page.getWorkspaceConnector().getAppIdentifier() == appId) {
					return page;
				}
			}
			return null;
		}
	}
}
