/*
 * Shows the account-settings confirmation screen by inflating its layout when the activity is
 * created; it keeps no state and handles no input.
 */
package telveTo.GUI;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import de.ralretra.trijektapplication.R;

public class AuthentificationModuleAccountSettingsConfirmDialog  extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentification_module_account_settings_confirm_dialog);

    }

}
