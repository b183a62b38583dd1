/*
 * Wraps a Google Maps MapView as a visual tool whose position and size come from pins on a module
 * connector. Setting the connector creates the pins and registers callback wrappers that send each
 * value change to a private handler. The absolute X/Y handlers turn pixel values into percentages
 * of the display resolution and write them to the percentage pins. The percentage handlers move
 * the view or resize it in pixels, and setLayout reapplies all four stored percentages.
 */
package solneTor;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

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

/**
 * Dient zur Integration von Googlemaps in eine Anwendung.
 */
public class GoogleMapsTool implements IVisualTool, OnMapReadyCallback 
	{
	
		/**
		 * Assigned by setModuleConnector; the pin code casts it to Connector, so any other
		 * IConnector implementation fails with a ClassCastException there.
		 */
		IConnector ModuleConnector = null;
		String ToolPath = "";
		String ShowName = "";
		
		private boolean handlerStop;
		/**
		 * Backs isSelected and setIsSelected.
		 */
		private boolean isSelected;
		
		boolean ShowInToolBox = true;
		boolean IsSelected = false;
		
		public EventHandler GotFocus = null;
		public EventHandler LostFocus = null;

		/**
		 * Last pixel sizes from the height and width handlers; both start at 0, so the layout
		 * params carry a 0 for a dimension whose handler has not run yet.
		 */
		private int layoutHeight;
		private int layoutWidh;

		/**
		 * Kept as fields so the same wrapper instance is registered on its pin in InitModulePins;
		 * each wrapper only forwards to the private handler of the same name.
		 */
		private CallbackWrapper pinPositionX_ValueChanged;
		private CallbackWrapper pinPositionY_ValueChanged;
		private CallbackWrapper pinPositionXPercentage_ValueChanged;
		private CallbackWrapper pinPositionYPercentage_ValueChanged;
		private CallbackWrapper pinHeightPercentage_ValueChanged;
		private CallbackWrapper pinWidthPercentage_ValueChanged;
		private MapView view;

		public GoogleMapsTool()
		{
			super();

			ShowName = "Text";
			ToolPath = "solneTor.GoogleMapsTool";
			// Needs SystemApplicationManager.MainContextInstance to be set before any tool is
			// constructed, because the view is created here rather than in setContext.
			this.view = new MapView(SystemApplicationManager.MainContextInstance);
			this.view.getMapAsync(this);

			this.pinPositionX_ValueChanged = new CallbackWrapper() {

                @Override
                public IPin run(IPin pin) {
                    return GoogleMapsTool.this.pinPositionX_ValueChanged(pin);
                }
            };
			this.pinPositionY_ValueChanged = new CallbackWrapper() {

                @Override
                public IPin run(IPin pin) {
                    return GoogleMapsTool.this.pinPositionY_ValueChanged(pin);
                }
            };
			this.pinPositionXPercentage_ValueChanged = new CallbackWrapper() {

                @Override
                public IPin run(IPin pin) {
                    return GoogleMapsTool.this.pinPositionXPercentage_ValueChanged(pin);
                }
            };
			this.pinPositionYPercentage_ValueChanged = new CallbackWrapper() {

                @Override
                public IPin run(IPin pin) {
                    return GoogleMapsTool.this.pinPositionYPercentage_ValueChanged(pin);
                }
            };
			this.pinHeightPercentage_ValueChanged = new CallbackWrapper() {

                @Override
                public IPin run(IPin pin) {
                    return GoogleMapsTool.this.pinHeightPercentage_ValueChanged(pin);
                }
            };
			this.pinWidthPercentage_ValueChanged = new CallbackWrapper() {

                @Override
                public IPin run(IPin pin) {
                    return GoogleMapsTool.this.pinWidthPercentage_ValueChanged(pin);
                }
            };
		}
		
		/**
		 * Always returns false.
		 */
		@Override
		public boolean ShowView()
		{
			return false;
		}

		@Override
		public void InitModulePins()
		{
            Connector moduleConnector = (Connector) this.ModuleConnector;
            
            // The Workspace Id pin is created without a callback, so changes to it trigger nothing
            // in this class.
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x00000FFL, PinType.Int64, 0L, "Workspace Id", SaveFileType.Configuration, PinSaveType.DataOnly);
		     
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x10001101L, PinType.Float32, 0.0f, "Position X", SaveFileType.Configuration, PinSaveType.DataOnly);
            // getPin must come after CreatePin for the same id, since the callback is attached to
            // the pin that call registered.
            moduleConnector.getPin(0x10001101L).addCallback(pinPositionX_ValueChanged);

            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x10001201L, PinType.Float32, 0.0f, "Position Y", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(0x10001201L).addCallback(pinPositionY_ValueChanged);
           
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x10009601L, PinType.Float32, 0.0f, "Position X %", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(0x10009601L).addCallback(pinPositionXPercentage_ValueChanged);

            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x10009701L, PinType.Float32, 0.0f, "Position Y %", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(0x10009701L).addCallback(pinPositionYPercentage_ValueChanged);

            // Defaults of 10 % height and 20 % width give the view a size before any value is set;
            // for example, a 1080 px high display yields 108 px.
            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x10009801L, PinType.Float32, 10.0f, "Hoehe %", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(0x10009801L).addCallback(pinHeightPercentage_ValueChanged);

            CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), moduleConnector.getIdentifier(), 0x10009901L, PinType.Float32, 20.0f, "Breite %", SaveFileType.Configuration, PinSaveType.DataOnly);
            moduleConnector.getPin(0x10009901L).addCallback(pinWidthPercentage_ValueChanged);
		}

		/**
		 * Example: a 1080 px wide display and 20 % give (1080 / 100.0) * 20 = 216 px. The division
		 * uses 100.0 so it is not integer division, which would truncate 1080 / 100 to 10. The
		 * value is parsed from its string form, so a non-numeric value throws
		 * NumberFormatException.
		 */
		private IPin pinWidthPercentage_ValueChanged(IPin pin) {
		    //get workspace width
		    int workspaceWidth = Extras.GetDisplayResolutionWidth();

		    //get Pin width percentage value
		    float widthPercent = Float.parseFloat(pin.getValue().toString());
		    //calculate width in pixels
		    float layoutWidth = (float) ((workspaceWidth / 100.0)* widthPercent);
		    this.layoutWidh = Math.round(layoutWidth);

		    // Rebuilds the params from both stored dimensions, so the height set earlier is kept
		    // when only the width changes.
		    this.view.setLayoutParams(new RelativeLayout.LayoutParams(this.layoutWidh, this.layoutHeight));
		    this.view.getMapAsync(this);
            return pin;
		}

        private IPin pinHeightPercentage_ValueChanged(IPin pin) {
            //get workspace height
            int workspaceHeight = Extras.GetDisplayResolutionHeight();

            //get Pin height percentage value
            float heightPercent = Float.parseFloat(pin.getValue().toString());
            //calculate height in pixels
            float layoutHeight = (float) ((workspaceHeight / 100.0)* heightPercent);
            this.layoutHeight = Math.round(layoutHeight);

            // Uses the stored width, which is still 0 if the width handler has not run yet.
            this.view.setLayoutParams(new RelativeLayout.LayoutParams(this.layoutWidh, this.layoutHeight));
            this.view.getMapAsync(this);
            return pin;
        }

        /**
         * Example: 25 % of a 1080 px wide display gives an x of 270. The pin value must be a
         * Number instance, otherwise the cast throws.
         */
        private IPin pinPositionXPercentage_ValueChanged(IPin pin) {
            //get workspace width
            int workspaceWidth = Extras.GetDisplayResolutionWidth();

            //Get Percentage value
            float x = (float) ((workspaceWidth / 100.0) * ((Number) pin.getValue()).floatValue());

            // getToolContainer returns the MapView itself, so this moves the map directly within
            // its parent.
            this.getToolContainer().setX(x);
            this.view.getMapAsync(this);

            return pin;
        }

        private IPin pinPositionYPercentage_ValueChanged(IPin pin) {
            //get workspace height
            int workspaceHeight = Extras.GetDisplayResolutionHeight();

            //Get Percentage value
            float y = (float) ((workspaceHeight / 100.0) * ((Number) pin.getValue()).floatValue());

            this.getToolContainer().setY(y);
            this.view.getMapAsync(this);

            return pin;
        }

        /**
         * Example: a value of 540 on a 1080 px wide display gives 540 / 1080 * 100 = 50.0. A
         * display width of 0 does not throw here; the floating-point division gives Infinity or
         * NaN.
         */
        private IPin pinPositionX_ValueChanged(IPin pin) {
            Connector moduleConnector = (Connector) this.ModuleConnector;

            //get workspace width
            int workspaceWidth = Extras.GetDisplayResolutionWidth();

            IPin scaleX = moduleConnector.getPin(0x10009601L);
            float scale = (float) (((double) ((Number)pin.getValue()).floatValue() / workspaceWidth) * 100.0);

            // The view is not moved in this handler; it only writes the percentage pin, which is
            // the value the positioning code reads.
            scaleX.setValue(scale);

            return pin;
        }

        private IPin pinPositionY_ValueChanged(IPin pin) {
            Connector moduleConnector = (Connector) this.ModuleConnector;

            //get workspace height
            int workspaceHeight = Extras.GetDisplayResolutionHeight();

            IPin scaleY = moduleConnector.getPin(0x10009701L);
            // Same conversion as for X, against the display height.
            float scale = (float) (((double) ((Number)pin.getValue()).floatValue() / workspaceHeight) * 100.0);

            scaleY.setValue(scale);

            return pin;
        }

        @Override
		public boolean IsDeletable()
		{
			// Always returns false.
			return false;
		}

		@Override
		public void AddInitMethod()
		{

		}

		/**
		 * Used by the percentage position handlers to move the map view.
		 */
		@Override
		public View getToolContainer()
		{

			return this.view;
		}

		@Override
		public String getToolPath()
		{
			return ToolPath;
		}

		@Override
		public void setToolPath(String path)
		{
			ToolPath = path;
		}

		@Override
		public IConnector getModuleConnector()
		{
			return ModuleConnector;
		}

		/**
		 * Each call runs InitModulePins again on the new connector, so pins and callbacks are
		 * created as soon as the connector is assigned.
		 */
		@Override
		public void setModuleConnector(IConnector connector)
		{
			ModuleConnector = connector;
			InitModulePins();
		}

		@Override
		public String getShowName()
		{
			return ShowName;
		}

		@Override
		public void setShowName(String showName)
		{
			ShowName = showName;
		}

		@Override
		public boolean isShowInToolBox()
		{
			// Returns false whatever was passed to setShowInToolBox, which stores nothing.
			return false;
		}

		@Override
		public void setShowInToolBox(boolean val)
		{
		}

		@Override
		public boolean isSelected()
		{
			return this.isSelected;
		}

		@Override
		public void setIsSelected(boolean val)
		{	
			this.isSelected = val;
		}

		@Override
		public void OnDelete()
		{

		}

		@Override
		public void OnStop()
		{
			// Only sets the flag; the view is left as it is.
			handlerStop = true;
		}

		/**
		 * Requires a connector to be set first. Width runs last: the height handler still builds
		 * its params with the old width, and the width handler then applies both current
		 * dimensions.
		 */
		@Override
		public void setLayout()
		{
            IPin pinScaleX = this.ModuleConnector.getPin(0x10009601L);
            IPin pinScaleY = this.ModuleConnector.getPin(0x10009701L);
            IPin pinHeight = this.ModuleConnector.getPin(0x10009801L);
            IPin pinWidth = this.ModuleConnector.getPin(0x10009901L);

            this.pinPositionXPercentage_ValueChanged(pinScaleX);
            this.pinPositionYPercentage_ValueChanged(pinScaleY);
            this.pinHeightPercentage_ValueChanged(pinHeight);
            this.pinWidthPercentage_ValueChanged(pinWidth);
		}

		@Override
		public void setContext(Context c)
		{
		}

		@Override
		public Context getContext()
		{
			// Returns null, and setContext above ignores its argument; the view takes its context
			// from SystemApplicationManager instead.
			return null;
		}

        /**
         * Does nothing with the map, so the getMapAsync calls after each layout change only lead
         * back here.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {

        }
    }
