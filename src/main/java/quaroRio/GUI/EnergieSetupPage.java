/*
 * A settings screen for how the display behaves on battery and on mains power. onCreate inflates
 * the layout, takes the connector from the static EnergieManagerTool.instance, wires the save
 * button, and then LoadData checks the radio buttons that match the two pin values. Save writes
 * the checked choices back to the same two pins, looks up the module's application and the
 * SerialApplicationManager tool, saves the application to external storage, and closes the page. A
 * tool with its connector already set must exist before this activity starts.
 */
package quaroRio.GUI;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import de.ralretra.trijektapplication.R;

import quaroRio.EnergieManagerTool;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.IPin;
import jalviRex.Typen.ApplicationAttributeObject;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;

import quadeLix.SerialApplicationManager;

public class EnergieSetupPage extends ActionBarActivity {

    EnergieManagerTool energieManagerTool = null;
    Connector moduleConnector = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_energie_setup_page);

        // Null if no EnergieManagerTool has been constructed, which makes the next line throw
        // NullPointerException.
        energieManagerTool = EnergieManagerTool.instance;

        // The same pins LoadData reads come from this connector, and it is kept for the save
        // click.
        moduleConnector = (Connector) energieManagerTool.getModuleConnector();

        Button buttonSave = (Button) findViewById(R.id.buttonSave);

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save Values
                IPin pinScreenBehaviorAccu = moduleConnector.getPin(268638464L);
                IPin pinScreenBehaviorDC = moduleConnector.getPin(268638720L);

                // Views are looked up at click time, so the current checked state is read, not the
                // state at load.
                RadioButton radioButtonShutdownAccu = (RadioButton) findViewById(R.id.radioButtonShutdownAccu);
                RadioButton radioButtonDimmDisplayAccu = (RadioButton) findViewById(R.id.radioButtonDimmDisplayAccu);
                RadioButton radioButtonAlwaysOnAccu = (RadioButton) findViewById(R.id.radioButtonAlwaysOnAccu);

                RadioButton radioButtonShutdownDC = (RadioButton) findViewById(R.id.radioButtonShutdownDC);
                RadioButton radioButtonDimmDisplayDC = (RadioButton) findViewById(R.id.radioButtonDimmDisplayDC);
                RadioButton radioButtonAlwaysOnDC = (RadioButton) findViewById(R.id.radioButtonAlwaysOnDC);

                // Checked in order shutdown, dim, always on; if none is checked, the pin keeps its
                // old value.
                if (radioButtonShutdownAccu.isChecked())
                {
                    // 0, 1 and 2 match the screen behavior values documented where
                    // EnergieManagerTool creates the pins.
                    pinScreenBehaviorAccu.setValue(0);
                }
                else if (radioButtonDimmDisplayAccu.isChecked())
                {
                    pinScreenBehaviorAccu.setValue(1);
                }
                else if (radioButtonAlwaysOnAccu.isChecked())
                {
                    pinScreenBehaviorAccu.setValue(2);
                }

                // The mains pin follows the same order and values, independently of the battery
                // choice.
                if (radioButtonShutdownDC.isChecked())
                {
                    pinScreenBehaviorDC.setValue(0);
                }
                else if (radioButtonDimmDisplayDC.isChecked())
                {
                    pinScreenBehaviorDC.setValue(1);
                }
                else if (radioButtonAlwaysOnDC.isChecked())
                {
                    pinScreenBehaviorDC.setValue(2);
                }


                // Applikation des Moduls ermitteln
                Application app = SystemApplicationManager.GetApplicationId(moduleConnector.getAppIdentifier());
                // Wraps the module's application, found through the connector's app identifier,
                // for the save call.
                ApplicationAttributeObject attr = new ApplicationAttributeObject(app);

                // SerialApplicationManager finden und Applikation speichern
                SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector, 90, 0xAFL);

                // Root of external storage as a string; the subpath appended below begins with a
                // slash.
                String path2SDCard = Environment.getExternalStorageDirectory().toString();
                // The pins are written before this call, so the saved file holds the new choices.
                // An example target is <external storage>/ralretra/usr/.
                serialApplicationManager.SaveApplicationToFile(path2SDCard + "/ralretra/usr/", attr);

                // Close the page
                finish();
            }
        });

        // Get Values
        this.LoadData();
    }

    /**
     * Runs at the end of onCreate, after setContentView, so findViewById can find the radio
     * buttons.
     */
    private void LoadData()
    {
        IPin pinScreenBehaviorAccu = moduleConnector.getPin(268638464L);
        IPin pinScreenBehaviorDC = moduleConnector.getPin(268638720L);

        // Each pin must hold a Number, otherwise the cast throws.
        int screenBehaviorAccu = ((Number)pinScreenBehaviorAccu.getValue()).intValue();
        int screenBehaviorDC = ((Number)pinScreenBehaviorDC.getValue()).intValue();

        RadioButton radioButtonShutdownAccu = (RadioButton) findViewById(R.id.radioButtonShutdownAccu);
        RadioButton radioButtonDimmDisplayAccu = (RadioButton) findViewById(R.id.radioButtonDimmDisplayAccu);
        RadioButton radioButtonAlwaysOnAccu = (RadioButton) findViewById(R.id.radioButtonAlwaysOnAccu);

        RadioButton radioButtonShutdownDC = (RadioButton) findViewById(R.id.radioButtonShutdownDC);
        RadioButton radioButtonDimmDisplayDC = (RadioButton) findViewById(R.id.radioButtonDimmDisplayDC);
        RadioButton radioButtonAlwaysOnDC = (RadioButton) findViewById(R.id.radioButtonAlwaysOnDC);

        // Values outside 0 to 2 check nothing; for example, 5 leaves all three battery buttons
        // unchecked, and saving without a choice then keeps 5.
        switch (screenBehaviorAccu)
        {
            case 0:
            {
                radioButtonShutdownAccu.setChecked(true);
                break;
            }
            case 1:
            {
                radioButtonDimmDisplayAccu.setChecked(true);
                break;
            }
            case 2:
            {
                radioButtonAlwaysOnAccu.setChecked(true);
                break;
            }
        }

        // Same mapping for mains, applied independently of the battery switch above.
        switch (screenBehaviorDC)
        {
            case 0:
            {
                radioButtonShutdownDC.setChecked(true);
                break;
            }
            case 1:
            {
                radioButtonDimmDisplayDC.setChecked(true);
                break;
            }
            case 2:
            {
                radioButtonAlwaysOnDC.setChecked(true);
                break;
            }
        }
    }

}
