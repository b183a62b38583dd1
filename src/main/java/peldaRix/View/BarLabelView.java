/*
 * Draws a framed tile with a title strip at the top, a horizontal bar split into low, optimal and
 * high colored segments, and the formatted current value with an optional unit label along the
 * bottom. onSizeChanged turns the view size into scale factors against a 315 by 180 reference and
 * rebuilds every paint through Init, so all sizes follow the factors. onDraw then paints the
 * background, frame, title strip, value, bar and title text, in that order. The range and value
 * colors are chosen again on each draw, and the setters store settings and mostly request a
 * redraw.
 */
package peldaRix.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.text.DecimalFormat;

import jalviRex.Typen.TView;

public class BarLabelView extends TView {

	private String mUnit = "";
	private String mTitle = "";
	/**
	 * Overwritten in Init as 60 times the vertical factor, and drawTitleText lowers it in place
	 * until the title fits.
	 */
	private int mTitleTextSize = 35; // Standard Schriftgröße
	private int mValueTextSize = 70;
	private float mTextWidth = 0.005f; // die Breite der Schriftumrandung
	private double mCurrentValue = 0; // Aktuell anzuzeigender Wert
	private float mframeStrokeThickness; // die Breite des Rahmens
	private float mUnitTextSize = 35f;
	private double mMinValue = 0;
	private double mMaxValue = 100;
	/**
	 * Together with mOptimalRangeStart, this splits the value scale into low, optimal and high
	 * ranges for the bar, the frame and the value color.
	 */
	private double mOptimalRangeEnd = 0;
	private double mOptimalRangeStart = 0;
	private Paint mFrame;
	private Paint mBackgroundTitle;
	private Paint mTitleTextPaint;
	private Paint mValueTextPaint;
	private Paint mLowBalkPaint;
	private Paint mNormalBalkPaint;
	private Paint mHighBalkPaint;
	private Paint mUnitTextPaint;
	private Paint mBackgroundPaint;
	private Bitmap mBackground;
	private Canvas mBackgroundCanvas;
	private int mHighRangeColor = Color.argb(80, 255, 0, 0);
	private int mLowRangeColor = Color.argb(80, 28, 189, 0);
	private int mOptimalRangeColor = Color.argb(80, 245, 191, 29);
	private int mValueColor = 0;
	private int mUnitTextColor;
	private int mTitleTextColor;
	private int mBalkWidth = 64;
	/**
	 * Any style other than 0 paints the number in mValueColor.
	 */
	private int mValueStyle = 0; // 0 geht nach Balkenbereich und 1 wird
									// einheitlich dargestellt
	private int mAlignment = 0; // Ausrichtung der Zahl (0 linksbündig,1
								// mittig,2 rechtsbündig)
	private DecimalFormat f = new DecimalFormat("#0");
	private int mTitleBackgroundColor;
	/**
	 * Ratio of the current width to 315; for example, a width of 630 gives 2.0.
	 */
	private double mSizeFactorX;
	/**
	 * Ratio of the current height to 180, which scales the text sizes, bar height and frame stroke
	 * in Init.
	 */
	private double mSizeFactorY;
	private int mBackgroundColor;
	private Context mPageContext;

	// ----------------------------------------------------------------
	// CONSTRUCTOR

	public BarLabelView(Context context) {
		super(context);
	}

	public BarLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarLabelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Rebuilds every paint from the current colors and scale factors. Until onSizeChanged has run,
	 * the factors are 0, so the sizes come out as 0 until the next resize calls Init again. With a
	 * height of 360 (factor 2.0), the frame stroke is 10, the title 120, the value 220, the unit
	 * 90 and the bar 128.
	 */
	private void Init() {
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(mBackgroundColor);

		mBackgroundCanvas = new Canvas();
		mBackgroundCanvas.setBitmap(mBackground);
		mBackgroundCanvas.drawColor(mBackgroundColor);
		mframeStrokeThickness = (int) (5 * mSizeFactorY);
		mTitleTextSize = (int) (60 * mSizeFactorY);
		mValueTextSize = (int) (110 * mSizeFactorY);
		mUnitTextSize = (int) (45 * mSizeFactorY);
		mBalkWidth = (int) (64 * mSizeFactorY);
		/* Konstruktion des Rahmens */
		mFrame = new Paint();
		mFrame.setStyle(Paint.Style.STROKE);
		mFrame.setStrokeWidth(mframeStrokeThickness);

		// The frame paint must exist before its color can be set from the current value.
		setFrameColor();

		mBackgroundTitle = new Paint();
		mBackgroundTitle.setColor(mTitleBackgroundColor);
		/* Konstruktion des Schrift-Titels */
		mTitleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		mTitleTextPaint.setColor(mTitleTextColor);
		mTitleTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTitleTextPaint.setStrokeWidth(mTextWidth);
		mTitleTextPaint.setTextSize(mTitleTextSize);
		mTitleTextPaint.setTextAlign(Paint.Align.CENTER);
		mTitleTextPaint.setTypeface(Typeface.SANS_SERIF);
		mTitleTextPaint.setShadowLayer(0.01f, 0.002f, 0.002f,
				Color.argb(100, 0, 0, 0));
		/* Konstruktion der Value-Anzeige */
		mValueTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		mValueTextPaint.setColor(Color.YELLOW);
		mValueTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mValueTextPaint.setStrokeWidth(mTextWidth);
		mValueTextPaint.setTextSize(mValueTextSize);
		mValueTextPaint.setTextAlign(Paint.Align.LEFT);
		mValueTextPaint.setTypeface(Typeface.SANS_SERIF);
		mValueTextPaint.setShadowLayer(0.01f, 0.002f, 0.002f,
				Color.argb(100, 0, 0, 0));

		mUnitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		mUnitTextPaint.setColor(mUnitTextColor);
		mUnitTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mUnitTextPaint.setStrokeWidth(mTextWidth);
		mUnitTextPaint.setTextSize(mUnitTextSize);
		mUnitTextPaint.setTextAlign(Paint.Align.RIGHT);
		mUnitTextPaint.setTypeface(Typeface.SANS_SERIF);
		mUnitTextPaint.setShadowLayer(0.01f, 0.002f, 0.002f,
				Color.argb(100, 0, 0, 0));

		mLowBalkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		mLowBalkPaint.setColor(mLowRangeColor);
		mLowBalkPaint.setStrokeWidth(mBalkWidth);

		mNormalBalkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		mNormalBalkPaint.setColor(mOptimalRangeColor);
		mNormalBalkPaint.setStrokeWidth(mBalkWidth);

		mHighBalkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
		mHighBalkPaint.setColor(mHighRangeColor);
		mHighBalkPaint.setStrokeWidth(mBalkWidth);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int cellWidth = w;
		int cellHeight = h;
		// Factors must be set before Init, which reads mSizeFactorY for all sizes.
		mSizeFactorX = (w / (315.0));
		mSizeFactorY = (h / (180.0));
		Init();
		// Releases the pixels of the previous bitmap before it is replaced with one sized to the
		// new bounds.
		if (mBackground != null) {
			mBackground.recycle();
		}
		// A zero width or height leaves no bitmap, and onDraw then skips the background fill.
		mBackground = (cellWidth > 0 && cellHeight > 0) ? Bitmap.createBitmap(cellWidth, cellHeight,
				Bitmap.Config.RGB_565) : null;
		if (mBackgroundCanvas != null) {
			mBackgroundCanvas.scale(cellWidth, cellHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int desiredWidth;
		int desiredHeight;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize;
		int heightSize;
		widthSize = MeasureSpec.getSize(widthMeasureSpec);
		heightSize = MeasureSpec.getSize(heightMeasureSpec);
		desiredWidth = chooseDimension(widthMode, widthSize);
		desiredHeight = chooseDimension(heightMode, heightSize);
		setMeasuredDimension(desiredWidth, desiredHeight);

	}

	/**
	 * AT_MOST and EXACTLY both take the offered size as it is; only UNSPECIFIED falls back to 200
	 * pixels.
	 */
	private int chooseDimension(int mode, int size) {
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			return size;
		} else { // (mode == MeasureSpec.UNSPECIFIED)
			return getDefaultDimension();
		}
	}

	private int getDefaultDimension() {
		return 200;
	}

	/**
	 * Colors the frame by the current value's range. The ranges are half-open, so a value equal to
	 * mOptimalRangeEnd counts as high.
	 */
	private void setFrameColor() {
		// With a start of 20 and an end of 80, a value of 10 is low, 20 is optimal, and both 80
		// and 95 are high.
		if (mCurrentValue < mOptimalRangeStart)
			mFrame.setColor(mLowRangeColor);
		else if (mCurrentValue >= mOptimalRangeStart
				&& mCurrentValue < mOptimalRangeEnd) {
			mFrame.setColor(mOptimalRangeColor);
		} else if (mCurrentValue >= mOptimalRangeEnd) {
			mFrame.setColor(mHighRangeColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int cWidth = this.getWidth();
		int cHeight = this.getHeight();
		// The background is filled only while a bitmap exists, which means the last resize had a
		// positive width and height.
		if (mBackground != null) {
			canvas.drawRect(0, 0, cWidth, cHeight, mBackgroundPaint);
		}
		Rect rectangle = new Rect(0, 0, cWidth, cHeight);
		RectF rectF = new RectF(rectangle);
		// The frame color is chosen here from the current value, before the frame is drawn.
		setFrameColor();
		canvas.drawRoundRect(rectF, 10, 10, mFrame);
		// The value is drawn before the bar and the title text, so those paint over it where they
		// overlap.
		drawTitleBalk(canvas);
		drawValue(canvas);
		drawBalk(canvas);
		drawTitleText(canvas);

	}

	private void drawBalk(Canvas canvas) {
		double width = this.getWidth();
		// Pixels per value unit. A width of 300 with a minimum of 0 and a maximum of 100 gives 3.
		double value = (double) (width / (mMaxValue - mMinValue));
		int posStartNormal = 0;
		int posStartHigh = 0;
		// Each segment's right edge is the value times the pixel scale, minus the minimum times
		// the scale, so the minimum lands at x = 0. With start 20, end 80 and current 90 on the
		// scale above, the low segment ends at 60, the optimal one spans 60 to 240, and the high
		// one spans 240 to 270.
		if (mCurrentValue > mMinValue) {
			double val;
			if (mCurrentValue > mOptimalRangeStart) {
				val = mOptimalRangeStart;
				posStartNormal = ((int) Math.abs(value * val))
						- (int) (mMinValue * value);
			} else
				val = mCurrentValue;
			int test = (int) (value * val) - (int) (mMinValue * value);
			// Segments are inset by half the frame stroke at the top and left, and end half a
			// stroke above the bar height.
			Rect rect = new Rect((int) (mframeStrokeThickness / 2),
					(int) (mframeStrokeThickness / 2), test, mBalkWidth
							- (int) (mframeStrokeThickness / 2));
			canvas.drawRect(rect, mLowBalkPaint);
		}
		if (mCurrentValue > mOptimalRangeStart) {

			double val;
			if (mCurrentValue > mOptimalRangeEnd) {
				val = mOptimalRangeEnd;
				posStartHigh = ((int) (value * val)) - (int) (mMinValue * value);
			} else
				val = mCurrentValue;
			Rect rect = new Rect(posStartNormal, (int) (mframeStrokeThickness / 2),
					(int) Math.abs(value * val) - (int) (mMinValue * value),
					mBalkWidth - (int) (mframeStrokeThickness / 2));
			canvas.drawRect(rect, mNormalBalkPaint);
		}
		if (mCurrentValue > mOptimalRangeEnd) {
			double val;
			// Values beyond the maximum are clamped, so the high segment ends at the full width.
			if (mCurrentValue > mMaxValue)
				val = mMaxValue;
			else
				val = mCurrentValue;
			Rect rect = new Rect(posStartHigh, (int) (mframeStrokeThickness / 2),
					(int) (value * val) - (int) (mMinValue * value), mBalkWidth
							- (int) (mframeStrokeThickness / 2));
			canvas.drawRect(rect, mHighBalkPaint);
		}
	}

	private void drawValue(Canvas canvas) {
		int cWidth = this.getWidth();
		int cHeight = this.getHeight();
		/* Balkenbereich auswählen */
		if (mCurrentValue < mOptimalRangeStart) {
			if (mValueStyle == 0)
				mValueTextPaint.setColor(mLowRangeColor);
			else
				mValueTextPaint.setColor(mValueColor);
			mFrame.setColor(mLowRangeColor);
		} else if (mCurrentValue >= mOptimalRangeStart
				&& mCurrentValue < mOptimalRangeEnd) {
			if (mValueStyle == 0)
				mValueTextPaint.setColor(mOptimalRangeColor);
			else
				mValueTextPaint.setColor(mValueColor);
			mFrame.setColor(mOptimalRangeColor);
		} else if (mCurrentValue >= mOptimalRangeEnd) {
			if (mValueStyle == 0)
				mValueTextPaint.setColor(mHighRangeColor);
			else
				mValueTextPaint.setColor(mValueColor);
			mFrame.setColor(mHighRangeColor);
		}
		String currentValueStr = f.format(mCurrentValue);
		float textUnitWidth = 0;
		// A unit that is empty or a single space reserves no width, so the number may use the full
		// tile width.
		if (!mUnit.isEmpty() && !mUnit.equals(" "))
			textUnitWidth = mUnitTextPaint.measureText(mUnit) + 20;
		/* Wert-Höhe und Breite anpassen */
		float textWidth = mValueTextPaint.measureText(currentValueStr);
		int c = 0;
		float ts = mValueTextPaint.getTextSize();
		// Steps the text size by one per pass, for at most 1000 passes. It shrinks while the
		// number is wider than the width minus the unit space minus 30 scaled pixels, or taller
		// than the height minus the bar. It grows while the number is narrower than the 40-pixel
		// bound and still below that height. Between the 30 and 40 bounds, the loop stops. The
		// size stays in the paint, so later draws start from it until Init resets it.
		while (++c <= 1000) {
			textWidth = mValueTextPaint.measureText(currentValueStr);
			ts = mValueTextPaint.getTextSize();
			if (textWidth > cWidth - textUnitWidth
					- (int) (30 * mSizeFactorX) || ts > cHeight - mBalkWidth) {
				--ts;
				mValueTextPaint.setTextSize(ts);
			} else if (textWidth < cWidth - textUnitWidth
					- (int) (40 * mSizeFactorX) && ts < cHeight - mBalkWidth) {
				++ts;
				mValueTextPaint.setTextSize(ts);
			} else
				break;
		}
		// Adds a scaled gap so right-aligned numbers keep clear of the unit.
		if (textUnitWidth > 0)
			textUnitWidth += (int) (20 * mSizeFactorX);
		if (mAlignment == 0)
			canvas.drawText(currentValueStr, (int) mframeStrokeThickness,
					cHeight - (int) (20 * mSizeFactorY), mValueTextPaint);
		else if (mAlignment == 1)
			canvas.drawText(currentValueStr, cWidth / 2 - textWidth / 2,
					cHeight - (int) (20 * mSizeFactorY), mValueTextPaint);
		else if (mAlignment == 2)
			canvas.drawText(currentValueStr, cWidth - mframeStrokeThickness
					- textUnitWidth - textWidth, cHeight
					- (int) (20 * mSizeFactorY), mValueTextPaint);
		// The unit paint is right-aligned, so this x is where the unit text ends, 20 scaled pixels
		// in from the right edge.
		canvas.drawText(mUnit, cWidth - (int) (20 * mSizeFactorX), cHeight
				- (int) (20 * mSizeFactorY),
					mUnitTextPaint);
	}

	private void drawTitleText(Canvas canvas) {
		int cWidth = this.getWidth();
		float textWidth;
		// Shrinks the title by one size at a time until it fits in the width minus 10, minus twice
		// the horizontal factor, minus two frame strokes. It stops at size 1.
		while (true) {
			textWidth = mTitleTextPaint.measureText(mTitle);
			if (textWidth > cWidth - 10 - (int) (2 * mSizeFactorX) - 2
					* mframeStrokeThickness) {
				if (mTitleTextSize != 1) {
					mTitleTextSize--;
					mTitleTextPaint.setTextSize(mTitleTextSize);
				} else
					break;
			} else if (textWidth < 10 - cWidth - (int) (2 * mSizeFactorX) - 2
					* mframeStrokeThickness) {
				mTitleTextSize++;
				mTitleTextPaint.setTextSize(mTitleTextSize);
			} else
				break;
		}
		// Centers the title horizontally and places its baseline half of 55 scaled pixels down,
		// plus half the text size.
		canvas.drawText(mTitle, cWidth / 2, (int) (55 * mSizeFactorY / 2)
				+ mTitleTextSize / 2, mTitleTextPaint);
	}

	private void drawTitleBalk(Canvas canvas) {
		int cWidth = this.getWidth();
		// The strip runs 64 scaled pixels down, matching the default bar height scale, and is
		// inset by half the frame stroke.
		Rect rect = new Rect((int) (mframeStrokeThickness / 2),
				(int) (mframeStrokeThickness / 2), cWidth
						- (int) (mframeStrokeThickness / 2), (int) (64 * mSizeFactorY)
						- (int) (mframeStrokeThickness / 2));
		canvas.drawRect(rect, mBackgroundTitle);
	}

	public void setPageContext(Context pageContext) {
		this.mPageContext = pageContext;
	}

	/**
	 * Range bounds need no Init, because the colors are chosen from them on each draw.
	 */
	public void setOptimalRangeEnd(double optimalRangeEnd) {
		this.mOptimalRangeEnd = optimalRangeEnd;
		invalidate();
	}

	public void setOptimalRangeStart(double optimalRangeStart) {
		this.mOptimalRangeStart = optimalRangeStart;
		invalidate();
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on an unrecognized color string. Init then
	 * rebuilds the paints so the new color takes effect.
	 */
	public void setHighRangeColor(String highRangeColor) {
		this.mHighRangeColor = Color.parseColor(highRangeColor);
		Init();
		invalidate();
	}

	public void setLowRangeColor(String lowRangeColor) {
		this.mLowRangeColor = Color.parseColor(lowRangeColor);
		Init();
		invalidate();
	}

	public void setOptimalRangeColor(String optimalRangeColor) {
		this.mOptimalRangeColor = Color.parseColor(optimalRangeColor);
		Init();
		invalidate();
	}

	public void setUnit(String unit) {
		this.mUnit = unit;
		invalidate();
	}

	public void setCurrentValue(double currentValue) {
		this.mCurrentValue = currentValue;
		invalidate();
	}

	/**
	 * Writes the same field as setValueAlignment.
	 */
	public void setAlignment(int alignment) {
		this.mAlignment = alignment;
		invalidate();
	}

	/**
	 * No redraw is requested here; the new title shows on the next draw.
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}

	/**
	 * Widened to double. Like setMaxValue, this requests no redraw, and the pixel scale of the bar
	 * is derived from both on the next draw.
	 */
	public void setMinValue(float minValue) {
		this.mMinValue = minValue;
	}

	public void setMaxValue(float maxValue) {
		this.mMaxValue = maxValue;
	}

	public void setBackgroundColor(String s) {
		this.mBackgroundColor = Color.parseColor(s);
		Init();
		invalidate();
	}

	public void setTitleBackground(String s) {
		this.mTitleBackgroundColor = Color.parseColor(s);
		Init();
		invalidate();
	}

	public void setUnitTextColor(String s) {
		this.mUnitTextColor = Color.parseColor(s);
		Init();
		invalidate();
	}

	public void setTitleTextColor(String s) {
		this.mTitleTextColor = Color.parseColor(s);
		Init();
		invalidate();
	}

	public void setValueColor(String s) {
		this.mValueColor = Color.parseColor(s);
		Init();
		invalidate();
	}

	/**
	 * A count of 2 builds "#0.00", so 3.14159 shows as "3.14". Zero or negative counts format the
	 * value as a whole number.
	 */
	public void setLeadingZeros(int leadingZeros) {
		if (leadingZeros > 0) {
			String formatStr = "#0.";
			for (int i = 0; i < leadingZeros; i++)
				formatStr += "0";
			f = new DecimalFormat(formatStr);
		} else
			f = new DecimalFormat("#0");
		invalidate();
	}

	/**
	 * Only the color choice in drawValue reads the style, but Init is still run to rebuild the
	 * paints.
	 */
	public void setValueStyle(int style) {
		this.mValueStyle = style;
		Init();
		invalidate();
	}

	public void setValueAlignment(int alignment) {
		this.mAlignment = alignment;
		invalidate();
	}

}
