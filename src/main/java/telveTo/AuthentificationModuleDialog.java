/*
 * Android dialog that keeps a name string passed in with its context.
 */
package telveTo;

import android.app.Dialog;
import android.content.Context;

public class AuthentificationModuleDialog extends Dialog {
		private String name;
		
		/**
		 * Konstruktor
		 * @param context
		 */
		public AuthentificationModuleDialog(Context context, String name) {
			super(context);
			this.name = name;
		}
}
