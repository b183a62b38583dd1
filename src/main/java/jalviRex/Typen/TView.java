/*
 * An Android View subclass whose three constructors pass straight to View; it only adds the public
 * Connector field moduleConnector, which starts as null and which nothing in the class assigns.
 */
package jalviRex.Typen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import selroVia.Typen.Connector;

public class TView extends View {


    // connector of the module this view belongs to
    public Connector moduleConnector = null;

    public TView(Context context) {
        super(context);
    }

    public TView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
