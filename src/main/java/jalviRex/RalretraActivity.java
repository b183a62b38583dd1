package jalviRex;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The callback lists are per instance. The Add methods append, keeping order and duplicates.
 */
public class RalretraActivity extends ActionBarActivity
{
	protected List<CallbackWrapper> onResumeCallback = new ArrayList<CallbackWrapper>();
	protected List<CallbackWrapper> onCreateCallback = new ArrayList<CallbackWrapper>();
	protected List<CallbackWrapper> onPauseCallback = new ArrayList<CallbackWrapper>();
	
	/**
	 * Shared across all activities. Extras.showPopupWindow reads it, and its three-argument
	 * overload sets it.
	 */
	public static Activity currentInstance = null;
	
	/**
     * This method creates an Activity by the name and shows it on screen.
     *
     * @param windowName The name of the Activity to be created and shown.
     *
     * If the windowName was found, then the created Activity is returned
     */
	
	public Activity CreateViewAndShow (String windowName)
	{
		Activity act = CreateView(windowName);
		if (act == null)
		{
			return null;
		}
		ShowView(act);		
		return act;
	}
	
	/**
     * This method shows an Activity on screen.
     *
     * @param activity The Activity to show.
     */
	
	public void ShowView (Activity activity)
	{			
		Intent i = activity.getIntent();	
		startActivity(i);
	}

	/**
     * This method closes an Activity on screen.
     *
     * @param activity The Activity to close.
     */
	
	public void CloseView (Activity activity)
	{
		Intent i = activity.getIntent();
		activity.finish();
	}
	
	/**
     * This method creates an Activity by the name .
     *
     * @param windowName The name of the Activity to be created.
     *
     * If the windowName was found, then the created Activity is returned
     */
	
	public Activity CreateView (String windowName)
	{
		Class<?> tempClass = null;
		Object obj = null;
		
		try 
		{
			// windowName must be a fully qualified class name with an accessible no-argument
			// constructor. If the class is not found, the result is null.
			tempClass = Class.forName(windowName);
			obj = tempClass.newInstance();
		} 
		catch (ClassNotFoundException e) 
		{			
			Log.d("CreateView()", "ClassNotFoundException: " + e.getMessage() + "(evtl. fehlt ein Eintrag im AndroidManifest.xml)");
		}
		catch (InstantiationException e)
		{
			Log.d("CreateView()", "InstantiationException: " + e.getMessage());
		}
		catch (IllegalAccessException e)
		{
			Log.d("CreateView()", "IllegalAccessException: " + e.getMessage());
		}	 	  
		
		Activity a = null;
		if (obj == null)
		{				
			return null;
		}
		else
		{
			// The Intent uses windowName as its action. ShowView therefore starts whichever
			// activity declares that action in the manifest, not this reflected instance, which
			// only carries the Intent.
			Intent i = new Intent(windowName);
			a = (Activity)obj;
			a.setIntent(i);
			
			return a;
			
		}	
	}
	
	public void AddOnPauseCallback(CallbackWrapper callback)
	{
		this.onPauseCallback.add(callback);
	}
	
	public void AddOnResumeCallback(CallbackWrapper callback)
	{
		this.onResumeCallback.add(callback);
	}
	
	public void AddOnCreateCallback(CallbackWrapper callback)
	{
		this.onCreateCallback.add(callback);
	}
}
