/*
 * Shows the not-found screen using PageCollectionManager's module connector; its button writes 20
 * to a pin of the fixed app id 60, and leaving the screen writes -10 to that same pin.
 */
package ralneNix.GUI;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import de.ralretra.trijektapplication.R;

import jalviRex.Communication.CommunicationFunctions;

import selroVia.Typen.Connector;

import ralneNix.PageCollectionManager;

public class PageCollectionNotFound extends ActionBarActivity {

    private Connector moduleConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_collection_not_found);

        moduleConnector = PageCollectionManager.refModuleConnector;
    }

    public void onClick(View view){
        // Bound from the layout; the view argument is unused.
        CommunicationFunctions.WritePinValue(moduleConnector, 60, 175L, 268441344L, 20);
    }

    @Override
    public void onStop() {
        CommunicationFunctions.WritePinValue(moduleConnector, 60, 175L, 268441344L, -10);
        super.onStop();
    }


}
