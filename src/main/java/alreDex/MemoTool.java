/*
 * Shows a memo in a WebView whose content and layout come from module pins: an HTML text, a plain
 * text, or a website link. The view is positioned and sized as percentages of the display. The
 * constructor builds the WebView and wraps each private pin handler in a CallbackWrapper.
 * setModuleConnector stores the connector and immediately calls InitModulePins, which creates the
 * pins and attaches those wrappers, so every handler that reads pins needs the connector set
 * first. setLayout then replays the handlers against the current pin values. The isOnline flag and
 * the layoutWidh/layoutHeight pair are state shared between handlers and the WebView error
 * callback.
 */
package alreDex;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.PinSaveType;
import jalviRex.Typen.PinType;
import jalviRex.Typen.SaveFileType;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Connector;

import belroZa.GUI.WorkspaceSwitchingToolActivity;

import ralneNix.ReceiveAppDataInformation;

public class MemoTool implements IVisualTool
{

	IConnector ModuleConnector = null;
	
	String ToolPath = "";
	
	String ShowName = "";
	
	boolean ShowInToolBox = true;
	
	boolean IsSelected = false;

	public EventHandler GotFocus = null;

	private PinType pinType = PinType.Int32;

	public EventHandler LostFocus = null;
	
	/**
	 * Set to true just before a website link is loaded and reset to false by onReceivedError;
	 * pinOnlyText_Changed reads it when choosing what to show.
	 */
	private boolean isOnline = false;

	@Override
	public boolean ShowView() {
		return false;
	}

	private Context mContext;
	private WebView webView;
	/**
	 * Captured once in the constructor; the percentage handlers query Extras again on each call
	 * instead of using these.
	 */
	private final int displayWidth;
	private final int displayHeight;
	/**
	 * Last computed pixel size of the WebView. Each size handler rebuilds the LayoutParams from
	 * both values, so the dimension not being changed keeps its previous value, which is 0 until
	 * its own handler has run once.
	 */
	private int layoutHeight;
	private int layoutWidh;


	/**
	 * Builds the WebView on the application-wide context from SystemApplicationManager rather than
	 * mContext, so setContext has no effect on the view. JavaScript stays disabled, and the view
	 * starts with the same HTML sample that InitModulePins uses as the default of the HTML text
	 * pin.
	 */
	public MemoTool() {

		ShowName = "Memo Text";
		ToolPath = "alreDex.MemoTool";
		webView = new WebView(SystemApplicationManager.MainContextInstance);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setDisplayZoomControls(true);
		webView.setWebViewClient(new WebViewClient(){
	        @Override
	        public void onReceivedError(WebView v, int errorCode, String desc, String failingUrl){
	            isOnline = false;
	            Toast.makeText(WorkspaceSwitchingToolActivity.instance, desc, Toast.LENGTH_LONG).show();
	            IPin pinHtmlText = getModuleConnector().getPin(268645378);
				IPin pinOnlyText = getModuleConnector().getPin(268439554);
				String textHtml = pinHtmlText.getValue().toString();
				String textOnly = pinOnlyText.getValue().toString();
	            
				if(!Extras.stringEmpty(textHtml))
					webView.loadData(textHtml, "text/html; charset=UTF-8", null);
				else if (!Extras.stringEmpty(textOnly))
					webView.loadData(textOnly, "text/html; charset=UTF-8", null);
				else
					webView.loadData(" ", "text/html; charset=UTF-8", null);
	        }
	 
		});
		webView.loadData("<h1>Ein neues Memo Tool</h1>Das ist <b>ein</b> neues Memo Tool!<br><br>Mehrere Zeilen sind <u>kein</u> Problem.", "text/html; charset=UTF-8", null);
		displayWidth = Extras.GetDisplayResolutionWidth();
		displayHeight = Extras.GetDisplayResolutionHeight();

		// Each wrapper only forwards to the private handler of the same name; they are kept in
		// fields so InitModulePins can register these exact instances on the pins.
		this.pinPositionX_ValueChanged = new CallbackWrapper()
		{
			@Override
			public IPin run(IPin context) {
				return pinPositionX_ValueChanged(context);
			}
		};

		this.pinPositionY_ValueChanged = new CallbackWrapper()
		{
			@Override
			public IPin run(IPin context) {
				return pinPositionY_ValueChanged(context);
			}
		};

		this.pinPositionXPercentage_ValueChanged = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinPositionXPercentage_ValueChanged(context);
			}
		};

		this.pinPositionYPercentage_ValueChanged = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinPositionYPercentage_ValueChanged(context);
			}
		};
		this.pinHeightPercentage_ValueChanged = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinHeightPercentage_ValueChanged(context);
			}
		};
		this.pinWidthPercentage_ValueChanged = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinWidthPercentage_ValueChanged(context);
			}
		};
		this.pinHtmlText_Changed = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinHtmlText_Changed(context);
			}
		};
		this.pinWebsiteLink_Changed = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinWebsiteLink_Changed(context);
			}
		};
		
		this.pinWebsiteAvailable_Changed = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinWebsiteAvailable_Changed(context);
			}
		};
		
		this.pinOnlyText_Changed = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinOnlyText_Changed(context);
			}
		};
		
		this.pinDefaultFontSize_Changed = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinDefaultFontSize_Changed(context);
			}
		};
		
		this.pinBackground_PropertyChanged = new CallbackWrapper() {
			@Override
			public IPin run(IPin context) {
				return pinBackground_PropertyChanged(context);
			}
		};
	}

	/**
	 * Color.parseColor accepts forms such as the default #FFc0c0c0, with alpha first, and throws
	 * IllegalArgumentException on a string it cannot parse; the parsed int becomes the WebView
	 * background.
	 */
	private IPin pinBackground_PropertyChanged(IPin context) {
		String color = context.getValue().toString();
		int i_color = Color.parseColor(color);
		webView.getSettings();
		
		webView.setBackgroundColor(i_color);
		
		return context;
	}

	/**
	 * The pin value must be a Number; its int part becomes the WebView default font size, which
	 * InitModulePins sets to 12.
	 */
	private IPin pinDefaultFontSize_Changed(IPin context) {
		int size = ((Number)context.getValue()).intValue();
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultFontSize(size);
		
		return context;
	}

	/**
	 * Reloads the page, then a non-empty link pin (268644866 is 0x10033202) hands off to
	 * pinWebsiteLink_Changed, so the website wins over any text. With an empty link, the plain
	 * text is shown only when the HTML text pin is empty, so HTML text takes priority. Array
	 * values are joined by Extras first, and each newline becomes <br> because the text is loaded
	 * as HTML: "a\nb" is shown as a<br>b.
	 */
	private IPin pinOnlyText_Changed(IPin context) {
		// Get pin values
		IPin pinLink = getModuleConnector().getPin(268644866);
		IPin pinHtmlText = getModuleConnector().getPin(268645378);
		String link = pinLink.getValue().toString();
		String htmlText = pinHtmlText.getValue().toString();
		
		// WebSeite neu laden
		webView.reload();
		
		if (!Extras.stringEmpty(link)) {
			pinWebsiteLink_Changed(pinLink);
		}
		else if (Extras.stringEmpty(link) || isOnline == false)
		{
			if (Extras.stringEmpty(htmlText)) {
				String text = context.getValue().toString();
				if (context.getValue() instanceof String[])
					text = Extras.multilineArrayToString(context.getValue());
				
				text = text.replace("\n", "<br>");
				webView.loadData(text, "text/html; charset=UTF-8", null);
			}
		}
		
		return context;
	}

	private IPin pinWebsiteAvailable_Changed(IPin context) {
		
		return context;
	}

	/**
	 * Chooses what the view shows, in priority order: the website when the link is non-empty, else
	 * the HTML text pin, else the plain text pin with newlines turned into <br>. The pin ids are
	 * the decimal forms of 0x10033402 (HTML text), 0x10001002 (plain text) and 0x10033300 (offline
	 * flag). Both text handlers call it when a link is set, and setLayout calls it
	 * unconditionally.
	 */
	private IPin pinWebsiteLink_Changed(IPin context) {
		// Get pin values
		String link = context.getValue().toString();
		IPin pinHtmlText = getModuleConnector().getPin(268645378);
		IPin pinOnlyText = getModuleConnector().getPin(268439554);
		IPin pinWebsiteOfflineAvaiable = getModuleConnector().getPin(268645120);
		String textHtml = pinHtmlText.getValue().toString();
		String textOnly = pinOnlyText.getValue().toString();
		// The offline flag pin is an Int32 created with default 0; only the value 1 starts the
		// download below.
		int offlineAvailable = ((Number) pinWebsiteOfflineAvaiable.getValue()).intValue();
		
		if (Extras.stringEmpty(link) && !Extras.stringEmpty(textHtml)) {
			webView.loadData(textHtml, "text/html; charset=UTF-8", null);
		}
		else if (Extras.stringEmpty(link) && Extras.stringEmpty(textHtml)) {
			if (pinOnlyText.getValue() instanceof String[]) {
				textOnly = Extras.multilineArrayToString(pinOnlyText.getValue());
			}
			textOnly = textOnly.replace("\n", "<br>");
			webView.loadData(textOnly, "text/html; charset=UTF-8", null);
		}
		else {
			// Adjustments
			if (!link.contains("http"))
				link = "http://" + link;
			
			isOnline = true; /* when an error appear, set this false */
			webView.loadUrl(link);
			
			// Seite abspeichern
			final String finalLink = link;
			// finalLink exists because the anonymous Runnable may only capture a final local.
			// Network calls on Android's main thread throw NetworkOnMainThreadException, so the
			// fetch runs on its own thread.
			if (offlineAvailable == 1) {
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						HttpClient httpClient = new DefaultHttpClient();
				        // Requests ReceiveAppDataInformation.serverUrl(finalLink) with the Apache
				        // HttpClient and reads the body line by line. readLine strips line
				        // terminators, so the lines are joined without separators before the whole
				        // string is written into the HTML text pin.
				        HttpGet get = new HttpGet(ReceiveAppDataInformation.serverUrl(finalLink));
				        try {
				            HttpResponse response = httpClient.execute(get);
				            InputStream in = response.getEntity().getContent();
				            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				            StringBuilder str = new StringBuilder();
				            String line = null;
				            while((line = reader.readLine()) != null)
				            {
				                str.append(line);
				            }
				            in.close();
				            String html= str.toString();

				            IPin pinText = getModuleConnector().getPin(268645378);
				     		pinText.setValue(html);
				        } catch(Exception ex){
				        } finally {
				            // Runs on success and on any exception; after an exception the HTML
				            // text pin keeps its previous value.
				            httpClient.getConnectionManager().shutdown();
				        }
					}
				});
				t.start();
			}
		}
		
		return context;
	}

	/**
	 * Reloads, then a non-empty link again defers to pinWebsiteLink_Changed. With an empty link
	 * the middle condition reduces to an empty HTML text, in which case the plain text pin is
	 * shown with newlines as <br>; a non-empty HTML text is loaded directly in the else branch.
	 * The context argument is only returned, and the HTML text is re-read from pin 268645378
	 * (0x10033402).
	 */
	private IPin pinHtmlText_Changed(IPin context) {
		// Get pin values
		IPin pinLink = getModuleConnector().getPin(268644866);
		IPin pinHtmlText = getModuleConnector().getPin(268645378);
		String link = pinLink.getValue().toString();
		String htmlText = pinHtmlText.getValue().toString();
		
		// WebSeite neu laden
		webView.reload();
		
		if (!Extras.stringEmpty(link)) {
			pinWebsiteLink_Changed(pinLink);
		}
		else if (!Extras.stringEmpty(link) && isOnline || Extras.stringEmpty(htmlText))
		{
			if (Extras.stringEmpty(htmlText)) {
				IPin pinText = getModuleConnector().getPin(268439554);
				
				String text = pinText.getValue().toString();
				if (pinText.getValue() instanceof String[])
					text = Extras.multilineArrayToString(pinText.getValue());
				
				text = text.replace("\n", "<br>");
				webView.loadData(text, "text/html; charset=UTF-8", null);
			}
			
		}
		else { /* Otherwise show the HTML text */
			IPin pinText = getModuleConnector().getPin(268645378);
			String text = pinText.getValue().toString();
			
			webView.loadData(text, "text/html; charset=UTF-8", null);
		}
		
		return context;
	}

	/**
	 * Converts a percentage of the current display width into a pixel X for the WebView: 25 on a
	 * 720-wide display gives 720 / 100 * 25 = 180. Values outside 0 to 100 are applied as they
	 * are.
	 */
	private IPin pinPositionXPercentage_ValueChanged(IPin context) {
		int workspaceWidth = Extras.GetDisplayResolutionWidth();
		float xPercentage = ((Number) context.getValue()).floatValue();
		float x = (float) ((double)workspaceWidth / 100.0f * (double)xPercentage);
		getToolContainer().setX(x);

		return context;
	}

	/**
	 * Same conversion against the display height: 50 on a 1280-high display gives 1280 / 100 * 50
	 * = 640 as the view's Y.
	 */
	private IPin pinPositionYPercentage_ValueChanged(IPin context) {
		int workspaceHeight = Extras.GetDisplayResolutionHeight();
		float yPercentage = ((Number) context.getValue()).floatValue();
		float y = (float) ((double)workspaceHeight / 100.0f * (double)yPercentage);
		getToolContainer().setY(y);

		return context;
	}

	/**
	 * The value is parsed from its string form, so any pin value whose toString is a number works.
	 * The default 80 on a 720-wide display gives 576 px, stored in layoutWidh and combined with
	 * the stored layoutHeight in new RelativeLayout params before the page is reloaded.
	 */
	private IPin pinWidthPercentage_ValueChanged(IPin context) {
		int workspaceWidth = Extras.GetDisplayResolutionWidth();
		float widthPercentage = Float.parseFloat(context.getValue().toString());
		float width = (float) ((double)workspaceWidth / 100.0f * (double)widthPercentage);
        layoutWidh = Math.round(width);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidh, layoutHeight));
        webView.reload();
		
		return context;
	}

	/**
	 * The default 40 on a 1280-high display gives 512 px, stored in layoutHeight and paired with
	 * the current layoutWidh.
	 */
	private IPin pinHeightPercentage_ValueChanged(IPin context) {
		int workspaceHeight = Extras.GetDisplayResolutionHeight();
		float heightPercentage = Float.parseFloat(context.getValue().toString());
		float height = (float) ((double)workspaceHeight / 100.0f * (double)heightPercentage);
        layoutHeight = Math.round(height);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidh, layoutHeight));
        webView.reload();
		
		return context;
	}

	/**
	 * Inverse of the Y% handler. A pixel Y becomes a percentage of the display height and is
	 * written to the Y% pin (268474113 is 0x10009701), which has
	 * pinPositionYPercentage_ValueChanged registered as its callback; y = 320 on 1280 gives 25.0.
	 * The connector is cast to Connector, so it must be that concrete type.
	 */
	private IPin pinPositionY_ValueChanged(IPin context) {
		Connector moduleConnector = (Connector) ModuleConnector;
		int workspaceHeight = Extras.GetDisplayResolutionHeight();
		IPin pinYPercentage = moduleConnector.getPin(268474113);
		float y = ((Number) context.getValue()).floatValue();
		float yPercentage = (float) ((y / (double)workspaceHeight) * 100.0d);
		pinYPercentage.setValue(yPercentage);
		
		return context;
	}

	/**
	 * Pixel X to percentage of display width, written to the X% pin (268473857 is 0x10009601): x =
	 * 180 on 720 gives 25.0.
	 */
	private IPin pinPositionX_ValueChanged(IPin context) {
		Connector moduleConnector = (Connector) ModuleConnector;
		int workspaceWidth = Extras.GetDisplayResolutionWidth();
		IPin pinXPercentage = moduleConnector.getPin(268473857);
		float x = ((Number) context.getValue()).floatValue();
		float xPercentage = (float) ((x / (double)workspaceWidth) * 100.0d);
		pinXPercentage.setValue(xPercentage);
		
		return context;
	}

	/**
	 * Assigned in the constructor before any connector exists, so they are ready when
	 * InitModulePins attaches them.
	 */
	private CallbackWrapper pinPositionX_ValueChanged;
	private CallbackWrapper pinPositionY_ValueChanged;
	private CallbackWrapper pinPositionXPercentage_ValueChanged;
	private CallbackWrapper pinPositionYPercentage_ValueChanged;
	private CallbackWrapper pinHeightPercentage_ValueChanged;
	private CallbackWrapper pinWidthPercentage_ValueChanged;
	private CallbackWrapper pinHtmlText_Changed;
	private CallbackWrapper pinWebsiteLink_Changed;
	private CallbackWrapper pinWebsiteAvailable_Changed;
	private CallbackWrapper pinOnlyText_Changed;
	private CallbackWrapper pinDefaultFontSize_Changed;
	private CallbackWrapper pinBackground_PropertyChanged;
	
	/**
	 * Creates every pin on the connector, each with an id, type, default value, display name and
	 * Configuration save type. Where a handler exists, its wrapper is attached right after
	 * creation by looking the pin up with the same id. The Workspace Id pin (255) gets no
	 * callback. Two pins share the display name Memo Text and differ by id and content: 0x10033402
	 * holds HTML, while 0x10001002 holds plain text with \n line breaks.
	 */
	@Override
	public void InitModulePins() {
		Connector moduleConnector = (Connector) ModuleConnector;
		long typeId = 0;
		
		double heightMultiplier = this.displayHeight / 1280;
		double widthMultiplier = this.displayWidth / 720;
		
		// Window
		typeId = 255l;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.Int64, 0l, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
		
		// Position
		typeId = 0x10001101;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.Float32, 0.0f, "Position X", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinPositionX_ValueChanged);
		typeId = 0x10001201;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.Float32, 0.0f, "Position Y", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinPositionY_ValueChanged);
		
		typeId = 0x10009601;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.Float32, 0.0f, "Position X %", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinPositionXPercentage_ValueChanged);
		typeId = 0x10009701;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.Float32, 0.0f, "Position Y %", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinPositionYPercentage_ValueChanged);
		typeId = 0x10009801;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.Float32, 40.0f, "Hoehe %", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinHeightPercentage_ValueChanged);
		typeId = 0x10009901;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.Float32, 80.0f, "Breite %", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinWidthPercentage_ValueChanged);
		
		// Content
		typeId = 0x10033402;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.String, "<h1>Ein neues Memo Tool</h1>Das ist <b>ein</b> neues Memo Tool!<br><br>Mehrere Zeilen sind <u>kein</u> Problem.", "Memo Text", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinHtmlText_Changed);
		typeId = 0x10001002;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.String, "Ein neues Memo Tool \n"
																																					+ "Das ist ein neues Memo Tool!\n\n"
																																					+ "Mehrere Zeilen sind kein Problem.", "Memo Text", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinOnlyText_Changed);
		
		// Online mode
		typeId = 0x10033202;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.String, " ", "Memo Webseiten Link", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinWebsiteLink_Changed);
		typeId = 0x10033300;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.Int32, 0, "Webseite offline verfügbar", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinWebsiteAvailable_Changed);

		// Style of the box
		typeId = 0x10001401;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.Int32, 12, "Standard Textgröße", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinDefaultFontSize_Changed);
		// Default background is an ARGB string in the form Color.parseColor expects in
		// pinBackground_PropertyChanged.
		typeId = 0x10030202;CommunicationFunctions.CreatePin(moduleConnector, (int) moduleConnector.getAppIdentifier(),moduleConnector.getIdentifier(), typeId, PinType.String, "#FFc0c0c0", "Hintergrundfarbe", SaveFileType.Configuration, PinSaveType.DataOnly);moduleConnector.getPin(typeId).addCallback(pinBackground_PropertyChanged);
		
	}

	@Override
	public boolean IsDeletable() {
		return false;
	}

	@Override
	public void AddInitMethod() {
		
	}

	@Override
	public View getToolContainer() {
		return webView;
	}

	@Override
	public String getToolPath() {
		return ToolPath;
	}

	@Override
	public void setToolPath(String path) {
		ToolPath = path;
	}

	@Override
	public IConnector getModuleConnector() {
		return ModuleConnector;
	}

	/**
	 * Pins are created as soon as the connector is set; setLayout and every pin handler depend on
	 * this having happened.
	 */
	@Override
	public void setModuleConnector(IConnector connector) {
		ModuleConnector = connector;
		this.InitModulePins();
	}

	@Override
	public String getShowName() {
		return ShowName;
	}

	@Override
	public void setShowName(String showName) {
		ShowName = showName;
	}

	@Override
	public boolean isShowInToolBox() {
		return true;
	}

	@Override
	public void setShowInToolBox(boolean val) {
		
	}

	@Override
	public boolean isSelected() {
		return IsSelected;
	}

	@Override
	public void setIsSelected(boolean val) {
		this.IsSelected = val;
	}

	@Override
	public void OnDelete() {
		
	}

	/**
	 * Replays the handlers with the current pin values, using the decimal forms of ids created in
	 * InitModulePins (0x10009601, 0x10009701, 0x10009801, 0x10009901, 0x10033402, 0x10033202,
	 * 0x10001401). Height runs before width, so the first LayoutParams built here may carry width
	 * 0 until the width handler follows. pinWebsiteLink_Changed runs after the HTML text step, so
	 * it settles the final content: website, else HTML text, else plain text.
	 */
	@Override
	public void setLayout() {
		// Objektpins holen
		IPin pinXPercentage = this.ModuleConnector.getPin(268473857);
		IPin pinYPercentage = this.ModuleConnector.getPin(268474113);
		IPin pinHeightPercentage = this.ModuleConnector.getPin(268474369);
		IPin pinWidthPercentage = this.ModuleConnector.getPin(268474625);
		IPin pinText = this.ModuleConnector.getPin(268645378);
		IPin pinLink = this.ModuleConnector.getPin(268644866);
		IPin pinTextSize = this.ModuleConnector.getPin(268440577);

		
		// Layout aktualisieren
		pinPositionXPercentage_ValueChanged(pinXPercentage);
		pinPositionYPercentage_ValueChanged(pinYPercentage);
		pinHeightPercentage_ValueChanged(pinHeightPercentage);
		pinWidthPercentage_ValueChanged(pinWidthPercentage);
		pinHtmlText_Changed(pinText);
		pinWebsiteLink_Changed(pinLink);
		pinDefaultFontSize_Changed(pinTextSize);
		
	}

	@Override
	public void setContext(Context c) {
		mContext = c;
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public void OnStop() {
		
	}

}
