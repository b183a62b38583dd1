/*
 * Static helpers for byte and string array conversion, file hashing, finding ".tbx" files, screen
 * metrics, dialogs, notifications and a global app id lookup. Most display and notification
 * methods read the shared activity in SystemApplicationManager.MainContextInstance, so it must be
 * set before they run. The resolution methods build on one another: GetDisplayResolution relies on
 * GetDisplayOrientation, which relies on getDeviceDefaultOrientation. Dialogs go to the static
 * RalretraActivity.currentInstance. showNotification and closeNotification share notification id
 * 200.
 */
package jalviRex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalviRex.Communication.CommunicationFunctions;

import selroVia.SystemApplicationManager;

import ralneNix.ReceiveAppDataInformation;

public class Extras
{
	/**
	 * Rebuilds image bytes from ints using BitConverter.getBytes, then decodes them. Any exception
	 * stops the loop but keeps the bytes gathered so far, and decodeByteArray returns null when
	 * the bytes are not a decodable image.
	 */
	public static Bitmap readImage(Integer[] fileData)
	{
		List<Byte> byteList = new ArrayList<>();
		
		try
		{
			for (int i : fileData)
			{
				byte[] temp = BitConverter.getBytes(i);
				for (byte j : temp)
					byteList.add(j);	
			}		
		}
		catch(Exception e){}
		
		Byte[] temp = new Byte[byteList.size()];
		temp = byteList.toArray(temp);
		
		return BitmapFactory.decodeByteArray(CommunicationFunctions.ConvertByteArray(temp), 0, temp.length);
	}
	
	public static Byte[] concatByteArrays(Byte[] one, Byte[] two)
	{
		// copyOf pads the tail with nulls, which arraycopy then fills; for example {1,2} and {3}
		// give {1,2,3}.
		Byte[] temp = Arrays.copyOf(one, one.length + two.length);
		System.arraycopy(two, 0, temp, one.length, two.length);
		return temp;
	}

    // Converts an Array of Strings to a single String
	public static String multilineArrayToString(String[] str) 
	{	
		String result = "";
		
		for (String string : str) 
		{
			// Every element, including the last, is followed by "\n", so {"a","b"} gives "a\nb\n"
			// and an empty array gives "".
			result = result + string + "\n";
		}	
		
		return result;
	}
	
	public static String multilineArrayToString(Object str) 
	{	
		String result = "";
		
		// Anything that is not a String[], null included, yields "".
		if(str instanceof String[])
			result = multilineArrayToString((String[])(String[])str);	
		
		return result;
	}
	
	public static boolean stringEmpty(String str)
	{
		// A single space also counts as empty, but "  " does not; a null argument throws at
		// str.length().
		return str.length() == 0 || str.equals(" ");
	}
	
	public static String hashFile(File file, String algorithm)
	{
		// Returned when any step fails, such as a missing file or an unknown algorithm name.
		String s = "0";
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(file);
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] dataBytes = new byte[1024];

			int nread = 0;
			// Reads in 1024-byte chunks and feeds only the nread bytes actually filled into the
			// digest.
			while ((nread = fis.read(dataBytes)) != -1) 
			{
				md.update(dataBytes, 0, nread);
			}
			byte[] mdbytes = md.digest();			

			return convertByteArrayToHexString(mdbytes);
		}
		catch (Exception e) {}
		finally
		{
			if (fis != null)
			{
				try { fis.close(); } catch (Exception e) {}
			}
		}
		
		return s;
	}

	public static String convertByteArrayToHexString(byte[] arrayBytes) 
	{
		StringBuffer stringBuffer = new StringBuffer();
				
		for (byte b : arrayBytes) 
		{
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, giving
			// two lowercase digits: 0x0a becomes "10a" and then "0a"; -1 masks to 0xff and becomes
			// "ff".
			stringBuffer.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
		}
		
		return stringBuffer.toString();
	}

	public static Long convertHexStringToDouble(String str)
	{
		// Parses base-16 text into a Long and throws NumberFormatException on bad input.
		return Long.parseLong(str, 16);
	}

    // Remove an Element with a specific value from an Array
	public static Long[] removeElementFromLongArray(Long[] arr, long val)
	{
		List<Long> tmp = new ArrayList<>();
		for (Long i : arr)
		{
			// Null entries are dropped as well; i is unboxed, so the comparison is by value. For
			// example {1,null,3,1} with val 1 gives {3}.
			if (i != null && i != val)
				tmp.add(i);
		}

        Long[] temp = new Long[tmp.size()];
		temp = tmp.toArray(temp);
        return temp;

    }

	/**
	 * The four parsers below handle no errors, so one bad string throws and no array is returned.
	 */
	public static int[] convertStringArrayToInt(String[] strings)
	{
		int[] tmp = new int[strings.length];
		for (int i = 0; i < strings.length; i++)
		{
			tmp[i] = Integer.parseInt(strings[i]);
		}
		return tmp;
	}

	public static long[] convertStringArrayToLong(String[] strings)
	{
		long[] tmp = new long[strings.length];
		for (int i = 0; i < strings.length; i++)
		{
			tmp[i] = Long.parseLong(strings[i]);
		}
		return tmp;
	}

	public static float[] convertStringArrayToFloat(String[] strings)
	{
		float[] tmp = new float[strings.length];
		for (int i = 0; i < strings.length; i++)
		{
			tmp[i] = Float.parseFloat(strings[i]);
		}
		return tmp;
	}

	public static double[] convertStringArrayToDouble(String[] strings)
	{
		double[] tmp = new double[strings.length];
		for (int i = 0; i < strings.length; i++)
		{
			tmp[i] = Double.parseDouble(strings[i]);
		}
		return tmp;
	}
	
	public static Point GetDisplayResolution()
	{
		return GetDisplayResolution(null, false);
	}
	
	/**
	 * With display true this returns the full screen size in the current orientation; with false
	 * the height is reduced for the app's usable area.
	 */
	@SuppressWarnings("deprecation")
	public static Point GetDisplayResolution(Activity activity, boolean display)
	{
		Point res = new Point();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)SystemApplicationManager.MainContextInstance.getSystemService(Context.WINDOW_SERVICE);
		Display dis = wm.getDefaultDisplay();
		
		dis.getSize(res);			
		
		// If the display is horizontal but reported as portrait, switch X and Y
		if(GetDisplayOrientation() == DisplayOrientation.Horizontal && res.x < res.y)
		{
			int x = res.y;			
			int y = res.x;			
			res.x = x;
			res.y = y;
		}
		
		if(!display)
		{
				getStatusHeight();
				
				getActionBarHeight();
				
			    dpToPx(25);
				
				// Subtract status bar, ActionBar and a 25dp margin from the height
				res.y = res.y - getStatusHeight() - getActionBarHeight() - dpToPx(25);
		}
			
		return res;
	}

	public static AlertDialog showPopupWindow(String msg, String title, Activity window)
	{
		// Stores the window so later calls to the two-argument form reuse it.
		RalretraActivity.currentInstance = window;
		return showPopupWindow(msg, title);
	}	
	
	public static AlertDialog showPopupWindow(String msg, String title)
	{	  
		AlertDialog dialog = null;
		
	    // Shows nothing and returns null when there is no activity or it is finishing. isDestroyed
	    // exists only from API 17 on, so older versions skip that check.
	    if (RalretraActivity.currentInstance != null && !RalretraActivity.currentInstance.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !RalretraActivity.currentInstance.isDestroyed()))
	    {
				AlertDialog.Builder dialog1 = new AlertDialog.Builder(RalretraActivity.currentInstance);
				dialog1.setPositiveButton("OK", null);
				dialog1.setMessage(msg);
		     	dialog1.setTitle(title);
		     	dialog = dialog1.show();   	    	
		}
			
		return dialog;
	}	
	
	public static void showNotification(String msg, int icon, int color)
	{		
		// Posts only while the main activity is alive, checked in the same way as for dialogs.
		if (SystemApplicationManager.MainContextInstance != null && !SystemApplicationManager.MainContextInstance.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !SystemApplicationManager.MainContextInstance.isDestroyed()))
	    {
	        NotificationManager nm = (NotificationManager)SystemApplicationManager.MainContextInstance.getSystemService(Context.NOTIFICATION_SERVICE);

	        NotificationCompat.Builder mBuilder =
	        	new NotificationCompat.Builder(SystemApplicationManager.MainContextInstance);
	        
	        mBuilder.setSmallIcon(icon);
        	mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        	mBuilder.setAutoCancel(true);
        	mBuilder.setOngoing(true);
        	mBuilder.setColor(color);
        	
        	mBuilder.setContentTitle(msg);
        	mBuilder.setContentText("");
        		  
        	mBuilder.setTicker(msg);
        	mBuilder.setUsesChronometer(false);
        		  
	        // The fixed id 200 means each call replaces the previous notification, and
	        // closeNotification cancels that same id.
	        nm.notify(200, mBuilder.build());
	    }
	}

	public static void closeNotification()
	{	
		if(SystemApplicationManager.MainContextInstance != null)
		{
			NotificationManager nm = (NotificationManager)SystemApplicationManager.MainContextInstance.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(200);		
		}
	}
	
	@SuppressLint("NewApi")
	public static int getSoftbuttonsbarHeight() 
	{
	    int result = 0;
	    
	    // Returns 0 below API 17.
	    if (Build.VERSION.SDK_INT >= 17) // getRealMetrics needs JELLY_BEAN_MR1
		{
			DisplayMetrics metrics = new DisplayMetrics();
			SystemApplicationManager.MainContextInstance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int usableHeight = metrics.heightPixels;
			SystemApplicationManager.MainContextInstance.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
			int realHeight = metrics.heightPixels;
			// Real minus usable height, for example 1920 - 1794 = 126 px.
			if (realHeight > usableHeight)
				result = realHeight - usableHeight;
			else
				result = 0;
		}


	    return result;
	}
	
	public static int dpToPx(int dp) 
	{
		DisplayMetrics metrix = new DisplayMetrics();
		SystemApplicationManager.MainContextInstance.getWindowManager().getDefaultDisplay().getMetrics(metrix);
		
		// Scales by the horizontal physical dpi over 160 rather than by the density bucket: 25dp
		// at an xdpi of 320 gives 50 px.
		int px = Math.round(dp * (metrix.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return px;
	}

	public static int getStatusHeight() 
	{
		int result = 0;
	    try 
	    {
	        // Looks up the platform's own dimen; the result is 0 if it is absent or the lookup
	        // throws.
	        int resourceId = SystemApplicationManager.MainContextInstance.getResources().getIdentifier("status_bar_height", "dimen", "android");
	        if (resourceId > 0)
	        {
	            result = SystemApplicationManager.MainContextInstance.getResources().getDimensionPixelSize(resourceId);
	        }
	    } 
	    catch (Exception e) {}
	    
	    return result;
	}

	public static int getActionBarHeight()
	{
		int actionBarHeight = 0;
		
		try
		{
		    // Calculate ActionBar height
		    TypedValue tv = new TypedValue();
		    
		    // Resolves the theme's actionBarSize attribute; the result stays 0 if the theme does
		    // not define it.
		    if (SystemApplicationManager.MainContextInstance.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		    {
		        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,SystemApplicationManager.MainContextInstance.getResources().getDisplayMetrics());
		    }
		}
		catch(Exception e){}
		
		return actionBarHeight;	
	}
	
	public static int  GetDisplayResolutionWidth()
	{
		return GetDisplayResolution().x;
	}
	
	public static int getDeviceDefaultOrientation() 
	{
	    WindowManager windowManager = (WindowManager)SystemApplicationManager.MainContextInstance.getSystemService(Context.WINDOW_SERVICE);
	    
	    Configuration config = SystemApplicationManager.MainContextInstance.getResources().getConfiguration();
	    int rotation = windowManager.getDefaultDisplay().getRotation();
	    
	    // The device's natural orientation is landscape when an unrotated (0/180) screen reports
	    // landscape or a quarter-turned (90/270) screen reports portrait; in every other case it
	    // is portrait.
	    if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
	            config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
	        ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
	            config.orientation == Configuration.ORIENTATION_PORTRAIT)) 
	        {
	    		return Configuration.ORIENTATION_LANDSCAPE;
	        } 
	     else
	    	return Configuration.ORIENTATION_PORTRAIT;
	}
	
	@SuppressWarnings("deprecation")
	public static DisplayOrientation GetDisplayOrientation()
	{
		// Combines the natural orientation with the current rotation: a quarter turn swaps
		// Vertical and Horizontal.
		int defaultRotation = getDeviceDefaultOrientation();
		int rotation = SystemApplicationManager.MainContextInstance.getWindowManager().getDefaultDisplay().getRotation();
		
		if(defaultRotation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				return DisplayOrientation.Vertical;
			else if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				return DisplayOrientation.Horizontal;
		}
		else if(defaultRotation == Configuration.ORIENTATION_LANDSCAPE)
		{	
			if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
				return DisplayOrientation.Horizontal;
			else if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
				return DisplayOrientation.Vertical;
		}

		// Reached only if the natural orientation or the rotation matches none of the cases above.
		return DisplayOrientation.Horizontal;
	}
	
	public static int  GetDisplayResolutionHeight()
	{
		return (int)GetDisplayResolution().y;
	}
	
	public static int  GetDisplayResolutionShortestSide()
	{
		// Uses the full screen size, with no bars subtracted, so the result does not depend on the
		// action bar.
		return Math.min(GetDisplayResolution(null, true).x, GetDisplayResolution(null, true).y);
	}	
	
	public static int  GetDisplayResolutionLongestSide()
	{
		return Math.max(GetDisplayResolution(null, true).x, GetDisplayResolution(null, true).y);
	}
	
	public static int GetDisplayDpi()
	{
		Display display = SystemApplicationManager.MainContextInstance.getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		return metrics.densityDpi;
	}
	
	/**
	 * This method converts pixels to the equivalent dp unit, depending on device density. 
	 * 
	 * @param px A value in pixels. Which we need to convert into dp
	 * @param context Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px depending on device density
	 */
	public static float ConvertPixelsToDp(float px, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Example: a densityDpi of 480 gives a factor of 3, so 90 px becomes 30 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	public static String convertColorStr(String s) 
	{
		String s1 = s.replace("#","");

        // A 7-digit value gets a leading 0, so "#1234567" becomes "#01234567"; any other length
        // just gets "#" back.
        if (s1.length() == 7) 
        	s1 = "#0" + s1;
        else 
        	s1 = "#" + s1;
        return s1;
	}
    
    public static void checkGlobalAppId (final Context instance) 
    {
    	// Reads the stored "Email" from the "AuthInfo" preferences, or "" if none is stored.
    	SharedPreferences settings = instance.getSharedPreferences("AuthInfo", 0);
    	settings.edit();
    	
        String email =  settings.getString("Email", "").toString();
        
        
        final ReceiveAppDataInformation globalAppId = new ReceiveAppDataInformation(instance, new EventHandler() {
			@Override
			public void run(Object sender, jalviRex.Event.EventArgs.EventArgs e) 
			{
				// The reply is ';'-separated; when the first field is "OK", the third field is
				// parsed and stored as SystemApplicationManager.GlobalAppId.
				String[] t = ((String) sender).split(";");

				if (t.length >= 1)
				{
					if (t[0].equals("OK"))
					{	        			
						final int globalAppId = Integer.parseInt(t[2]);	
						SystemApplicationManager.GlobalAppId = globalAppId;		
					}
				}
			}
		});
        
        globalAppId.connectionLost = new EventHandler() {
			@Override
			public void run(Object sender, jalviRex.Event.EventArgs.EventArgs e) 
			{	
				// If the connection is lost, the request is cancelled.
				globalAppId.cancel(true);
			}
		};
        
        // The email is URI-encoded, and the device hash is SystemApplicationManager.DeviceId.
        globalAppId.execute("https://appdata.service.example/globalAppIdManagment/index.php?action=check&email=" + Uri.encode(email) + "&deviceHash=" + SystemApplicationManager.DeviceId);
	}
    
    public static int convertOldIdToNewId(int oldId)
    {
    	int newId = -1;
    	
    	// Values up to 0xffff, negatives included, pass through unchanged.
    	if (oldId <= 0xffff)
    		return oldId;
    	else
    	{
        	newId = oldId & 0xf000000f;
        	// Keeps the top and bottom nibbles and shifts the middle 24 bits up by 4, ORing them
        	// in. For example 0x00012345 gives 0x5 | 0x00123400 = 0x00123405.
        	newId = newId | ((oldId & 0x0ffffff0) << 4);	
    	}  
    	
    	return newId;
    }

	/**
	 * Collects files ending in ".tbx" (case-sensitive), depth-first and recursively. listFiles
	 * returns null for a non-directory or on an I/O error; such folders are skipped.
	 */
	public static List<File> scanFileDir(File parentDir)
	{
		ArrayList<File> inFiles = new ArrayList<File>();

		File[] files = parentDir.listFiles();
		if (files == null)
			return inFiles;
		// Results follow the order listFiles returns, which is not sorted.
		for (File file : files)
		{
			if (file.isDirectory())
			{
				inFiles.addAll(scanFileDir(file));
			}
			else
			{
				if(file.getName().endsWith(".tbx"))
				{
					inFiles.add(file);
				}
			}
		}
		return inFiles;
	}

	public static byte[] convertByteArray(Byte[] bA)
	{
		byte[] t = new byte[bA.length];

		for(int i = 0; i < t.length; i++)
		{
			// Each element is unboxed, so a null entry throws NullPointerException.
			t[i]=bA[i];
		}

		return t;
	}
}
