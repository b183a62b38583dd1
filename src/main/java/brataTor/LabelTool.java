/*
 * Shows one line of text in an auto-resizing TextView whose content, look and position come from
 * pins on a module connector. setModuleConnector stores the connector and calls InitModulePins,
 * which creates the pins and attaches the CallbackWrapper objects built in the constructor, so
 * each pin change reaches a matching private handler. setLayout replays the current pin values
 * through the layout handlers. A number written to the Label Text pin is scaled by factor and
 * offset, kept as a target, and shown by a smoothing loop on the main-thread Handler that reposts
 * itself every 10 ms while handlerStop is false.
 */
package brataTor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;

import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.DisplayOrientation;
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
import selroVia.Typen.Pin;

public class LabelTool implements IVisualTool
{
	IConnector ModuleConnector = null;
	String ToolPath = "";
	String ShowName = "";
	boolean ShowInToolBox = true;
	boolean IsSelected = false;
	
	public EventHandler GotFocus = null;
	public EventHandler LostFocus = null;
	
	private float displayWidth  = 0;
	private float displayHeight = 0;
	/**
	 * Backs isSelected() and setIsSelected().
	 */
	private boolean isSelected = false;
	
	private AutoResizeTextView textView;
	
	private DecimalFormat decimalFormat;
	/**
	 * Target that the smoothing loop moves toward: the scaled value, or the peak while max-only
	 * mode is on.
	 */
	private double value;
	/**
	 * Last scaled value, whether or not it became the target; pinResetMaxValueChanged turns it
	 * back into a raw value.
	 */
	private double tempValue;
	/**
	 * Divisor of each smoothing step; handleSmoothValue raises anything below 1 to 1.
	 */
	private double tau;
	/**
	 * Running smoothed value, kept at 1000 times the display scale.
	 */
	private double smoothValue;
	private Handler smoothHandler = new Handler(Looper.getMainLooper());
	/**
	 * Last number written to the view; starting at -1 means the first tick writes text unless the
	 * smoothed value is exactly -1.
	 */
	private double lastValue      = -1;
	/**
	 * While true, smoothRun does not repost and pinText_PropertyChanged writes its text straight
	 * to the view.
	 */
	private boolean handlerStop   = true;
	/**
	 * Peak seen in max-only mode; every path that leaves max-only tracking sets it to 0.
	 */
	private double maxValue       = 0;
	
	/**
	 * Each wrapper forwards a pin change to the private handler with the same name; InitModulePins
	 * registers them on the pins.
	 */
	private CallbackWrapper pinAlertIdsChanged;
	private CallbackWrapper pinValueRefreshChanged;
	private CallbackWrapper pinText_PropertyChanged ;
	private CallbackWrapper pinResetMaxValueChanged ;
	private CallbackWrapper pinPositionX_ValueChanged ;
	private CallbackWrapper pinPositionY_ValueChanged ;
	private CallbackWrapper pinTextColor_PropertyChanged ;
	private CallbackWrapper pinBackground_PropertyChanged ;
	private CallbackWrapper pinFontSize_PropertyChanged ;
	private CallbackWrapper pinHeight_PropertyChanged ;
	private CallbackWrapper pinWidth_PropertyChanged ;
	private CallbackWrapper pinFontFamily_PropertyChanged ;
	private CallbackWrapper pinPositionXPercentage_ValueChanged ;
	private CallbackWrapper pinPositionYPercentage_ValueChanged ;
	private CallbackWrapper pinHeightPercentage_ValueChanged ;
	private CallbackWrapper pinWidthPercentage_ValueChanged ;
	private CallbackWrapper pinOffset_PropertyChanged ;
	private CallbackWrapper pinSmoothValueChanged ;
	private CallbackWrapper pinWorkspaceModuleIdentifier_ValueChanged ;
	private CallbackWrapper pinTextAlignmentChanged ;
	
	public LabelTool()
	{
		ShowName = "Text";
		ToolPath = LabelTool.class.getName();

		// Built from the application-wide context so the view exists before a connector is
		// attached; InitModulePins reads its text as the default of the Label Text pin.
		textView = new AutoResizeTextView(SystemApplicationManager.MainContextInstance);
    	textView.setMaxLines(1);
    	textView.setSingleLine(true);
    	textView.setText("Neuer Text");
    	textView.setTextColor(Color.BLACK);
    	textView.setBackgroundColor(Color.TRANSPARENT);
    	// 12 px only until pinFontSize_PropertyChanged applies the scaled size from the font size
    	// pin.
    	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,12);
    	
    	// Display size is read once here and not refreshed afterwards.
    	displayWidth  = Extras.GetDisplayResolutionWidth();
    	displayHeight = Extras.GetDisplayResolutionHeight();
    	
    	
    	// These wrappers must exist before setModuleConnector runs, because InitModulePins hands
    	// them to addCallback.
    	pinResetMaxValueChanged = new CallbackWrapper() {
			@Override
			public IPin run(IPin pin) 
			{
				return pinResetMaxValueChanged(pin);
			}
		};

		pinText_PropertyChanged = new CallbackWrapper() 
		{
			@Override
			public IPin run(IPin pin) 
			{
				return pinText_PropertyChanged(pin);
			}
		};
		
		pinPositionX_ValueChanged = new CallbackWrapper() {
			@Override
			public IPin run(IPin pin) 
			{
				return pinPositionX_ValueChanged(pin);
			}
		};
		
		pinPositionY_ValueChanged = new CallbackWrapper() 
    	{
			@Override
			public IPin run(IPin pin) 
			{
				return pinPositionY_ValueChanged(pin);
			}
		};
    	
		pinFontSize_PropertyChanged = new CallbackWrapper() 
    	{
			@Override
			public IPin run(IPin pin) 
			{
				return pinFontSize_PropertyChanged(pin);
			}
		};
		
		pinHeight_PropertyChanged = new CallbackWrapper() 
    	{
			@Override
			public IPin run(IPin pin) 
			{
				return pinHeight_PropertyChanged(pin);
			}
		};
		
		pinWidth_PropertyChanged = new CallbackWrapper() 
    	{
			@Override
			public IPin run(IPin pin) 
			{
				return pinWidth_PropertyChanged(pin);
			}
		};
		
		pinPositionXPercentage_ValueChanged = new CallbackWrapper() 
	    {
				@Override
				public IPin run(IPin pin) 
				{
					return pinPositionXPercentage_ValueChanged(pin);
				}
			};

		pinPositionYPercentage_ValueChanged = new CallbackWrapper() 
		    {
				@Override
				public IPin run(IPin pin) 
				{
					return pinPositionYPercentage_ValueChanged(pin);
				}
			};
			
			
		pinWorkspaceModuleIdentifier_ValueChanged = new CallbackWrapper() 
			{
				@Override
				public IPin run(IPin pin) 
				{
					return pinWorkspaceModuleIdentifier_ValueChanged(pin);
				}
			};
			
		pinSmoothValueChanged = new CallbackWrapper() 
			{
				@Override
				public IPin run(IPin pin) 
				{
					return pinSmoothValueChanged(pin);
				}
			};
			
		pinHeightPercentage_ValueChanged = new CallbackWrapper() 
			{
				@Override
				public IPin run(IPin pin) 
				{
					return pinHeightPercentage_ValueChanged(pin);
				}
			};
				
			
		pinWidthPercentage_ValueChanged = new CallbackWrapper() 
			{
				@Override
				public IPin run(IPin pin) 
				{
					return pinWidthPercentage_ValueChanged(pin);
				}
			};
					
			
		pinTextColor_PropertyChanged = new CallbackWrapper() {
					@Override
					public IPin run(IPin pin) 
					{
						return pinTextColor_PropertyChanged(pin);
					}
				};
						
		pinBackground_PropertyChanged = new CallbackWrapper() 
			{
				@Override
				public IPin run(IPin pin) 
				{
					return pinBackground_PropertyChanged(pin);
				}
			};
					
		pinTextAlignmentChanged = new CallbackWrapper() 
			{
				@Override
				public IPin run(IPin pin) 
				{
					return pinTextAlignmentChanged(pin);
				}
			};
			
		pinValueRefreshChanged = new CallbackWrapper() {
			@Override
			public IPin run(IPin pin) 
			{
				return pinValueRefreshChanged(pin);
			}
		};		
	}
	
	/**
	 * When the reset pin becomes nonzero, factor and offset are undone on tempValue to get the raw
	 * sample, the peak is cleared, and the sample is written back into the Label Text pin and run
	 * through pinText_PropertyChanged again. Example: factor 2, offset 5, tempValue 25 gives (25 -
	 * 5) / 2 = 10, which the text handler scales back to 25 as the new target.
	 */
	private IPin pinResetMaxValueChanged(IPin pin)
	{
		int value = ((Number)pin.getValue()).intValue();
		
		if (value != 0)
		{
			float factor  = 1;
			float offset  = 0;
			
			IPin pinFactor = getModuleConnector().getPin(268451585L);
			IPin pinOffset = getModuleConnector().getPin(268451329L);
			
			// Factor and offset stay 1 and 0 when their pins are absent.
			if (pinFactor != null)
			{
				factor = ((Number)pinFactor.getValue()).floatValue();
			}
			
			if (pinOffset != null)
			{
				offset = ((Number)pinOffset.getValue()).floatValue();
			}
			
			tempValue = (tempValue - offset) / factor;
			
			maxValue = 0;
			
			IPin pinValue = getModuleConnector().getPin(268439554L);
			
			pinValue.setValue(tempValue);
			
			pinText_PropertyChanged(pinValue);
			
			// Cleared only after the refresh, so pinText_PropertyChanged still reads the reset
			// flag as set and takes the current sample even when it is not above 0.
			pin.setValue(0);
		}
		
		return pin;
	}
	
	/**
	 * Re-runs the text handler with the current Label Text value, so switching the refresh pin on
	 * shows the latest value at once; while it is 0, pinText_PropertyChanged does nothing.
	 */
	private IPin pinValueRefreshChanged(IPin pin)
	{	
		IPin pinValue = getModuleConnector().getPin(268439554L);
		
		pinText_PropertyChanged(pinValue);
		
		return pin;
	}
	
	// exponential smoothing of the displayed value, tau is the smoothing factor
	private void handleSmoothValue()
	{
		// With tau 1 a single step lands exactly on the target.
		if (tau < 1)
		{
			tau = 1;
		}
		
		// Example: value 10, smoothValue 0, tau 2 gives 0 + (10000 - 0) / 2 = 5000, shown as 5;
		// the next tick gives 5000 + (10000 - 5000) / 2 = 7500, shown as 7.5.
		smoothValue = smoothValue + ((((double)value*1000) - (double)smoothValue)/(double)tau);
		
		double displayValue = smoothValue/1000;
		
		// Skips setText on ticks where the shown number would not change, since this runs every 10
		// ms.
		if (displayValue != lastValue)
		{
			lastValue = displayValue;
			// textView is null after OnDelete; a tick still pending then only updates the numbers.
			if (textView != null)
			{
				textView.setText(decimalFormat.format(displayValue));
			}
		}
	}
	
	private IPin pinTextAlignmentChanged(IPin pin)
	{
		// 0 aligns left, 1 centers, 2 aligns right, all vertically centered; any other value
		// leaves the gravity as it was.
		int alignment = ((Number)pin.getValue()).intValue();
		if (alignment == 0)
		{
			textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		else if (alignment == 1)
		{
			textView.setGravity(Gravity.CENTER);
		}
		else if (alignment == 2)
		{
			textView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		}
		
		return pin;
	}
	
	private IPin pinSmoothValueChanged(IPin pin)
	{
		double value = ((Number)pin.getValue()).doubleValue();
		// Values up to 1 stop the loop, but the next numeric text update sets handlerStop back to
		// false and restarts it, and tau is then clamped to 1, so values jump straight to the
		// target.
		if (value <= 1)
		{
			handlerStop = true;
		}
		
		tau = value;
		
		return pin;
	}
	
	private Context mContext;
	
	@Override
	public void setContext(Context context) 
	{
		mContext = context;
	}
	
	@Override
	public Context getContext() 
	{
		return mContext;
	}
	
	/**
	 * A tick already posted still runs once; handleSmoothValue sees the null view and smoothRun
	 * does not repost.
	 */
	@Override
	public void OnDelete() 
	{
		handlerStop = true;
		textView = null;
	}
	
	private IPin pinBackground_PropertyChanged(IPin pin)
	{
		// Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name; any other string
		// throws, and the view is left unchanged.
		String color = pin.getValue().toString();
		int i_color = Color.parseColor(color); 
		textView.setBackgroundColor(i_color);
    	
		return pin;
	}
	
	private IPin pinTextColor_PropertyChanged(IPin pin)
	{
		// Same parsing as the background handler; the text color pin defaults to #3b3b3b.
		String color = pin.getValue().toString();
		int i_color = Color.parseColor(color); 
		textView.setTextColor(i_color);
    	
		return pin;
	}

	/**
	 * Runs only when a workspace connector is found for the Workspace Id pin and this module's app
	 * identifier. The percentage is clamped to 0..100, and the clamped value is written back to
	 * the pin. Example: a 1080 px wide display and 25 % gives a width of 270 px, with the height
	 * left to wrap the content.
	 */
	private IPin pinWidthPercentage_ValueChanged(IPin pin)
	{
		Connector moduleConnector = (Connector) ModuleConnector;
		Pin pinWorkspaceModule = (Pin) moduleConnector.getPin(255L);
		long workspaceId = ((Number)pinWorkspaceModule.getValue()).longValue();
		
		Connector workspaceConnector = (Connector) SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(), workspaceId);
		
		if (workspaceConnector != null)
		{
			IPin pinWorkspaceWidth = workspaceConnector.getPin(268441089L);
			
			int workspaceWidth = Extras.GetDisplayResolutionWidth();
			
			float widthPercentage = ((Number)pin.getValue()).floatValue();
			
			if (widthPercentage > 100)
			{
				pin.setValue(100);
				widthPercentage = 100;
			}
			
			if (widthPercentage < 0)
			{
				pin.setValue(0);
				widthPercentage = 0;
			}
			float width = (float) ((workspaceWidth/100.0) * widthPercentage);
			
			double dif = displayWidth/(float)720;
			
			int w = Math.round(width);
			
			// New LayoutParams replace any set before, so the view's earlier size settings are
			// dropped.
			textView.setLayoutParams(new RelativeLayout.LayoutParams(w,RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		return pin;
	}
	
	/**
	 * Accepts the value without changing the view; the height follows the content.
	 */
	private IPin pinHeightPercentage_ValueChanged(IPin pin)
	{		
		return pin;
	}
	
	/**
	 * Accepts the value; the workspace id is read from its pin by the position and width handlers
	 * when they run.
	 */
	private IPin pinWorkspaceModuleIdentifier_ValueChanged(IPin pin)
	{		
		return pin;
	}
	
	
	
	/**
	 * Accepts the value without changing the view; the width comes from the width percentage pin.
	 */
	private IPin pinWidth_PropertyChanged(IPin pin)
	{
				
		return pin;
	}
	
	/**
	 * Accepts the value without changing the view.
	 */
	private IPin pinHeight_PropertyChanged(IPin pin)
	{
		
		return pin;
	}
	
	/**
	 * The size is scaled by the y of the display resolution over 1280, so a size of 45 on a 1920
	 * px tall display becomes 45 * 1.5 = 67.5 px.
	 */
	private IPin pinFontSize_PropertyChanged(IPin pin)
	{				
		float size = ((Number)pin.getValue()).floatValue();
		
		double dif = (double)Extras.GetDisplayResolution().y/(double)1280;
		
		size = (float) (size*dif);
		
		Extras.GetDisplayOrientation();
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		return pin;
	}	

	/**
	 * Turns an absolute x into a percentage of the display width and stores it in the X % pin; for
	 * example 540 on a 1080 px display gives 50. Nothing happens without a workspace connector.
	 */
	private IPin pinPositionX_ValueChanged(IPin pin)
	{
		Connector moduleConnector = (Connector) ModuleConnector;
		Pin pinWorkspaceModule = (Pin) moduleConnector.getPin(255L);
		long workspaceId = ((Number)pinWorkspaceModule.getValue()).longValue();
		
		Connector workspaceConnector = (Connector) SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(), workspaceId);
		
		if (workspaceConnector != null)
		{
			int workspaceWidth = Extras.GetDisplayResolutionWidth();
			IPin pinXPercentage = moduleConnector.getPin(268473857L);
			float x = ((Number)pin.getValue()).floatValue();
			
			float xPercentage = (float) (((double)x/workspaceWidth)*100.0);
			pinXPercentage.setValue(xPercentage);
		}
		
		return pin;
	}
	
	/**
	 * Same conversion as for X, using the display height and the Y % pin; for example 480 on 1920
	 * px gives 25.
	 */
	private IPin pinPositionY_ValueChanged(IPin pin)
	{
		Connector moduleConnector = (Connector) ModuleConnector;
		Pin pinWorkspaceModule = (Pin) moduleConnector.getPin(255L);
		long workspaceId = ((Number)pinWorkspaceModule.getValue()).longValue();
		
		Connector workspaceConnector = (Connector) SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(), workspaceId);
		
		if (workspaceConnector != null)
		{
			int workspaceHeight = Extras.GetDisplayResolutionHeight();
			IPin pinYPercentage = moduleConnector.getPin(268474113L);
			float y = ((Number)pin.getValue()).floatValue();
			
			float yPercentage = (float) (((double)y/workspaceHeight)*100.0);
			pinYPercentage.setValue(yPercentage);
		}

		return pin;
	}
	
	/**
	 * Moves the view to the given percentage of the display width; for example 50 % of 1080 px
	 * gives x = 540. Negative percentages are ignored and leave the view where it is.
	 */
	private IPin pinPositionXPercentage_ValueChanged(IPin pin)
	{
		Connector moduleConnector = (Connector) ModuleConnector;
		Pin pinWorkspaceModule = (Pin) moduleConnector.getPin(255L);
		long workspaceId = ((Number)pinWorkspaceModule.getValue()).longValue();

		int workspaceWidth = Extras.GetDisplayResolutionWidth();
		
		float xPercentage = ((Number)pin.getValue()).floatValue();
		
		if (xPercentage < 0)
			return pin;
		
		float x = (float) ((workspaceWidth/100.0) * xPercentage);
		
		double dif = displayWidth/(float)720;
		
		textView.setX(x);
		
		return pin;
	}

	/**
	 * Moves the view to the given percentage of the display height; for example 25 % of 1920 px
	 * gives y = 480. Unlike X, negative values are applied.
	 */
	private IPin pinPositionYPercentage_ValueChanged(IPin pin)
	{
		Connector moduleConnector = (Connector) ModuleConnector;
		Pin pinWorkspaceModule = (Pin) moduleConnector.getPin(255L);
		long workspaceId = ((Number)pinWorkspaceModule.getValue()).longValue();

		int workspaceHeight = Extras.GetDisplayResolutionHeight();
		
		float yPercentage = ((Number)pin.getValue()).floatValue();
		float y = (float) ((workspaceHeight/100.0) * yPercentage);
		
		double dif = displayHeight/(float)1280;
		
		textView.setY(y);
		return pin;
	}
	
	/**
	 * Posted on the main looper, so every view update from the loop happens on the UI thread.
	 */
	private final Runnable smoothRun = new Runnable() 
	{
        @Override
        public void run() 
        {
            handleSmoothValue();
            if (!handlerStop)
            	smoothHandler.postDelayed(this, 10);
        }
    };
	
	/**
	 * Works only while the refresh pin is nonzero. Strings are shown as they are. Numbers are
	 * scaled as raw * factor + offset, checked against the max-only rules, and handed to the
	 * smoothing loop as this.value.
	 */
	private IPin pinText_PropertyChanged(IPin pin) 
	{
		IPin pinEnabled = ModuleConnector.getPin(268455936L);
		int enabled = ((Number)pinEnabled.getValue()).intValue();
		
		// Read before any branch changes handlerStop, so the loop is posted only if it was not
		// already running and two loops never step the same value.
		boolean wasRunning = false;
		
		if (!handlerStop)
		{
			wasRunning = true;
		}
		
		if (enabled != 0)
		{				
			// Used unchanged when the value is not one of the four numeric types.
			String text = pin.getValue().toString();			
			Object value = pin.getValue();
			
			IPin pinFactor = getModuleConnector().getPin(268451585L);
			IPin pinOffset = getModuleConnector().getPin(268451329L);
			
			Double factor  = 1.0;
			Double offset  = 0.0;
			
			// The defaults stay if the pin is missing or holds something that is not a Number.
			try
			{
				factor = ((Number)pinFactor.getValue()).doubleValue();
				
			}catch (Exception ex){}
			
			try
			{
				offset = ((Number)pinOffset.getValue()).doubleValue();
				
			}catch (Exception ex){}
			
			IPin pinLeadingZeros        = getModuleConnector().getPin(268612352L);
			IPin pinShowMaxValueOnly    = getModuleConnector().getPin(268652033L);
			IPin pinResetMaxValue       = getModuleConnector().getPin(268652289L);
			
			// Only exactly 1 counts as a reset request; the same holds for the max-only flag
			// below.
			int isReset = ((Number)pinResetMaxValue.getValue()).intValue();
			
			boolean showMaxValueOnly = false;
			
			if (pinShowMaxValueOnly != null)
			{
				int maxValueOnlyInt = ((Number)pinShowMaxValueOnly.getValue()).intValue();
				if (maxValueOnlyInt == 1)
				{
					showMaxValueOnly = true;
				}else
				{
					showMaxValueOnly = false;
				}
			} 
			
			decimalFormat = null;
			
			// The decimal count is capped at 6 and the cap is written back to the pin. Example: 2
			// gives the pattern "#0.00", so 3.14159 is shown as 3.14; 0 or a negative count gives
			// "#0".
			int test = ((Number)pinLeadingZeros.getValue()).intValue();
			if (test > 0)
			{
				if (test > 6)
				{
					test = 6;
					pinLeadingZeros.setValue(6);
				}
				
				String formatStr = "#0.";
				for (int i = 0; i < test; i++)
				{
					formatStr += "0";
				}
				decimalFormat = new DecimalFormat(formatStr);
			}else
			{
				decimalFormat = new DecimalFormat("#0");
			}
			
			// With factor 0 the numeric branches are skipped and handlerStop keeps its previous
			// value, so either the raw text is shown or a running loop keeps its old target.
			if (factor != 0)
			{
				// All four branches do the same work; Integer and Float results are kept at float
				// precision. Example: factor 0.1, offset -40 and raw 650 give 25.0.
				if (value instanceof Integer)
				{					
					Integer valueLong = ((Number)value).intValue();
					
					float val = (float) (valueLong.intValue()*factor+offset);	
					
					handlerStop = false;
					
					tempValue = val;
					
					// In max-only mode a new peak becomes the target, a reset takes the current
					// sample and clears the peak, and a lower sample without a reset leaves the
					// target on the peak. With max-only off every sample becomes the target and
					// maxValue stays 0.
					if (showMaxValueOnly && val > maxValue)
					{
						maxValue = val;
						this.value = val; 
					}else if (showMaxValueOnly && isReset == 1)
					{
						this.value = val; 
						maxValue = 0;
					}else if (!showMaxValueOnly)
					{
						this.value = val; 
						maxValue = 0;
					}
										
					
					text = decimalFormat.format(this.value);
				}else if (value instanceof Long)
				{
					Long valueLong = ((Number)value).longValue();
					
					double val = valueLong.longValue()*factor+offset;
					handlerStop = false;
					
					tempValue = val;
					
					if (showMaxValueOnly && val > maxValue)
					{
						maxValue = val;
						this.value = val; 
					}else if (showMaxValueOnly && isReset == 1)
					{
						this.value = val; 
						maxValue = 0;
					}else if (!showMaxValueOnly)
					{
						this.value = val; 
						maxValue = 0;
					}
										
					text = decimalFormat.format(this.value);
				}else if (value instanceof Float)
				{
					Float valueFloat = ((Number)value).floatValue();
					
					float val = (float) (valueFloat.floatValue()*factor+offset);		
					
					handlerStop = false;
					
					tempValue = val;
					
					if (showMaxValueOnly && val > maxValue)
					{
						maxValue = val;
						this.value = val; 
					}else if (showMaxValueOnly && isReset == 1)
					{
						this.value = val; 
						maxValue = 0;
					}else if (!showMaxValueOnly)
					{
						this.value = val; 
						maxValue = 0;
					}
										
					text = decimalFormat.format(this.value);
				}else if (value instanceof Double)
				{
					Double valueDouble = ((Number)value).doubleValue();
					
					double val = (double) (valueDouble.doubleValue()*factor+offset);
					handlerStop = false;
					
					tempValue = val;
					
					if (showMaxValueOnly && val > maxValue)
					{
						maxValue = val;
						this.value = val; 
					}else if (showMaxValueOnly && isReset == 1)
					{
						this.value = val; 
						maxValue = 0;
					}else if (!showMaxValueOnly)
					{
						this.value = val; 
						maxValue = 0;
					}
										
					text = decimalFormat.format(this.value);
				}else
				{
					// Non-numeric values, for example a String, stop the loop so the raw text is
					// shown.
					handlerStop = true;
					// not compatible
				}
			}
			
			// Each numeric branch sets handlerStop to false, so numeric results reach the view
			// only through smoothRun and never through this setText.
			if (handlerStop)
			{
				textView.setText(text);
			}else if (!handlerStop && !wasRunning)
			{
				// Removing first leaves at most one pending run.
				smoothHandler.removeCallbacks(smoothRun);
				smoothHandler.postDelayed(smoothRun, 10);
				
			}
		}
		
		return pin;
	}
	
	/**
	 * Replays the current pin values through their handlers, so the pins must already exist, which
	 * means setModuleConnector must have been called. The smoothing pin is applied last and only
	 * sets tau.
	 */
	@Override
	public void setLayout() 
	{
		IPin pinXPercentage = ModuleConnector.getPin(268473857L);
		IPin pinYPercentage = ModuleConnector.getPin(268474113L);
		
		IPin pinHeightPercentage = ModuleConnector.getPin(268474369L);
		IPin pinWidthPercentage = ModuleConnector.getPin(268474625L);
		
		IPin pinTextAlignment = ModuleConnector.getPin(268639488L);
		
		IPin pinTextColor = ModuleConnector.getPin(268441858L);
		pinTextColor_PropertyChanged(pinTextColor);
	
		IPin pinTextSize = ModuleConnector.getPin(268440577L);
		IPin pinSmooth = ModuleConnector.getPin(268639745L);
		
		pinPositionXPercentage_ValueChanged(pinXPercentage);
		pinPositionYPercentage_ValueChanged(pinYPercentage);
		pinHeightPercentage_ValueChanged(pinHeightPercentage);
		pinWidthPercentage_ValueChanged(pinWidthPercentage);	
		pinTextAlignmentChanged(pinTextAlignment);
		pinFontSize_PropertyChanged(pinTextSize);
		pinSmoothValueChanged(pinSmooth);
	}

	@Override
	public boolean ShowView() 
	{		
		return false;
	}

	/**
	 * Creates every pin with its default and registers its callback right after, because getPin
	 * must find the pin created just before. Vertical orientation defaults to a text size of 45
	 * and a width of 45 %; any other orientation uses 80 and 25 %.
	 */
	@Override
	public void InitModulePins() 
	{
		
		Connector moduleConnector = (Connector)ModuleConnector;
		
		float defaultTextSize;
		float defaultWidth;
		
		DisplayOrientation currentOri = Extras.GetDisplayOrientation();
    	if (currentOri == DisplayOrientation.Vertical)
    	{
    		defaultTextSize = 45;
    		defaultWidth = 45;
    	}else
    	{
    		defaultTextSize = 80;
    		defaultWidth = 25;
    	}
		
		// The Label Text pin starts with the view's current text.
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268439554L, PinType.String, textView.getText().toString(), "Label Text",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268439554L).addCallback(pinText_PropertyChanged);
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268439809L, PinType.Float32, 0f, "Label Position X",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268439809L).addCallback(pinPositionX_ValueChanged);
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268440065L, PinType.Float32, 0f, "Label Position Y",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268440065L).addCallback(pinPositionY_ValueChanged);
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268473857L, PinType.Float32, 0f, "Label Position X %",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268473857L).addCallback(pinPositionXPercentage_ValueChanged);
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268474113L, PinType.Float32, 0f, "Label Position Y %",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268474113L).addCallback(pinPositionYPercentage_ValueChanged);
		
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268474369L, PinType.Float32, 10f, "Label Hoehe %",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268474369L).addCallback(pinHeightPercentage_ValueChanged);
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268474625L, PinType.Float32, defaultWidth, "Label Breite %",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268474625L).addCallback(pinWidthPercentage_ValueChanged);
				
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268440322L, PinType.String, "", "Label Schriftart",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268440322L).addCallback(pinFontFamily_PropertyChanged);
				
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268440577L, PinType.Float32, defaultTextSize, "Label Schriftgroe\u00dfe",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268440577L).addCallback(pinFontSize_PropertyChanged);
						
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268441602L, PinType.String, "", "Label Hintergrundfarbe",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268441602L).addCallback(pinBackground_PropertyChanged);
								
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268441858L, PinType.String, "#3b3b3b", "Label Textfarbe",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268441858L).addCallback(pinTextColor_PropertyChanged);
		
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268443905L, PinType.Float32, 14f, "Label Hoehe",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268443905L).addCallback(pinHeight_PropertyChanged);
				
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268444161L, PinType.Float32, 54f, "Label Breite",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268444161L).addCallback(pinWidth_PropertyChanged);
		
		// The value pins have no callback registered here.
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 7200L, PinType.Int32, 0, "Label Wert Integer_32",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 7216L, PinType.Int64, 0, "Label Wert Integer_64",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 7233L, PinType.Float32, 0, "Label Wert Float_32",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 7249L, PinType.Float64, 0, "Label Wert Float_64",
				SaveFileType.Configuration,PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268451329L, PinType.Float32, 0, "Label Offset",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268451329L).addCallback(pinOffset_PropertyChanged);

		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268451585L, PinType.Float32, 1f, "Label Factor",
				SaveFileType.Configuration,PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268451329L, PinType.Float64, 0.0, "Offset",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268612352L, PinType.Int32, 0, "Label Nachkommastellen",
				SaveFileType.Configuration,PinSaveType.DataOnly);
		
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 255L, PinType.Int64, (long)0, "Workspace Id",
				SaveFileType.Configuration,PinSaveType.DataOnly);
		
		moduleConnector.getPin(255L).addCallback(pinWorkspaceModuleIdentifier_ValueChanged);
		
		// Defaults to 1, so text updates are on from the start.
		CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268455936L, PinType.Int32, 1, "Label Wert Aktualisierung an/aus",
				SaveFileType.Configuration);

		moduleConnector.getPin(268455936L).addCallback(pinValueRefreshChanged);
		
        CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268637441L, PinType.Int32, new Integer[0], "Liste der Alarme",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268637441L).addCallback(pinAlertIdsChanged);
			    		    	
	    CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268639488L, PinType.Int32, new Integer[0], "Liste der Alarme",
				SaveFileType.Configuration,PinSaveType.DataOnly);

		moduleConnector.getPin(268639488L).addCallback(pinTextAlignmentChanged);
		
		 CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268639745L, PinType.Float64, 2.0, "Gl\u00e4ttung",
					SaveFileType.Configuration,PinSaveType.DataOnly);

		 moduleConnector.getPin(268639745L).addCallback(pinSmoothValueChanged);
		
	     // No callback; pinText_PropertyChanged reads this pin on every update.
	     CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268652033L, PinType.Int32, 0, "nur max. Wert anzeigen an/aus",
					SaveFileType.Configuration,PinSaveType.DataOnly);	
	     
	     CommunicationFunctions.CreatePin(moduleConnector, (int)moduleConnector.getAppIdentifier(), (long)moduleConnector.getIdentifier(), 268652289L, PinType.Int32, 0, "max. Wert zur\u00fccksetzen",
					SaveFileType.Configuration,PinSaveType.DataOnly);
	     
	     moduleConnector.getPin(268652289L).addCallback(pinResetMaxValueChanged);
		        
	}

	@Override
	public boolean IsDeletable() 
	{		
		return false;
	}

	@Override
	public void AddInitMethod() 
	{
		
	}

	/**
	 * Returns null after OnDelete.
	 */
	@Override
	public View getToolContainer() 
	{		
		return textView;
	}

	@Override
	public String getToolPath() 
	{		
		return ToolPath;
	}

	@Override
	public void setToolPath(String path) 
	{
		
	}

	@Override
	public IConnector getModuleConnector() 
	{		
		return ModuleConnector;
	}

	/**
	 * Pins are created as soon as a connector is attached; setLayout and every handler depend on
	 * this having run.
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
		// Returns false whatever setShowInToolBox was given.
		return false;
	}

	@Override
	public void setShowInToolBox(boolean val) 
	{
		
	}

	@Override
	public boolean isSelected() 
	{
		return isSelected;
	}

	@Override
	public void setIsSelected(boolean val) 
	{
		isSelected = val;
	}

	@Override
	public void OnStop() 
	{
		// The view is kept, so the next numeric text update finds wasRunning false and starts the
		// loop again.
		handlerStop = true;	
	}
}
