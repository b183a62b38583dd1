/*
 * Shows one workspace page as a RelativeLayout grid whose background color, background image and
 * tool views come from pins of the connector passed to setWorkspaceConnector, which also registers
 * pin callbacks. Those callbacks, onCreateView and rotation run CheckPageFormat, which either
 * shows a not-compatible message or rebuilds the grid and lets LoadTools add tool views with drag
 * handling and long-press option dialogs. Property dialogs copy pin values into form fields and,
 * on save, write parsed and clamped values back, then flag the page as changed through
 * WorkspaceSwitchingToolActivity.instance. Image tools get pictures through
 * startActivityForResult, compressImage and createBytesFromImage, which share state in fields.
 */
package belroZa.GUI;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import de.ralretra.trijektapplication.MainWindow;
import de.ralretra.trijektapplication.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import ixveVio.AlertTool;
import ixveVio.GUI.AlertListItem;
import ixveVio.GUI.AlertToolPropertieDialog;

import jalviRex.BitConverter;
import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Components.RalretraDialog;
import jalviRex.DisplayOrientation;
import jalviRex.Event.EventArgs.EventArgs;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.ApplicationAttributeObject;
import jalviRex.Typen.ConnectionAttributeObject;
import jalviRex.Typen.ConnectionType;
import jalviRex.Typen.ConnectorAttributeObject;
import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;
import belneRia.OldSerialConverter;
import belneRia.Typen.DataObject;
import belneRia.Typen.FilteredArrayAdapter;

import ralneNix.GUI.PageCollectionListFragment;
import ralneNix.GUI.PageCollectionSlider;
import ralneNix.PageItem;
import quadeLix.SerialApplicationManager;

import belroZa.WorkspaceSwitchingTool;

/**
 * Fragment showing one workspace page: background image and color, page
 * format handling, touch dragging of tools and image selection and
 * compression.
 */
@SuppressWarnings("deprecation")
public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

	/**
	 * Grid that holds the background image view and the tool views. It stays null until
	 * onCreateView inflates the layout, so the pin callbacks and CheckPageFormat test it first and
	 * do nothing before the view exists; the pin values are then applied when onCreateView runs.
	 */
	private RelativeLayout mainGrid;
	/**
	 * Inflated fragment layout; onCreateView returns it and getRootView hands it to callers
	 * outside the fragment.
	 */
	private View rootView;
    /**
     * The SwitchingTool of this Fragment.
     */
	private WorkspaceSwitchingTool switchingTool;
	/**
	 * Inflater kept from onCreateView so CheckPageFormat can inflate the not-compatible message
	 * layout later, when a rotation or a pin change arrives long after view creation.
	 */
	private LayoutInflater mInfalter;
	/**
	 * Container passed to onCreateView. CheckPageFormat uses it as the parent for layout
	 * parameters when it inflates the not-compatible layout with attachToRoot false, so the view
	 * is not attached to the container itself.
	 */
	private ViewGroup viewGroup;
	/**
	 * Window manager taken from the activity in onCreateView; compressImage reads the default
	 * display size from it as the largest size a picked image is scaled to.
	 */
	private WindowManager winMgr;
	/**
	 * Connector whose pins describe this page: tool id list, background image, background color
	 * and page format. setWorkspaceConnector stores it and hooks callbacks on those pins; when it
	 * is null, onCreateView and CheckPageFormat load no tools.
	 */
	private Connector workspaceConnector;
    /**
     * The selected Tool.
     */
	private IVisualTool selectedTool;
	/**
	 * Options dialog opened by the most recent long-press on a tool. It is a field because its
	 * button handlers dismiss it and CheckPageFormat closes it when the page becomes incompatible
	 * after a rotation.
	 */
	private Dialog toolOptionsdialog;
	/**
	 * Properties dialog opened from the options dialog. It is a field so onActivityResult can
	 * reach the image preview and size fields after the image picker returns; onActivityResult
	 * reads it without a null check, so the picker is only started from inside this dialog.
	 */
	private RalretraDialog dialogProperties;
	/**
	 * Last touch position on the grid in the grid's own coordinates, written by onTouch for every
	 * event on the grid. CreateNewTool places a newly added tool at this point, which is normally
	 * where the long press that opened the add dialog went down.
	 */
	private float gridTouchPositionX = 0;
	private float gridTouchPositionY = 0;
	/**
	 * Bitmap decoded from the image tool's pin in fillGeneralImageToolData, or null after the
	 * remove button. On save, a non-null value with no newly picked file makes the tool keep
	 * imgData as its image.
	 */
	private Bitmap img;
	/**
	 * Path of the file that compressImage wrote for the image picked last. A non-null value tells
	 * the image tool's save button to read that file into the image pin; loading an existing image
	 * or pressing remove sets it back to null.
	 */
	private String compressedImagePath;
    /**
     * The module connector of this fragment.
     */
	private Connector moduleConnector;
	/**
	 * Offset between the finger's raw screen position and the view's x position, taken at
	 * ACTION_DOWN. Later events subtract it from the raw position so the view keeps its place
	 * under the finger instead of jumping its corner to the touch point.
	 */
	private int xDelta;
	private int yDelta;
	/**
	 * Pixel height of the image currently shown in the image tool dialog; together with imgWidth
	 * it gives the aspect ratio used by the linked width and height fields. Both are set to 0 by
	 * the remove button.
	 */
	private int imgHeight;
	private int imgWidth;
	/**
	 * Image data as read from the image tool's pin. The save button writes it back unchanged when
	 * an image was loaded from the pin and no new picture was chosen.
	 */
	private Integer[] imgData;
	/**
	 * Background image view, looked up once and kept. CheckPageFormat removes every child of the
	 * grid and then adds this same view back, which a later findViewById on the emptied grid could
	 * not find.
	 */
	private ImageView backgroundImageView;
	private View lastSelectedView = null;
	/**
	 * Data object tapped in the connection list. setupConnectionList resets it to null; the
	 * confirm button treats null, or a PinIdentifier of -1, as no choice and then leaves the tool
	 * without a connection.
	 */
	private DataObject selectedItem = null;
	/**
	 * List shown in the alerts tab. It is handed to AlertTool.getAllAlertToolConnections and
	 * replaced with the returned list on each refresh; the delete and edit actions index into it
	 * by list position.
	 */
	private ArrayList<AlertListItem> alertListValues = null;
	private ConnectorAttributeObject tempConnector = null;
	/**
	 * Pin id of the row tapped in the connection list, or -1 after setupConnectionList resets it.
	 * The filter callbacks use it to check the right row again after the list was filtered, since
	 * row positions change with the filter text.
	 */
	private int selectedConnectionItemId = -1;

	/**
	 * Handler run from onCreateView with this fragment as sender, after the grid and its listeners
	 * are set up and before tools are loaded; a handler that calls setWorkspaceConnector at this
	 * point lets onCreateView load the tools right away.
	 */
	public EventHandler viewCreated;

	/**
	 * Reads the image from the pin as an array of integers. The image will
	 * then be transformed and added to the <e>backgroundImageView</e>.
	 * 
	 * @param pin
	 *            The affected pin, holds the image as array of integers.
	 * @return Returns the affected pin.
	 */
	@SuppressWarnings("unused")
	private IPin pinBackgroundImageSet(IPin pin) {
		// The callback may run before onCreateView has built the grid; in that case nothing
		// happens and onCreateView applies the same pin later through its own call to this method.
		if (mainGrid != null) {

			ImageView ib = (ImageView) mainGrid.findViewById(R.id.backgroundImage);
			if (ib != null) {
				// Values that are not Integer[] leave the image view as it is, so only an array,
				// including the empty one handled below, changes the background.
				if (pin.getValue() instanceof Integer[]) {
					Integer[] arr = (Integer[]) pin.getValue();
					// An empty array clears the image (BackgroundImagePicker's "Bild entfernen").
					if (arr.length == 0) {
						ib.setImageDrawable(null);
						return pin;
					}
					// Arrays.hashCode depends on the content, so setting the same picture again,
					// for example on every CheckPageFormat rebuild, finds the decoded bitmap in
					// the shared cache instead of decoding it again.
					int hashValue = Arrays.hashCode(arr);

					Bitmap bmp = null;
					if (WorkspaceSwitchingTool.imageCache.containsKey(hashValue))
						bmp = WorkspaceSwitchingTool.imageCache.get(hashValue);
					else {
						// On a cache miss the ints are turned back into a bitmap. When decoding
						// fails the method returns before caching, so the next call with the same
						// data tries to decode again and the image view keeps its previous
						// picture.
						bmp = readImage(arr);

						if (bmp == null) {
							return pin;
						}

						WorkspaceSwitchingTool.imageCache.put(hashValue, bmp);
					}
					if (bmp != null)
						ib.setImageBitmap(bmp);
				}
			}

		}
		return pin;
	}

	/**
	 * Reads an image of type array of integers and returns the image as
	 * <e>Bitmap</e>.
	 * 
	 * @param fileData
	 *            Containing the image data as array of integers.
	 * @return Returns the image as <e>Bitmap</e>.
	 */
	private Bitmap readImage(Integer[] fileData) {
		// Each int is split into bytes by BitConverter.getBytes and the bytes are appended in
		// order, producing the encoded image file as one byte sequence for BitmapFactory.
		final List<Byte> blist = new ArrayList<>();

		// An exception inside the loop ends it; the bytes gathered up to that point are still
		// decoded below, which normally yields null for a truncated file.
		try {
			for (int i : fileData) {
				byte[] g = BitConverter.getBytes(i);
				for (byte b : g) {
					blist.add(b);
				}
			}
		} catch (Exception e) {
		}

		Byte[] byteArray = new Byte[blist.size()];
		blist.toArray(byteArray);
		// ConvertByteArray unboxes the Byte[] into a byte[]. BitmapFactory.decodeByteArray returns
		// null when the bytes are not a supported image format, and callers test for that null.
		return BitmapFactory.decodeByteArray(CommunicationFunctions.ConvertByteArray(byteArray), 0, byteArray.length);
	}

	/**
	 * When the page comes back to the foreground, a tool that was left in move mode is taken out
	 * of it and its normal background is restored, so onTouch stops dragging it and the highlight
	 * disappears.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (this.selectedTool != null) {
			this.selectedTool.setIsSelected(false);
			setToolBackgroundToDefault(selectedTool, selectedTool.getToolContainer());
		}
	}

	/**
	 * Applies the background color pin to the grid. The pin text is a hex color with or without a
	 * leading '#'; alpha is forced to opaque by the "FF" prefix.
	 */
	private IPin pinBackgroundColorSet(IPin pin) {
		if (mainGrid != null) {

			String color = pin.getValue().toString().replace("#", "");
			// Parsed as a long because "FF" plus six digits exceeds the int range; the cast keeps
			// the low 32 bits. Example: "#336699" becomes "FF336699", which parses to 4281558681
			// and casts to -13408615, opaque 0x336699.
			int i_color = (int) Long.parseLong("FF" + color, 16);
			mainGrid.setBackgroundColor(i_color);

		}
		return pin;
	}

	/**
	 * The tool id list changed, for example after adding, deleting or reordering tools, so the
	 * whole page is rebuilt through CheckPageFormat.
	 */
	private IPin pinModuleIdsChanged(IPin pin) {
		CheckPageFormat();
		return pin;
	}

	/**
	 * A rotation can change which orientation Extras.GetDisplayOrientation reports, so
	 * compatibility with the page format is checked again and the page is shown or replaced by the
	 * message.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CheckPageFormat();
	}

	/**
	 * The pin callback mechanism takes CallbackWrapper objects; these fields forward to the
	 * private handlers and are registered on the workspace connector's pins in
	 * setWorkspaceConnector. This one listens to the tool id list pin.
	 */
	private CallbackWrapper pinModuleIdsChangedWrapper = new CallbackWrapper() {

		@Override
		public IPin run(IPin pin) {
			return pinModuleIdsChanged(pin);
		}
	};

	/**
	 * Registered on the workspace background image pin; forwards to pinBackgroundImageSet, which
	 * decodes and caches the picture.
	 */
	private CallbackWrapper pinBackgroundImageSet = new CallbackWrapper() {

		@Override
		public IPin run(IPin pin) {
			return pinBackgroundImageSet(pin);
		}
	};

	/**
	 * Registered on the workspace background color pin; forwards to pinBackgroundColorSet.
	 */
	private CallbackWrapper pinBackgroundColorSet = new CallbackWrapper() {

		@Override
		public IPin run(IPin pin) {
			return pinBackgroundColorSet(pin);
		}
	};

	/**
	 * Registered on the page format pin; a new format means the page has to be checked against the
	 * current orientation again.
	 */
	private CallbackWrapper pinPageFormatChaged = new CallbackWrapper() {

		@Override
		public IPin run(IPin pin) {
			return pinPageFormatChaged(pin);
		}
	};

	/**
	 * Handles the page format pin in the same way as the tool id pin: it rebuilds the page through
	 * CheckPageFormat.
	 */
	private IPin pinPageFormatChaged(IPin pin) {
		CheckPageFormat();
		return pin;
	}

	/**
	 * If the current workspace has a modules workspace attribute the property
	 * <e>PageFormat</e> will be compared against the selected display
	 * orientation. If not both orientations are supported, the screen
	 * orientation has to be the same as the <e>PageFormat</e> specifies. If
	 * the orientations are not equal the page is not compatible. A not
	 * compatible page will not display any editable tools.
	 */
	private void CheckPageFormat() {
		if (mainGrid != null) {
			if (workspaceConnector != null) {
				// The page format pin is the one that pinPageFormatChaged listens on, and the
				// second pin is the background color pin that pinBackgroundColorSet listens on.
				IPin pin = workspaceConnector.getPin(268646401L);
				IPin bgPin = workspaceConnector.getPin(268441602L);
				// The background color is resolved before anything is removed because the
				// compatible branch sets it on the grid after clearing it; Extras.convertColorStr
				// turns the pin text into a form Color.parseColor accepts.
				String bg = bgPin.getValue().toString();
				int bgc = Color.parseColor(Extras.convertColorStr(bg));

				// Looked up while the view still sits in the grid. After the incompatible branch
				// runs removeAllViews, findViewById on the grid would no longer find it, so the
				// first successful lookup is kept in the field.
				if (backgroundImageView == null) {
					backgroundImageView = (ImageView) mainGrid.findViewById(R.id.backgroundImage);
				}

				if (pin != null) {
					// The pin holds the ordinal of a DisplayOrientation constant; for example the
					// value 0 selects the first constant declared in that enum. A number outside
					// the enum's range throws ArrayIndexOutOfBoundsException.
					DisplayOrientation format = DisplayOrientation.values()[((Number) pin.getValue()).intValue()];

					DisplayOrientation orientation = DisplayOrientation.Both;
					orientation = Extras.GetDisplayOrientation();

					// Incompatible means the page is fixed to one orientation and the device
					// currently reports a different one; a page whose format is Both is compatible
					// in either orientation.
					if (!(format == DisplayOrientation.Both) && !(format == orientation)) {
						// The grid's children, the tool views and the background image view among
						// them, are dropped and replaced by the message layout, so no tool can be
						// seen or edited.
						mainGrid.removeAllViews();
						View v = mInfalter.inflate(R.layout.activity_page_not_compatible, viewGroup, false);

						mainGrid.addView(v);

						TextView tv = (TextView) mainGrid.findViewById(R.id.textViewMessage);
						// White background and no grid listeners: long-press can no longer open
						// the add-tool dialog and touches are no longer recorded while the message
						// is shown.
						mainGrid.setBackgroundColor(Color.WHITE);
						mainGrid.setOnLongClickListener(null);
						mainGrid.setOnTouchListener(null);
						// An options dialog left open from before the rotation would act on a tool
						// that is no longer on screen, so it is closed.
						if (toolOptionsdialog != null) {
							if (toolOptionsdialog.isShowing())
								toolOptionsdialog.dismiss();
						}

						// A tool in move mode is released and its highlight removed so it is not
						// still draggable once the page is compatible again.
						if (selectedTool != null) {
							selectedTool.setIsSelected(false);
							setToolBackgroundToDefault(selectedTool, selectedTool.getToolContainer());
						}

						// The message says that the page cannot be shown in portrait (Vertical) or
						// landscape (Horizontal) and asks the user to turn the device by 90
						// degrees; for any other reported orientation the layout's own text stays.
						if (orientation == DisplayOrientation.Vertical) {
							tv.setText("Diese Seite ist im Hochformat nicht darstellbar! \nBitte das Gerät um 90 Grad drehen.");
						} else if (orientation == DisplayOrientation.Horizontal) {
							tv.setText("Diese Seite ist im Querformat nicht darstellbar! \nBitte das Gerät um 90 Grad drehen.");
						}

						// Returning here skips LoadTools and the background image, so an
						// incompatible page shows just the message.
						return;
					}

					// The background image view may still be attached to a parent; it is detached
					// first because ViewGroup.addView throws IllegalStateException for a child
					// that already has a parent.
					ViewGroup parent = (ViewGroup) backgroundImageView.getParent();
					if (parent != null) {
						parent.removeView(backgroundImageView);
					}
					mainGrid.removeView(backgroundImageView);

					// Clears the remaining children, the old tool views among them; LoadTools
					// re-adds the tool views further down, on top of the background image.
					mainGrid.removeAllViews();

					// Restores the page color and the grid listeners that the incompatible branch
					// had replaced with white and null.
					mainGrid.setBackgroundColor(bgc);
					// The background image view is added first, so as the first child it is drawn
					// beneath every tool view that LoadTools adds after it.
					mainGrid.addView(backgroundImageView);
					mainGrid.setOnLongClickListener(this);
					mainGrid.setOnTouchListener(this);
				}
				// Also reached when the page has no format pin; then the grid is not cleared, and
				// LoadTools moves each tool view out of the grid and adds it again, so existing
				// tool views are not doubled.
				LoadTools(mainGrid, workspaceConnector);
				// The picture is applied after the rebuild; because pinBackgroundImageSet caches
				// by content hash, repeated rebuilds with the same picture do not decode it again.
				pinBackgroundImageSet(workspaceConnector.getPin(268616451L));
			}
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Raw coordinates are relative to the screen and stay steady while the dragged view moves;
		// getX and getY of the view are relative to the grid.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		float tX = view.getX();
		float tY = view.getY();

		Connector moduleConnector;
		IPin xPin = null;
		IPin yPin = null;

		int toolHeight;
		int toolWidth;
		int backgroundWidth;
		int backgroundHeight;

		// A touch on the grid itself only records the position inside the grid for CreateNewTool.
		// Returning false leaves the event to the grid's normal handling, which lets its
		// long-press listener open the add-tool dialog.
		if (view instanceof RelativeLayout) {

			double x = event.getX();
			double y = event.getY();

			this.gridTouchPositionX = (int) x;
			this.gridTouchPositionY = (int) y;

			return false;
		} else {
			// Tool views carry their Connector in the tag, set by LoadTools, which gives access to
			// the tool and its position pins.
			moduleConnector = (Connector) view.getTag();

			IVisualTool visualTool = moduleConnector.getTool();

			// Tools that are not in move mode, entered through the options dialog's move button,
			// are not dragged; returning false lets their own long-press listener run.
			if (!visualTool.isSelected())
				return false;

			// Position pins of the tool. They receive the final position on ACTION_UP; during
			// ACTION_MOVE only the view is moved.
			xPin = moduleConnector.getPin(268439809L);
			yPin = moduleConnector.getPin(268440065L);

			toolWidth = view.getWidth();
			toolHeight = view.getHeight();
			backgroundWidth = mainGrid.getWidth();
			backgroundHeight = mainGrid.getHeight();

			float x = 0;
			float y = 0;

			// ACTION_MASK strips the pointer index from the action, so second-finger events fall
			// into the POINTER cases, which do nothing.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Remembers the finger-to-view offset. Example: view at x 100 and finger at raw x
				// 350 give xDelta 250; a later raw x of 400 then places the view at 150.
				this.xDelta = (int) (X - tX);
				this.yDelta = (int) (Y - tY);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				break;

			case MotionEvent.ACTION_POINTER_UP:
				break;
			// On release the clamped position goes into the pins, move mode ends, paging is
			// allowed again and the page is queued as changed.
			case MotionEvent.ACTION_UP:

				x = X - xDelta;
				y = Y - yDelta;

				// Keeps at least half the tool on the grid. Example: a 200 px wide tool on a 1000
				// px wide grid may range from x -100 to 900; the halves use int division, so an
				// odd width of 201 also gives 100.
				if (x < -(toolWidth / 2))
					x = -toolWidth / 2;

				if (x > backgroundWidth - toolWidth / 2)
					x = backgroundWidth - toolWidth / 2;

				if (y > backgroundHeight - toolHeight / 2)
					y = backgroundHeight - toolHeight / 2;

				if (y < -(toolHeight / 2))
					y = -toolHeight / 2;

				// The pins receive the position in grid pixels as float values.
				xPin.setValue(x);
				yPin.setValue(y);

				visualTool.setIsSelected(false);

				// Move mode disabled paging so that a drag did not swipe to another page; it is
				// enabled again now that the drag is over.
				WorkspaceSwitchingToolActivity.instance.setPageingEnabled(true);
				setToolBackgroundToDefault(visualTool, view);

				// unsafeChange marks unsaved work in the activity, and the pager's current primary
				// item is handed over as the page that changed.
				WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
				WorkspaceSwitchingToolActivity.instance
						.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

				break;

			// While the finger moves, only the view follows it; the bounds match those used on
			// release, so the stored position equals where the view was last drawn.
			case MotionEvent.ACTION_MOVE:
				x = X - xDelta;
				y = Y - yDelta;

				if (x < -(toolWidth / 2))
					x = -toolWidth / 2;

				if (x > backgroundWidth - toolWidth / 2)
					x = backgroundWidth - toolWidth / 2;

				if (y < -(toolHeight / 2))
					y = -toolHeight / 2;

				if (y > backgroundHeight - toolHeight / 2)
					y = backgroundHeight - toolHeight / 2;

				view.setX(x);

				view.setY(y);
				break;
			}
			// Returning true consumes the event, so while a tool is in move mode its long-press
			// listener does not open the options dialog during the drag.
			return true;
		}
	}

	/**
	 * Receives the image picker result. Request code 1000 is the one used by the image tool's
	 * choose button in fillGeneralImageToolData; other codes are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1000: {

			String selectedImagePath;
			// Works only while the properties dialog is open. selectedTool is the tool whose
			// dialog it is, and its container is cast to ImageView because only the image tool
			// starts the picker.
			if (dialogProperties.isShowing()) {
				ImageView iv = (ImageView) dialogProperties.findViewById(R.id.imageSelectedImage);
				TextView et = (TextView) dialogProperties.findViewById(R.id.editWidth);
				TextView et1 = (TextView) dialogProperties.findViewById(R.id.editHeight);
				ImageView image = (ImageView) selectedTool.getToolContainer();
				IConnector connector = selectedTool.getModuleConnector();

				// Width and height pins of the image tool, stored as percentages of the display.
				IPin pinWidth = connector.getPin(268474625L);
				IPin pinHeight = connector.getPin(268474369L);

				if (data != null) {

					// getDataString gives the picked item's URI as text. compressImage writes a
					// scaled copy and returns its file path, which the save button later turns
					// into pin data.
					selectedImagePath = data.getDataString();
					if (selectedImagePath != null) {

						this.compressedImagePath = compressImage(selectedImagePath);
						Bitmap img = BitmapFactory.decodeFile(compressedImagePath);

						// The picture's pixel size is kept in fields because the width and height
						// watchers use its aspect ratio while the user edits the fields.
						this.imgHeight = img.getHeight();
						this.imgWidth = img.getWidth();

						// Percent of the display size, rounded to whole numbers. Example: a
						// 540x480 image on a 1080x1920 display gives width 50 and height 25, shown
						// as "50.0" and "25.0" because the rounded value is printed as a double.
						int workSpaceWidth = Extras.GetDisplayResolutionWidth();
						int workSpaceHeight = Extras.GetDisplayResolutionHeight();
						double widthPercentage = Math.round((double) imgWidth / workSpaceWidth * 100);
						double heightPercentage = Math.round((double) imgHeight / workSpaceHeight * 100);

						et1.setText(String.valueOf(heightPercentage));
						et.setText(String.valueOf(widthPercentage));

						iv.setImageBitmap(img);

						// The pins receive the computed percentages at once; pressing save later
						// overwrites them with whatever the text fields then contain.
						pinWidth.setValue(widthPercentage);
						pinHeight.setValue(heightPercentage);

						// The preview is sized to the picture's pixels, not to the percentages.
						iv.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

					}
				}
				break;
			}
		}
		}

	}

	/**
	 * Downloads and decodes an image from a URL on the AsyncTask worker thread with options
	 * supplied by the caller. compressImage starts it and then waits in a loop on the finished
	 * flag rather than using onPostExecute.
	 */
	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Decoded bitmap; stays null when the download or decoding fails, or when the options only
		 * ask for bounds.
		 */
		public Bitmap img;
		/**
		 * Set at the end of doInBackground whether or not decoding succeeded, so the waiting loop
		 * in compressImage ends after a failure as well.
		 */
		public boolean finished = false;
		BitmapFactory.Options options;

		public DownloadImageTask(BitmapFactory.Options op) {
			options = op;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// Only the first parameter is used. With inJustDecodeBounds set on the options,
			// decodeStream fills outWidth and outHeight and returns null, which is how
			// compressImage reads the image size.
			String urldisplay = params[0];
			try {
				InputStream in = new URL(urldisplay).openStream();

				img = BitmapFactory.decodeStream(in, null, options);
			} catch (Exception e) {
			}
			finished = true;
			return img;
		}

	}

	/**
	 * Compresses an image with the selected <e>imageUri</e>.
	 * 
	 * @param imageUri
	 *            Path to the image to compress.
	 * @return Returns the new path of the compressed image as string.
	 */
	@SuppressWarnings("resource")
	private String compressImage(String imageUri) {

		String filePath = "";

		Bitmap scaledBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// by setting this field as true, the actual bitmap pixels are not
		// loaded in the memory. Just the bounds are loaded. If
		// you try the use the bitmap here, you will get null.
		options.inJustDecodeBounds = true;
		// hasAlpha decides the output format at the end: PNG when a transparent pixel is found,
		// WEBP otherwise.
		Bitmap bmp = null;
		boolean hasAlpha = false;
		// First pass: decode bounds only through the shared options object, so outWidth and
		// outHeight hold the full size of the picture before any scaling is chosen.
		if (imageUri.startsWith("content://")) {
			InputStream is = null;
			try {
				is = WorkspaceSwitchingToolActivity.instance.getContentResolver()
						.openInputStream(Uri.parse(imageUri));
				bmp = BitmapFactory.decodeStream(is, null, options);

			} catch (Exception e) {
				if (is != null)
					try {
						is.close();
					} catch (Exception e1) {
					}
			}
		} else if (imageUri.contains("http")) {
			// URIs containing "http" are resolved to a path and fetched by DownloadImageTask; the
			// current thread spins on the task's flag until the worker thread is done.
			filePath = this.getRealPathFromURI(imageUri);
			DownloadImageTask dl = new DownloadImageTask(options);

			dl.execute(filePath);
			while (dl.finished != true) {
				// wait for the download to finish
			}
			bmp = dl.img;
		} else {
			filePath = getRealPathFromURI(imageUri);
			bmp = BitmapFactory.decodeFile(filePath, options);
		}

		// Full picture size from the bounds pass; these two are then shrunk below to fit the
		// display.
		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;
		// width and height values are set maintaining the aspect ratio of the
		// image

		@SuppressWarnings("deprecation")
		float maxHeight = winMgr.getDefaultDisplay().getHeight();

		// The display width and height form the box the picture has to fit into.
		@SuppressWarnings("deprecation")
		float maxWidth = winMgr.getDefaultDisplay().getWidth();

		// Fits the picture into the display while keeping its aspect ratio. Example: a 4000x3000
		// picture on a 1080x1920 display has ratio 1.333, above 0.5625, so the scale is 1080/4000
		// = 0.27 and the target becomes 1080x810.
		float imgRatio = (float) actualWidth / actualHeight;
		float maxRatio = maxWidth / maxHeight;

		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			// Pictures narrower than the display's ratio are limited by height instead. Example:
			// 1000x3000 on a 1080x1920 display: ratio 0.333 is below 0.5625, scale 1920/3000 =
			// 0.64 gives 640x1920.
			if (imgRatio < maxRatio) {
				imgRatio = maxHeight / actualHeight;
				actualWidth = (int) (imgRatio * actualWidth);
				actualHeight = (int) maxHeight;
			} else if (imgRatio > maxRatio) {
				imgRatio = maxWidth / actualWidth;
				actualHeight = (int) (imgRatio * actualHeight);
				actualWidth = (int) maxWidth;
			} else {
				actualHeight = (int) maxHeight;
				actualWidth = (int) maxWidth;

			}
		}

		// setting inSampleSize value allows to load a scaled down version of
		// the original image
		options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

		// inJustDecodeBounds set to false to load the actual bitmap
		options.inJustDecodeBounds = false;

		// this options allow android to claim the bitmap memory if it runs low
		// on memory
		options.inPurgeable = true;
		// inPurgeable and inInputShareable let the decoded pixels be released and rebuilt under
		// memory pressure; the 16 KB array below is the scratch buffer the decoder uses.
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		// Second pass with inJustDecodeBounds false and the sample size set, so a reduced bitmap
		// is loaded. The source is chosen as in the first pass; for http URIs the check now tests
		// filePath, resolved in the first pass.
		try {
			if (imageUri.startsWith("content://")) {
				// load the bitmap from its path
				InputStream is = null;
				try {
					is = WorkspaceSwitchingToolActivity.instance.getContentResolver()
							.openInputStream(Uri.parse(imageUri));
					bmp = BitmapFactory.decodeStream(is, null, options);

				} catch (Exception e) {
					if (is != null)
						try {
							is.close();
						} catch (Exception e1) {
						}
				}

			} else if (filePath.contains("http")) {

				DownloadImageTask dl = new DownloadImageTask(options);
				dl.execute(filePath);

				while (dl.finished != true) {
					// wait for the download to finish
				}
				bmp = dl.img;

			} else {

				bmp = BitmapFactory.decodeFile(filePath, options);

			}
		} catch (Exception exception) {
		}
		try {
			// Target bitmap of the fitted size. ARGB_8888 keeps an alpha channel, so transparent
			// areas survive for the PNG output.
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
			// sample every 20th pixel of the first column; a fully transparent
			// pixel marks the image as having an alpha channel
			for (int i = 0; i < bmp.getHeight(); i += 20) {

				int color = bmp.getPixel(0, i);

				if ((color & 0xff000000) == 0) {
					hasAlpha = true;
					break;
				}

			}
		} catch (Exception e) {
			int aua = 0;
			aua++;
		}

		// After the second decode, options.outWidth and outHeight hold the size of the sampled
		// bitmap, so the ratios scale that bitmap up to the target. Example: a 1000x750 decode for
		// a 1080x810 target gives 1.08 for both axes.
		float ratioX = actualWidth / (float) options.outWidth;
		float ratioY = actualHeight / (float) options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		// The scale is centred on the target's middle, and the bitmap is drawn centred there. With
		// the example above it is drawn at (40, 30) and scaled by 1.08 around (540, 405), which
		// fills the 1080x810 canvas exactly.
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		// FILTER_BITMAP_FLAG smooths the picture while it is scaled.
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2,
				new Paint(Paint.FILTER_BITMAP_FLAG));

		// check the rotation of the image and display it properly
		ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);

			// EXIF orientation codes 6, 3 and 8 stand for rotations of 90, 180 and 270 degrees;
			// other codes leave the matrix as identity.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Matrix matrix = new Matrix();
			if (orientation == 6) {
				matrix.postRotate(90);
			} else if (orientation == 3) {
				matrix.postRotate(180);
			} else if (orientation == 8) {
				matrix.postRotate(270);
			}
			// Copying through the matrix produces the rotated bitmap; with an identity matrix the
			// copy is unrotated. When the EXIF data cannot be read, the IOException is ignored and
			// the unrotated bitmap is written.
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
					matrix, true);
		} catch (IOException e) {
		}

		// The output goes to a new timestamped file in a temporary folder on external storage; see
		// getFileName.
		FileOutputStream out = null;
		String filename = getFileName();
		try {
			out = new FileOutputStream(filename);

			// write the compressed bitmap at the destination specified by
			// filename.
			if (hasAlpha)
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 5, out);
			else
				scaledBitmap.compress(Bitmap.CompressFormat.WEBP, 50, out);

		} catch (Exception exception) {
		}

		// The path is returned whether or not writing succeeded; onActivityResult decodes the file
		// at this path right away.
		return filename;

	}

	/**
	 * Maps a URI string to a filesystem path. When the content resolver returns a cursor, the
	 * MediaStore DATA column of its first row is used; when it returns null, the path part of the
	 * URI itself is used.
	 */
	private String getRealPathFromURI(String contentURI) {
		String path = "";

		Uri contentUri = Uri.parse(contentURI);
		Cursor cursor = WorkspaceSwitchingToolActivity.instance.getContentResolver().query(contentUri, null, null, null,
				null);
		if (cursor == null) {
			path = contentUri.getPath();
		} else {
			cursor.moveToFirst();
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			path = cursor.getString(idx);
		}
		return path;
	}

	// generate an absolute file name for the compressed bitmap
	private String getFileName() {
		// Temporary folder for compressed pictures below the external storage directory; mkdirs
		// also creates parent folders that do not yet exist.
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), "ralretra/tmp/");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		// Files are named after the current time in milliseconds, so each compression call
		// normally writes a new file instead of replacing an older one.
		return mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis();
	}

	// calculate the dimension of the scaled down image
	private int calculateInSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// When the picture is larger than requested in either direction, the factor starts at the
		// smaller of the two rounded ratios, so the sampled bitmap stays at or near the requested
		// size on its larger side.
		if (height > requestHeight || width > requestWidth) {

			int heightRatio = Math.round((float) height / (float) requestHeight);
			int widthRatio = Math.round((float) width / (float) requestWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		// Then the factor grows until the sampled pixel count is at most twice the requested area.
		// Example: 4000x3000 to 1080x810 gives ratios of 3.70, rounded to 4; 12,000,000/16 =
		// 750,000 is below 1,749,600, so 4 is returned.
		float totalPixels = width * height;
		float totalReqPixelCap = requestWidth * requestHeight * 2;

		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelCap) {
			inSampleSize++;
		}

		// Pictures already within twice the requested area return 1, meaning no subsampling.
		return inSampleSize;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		// Inflates the page layout; the window manager, container and inflater are kept in fields
		// for compressImage and CheckPageFormat.
		this.rootView = inflater.inflate(R.layout.activity_default_workspace, container, false);
		this.winMgr = (WindowManager) WorkspaceSwitchingToolActivity.instance.getSystemService(Context.WINDOW_SERVICE);
		this.viewGroup = container;
		this.mInfalter = inflater;

		if (switchingTool != null) {
		}

		mainGrid = (RelativeLayout) rootView.findViewById(R.id.mainGrid);

		// Long-press on the empty grid opens the add-tool dialog in onLongClick; the touch
		// listener records the press position there.
		mainGrid.setOnLongClickListener(this);

		mainGrid.setOnTouchListener(this);

		// Removes children that are not ImageViews from the inflated grid, keeping the background
		// image view in place.
		ClearGrid(mainGrid);

		// A handler registered on viewCreated can set the workspace connector here, which makes
		// the block below load the tools right away.
		if (viewCreated != null) {
			viewCreated.run(this, null);
		}

		// Tools are loaded, then the page format is checked, which may clear the grid and load
		// them again; the background image is applied last.
		if (mainGrid != null && workspaceConnector != null) {
			LoadTools(mainGrid, workspaceConnector);
			CheckPageFormat();
			pinBackgroundImageSet(workspaceConnector.getPin(268616451L));
		}

		return rootView;
	}

    /**
     * Reads the tool id list from pin 2561 of the given connector as long[], Long[] or a single
     * Long, looks up each tool's connector in that connector's application, and moves the tool's
     * view into the grid with drag handling and a long-press options dialog. Ids whose connector
     * is not found, and tools without a view, are skipped; a value of another type loads nothing.
     */
    private void LoadTools(RelativeLayout mainGrid, final Connector moduleConnector)
    {
        if (mainGrid == null || moduleConnector == null) return;

        Log.d("LoadTools()", "Lade Tools neu...");

        long[] toolIds = null;

        // Pin 2561 enthält die IDs der Tools des Workspace
        if (moduleConnector.getPin(2561L).getValue()instanceof long[])
        {
            toolIds = ((long[]) moduleConnector.getPin(2561L).getValue());
        }
        else if (moduleConnector.getPin(2561L).getValue()instanceof Long[])
        {
            Long[] temp = ((Long[])moduleConnector.getPin(2561L).getValue());
            toolIds = CommunicationFunctions.ConvertLongArray(temp);
        }
        else if (moduleConnector.getPin(2561L).getValue()instanceof Long)
        {
            // A single id is stored as a Long; it is turned into a one-element array through its
            // text form.
            long id = Long.parseLong(moduleConnector.getPin(2561L).getValue().toString());
            toolIds = new long[]{id};
        }

        if (toolIds != null)
        {
            // Konnektoren der ausgewählten Applikation holen
            for (final long id : toolIds)
            {
                // finalToolIds keeps the id list as loaded; the move-to-background and delete
                // actions rebuild pin 2561 from this array.
                final Connector toolConnector = (Connector)SystemApplicationManager.GetConnectorId(moduleConnector.getAppIdentifier(), id);
                final long[] finalToolIds = toolIds;
                if (toolConnector != null)
                {
                    // WorkspaceId setzen
                    IPin pinWorkspaceId = toolConnector.getPin(255L);
                    // Pin 255 of the tool receives the id of the workspace it sits on, and the
                    // tool gets the switching tool's context before its view is fetched.
                    pinWorkspaceId.setValue(moduleConnector.getIdentifier());

                    // Tool holen und Kontext setzen
                    final IVisualTool tool = (IVisualTool)toolConnector.getTool();
                    Context t = this.switchingTool.getContext();
                    tool.setContext(t);

                    // Hole Tool-Views des Workspace Tools
                    final View view = tool.getToolContainer();

                    if (view != null)
                    {
                        // The tag links the view back to its connector; onTouch reads it to reach
                        // the tool and its position pins.
                        view.setTag(toolConnector);

                        final ViewGroup parent = (ViewGroup)view.getParent();

                        // The tool's alert connections are loaded when it is placed on the page.
                        AlertTool.loadAlertToolConnection(toolConnector);

                        // Zuerst View aus ViewGroup entfernen
                        if (parent != null)
                        {
                            parent.removeView(view);
                        }
                        // Erst dann View dem Grid hinzufügen
                        mainGrid.removeView(view);
                        mainGrid.addView(view);
                        // The tool applies its own layout now that its view is a child of the
                        // grid.
                        tool.setLayout();

                        // Listeners are replaced, so repeated LoadTools runs leave one touch
                        // listener and one long-press listener per view.
                        view.setOnTouchListener(null);
                        view.setOnTouchListener(this);

                        view.setOnLongClickListener(null);
                        // Long-pressing a tool highlights it red and opens its options dialog:
                        // move, send to background, delete, properties, reset maximum and connect.
                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                View view = v;

                                // Button tools keep their drawable and get a red tint multiplied
                                // in; other tools get a plain red background.
                                // setToolBackgroundToDefault removes either form.
                                if (tool.getToolPath().equals("evdaTor.ButtonTool")) view.getBackground().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                                else view.setBackgroundColor(Color.RED);

                                if (lastSelectedView != null)
                                {
                                    setToolBackgroundToDefault(tool, lastSelectedView);
                                    ((IVisualTool)lastSelectedView.getTag()).setIsSelected(false);

                                    WorkspaceSwitchingToolActivity.instance.setPageingEnabled(true);
                                }

                                // From Lollipop on, the dialog uses the light device-default
                                // dialog theme; older versions use the default dialog style.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                {
                                    toolOptionsdialog = new Dialog(WorkspaceSwitchingToolActivity.instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                }
                                else
                                {
                                    toolOptionsdialog = new Dialog(WorkspaceSwitchingToolActivity.instance);
                                }

                                // selectedTool records the tool this dialog is for; onResume,
                                // CheckPageFormat, onActivityResult, fillGeneralImageToolData and
                                // setupConnectionList read it.
                                selectedTool = tool;
                                toolOptionsdialog.setTitle(tool.getShowName());
                                toolOptionsdialog.setContentView(R.layout.activity_workspace_selected_tool_option_menu);

                                // Back or a tap outside the dialog only removes the highlight; the
                                // buttons below dismiss the dialog and remove or change the
                                // highlight themselves.
                                toolOptionsdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        setToolBackgroundToDefault(tool, view);
                                    }
                                });

                                toolOptionsdialog.show();

                                Button buttonSetMovable = toolOptionsdialog.findViewById(R.id.buttonSetMovable);
                                buttonSetMovable.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Move mode: the tool is marked selected so onTouch drags
                                        // it, gets a half-transparent blue tint and stops pager
                                        // swipes until the drag ends on ACTION_UP.
                                        tool.setIsSelected(true);

                                        if (tool.getToolPath().equals("evdaTor.ButtonTool")) view.getBackground().setColorFilter(Color.argb(127, 0, 0, 255), PorterDuff.Mode.MULTIPLY);
                                        else view.setBackgroundColor(Color.argb(127, 0, 0, 255));

                                        WorkspaceSwitchingToolActivity.instance.setPageingEnabled(false);

                                        toolOptionsdialog.dismiss();
                                    }
                                });

                                // Sends the tool to the background by moving its id to the front
                                // of the list. LoadTools adds views in list order after the
                                // background image, and later children of a RelativeLayout are
                                // drawn on top, so the first id lies lowest.
                                Button buttonSetToBackground = toolOptionsdialog.findViewById(R.id.buttonSetToBackground);
                                buttonSetToBackground.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toolOptionsdialog.dismiss();

                                        AlertDialog.Builder confirmDialog;

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                        {
                                            confirmDialog = new AlertDialog.Builder(WorkspaceSwitchingToolActivity.instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
                                        }
                                        else
                                        {
                                            confirmDialog = new AlertDialog.Builder(WorkspaceSwitchingToolActivity.instance);
                                        }

                                        // The confirmation asks whether the tool should really be
                                        // moved to the background; "Nein" (no) only removes the
                                        // highlight.
                                        confirmDialog.setTitle("Tool - " + tool.getShowName());
                                        confirmDialog.setMessage("Möchten Sie dieses Tool wirklich in den Hintergrund setzen?");
                                        confirmDialog.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setToolBackgroundToDefault(tool, view);
                                            }
                                        });

                                        confirmDialog.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setToolBackgroundToDefault(tool, view);

                                                // Rebuilds the list from the snapshot with the
                                                // selected id first. Example: ids [5, 7, 9] with
                                                // tool 9 selected become [9, 5, 7].
                                                ArrayList<Long> toolList = new ArrayList<>();
                                                for (long a : finalToolIds) {
                                                    toolList.add(a);
                                                }

                                                // Tool an den Anfang der Liste setzen
                                                Connector toolConnector = (Connector) tool.getModuleConnector();
                                                long selectedToolId = toolConnector.getIdentifier();
                                                // Long.valueOf makes remove drop the element equal
                                                // to the id; an int or long argument would instead
                                                // pick the remove-by-index overload.
                                                toolList.remove(Long.valueOf(selectedToolId));
                                                toolList.add(0, selectedToolId);

                                                Long[] t = new Long[toolList.size()];
                                                toolList.toArray(t);

                                                // Stored as Long[], the same form CreateNewTool
                                                // writes and LoadTools reads; the page is then
                                                // marked as changed.
                                                moduleConnector.getPin(2561L).setValue(t);
                                                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                            }
                                        });

                                        confirmDialog.show();
                                    }
                                });

                                // Connections are fetched once per long-press; the connect
                                // button's label and the preselected row in the connection list
                                // both come from this list.
                                final List<ConnectionAttributeObject> connections = SystemApplicationManager.GetAllConnectionsOfConnector(toolConnector);

                                // Delete asks for confirmation ("really delete this tool?"), then
                                // removes the tool's alert links and its connector, takes the view
                                // off the grid and drops the id from the list.
                                Button buttonDelete = toolOptionsdialog.findViewById(R.id.buttonToolDelete);
                                buttonDelete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toolOptionsdialog.dismiss();

                                        AlertDialog.Builder builder = new AlertDialog.Builder(WorkspaceSwitchingToolActivity.instance);
                                        builder.setMessage("Möchten Sie dieses Tool wirklich löschen?");

                                        builder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The connector overload of
                                                // setToolBackgroundToDefault unwraps the tool from
                                                // the connector and resets its look.
                                                setToolBackgroundToDefault(toolConnector, view);
                                            }
                                        });

                                        builder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Connector toolConnector = (Connector) tool.getModuleConnector();
                                                AlertTool.deleteAlertToolConnection(toolConnector);
                                                // The app id and tool id are narrowed to int for the
                                                // delete call.
                                                CommunicationFunctions.DeleteConnector(moduleConnector, (int)moduleConnector.getAppIdentifier(), (int)toolConnector.getIdentifier());
                                                mainGrid.removeView(view);

                                                ArrayList<Long> toolList = new ArrayList<Long>();
                                                for (long a : finalToolIds) {
                                                    toolList.add(a);
                                                }
                                                // Example: snapshot [5, 7, 9] with tool 7 deleted
                                                // gives [5, 9].
                                                long selectedToolId = toolConnector.getIdentifier();
                                                toolList.remove(Long.valueOf(selectedToolId));

                                                Long[] t = new Long[toolList.size()];
                                                toolList.toArray(t);

                                                moduleConnector.getPin(2561L).setValue(t);

                                                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                            }
                                        });

                                        builder.show();
                                    }
                                });

                                // Properties opens a tabbed dialog; the tool is matched by its
                                // tool path string, and the matching fill methods wire the
                                // General, Color and Alerts tabs.
                                Button buttonShowProperties = toolOptionsdialog.findViewById(R.id.buttonShowProperties);
                                buttonShowProperties.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toolOptionsdialog.dismiss();

                                        String toolPath = tool.getToolPath();

                                        // A tool without a tool path has no properties dialog;
                                        // only the highlight is removed.
                                        if (toolPath == null)
                                        {
                                            setToolBackgroundToDefault(tool, view);
                                        }
                                        else
                                        {
                                            // Kept in a field so onActivityResult can reach the
                                            // image fields after the picker returns, and so the
                                            // fill methods' listeners can dismiss it.
                                            dialogProperties = new RalretraDialog(WorkspaceSwitchingToolActivity.instance, R.style.AppTheme_Dialog);
                                            dialogProperties.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    setToolBackgroundToDefault(tool, view);
                                                    dialogProperties.dismiss();
                                                }
                                            });
                                            dialogProperties.setContentView(R.layout.activity_tab_dialog);

                                            // The three tab buttons swap layouts inside the
                                            // content area. Each tab inflates a fresh layout, so
                                            // changes on one tab that were not saved are discarded
                                            // when another tab is opened.
                                            final RelativeLayout layout = dialogProperties.findViewById(R.id.content);
                                            Button buttonGeneral = dialogProperties.findViewById(R.id.buttonGeneral);
                                            Button buttonColor = dialogProperties.findViewById(R.id.buttonColor);
                                            Button buttonAlerts = dialogProperties.findViewById(R.id.buttonAlerts);

                                            final LayoutInflater inflater = WorkspaceSwitchingToolActivity.instance.getLayoutInflater();

                                            // Labeltool
                                            if (toolPath.equals("brataTor.LabelTool"))
                                            {
                                                // The General layout is added now and filled at the
                                                // end of this block, so the dialog opens on the
                                                // General tab.
                                                final View mainView = inflater.inflate(R.layout.activity_label_tool_properties, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        tempConnector = new ConnectorAttributeObject(toolConnector);

                                                        final View mainView = inflater.inflate(R.layout.activity_label_tool_properties, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralLabelData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        tempConnector = new ConnectorAttributeObject(toolConnector);

                                                        final View mainView = inflater.inflate(R.layout.activity_label_tool_color, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorLabelData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        tempConnector = new ConnectorAttributeObject(toolConnector);

                                                        final View mainView = inflater.inflate(R.layout.activity_alert_tool_dialog, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillAlertToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });

                                                fillGeneralLabelData(dialogProperties, toolConnector, view);
                                            }
                                            // BarDisplayTool
                                            if (toolPath.equals("peldaRix.BarDisplayTool"))
                                            {
                                                // Bar display: same three tabs, with its own general
                                                // and color layouts and the shared alert layout.
                                                final View mainView = inflater.inflate(R.layout.activity_bar_display_setup_view, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_bar_display_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralBarDisplayToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_bar_display_color_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorBarDisplayToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_alert_tool_dialog, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillAlertToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });

                                                fillGeneralBarDisplayToolData(dialogProperties, toolConnector, view);
                                            }
                                            // BarLabelTool
                                            if (toolPath.equals("peldaRix.BarLabelTool"))
                                            {
                                                // Bar label: same tab pattern as the bar display.
                                                final View mainView = inflater.inflate(R.layout.activity_bar_label_setup_view, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_bar_label_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralBarLabelToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_bar_label_color_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorBarLabelToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_alert_tool_dialog, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillAlertToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });

                                                fillGeneralBarLabelToolData(dialogProperties, toolConnector, view);
                                            }
                                            // Circular Gauge Tool
                                            if (toolPath.equals("albeRel.CircularGaugeTool"))
                                            {
                                                // Circular gauge: same tab pattern; its alert pin is
                                                // 7233 in fillAlertToolData.
                                                final View mainView = inflater.inflate(R.layout.gauge_view_setup_view, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.gauge_view_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralCircularGaugeToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.gauge_view_color_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorCircularGaugeTool(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.activity_alert_tool_dialog, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillAlertToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });

                                                fillGeneralCircularGaugeToolData(dialogProperties, toolConnector, view);
                                            }
                                            // ImageTool
                                            if (toolPath.equals("lorviLio.ImageTool"))
                                            {
                                                // Image tool: General and Color tabs; the Alerts tab
                                                // shows a message instead of the alert list.
                                                final View mainView = inflater.inflate(R.layout.image_tool_view_setup, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.image_tool_view_setup, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralImageToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.image_tool_color_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorImageTool(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The Alerts tab shows a large text saying that
                                                        // alerts are not available for this tool.
                                                        layout.removeAllViews();

                                                        final TextView tv = new TextView(layout.getContext());
                                                        tv.setTextSize(40);
                                                        tv.setPadding(10, 10, 10, 10);
                                                        tv.setText("Alarme sind für dieses Tool nicht verfügbar.");
                                                        layout.addView(tv);
                                                    }
                                                });

                                                fillGeneralImageToolData(dialogProperties, toolConnector, view);
                                            }
                                            // ButtonTool
                                            if (toolPath.equals("evdaTor.ButtonTool"))
                                            {
                                                // Button tool: General and Color tabs; alerts are
                                                // not offered.
                                                final View mainView = inflater.inflate(R.layout.button_tool_view_setup, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.button_tool_view_setup, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralButtonToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.button_tool_color_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorButtonTool(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        layout.removeAllViews();

                                                        final TextView tv = new TextView(layout.getContext());
                                                        tv.setTextSize(40);
                                                        tv.setPadding(10, 10, 10, 10);
                                                        tv.setText("Alarme sind für dieses Tool nicht verfügbar.");
                                                        layout.addView(tv);
                                                    }
                                                });

                                                fillGeneralButtonToolData(dialogProperties, toolConnector, view);
                                            }
                                            // MemoTool
                                            if (toolPath.equals("alreDex.MemoTool"))
                                            {
                                                // Memo tool: General and Color tabs; alerts are not
                                                // offered.
                                                final View mainView = inflater.inflate(R.layout.memo_tool_view_setup, null);
                                                layout.addView(mainView);

                                                buttonGeneral.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.memo_tool_view_setup, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillGeneralMemoToolData(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonColor.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        final View mainView = inflater.inflate(R.layout.memo_tool_color_setup_view, null);
                                                        layout.removeAllViews();
                                                        layout.addView(mainView);

                                                        fillColorMemoTool(dialogProperties, toolConnector, view);
                                                    }
                                                });
                                                buttonAlerts.setOnClickListener( new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        layout.removeAllViews();

                                                        final TextView tv = new TextView(layout.getContext());
                                                        tv.setTextSize(40);
                                                        tv.setPadding(10, 10, 10, 10);
                                                        tv.setText("Alarme sind für dieses Tool nicht verfügbar.");
                                                        layout.addView(tv);
                                                    }
                                                });

                                                fillGeneralMemoToolData(dialogProperties, toolConnector, view);
                                            }

                                            // After show, the dialog window is sized to the
                                            // display width and the display height minus the
                                            // status bar height.
                                            dialogProperties.show();
                                            dialogProperties.getWindow().setLayout(Extras.GetDisplayResolution(null, true).x, Extras.GetDisplayResolution(null, true).y - Extras.getStatusHeight());
                                        }
                                    }
                                });

                                // The reset button is made visible when the tool's
                                // show-maximum-only pin holds 1; otherwise the visibility from the
                                // layout stays.
                                final Button buttonResetMaxValue = toolOptionsdialog.findViewById(R.id.buttonResetMaxValue);
                                IPin pinShowMaxValueOnly = tool.getModuleConnector().getPin(268652033L);
                                if (pinShowMaxValueOnly != null) {
                                    int maxValueOnly = ((Number) pinShowMaxValueOnly.getValue()).intValue();
                                    if (maxValueOnly == 1) buttonResetMaxValue.setVisibility(View.VISIBLE);
                                }
                                buttonResetMaxValue.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Writing 1 to the reset pin asks the tool to clear its
                                        // stored maximum; a toast then says that the tool's
                                        // maximum value was reset.
                                        IPin pinResetMaxValue = tool.getModuleConnector().getPin(268652289L);
                                        pinResetMaxValue.setValue(1);
                                        toolOptionsdialog.dismiss();
                                        setToolBackgroundToDefault(tool, view);

                                        Toast.makeText(WorkspaceSwitchingToolActivity.instance, "Der max. Wert des Tools wurde zurückgesetzt.", Toast.LENGTH_LONG).show();
                                    }
                                });

                                // Image tools get no connect button. For other tools the label
                                // reads "Verbunden mit..." (connected to) when connections exist
                                // and "Verbinden mit..." (connect to) otherwise.
                                final Button buttonSetupConnection = toolOptionsdialog.findViewById(R.id.buttonSetupConnection);
                                if (tool.getToolPath().equals("lorviLio.ImageTool"))
                                {
                                    buttonSetupConnection.setEnabled(false);
                                    buttonSetupConnection.setVisibility(View.INVISIBLE);
                                }
                                else {
                                    if (connections.size() > 0) buttonSetupConnection.setText("Verbunden mit...");
                                    else buttonSetupConnection.setText("Verbinden mit...");
                                }
                                buttonSetupConnection.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toolOptionsdialog.dismiss();
                                        // Connection dialog: a unit spinner, a filterable list of
                                        // data objects, and cancel and confirm buttons.
                                        final RalretraDialog connectionDialog = new RalretraDialog(WorkspaceSwitchingToolActivity.instance, R.style.AppTheme_Dialog);
                                        connectionDialog.setContentView(R.layout.activity_tool_connection_setup_dialog);
                                        connectionDialog.setTitle("Verbinden mit...");
                                        connectionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                setToolBackgroundToDefault(tool, view);
                                            }
                                        });

                                        final Spinner loggerTypeList = connectionDialog.findViewById(R.id.spinnerLoggerTypeList);
                                        // When OldSerialConverter has not found a unit, a spinner
                                        // lists the units from the page list; picking one switches
                                        // the converter's logger version, stores the unit title in
                                        // the switching tool's pin and builds the data list again
                                        // for that unit.
                                        if (!OldSerialConverter.instance.unitFound) {
                                            final PageItem[] array = new PageItem[PageCollectionListFragment.instance.getUnitList().size()];
                                            PageCollectionListFragment.instance.getUnitList().toArray(array);

                                            ArrayAdapter<PageItem> loggerTypeListAdapter = new ArrayAdapter<>(connectionDialog.getContext(), R.layout.connection_spinner_item, array);
                                            loggerTypeList.setAdapter(loggerTypeListAdapter);
                                            loggerTypeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                    PageItem selectedItem = array[position];
                                                    OldSerialConverter.instance.SetNewLoggerVersion(selectedItem);

                                                    IPin pinSelectedUnit = switchingTool.getModuleConnector().getPin(268443394L);
                                                    pinSelectedUnit.setValue(selectedItem.title);
                                                    setupConnectionList(connectionDialog, connections);
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {

                                                }
                                            });

                                            IPin pinSelectedUnit = switchingTool.getModuleConnector().getPin(268443394L);
                                            String selectedUnit = pinSelectedUnit.getValue().toString();

                                            // An empty stored unit falls back to "premium"; the
                                            // loop stops at the first entry whose title contains
                                            // the stored text. Example: titles ["basic", "premium
                                            // x"] with an empty stored unit give index 1.
                                            if (selectedUnit.equals("")) selectedUnit = "premium";

                                            int premiumIndex = 0;

                                            for (PageItem entry : array) {
                                                if (entry.title.contains(selectedUnit)) break;
                                                premiumIndex++;
                                            }

                                            loggerTypeList.setSelection(premiumIndex);
                                            loggerTypeList.setVisibility(View.VISIBLE);
                                        }
                                        else
                                        {
                                            // With a detected unit the spinner is hidden and the
                                            // list uses the converter's current data.
                                            loggerTypeList.setVisibility(View.GONE);
                                        }

                                        Button buttonCancel = connectionDialog.findViewById(R.id.cancelButton);
                                        Button buttonConfirm = connectionDialog.findViewById(R.id.buttonConfirm);

                                        buttonCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setToolBackgroundToDefault(tool, view);
                                                connectionDialog.dismiss();
                                            }
                                        });

                                        // Confirm removes the tool's existing connections on its
                                        // value pin first, then creates a connection with the
                                        // picked data object's pin, using the fixed values 80 and
                                        // 4096 in the call, and marks the page as changed.
                                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setToolBackgroundToDefault(tool, view);

                                                if (tool.getToolPath().equals("brataTor.LabelTool"))
                                                {
                                                    // Alte Verbindungen entfernen
                                                    IPin pinText = toolConnector.getPin(268439554L);
                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinText);
                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    // With no row picked the old connections stay
                                                    // removed and the dialog closes, so confirming
                                                    // without a choice disconnects the tool.
                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindung erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinText.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }
                                                else if (tool.getToolPath().equals("albeRel.CircularGaugeTool"))
                                                {
                                                    // Circular gauges carry their value on pin 7233
                                                    // rather than pin 268439554, the pin used by labels
                                                    // and bars.
                                                    IPin pinValue = toolConnector.getPin(7233L);
                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinValue);

                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindung erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinValue.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }
                                                else if (tool.getToolPath().equals("peldaRix.BarDisplayTool"))
                                                {
                                                    IPin pinValue = toolConnector.getPin(268439554L);
                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinValue);

                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindung erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinValue.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }
                                                else if (tool.getToolPath().equals("peldaRix.BarLabelTool"))
                                                {
                                                    IPin pinValue = toolConnector.getPin(268439554L);
                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinValue);

                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindung erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinValue.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }
                                                else if (tool.getToolPath().equals("evdaTor.ButtonTool"))
                                                {
                                                    // Button tools have two pins to connect: the event
                                                    // pin and the state pin; the connections of both are
                                                    // removed first.
                                                    IPin pinEventFired = toolConnector.getPin(268445697L);
                                                    IPin pinButtonState = toolConnector.getPin(268650496L);

                                                    List<ConnectionAttributeObject> connectionList = SystemApplicationManager.GetAllConnectionsOfPin(pinEventFired);
                                                    connectionList.addAll(SystemApplicationManager.GetAllConnectionsOfPin(pinButtonState));

                                                    for (ConnectionAttributeObject c : connectionList) {
                                                        CommunicationFunctions.DeletePinConnection(toolConnector, c);
                                                    }

                                                    SystemApplicationManager.GetAllConnectionsOfPin(pinEventFired);

                                                    if (selectedItem == null || selectedItem.PinIdentifier == -1) { connectionDialog.dismiss(); return;}

                                                    WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                                                    WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                                                    // Neue Verbindungen erstellen
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinEventFired.getIdentifier(),
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            ConnectionType.ImmediatelyAfterChange);
                                                    // The second button connection passes the picked pin
                                                    // before the tool's ids, as the other tools do; the
                                                    // call just above lists the tool's ids first and the
                                                    // picked pin last, the reverse order.
                                                    CommunicationFunctions.CreatePinConnection(
                                                            toolConnector,
                                                            80,
                                                            4096,
                                                            selectedItem.PinIdentifier,
                                                            (int)toolConnector.getAppIdentifier(),
                                                            (int)toolConnector.getIdentifier(),
                                                            (int)pinButtonState.getIdentifier(),
                                                            ConnectionType.ImmediatelyAfterChange);
                                                }

                                                setToolBackgroundToDefault(tool, view);
                                                connectionDialog.dismiss();
                                            }
                                        });

                                        // The list is built once the buttons are wired;
                                        // setupConnectionList also shows and sizes the dialog.
                                        setupConnectionList(connectionDialog, connections);
                                    }
                                });

                                // false reports the long-click as not consumed.
                                return false;
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Color tab of a button tool. Four swatches start from their pins, picker dialogs change only
     * the swatches, and save turns each swatch back into color text for its pin. The first
     * background pin is the off color and the second the on color that setToolBackgroundToDefault
     * applies to buttons.
     */
    private void fillColorButtonTool(RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        final ImageView backgroundColorField1 = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField1);
        final ImageView foregroundColorField1 = (ImageView) dialogProperties.findViewById(R.id.foregroundColorField1);
        final ImageView backgroundColorField2 = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField2);
        final ImageView foregroundColorField2 = (ImageView) dialogProperties.findViewById(R.id.foregroundColorField2);
        Button buttonBackgroundColor1 = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor1);
        Button buttonForegroundColor1 = (Button) dialogProperties.findViewById(R.id.buttonForegroundColor1);
        Button buttonBackgroundColor2 = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor2);
        Button buttonForegroundColor2 = (Button) dialogProperties.findViewById(R.id.buttonForegroundColor2);
        final IPin pinBackgroundColor1 = toolConnector.getPin(268632578L);
        final IPin pinBackgroundColor2 = toolConnector.getPin(268632834L);
        final IPin pinForegroundColor1 = toolConnector.getPin(268633346L);
        final IPin pinForegroundColor2 = toolConnector.getPin(268633602L);
        int backgroundColor1 = 0;
        int backgroundColor2 = 0;
        int foregroundColor1 = 0;
        int foregroundColor2 = 0;
        // A pin whose text Color.parseColor rejects leaves that swatch without a color background
        // and its picker starting from 0, transparent black.
        try {
            backgroundColor1 = Color.parseColor(pinBackgroundColor1.getValue().toString());
            backgroundColorField1.setBackgroundColor(backgroundColor1);
        } catch (Exception e) {
        }
        try {
            foregroundColor1 = Color.parseColor(pinForegroundColor1.getValue().toString());
            foregroundColorField1.setBackgroundColor(foregroundColor1);
        } catch (Exception e2) {
        }
        try {
            backgroundColor2 = Color.parseColor(pinBackgroundColor2.getValue().toString());
            backgroundColorField2.setBackgroundColor(backgroundColor2);
        } catch (Exception e3) {
        }
        try {
            foregroundColor2 = Color.parseColor(pinForegroundColor2.getValue().toString());
            foregroundColorField2.setBackgroundColor(foregroundColor2);
        } catch (Exception e4) {
        }
        // Final copies for the listeners. They hold the pin colors, so a picker reopened in this
        // dialog starts from the stored color, not from the one picked a moment ago.
        final int backgroundColorFinal1 = backgroundColor1;
        final int foregroundColorFinal1 = foregroundColor1;
        final int backgroundColorFinal2 = backgroundColor2;
        final int foregroundColorFinal2 = foregroundColor2;
        buttonBackgroundColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the picker; confirm copies the picked color onto the swatch. Pins
                // change only when the tab's save button is pressed.
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal1);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        int chosenColor = colorDialog.getSelectedColor();
                        backgroundColorField1.setBackgroundColor(chosenColor);
                        colorDialog.dismiss();
                    }
                });
                colorDialog.show();
            }
        });
        buttonForegroundColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(foregroundColorFinal1);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        int chosenColor = colorDialog.getSelectedColor();
                        foregroundColorField1.setBackgroundColor(chosenColor);
                        colorDialog.dismiss();
                    }
                });
                colorDialog.show();
            }
        });
        buttonBackgroundColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal2);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        int chosenColor = colorDialog.getSelectedColor();
                        backgroundColorField2.setBackgroundColor(chosenColor);
                        colorDialog.dismiss();
                    }
                });
                colorDialog.show();
            }
        });
        buttonForegroundColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(foregroundColorFinal2);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        int chosenColor = colorDialog.getSelectedColor();
                        foregroundColorField2.setBackgroundColor(chosenColor);
                        colorDialog.dismiss();
                    }
                });
                colorDialog.show();
            }
        });
        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A field without a color background throws here and leaves its pin unchanged
                try {
                    ColorDrawable colorDrawable = (ColorDrawable) backgroundColorField1.getBackground();
                    int backgroundColor = colorDrawable.getColor();
                    // Integer.toHexString gives the ARGB digits without padding, for example
                    // 0xFF336699 becomes "ff336699"; Extras.convertColorStr then produces the
                    // stored color text.
                    String backgroundColorStr = Extras.convertColorStr(Integer.toHexString(backgroundColor));
                    pinBackgroundColor1.setValue(backgroundColorStr);
                } catch (Exception e) {
                }
                try {
                    ColorDrawable colorDrawable2 = (ColorDrawable) foregroundColorField1.getBackground();
                    int foregroundColor = colorDrawable2.getColor();
                    String foregroundColorStr = Extras.convertColorStr(Integer.toHexString(foregroundColor));
                    pinForegroundColor1.setValue(foregroundColorStr);
                } catch (Exception e2) {
                }
                try {
                    ColorDrawable colorDrawable3 = (ColorDrawable) backgroundColorField2.getBackground();
                    int backgroundColor2 = colorDrawable3.getColor();
                    String backgroundColorStr2 = Extras.convertColorStr(Integer.toHexString(backgroundColor2));
                    pinBackgroundColor2.setValue(backgroundColorStr2);
                } catch (Exception e3) {
                }
                try {
                    ColorDrawable colorDrawable4 = (ColorDrawable) foregroundColorField2.getBackground();
                    int foregroundColor2 = colorDrawable4.getColor();
                    String foregroundColorStr2 = Extras.convertColorStr(Integer.toHexString(foregroundColor2));
                    pinForegroundColor2.setValue(foregroundColorStr2);
                } catch (Exception e4) {
                }
                // Marks unsaved changes and queues the pager's current page for saving, then
                // removes the highlight and closes the dialog.
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
    }

    /**
     * General tab of a button tool: width and position as two-decimal numbers, font size, the two
     * state texts and the click value. Save parses each field, puts 0 in place of text that does
     * not parse, applies no range limits, and writes every pin.
     */
    private void fillGeneralButtonToolData(RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        final TextView textWidth = (TextView) dialogProperties.findViewById(R.id.editWidth);
        final TextView textPercentageX = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageX);
        final TextView textPercentageY = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageY);
        final TextView textClickValue = (TextView) dialogProperties.findViewById(R.id.editClickValue);
        final TextView textFontSize = (TextView) dialogProperties.findViewById(R.id.editFontSize);
        final TextView textButtonText0 = (TextView) dialogProperties.findViewById(R.id.editButtonText0);
        final TextView textButtonText1 = (TextView) dialogProperties.findViewById(R.id.editButtonText1);
        final IPin pinWidth = toolConnector.getPin(268474625L);
        final IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        final IPin pinPositionYPercentage = toolConnector.getPin(268474113L);
        final IPin pinButtonText0 = toolConnector.getPin(268649987L);
        final IPin pinButtonText1 = toolConnector.getPin(268650243L);
        final IPin pinClickValue = toolConnector.getPin(7200L);
        final IPin pinFontSize = toolConnector.getPin(268440577L);
        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);
        // Locale.ENGLISH forces a dot as decimal separator so the text parses back on save.
        // Example: 12.5 is shown as "12.50".
        double xPercentage = Double.parseDouble(pinPositionXPercentage.getValue().toString());
        textPercentageX.setText(String.format(Locale.ENGLISH, "%.2f", Double.valueOf(xPercentage)));
        double yPercentage = Double.parseDouble(pinPositionYPercentage.getValue().toString());
        textPercentageY.setText(String.format(Locale.ENGLISH, "%.2f", Double.valueOf(yPercentage)));
        double width = Double.parseDouble(pinWidth.getValue().toString());
        textWidth.setText(String.format(Locale.ENGLISH, "%.2f", Double.valueOf(width)));
        textFontSize.setText(pinFontSize.getValue().toString());
        // Pins store line breaks as ";;"
        String textButton0 = pinButtonText0.getValue().toString().replace(";;", "\n");
        textButtonText0.setText(textButton0);
        String textButton1 = pinButtonText1.getValue().toString().replace(";;", "\n");
        textButtonText1.setText(textButton1);
        textClickValue.setText(pinClickValue.getValue().toString());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults used when a field does not parse; the values are written without the
                // clamping done by the bar and gauge tabs.
                float newWidth = 0.0f;
                double newPositionXPercentage = 0.0d;
                double newPositionYPercentage = 0.0d;
                int newButtonValue = 0;
                int newFontSize = 0;
                try {
                    newWidth = Float.parseFloat(textWidth.getText().toString());
                } catch (Exception e) {
                }
                try {
                    newPositionXPercentage = Double.parseDouble(textPercentageX.getText().toString());
                } catch (Exception e2) {
                }
                try {
                    newPositionYPercentage = Double.parseDouble(textPercentageY.getText().toString());
                } catch (Exception e3) {
                }
                try {
                    newButtonValue = Integer.parseInt(textClickValue.getText().toString());
                } catch (Exception e4) {
                }
                try {
                    newFontSize = Integer.parseInt(textFontSize.getText().toString());
                } catch (Exception e5) {
                }
                pinWidth.setValue(newWidth);
                pinPositionXPercentage.setValue(newPositionXPercentage);
                pinPositionYPercentage.setValue(newPositionYPercentage);
                // Line breaks go back to ";;" for storage. Example: "On\nNow" is stored as
                // "On;;Now".
                String changedButtonText0 = textButtonText0.getText().toString().replace("\n", ";;");
                pinButtonText0.setValue(changedButtonText0);
                String changedButtonText1 = textButtonText1.getText().toString().replace("\n", ";;");
                pinButtonText1.setValue(changedButtonText1);
                pinClickValue.setValue(newButtonValue);
                pinFontSize.setValue(newFontSize);
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                dialogProperties.dismiss();
            }
        });
    }

    /**
     * Color tab of an image tool with one swatch for the background color pin, the same pin
     * setToolBackgroundToDefault reads for image tools.
     */
    private void fillColorImageTool(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        final ImageView backgroundColorField = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField);
        Button buttonBackgroundColor = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor);
        final IPin pinBackgroundColor = toolConnector.getPin(268441602L);
        int backgroundColor = 0;
        try {
            backgroundColor = Color.parseColor(pinBackgroundColor.getValue().toString());
            backgroundColorField.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
        // Final copy of the stored color used as the picker's start color.
        final int backgroundColor2 = backgroundColor;
        buttonBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColor2);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        int chosenColor = colorDialog.getSelectedColor();
                        backgroundColorField.setBackgroundColor(chosenColor);
                        colorDialog.dismiss();
                    }
                });
                colorDialog.show();
            }
        });
        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A swatch without a ColorDrawable background throws inside the try, and the pin
                // keeps its old value.
                try {
                    ColorDrawable colorDrawable = (ColorDrawable) backgroundColorField.getBackground();
                    int backgroundColor3 = colorDrawable.getColor();
                    String backgroundColorStr = Extras.convertColorStr(Integer.toHexString(backgroundColor3));
                    pinBackgroundColor.setValue(backgroundColorStr);
                } catch (Exception e) {
                }
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
    }

    /**
     * General tab of an image tool: size and position in percent of the display, a preview, a
     * scale type, an aspect-ratio lock and image choose and remove buttons. Image state lives in
     * the fields img, imgData, imgWidth, imgHeight and compressedImagePath, which onActivityResult
     * and the watchers share with this method.
     */
    private void fillGeneralImageToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        final TextView textHeight = (TextView) dialogProperties.findViewById(R.id.editHeight);
        final TextView textWidth = (TextView) dialogProperties.findViewById(R.id.editWidth);
        final TextView textPercentageX = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageX);
        final TextView textPercentageY = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageY);

        final CheckBox checkBoxAspectRatio = (CheckBox) dialogProperties.findViewById(R.id.checkBoxAspectRatio);
        final RadioButton radioButtonStreched = (RadioButton) dialogProperties.findViewById(R.id.radioButtonStreched);
        final RadioButton radioButtonCenter = (RadioButton) dialogProperties.findViewById(R.id.radioButtonCenter);
        Button buttonChooseImage = (Button) dialogProperties.findViewById(R.id.buttonChooseImage);
        Button buttonRemoveImage = (Button) dialogProperties.findViewById(R.id.buttonRemoveImage);

        final IPin pinWidth = toolConnector.getPin(268474625L);
        final IPin pinHeight = toolConnector.getPin(268474369L);
        final IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        final IPin pinPositionYPercentage = toolConnector.getPin(268474113L);

        final IPin pinBackgroundImage = toolConnector.getPin(268616451L);
        // Pins for the picture's pixel width and height, filled from imgWidth and imgHeight once
        // an image is known.
        final IPin pinOriginalImageWidth = toolConnector.getPin(268646913L);
        final IPin pinOriginalImageHeight = toolConnector.getPin(268647169L);
        final IPin pinImageScaleType = toolConnector.getPin(268646656L);

        final ImageView selectedImageView = (ImageView) dialogProperties.findViewById(R.id.imageSelectedImage);

        // The preview starts at the on-screen pixel size of the selected tool's view.
        ImageView tool = (ImageView) selectedTool.getToolContainer();
        final int width = tool.getWidth();
        final int height = tool.getHeight();
        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        // Scale type values are ordinals of ImageView.ScaleType: values()[1] is FIT_XY and
        // values()[3] is FIT_CENTER. Other values leave the preview's scale type and the radio
        // buttons as they are.
        int imageScaleType = ((Number) pinImageScaleType.getValue()).intValue();

        // 1 = stretched, 3 = centered, -1 = not set (shown as stretched)
        switch (imageScaleType) {
            case 1:
                selectedImageView.setScaleType(ImageView.ScaleType.values()[1]);
                radioButtonStreched.setChecked(true);
                break;

            case 3:
                selectedImageView.setScaleType(ImageView.ScaleType.values()[3]);
                radioButtonCenter.setChecked(true);
                break;

            case -1:
                selectedImageView.setScaleType(ImageView.ScaleType.values()[1]);
                radioButtonStreched.setChecked(true);
                break;

            default:
                break;
        }

        // Switching the radio buttons changes the preview's scale type at once; the pin changes on
        // save.
        radioButtonStreched.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    selectedImageView.setScaleType(ImageView.ScaleType.values()[1]);
                }
            }
        });

        radioButtonCenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    selectedImageView.setScaleType(ImageView.ScaleType.values()[3]);
                }
            }
        });

        // The width and height watchers act when their own field has focus, so setText on the
        // other field from inside a watcher does not start a loop between them.
        TextWatcher twWidth = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (textWidth.isFocused()) {
                    String txtWidthStr = textWidth.getText().toString();
                    String txtHeightStr = textHeight.getText().toString();

                    // Aspect ratio of the picture in pixels. With no image both sizes are 0, the
                    // ratio is NaN, Math.round gives 0 and the linked field shows 0.0.
                    double ratio = (double) imgWidth / (double) imgHeight;
                    float heightPercentage;
                    float widthPercentage;
                    try {
                        heightPercentage = Float.parseFloat(txtHeightStr);
                        widthPercentage = Float.parseFloat(txtWidthStr);
                    } catch (Exception ex) {
                        return;
                    }

                    if (checkBoxAspectRatio.isChecked()) {
                        // Linked height in percent is the width percent divided by the pixel
                        // ratio, rounded. Example: a 400x200 picture (ratio 2) with width 50 gives
                        // height 25.
                        double h = Math.round(widthPercentage / ratio);
                        int workspaceHeight = Extras.GetDisplayResolutionHeight();
                        int workspaceWidth = Extras.GetDisplayResolutionWidth();

                        // Both values are capped at 100 before the preview is sized; the width cap
                        // applies after the height was derived from the typed width.
                        if (widthPercentage > 100) {
                            widthPercentage = 100;
                        }
                        if (h > 100) {
                            h = 100;
                        }

                        textHeight.setText(String.valueOf(h));

                        // The preview size in pixels is the percentage of the display size.
                        // Example: 25 percent of a 1920 px high display is 480 px.
                        float height = (float) ((workspaceHeight / (double) 100) * h);
                        float width = (float) ((workspaceWidth / (double) 100) * widthPercentage);
                        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));

                    } else {
                        // Without the lock, each axis uses its own percentage, capped at 100.
                        int workspaceHeight = Extras.GetDisplayResolutionHeight();
                        int workspaceWidth = Extras.GetDisplayResolutionWidth();

                        if (heightPercentage > 100) {
                            heightPercentage = 100;
                        }
                        if (widthPercentage > 100) {
                            widthPercentage = 100;
                        }

                        float height = (float) ((workspaceHeight / (double) 100) * heightPercentage);
                        float width = (float) ((workspaceWidth / (double) 100) * widthPercentage);
                        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        TextWatcher twHeight = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (textHeight.isFocused()) {
                    String txtWidthStr = textWidth.getText().toString();
                    String txtHeightStr = textHeight.getText().toString();

                    double ratio = (double) imgWidth / (double) imgHeight;
                    float heightPercentage;
                    float widthPercentage;
                    try {
                        heightPercentage = Float.parseFloat(txtHeightStr);
                        widthPercentage = Float.parseFloat(txtWidthStr);
                    } catch (Exception ex) {
                        return;
                    }

                    if (checkBoxAspectRatio.isChecked()) {
                        // Height-driven counterpart: linked width is the height percent times the
                        // pixel ratio, rounded. Example: ratio 2 and height 25 give width 50.
                        double w = Math.round(heightPercentage * ratio);

                        int workspaceHeight = Extras.GetDisplayResolutionHeight();
                        int workspaceWidth = Extras.GetDisplayResolutionWidth();

                        if (heightPercentage > 100) {
                            heightPercentage = 100;
                        }
                        if (w > 100) {
                            w = 100;
                        }

                        textWidth.setText(String.valueOf(w));

                        float height = (float) ((workspaceHeight / (double) 100) * heightPercentage);
                        float width = (float) ((workspaceWidth / (double) 100) * w);
                        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));

                    } else {
                        int workspaceHeight = Extras.GetDisplayResolutionHeight();
                        int workspaceWidth = Extras.GetDisplayResolutionWidth();

                        if (heightPercentage > 100) {
                            heightPercentage = 100;
                        }
                        if (widthPercentage > 100) {
                            widthPercentage = 100;
                        }

                        float height = (float) ((workspaceHeight / (double) 100) * heightPercentage);
                        float width = (float) ((workspaceWidth / (double) 100) * widthPercentage);
                        selectedImageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(height)));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        textHeight.addTextChangedListener(twHeight);
        textWidth.addTextChangedListener(twWidth);

        // An image already stored as Integer[] is decoded through Extras.readImage to fill the
        // preview, the ratio and imgData; compressedImagePath is cleared so save keeps these data
        // unless a new picture is chosen.
        if (pinBackgroundImage.getValue() instanceof Integer[]) {
            imgData = (Integer[]) pinBackgroundImage.getValue();
            img = Extras.readImage(imgData);

            if (img != null) {
                imgWidth = img.getWidth();
                imgHeight = img.getHeight();

                selectedImageView.setImageBitmap(img);
                compressedImagePath = null;
            }
        }
        if(imgWidth > 0 && imgHeight > 0){
            pinOriginalImageHeight.setValue(imgHeight);
            pinOriginalImageWidth.setValue(imgWidth);
        }

        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);

        // Back and outside taps are disabled, so the dialog closes through cancel or save, which
        // both restore the tool's look.
        dialogProperties.setCancelable(false);

        buttonChooseImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                // The result comes back in onActivityResult with request code 1000.
                startActivityForResult(photoPickerIntent, 1000);
            }
        });

        // Remove clears the preview and the image state; with img null and no path, save writes 0
        // to the image pin.
        buttonRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageView.setImageBitmap(null);
                imgHeight = 0;
                imgWidth = 0;
                compressedImagePath = null;
                img = null;
                imgData = null;
            }
        });

        // Fields are filled after the watchers are attached. The watchers act on the focused
        // field, so these calls leave the preview size unchanged unless one of these fields holds
        // focus.
        textHeight.setText(pinHeight.getValue().toString());
        textWidth.setText(pinWidth.getValue().toString());
        textPercentageX.setText(pinPositionXPercentage.getValue().toString());
        textPercentageY.setText(pinPositionYPercentage.getValue().toString());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that does not parse becomes 0; the scale type defaults to 1, stretched,
                // when neither radio button is checked.
                double width = 0, height = 0, xPositionPercentage = 0, yPositionPercentage = 0;
                int imageScaleType = 1;

                try {
                    width = Double.parseDouble(textWidth.getText().toString());
                } catch (Exception ex) { }

                try {
                    height = Double.parseDouble(textHeight.getText().toString());
                } catch (Exception ex) { }

                try {
                    xPositionPercentage = Double.parseDouble(textPercentageX.getText().toString());
                } catch (Exception ex) { }

                try {
                    yPositionPercentage = Double.parseDouble(textPercentageY.getText().toString());
                } catch (Exception ex) { }

                if(radioButtonStreched.isChecked()){
                    imageScaleType = 1;
                }
                else if(radioButtonCenter.isChecked()) {
                    imageScaleType = 3;
                }

                pinHeight.setValue(height);
                pinWidth.setValue(width);
                pinPositionXPercentage.setValue(xPositionPercentage);
                pinPositionYPercentage.setValue(yPositionPercentage);
                pinImageScaleType.setValue(imageScaleType);

                // Image choice on save: a newly picked and compressed file first, then the picture
                // loaded from the pin, otherwise 0 to clear it.
                if (compressedImagePath != null) {
                    File imgFile = new File(compressedImagePath);
                    Integer[] data = createBytesFromImage(imgFile);
                    pinBackgroundImage.setValue(data);

                } else if (img != null) {
                    pinBackgroundImage.setValue(imgData);

                } else {
                    pinBackgroundImage.setValue(0);
                }

                setToolBackgroundToDefault(toolConnector, view);
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                dialogProperties.dismiss();

            }
        });
    }

    // Packs the file's bytes big-endian into ints, four bytes per int
    private Integer[] createBytesFromImage(File imgFile) {

        if (imgFile == null) {
            return null;
        }

        // The buffer has the file's length, and a single read call fills it; an empty file gives
        // an empty result array.
        byte[] byteBuffer = new byte[(int) imgFile.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(imgFile);
            in.read(byteBuffer);
        } catch (Exception ex) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }

        // i is the byte's place in the current group of four, c counts bytes read so far, and v
        // collects the current int.
        int i = 0, v = 0, c = 0;
        List<Integer> listData = new ArrayList<>();

        for (byte b : byteBuffer) {
            c++;
            if (i == 3) {
                // Java masks int shift distances to their low five bits, so 32, 40, 48 and 56 act
                // as 0, 8, 16 and 24. Example: bytes 12 34 56 78 (hex) give 0x12345678.
                v |= (b & 0xFF) << 32;
            } else if (i == 2) {
                v |= (b & 0xFF) << 40;
            } else if (i == 1) {
                v |= (b & 0xFF) << 48;
            } else if (i == 0) {
                v |= (b & 0xFF) << 56;
            }

            // A final partial group is flushed with its bytes at the high end. Example: five bytes
            // 01 02 03 04 05 give 0x01020304 and 0x05000000.
            if (i == 3 || c == byteBuffer.length) {
                listData.add(v);
                v = 0;
                i = 0;
            } else {
                i++;
            }
        }

        Integer[] dataArray = new Integer[listData.size()];
        listData.toArray(dataArray);
        return dataArray;
    }

    /**
     * Color tab of a memo tool with one swatch for pin 268632578, the pin
     * setToolBackgroundToDefault reads for memo tools.
     */
    private void fillColorMemoTool(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {

        final ImageView backgroundColorField = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField);
        Button buttonBackgroundColor = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor);
        final IPin pinBackgroundColor = toolConnector.getPin(268632578L);

        int backgroundColor = 0;

        try {
            backgroundColor = Color.parseColor(pinBackgroundColor.getValue().toString());
            backgroundColorField.setBackgroundColor(backgroundColor);

        } catch (Exception e) {
        }
        // Set again outside the try, so a parse failure still leaves a ColorDrawable holding 0
        // that save can read back.
        backgroundColorField.setBackgroundColor(backgroundColor);

        final int backgroundColorStatic = backgroundColor;

        buttonBackgroundColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker starts from the stored color; confirm copies the chosen color onto
                // the swatch.
                final ColorPickerDialog colorDialog = new ColorPickerDialog((WorkspaceSwitchingToolActivity.instance));
                colorDialog.setColor(backgroundColorStatic);

                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        backgroundColorField.setBackgroundColor(selectedColor);

                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The swatch color is converted to text and stored; the page is then marked as
                // changed.
                try {
                    int lowRangeColor_i = ((ColorDrawable) backgroundColorField.getBackground()).getColor();
                    String backgroundColorStr = Extras.convertColorStr(Integer.toHexString(lowRangeColor_i));
                    pinBackgroundColor.setValue(backgroundColorStr);

                } catch (Exception e) {
                }

                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;

                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();

            }
        });
    }

    /**
     * General tab of a memo tool: size, position, web link, HTML text, plain text and font size.
     * The text pins use a single blank for an empty value, which the dialog shows as an empty
     * field.
     */
    private void fillGeneralMemoToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {
        TextView
                textHeight = (TextView) dialogProperties.findViewById(R.id.editHeight),
                textWidth = (TextView) dialogProperties.findViewById(R.id.editWidth),
                textPercentageX = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageX),
                textPercentageY = (TextView) dialogProperties.findViewById(R.id.editPositionPercentageY),
                textWebsiteLink = (TextView) dialogProperties.findViewById(R.id.editWebsiteLink),
                textHtmlText = (TextView) dialogProperties.findViewById(R.id.editHtmlText),
                textOnlyText = (TextView) dialogProperties.findViewById(R.id.editOnlyText),
                textFontSize = (TextView) dialogProperties.findViewById(R.id.editFontSize);
        IPin
                pinWidth = toolConnector.getPin(268474625L),
                pinHeight = toolConnector.getPin(268474369L),
                pinPositionXPercentage = toolConnector.getPin(268473857L),
                pinPositionYPercentage = toolConnector.getPin(268474113L),
                pinWebsiteLink = toolConnector.getPin(268644866L),
                pinHtmlText = toolConnector.getPin(268645378L),
                pinOnlyText = toolConnector.getPin(268439554L),
                pinFontSize = toolConnector.getPin(268440577L);
        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton),
                saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);
        String
                webLink = pinWebsiteLink.getValue().toString(),
                htmlText = pinHtmlText.getValue().toString(),
                onlyText = pinOnlyText.getValue().toString();
        // Plain text may be stored as a String[] of lines; Extras.multilineArrayToString joins it
        // for editing.
        if (pinOnlyText.getValue() instanceof String[]) {
            onlyText = Extras.multilineArrayToString(pinOnlyText.getValue());
        }
        // a single blank stands for an empty value in the pins
        if (webLink.equals(" "))webLink = "";
        if (htmlText.equals(" "))htmlText = "";
        if (onlyText.equals(" "))onlyText = "";
        textHtmlText.setText(htmlText);
        textOnlyText.setText(onlyText);
        textHeight.setText(pinHeight.getValue().toString());
        textWidth.setText(pinWidth.getValue().toString());
        textPercentageX.setText(pinPositionXPercentage.getValue().toString());
        textPercentageY.setText(pinPositionYPercentage.getValue().toString());
        textWebsiteLink.setText(webLink);
        textFontSize.setText(pinFontSize.getValue().toString());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }// click cancel
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double
                        width = 0,
                        height = 0,
                        positionPercentageX = 0,
                        positionPercentageY = 0;
                // Unparsed sizes and positions become 0; the font size falls back to 12.
                int fontSize = 12;
                try {
                    width = Double.parseDouble(textWidth.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    height = Double.parseDouble(textHeight.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    positionPercentageX = Double.parseDouble(textPercentageX.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    positionPercentageY = Double.parseDouble(textPercentageY.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    fontSize = Integer.parseInt(textFontSize.getText().toString());
                } catch (Exception ex) {
                }
                pinHeight.setValue(height);
                pinWidth.setValue(width);
                pinPositionXPercentage.setValue(positionPercentageX);
                pinPositionYPercentage.setValue(positionPercentageY);
                String
                        htmlText = textHtmlText.getText().toString(),
                        onlyText = textOnlyText.getText().toString(),
                        webLink = textWebsiteLink.getText().toString();
                // Empty text is stored as a single blank, matching what the dialog turns back into
                // empty fields on the next open.
                if (htmlText.isEmpty()) htmlText = " ";
                if (onlyText.isEmpty()) onlyText = " ";
                if (webLink.isEmpty()) webLink = " ";
                // Font size is kept within 6 to 100. Example: 3 is stored as 6 and 250 as 100.
                if (fontSize < 6) fontSize = 6;
                if (fontSize > 100) fontSize = 100;
                pinHtmlText.setValue(htmlText);
                pinOnlyText.setValue(onlyText);
                pinWebsiteLink.setValue(webLink);
                pinFontSize.setValue(fontSize);
                DefaultWorkspaceFragment.this.setToolBackgroundToDefault(toolConnector, view);
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                dialogProperties.dismiss();
            }// click save
        });
    }

    /**
     * Fills the connection dialog's list with data objects from OldSerialConverter, sender objects
     * for button tools and otherwise the list requested with true, drops those hidden from the
     * GUI, sorts them and checks one row: the tool's first existing connection source, or the row
     * the user tapped. Filtering by the search text re-applies the check.
     */
    private void setupConnectionList(final android.app.Dialog connectionDialog, final List<ConnectionAttributeObject> connections) {
        List<DataObject> dataObjectsList = null;
        if (selectedTool.getToolPath().equals("evdaTor.ButtonTool")) {
            dataObjectsList = new ArrayList<>(OldSerialConverter.instance.GetDataObjectListSender());
        } else {
            dataObjectsList = new ArrayList<>(OldSerialConverter.instance.GetDataObjectList(true));
        }
        final ListView listView = (ListView) connectionDialog.findViewById(R.id.listView);
        final TextView editTextFilter = (TextView) connectionDialog.findViewById(R.id.editSearchText);
        // Removal by index inside the loop: i steps back after a removal so the element that moved
        // into slot i is also checked.
        for (int i = 0; i < dataObjectsList.size(); i++) {
            if (dataObjectsList.get(i).ShowInGUI == false) {
                dataObjectsList.remove(i);
                i--;
            }
        }
        final FilteredArrayAdapter aa = new FilteredArrayAdapter(WorkspaceSwitchingToolActivity.instance.getApplicationContext(), R.layout.activity_ralretra_simple_list_item, dataObjectsList);
        // The adapter passes itself as the comparator, so the order comes from
        // FilteredArrayAdapter's compare.
        aa.sort(aa);
        // The previous choice is forgotten each time the list is built, for example after a unit
        // change in the spinner.
        selectedConnectionItemId = -1;
        selectedItem = null;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                DataObject obj = (DataObject) listView.getItemAtPosition(position);
                // The pin id drives the check mark after filtering; the object itself is what the
                // confirm button connects.
                selectedConnectionItemId = obj.PinIdentifier;
                selectedItem = (DataObject) a.getAdapter().getItem(position);
            }
        });
        editTextFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Filtering runs asynchronously; the listener runs once results are ready and
                // checks the matching row again, since row positions change with the filter.
                if (aa != null) {
                    if (connections.size() > 0) {
                        aa.getFilter().filter(cs, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int i) {
                                ConnectionAttributeObject attr = connections.get(0);
                                // Until the user taps another row, the existing connection's
                                // source pin stays checked; a tapped row replaces it.
                                if (selectedConnectionItemId <= 0 || selectedConnectionItemId == attr.SourcePinId) {
                                    for (int j = 0; j < aa.getCount(); j++) {
                                        DataObject obj = (DataObject) aa.getItem(j);
                                        if (obj.PinIdentifier == attr.SourcePinId) {
                                            listView.setAdapter(aa);
                                            listView.setItemChecked(j, true);
                                        } else {
                                            listView.setItemChecked(j, false);
                                        }
                                    }
                                } else {
                                    for (int j = 0; j < aa.getCount(); j++) {
                                        DataObject obj = (DataObject) aa.getItem(j);
                                        if (obj.PinIdentifier == selectedConnectionItemId) {
                                            listView.setAdapter(aa);
                                            listView.setItemChecked(j, true);
                                        } else {
                                            listView.setItemChecked(j, false);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        // Without existing connections, the row tapped by the user is the one kept
                        // checked.
                        aa.getFilter().filter(cs, new Filter.FilterListener() {
                            @Override
                            public void onFilterComplete(int i) {
                                for (int j = 0; j < aa.getCount(); j++) {
                                    DataObject obj = (DataObject) aa.getItem(j);
                                    if (obj.PinIdentifier == selectedConnectionItemId) {
                                        listView.setAdapter(aa);
                                        listView.setItemChecked(j, true);
                                    } else {
                                        listView.setItemChecked(j, false);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable cs) {
            }
        });
        listView.setTextFilterEnabled(true);
        listView.setAdapter(aa);
        connectionDialog.show();
        // The dialog window is sized to the display width and the display height minus the status
        // bar height.
        connectionDialog.getWindow().setLayout(Extras.GetDisplayResolution(null, true).x, Extras.GetDisplayResolution(null, true).y - (Extras.getStatusHeight()));
        listView.deferNotifyDataSetChanged();
        // Initial check mark, chosen by the same rule as in the filter callback.
        if (connections.size() > 0) {
            ConnectionAttributeObject attr = connections.get(0);
            if (selectedConnectionItemId <= 0 || selectedConnectionItemId == attr.SourcePinId) {
                for (int j = 0; j < aa.getCount(); j++) {
                    DataObject obj = (DataObject) aa.getItem(j);
                    if (obj.PinIdentifier == attr.SourcePinId) {
                        listView.setAdapter(aa);
                        listView.setItemChecked(j, true);
                    } else {
                        listView.setItemChecked(j, false);
                    }
                }
            } else {
                for (int j = 0; j < aa.getCount(); j++) {
                    DataObject obj = (DataObject) aa.getItem(j);
                    if (obj.PinIdentifier == selectedConnectionItemId) {
                        listView.setAdapter(aa);
                        listView.setItemChecked(j, true);
                    } else {
                        listView.setItemChecked(j, false);
                    }
                }
            }
        } else {
            listView.setAdapter(aa);
        }
    }

    /**
     * Overload for callers holding a connector: gets the tool from it and delegates; a null view
     * does nothing.
     */
    private void setToolBackgroundToDefault(IConnector connector, View view) {
        if (view != null) {
            Connector toolConnector = (Connector) connector;
            IVisualTool tool = toolConnector.getTool();
            setToolBackgroundToDefault(tool, view);
        }
    }

    /**
     * Restores the look of a tool that is not selected, removing the red or blue highlight. Label
     * and image tools read pin 268441602 and memo tools pin 268632578 as color text, using 0,
     * transparent, when it does not parse; buttons re-tint their drawable; other tools get a
     * transparent background.
     */
    private void setToolBackgroundToDefault(IVisualTool tool, View view) {

        if (view != null && tool != null) {
            if (tool.getToolPath().equals("brataTor.LabelTool")) {
                IPin pinBackground = tool.getModuleConnector().getPin(268441602L);
                int color = 0;
                try {
                    color = Color.parseColor(pinBackground.getValue().toString());
                } catch (Exception ex) {
                }
                view.setBackgroundColor(color);
            } else if (tool.getToolPath().equals("lorviLio.ImageTool")) {
                IPin pinBackground = tool.getModuleConnector().getPin(268441602L);
                int color = 0;
                try {
                    color = Color.parseColor(pinBackground.getValue().toString());
                } catch (Exception ex) {
                }
                view.setBackgroundColor(color);
            } else if (tool.getToolPath().equals("alreDex.MemoTool")) {
                IPin pinBackground = tool.getModuleConnector().getPin(268632578L);
                int color = 0;
                try {
                    color = Color.parseColor(pinBackground.getValue().toString());
                } catch (Exception ex) {
                }
                view.setBackgroundColor(color);
            } else if (tool.getToolPath().equals("evdaTor.ButtonTool")) {
                IConnector moduleConector = tool.getModuleConnector();
                IPin pinButtonState = moduleConector.getPin(268650496L);
                IPin pinButtonColor = moduleConector.getPin(268632834L);
                IPin pinButtonOffColor = moduleConector.getPin(268632578L);
                // Colors are made opaque by the "FF" prefix, as in pinBackgroundColorSet.
                String hexValue = pinButtonColor.getValue().toString().replace("#", "");
                int buttonColorOn = (int) Long.parseLong("FF" + hexValue, 16);
                hexValue = pinButtonOffColor.getValue().toString().replace("#", "");
                int buttonColorOff = (int) Long.parseLong("FF" + hexValue, 16);
                int buttonState = ((Number) pinButtonState.getValue()).intValue();
                // State 1 or above uses the on color from pin 268632834, state 0 or below the off
                // color from pin 268632578.
                if (buttonState == 1 || buttonState > 1) {
                    view.getBackground().setColorFilter(buttonColorOn, PorterDuff.Mode.MULTIPLY);
                } else if (buttonState == 0 || buttonState < 0) {
                    view.getBackground().setColorFilter(buttonColorOff, PorterDuff.Mode.MULTIPLY);
                }
            } else {
                view.setBackgroundColor(0);
            }
        }
    }

    /**
     * Alerts tab: lists the tool's alert connections from AlertTool. A long-press offers delete or
     * edit, a tap edits, and the add button opens AlertToolPropertieDialog on the pin carrying the
     * tool's value. After an alert is saved, the tool's application is written to a file on a
     * background thread and the list is refreshed.
     */
    private void fillAlertToolData(final RalretraDialog dialogProperties, final Connector toolConnector, View mView) {
        Button buttonAddAlert;
        final ListView listViewAlerts;
        buttonAddAlert = (Button) dialogProperties.findViewById(R.id.buttonAddAlert);
        listViewAlerts = (ListView) dialogProperties.findViewById(R.id.listViewAlerts);
        // AlertTool receives the current list and returns the one to display; that returned list
        // becomes the adapter's data.
        alertListValues = AlertTool.getAllAlertToolConnections(toolConnector, alertListValues);
        final ArrayAdapter<AlertListItem> adapter = new ArrayAdapter<AlertListItem>(dialogProperties.getContext(), android.R.layout.simple_list_item_1, android.R.id.text1, alertListValues);
        listViewAlerts.setAdapter(adapter);
        listViewAlerts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final android.app.Dialog dialog = new android.app.Dialog(WorkspaceSwitchingToolActivity.instance);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_list_context_menu);
                dialog.show();
                Button deleteAlert = (Button) dialog.findViewById(R.id.buttonDeleteAlert);
                deleteAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position was captured when the row was long-pressed and indexes the list
                        // backing the adapter.
                        AlertListItem item = alertListValues.get(position);
                        AlertTool.deleteAlertToolConnection(item.toolAppId, item.ownerConnectorId);
                        alertListValues = AlertTool.getAllAlertToolConnections(toolConnector, alertListValues);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
                Button editAlert = (Button) dialog.findViewById(R.id.buttonEditAlert);
                editAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DefaultWorkspaceFragment.this.itemClickedMethod(position, toolConnector, dialogProperties, adapter);
                        dialog.dismiss();
                    }
                });
                return true;
            }
        });
        listViewAlerts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View aview, int position, long id) {
                DefaultWorkspaceFragment.this.itemClickedMethod(position, toolConnector, dialogProperties, adapter);
            }
        });
        buttonAddAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IPin onePin = null;
                // the pin the alert watches depends on the kind of tool
                switch (toolConnector.getModuleName()) {
                    case "brataTor.LabelTool":
                        onePin = toolConnector.getPin(268439554L);
                        break;
                    case "albeRel.CircularGaugeTool":
                        onePin = toolConnector.getPin(7233L);
                        break;
                    case "peldaRix.BarDisplayTool":
                        onePin = toolConnector.getPin(268439554L);
                        break;
                    case "peldaRix.BarLabelTool":
                        onePin = toolConnector.getPin(268439554L);
                        break;
                }
                // Tools without a case above, such as image, button and memo tools, get no alert
                // dialog.
                if (onePin != null) {
                    // The application manager is looked up through this fragment's module
                    // connector, not the tool's.
                    final SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(DefaultWorkspaceFragment.this.moduleConnector, 90, 175L);
                    AlertToolPropertieDialog atpd = new AlertToolPropertieDialog(dialogProperties.getContext(),
                            toolConnector, DefaultWorkspaceFragment.this.switchingTool.getModuleConnector(), onePin);
                    atpd.show();
                    atpd.onSaveEvent = new EventHandler() {
                        @Override
                        public void run(Object sender, EventArgs args) {
                            Application toolApplication = SystemApplicationManager.GetApplicationId(toolConnector.getAppIdentifier());
                            final ApplicationAttributeObject application = new ApplicationAttributeObject(toolApplication);
                            // Element 1 of ReadPinValue's result holds the pin text, which is
                            // split on ';' into path parts.
                            String stringValue = (String) (CommunicationFunctions.ReadPinValue(DefaultWorkspaceFragment.this.moduleConnector, 80, 4096L, 268613122))[1];
                            final String[] t = stringValue.split(";");
                            // File writing runs on its own thread; the list refresh below does not
                            // wait for it.
                            Thread saveThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The third ';'-separated part is replaced by the device code
                                    // of the unit selected in the page slider. The path is built
                                    // as <external storage>/ralretra/workspaces/<part 0>/<part
                                    // 1>/<device code>.
                                    t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;
                                    String directoryPath = Environment.getExternalStorageDirectory().toString();
                                    serialApplicationManager.SaveApplicationToFile(directoryPath + "/" + "ralretra/workspaces/" + t[0] + "/" + t[1] + "/" + t[2], application);
                                }
                            });
                            saveThread.start();
                            alertListValues = AlertTool.getAllAlertToolConnections(toolConnector, alertListValues);
                            adapter.notifyDataSetChanged();
                        }//run onSaveEvent
                    };//onSaveEvent
                }
            }
        });

    }

    /**
     * Opens the alert tool property dialog for the selected alert list item.
     * @param position index of the selected alert list item
     * @param toolConnector
     * @param dialogProperties
     * @param adapter
     */
    private void itemClickedMethod(int position, Connector toolConnector, RalretraDialog dialogProperties,
                                   final ArrayAdapter<AlertListItem> adapter)
    {
        // search for the right pin (depending on the tool type)
        IPin pin = null;
        switch (toolConnector.getModuleName()){
            case "brataTor.LabelTool": pin = toolConnector.getPin(268439554L); break;
            case "peldaRix.BarLabelTool": pin = toolConnector.getPin(268439554L); break;
            case "peldaRix.BarDisplayTool": pin = toolConnector.getPin(268439554L); break;
            case "albeRel.CircularGaugeTool": pin = toolConnector.getPin(7233L); break;
        }
        final IPin pinval = pin;
        // position indexes alertListValues, the list backing the adapter.
        AlertListItem listItem = alertListValues.get(position);

        final SerialApplicationManager serialApplicationManager = (SerialApplicationManager)
                CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector,
                        90,175L);


        AlertToolPropertieDialog dialog = new AlertToolPropertieDialog(dialogProperties.getContext(), toolConnector, switchingTool.getModuleConnector(),
                pinval,listItem);
        dialog.show();

        dialog.onSaveEvent = new EventHandler() {
            @Override
            public void run(Object sender, EventArgs args) {
                Application toolApp = SystemApplicationManager.GetApplicationId(toolConnector.getAppIdentifier());
                final ApplicationAttributeObject toolAttr = new ApplicationAttributeObject(toolApp);
                Object[] resultLastUnit = CommunicationFunctions.ReadPinValue(moduleConnector,
                        80, 4096L, 268613122);
                // When the pin text is null, nothing is saved and the list is not refreshed.
                if(resultLastUnit[1]!=null) {
                    final String[] t = ((String) resultLastUnit[1]).split(";");

                    // save the tool application into the workspace directory of the selected unit
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;
                            String locFiles = Environment.getExternalStorageDirectory().toString();

                            // Worked example: a pin value "a;b;c" with selected device code "X1"
                            // gives <external storage>/ralretra/workspaces/a/b/X1. The third field
                            // read from the pin is never used.
                            serialApplicationManager.SaveApplicationToFile(locFiles + "/ralretra/workspaces/" + t[0] + "/" + t[1] + "/" + t[2] , toolAttr);
                        }}).start();
                    alertListValues = AlertTool.getAllAlertToolConnections(toolConnector,alertListValues);
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Fills the color fields of the bar label tool dialog from the tool pins and writes the chosen colors back on save.
     * @param dialogProperties
     * @param toolConnector
     * @param view
     */
    private void fillColorBarLabelToolData(final RalretraDialog dialogProperties, Connector toolConnector, final View view)
    {
        final ImageView lowRangeColorField = (ImageView) dialogProperties.findViewById(R.id.lowRangeColorField);
        final ImageView optimalRangeColorField = (ImageView) dialogProperties.findViewById(R.id.optimalRangeColorField);
        final ImageView highRangeColorField = (ImageView) dialogProperties.findViewById(R.id.highRangeColorField);
        final ImageView titleTextColorField = (ImageView) dialogProperties.findViewById(R.id.titleTextColorField);
        final ImageView unitTextColorField = (ImageView) dialogProperties.findViewById(R.id.unitTextColorField);
        final ImageView titleBackgroundColorField = (ImageView) dialogProperties.findViewById(R.id.titleBackgroundColorField);
        final ImageView backgroundColorField = (ImageView) dialogProperties.findViewById(R.id.backgroundColorField);
        final ImageView valueColorField = (ImageView) dialogProperties.findViewById(R.id.valueColorField);
        Button buttonLowRangeColor = (Button) dialogProperties.findViewById(R.id.buttonLowRangeColor);
        Button buttonOptimalRangeColor = (Button) dialogProperties.findViewById(R.id.buttonOptimalRangeColor);
        Button buttonHighRangeColor = (Button) dialogProperties.findViewById(R.id.buttonHighRangeColor);
        Button buttonBackgroundColor = (Button) dialogProperties.findViewById(R.id.buttonBackgroundColor);
        Button buttonTitleBackgroundColor = (Button) dialogProperties.findViewById(R.id.buttonTitleBackgroundColor);
        Button buttonTitleTextColor = (Button) dialogProperties.findViewById(R.id.buttonTitleTextColor);
        Button buttonUnitTextColor = (Button) dialogProperties.findViewById(R.id.buttonUnitTextColor);
        Button buttonValueTextColor = (Button) dialogProperties.findViewById(R.id.buttonValueColor);

        // Eight color pins for ranges, backgrounds and texts. A swatch stays without a
        // ColorDrawable when its pin text does not parse, and save then skips that pin.
        final IPin pinLowRangeColor = toolConnector.getPin(268619778L);
        final IPin pinOptimalRangeColor = toolConnector.getPin(268617986L);
        final IPin pinHighRangeColor = toolConnector.getPin(268620034L);
        final IPin pinBackgroundColor = toolConnector.getPin(268632834L);
        final IPin pinTitleBackgroundColor = toolConnector.getPin(268632578L);
        final IPin pinTitleTextColor = toolConnector.getPin(268633346L);
        final IPin pinUnitTextColor = toolConnector.getPin(268633602L);
        final IPin pinValueTextColor = toolConnector.getPin(268633858L);

        int lowRangeColor = 0;
        int optimalRangeColor = 0;
        int highRangeColor = 0;
        int backgroundColor = 0;
        int titleBackgroundColor = 0;
        int titleTextColor = 0;
        int unitTextColor = 0;
        int valueTextColor = 0;

        try {
            lowRangeColor = Color.parseColor(pinLowRangeColor.getValue().toString());
            lowRangeColorField.setBackgroundColor(lowRangeColor);
        } catch (Exception ex) {
        }

        try {
            optimalRangeColor = Color.parseColor(pinOptimalRangeColor.getValue().toString());
            optimalRangeColorField.setBackgroundColor(optimalRangeColor);
        } catch (Exception ex) {
        }

        try {
            highRangeColor = Color.parseColor(pinHighRangeColor.getValue().toString());
            highRangeColorField.setBackgroundColor(highRangeColor);
        } catch (Exception ex) {
        }

        try {
            backgroundColor = Color.parseColor(pinBackgroundColor.getValue().toString());
            backgroundColorField.setBackgroundColor(backgroundColor);
        } catch (Exception ex) {
        }
        try {
            titleBackgroundColor = Color.parseColor(pinTitleBackgroundColor.getValue().toString());
            titleBackgroundColorField.setBackgroundColor(titleBackgroundColor);
        } catch (Exception ex) {
        }
        try {
            titleTextColor = Color.parseColor(pinTitleTextColor.getValue().toString());
            titleTextColorField.setBackgroundColor(titleTextColor);
        } catch (Exception ex) {
        }
        try {
            unitTextColor = Color.parseColor(pinUnitTextColor.getValue().toString());
            unitTextColorField.setBackgroundColor(unitTextColor);
        } catch (Exception ex) {
        }
        try {
            valueTextColor = Color.parseColor(pinValueTextColor.getValue().toString());
            valueColorField.setBackgroundColor(valueTextColor);
        } catch (Exception ex) {
        }
        // Final copies of the stored colors, used as start colors for the pickers.
        final int lowRangeColorFinal = lowRangeColor;
        final int optimalRangeColorFinal = optimalRangeColor;
        final int highRangeColorFinal = highRangeColor;
        final int backgroundColorFinal = backgroundColor;
        final int titleBackgroundColorFinal = titleBackgroundColor;
        final int titleTextColorFinal = titleTextColor;
        final int unitTextColorFinal = unitTextColor;
        final int valueTextColorFinal = valueTextColor;

        buttonLowRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(lowRangeColorFinal);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        lowRangeColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonOptimalRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(optimalRangeColorFinal);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        optimalRangeColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonHighRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(highRangeColorFinal);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        highRangeColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        backgroundColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonTitleBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(titleBackgroundColorFinal);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        titleBackgroundColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonTitleTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(titleTextColorFinal);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        titleTextColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonUnitTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(unitTextColorFinal);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        unitTextColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonValueTextColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(valueTextColorFinal);
                Button buttonCancel = (Button) colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });

                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int selectedColor = colorDialog.getSelectedColor();
                        valueColorField.setBackgroundColor(selectedColor);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        // dialog buttons
        Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolBackgroundToDefault(toolConnector,view);
                dialogProperties.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each swatch is read back in its own try, so one unreadable swatch does not stop
                // the others from being saved.
                try {
                    int lowRangeColor_i = ((ColorDrawable)lowRangeColorField.getBackground()).getColor();
                    String lowRangeColorStr = Extras.convertColorStr(Integer.toHexString(lowRangeColor_i));
                    pinLowRangeColor.setValue(lowRangeColorStr);
                } catch (Exception ex) {
                }
                try {
                    int optimalRangeColor_i = ((ColorDrawable)optimalRangeColorField.getBackground()).getColor();
                    String optimalRangeColorStr = Extras.convertColorStr(Integer.toHexString(optimalRangeColor_i));
                    pinOptimalRangeColor.setValue(optimalRangeColorStr);
                } catch (Exception ex) {
                }
                try {
                    int highRangeColor_i = ((ColorDrawable)highRangeColorField.getBackground()).getColor();
                    String highRangeColorStr = Extras.convertColorStr(Integer.toHexString(highRangeColor_i));
                    pinHighRangeColor.setValue(highRangeColorStr);
                } catch (Exception ex) {
                }
                try {
                    int backgroundColor_i = ((ColorDrawable)backgroundColorField.getBackground()).getColor();
                    String backgroundColorStr = Extras.convertColorStr(Integer.toHexString(backgroundColor_i));
                    pinBackgroundColor.setValue(backgroundColorStr);
                } catch (Exception ex) {
                }
                try {
                    int titleBackgroundColor_i = ((ColorDrawable)titleBackgroundColorField.getBackground()).getColor();
                    String titleBackgroundColorStr = Extras.convertColorStr(Integer.toHexString(titleBackgroundColor_i));
                    pinTitleBackgroundColor.setValue(titleBackgroundColorStr);
                } catch (Exception ex) {
                }
                try {
                    int titleTextColor_i = ((ColorDrawable)titleTextColorField.getBackground()).getColor();
                    String titleTextColorStr = Extras.convertColorStr(Integer.toHexString(titleTextColor_i));
                    pinTitleTextColor.setValue(titleTextColorStr);
                } catch (Exception ex) {
                }
                try {
                    int unitTextColor_i = ((ColorDrawable)unitTextColorField.getBackground()).getColor();
                    String unitTextColorStr = Extras.convertColorStr(Integer.toHexString(unitTextColor_i));
                    pinUnitTextColor.setValue(unitTextColorStr);
                } catch (Exception ex) {
                }
                try {
                    int valueTextColor_i = ((ColorDrawable)valueColorField.getBackground()).getColor();
                    String valueTextColorStr = Extras.convertColorStr(Integer.toHexString(valueTextColor_i));
                    pinValueTextColor.setValue(valueTextColorStr);
                } catch (Exception ex) {
                }
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
                setToolBackgroundToDefault(toolConnector,view);
                dialogProperties.dismiss();
            }
        });
    }

  /**
   * Color tab of a bar display with nine swatches: low, optimal and high range, two backgrounds,
   * text, bar, frame and scale. Pickers change the swatches; save writes each readable swatch to
   * its pin as color text.
   */
  private void fillColorBarDisplayToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view){
    final ImageView lowRangeColorField = (ImageView)dialogProperties.findViewById(R.id.lowRangeColorField);
    final ImageView optimalRangeColorField = (ImageView)dialogProperties.findViewById(R.id.optimalRangeColorField);
    final ImageView highRangeColorField = (ImageView)dialogProperties.findViewById(R.id.highRangeColorField);
    ImageView textColorField = (ImageView)dialogProperties.findViewById(R.id.textColorField);
    ImageView backgroundColorField1 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField1);
    ImageView backgroundColorField2 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField2);
    ImageView balkColorField = (ImageView)dialogProperties.findViewById(R.id.balkColorField);
    ImageView frameColorField = (ImageView)dialogProperties.findViewById(R.id.frameColorField);
    ImageView skalaColorField = (ImageView)dialogProperties.findViewById(R.id.skalaColorField);

    Button buttonLowRangeColor = (Button)dialogProperties.findViewById(R.id.buttonLowRangeColor);
    Button buttonOptimalRangeColor = (Button)dialogProperties.findViewById(R.id.buttonOptimalRangeColor);
    Button buttonHighRangeColor = (Button)dialogProperties.findViewById(R.id.buttonHighRangeColor);
    Button buttonBackgroundColor1 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor1);
    Button buttonBackgroundColor2 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor2);
    Button buttonTextColor = (Button)dialogProperties.findViewById(R.id.buttonTextColor);
    Button buttonBalkColor = (Button)dialogProperties.findViewById(R.id.buttonBalkColor);
    Button buttonFrameColor = (Button)dialogProperties.findViewById(R.id.buttonFrameColor);
    Button buttonSkalaColor = (Button)dialogProperties.findViewById(R.id.buttonSkalaColor);

    // colour pins of the tool, looked up by their pin ids
    IPin pinLowRangeColor = toolConnector.getPin(268619778L);
    IPin pinOptimalRangeColor = toolConnector.getPin(268617986L);
    IPin pinHighRangeColor = toolConnector.getPin(268620034L);
    IPin pinBackgroundColor1 = toolConnector.getPin(268632578L);
    IPin pinBackgroundColor2 = toolConnector.getPin(268632834L);
    IPin pinTextColor = toolConnector.getPin(268633346L);
    IPin pinBalkColor = toolConnector.getPin(268633602L);
    IPin pinFrameColor = toolConnector.getPin(268633090L);
    IPin pinSkalaColor = toolConnector.getPin(268640002L);

    // Unparsed pins leave 0 as the picker's start color and the swatch without a color background.
    int lowRangeColor=0,optimalRangeColor=0,highRangeColor=0,backgroundColor1=0,backgroundColor2=0,textColor=0,balkColor=0,frameColor=0,skalaColor=0;
    try {
      lowRangeColor = Color.parseColor(pinLowRangeColor.getValue().toString());
      lowRangeColorField.setBackgroundColor(lowRangeColor);
    }catch(Exception e){}

    try {
      optimalRangeColor = Color.parseColor(pinOptimalRangeColor.getValue().toString());
      optimalRangeColorField.setBackgroundColor(optimalRangeColor);
    }catch(Exception e){}

    try {
      highRangeColor = Color.parseColor(pinHighRangeColor.getValue().toString());
      highRangeColorField.setBackgroundColor(highRangeColor);
    }catch(Exception e){}

    try {
      backgroundColor1 = Color.parseColor(pinBackgroundColor1.getValue().toString());
      backgroundColorField1.setBackgroundColor(backgroundColor1);
    }catch(Exception e){}

    try {
      backgroundColor2 = Color.parseColor(pinBackgroundColor2.getValue().toString());
      backgroundColorField2.setBackgroundColor(backgroundColor2);
    }catch(Exception e){}

    try {
      frameColor = Color.parseColor(pinFrameColor.getValue().toString());
      frameColorField.setBackgroundColor(frameColor);
    }catch(Exception e){}

    try {
      textColor = Color.parseColor(pinTextColor.getValue().toString());
      textColorField.setBackgroundColor(textColor);
    }catch(Exception e){}

    try {
      balkColor = Color.parseColor(pinBalkColor.getValue().toString());
      balkColorField.setBackgroundColor(balkColor);
    }catch(Exception e){}

    try {
      skalaColor = Color.parseColor(pinSkalaColor.getValue().toString());
      skalaColorField.setBackgroundColor(skalaColor);
    }catch (Exception e){}

    final int lowRangeColorFinal=lowRangeColor,optimalRangeColorFinal=optimalRangeColor,highRangeColorFinal=highRangeColor,backgroundColorFinal1=backgroundColor1,backgroundColorFinal2=backgroundColor2,textColorFinal=textColor,balkColorFinal=balkColor, frameColorFinal=frameColor,skalaColorFinal=skalaColor;
    buttonLowRangeColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(lowRangeColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            lowRangeColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });

    buttonOptimalRangeColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(optimalRangeColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            optimalRangeColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonHighRangeColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(highRangeColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            highRangeColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonBackgroundColor1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(backgroundColorFinal1);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            backgroundColorField1.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonBackgroundColor2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(backgroundColorFinal2);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            backgroundColorField2.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonFrameColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(frameColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            frameColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonTextColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(textColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            textColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonBalkColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(balkColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            balkColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });
    buttonSkalaColor.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
        colorDialog.setColor(skalaColorFinal);
        Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
        Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);
        buttonCancel.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
            colorDialog.dismiss();
          }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener(){

          @Override
          public void onClick(View v) {
            int selectedColor = colorDialog.getSelectedColor();
            skalaColorField.setBackgroundColor(selectedColor);
            colorDialog.dismiss();
          }
        });
        colorDialog.show();
      }
    });

    final Button cancelButton = (Button)dialogProperties.findViewById(R.id.cancelButton);
    final Button saveButton = (Button)dialogProperties.findViewById(R.id.confirmButton);

    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setToolBackgroundToDefault(toolConnector, view);
        dialogProperties.dismiss();
      }
    });


    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          int lowRangeColor = ((ColorDrawable) lowRangeColorField.getBackground()).getColor();
          String lowRangeColorStr = Extras.convertColorStr(Integer.toHexString(lowRangeColor));
          pinLowRangeColor.setValue(lowRangeColorStr);
        }catch(Exception e){}
        try {
          int optimalRangeColor = ((ColorDrawable) optimalRangeColorField.getBackground()).getColor();
          String optimalRangeColorStr = Extras.convertColorStr(Integer.toHexString(optimalRangeColor));
          pinOptimalRangeColor.setValue(optimalRangeColorStr);
        }catch(Exception e){}
        try {
          int highRangeColor = ((ColorDrawable) highRangeColorField.getBackground()).getColor();
          String highRangeColorStr = Extras.convertColorStr(Integer.toHexString(highRangeColor));
          pinHighRangeColor.setValue(highRangeColorStr);
        }catch(Exception e){}
        try{
          int background1Color = ((ColorDrawable) backgroundColorField1.getBackground()).getColor();
          String background1ColorStr = Extras.convertColorStr(Integer.toHexString(background1Color));
          pinBackgroundColor1.setValue(background1ColorStr);
        }catch(Exception e){}
        try{
          int background2Color = ((ColorDrawable) backgroundColorField2.getBackground()).getColor();
          String background2ColorStr=Extras.convertColorStr(Integer.toHexString(background2Color));
          pinBackgroundColor2.setValue(background2ColorStr);
        }catch(Exception e){}
        try{
          int frameColor = ((ColorDrawable) frameColorField.getBackground()).getColor();
          String frameColorStr=Extras.convertColorStr(Integer.toHexString(frameColor));
          pinFrameColor.setValue(frameColorStr);
        }catch(Exception e){}
        // The text swatch is saved into the text color pin.
        try{
          int skalarColor = ((ColorDrawable) textColorField.getBackground()).getColor();
          String skalarColorStr= Extras.convertColorStr(Integer.toHexString(skalarColor));
          pinTextColor.setValue(skalarColorStr);
        }catch (Exception e){}
        try{
          int balkColor = ((ColorDrawable) balkColorField.getBackground()).getColor();
          String balkColorStr = Extras.convertColorStr(Integer.toHexString(balkColor));
          pinBalkColor.setValue(balkColorStr);
        }catch (Exception e){}
        try{
          int skalaColor= ((ColorDrawable) skalaColorField.getBackground()).getColor();
          String skalaColorStr = Extras.convertColorStr(Integer.toHexString(skalaColor));
          pinSkalaColor.setValue(skalaColorStr);
        }catch (Exception e){}
        WorkspaceSwitchingToolActivity.instance.unsafeChange=true;
        WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
        setToolBackgroundToDefault(toolConnector, view);
        dialogProperties.dismiss();
      }
    });
  }

    /**
     * Color tab of a circular gauge with eleven swatches. The needle swatches belong to pins
     * 268640002 and 268640258, which the code names pinBackgroundColor4 and pinBackgroundColor5.
     */
    private void fillColorCircularGaugeTool(RalretraDialog dialogProperties, final Connector toolConnector, View view) {
        final ImageView lowRangeColorField = (ImageView)dialogProperties.findViewById(R.id.lowRangeColorField);
        final ImageView optimalRangeColorField = (ImageView)dialogProperties.findViewById(R.id.optimalRangeColorField);
        final ImageView highRangeColorField = (ImageView)dialogProperties.findViewById(R.id.highRangeColorField);
        final ImageView backgroundColorField1 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField1);
        final ImageView backgroundColorField2 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField2);
        final ImageView backgroundColorField3 = (ImageView)dialogProperties.findViewById(R.id.backgroundColorField3);
        final ImageView skalarColorField = (ImageView)dialogProperties.findViewById(R.id.skalarColorField);
        final ImageView captionColorField = (ImageView)dialogProperties.findViewById(R.id.captionColorField);
        final ImageView frameColorField = (ImageView)dialogProperties.findViewById(R.id.frameColorField);
        final ImageView leftNeedleColorField = (ImageView)dialogProperties.findViewById(R.id.leftNeedleColorField);
        final ImageView rightNeedleColorField = (ImageView)dialogProperties.findViewById(R.id.rightNeedleColorField);
        Button buttonLowRangeColor = (Button)dialogProperties.findViewById(R.id.buttonLowRangeColor);
        Button buttonOptimalRangeColor = (Button)dialogProperties.findViewById(R.id.buttonOptimalRangeColor);
        Button buttonHighRangeColor = (Button)dialogProperties.findViewById(R.id.buttonHighRangeColor);
        Button buttonBackgroundColor1 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor1);
        Button buttonBackgroundColor2 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor2);
        Button buttonBackgroundColor3 = (Button)dialogProperties.findViewById(R.id.buttonBackgroundColor3);
        Button buttonSkalarColor = (Button)dialogProperties.findViewById(R.id.buttonSkalarColor);
        Button buttonCaptionColor = (Button)dialogProperties.findViewById(R.id.buttonCaptionColor);
        Button buttonFrameColor = (Button)dialogProperties.findViewById(R.id.buttonFrameColor);
        Button buttonLeftNeedleColor = (Button)dialogProperties.findViewById(R.id.buttonLeftNeedleColor);
        Button buttonRightNeedleColor = (Button)dialogProperties.findViewById(R.id.buttonRightNeedleColor);

        final IPin pinLowRangeColor = toolConnector.getPin(268619778L);
        final IPin pinOptimalRangeColor = toolConnector.getPin(268617986L);
        final IPin pinHighRangeColor = toolConnector.getPin(268620034L);
        final IPin pinBackgroundColor1 = toolConnector.getPin(268632578L);
        final IPin pinBackgroundColor2 = toolConnector.getPin(268632834L);
        final IPin pinBackgroundColor3 = toolConnector.getPin(268633090L);
        final IPin pinBackgroundColor4 = toolConnector.getPin(268640002L);
        final IPin pinBackgroundColor5 = toolConnector.getPin(268640258L);
        final IPin pinSkalarColor = toolConnector.getPin(268633346L);
        final IPin pinCaptionColor = toolConnector.getPin(268633602L);
        final IPin pinFrameColor = toolConnector.getPin(268637698L);

        int lowRangeColor = 0, optimalRangeColor = 0, highRangeColor = 0, backgroundColor1 = 0, backgroundColor2 = 0,
                backgroundColor3 = 0, skalarColor = 0, captionColor = 0, frameColor = 0, leftNeedleColor = 0, rightNeedleColor = 0;
        try {lowRangeColor = Color.parseColor(pinLowRangeColor.getValue().toString()); lowRangeColorField.setBackgroundColor(lowRangeColor);} catch (Exception e) {}
        try {optimalRangeColor = Color.parseColor(pinOptimalRangeColor.getValue().toString()); optimalRangeColorField.setBackgroundColor(optimalRangeColor);} catch (Exception e) {}
        try {highRangeColor = Color.parseColor(pinHighRangeColor.getValue().toString()); highRangeColorField.setBackgroundColor(highRangeColor);} catch (Exception e) {}
        try {backgroundColor1 = Color.parseColor(pinBackgroundColor1.getValue().toString()); backgroundColorField1.setBackgroundColor(backgroundColor1);} catch (Exception e) {}
        try {backgroundColor2 = Color.parseColor(pinBackgroundColor2.getValue().toString()); backgroundColorField2.setBackgroundColor(backgroundColor2);} catch (Exception e) {}
        try {backgroundColor3 = Color.parseColor(pinBackgroundColor3.getValue().toString()); backgroundColorField3.setBackgroundColor(backgroundColor3);} catch (Exception e) {}
        try {leftNeedleColor = Color.parseColor(pinBackgroundColor4.getValue().toString()); leftNeedleColorField.setBackgroundColor(leftNeedleColor);} catch (Exception e) {}
        try {rightNeedleColor = Color.parseColor(pinBackgroundColor5.getValue().toString()); rightNeedleColorField.setBackgroundColor(rightNeedleColor);} catch (Exception e) {}
        try {skalarColor = Color.parseColor(pinSkalarColor.getValue().toString()); skalarColorField.setBackgroundColor(skalarColor);} catch (Exception e) {}
        try {captionColor = Color.parseColor(pinCaptionColor.getValue().toString()); captionColorField.setBackgroundColor(captionColor);} catch (Exception e) {}
        try {frameColor = Color.parseColor(pinFrameColor.getValue().toString()); frameColorField.setBackgroundColor(frameColor);} catch (Exception e) {}

        // Final copies of the stored colors, used as start colors for the pickers.
        final int lowRangeColorFinal = lowRangeColor, optimalRangeColorFinal = optimalRangeColor, highRangeColorFinal = highRangeColor, backgroundColorFinal1 = backgroundColor1,
        backgroundColorFinal2 = backgroundColor2, backgroundColorFinal3 = backgroundColor3, skalarColorFinal = skalarColor, captionColorFinal = captionColor,
                frameColorFinal = frameColor, leftNeedleColorFinal = leftNeedleColor, rightNeedleColorFinal = rightNeedleColor;

        buttonLowRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(lowRangeColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        lowRangeColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonOptimalRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(optimalRangeColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        optimalRangeColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonHighRangeColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(highRangeColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        highRangeColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonBackgroundColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal1);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        backgroundColorField1.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonBackgroundColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal2);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        backgroundColorField2.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonBackgroundColor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(backgroundColorFinal3);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        backgroundColorField3.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonLeftNeedleColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(leftNeedleColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        leftNeedleColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonRightNeedleColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(rightNeedleColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        rightNeedleColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonSkalarColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(skalarColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        skalarColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonCaptionColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(captionColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        captionColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        buttonFrameColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
                colorDialog.setColor(frameColorFinal);

                Button buttonCancel = (Button)colorDialog.findViewById(R.id.buttonCancel);
                Button buttonConfirm = (Button)colorDialog.findViewById(R.id.buttonConfirm);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        colorDialog.dismiss();
                    }
                });
                buttonConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int color = colorDialog.getSelectedColor();
                        frameColorField.setBackgroundColor(color);
                        colorDialog.dismiss();
                    }
                });

                colorDialog.show();
            }
        });

        Button cancelButton = (Button)dialogProperties.findViewById(R.id.cancelButton);
        Button saveButton = (Button)dialogProperties.findViewById(R.id.confirmButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each swatch is read back in its own try; a swatch without a ColorDrawable leaves
                // its pin unchanged.
                try {
                    int lowRangeColor_i = ((ColorDrawable) lowRangeColorField.getBackground()).getColor();
                    String lowRangeColorStr = Extras.convertColorStr(Integer.toHexString(lowRangeColor_i));
                    pinLowRangeColor.setValue(lowRangeColorStr);
                } catch (Exception e) {

                }
                try {
                    int optimalRangeColor_i = ((ColorDrawable) optimalRangeColorField.getBackground()).getColor();
                    String optimalRangeColorStr = Extras.convertColorStr(Integer.toHexString(optimalRangeColor_i));
                    pinOptimalRangeColor.setValue(optimalRangeColorStr);
                } catch (Exception e) {

                }
                try {
                    int highRangeColor_i = ((ColorDrawable) highRangeColorField.getBackground()).getColor();
                    String highRangeColorStr = Extras.convertColorStr(Integer.toHexString(highRangeColor_i));
                    pinHighRangeColor.setValue(highRangeColorStr);
                } catch (Exception e) {

                }
                try {
                    int background1Color_i = ((ColorDrawable) backgroundColorField1.getBackground()).getColor();
                    String background1ColorStr = Extras.convertColorStr(Integer.toHexString(background1Color_i));
                    pinBackgroundColor1.setValue(background1ColorStr);
                } catch (Exception e) {

                }
                try {
                    int background2Color_i = ((ColorDrawable) backgroundColorField2.getBackground()).getColor();
                    String background2ColorStr = Extras.convertColorStr(Integer.toHexString(background2Color_i));
                    pinBackgroundColor2.setValue(background2ColorStr);
                } catch (Exception e) {

                }
                try {
                    int background3Color_i = ((ColorDrawable) backgroundColorField3.getBackground()).getColor();
                    String background3ColorStr = Extras.convertColorStr(Integer.toHexString(background3Color_i));
                    pinBackgroundColor3.setValue(background3ColorStr);
                } catch (Exception e) {

                }
                try {
                    int leftNeedleColor_i = ((ColorDrawable) leftNeedleColorField.getBackground()).getColor();
                    String leftNeedleColorStr = Extras.convertColorStr(Integer.toHexString(leftNeedleColor_i));
                    pinBackgroundColor4.setValue(leftNeedleColorStr);
                } catch (Exception e) {

                }
                try {
                    int rightNeedleColor_i = ((ColorDrawable) rightNeedleColorField.getBackground()).getColor();
                    String rightNeedleColorStr = Extras.convertColorStr(Integer.toHexString(rightNeedleColor_i));
                    pinBackgroundColor5.setValue(rightNeedleColorStr);
                } catch (Exception e) {

                }
                try {
                    int skalarColor_i = ((ColorDrawable) skalarColorField.getBackground()).getColor();
                    String skalarColorStr = Extras.convertColorStr(Integer.toHexString(skalarColor_i));
                    pinSkalarColor.setValue(skalarColorStr);
                } catch (Exception e) {

                }
                try {
                    int captionColor_i = ((ColorDrawable) captionColorField.getBackground()).getColor();
                    String captionColorStr = Extras.convertColorStr(Integer.toHexString(captionColor_i));
                    pinCaptionColor.setValue(captionColorStr);
                } catch (Exception e) {

                }
                try {
                    int frameColor_i = ((ColorDrawable) frameColorField.getBackground()).getColor();
                    String frameColorStr = Extras.convertColorStr(Integer.toHexString(frameColor_i));
                    pinFrameColor.setValue(frameColorStr);
                } catch (Exception e) {

                }

                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });
    }

		/**
		 * Color tab of a label: text and background swatches. Both swatches receive a
		 * ColorDrawable, 0 when the pin text does not parse, and save formats the hex text itself
		 * instead of calling Extras.convertColorStr.
		 */
		private void fillColorLabelData(final RalretraDialog dialogProperties, final Connector toolConnector, View view) {
			final ImageView colorText=(ImageView) dialogProperties.findViewById(R.id.colorText);
			final ImageView colorBackground=(ImageView) dialogProperties.findViewById(R.id.colorBackground);
			IPin pinTextColor=toolConnector.getPin(268441858L);

			IPin pinBackgroundColor=toolConnector.getPin(268441602L);
			int textColor=0; int backgroundColor=0;
			try {
				String s1 = pinTextColor.getValue().toString();
				textColor = Color.parseColor(s1);
			} catch(Exception e){}
			try
			{
				String s2 = pinBackgroundColor.getValue().toString();
				backgroundColor = Color.parseColor(s2);
			} catch(Exception e){}

			colorText.setBackgroundColor(textColor);
			colorBackground.setBackgroundColor(backgroundColor);
			Button buttonColorText=(Button) dialogProperties.findViewById(R.id.buttonColorText);
			final Button buttonColorBackground=(Button) dialogProperties.findViewById(R.id.buttonColorBackground);

			final int textColorFinal = textColor;
			buttonColorText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
					colorDialog.setColor(textColorFinal);
					Button buttonCancel= (Button) colorDialog.findViewById(R.id.buttonCancel);
					Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
					buttonCancel.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {colorDialog.dismiss();}});
					buttonConfirm.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {int selectedColor=colorDialog.getSelectedColor();
							colorText.setBackgroundColor(selectedColor);colorDialog.dismiss();}});
					colorDialog.show();
				}
			});
			final int backgroundColorFinal = backgroundColor;
			buttonColorBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ColorPickerDialog colorDialog = new ColorPickerDialog(WorkspaceSwitchingToolActivity.instance);
					colorDialog.setColor(backgroundColorFinal);
					Button buttonCancel= (Button) colorDialog.findViewById(R.id.buttonCancel);
					Button buttonConfirm = (Button) colorDialog.findViewById(R.id.buttonConfirm);
					buttonCancel.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {colorDialog.dismiss();}});
					buttonConfirm.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {int selectedColor=colorDialog.getSelectedColor();
						colorBackground.setBackgroundColor(selectedColor);colorDialog.dismiss();}});
					colorDialog.show();
				}
			});
			Button cancelButton=(Button)dialogProperties.findViewById(R.id.cancelButton);
			Button saveButton=(Button)dialogProperties.findViewById(R.id.confirmButton);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					setToolBackgroundToDefault(toolConnector, view);
					dialogProperties.dismiss();
				}});
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					int colorText_i = ((ColorDrawable)colorText.getBackground()).getColor();
					int colorBackground_i = ((ColorDrawable)colorBackground.getBackground()).getColor();
					// pad to eight hex digits when the alpha byte has a leading zero
					String colorTextStr= Integer.toHexString(colorText_i);
					// Example: 0x0A112233 gives "a112233", seven digits, which becomes
					// "#0a112233"; eight digits just get the '#'.
					if (colorTextStr.length()==7) colorTextStr = "#0" + colorTextStr; else colorTextStr = "#" + colorTextStr;
					String colorBackgroundStr= Integer.toHexString(colorBackground_i);
					if (colorBackgroundStr.length()==7) colorBackgroundStr = "#0" + colorBackgroundStr; else colorBackgroundStr = "#" + colorBackgroundStr;

					pinTextColor.setValue(colorTextStr);
					pinBackgroundColor.setValue(colorBackgroundStr);
					// The label takes its new background color from the pin the line above just
					// wrote.
					setToolBackgroundToDefault(toolConnector,view);
					WorkspaceSwitchingToolActivity.instance.unsafeChange=true;
					WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
					dialogProperties.dismiss();
				}
			});
		}

		/**
		 * General tab of a circular gauge: size, unit, value range, optimal range, division step,
		 * scale factor and offset, digits, smoothing, position, scale angles and two show flags.
		 * Save parses each field with a default, clamps it and writes every pin.
		 */
		private void fillGeneralCircularGaugeToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view)
		{
			final EditText editOptimalRangeStartValue=(EditText)dialogProperties.findViewById(R.id.editOptimalRangeStartValue);
			final EditText editOptimalRangeEndValue=(EditText)dialogProperties.findViewById(R.id.editOptimalRangeEndValue);
			final EditText editMaxValue=(EditText)dialogProperties.findViewById(R.id.editMaxValue);
			final EditText editMajorDivisionsCount=(EditText)dialogProperties.findViewById(R.id.editMajorDivisionsCount);
			final EditText editMinValue=(EditText)dialogProperties.findViewById(R.id.editMinValue);
			final EditText editSize=(EditText)dialogProperties.findViewById(R.id.editSize);
			final EditText editUnit=(EditText)dialogProperties.findViewById(R.id.editUnit);
			final EditText editFactor=(EditText)dialogProperties.findViewById(R.id.editFactor);
			final EditText editOffset=(EditText)dialogProperties.findViewById(R.id.editOffset);

			final CheckBox checkBoxShowValueAsText=(CheckBox)dialogProperties.findViewById(R.id.checkBoxShowValueAsText);
			final CheckBox checkBoxShowMaxValueOnly=(CheckBox)dialogProperties.findViewById(R.id.checkBoxShowMaxValueOnly);
			final EditText editLeadingZeros=(EditText)dialogProperties.findViewById(R.id.editLeadingZeros);
			final EditText editSmoothValue=(EditText)dialogProperties.findViewById(R.id.editSmoothValue);
			final TextView editPositionX=(TextView)dialogProperties.findViewById(R.id.editPositionX);
			final TextView editPositionY=(TextView)dialogProperties.findViewById(R.id.editPositionY);
			final TextView editSkalarAngleStart=(TextView)dialogProperties.findViewById(R.id.editSkalarAngleStart);
			final TextView editSkalarAngleEnd=(TextView)dialogProperties.findViewById(R.id.editSkalarAngleEnd);

			Button cancelButton=(Button)dialogProperties.findViewById(R.id.cancelButton);
			Button saveButton=(Button)dialogProperties.findViewById(R.id.confirmButton);

			final IPin pinWidth=toolConnector.getPin(268474625L); //size
			final IPin pinHeight=toolConnector.getPin(268474369L);
			final IPin pinUnit=toolConnector.getPin(268443394L);
			final IPin pinOptimalRangeStartValue=toolConnector.getPin(268617217L);
			final IPin pinOptimalRangeEndValue=toolConnector.getPin(268617473L);
			final IPin pinMaxValue=toolConnector.getPin(268443137L);
			final IPin pinMinValue=toolConnector.getPin(268442881L);
			final IPin pinMajorDivisionCount=toolConnector.getPin(268617729L);
			final IPin pinShowValueAsText=toolConnector.getPin(268637952L);
			final IPin pinFactor=toolConnector.getPin(268451585L);
			final IPin pinOffset=toolConnector.getPin(268451329L);
			final IPin pinLeadingZeros=toolConnector.getPin(268612352L);
			final IPin pinSmoothValue=toolConnector.getPin(268639745L);
			final IPin pinPositionXPercentage=toolConnector.getPin(268473857L);
			final IPin pinPositionYPercentage=toolConnector.getPin(268474113L);
			final IPin pinSkalarStartAngle=toolConnector.getPin(268644353L);
			final IPin pinSkalarEndAngle=toolConnector.getPin(268644609L);
			final IPin pinShowMaxValueOnly=toolConnector.getPin(268652033L);

			editPositionX.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionXPercentage.getValue().toString())));
			editPositionY.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionYPercentage.getValue().toString())));
			editSize.setText(String.format(Locale.ENGLISH, "%.2f",  Double.parseDouble(pinWidth.getValue().toString())));
			String unit=pinUnit.getValue().toString();
			if (unit.equals(" ")) unit="";
			editUnit.setText(unit);
			// The two flags are stored as 0 or 1 and parsed from their text.
			int showValueAsText=Integer.valueOf(pinShowValueAsText.getValue().toString()).intValue();
			int showMaxValueOnly=Integer.valueOf(pinShowMaxValueOnly.getValue().toString()).intValue();
			checkBoxShowValueAsText.setChecked(showValueAsText==1);
			checkBoxShowMaxValueOnly.setChecked(showMaxValueOnly == 1);
			editOptimalRangeStartValue.setText(pinOptimalRangeStartValue.getValue().toString());
			editOptimalRangeEndValue.setText(pinOptimalRangeEndValue.getValue().toString());
			editMinValue.setText(pinMinValue.getValue().toString());
			editMaxValue.setText(pinMaxValue.getValue().toString());
			float majorDivisionCount=((Number)pinMajorDivisionCount.getValue()).floatValue();
			editMajorDivisionsCount.setText(String.format(Locale.ENGLISH, "%.2f", majorDivisionCount));
			editFactor.setText(pinFactor.getValue().toString());
			editOffset.setText(pinOffset.getValue().toString());
			editLeadingZeros.setText(pinLeadingZeros.getValue().toString());
			editSmoothValue.setText(pinSmoothValue.getValue().toString());
			editSkalarAngleStart.setText(pinSkalarStartAngle.getValue().toString());
			editSkalarAngleEnd.setText(pinSkalarEndAngle.getValue().toString());
			cancelButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {setToolBackgroundToDefault(toolConnector, view);dialogProperties.dismiss();}});
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					float height2, pointer2, gradientStart2, majorDivisionStepSize2, min2, max2;
					double skaleFactor2, skaleOffset2, roundSuffix2;
					int fractionCount2;
					double positionX2, positionY2; float skalarStartAngle2,skalarEndAngle2;

					// Defaults used when a field does not parse; smoothing defaults to 1.
					height2=0.0f; pointer2=0.0f; gradientStart2=0.0f; majorDivisionStepSize2=0.0f; min2=0.0f; max2=0.0f; skaleFactor2=0.0; skaleOffset2=0.0; fractionCount2=0; roundSuffix2=1.0;
					positionX2=0.0; positionY2=0.0; skalarStartAngle2=0; skalarEndAngle2=0;
					try { height2 = Float.parseFloat(editSize.getText().toString()); } catch(Exception e) { }
					try { pointer2 = Float.parseFloat(editOptimalRangeStartValue.getText().toString()); } catch(Exception e) { }
					try { gradientStart2 = Float.parseFloat(editOptimalRangeEndValue.getText().toString()); } catch(Exception e) { }
					try { majorDivisionStepSize2 = Float.parseFloat(editMajorDivisionsCount.getText().toString()); } catch(Exception e) { }
					try { max2 = Float.parseFloat(editMaxValue.getText().toString()); } catch(Exception e) { }
					try { min2 = Float.parseFloat(editMinValue.getText().toString()); } catch(Exception e) { }
					try { skaleOffset2 = Double.parseDouble(editOffset.getText().toString()); } catch(Exception e) { }
					try { skaleFactor2 = Double.parseDouble(editFactor.getText().toString()); } catch(Exception e) { }
					try { fractionCount2 = Integer.parseInt(editLeadingZeros.getText().toString()); } catch(Exception e) { }
					try { roundSuffix2 = Double.parseDouble(editSmoothValue.getText().toString()); } catch(Exception e) { }
					try { positionX2 = Double.parseDouble(editPositionX.getText().toString()); } catch(Exception e){ }
					try { positionY2 = Double.parseDouble(editPositionY.getText().toString()); } catch(Exception e){ }
					try { skalarStartAngle2 = Float.parseFloat(editSkalarAngleStart.getText().toString()); } catch(Exception e){ }
					try { skalarEndAngle2 = Float.parseFloat(editSkalarAngleEnd.getText().toString()); } catch(Exception e){ }
					// Position is kept within 0 to 100, size within 5 to 100 and smoothing within
					// 1 to 100; the optimal range start is raised to at least the minimum and a
					// step of 0 or less becomes 1.
					if (positionX2 > 100.0) positionX2 = 100.0; if (positionX2 < 0) positionX2 = 0;
					if (positionY2 > 100.0) positionY2 = 100.0; if (positionY2 < 0) positionY2 = 0;
					if (height2 < 5.0f) height2 = 5.0f; if (height2 > 100.0f) height2 = 100.0f;
					if (pointer2 < min2) pointer2 = min2;
					if (roundSuffix2 < 1.0) roundSuffix2 = 1.0; if (roundSuffix2 > 100.0) roundSuffix2 = 100.0;
					if (majorDivisionStepSize2 <= 0.0f) majorDivisionStepSize2 = 1.0f;


					if ((skalarStartAngle2 < 0)) skalarStartAngle2 = 0; if (skalarEndAngle2<0) skalarEndAngle2=0;
					// The start angle is kept below the end angle. Example: start 270 and end 90
					// give start 80.
					if (skalarStartAngle2 > skalarEndAngle2) skalarStartAngle2=skalarEndAngle2-10.0f;
					// limit the scale to at most 20 divisions
					double range = (max2-min2);
					// Example: min 0, max 1000 and step 10 give 100 divisions, so the step becomes
					// 50 and a toast reports the new step.
					if ((range / majorDivisionStepSize2) > 20.0) {
						majorDivisionStepSize2 = (float)(range / 20.0);
						final float mDivisionsCount=majorDivisionStepSize2;
						WorkspaceSwitchingToolActivity.instance.runOnUiThread(new Runnable() {@Override public void run() {Toast.makeText(WorkspaceSwitchingToolActivity.instance, "Die Schrittweite des Rundinstrumentes wurde automatisch auf "+mDivisionsCount+" korrigiert, da die gewählte Schrittweite für den Bereich zu klein war.", Toast.LENGTH_LONG).show();}});
					}
					// Width and height pins both receive the size value.
					pinHeight.setValue(height2);
					pinWidth.setValue(height2);
					// An empty unit is stored as a single blank, which the dialog turns back into
					// an empty field on the next open.
					String unit=editUnit.getText().toString();
					if (unit.isEmpty()) unit=" ";
					pinUnit.setValue(unit);
					pinOptimalRangeStartValue.setValue(pointer2);
					pinOptimalRangeEndValue.setValue(gradientStart2);
					pinMajorDivisionCount.setValue(majorDivisionStepSize2);
					pinMaxValue.setValue(max2);
					pinMinValue.setValue(min2);
					pinFactor.setValue(skaleFactor2);
					pinOffset.setValue(skaleOffset2);
					pinLeadingZeros.setValue(fractionCount2);
					pinSmoothValue.setValue(roundSuffix2);
					pinPositionXPercentage.setValue(positionX2);
					pinPositionYPercentage.setValue(positionY2);
					pinSkalarStartAngle.setValue(skalarStartAngle2);
					pinSkalarEndAngle.setValue(skalarEndAngle2);
					int value1 = (checkBoxShowValueAsText.isChecked()) ? 1 : 0;
					int value2 = (checkBoxShowMaxValueOnly.isChecked()) ? 1 : 0;
					pinShowValueAsText.setValue(value1);
					pinShowMaxValueOnly.setValue(value2);
					setToolBackgroundToDefault(toolConnector,view);
					WorkspaceSwitchingToolActivity.instance.unsafeChange=true;
					WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
					dialogProperties.dismiss();
				}});
			}

    /**
     * General tab of a bar label: size, unit, title, range, scale factor and offset, digits, value
     * color style, smoothing, position, alignment and the show-maximum-only flag. Save parses each
     * field with a default, clamps it and writes every pin.
     */
    private void fillGeneralBarLabelToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {

        final EditText editOptimalRangeStartValue = (EditText) dialogProperties.findViewById(R.id.editOptimalRangeStartValue);
        final EditText editOptimalRangeEndValue = (EditText) dialogProperties.findViewById(R.id.editOptimalRangeEndValue);
        final EditText editHeight = (EditText) dialogProperties.findViewById(R.id.editSize);
        final EditText editWidth = (EditText) dialogProperties.findViewById(R.id.editWidth);
        final EditText editUnit = (EditText) dialogProperties.findViewById(R.id.editUnit);
        final EditText editTitle = (EditText) dialogProperties.findViewById(R.id.editTitle);
        final EditText editMinValue = (EditText) dialogProperties.findViewById(R.id.editMinValue);
        final EditText editMaxValue = (EditText) dialogProperties.findViewById(R.id.editMaxValue);
        final EditText editFactor = (EditText) dialogProperties.findViewById(R.id.editFactor);
        final EditText editOffset = (EditText) dialogProperties.findViewById(R.id.editOffset);
        final EditText editLeadingZeros = (EditText) dialogProperties.findViewById(R.id.editLeadingZeros);
        final RadioButton radioButtonValueColorDynamic = (RadioButton) dialogProperties.findViewById(R.id.radioButtonValueColorDynamic);
        final RadioButton radioButtonValueColorStatic = (RadioButton) dialogProperties.findViewById(R.id.radioButtonValueColorStatic);
        final EditText editSmoothValue = (EditText) dialogProperties.findViewById(R.id.editSmoothValue);
        final TextView editPositionX = (TextView) dialogProperties.findViewById(R.id.editPositionX);
        final TextView editPositionY= (TextView) dialogProperties.findViewById(R.id.editPositionY);

        final RadioButton radioButtonAlignmentLeft = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentLeft);
        final RadioButton radioButtonAlignmentCenter = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentCenter);
        final RadioButton radioButtonAlignmentRight = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentRight);
        final CheckBox checkBoxShowMaxValueOnly = (CheckBox)dialogProperties.findViewById(R.id.checkBoxShowMaxValueOnly);


        final Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        final Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);


        // pin ids of the bar label tool's properties
        final IPin pinWidth = toolConnector.getPin(268474625L);
        final IPin pinHeight = toolConnector.getPin(268474369L);
        final IPin pinOptimalRangeStartValue = toolConnector.getPin(268617217L);
        final IPin pinOptimalRangeEndValue = toolConnector.getPin(268617473L);
        final IPin pinUnit = toolConnector.getPin(268443394L);
        final IPin pinTitle = toolConnector.getPin(268444930L);
        final IPin pinMinValue = toolConnector.getPin(268442881L);
        final IPin pinMaxValue = toolConnector.getPin(268443137L);
        final IPin pinFactor = toolConnector.getPin(268451585L);
        final IPin pinOffset = toolConnector.getPin(268451329L);
        final IPin pinLeadingZeros = toolConnector.getPin(268612352L);
        final IPin pinValueStyle = toolConnector.getPin(268638208L);
        final IPin pinSmoothValue = toolConnector.getPin(268639745L);
        final IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        final IPin pinPositionYPercentage = toolConnector.getPin(268474113L);
        final IPin pinTextAlignment = toolConnector.getPin(268639488L);
        final IPin pinShowMaxValueOnly = toolConnector.getPin(268652033L);

        final int showMaxValueInt = ((Number)pinShowMaxValueOnly.getValue()).intValue();
        checkBoxShowMaxValueOnly.setChecked((showMaxValueInt==1)?true:false);

        double positionXPercentage = Double.parseDouble(pinPositionXPercentage.getValue().toString());
        double positionYPercentage = Double.parseDouble(pinPositionYPercentage.getValue().toString());

        editPositionX.setText(String.format(Locale.ENGLISH,"%.2f",positionXPercentage));
        editPositionY.setText(String.format(Locale.ENGLISH,"%.2f",positionYPercentage));


        editHeight.setText(String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(pinHeight.getValue().toString())));
        editWidth.setText(String.format(Locale.ENGLISH,"%.2f",Double.parseDouble(pinWidth.getValue().toString())));
        editOptimalRangeStartValue.setText(pinOptimalRangeStartValue.getValue().toString());
        editOptimalRangeEndValue.setText(pinOptimalRangeEndValue.getValue().toString());
        editTitle.setText(pinTitle.getValue().toString());
        editMinValue.setText(pinMinValue.getValue().toString());
        editMaxValue.setText(pinMaxValue.getValue().toString());
        editFactor.setText(pinFactor.getValue().toString());
        editOffset.setText(pinOffset.getValue().toString());
        editLeadingZeros.setText(pinLeadingZeros.getValue().toString());
        editSmoothValue.setText(pinSmoothValue.getValue().toString());


        int alignment = ((Number)pinTextAlignment.getValue()).intValue();

        if(alignment == 0){
            radioButtonAlignmentLeft.setChecked(true);
        }
        else if(alignment == 1){
            radioButtonAlignmentCenter.setChecked(true);
        }
        else if (alignment == 2){
            radioButtonAlignmentRight.setChecked(true);
        }



        String unitText = pinUnit.getValue().toString();
        if (unitText.equals(" ")){
            unitText="";
        }
        editUnit.setText(unitText);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });


        // Value style 0 is a dynamic value color and 1 a static one.
        int valueStyle = ((Number)pinValueStyle.getValue()).intValue();
        radioButtonValueColorDynamic.setChecked((valueStyle==0)?true:false);
        radioButtonValueColorStatic.setChecked((valueStyle==1)?true:false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float newHeigh, newWidth;
                float optimalRangeStart , optimalRangeEnd;
                String unit;
                String title;
                float minValue , maxValue;
                double factor, smoothVal;
                double offset;
                int leadingZeros;
                double positionX=0;
                double positionY=0;
                int textAlignment=0;

                // Factor and smoothing default to 1, the other numbers to 0.
                newHeigh = newWidth = optimalRangeStart = optimalRangeEnd = minValue = maxValue = 0f;
                offset = 0d;
                factor = smoothVal = 1d;
                leadingZeros = 0;

                try {
                    newHeigh = Float.parseFloat(editHeight.getText().toString());
                } catch (Exception e) {
                }

                try {
                    newWidth = Float.parseFloat(editWidth.getText().toString());
                } catch (Exception e) {
                }

                try {
                    optimalRangeStart = Float.parseFloat(editOptimalRangeStartValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    optimalRangeEnd = Float.parseFloat(editOptimalRangeEndValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    minValue = Float.parseFloat(editMinValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    maxValue = Float.parseFloat(editMaxValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    offset = Double.parseDouble(editOffset.getText().toString());
                } catch (Exception e) {
                }

                try {
                    factor = Double.parseDouble(editFactor.getText().toString());
                } catch (Exception e) {
                }

                try {
                    leadingZeros = Integer.parseInt(editLeadingZeros.getText().toString());
                } catch (Exception e) {
                }

                try {
                    smoothVal = Double.parseDouble(editSmoothValue.getText().toString());
                } catch (Exception e) {
                }

                try {
                    positionX = Double.parseDouble(editPositionX.getText().toString());
                } catch (Exception e) {
                }

                try {
                    positionY = Double.parseDouble(editPositionY.getText().toString());
                } catch (Exception e) {
                }

                try {
                    if(radioButtonAlignmentLeft.isChecked()){
                        textAlignment=0;
                    }
                    else if(radioButtonAlignmentCenter.isChecked()){
                        textAlignment=1;
                    }
                    else if(radioButtonAlignmentRight.isChecked()){
                        textAlignment=2;
                    }
                } catch (Exception e) {
                }

                // Position is kept within 0 to 100 percent.
                if(positionX>100)positionX=100;
                if(positionX<0)positionX=0;
                if(positionY>100)positionY=100;
                if(positionY<0)positionY=0;


                unit = editUnit.getText().toString();
                if(unit.isEmpty()){
                    unit = " ";
                }



                title = editTitle.getText().toString();

                // Width and height are kept within 5 to 100. Example: 3 is stored as 5 and 120 as
                // 100.
                if (newWidth < 5) {
                    newWidth = 5;
                }
                if (newWidth > 100) {
                    newWidth = 100;
                }

                if (newHeigh < 5) {
                    newHeigh = 5;
                }
                if (newHeigh > 100) {
                    newHeigh = 100;
                }

                // The optimal range end is raised to at least the minimum; smoothing is kept
                // within 1 to 100.
                if (optimalRangeEnd < minValue){
                    optimalRangeEnd=minValue;
                }

                if (smoothVal < 1){
                    smoothVal=1;
                }

                if (smoothVal > 100){
                    smoothVal=100;
                }


                int valueStyle = 0;
                if(radioButtonValueColorDynamic.isChecked()){
                    valueStyle = 0;
                }
                else if(radioButtonValueColorStatic.isChecked()){
                    valueStyle = 1;
                }

                int showMaxValueOnly = 0;

                if(checkBoxShowMaxValueOnly.isChecked()){
                    showMaxValueOnly = 1;
                }
                pinShowMaxValueOnly.setValue(showMaxValueOnly);

                pinHeight.setValue(newHeigh);
                pinWidth.setValue(newWidth);
                pinOptimalRangeStartValue.setValue(optimalRangeStart);
                pinOptimalRangeEndValue.setValue(optimalRangeEnd);
                pinUnit.setValue(unit);
                pinTitle.setValue(title);
                pinMinValue.setValue(minValue);
                pinMaxValue.setValue(maxValue);
                pinFactor.setValue(factor);
                pinOffset.setValue(offset);
                pinLeadingZeros.setValue(leadingZeros);
                pinValueStyle.setValue(valueStyle);
                pinSmoothValue.setValue(smoothVal);
                pinPositionXPercentage.setValue(positionX);
                pinPositionYPercentage.setValue(positionY);
                pinTextAlignment.setValue(textAlignment);


                setToolBackgroundToDefault(toolConnector, view);


                WorkspaceSwitchingToolActivity.instance.unsafeChange=true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange( (DefaultWorkspaceFragment)WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

                dialogProperties.dismiss();
            }
        });
    }

    /**
     * General tab of a bar display: size, optimal range, value range, division step, unit, scale
     * factor and offset, digits, bar style, value text, smoothing and position. Save parses each
     * field with a default, clamps it and writes every pin.
     */
    private void fillGeneralBarDisplayToolData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {

        // get the fields in the dialog
        final EditText editOptimalRangeStartValue = (EditText) dialogProperties.findViewById(R.id.editOptimalRangeStartValue);
        final EditText editOptimalRangeEndValue = (EditText) dialogProperties.findViewById(R.id.editOptimalRangeEndValue);
        final EditText editMaxValue = (EditText) dialogProperties.findViewById(R.id.editMaxValue);
        final EditText editMajorDivisionsCount = (EditText) dialogProperties.findViewById(R.id.editMajorDivisionsCount);
        final EditText editMinValue = (EditText) dialogProperties.findViewById(R.id.editMinValue);
        final EditText editHeight = (EditText) dialogProperties.findViewById(R.id.editSize);
        final EditText editWidth = (EditText) dialogProperties.findViewById(R.id.editWidth);
        final EditText editUnit = (EditText) dialogProperties.findViewById(R.id.editUnit);
        final EditText editFactor = (EditText) dialogProperties.findViewById(R.id.editFactor);
        final EditText editOffset = (EditText) dialogProperties.findViewById(R.id.editOffset);
        final EditText editLeadingZeros = (EditText) dialogProperties.findViewById(R.id.editLeadingZeros);
        final RadioButton radioButtonBalkColorDynamic = (RadioButton) dialogProperties.findViewById(R.id.radioButtonBalkColorDynamic);
        final RadioButton radioButtonBalkColorSolid = (RadioButton) dialogProperties.findViewById(R.id.radioButtonBalkColorSolid);
        final CheckBox checkBoxShowValueText = (CheckBox) dialogProperties.findViewById(R.id.checkBoxShowValueText);
        final CheckBox checkBoxShowMaxValueOnly = (CheckBox) dialogProperties.findViewById(R.id.checkBoxShowMaxValueOnly);
        final EditText editSmoothValue = (EditText) dialogProperties.findViewById(R.id.editSmoothValue);
        final TextView editPositionX = (TextView) dialogProperties.findViewById(R.id.editPositionX);
        final TextView editPositionY = (TextView) dialogProperties.findViewById(R.id.editPositionY);
        final Button cancelButton = (Button) dialogProperties.findViewById(R.id.cancelButton);
        final Button saveButton = (Button) dialogProperties.findViewById(R.id.confirmButton);

        // get all data from the tool's connector
        IPin pinWidth = toolConnector.getPin(268474625L);
        IPin pinHeight = toolConnector.getPin(268474369L);

        IPin pinOptimalRangeStartValue = toolConnector.getPin(268617217L);
        IPin pinOptimalRangeEndValue = toolConnector.getPin(268617473L);
        IPin pinMajorDivisionCount = toolConnector.getPin(268617729L);
        IPin pinMinValue = toolConnector.getPin(268442881L);
        IPin pinMaxValue = toolConnector.getPin(268443137L);
        IPin pinUnit = toolConnector.getPin(268443394L);
        IPin pinFactor = toolConnector.getPin(268451585L);
        IPin pinOffset = toolConnector.getPin(268451329L);
        IPin pinLeadingZeros = toolConnector.getPin(268612352L);
        IPin pinBalkStyle = toolConnector.getPin(268638208L);
        IPin pinShowValueText = toolConnector.getPin(268637952L);
        IPin pinSmoothValue = toolConnector.getPin(268639745L);

        IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        IPin pinPositionYPercentage = toolConnector.getPin(268474113L);

        IPin pinShowMaxValueOnly = toolConnector.getPin(268652033L);
        final int showMaxValueInt = ((Number) pinShowMaxValueOnly.getValue()).intValue();
        checkBoxShowMaxValueOnly.setChecked(showMaxValueInt == 1);

        editPositionX.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionXPercentage.getValue().toString())));
        editPositionY.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionYPercentage.getValue().toString())));

        editHeight.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinHeight.getValue().toString())));
        editWidth.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinWidth.getValue().toString())));

        editOptimalRangeStartValue.setText(pinOptimalRangeStartValue.getValue().toString());
        editOptimalRangeEndValue.setText(pinOptimalRangeEndValue.getValue().toString());

        editMaxValue.setText(pinMaxValue.getValue().toString());
        editMinValue.setText(pinMinValue.getValue().toString());
        // The division step is shown with two decimals.
        editMajorDivisionsCount.setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(pinMajorDivisionCount.getValue().toString())));
        // The unit is shown and saved as entered; this tab does not convert a blank.
        editUnit.setText(pinUnit.getValue().toString());
        editFactor.setText(pinFactor.getValue().toString());
        editOffset.setText(pinOffset.getValue().toString());
        editLeadingZeros.setText(pinLeadingZeros.getValue().toString());


        editSmoothValue.setText(pinSmoothValue.getValue().toString());


        // 0 = dynamic bar color, 1 = solid bar color
        int balkStyle = ((Number) pinBalkStyle.getValue()).intValue();
        if (balkStyle == 0) {
            radioButtonBalkColorDynamic.setChecked(true);
        } else if (balkStyle == 1) {
            radioButtonBalkColorSolid.setChecked(true);
        }

        // 1 shows the value as text, 0 hides it.
        int showValueText = ((Number) pinShowValueText.getValue()).intValue();

        checkBoxShowValueText.setChecked(showValueText == 1);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolBackgroundToDefault(toolConnector, view);
                dialogProperties.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // read data from GUI-Fields
                float newHeigh = 0, newWidth = 0, optimalRangeStart = 0, optimalRangeEnd = 0, majorDivisionsCount = 0, maxValue = 0, minValue = 0;
                // Factor and smoothing default to 1, the other numbers to 0.
                double factor = 1, offset = 0;
                int leadingZero = 0;
                double smoothValue = 1;
                double positionX = 0;
                double positionY = 0;

                try {
                    newHeigh = Float.parseFloat(editHeight.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    newWidth = Float.parseFloat(editWidth.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    optimalRangeStart = Float.parseFloat(editOptimalRangeStartValue.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    optimalRangeEnd = Float.parseFloat(editOptimalRangeEndValue.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    majorDivisionsCount = Float.parseFloat(editMajorDivisionsCount.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    maxValue = Float.parseFloat(editMaxValue.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    minValue = Float.parseFloat(editMinValue.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    offset = Double.parseDouble(editOffset.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    factor = Double.parseDouble(editFactor.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    leadingZero = Integer.parseInt(editLeadingZeros.getText().toString());
                } catch (Exception ex) {
                }
                try {
                    smoothValue = Double.parseDouble(editSmoothValue.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    positionX = Double.parseDouble(editPositionX.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    positionY = Double.parseDouble(editPositionY.getText().toString());
                } catch (Exception ex) {
                }

                double range = maxValue - minValue;

                // at most 20 divisions over the range; otherwise the step size is corrected
                if (range / majorDivisionsCount > 20) {
                    // Example: min 0, max 100 and step 2 give 50 divisions, so the step becomes 5.
                    // A step of 0 divides to infinity and becomes range/20 too; the later check
                    // turns a step of 0 or less that got past this test into 1.
                    majorDivisionsCount = (float) ((range) / 20.0F);

                    final float mDivisionsCount = majorDivisionsCount;

                    WorkspaceSwitchingToolActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WorkspaceSwitchingToolActivity.instance, "Die Schrittweite des Tools wurde automatisch auf " + mDivisionsCount + " korrigiert, da die gewählte Schrittweite für den Bereich zu klein war.", Toast.LENGTH_LONG).show();
                        }
                    });
                }


                if (positionX > 100) {
                    positionX = 100;
                }

                if (positionX < 0) {
                    positionX = 0;
                }

                if (positionY > 100) {
                    positionY = 100;
                }

                if (positionY < 0) {
                    positionY = 0;
                }


                String unit = editUnit.getText().toString();

                // validate the data -> these numbers have to be within a reasonable range
                if (newWidth < 5) newWidth = 5;
                // Width and height are kept within 5 to 100, smoothing within 1 to 100.
                if (newWidth > 100) newWidth = 100;
                if (newHeigh < 5) newHeigh = 5;
                if (newHeigh > 100) newHeigh = 100;
                if (smoothValue < 1) smoothValue = 1;
                if (smoothValue > 100) smoothValue = 100;
                if (majorDivisionsCount <= 0) majorDivisionsCount = 1;


                int balkStyle = 0;
                if (radioButtonBalkColorSolid.isChecked()) {
                    balkStyle = 1;
                } else if (radioButtonBalkColorDynamic.isChecked()) {
                    balkStyle = 0;
                }

                int showTextValue = 0;
                int showMaxValueOnly = 0;
                if (checkBoxShowValueText.isChecked()) {
                    showTextValue = 1;
                }
                if (checkBoxShowMaxValueOnly.isChecked()) {
                    showMaxValueOnly = 1;
                }


                // The optimal range is clamped into the minimum-to-maximum range. Example: min 0,
                // max 100, start -5 and end 120 give 0 and 100.
                if (optimalRangeStart < minValue) {
                    optimalRangeStart = minValue;
                }

                if (optimalRangeStart > maxValue) {
                    optimalRangeStart = maxValue;
                }

                if (optimalRangeEnd > maxValue) {
                    optimalRangeEnd = maxValue;
                }

                if (optimalRangeEnd < minValue) {
                    optimalRangeEnd = minValue;
                }


                // write the new data into the tool
                pinShowMaxValueOnly.setValue(showMaxValueOnly);
                pinHeight.setValue(newHeigh);
                pinWidth.setValue(newWidth);

                pinOptimalRangeStartValue.setValue(optimalRangeStart);
                pinOptimalRangeEndValue.setValue(optimalRangeEnd);
                pinMajorDivisionCount.setValue(majorDivisionsCount);
                pinMaxValue.setValue(maxValue);
                pinMinValue.setValue(minValue);
                pinUnit.setValue(unit);
                pinFactor.setValue(factor);
                pinOffset.setValue(offset);
                pinLeadingZeros.setValue(leadingZero);


                pinBalkStyle.setValue(balkStyle);
                pinShowValueText.setValue(showTextValue);

                pinSmoothValue.setValue(smoothValue);

                pinPositionXPercentage.setValue(positionX);
                pinPositionYPercentage.setValue(positionY);

                setToolBackgroundToDefault(toolConnector, view);

                // mark the current page as changed
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

                dialogProperties.dismiss();
            }
        });

    }

    /**
     * General tab of a label: text, font size, width, scale factor and offset, digits, alignment,
     * position, smoothing and the show-maximum-only flag. Save parses each field with a default,
     * clamps it and writes every pin.
     */
    private void fillGeneralLabelData(final RalretraDialog dialogProperties, final Connector toolConnector, final View view) {

        // get the fields of the dialog
        final TextView editLabelText = (TextView) dialogProperties.findViewById(R.id.editLabelText);
        final TextView editLabelFontSize = (TextView) dialogProperties.findViewById(R.id.editLabelFontSize);
        final TextView editLabelWidth = (TextView) dialogProperties.findViewById(R.id.editLabelWidth);
        final TextView editLabelFactor = (TextView) dialogProperties.findViewById(R.id.editFactor);
        final TextView editLabelOffset = (TextView) dialogProperties.findViewById(R.id.editOffset);
        final TextView editLeadingZeros = (TextView) dialogProperties.findViewById(R.id.editLeadingZeros);
        final RadioButton radioButtonAlignmentLeft = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentLeft);
        final RadioButton radioButtonAlignmentCenter = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentCenter);
        final RadioButton radioButtonAlignmentRight = (RadioButton) dialogProperties.findViewById(R.id.radioButtonAlignmentRight);
        final TextView editPositionX = (TextView) dialogProperties.findViewById(R.id.editPositionX);
        final TextView editPositionY = (TextView) dialogProperties.findViewById(R.id.editPositionY);
        final TextView editSmoothValue = (TextView) dialogProperties.findViewById(R.id.editSmoothValue);
        final CheckBox checkboxShowMaxValueOnly = (CheckBox) dialogProperties.findViewById(R.id.checkBoxShowMaxValueOnly);
        final Button buttonConfirm = (Button) dialogProperties.findViewById(R.id.confirmButton);
        final Button buttonCancel = (Button) dialogProperties.findViewById(R.id.cancelButton);

        // get all data that we can have into the dialog
        IPin pinLabelText = toolConnector.getPin(268439554L);
        String text = pinLabelText.getValue().toString();

        IPin pinLabelFontSize = toolConnector.getPin(268440577L);
        // The font size is shown with two decimals; the text is placed in the field at the end of
        // this method.
        String fontSize = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinLabelFontSize.getValue().toString()));

        IPin pinLabelWidth = toolConnector.getPin(268474625L);
        String widthStr = String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(String.valueOf(Float.parseFloat(pinLabelWidth.getValue().toString()))));

        IPin pinFactor = toolConnector.getPin(268451585L);
        IPin pinOffset = toolConnector.getPin(268451329L);
        IPin pinLeadingZeros = toolConnector.getPin(268612352L);
        IPin pinTextAlignment = toolConnector.getPin(268639488L);

        IPin pinShowMaxValueOnly = toolConnector.getPin(268652033L);
        final int showMaxValueOnlyInt = ((Number) pinShowMaxValueOnly.getValue()).intValue();
        checkboxShowMaxValueOnly.setChecked(showMaxValueOnlyInt == 1);

        editLabelFactor.setText(pinFactor.getValue().toString());
        editLabelOffset.setText(pinOffset.getValue().toString());
        editLeadingZeros.setText(pinLeadingZeros.getValue().toString());

        IPin pinPositionXPercentage = toolConnector.getPin(268473857L);
        IPin pinPositionYPercentage = toolConnector.getPin(268474113L);

        editPositionX.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionXPercentage.getValue().toString())));
        editPositionY.setText(String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(pinPositionYPercentage.getValue().toString())));


        IPin pinSmoothValue = toolConnector.getPin(268639745L);
        // Smoothing is shown with one decimal.
        editSmoothValue.setText(String.format(Locale.ENGLISH, "%.1f", Double.parseDouble(pinSmoothValue.getValue().toString())));

        // 0 = left, 1 = center, 2 = right
        int alignment = ((Number) pinTextAlignment.getValue()).intValue();

        if (alignment == 0) {
            radioButtonAlignmentLeft.setChecked(true);
        } else if (alignment == 1) {
            radioButtonAlignmentCenter.setChecked(true);
        } else if (alignment == 2) {
            radioButtonAlignmentRight.setChecked(true);
        }


        // set the button functions
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // read new values from editText-Fields
                String labelText = editLabelText.getText().toString();


                // replace "\n" by " "
                labelText = labelText.replace("\n", " ");


                String fontSizeStr = editLabelFontSize.getText().toString();
                float width = 0;

                double factor = 1;
                double offset = 0;
                int leadingZeros = 0;
                int alignment = 0;
                double positionX = 0;
                double positionY = 0;
                double smoothValue = 0;

                try {
                    width = Float.parseFloat(editLabelWidth.getText().toString());
                } catch (Exception ex) {
                }

                // Width is kept within 5 to 100; text that does not parse gives 0 and is raised to
                // 5.
                if (width < 5) width = 5;
                if (width > 100) width = 100;

                // A font size that does not parse stays 20, which is also the minimum applied
                // below.
                float fontSize = 20;

                try {
                    fontSize = Float.parseFloat(fontSizeStr);
                } catch (Exception ex) {
                }

                try {
                    offset = Double.parseDouble(editLabelOffset.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    factor = Double.parseDouble(editLabelFactor.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    leadingZeros = Integer.parseInt(editLeadingZeros.getText().toString());
                } catch (Exception ex) {
                }


                try {
                    if (radioButtonAlignmentLeft.isChecked()) {
                        alignment = 0;
                    } else if (radioButtonAlignmentCenter.isChecked()) {
                        alignment = 1;
                    } else if (radioButtonAlignmentRight.isChecked()) {
                        alignment = 2;
                    }
                } catch (Exception ex) {
                }

                try {
                    positionX = Double.parseDouble(editPositionX.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    positionY = Double.parseDouble(editPositionY.getText().toString());
                } catch (Exception ex) {
                }

                try {
                    smoothValue = Double.parseDouble(editSmoothValue.getText().toString());
                } catch (Exception ex) {
                }


                if (positionX > 100) {
                    positionX = 100;
                }

                if (positionX < 0) {
                    positionX = 0;
                }

                if (positionY > 100) {
                    positionY = 100;
                }

                if (positionY < 0) {
                    positionY = 0;
                }

                // clip the font size to its minimum value
                if (fontSize < 20) fontSize = 20;


                int showMaxValueOnly = 0;

                if (checkboxShowMaxValueOnly.isChecked()) {
                    showMaxValueOnly = 1; // check marked -> true
                }


                // assign new values to pins in module connector
                pinShowMaxValueOnly.setValue(showMaxValueOnly);
                pinLabelFontSize.setValue(fontSize);
                pinLabelText.setValue(labelText);
                pinLabelWidth.setValue(width);
                pinFactor.setValue(factor);
                pinOffset.setValue(offset);
                pinLeadingZeros.setValue(leadingZeros);
                pinTextAlignment.setValue(alignment);
                pinPositionXPercentage.setValue(positionX);
                pinPositionYPercentage.setValue(positionY);
                pinSmoothValue.setValue(smoothValue);

                // set this tool's outline to the "not selected" style
                setToolBackgroundToDefault(toolConnector, view);

                // dismiss this dialog
                dialogProperties.dismiss();

                // mark the current page as changed
                WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
                WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);


            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // set this tool's outline back to the "not selected" style
                setToolBackgroundToDefault(toolConnector, view);
                // dismiss this dialog
                dialogProperties.dismiss();
            }
        });

        // assign the old values to the textfields (so that they actually contain data)
        editLabelText.setText(text);
        // Fields are filled after the listeners are attached; the listeners read the fields when
        // clicked, so the order has no effect.
        editLabelFontSize.setText(fontSize);
        editLabelWidth.setText(widthStr);

    }

    /**
     * Finds the WorkspaceSwitchingTool in MainWindow's current tool, otherwise in its last tool;
     * its module connector becomes moduleConnector, used by the alert save paths. If neither holds
     * one, both fields stay null.
     */
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // get a reference to the currently used tool
        if (MainWindow.currentTool instanceof WorkspaceSwitchingTool) {
            switchingTool = (WorkspaceSwitchingTool) MainWindow.currentTool;
        } else if (MainWindow.lastTool instanceof WorkspaceSwitchingTool) {
            switchingTool = (WorkspaceSwitchingTool) MainWindow.lastTool;
        }
        if (switchingTool != null) {
            moduleConnector = (Connector) switchingTool.getModuleConnector();
        }

    }

    public View getRootView() { return rootView; }
    public Connector getModuleConnector() { return moduleConnector; }
    /**
     * Stores the connector and adds callbacks to the tool id, background image, background color
     * and page format pins. When called before onCreateView, the tools load there; a later call
     * only adds the callbacks.
     */
    public void setWorkspaceConnector(Connector connector)
    {
        workspaceConnector = connector;
        if(workspaceConnector != null) {
            // module ids, background image, background color, page format
            workspaceConnector.getPin(2561L).addCallback(pinModuleIdsChangedWrapper);
            workspaceConnector.getPin(268616451L).addCallback(pinBackgroundImageSet);
            workspaceConnector.getPin(268441602L).addCallback(pinBackgroundColorSet);
            workspaceConnector.getPin(268646401L).addCallback(pinPageFormatChaged);
        }
    }
    public Connector getWorkspaceConnector() { return workspaceConnector; }

    /**
     * Walks the grid's children and removes those that are not ImageViews; i steps back after a
     * removal so the child that moved into that slot is also checked.
     */
    @SuppressWarnings("unused")
    private void ClearGrid(RelativeLayout grid)
    {
        for (int i=0; i<grid.getChildCount(); i++)
        {
            View child = grid.getChildAt(i);
            if (!(grid.getChildAt(i) instanceof ImageView)) {
                ((ViewGroup)child.getParent()).removeView(child);
                i--;
            }
        }
    }

    /**
     * A long-press on the empty grid opens the add-tool dialog. Its eight tool buttons start
     * hidden; a button is shown when the "Tools" entry of the "AuthInfo" preferences lists its
     * tool path.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onLongClick(View v) {
        final Dialog dialog;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(WorkspaceSwitchingToolActivity.instance, android.R.style.Theme_DeviceDefault_Light_Dialog);
        } else {
            //noinspection deprecation
            dialog = new Dialog(WorkspaceSwitchingToolActivity.instance);
        }
        dialog.setTitle("Neues Tool hinzufügen");
        dialog.setContentView(R.layout.activity_workspace_add_tools_dialog);

        Button buttonLabel = (Button)dialog.findViewById(R.id.buttonAddLabel);
        buttonLabel.setVisibility(View.GONE);
        Button buttonBarDisplay = (Button)dialog.findViewById(R.id.buttonAddBarDisplay);
        buttonBarDisplay.setVisibility(View.GONE);
        Button buttonCircularGauge = (Button)dialog.findViewById(R.id.buttonAddCircularGauge);
        buttonCircularGauge.setVisibility(View.GONE);
        Button buttonBarLabel = (Button)dialog.findViewById(R.id.buttonAddBarLabel);
        buttonBarLabel.setVisibility(View.GONE);
        Button buttonMemoText = (Button)dialog.findViewById(R.id.buttonAddMemoText);
        buttonMemoText.setVisibility(View.GONE);
        Button buttonImageTool = (Button)dialog.findViewById(R.id.buttonAddImageTool);
        buttonImageTool.setVisibility(View.GONE);
        Button buttonGoogleMaps = (Button)dialog.findViewById(R.id.buttonAddGoogleMapsTool);
        buttonGoogleMaps.setVisibility(View.GONE);
        Button buttonAddButton = (Button)dialog.findViewById(R.id.buttonAddButton);
        buttonAddButton.setVisibility(View.GONE);

        SharedPreferences settings = MainWindow.currentInstance.getSharedPreferences("AuthInfo", 0);
        settings.edit();
        // Tool paths are separated by ';'. Example: "brataTor.LabelTool;evdaTor.ButtonTool" shows
        // the label and button entries, and "*" shows six of them; the memo and map buttons have
        // no case here, so they stay hidden.
        String t = settings.getString("Tools", "").toString();
        String u = settings.getString("Units", "").toString();
        String[] tools = t.split(";");
        u.split(";");

        // only the tools listed in the settings are offered
        for (String toolname : tools) {
            switch (toolname) {
                case "brataTor.LabelTool":
                    buttonLabel.setVisibility(View.VISIBLE);
                    break;
                case "peldaRix.BarDisplayTool":
                    buttonBarDisplay.setVisibility(View.VISIBLE);
                    break;
                case "albeRel.CircularGaugeTool":
                    buttonCircularGauge.setVisibility(View.VISIBLE);
                    break;
                case "peldaRix.BarLabelTool":
                    buttonBarLabel.setVisibility(View.VISIBLE);
                    break;
                case "lorviLio.ImageTool":
                    buttonImageTool.setVisibility(View.VISIBLE);
                    break;
                case "evdaTor.ButtonTool":
                    buttonAddButton.setVisibility(View.VISIBLE);
                    break;
                case "*":
                    buttonLabel.setVisibility(View.VISIBLE);
                    buttonBarDisplay.setVisibility(View.VISIBLE);
                    buttonCircularGauge.setVisibility(View.VISIBLE);
                    buttonBarLabel.setVisibility(View.VISIBLE);
                    buttonImageTool.setVisibility(View.VISIBLE);
                    buttonAddButton.setVisibility(View.VISIBLE);
                    break;
            }
        }

        buttonLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CreateNewTool places the new tool at the last touch recorded on the grid.
                CreateNewTool("brataTor.LabelTool");
                dialog.dismiss();
            }
        });
        buttonBarDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("peldaRix.BarDisplayTool");
                dialog.dismiss();
            }
        });
        buttonCircularGauge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("albeRel.CircularGaugeTool");
                dialog.dismiss();
            }
        });
        buttonBarLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("peldaRix.BarLabelTool");
                dialog.dismiss();
            }
        });
        buttonMemoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("alreDex.MemoTool");
                dialog.dismiss();
            }
        });
        buttonImageTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("lorviLio.ImageTool");
                dialog.dismiss();
            }
        });
        buttonGoogleMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("solneTor.GoogleMapsTool");
                dialog.dismiss();
            }
        });
        buttonAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNewTool("evdaTor.ButtonTool");
                dialog.dismiss();
            }
        });
        dialog.show();
        // false reports the long-click as not consumed.
        return false;
    }

    /**
     * Creates a connector for the given tool class in the workspace's application, appends its id
     * to the tool id list pin 2561 and places the tool at the last touch recorded on the grid.
     * Without a workspace connector nothing happens.
     */
    public void CreateNewTool(String toolClass) {

        if(workspaceConnector == null)
            return;

        IPin pin = workspaceConnector.getPin(2561L);

        Long[] moduleIds = null;

        // The id list may be stored as Long[], Integer[] or a single Long; other types start from
        // an empty list.
        if(pin.getValue() instanceof Long[])
            moduleIds = (Long[])pin.getValue();

        else if (pin.getValue() instanceof Integer[]) {
            Integer[] t = (Integer[]) pin.getValue();
            moduleIds = new Long[t.length];
            for (int i = 0; i < t.length; i++)
                moduleIds[i] = t[i].longValue();
        }

        else if (pin.getValue() instanceof Long) {
            moduleIds = new Long[] { (Long)pin.getValue() };
        }

        moduleIds = moduleIds == null ? new Long[0] : moduleIds;
        List<Long> idList = new ArrayList<>(Arrays.asList(moduleIds));
        // Element 1 of CreateConnector's result holds the new connector's id, narrowed to int.
        final int newId = (int)CommunicationFunctions.CreateConnector(workspaceConnector, (int)workspaceConnector.getAppIdentifier(), 4096)[1];

        // Pin 2 of the new connector receives the tool class name before the visual tool is
        // requested for it.
        CommunicationFunctions.WritePinValue(workspaceConnector, (int)workspaceConnector.getAppIdentifier(), newId, 2l, toolClass);
        IVisualTool tool = CommunicationFunctions.GetVisualToolOfConnectorModule(workspaceConnector, (int)workspaceConnector.getAppIdentifier(), newId);

        if(tool != null)
        {
            Connector toolConnector = (Connector)tool.getModuleConnector();
            IPin pinSubPosX = toolConnector.getPin(268439809l);
            IPin pinSubPosY = toolConnector.getPin(268440065l);
            IPin pinFontSize = toolConnector.getPin(268440577l);
            // New labels start with font size 45.
            if (toolClass.equals("brataTor.LabelTool")) {
                if(pinFontSize != null)
                    pinFontSize.setValue(45);
            }
            // The id is added to the list when a visual tool was created; otherwise the list stays
            // as it was even though the connector exists.
            idList.add((long) newId);

            moduleIds = new Long[idList.size()];
            idList.toArray(moduleIds);

            // The new id is last in the list, so LoadTools adds its view last and it is drawn
            // above the others.
            pin.setValue(moduleIds);

            // The position is the last touch recorded on the grid, normally the press that opened
            // the add dialog.
            pinSubPosX.setValue(gridTouchPositionX);
            pinSubPosY.setValue(gridTouchPositionY);

            tool.setLayout();

            WorkspaceSwitchingToolActivity.instance.unsafeChange = true;

            WorkspaceSwitchingToolActivity.instance.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);
        }
    }

}
