/*
 * Draws a vertical bar gauge: a rounded frame over a gradient background, a tick scale with labels
 * to the left of centre, and a filled bar to the right whose colour shows where the current value
 * sits relative to an optimal range. onSizeChanged turns the view size into size factors, and Init
 * uses them to rebuild every Paint at scaled widths. Init then calls calcScaleValues, which turns
 * the original start and end values and the step size into integer sub-tick indices. drawScale and
 * drawBalk place ticks and bar from those indices. The colour and scale setters rerun Init and
 * invalidate, and longClickEvent opens a setup dialog that writes its fields to connector pins.
 */
package peldaRix.View;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.ralretra.trijektapplication.R;

import java.text.DecimalFormat;

import jalviRex.Communication.CommunicationFunctions;
import jalviRex.Extras;
import jalviRex.IPin;
import jalviRex.Typen.ApplicationAttributeObject;
import jalviRex.Typen.TView;

import selroVia.SystemApplicationManager;
import selroVia.Typen.Application;
import selroVia.Typen.Connector;

import ralneNix.GUI.PageCollectionSlider;

import quadeLix.SerialApplicationManager;

public class BarDisplayView extends TView
{

	/**
	 * Base frame stroke width. Init replaces it with 10 * sizeFactorX. Besides the outline, it is
	 * also used as an extra inset at the top and bottom of the scale and bar.
	 */
	private float mframeStrokeThickness = 10;
	private Paint paint = new Paint();

	/**
	 * Bottom margin (scaleStart) and top margin (scaleEnd) of the scale in pixels. Init sets them
	 * to 40 and 20 times sizeFactorY. Y grows downward, so the bottom tick sits at height -
	 * scaleStart - frame thickness.
	 */
	private double scaleStart = 40;
	private double scaleEnd = 20;
	private int scaleDivision = 10;
	private double minValue = -20;
	private double maxValue = 100;

	private double optimalRangeStart = 20;
	private double optimalRangeEnd = 60;


	/**
	 * Evaluated once when the object is built, from the initial fields: 20 + 100 = 120, and 120 /
	 * 10 = 12 for valueDistance.
	 */
	private double valueScale = Math.abs(minValue) + Math.abs(maxValue);
	private double valueDistance = valueScale / scaleDivision;

	private double sizeFactorX = 1;
	private double sizeFactorY = 1;
	private double scaleDistance = 0;

	private double currentValue = 0;

	private float balkWidth = 26;
	private int balkFrameWidth = 1;
	private int lineDivisionWidth = 2;
	private float textSize = 18;
	private float textWidth = 0.005f;
	private int rangeBalkWidth = 15;

	private Paint balkPaint = new Paint();
	private Paint balkFramePaint = new Paint();
	private Paint frame = new Paint();
	private Paint lineDivisionPaint = new Paint();
	private Paint lineSubDivisionPaint = new Paint();
	private Paint fontPaint = null;
	/**
	 * Tolerance for the float loops in calcScaleValues, so that a bound lying on a step multiple
	 * after rounding counts as that multiple.
	 */
	private final double mMaxError = 0.0001;

	// Range paint objects
	private Paint lowBalkPaint = new Paint();
	private Paint optimalBalkPaint = new Paint();
	private Paint highBalkPaint = new Paint();
	private Paint solidBalkPaint = new Paint();

	private String lowRangeColor = "#FF8C00";
	private String optimalRangeColor = "#006400";
	private String highRangeColor = "#8B0000";
	private String solidRangeColor = "#FF0000";

	private String mUnit = "°C";

	private Context pageContext = null;
	private Connector moduleConnector = null;

	private int mTextColor = 0;
	private int mBackgroundColor1 = 0;
	private int mBackgroundColor2 = 0;
	private int mBackgroundColor3 = 0;
	private DecimalFormat f = null;
	private int mBalkStyle = 0;
	private boolean showTextValue = true;

	// Original Werte
	private double mScaleStartValueOriginal;
	private double mScaleEndValueOriginal;
	private float mStepSize;

	// Normalisierte Werte
	private double mScaleStartValue;
	private double mScaleEndValue;
	private int mStartSubTick;
	private int mStartTick;
	private int mEndTick;
	private int mEndSubTick;
	private float mSubStepSize;

	// Arbeitswerte
	private int mSubdivisions = 5;  // Teilstriche in einer Skalenteilung (Anzahl der Zwischenteilstriche + 1)
	private double mDivisionValue;
	private double mSubdivisionValue;
	private int mDivisions;

	private float lineSubDivisionWidth = 1;
	/**
	 * ARGB light grey, used for both tick paints until setSkalaColor replaces it.
	 */
	private int mSkalarColor = 0xffcccccc;
	private boolean isInitialized = false;

	/**
	 * The DecimalFormat "#0" prints whole numbers until setLeadingZeros changes it.
	 */
	public BarDisplayView(Context context)
	{
		super(context);

		// Set up a default Paint object

		paint.setColor(0xffffffff);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		isInitialized = false;
		f = new DecimalFormat("#0");
	}

	/**
	 * Setze den Ralretra ModuleConnector
	 */
	public void setModuleConnector(Connector connector)
	{
		// longClickEvent does nothing unless a connector has been set here.
		moduleConnector = connector;
	}

	/**
	 * Triggere dieses Event bei langem Klick
	 */
	private boolean longClickEvent()
	{
		// Without a connector no dialog opens, but true is still returned.
		if (moduleConnector != null)
		{
			// Pins
			final IPin pinOptimalRangeStartValue = moduleConnector.getPin(268617217L);
			final IPin pinOptimalRangeEndValue = moduleConnector.getPin(268617473L);
			final IPin pinMaxValue = moduleConnector.getPin(268443137L);
			final IPin pinMinValue = moduleConnector.getPin(268442881L);
			final IPin pinMajorDivisionsCount = moduleConnector.getPin(268617729L);

			// Modal setup dialog
			final Dialog dialog = new Dialog(this.pageContext);
			// The dialog uses pageContext, so setPageContext must have been called before this
			// point.
			dialog.setContentView(R.layout.gauge_view_setup_view);

			// EditText Values
			final EditText editOptimalRangeStartValue = (EditText) dialog.findViewById(R.id.editOptimalRangeStartValue);
			final EditText editOptimalRangeEndValue = (EditText) dialog.findViewById(R.id.editOptimalRangeEndValue);
			final EditText editMaxValue = (EditText) dialog.findViewById(R.id.editMaxValue);
			final EditText editMajorDivisionsCount = (EditText) dialog.findViewById(R.id.editMajorDivisionsCount);
			final EditText editMinValue = (EditText) dialog.findViewById(R.id.editMinValue);

			// Buttons
			Button cancelButton = (Button) dialog.findViewById(R.id.cancelButton);
			Button saveButton = (Button) dialog.findViewById(R.id.confirmButton);

			// Cancel Button, schließe das Modal
			cancelButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			// Ok Button, leite die Änderungen weiter an die Handler
			saveButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// TextBox Inhalte auslesen
					int optimalRangeStartValue = 0;
					int optimalRangeEndValue = 0;
					int maxValue = 0;
					int minValue = 0;
					int majorDivisionsCount = 0;

					try
					{
						optimalRangeStartValue = Integer.parseInt(editOptimalRangeStartValue.getText().toString());
					}
					catch (Exception ex)
					{
					}

					try
					{
						optimalRangeEndValue = Integer.parseInt(editOptimalRangeEndValue.getText().toString());
					}
					catch (Exception ex)
					{
					}

					try
					{
						maxValue = Integer.parseInt(editMaxValue.getText().toString());
					}
					catch (Exception ex)
					{
					}

					try
					{
						majorDivisionsCount = Integer.parseInt(editMajorDivisionsCount.getText().toString());
					}
					catch (Exception ex)
					{
					}

					try
					{
						minValue = Integer.parseInt(editMinValue.getText().toString());
					}
					catch (Exception ex)
					{
					}

					// All five pins are written before the application is saved, so the saved file
					// holds the new values.
					pinOptimalRangeStartValue.setValue(optimalRangeStartValue);
					pinOptimalRangeEndValue.setValue(optimalRangeEndValue);
					pinMaxValue.setValue(maxValue);
					pinMinValue.setValue(minValue);
					pinMajorDivisionsCount.setValue(majorDivisionsCount);

					// Element 1 of the ReadPinValue result is cast to String and split on ';'. The
					// code needs at least three parts: parts 0 and 1 become path segments, and
					// part 2 is overwritten with the selected unit's deviceCode.
					String[] t = ((String) CommunicationFunctions.ReadPinValue(moduleConnector, (short) 80, 4096l, 268613122)[1]).split(";");
					Application toolApp = SystemApplicationManager.GetApplicationId(moduleConnector.getAppIdentifier());
					ApplicationAttributeObject toolAppAttr = new ApplicationAttributeObject(toolApp);
					SerialApplicationManager serialApplicationManager = (SerialApplicationManager) CommunicationFunctions.GetVisualToolOfConnectorModule(moduleConnector, (short) 90, 175L);
					t[2] = PageCollectionSlider.getSelectedUnit().deviceCode;
					// The file path is built as external storage root + "/ralretra/workspaces/" +
					// t[0]/t[1]/t[2].
					String storagePath = Environment.getExternalStorageDirectory().toString();
					serialApplicationManager.SaveApplicationToFile(storagePath + "/ralretra/workspaces/" + t[0] + "/" + t[1] + "/" + t[2], toolAppAttr);
					dialog.dismiss();
				}
			});

			// Initiale Daten
			editOptimalRangeStartValue.setText(pinOptimalRangeStartValue.getValue().toString());
			editOptimalRangeEndValue.setText(pinOptimalRangeEndValue.getValue().toString());
			editMaxValue.setText(pinMaxValue.getValue().toString());
			editMinValue.setText(pinMinValue.getValue().toString());
			editMajorDivisionsCount.setText(pinMajorDivisionsCount.getValue().toString());

			dialog.setTitle("Einstellungen");
			dialog.show();
		}

		return true;
	}

	/**
	 * Used only as the context for the setup dialog.
	 */
	public void setPageContext(Context c)
	{
		pageContext = c;
	}

	public void setMinValue(int start)
	{
		// Resets the shown value through setValue("0"). setValue clamps to the normalized scale
		// range, so 0 becomes the scale start if 0 lies below it.
		minValue = start;
		setValue("0");
	}

	public void setMaxValue(double end)
	{
		maxValue = end;
	}

	public void setScaleDivision(int scale)
	{
		scaleDivision = scale;
	}

	public void Init()
	{
		// Base sizes assume a 140 × 420 view. For a 280 px wide view, sizeFactorX is 2, giving a
		// 20 px frame and a 50 px bar. The int casts truncate: at factor 0.5, balkFrameWidth
		// becomes 0, which Android draws as a hairline.
		mframeStrokeThickness = (float) (10.0 * sizeFactorX);
		balkWidth = (float) (25.0 * sizeFactorX);
		balkFrameWidth = (int) (1.0 * sizeFactorX);
		lineDivisionWidth = (int) (2.0 * sizeFactorX);
		textSize = (float) (18.0 * sizeFactorY);
		textWidth = (float) (0.005f * sizeFactorX);
		rangeBalkWidth = (int) (15.0 * sizeFactorX);

		// Set up a default Paint object
		// Rahmen
		frame = new Paint();
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(mframeStrokeThickness);
		frame.setColor(mBackgroundColor3);

		// Only the stroke width is fixed here; drawBalk sets the colour on every draw.
		balkPaint = new Paint();
		balkPaint.setColor(0xffff0000);
		balkPaint.setStrokeWidth(balkWidth);

		balkFramePaint = new Paint();
		balkFramePaint.setColor(0xffcccccc);
		balkFramePaint.setStrokeWidth(balkFrameWidth);
		balkFramePaint.setStyle(Paint.Style.STROKE);

		lineDivisionPaint = new Paint();
		lineDivisionPaint.setColor(mSkalarColor);
		lineDivisionPaint.setStrokeWidth(lineDivisionWidth);
		lineDivisionPaint.setStyle(Paint.Style.STROKE);

		lineSubDivisionPaint = new Paint();
		lineSubDivisionPaint.setColor(mSkalarColor);
		lineSubDivisionPaint.setStrokeWidth(lineSubDivisionWidth);
		lineSubDivisionPaint.setStyle(Paint.Style.STROKE);

		fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		fontPaint.setColor(mTextColor);
		fontPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fontPaint.setStrokeWidth(textWidth);
		fontPaint.setTextSize(textSize);
		fontPaint.setTextAlign(Paint.Align.CENTER);

		fontPaint.setTypeface(Typeface.SANS_SERIF);

		// Low range balk
		lowBalkPaint = new Paint();
		lowBalkPaint.setColor(Color.parseColor(lowRangeColor));
		lowBalkPaint.setStrokeWidth(rangeBalkWidth);

		// Optimal range balk
		optimalBalkPaint = new Paint();
		optimalBalkPaint.setColor(Color.parseColor(optimalRangeColor));
		optimalBalkPaint.setStrokeWidth(rangeBalkWidth);

		// High range balk
		highBalkPaint = new Paint();
		highBalkPaint.setColor(Color.parseColor(highRangeColor));
		highBalkPaint.setStrokeWidth(rangeBalkWidth);

		// Solid range balk
		solidBalkPaint = new Paint();
		solidBalkPaint.setColor(Color.parseColor(solidRangeColor));

		// Scale
		scaleStart = 40.0 * sizeFactorY;
		scaleEnd = 20.0 * sizeFactorY;

		// Tick indices depend only on the step size and original bounds, not on the view size, but
		// are recomputed on every Init.
		calcScaleValues();

		isInitialized = true;
	}

	/**
	 * AT_MOST and EXACTLY take the offered size as is. UNSPECIFIED falls back to 200 px in that
	 * dimension.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Die Größe auf dem Bildschirm wählen
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		int chosenWidth = chooseDimension(widthMode, widthSize);
		int chosenHeight = chooseDimension(heightMode, heightSize);

		setMeasuredDimension(chosenWidth, chosenHeight);
	}

	private int chooseDimension(int mode, int size)
	{
		if (mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY)
		{
			return size;
		}
		else
		{ // (mode == MeasureSpec.UNSPECIFIED)
			return getDefaultDimension();
		}
	}

	// in case there is no size specified
	private int getDefaultDimension()
	{
		return 200;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		int width = w;
		int height = h;

		// Frees the old bitmap's pixels before a new one for the new size replaces it.
		if (mBackground != null)
		{
			mBackground.recycle();
		}

		double displayHeight = Extras.GetDisplayResolutionHeight();
		double displayWidth = Extras.GetDisplayResolutionWidth();

		double d = (displayHeight / 1280);
		double d1 = (displayWidth / 720);

		// The factors are relative to a 140 × 420 base, e.g. w = 280, h = 840 gives 2.0 and 2.0.
		// Init then applies them.
		sizeFactorX = w / 140.0;
		sizeFactorY = h / 420.0;

		// A bitmap is created only when both sides are positive. When it stays null, onDraw skips
		// the gradient rectangle.
		mBackground = (width > 0 && height > 0) ? Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565) : null;
		mBackgroundCanvas = new Canvas();
		mBackgroundCanvas.setBitmap(mBackground);
		mBackgroundCanvas.drawColor(0xffffffff);
		mBackgroundCanvas.scale(width, height);

		Init();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Gradient Background
		float[] tilePosition = { 0.25f, 0.8f };
		// Gradient from background colour 1 to colour 2, with stops at 25% and 80% of the height.
		int[] tileColors = { mBackgroundColor1, mBackgroundColor2 };
		LinearGradient gradient = new LinearGradient(0, 0, 0, getHeight(), tileColors, tilePosition, Shader.TileMode.REPEAT);
		paint.setShader(gradient);

		if (mBackground != null)
		{
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}

		int height = getHeight();
		int width = getWidth();

		Rect rect = new Rect(0, 0, width, height);
		RectF rectf = new RectF(rect);

		// The frame is a stroke centred on the view bounds, so half its width falls outside the
		// view and is clipped.
		canvas.drawRoundRect(rectf, 10, 10, frame);

		// Order matters: the bar frame is drawn last so its outline lies over the filled bar.
		drawScale(canvas);
		drawBalk(canvas);
		drawBalkFrame(canvas);
	}

	private void drawBalkFrame(Canvas canvas)
	{

		float height = getHeight();
		float width = getWidth();

		double balkStartPos = height - scaleStart - mframeStrokeThickness;
		double balkEndPos = scaleEnd + mframeStrokeThickness;

		// The outline spans x = width/2 + 22·sx to width/2 + 47·sx. drawBalk's bar is centred at
		// width/2 + 34·sx with width 25·sx, i.e. 21.5·sx to 46.5·sx, so the outline and the bar
		// almost coincide.
		int balkPosX = (int) (22 * sizeFactorX);

		canvas.drawRect(balkPosX + width / 2, (float) balkEndPos - 0, balkWidth + (width / 2 + balkPosX), (float) balkStartPos, balkFramePaint);

	}

	private void drawScaleBalk(Canvas canvas)
	{
		// 3 balks get rendered inside the scale

		float height = getHeight();
		float width = getWidth();


		double t = 0;
		// Stacks three vertical segments at width/2 - 8·sx, from the bottom upward: low, optimal
		// and high. p_space is pixels per major division, and t is value per division. For a
		// 0..100 scale with 10 divisions, t = 10; with balkStartPos 330, p_space = 30, and
		// optimalRangeStart 20 gives a 60 px low segment.
		double balkStartPos = height - scaleStart - mframeStrokeThickness;
		double p_space = balkStartPos / (mDivisions + 1);
		double p_value = 0;
		float balkPosX = (float) (8 * sizeFactorX);

		// low range
		t = ((mScaleEndValue - mScaleStartValue) / mDivisions);
		p_value = (p_space / t) * (optimalRangeStart - mScaleStartValue);

		canvas.drawLine((width / 2) - balkPosX, (float) balkStartPos, (width / 2) - balkPosX, (float) (balkStartPos - p_value), lowBalkPaint);

		// Each segment starts where the previous one ended, so the three lengths add up along one
		// line.
		balkStartPos -= p_value;
		// optimal range
		t = (mScaleEndValue - mScaleStartValue) / (double) mDivisions;
		p_value = (p_space / t) * Math.abs(optimalRangeStart - Math.abs(optimalRangeEnd));

		canvas.drawLine((width / 2) - balkPosX, (float) balkStartPos, (width / 2) - balkPosX, (float) (balkStartPos - p_value), optimalBalkPaint);

		balkStartPos -= p_value;

		// high range
		t = (mScaleEndValue - mScaleStartValue) / (double) mDivisions;
		p_value = (p_space / t) * Math.abs(optimalRangeEnd - Math.abs(mScaleEndValue));

		canvas.drawLine((width / 2) - balkPosX, (float) balkStartPos, (width / 2) - balkPosX, (float) (balkStartPos - p_value), highBalkPaint);
	}

	/**
	 * This method draws the scale ticks and their labels
	 */
	private void drawScale(Canvas canvas)
	{

		float height = getHeight();
		float width = getWidth();

		double linePosX = 25 * sizeFactorX;
		double linePosXSub = 10 * sizeFactorX;
		double linePosY = height - scaleStart - mframeStrokeThickness;
		double textPosX = (int) (45 * sizeFactorX);

		// Pixels per sub-tick. For height 420, sizeFactorY 1 and a 10 px frame, 420 - 40 - 20 - 20
		// = 340 px; over sub-ticks 0..50 that is 6.8 px.
		scaleDistance = (height - scaleStart - scaleEnd - 2 * mframeStrokeThickness) / (mEndSubTick - mStartSubTick);

		float value;
		// Inclusive of both ends. linePosY decreases each pass, so ticks run from the bottom
		// upward.
		for (int i = mStartSubTick; i <= mEndSubTick; i++)
		{
			// The tick value is rebuilt from its index, so labels stay step multiples. With
			// sub-step 2, index 35 is 70.
			value = i * mSubStepSize;
			// Java's % returns 0 for negative multiples too, so major ticks below zero are found
			// the same way.
			if (i % mSubdivisions == 0)
			{
				canvas.drawLine((float) (width / 2 - linePosX), (float) linePosY, (float) width / 2, (float) linePosY, lineDivisionPaint);
				// The label is centred on x because fontPaint aligns CENTER, and its baseline sits
				// on the tick line.
				canvas.drawText(valueString(value), (float) (width / 2 - textPosX), (float) linePosY, fontPaint);
			}
			else
			{
				canvas.drawLine((float) (width / 2 - linePosXSub), (float) linePosY, (float) width / 2, (float) linePosY, lineSubDivisionPaint);
			}

			linePosY -= scaleDistance;
		}
	}

	private void drawBalk(Canvas canvas)
	{

		float height = getHeight();
		float width = getWidth();

		double value = currentValue;

		// Clamps only the bar length to the original bounds; the text below still shows the
		// unclamped currentValue.
		if (value > mScaleEndValueOriginal)
		{
			value = mScaleEndValueOriginal;
		}

		if (value < mScaleStartValueOriginal)
		{
			value = mScaleStartValueOriginal;
		}

		float textPosX = (float) (34 * sizeFactorX);
		float textPos2X = (float) (32 * sizeFactorX);
		double balkStartPos = height - scaleStart - mframeStrokeThickness;
		double balkHeight = height - scaleStart - scaleEnd - 2 * mframeStrokeThickness;
		double pLength = (balkHeight / (mEndSubTick - mStartSubTick));
		// Length = pixels per sub-step × sub-steps above the scale start. For 0..100 with step 10
		// (sub-step 2) and 340 px over 50 sub-ticks, a value of 35 is 17.5 sub-steps, so 6.8 ×
		// 17.5 = 119 px.
		double p_value = pLength * ((value - mScaleStartValueOriginal) / mSubStepSize);

		// Balkfärbung
		if (mBalkStyle == 0)
		{

			// Style 0 picks the colour by range: below optimalRangeStart is low, from start up to
			// but not including optimalRangeEnd is optimal, and optimalRangeEnd and above is high.
			// Any other style uses solidRangeColor.
			if (currentValue < optimalRangeStart)
			{
				balkPaint.setColor(Color.parseColor(this.lowRangeColor));
			}
			else if (value >= optimalRangeStart && currentValue < optimalRangeEnd)
			{
				balkPaint.setColor(Color.parseColor(this.optimalRangeColor));
			}
			else if (value >= optimalRangeEnd)
			{
				balkPaint.setColor(Color.parseColor(this.highRangeColor));
			}
		}

		else
		{
			balkPaint.setColor(Color.parseColor(this.solidRangeColor));
		}

		canvas.drawLine((width / 2) + textPosX, (float) balkStartPos, (width / 2) + textPosX, (float) (balkStartPos - p_value), balkPaint);

		if (this.showTextValue)
		{
			String curValue = this.f.format(this.currentValue);

			// The value text uses the same DecimalFormat as the tick labels, is followed by the
			// unit, and sits 10·sx above the bottom edge.
			canvas.drawText(curValue + " " + mUnit, (float) width / 2 + textPos2X - mframeStrokeThickness, height - 10 * (float) sizeFactorX, fontPaint);
		}
	}

	/**
	 * Rebuilt on each size change. onDraw checks only whether it exists before painting the
	 * gradient.
	 */
	private Bitmap mBackground;
	private Canvas mBackgroundCanvas;

	public void setOptimalRangeStart(double val)
	{
		// Range bounds are read at draw time, so invalidate alone is enough here.
		optimalRangeStart = val;
		invalidate();
	}

	public void setOptimalRangeEnd(double val)
	{
		optimalRangeEnd = val;
		invalidate();
	}

	public void setLowRangeColor(String color)
	{
		// Colours are parsed into Paint objects in Init, so it must run again. Color.parseColor
		// throws IllegalArgumentException for strings it cannot parse.
		lowRangeColor = color;
		Init();
		invalidate();
	}

	public void setOptimalRangeColor(String color)
	{
		optimalRangeColor = color;
		Init();
		invalidate();
	}

	public void setHighRangeColor(String color)
	{
		highRangeColor = color;
		Init();
		invalidate();
	}

	public void setValue(String value)
	{
		// Double.valueOf throws NumberFormatException on non-numeric text. The clamp uses the
		// step-rounded range, which is 0..0 until calcScaleValues has run, so any value becomes 0
		// before then.
		currentValue = Double.valueOf(value);

		if (currentValue > mScaleEndValue)
		{
			currentValue = mScaleEndValue;
		}

		if (currentValue < mScaleStartValue)
		{
			currentValue = mScaleStartValue;
		}

		invalidate();
	}

	public void setUnit(String unit)
	{
		mUnit = unit;
		Init();
		invalidate();
	}

	public void setTextColor(String s)
	{
		mTextColor = Color.parseColor(s);
		Init();
		invalidate();
	}

	public void setBackgroundColor1(String s)
	{
		mBackgroundColor1 = Color.parseColor(s);
		Init();
		invalidate();
	}

	public void setBackgroundColor2(String s)
	{
		mBackgroundColor2 = Color.parseColor(s);
		Init();
		invalidate();
	}

	public void setBackgroundColor3(String s)
	{
		mBackgroundColor3 = Color.parseColor(s);
		Init();
		invalidate();
	}

	public void setLeadingZeros(int leadingZeros)
	{
		if (leadingZeros > 0)
		{
			// Builds "#0." plus one "0" per digit. With 2, the pattern is "#0.00" and 3.14159
			// prints as 3.14. Zero or less gives whole numbers.
			String formatStr = "#0.";

			for (int i = 0; i < leadingZeros; i++)
			{
				formatStr += "0";
			}

			this.f = new DecimalFormat(formatStr);
		}
		else
		{
			this.f = new DecimalFormat("#0");
		}

		invalidate();
	}

	public void setBalkStyle(int balkStyle)
	{
		mBalkStyle = balkStyle;
		invalidate();
	}

	public void setBalkColor(String s)
	{
		solidRangeColor = s;
		Init();
		invalidate();
	}

	public void setShowTextValue(boolean val)
	{
		showTextValue = val;
		Init();
		invalidate();
	}

	public void setScaleEndValueOriginal(double val)
	{
		// The scale setters rerun Init so that calcScaleValues rebuilds the tick indices from the
		// new bound or step.
		mScaleEndValueOriginal = val;
		Init();
		invalidate();
	}

	public void setScaleStartValueOriginal(double val)
	{
		mScaleStartValueOriginal = val;
		Init();
		invalidate();
	}

	public void setStepSize(float val)
	{
		mStepSize = val;
		Init();
		invalidate();
	}

	/**
	 * Berechnet die einzelnen Teilstriche abhängig vom Wertebereich und von der Schrittweite
	 */
	private void calcScaleValues()
	{
		// Worked case with step 10, original range 0..100 and 5 subdivisions: the start loop never
		// runs, so mStartTick = 0. The end loop runs for i = 0..90, giving mEndTick = 50, a
		// normalized range of 0..100 and a sub-step of 2. Both sub-tick checks fall on the first
		// branch, so ticks run 0..50 across 10 divisions.
		mStartTick = 0;
		mEndTick = 0;

		// With a zero step nothing is recomputed, and all earlier scale values stay as they were.
		if (mStepSize != 0)
		{
			if (mScaleStartValueOriginal > -mMaxError)
			{
				// Counts whole steps below a positive start, rounding the normalized start down to
				// a step multiple. A start of 25 stops at i = 30, giving 2 steps (tick 10, value
				// 20).
				for (float i = mStepSize; i < mScaleStartValueOriginal - mMaxError; i += mStepSize)
					mStartTick += mSubdivisions;
			}
			else
			{
				// For a start of -20 with step 10, the loop runs at i = 0 and -10, giving tick -10
				// and a normalized start of -20.
				for (float i = 0; i > mScaleStartValueOriginal + mMaxError; i -= mStepSize)
					mStartTick -= mSubdivisions;
			}

			if (mScaleEndValueOriginal >= mMaxError)
			{
				for (float i = 0; i < mScaleEndValueOriginal - mMaxError; i += mStepSize)
					mEndTick += mSubdivisions;
			}
			else
			{
				for (float i = 0; i > mScaleEndValueOriginal + mStepSize + mMaxError; i -= mStepSize)
					mEndTick -= mSubdivisions;
			}

			// If both indices stay 0, the previous normalized values are kept.
			if (mStartTick != 0 || mEndTick != 0)
			{
				mScaleStartValue = (mStartTick * mStepSize) / mSubdivisions;
				mScaleEndValue = (mEndTick * mStepSize) / mSubdivisions;
				mSubStepSize = mStepSize / mSubdivisions;

				double diff = (mScaleStartValueOriginal - mScaleStartValue - mMaxError) / mSubStepSize;

				if (diff <= 0.0)
				{
					mStartSubTick = mStartTick;
				}
				else
				{
					// Moves the first drawn tick up to the first sub-step at or above the original
					// start. For a start of 3 with sub-step 2, diff ≈ 1.5, so the index becomes 2
					// (value 4).
					mStartSubTick = mStartTick + (int) diff + 1;
				}

				diff = (mScaleEndValue - mScaleEndValueOriginal - mMaxError) / mSubStepSize;

				if (diff < 0.0)
				{
					mEndSubTick = mEndTick;
				}
				else
				{
					// Moves the last tick down to the last sub-step at or below the original end.
					// For an end of 95 normalized to 100, diff ≈ 2.5, so the index becomes 50 - 2
					// - 1 = 47 (value 94).
					mEndSubTick = mEndTick - (int) diff - 1;
				}

				// Whole major divisions between the normalized bounds. drawScaleBalk divides
				// pixels and values by this count.
				mDivisions = (mEndTick - mStartTick) / mSubdivisions;
				mDivisionValue = (mScaleEndValue - mScaleStartValue) / (double) mDivisions;
				mSubdivisionValue = (mDivisionValue) / mSubdivisions;

				isInitialized = true;
			}
		}
	}

	/**
	 * Tick labels share the value text's DecimalFormat, so setLeadingZeros changes both.
	 */
	private String valueString(float value)
	{
		return f.format(value);
	}

	public boolean isInitialized()
	{
		// Becomes true after the first Init, and calcScaleValues also sets it when it computes
		// ticks.
		return isInitialized;
	}

	public void setSkalaColor(String s)
	{
		// The scale colour is applied to both tick paints inside Init.
		mSkalarColor = Color.parseColor(s);
		Init();
		invalidate();
	}
}
