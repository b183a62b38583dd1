package belroZa.GUI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import de.ralretra.trijektapplication.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import ixveVio.GUI.AlertListItem;

import jalviRex.BitConverter;
import jalviRex.CallbackWrapper;
import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Components.RalretraDialog;
import jalviRex.DisplayOrientation;
import jalviRex.EventHandler;
import jalviRex.Extras;
import jalviRex.IConnector;
import jalviRex.IPin;
import jalviRex.IVisualTool;
import jalviRex.Typen.ConnectorAttributeObject;
import selroVia.Typen.Connector;
import belneRia.Typen.DataObject;

import belroZa.WorkspaceSwitchingTool;

/**
 * Fragment showing one workspace page: background image and color, page
 * format handling, touch dragging of tools and image selection and
 * compression.
 */
@SuppressWarnings("deprecation")
public class DefaultWorkspaceFragment extends Fragment implements View.OnTouchListener, View.OnLongClickListener {

	private RelativeLayout mainGrid;
	private View rootView;
	private WorkspaceSwitchingTool switchingTool;
	private LayoutInflater mInfalter;
	private ViewGroup viewGroup;
	private WindowManager winMgr;
	private Connector workspaceConnector;
	private IVisualTool selectedTool;
	private Dialog toolOptionsdialog;
	private RalretraDialog dialogProperties;
	/**
	 * This is the last touch position on the grid, in grid coordinates.
	 */
	private float gridTouchPositionX = 0;
	private float gridTouchPositionY = 0;
	private Bitmap img;
	private String compressedImagePath;
	private Connector moduleConnector;
	/**
	 * This is the offset from the touch point to the dragged view's position, set on ACTION_DOWN.
	 */
	private int xDelta;
	private int yDelta;
	private int imgHeight;
	private int imgWidth;
	private Integer[] imgData;
	private ImageView backgroundImageView;
	private View lastSelectedView = null;
	private DataObject selectedItem = null;
	private ArrayList<AlertListItem> alertListValues = null;
	private ConnectorAttributeObject tempConnector = null;
	private int selectedConnectionItemId = -1;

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
		if (mainGrid != null) {

			ImageView ib = (ImageView) mainGrid.findViewById(R.id.backgroundImage);
			if (ib != null) {
				if (pin.getValue() instanceof Integer[]) {
					Integer[] arr = (Integer[]) pin.getValue();
					// Identical pixel arrays map to the same cache entry, so each distinct image
					// is decoded only once across fragments.
					int hashValue = Arrays.hashCode(arr);

					Bitmap bmp = null;
					if (WorkspaceSwitchingTool.imageCache.containsKey(hashValue))
						bmp = WorkspaceSwitchingTool.imageCache.get(hashValue);
					else {
						bmp = readImage(arr);

						// A failed decode is not cached and leaves the current image unchanged, so
						// it is tried again on the next call.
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
		final List<Byte> blist = new ArrayList<>();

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
		// The length passed covers every byte collected from the integers.
		return BitmapFactory.decodeByteArray(CommunicationFunctions.ConvertByteArray(byteArray), 0, byteArray.length);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A tool left selected before pausing is shown unselected again on return.
		if (this.selectedTool != null) {
			this.selectedTool.setIsSelected(false);
			setToolBackgroundToDefault(selectedTool, selectedTool.getToolContainer());
		}
	}

	private IPin pinBackgroundColorSet(IPin pin) {
		if (mainGrid != null) {

			String color = pin.getValue().toString().replace("#", "");
			// The "FF" prefix makes the color fully opaque, and Long.parseLong is needed because
			// values of 0x80000000 and above overflow Integer.parseInt. For example, "#336699"
			// becomes "FF336699", which is 4281558681 as a long and -13408615 as an ARGB int.
			int i_color = (int) Long.parseLong("FF" + color, 16);
			mainGrid.setBackgroundColor(i_color);

		}
		return pin;
	}

	private IPin pinModuleIdsChanged(IPin pin) {
		CheckPageFormat();
		return pin;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CheckPageFormat();
	}

	private CallbackWrapper pinModuleIdsChangedWrapper = new CallbackWrapper() {

		@Override
		public IPin run(IPin pin) {
			return pinModuleIdsChanged(pin);
		}
	};

	private CallbackWrapper pinBackgroundImageSet = new CallbackWrapper() {

		@Override
		public IPin run(IPin pin) {
			return pinBackgroundImageSet(pin);
		}
	};

	private CallbackWrapper pinBackgroundColorSet = new CallbackWrapper() {

		@Override
		public IPin run(IPin pin) {
			return pinBackgroundColorSet(pin);
		}
	};

	private CallbackWrapper pinPageFormatChaged = new CallbackWrapper() {

		@Override
		public IPin run(IPin pin) {
			return pinPageFormatChaged(pin);
		}
	};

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
				IPin pin = workspaceConnector.getPin(268646401L);
				IPin bgPin = workspaceConnector.getPin(268441602L);
				String bg = bgPin.getValue().toString();
				int bgc = Color.parseColor(Extras.convertColorStr(bg));

				if (backgroundImageView == null) {
					backgroundImageView = (ImageView) mainGrid.findViewById(R.id.backgroundImage);
				}

				if (pin != null) {
					// The pin value is an index into DisplayOrientation.values(), so reordering
					// the enum constants changes which format a stored page asks for.
					DisplayOrientation format = DisplayOrientation.values()[((Number) pin.getValue()).intValue()];

					DisplayOrientation orientation = DisplayOrientation.Both;
					orientation = Extras.GetDisplayOrientation();

					// A page whose format is Both fits any orientation. Any other format must
					// match the current orientation, or the page is shown as incompatible.
					if (!(format == DisplayOrientation.Both) && !(format == orientation)) {
						// On an incompatible page, tools are removed and touch and long-click
						// handling is turned off. The open options dialog is dismissed and the
						// selected tool is deselected. The early return below skips LoadTools, so
						// no tool is shown.
						mainGrid.removeAllViews();
						View v = mInfalter.inflate(R.layout.activity_page_not_compatible, viewGroup, false);

						mainGrid.addView(v);

						TextView tv = (TextView) mainGrid.findViewById(R.id.textViewMessage);
						mainGrid.setBackgroundColor(Color.WHITE);
						mainGrid.setOnLongClickListener(null);
						mainGrid.setOnTouchListener(null);
						if (toolOptionsdialog != null) {
							if (toolOptionsdialog.isShowing())
								toolOptionsdialog.dismiss();
						}

						if (selectedTool != null) {
							selectedTool.setIsSelected(false);
							setToolBackgroundToDefault(selectedTool, selectedTool.getToolContainer());
						}

						if (orientation == DisplayOrientation.Vertical) {
							tv.setText("Diese Seite ist im Hochformat nicht darstellbar! \nBitte das Gerät um 90 Grad drehen.");
						} else if (orientation == DisplayOrientation.Horizontal) {
							tv.setText("Diese Seite ist im Querformat nicht darstellbar! \nBitte das Gerät um 90 Grad drehen.");
						}

						return;
					}

					// The background view is detached from any parent before it is added again,
					// because ViewGroup.addView throws if the child already has a parent.
					ViewGroup parent = (ViewGroup) backgroundImageView.getParent();
					if (parent != null) {
						parent.removeView(backgroundImageView);
					}
					mainGrid.removeView(backgroundImageView);

					// Clearing the grid first keeps the tools that LoadTools adds below from being
					// added twice.
					mainGrid.removeAllViews();

					mainGrid.setBackgroundColor(bgc);
					mainGrid.addView(backgroundImageView);
					mainGrid.setOnLongClickListener(this);
					mainGrid.setOnTouchListener(this);
				}
				// This is reached when the format fits or when no page-format pin exists. In both
				// cases tools and the background image are reloaded.
				LoadTools(mainGrid, workspaceConnector);
				pinBackgroundImageSet(workspaceConnector.getPin(268616451L));
			}
		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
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

		// A touch on the grid itself only records its position. Returning false lets the
		// long-click listener still fire.
		if (view instanceof RelativeLayout) {

			double x = event.getX();
			double y = event.getY();

			this.gridTouchPositionX = (int) x;
			this.gridTouchPositionY = (int) y;

			return false;
		} else {
			moduleConnector = (Connector) view.getTag();

			IVisualTool visualTool = moduleConnector.getTool();

			// Only a selected tool can be dragged. Returning false passes the event on otherwise.
			if (!visualTool.isSelected())
				return false;

			xPin = moduleConnector.getPin(268439809L);
			yPin = moduleConnector.getPin(268440065L);

			toolWidth = view.getWidth();
			toolHeight = view.getHeight();
			backgroundWidth = mainGrid.getWidth();
			backgroundHeight = mainGrid.getHeight();

			float x = 0;
			float y = 0;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// This is the offset between the finger and the tool's top-left corner at
				// touch-down. It keeps the tool from jumping to the finger while it is dragged.
				this.xDelta = (int) (X - tX);
				this.yDelta = (int) (Y - tY);
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				break;

			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_UP:

				x = X - xDelta;
				y = Y - yDelta;

				// A tool may go past each grid edge by at most half its size. For a 100-pixel-wide
				// tool on an 800-pixel grid, x stays within -50..750.
				if (x < -(toolWidth / 2))
					x = -toolWidth / 2;

				if (x > backgroundWidth - toolWidth / 2)
					x = backgroundWidth - toolWidth / 2;

				if (y > backgroundHeight - toolHeight / 2)
					y = backgroundHeight - toolHeight / 2;

				if (y < -(toolHeight / 2))
					y = -toolHeight / 2;

				// The position is written to the pins only when the finger is lifted. Moves only
				// change the view.
				xPin.setValue(x);
				yPin.setValue(y);

				visualTool.setIsSelected(false);

				WorkspaceSwitchingToolActivity.instance.setPageingEnabled(true);
				setToolBackgroundToDefault(visualTool, view);

				// This marks the change as unsaved and registers the current primary page for it.
				WorkspaceSwitchingToolActivity.instance.unsafeChange = true;
				WorkspaceSwitchingToolActivity.instance
						.addPageForChange((DefaultWorkspaceFragment) WorkspaceSwitchingToolActivity.instance.collectionPagerAdapter.currentPrimaryItem);

				break;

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
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1000: {

			String selectedImagePath;
			if (dialogProperties.isShowing()) {
				ImageView iv = (ImageView) dialogProperties.findViewById(R.id.imageSelectedImage);
				TextView et = (TextView) dialogProperties.findViewById(R.id.editWidth);
				TextView et1 = (TextView) dialogProperties.findViewById(R.id.editHeight);
				ImageView image = (ImageView) selectedTool.getToolContainer();
				IConnector connector = selectedTool.getModuleConnector();

				IPin pinWidth = connector.getPin(268474625L);
				IPin pinHeight = connector.getPin(268474369L);

				if (data != null) {

					selectedImagePath = data.getDataString();
					if (selectedImagePath != null) {

						this.compressedImagePath = compressImage(selectedImagePath);
						Bitmap img = BitmapFactory.decodeFile(compressedImagePath);

						this.imgHeight = img.getHeight();
						this.imgWidth = img.getWidth();

						int workSpaceWidth = Extras.GetDisplayResolutionWidth();
						int workSpaceHeight = Extras.GetDisplayResolutionHeight();
						// Sizes are stored as percentages of the display resolution. For example,
						// a 540x960 image on 1080x1920 gives 50.0 for both.
						double widthPercentage = Math.round((double) imgWidth / workSpaceWidth * 100);
						double heightPercentage = Math.round((double) imgHeight / workSpaceHeight * 100);

						et1.setText(String.valueOf(heightPercentage));
						et.setText(String.valueOf(widthPercentage));

						iv.setImageBitmap(img);

						pinWidth.setValue(widthPercentage);
						pinHeight.setValue(heightPercentage);

						// The preview uses the image's raw pixel size.
						iv.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));

					}
				}
				break;
			}
		}
		}

	}

	public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		public Bitmap img;
		public boolean finished = false;
		BitmapFactory.Options options;

		public DownloadImageTask(BitmapFactory.Options op) {
			options = op;
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String urldisplay = params[0];
			try {
				InputStream in = new URL(urldisplay).openStream();

				img = BitmapFactory.decodeStream(in, null, options);
			} catch (Exception e) {
			}
			// This is set whether or not the decode succeeded, so the waiting caller always
			// continues. On failure img stays null.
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
		Bitmap bmp = null;
		boolean hasAlpha = false;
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
			// The http check is made again on filePath after resolving, and the second decode
			// below uses that same check.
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

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;
		// width and height values are set maintaining the aspect ratio of the
		// image

		@SuppressWarnings("deprecation")
		float maxHeight = winMgr.getDefaultDisplay().getHeight();

		@SuppressWarnings("deprecation")
		float maxWidth = winMgr.getDefaultDisplay().getWidth();

		float imgRatio = (float) actualWidth / actualHeight;
		float maxRatio = maxWidth / maxHeight;

		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			// This fits the image inside the display and keeps its aspect ratio. For example,
			// 4000x3000 on a 1080x1920 display gives ratio 1.333 against 0.5625, so it scales by
			// 1080/4000 = 0.27 to 1080x810.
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
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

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

		// After the full decode, outWidth and outHeight hold the sampled size. For example, a
		// 1000x750 decode with a 1080x810 target gives ratios of 1.08.
		float ratioX = actualWidth / (float) options.outWidth;
		float ratioY = actualHeight / (float) options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		// The canvas scale is centered on the middle of the target, so drawing the bitmap centered
		// there stretches it over the whole target bitmap.
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2,
				new Paint(Paint.FILTER_BITMAP_FLAG));

		// check the rotation of the image and display it properly
		ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);

			// These are the EXIF codes for 90, 180 and 270 degree rotations. Any other value
			// leaves the matrix as identity, and the bitmap is still copied.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			Matrix matrix = new Matrix();
			if (orientation == 6) {
				matrix.postRotate(90);
			} else if (orientation == 3) {
				matrix.postRotate(180);
			} else if (orientation == 8) {
				matrix.postRotate(270);
			}
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
					matrix, true);
		} catch (IOException e) {
		}

		FileOutputStream out = null;
		String filename = getFileName();
		try {
			// PNG is lossless and keeps transparency, so its quality argument is ignored. Images
			// without alpha are written as lossy WEBP at quality 50.
			out = new FileOutputStream(filename);

			// write the compressed bitmap at the destination specified by
			// filename.
			if (hasAlpha)
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 5, out);
			else
				scaledBitmap.compress(Bitmap.CompressFormat.WEBP, 50, out);

		} catch (Exception exception) {
		}

		return filename;

	}

	private String getRealPathFromURI(String contentURI) {
		String path = "";

		Uri contentUri = Uri.parse(contentURI);
		Cursor cursor = WorkspaceSwitchingToolActivity.instance.getContentResolver().query(contentUri, null, null, null,
				null);
		// Without a cursor the URI's own path is used. Otherwise the DATA column of the first row
		// is used.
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
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), "ralretra/tmp/");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}

		// The name is a millisecond timestamp with no extension. The caller decides whether PNG or
		// WEBP is written.
		return mediaStorageDir.getAbsolutePath() + "/" + System.currentTimeMillis();
	}

	// calculate the dimension of the scaled down image
	private int calculateInSampleSize(BitmapFactory.Options options, int requestWidth, int requestHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > requestHeight || width > requestWidth) {

			int heightRatio = Math.round((float) height / (float) requestHeight);
			int widthRatio = Math.round((float) width / (float) requestWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		float totalPixels = width * height;
		float totalReqPixelCap = requestWidth * requestHeight * 2;

		// The first estimate keeps at least one side at the requested size. The loop then raises
		// the factor until the pixel count is at most twice the requested area. For example,
		// 4000x3000 to 1080x810 starts at 4, and 12,000,000/16 = 750,000 is within the cap of
		// 1,749,600, so it stays 4.
		while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelCap) {
			inSampleSize++;
		}

		return inSampleSize;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		this.rootView = inflater.inflate(R.layout.activity_default_workspace, container, false);
		this.winMgr = (WindowManager) WorkspaceSwitchingToolActivity.instance.getSystemService(Context.WINDOW_SERVICE);
		this.viewGroup = container;
		this.mInfalter = inflater;

		if (switchingTool != null) {
		}

		mainGrid = (RelativeLayout) rootView.findViewById(R.id.mainGrid);

		mainGrid.setOnLongClickListener(this);

		mainGrid.setOnTouchListener(this);

		// The grid is cleared before viewCreated runs. Tools are loaded only if a connector is set
		// once that callback has returned.
		ClearGrid(mainGrid);

		if (viewCreated != null) {
			viewCreated.run(this, null);
		}

		if (mainGrid != null && workspaceConnector != null) {
			LoadTools(mainGrid, workspaceConnector);
			CheckPageFormat();
			pinBackgroundImageSet(workspaceConnector.getPin(268616451L));
		}

		return rootView;
	}

}
