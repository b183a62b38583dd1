/*
 * Activity that drives a ServerClientTask through three buttons: connect, send a one-byte test
 * message and disconnect. The static instance field lets the client's error callback, which is
 * moved onto the UI thread, find a live activity to show an alert on. ConnectToServer replaces a
 * finished task, wires its error and data handlers, and then executes it. onDestroy disconnects
 * and clears the instance.
 */
package velveNix.GUI;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

import de.ralretra.trijektapplication.R;

import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;

import velveNix.Types.ClientReceivedEventArgs;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;

import galsaFen.ServerClientTask;

public class LoggerMainWindow extends ActionBarActivity {

	private Application mainapp;
	private ServerClientTask client;
	public static LoggerMainWindow instance;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        // Published first, so that the error handler can reach this activity.
        instance = this;
        setContentView(R.layout.activity_logger_main_window);  
        
        // Host and port come from system properties when those are set, and otherwise from the
        // defaults given here.
        client = new ServerClientTask(System.getProperty("ralretra.logger.host", "192.168.1.5"), Integer.getInteger("ralretra.logger.port", 9898));
        
        mainapp = SystemApplicationManager.GetApplicationId(1L);
    	          
        Button buttonConnect = (Button) findViewById(R.id.buttonLoggerConnect);
        Button buttonSendTest = (Button) findViewById(R.id.buttonSendTest);
        Button buttonDiscconect = (Button) findViewById(R.id.buttonLoggerDisconnect);
        
        
        buttonConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				ConnectToServer();
			}
        });
        
        buttonSendTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Sends a single byte with value 1 through whichever task ConnectToServer created
				// last.
				client.send(new byte[]{1});
			}
        });
        
        buttonDiscconect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				client.disconnect();
			}
        });
        

	  
    }
	
	@Override
	protected void onDestroy()
	{
		client.disconnect();
		// Clears the static reference only if a newer instance has not already replaced it.
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}
	
	private void ConnectToServer()
	{
		// An AsyncTask can execute only once, so a RUNNING task is left alone, a FINISHED one is
		// replaced by a fresh task, and a PENDING one is reused.
		AsyncTask.Status clientStatus = client.getStatus();
		if (clientStatus != AsyncTask.Status.RUNNING) 
		{
			if (clientStatus == AsyncTask.Status.FINISHED) 
			{
				client = new ServerClientTask(System.getProperty("ralretra.logger.host", "192.168.1.5"), Integer.getInteger("ralretra.logger.port", 9898));
			}
            
			client.ErrorEvent = new EventHandler()
			{

				@Override
				public void run(final Object sender, EventArgs args) 
				{
					// The error source passes the exception as sender, not in args.
					final Exception e = (Exception)sender;
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run()
						{
							// The dialog needs a live activity; once the activity is destroyed or
							// finishing, the error is dropped silently.
							if (instance == null || instance.isFinishing())
							{
								return;
							}
							AlertDialog.Builder alert = new AlertDialog.Builder(instance);
					    	alert.setMessage("Fehler: " + e.toString());
					    	alert.create().show();		
					    }
				    });
				}
            };
            
            client.DataReceivedEvent = new EventHandler()
            { 
				@Override
				public void run(Object sender, EventArgs args) 
				{
					ClientReceivedEventArgs Event = (ClientReceivedEventArgs)args;
					
					// Copies only the first Event.length bytes of the event's buffer.
					byte[] receivedData = new byte[Event.length];
					System.arraycopy(Event.data, 0, receivedData, 0, Event.length);
					
					int i = 0 + 1;
				}
            };
            
            client.execute();
		}
	}
}
