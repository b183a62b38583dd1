package ralneNix.GUI;

import android.app.Activity;

/**
 * Created and closed by PageCollectionManager together with its other views; nothing shows it.
 */
public class PageCollectionList extends Activity {
}
