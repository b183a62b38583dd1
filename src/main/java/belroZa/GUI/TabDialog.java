package belroZa.GUI;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;

import de.ralretra.trijektapplication.R;

/**
 * Activity showing the tab dialog layout. Returning true from onCreateOptionsMenu always displays
 * its menu.
 */
public class TabDialog extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_dialog);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tab_dialog, menu);
		return true;
	}

}
