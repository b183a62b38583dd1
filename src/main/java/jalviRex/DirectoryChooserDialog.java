/*
 * Drives a folder browser made of chained AlertDialogs that share one current path in dir. Each
 * list pick or new-folder step changes dir and builds a fresh dialog through showFolder, so each
 * dialog shows the path dir held when it was built. Only OK passes the path out.
 */
package jalviRex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user walk the folders, starting from the given one: ".." goes up, a name goes into that
 * folder, OK hands the folder shown to the listener. With new folders enabled, a button makes one
 * in the folder shown and opens it.
 */
public class DirectoryChooserDialog {

	public interface ChosenDirectoryListener {
		void onChosenDir(String chosenDir);
	}

	private final Context context;
	private final ChosenDirectoryListener listener;
	private boolean newFolderEnabled = true;
	private String dir;

	public DirectoryChooserDialog(Context context, ChosenDirectoryListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setNewFolderEnabled(boolean enabled) {
		newFolderEnabled = enabled;
	}

	/**
	 * An empty folder starts at the external storage.
	 */
	public void chooseDirectory(String dir) {
		// dir must not be null, as isEmpty is called on it.
		this.dir = dir.isEmpty() ? Environment.getExternalStorageDirectory().getAbsolutePath() : dir;
		showFolder();
	}

	private void showFolder() {
		final File folder = new File(dir);
		final List<String> names = new ArrayList<String>();
		// listFiles gives null when the folder can't be read or isn't a folder; the list then
		// holds at most "..".
		File[] entries = folder.listFiles();
		if (entries != null) {
			for (File entry : entries) {
				if (entry.isDirectory())
					names.add(entry.getName());
			}
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		// Added after sorting so ".." stays first; the root has no parent and gets none.
		if (folder.getParent() != null)
			names.add(0, "..");

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(dir);
		builder.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String name = names.get(which);
				// Picking an item closes this dialog, and a new one is built for the new path.
				dir = name.equals("..") ? folder.getParent() : new File(folder, name).getAbsolutePath();
				showFolder();
			}
		});
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onChosenDir(dir);
			}
		});
		// Cancel has no listener: it just closes the browser and the listener is not told.
		builder.setNegativeButton("Abbrechen", null);
		if (newFolderEnabled) {
			builder.setNeutralButton("Neuer Ordner", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					askNewFolder();
				}
			});
		}
		builder.show();
	}

	private void askNewFolder() {
		final EditText input = new EditText(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Neuer Ordner");
		builder.setView(input);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				File newFolder = new File(dir, input.getText().toString());
				// When mkdir fails, for example because the name already exists, dir stays and the
				// same folder is shown again.
				if (newFolder.mkdir())
					dir = newFolder.getAbsolutePath();
				showFolder();
			}
		});
		// Cancelling the name returns to the folder browser rather than ending it.
		builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showFolder();
			}
		});
		builder.show();
	}
}
