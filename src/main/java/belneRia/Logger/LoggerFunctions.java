package belneRia.Logger;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import jalviRex.IPin;
import jalviRex.Typen.PinAttributeObject;
import jalviRex.Typen.PinType;

import selroVia.Typen.Pin;

import quadeLix.SerialApplicationFunctions;

/**
 * Static logger that writes pin values to one open .tbx file under the external storage folder
 * ralretra/logs.
 */
public class LoggerFunctions
{
	private static File currentLogFile;

	static
	{
		String baseFolder = Environment.getExternalStorageDirectory()
				.toString();
		File f;

		f = new File(baseFolder + "/ralretra/logs");
		if (!f.isDirectory())
			f.mkdirs();

		// cal is first read here; each createNewLog call reads it again, so every log gets the
		// folder and file name of the instant it was created.
		cal = Calendar.getInstance();
	}

	private static FileOutputStream os;
	private static Calendar cal;

	public static void createNewLog()
	{
		File f;
		String baseFolder;

		baseFolder = Environment.getExternalStorageDirectory().toString();
		cal = Calendar.getInstance();
		// Calendar months are 0-based, hence the +1, so the month in the folder name runs 1 to 12.
		baseFolder += "/ralretra/logs/" + cal.get(Calendar.YEAR) + "_"
				+ (cal.get(Calendar.MONTH) + 1) + "_"
				+ cal.get(Calendar.DAY_OF_MONTH) + "/";
		f = new File(baseFolder);
		if (!f.isDirectory())
			f.mkdirs();
		// HOUR is the 12-hour field (0 to 11), and the name holds hour, minute and millisecond but
		// no seconds.
		currentLogFile = new File(baseFolder + "log_" + cal.get(Calendar.HOUR)
				+ "_" + cal.get(Calendar.MINUTE) + "_"
				+ cal.get(Calendar.MILLISECOND) + ".tbx");

		try
		{
			// The previous stream is closed before os is replaced, so only one log file is held
			// open.
			if (os != null)
				os.close();
			os = new FileOutputStream(currentLogFile);
		}
		catch (Exception e)
		{
			Log.d("Logger", "Fehler beim Erstellen der Logdatei!");
		}
	}
	
	private static long lastLogEntryAdd = 0;
	
	/**
	 * Writes to os, so createNewLog must have run first.
	 */
	public static void addNewEntry(IPin pin)
	{
		// Write a timestamp pin before the entry, at most every 10 ms
		if (System.currentTimeMillis() - lastLogEntryAdd > 10) {
			PinAttributeObject LogPinMs = new PinAttributeObject();
			
			LogPinMs.Id = 268649217;
			LogPinMs.Type = PinType.Int64;
			LogPinMs.Value = System.currentTimeMillis();
			
			lastLogEntryAdd = System.currentTimeMillis();
			
			SerialApplicationFunctions.SavePinValueSimple(os, LogPinMs);
		}
		
		PinAttributeObject LogPin = new PinAttributeObject((Pin)pin);
		
		SerialApplicationFunctions.SavePinValueSimple(os, LogPin);
	}
	
	public static void onStop() {
		if (os != null)
			try
			{
				os.close();
			} catch (Exception e) {}
	}
}
