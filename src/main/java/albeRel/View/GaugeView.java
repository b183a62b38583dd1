/*
 * Draws a round dial gauge with a tick scale, value and unit text, and a needle that steps toward
 * a target value across redraws. onSizeChanged fixes a square drawing area and a size factor, then
 * calls Init, which sizes every part, builds paints, rectangles and needle paths, and ends with
 * calcScaleValues and setScaleAngle to turn the value range into tick indices and angles. The
 * public setters change a field, rerun Init where paints or scale depend on it, and call
 * invalidate. onDraw paints border, face, scale, texts and needle in that order. It then calls
 * computeCurrentValue, which keeps calling invalidate until the needle value reaches the target
 * from setTargetValue. Dial angles run clockwise from the bottom of the dial.
 */
package albeRel.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.text.DecimalFormat;

import jalviRex.DisplayOrientation;
import jalviRex.Extras;
import jalviRex.Typen.TView;

import selroVia.Typen.Connector;

public class GaugeView extends TView
{
	// ===========================================================
	// Constants
	// ===========================================================

	public static final float[] RANGE_VALUES = new float[] { 16f, 25f, 40f, 100f };
	/**
	 * Default range colors, paired by index with RANGE_VALUES; readRanges requires both arrays to
	 * have the same length when neither is passed in.
	 */
	public static final int[] RANGE_COLORS = new int[] { Color.rgb(231, 32, 43), Color.rgb(232, 111, 33), Color.rgb( 232, 231, 33 ), Color.rgb(27,202,33) };
	/**
	 * Three shadow colors paired by index with the three gradient stops in OUTER_SHADOW_POS.
	 */
	public static final int[] OUTER_SHADOW_COLORS = new int[] { Color.argb(40,255,254,187), Color.argb(20, 255,247,219), Color.argb(5,255,255,255) };
	public static final float[] OUTER_SHADOW_POS = new float[] {0.9f, 0.95f , 0.99f };
	// ===========================================================
	// Fields
	// ===========================================================
	
	// Common
	private int mWidth;
	/**
	 * Both mWidth and mHeight take the view height (see onSizeChanged), so the layout is a square
	 * and every center uses mWidth / 2 for x and y.
	 */
	private int mHeight;
	/**
	 * Tolerance used by calcScaleValues so that a value sitting on a step boundary, give or take
	 * float error, counts as that boundary.
	 */
	private final double mMaxError = 0.0001d;
	// Fields for adjusting sizes (e.g. outer border size) on runtime
	private double mSizeFactorX;
	/**
	 * Ratio of the view size to a 350-pixel reference; every pixel size in Init is multiplied by
	 * mSizeFactorX, so at 350 px the border is 10 px and the needle 130 px.
	 */
	private double mSizeFactorY;
	
	// Caching
	private Canvas mBackgroundCanvas;
	private Bitmap mBackground;
	
	//Scale fields
	private float mDivisionAngle;
	/**
	 * Set by setRanges, but calcScaleValues overwrites it with the count of long ticks between
	 * mStartTick and mEndTick.
	 */
	private float mDivisions;
	/**
	 * Number of tick steps per mStepSize; every mSubdivisions-th tick is drawn long and labeled.
	 * drawScale takes the tick index modulo this value, so it must not be zero.
	 */
	private int mSubdivisions = 5;
	private float mDivisionValue;
	private float mSubdivisionAngle;
	private float mSubdivisionValue;
	private float mTargetValue;
	/**
	 * Value between two labeled ticks; the counting loops in calcScaleValues move by this amount,
	 * so it has to be positive for them to end.
	 */
	private float mStepSize = 1000f;
	private float mSubStepSize;
	/**
	 * Tick indices count sub steps of mStepSize / mSubdivisions from value 0. mStartTick and
	 * mEndTick are multiples of mSubdivisions, and mStartSubTick/mEndSubTick trim them to the
	 * ticks inside the original range.
	 */
	private int mStartTick;
	private int mEndTick;
	private int mStartSubTick;
	private int mEndSubTick;
	/**
	 * Dial angles (clockwise from the bottom) of the rounded scale ends mScaleStartValue and
	 * mScaleEndValue; they may lie outside mStartAngle..mEndAngle when rounding widens the range.
	 */
	private float mScaleStartAngle;
	private float mScaleEndAngle;
	/**
	 * The range as given by the caller; mScaleStartValue/mScaleEndValue are the same range widened
	 * to whole steps.
	 */
	private float mScaleStartValueOriginal;
	private float mScaleEndValueOriginal;
	private float mScaleStartValue;
	private float mScaleEndValue;
	private float mScaleRotation;
	/**
	 * Time of the last animation step in ms, or -1 while the needle is at rest.
	 */
	private long mNeedleLastMoved = -1;

	private int[] mRangeColors;
	private float[] mRangeValues;
	
	// Layout fields
	private RectF mTestRect;
	private Paint mNeedleScrewBorderPaint;
	private Paint mNeedleScrewPaint;
	private Paint mNeedleRightPaint;
	private Paint mNeedleLeftPaint;
	private Paint mTextUnitPaint;
	private Paint mTextValuePaint;
	private Paint mTextScalePaint;
	private Paint[] mRangePaintsDivision;
	private Paint[] mRangePaintsSubDivision;
	private Paint mFaceShadowPaint;
	private Paint mFacePaint;
	private Paint mOuterShadowPaint;
	private Paint mOuterBorderPaint;
	private Paint mInnerRimBorderLightPaint;
	private Paint mInnerRimBorderDarkPaint;
	private Paint mInnerRimPaint;
	private Paint mOuterRimPaint;
	private Paint mBackgroundPaint;
	private Paint test1;
	
	private Paint mLowRangePaint;
	private Paint mHighRangePaint;
	private Paint mOptimalRangePaint;
	
	private Context mContext = null;
	private Context context = null;
	
	// -- Color fields -----------------------------
	private int mScaleTextColor = Color.WHITE;
	private int mCaptionColor = Color.WHITE;
	private int mBackground1 = Color.LTGRAY;
	private int mBackground2 = Color.GRAY;
	private int mBackground3 = Color.DKGRAY;
	private int mFrameColor = Color.argb(245, 0, 0, 0);
	private int mLeftNeedleColor = Color.rgb(176, 10, 19);
	private int mRightNeedleColor = Color.rgb(252, 18, 30);
	private int mLowRangeColor;
	private int mOptimalRangeColor;
	private int mHighRangeColor;

	// -- Shadow sizes --------------
	private float mNeedleWidth;
	private float mNeedleHeight;
	private float mScalePosition;
	private float mOuterBorderWidth;
	private float mOuterRimWidth;
	private float mInnerRimBorderWidth;
	private float mInnerRimWidth;
	private float mOuterShadowWidth;
	
	private double mDivisionLength;
	private double mSubDivisionLength;
	
	// -- Shapes --------------------------
	private RectF mOuterBorderRect;
	private RectF mInnerRimRect;
	private RectF mInnerRimBorderRect;
	private RectF mScaleRect;
	private RectF mFaceRect;
	private RectF mOuterShadowRect;
	private RectF mOuterRimRect;
	private Path mNeedleRightPath;
	private Path mNeedleLeftPath;
	
	
	private boolean mNeedleInitialized;

	
	/**
	 * Tick color thresholds: values at or below the start use the low paint, values at or above
	 * the end use the high paint, and values in between use the optimal paint.
	 */
	private double mOptimalRangeStart;
	
	private double mOptimalRangeEnd;
	
	/**
	 * Defaults leave a 60-degree gap centered on the bottom of the dial.
	 */
	private float mStartAngle = 30;
	
	private float mEndAngle = 330;

	/**
	 * Formats both the scale labels and the value text; setLeadingZeros replaces it.
	 */
	private DecimalFormat f = null;
	
	
	
	// ===========================================================
	// Constructors
	// ===========================================================

	public GaugeView(final Context context)
	{
		// All constructors start with a whole-number format; sizes, paints and paths stay unset
		// until onSizeChanged runs Init.
		super(context);
		this.context = context;
		f = new DecimalFormat("#0");
	}

	public GaugeView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		f = new DecimalFormat("#0");
	}

	public GaugeView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		f = new DecimalFormat("#0");
	}
	
	

	/**
	 * Only calls invalidate; tick paints are picked per draw by comparing values with these
	 * thresholds, so no Init is needed.
	 */
	public void setOptimalRangeStart(double mOptimalRangeStart) {
		this.mOptimalRangeStart = mOptimalRangeStart;
		invalidate();
	}

	public void setOptimalRangeEnd(double mOptimalRangeEnd ) {
		this.mOptimalRangeEnd = mOptimalRangeEnd;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
			// Only the height is used, so a 400x300 view gets a 300x300 dial area.
			mWidth = h;
	        mHeight = h;
	        
	        // In vertical orientation X follows the width and Y the height; otherwise the two are
	        // swapped. With a 700-pixel-high view in landscape, mSizeFactorX is 700/350 = 2.
	        if (Extras.GetDisplayOrientation() == DisplayOrientation.Vertical)
	        {
	        	mSizeFactorX = (double)w / 350.0d;
	        	mSizeFactorY = (double)h / 350.0d;
	        } else
	        {
	        	mSizeFactorX = (double)h / 350.0d;
	        	mSizeFactorY = (double)w / 350.0d;
	        }
	        
	        // Init all values, paths, and paints.
			Init();
			
			// The old bitmap is recycled before a new one is made. The new one is null for a
			// zero-sized view, and onDraw checks only whether it is null.
			if( mBackground != null)
			{
				mBackground.recycle();
			}
			
			//Initialize caching variables and objects.
			mBackground = (mWidth > 0 && mHeight > 0) ? Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565) : null;
			// A fresh transparent paint is made on each size change; onDraw fills the dial area
			// with it while a background bitmap exists.
			mBackgroundPaint = new Paint();
			mBackgroundPaint.setColor(Color.TRANSPARENT);
	}

	


	/**
	 * Returns size unchanged; mode is not read.
	 */
	private int chooseDimension(int mode, int size) {

		return size;  
	}

	
	/**
	 * Rebuilds paints, paths and scale values from the fields; the setters call it because a paint
	 * keeps the color it was built with.
	 */
	private void Init()
	{
		// Scale all pixel based sizes by the size factor
		mOuterShadowWidth = (float)(10 * mSizeFactorX );
		// Sizes are scaled even for a zero-sized view. The early return below then leaves paints,
		// paths and scale values untouched, so setters called before layout only store their
		// fields until onSizeChanged runs Init again.
		mOuterBorderWidth = (float)(10 * mSizeFactorX );
		mOuterRimWidth = 0;
		mInnerRimBorderWidth = 0;
		mInnerRimWidth = 0;
		mNeedleWidth = (float)(10 * mSizeFactorX );
		mNeedleHeight = (float)(130 * mSizeFactorX );
		mScalePosition = (float)(10 * mSizeFactorX );
		mDivisionLength = 30 * mSizeFactorX;
		mSubDivisionLength = 10 * mSizeFactorX;
		
		if (mWidth == 0 || mHeight == 0)
			return;
		
		// Body
		mOuterBorderRect = new RectF(0, 0,  mWidth , mHeight);
		// Inset by half the border stroke plus one pixel, so the stroked oval in onDraw stays
		// inside the view. Android centers a stroke on its outline.
		mTestRect = new RectF (mOuterBorderWidth/2 + 1 , mOuterBorderWidth/2 + 1, mWidth - mOuterBorderWidth/2 - 1 ,
				mHeight - mOuterBorderWidth/2 - 1);
		
		// Face
		mFaceRect = new RectF(mOuterBorderRect.left 
				+ mOuterBorderWidth, mOuterBorderRect.top 
				+ mOuterBorderWidth, mOuterBorderRect.right
				- mOuterBorderWidth, mOuterBorderRect.bottom - 
				mOuterBorderWidth);
												
		// Scale
		mScaleRect = new RectF(mFaceRect.left + mScalePosition, mFaceRect.top + mScalePosition, mFaceRect.right
				- mScalePosition, mFaceRect.bottom - mScalePosition);
		
		// Background on face created with colors
		mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		
		// Centered on the dial center with a radius that stops at the face edge. The three
		// background colors get even stops when positions are null, and MIRROR makes the bands
		// reflect beyond that radius.
		RadialGradient backgroundShader = new RadialGradient((mWidth/2),  (mWidth/2) , (mWidth/2) - mOuterBorderWidth,
				new int[] {mBackground1, mBackground2, mBackground3}, null, Shader.TileMode.MIRROR);
		
		mFacePaint.setShader(backgroundShader);
				
		
		 // Range paints
				
				mLowRangePaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				mLowRangePaint.setColor(mLowRangeColor);
				mLowRangePaint.setStyle(Paint.Style.STROKE);
				mLowRangePaint.setStrokeWidth((float)(2  * mSizeFactorX));
				mLowRangePaint.setTextSize((float)(20 * mSizeFactorX ));			
				mLowRangePaint.setTypeface(Typeface.SANS_SERIF);
				mLowRangePaint.setTextAlign(Align.CENTER);
				mLowRangePaint.setShadowLayer(0.005f, 0.002f, 0.002f, Color.BLACK);
				
				mOptimalRangePaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				mOptimalRangePaint.setColor(mOptimalRangeColor);
				mOptimalRangePaint.setStyle(Paint.Style.STROKE);
				mOptimalRangePaint.setStrokeWidth((float)(2  * mSizeFactorX));
				mOptimalRangePaint.setTextSize((float)(20 * mSizeFactorX ));			
				mOptimalRangePaint.setTypeface(Typeface.SANS_SERIF);
				mOptimalRangePaint.setTextAlign(Align.CENTER);
				mOptimalRangePaint.setShadowLayer(0.005f, 0.002f, 0.002f, Color.BLACK);
				
				mHighRangePaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				mHighRangePaint.setColor(mHighRangeColor);
				mHighRangePaint.setStyle(Paint.Style.STROKE);
				mHighRangePaint.setStrokeWidth((float)(2  * mSizeFactorX));
				mHighRangePaint.setTextSize((float)(20 * mSizeFactorX ));			
				mHighRangePaint.setTypeface(Typeface.SANS_SERIF);
				mHighRangePaint.setTextAlign(Align.CENTER);
				mHighRangePaint.setShadowLayer(0.005f, 0.002f, 0.002f, Color.BLACK);
			
		// Outer border
		mOuterBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOuterBorderPaint.setStrokeWidth((float)(10 * mSizeFactorX ));
		mOuterBorderPaint.setStyle(Paint.Style.STROKE);
		mOuterBorderPaint.setColor(mFrameColor);
				
		
		// Value
		mTextValuePaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mTextValuePaint.setColor(mCaptionColor);
		mTextValuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextValuePaint.setStrokeWidth(0.005f);	
		mTextValuePaint.setTextSize((float)(45 * mSizeFactorX ));
		mTextValuePaint.setTextAlign(Align.CENTER);
		mTextValuePaint.setTypeface(Typeface.SANS_SERIF);
		
		// Caption
		mTextUnitPaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mTextUnitPaint.setColor(mCaptionColor);
		mTextUnitPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextUnitPaint.setStrokeWidth(0.005f);	
		mTextUnitPaint.setTextSize((float)(45 * mSizeFactorX ));
		mTextUnitPaint.setTextAlign(Align.CENTER);
		
		// Scale labels are left-aligned, so drawScaleText subtracts half the measured text width
		// itself to center each label.
		mTextScalePaint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mTextScalePaint.setColor(mScaleTextColor);
		mTextScalePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mTextScalePaint.setStrokeWidth(0.005f);	
		mTextScalePaint.setTextSize((float)(18 * mSizeFactorX ));
		mTextScalePaint.setTextAlign(Align.LEFT);
		
		// Paint for needle around center point
		mNeedleLeftPaint = getDefaultNeedleLeftPaint();	
		// Needle paints are rebuilt from the current needle colors. setNeedleShadowPosition later
		// changes their shadow layers on each draw.
		mNeedleRightPaint = getDefaultNeedleRightPaint();
		mNeedleScrewPaint = getDefaultNeedleScrewPaint();
		mNeedleScrewBorderPaint = getDefaultNeedleScrewBorderPaint();
		
		
		test1 = new Paint( Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		test1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		
		// Calculate the paths	
		setDefaultNeedlePaths();
		
		// Runs last because the scale math reads mStepSize and mSubdivisions, which setters may
		// just have changed.
		calcScaleValues();
		
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException for an unknown color string. Init is needed
	 * because each range paint keeps the color it was built with.
	 */
	public void setLowRangeColor(String val)
	{		
		mLowRangeColor = Color.parseColor(val);		
		Init();
		invalidate();
	}
	
	public void setOptimalRangeColor(String val)
	{		
		mOptimalRangeColor = Color.parseColor(val);		
		Init();
		invalidate();
	}
	
	public void setHighRangeColor(String val)
	{		
		mHighRangeColor = Color.parseColor(val);		
		Init();
		invalidate();
	}
	
	public void setScaleTextColor(String val)
	{		
		mScaleTextColor = Color.parseColor(val);		
		Init();
		invalidate();
	}
	
	public void setCaptionColor(String val)
	{		
		mCaptionColor = Color.parseColor(val);		
		Init();
		invalidate();
	}
	
	public void setBackground1(String val)
	{		
		mBackground1 = Color.parseColor(val);		
		Init();
		invalidate();
	}
	
	public void setBackground2(String val)
	{		
		mBackground2 = Color.parseColor(val);		
		Init();
		invalidate();
	}
	
	public void setBackground3(String val)
	{		
		mBackground3 = Color.parseColor(val);		
		Init();
		invalidate();
	}
	
	public void setRightNeedleColor(String val)
	{		
		mRightNeedleColor = Color.parseColor(val);		
		Init();
		invalidate();
	}
	
	public void setLeftNeedleColor(String val)
	{		
		mLeftNeedleColor = Color.parseColor(val);		
		Init();
		invalidate();
	}

	/**
	 * Overwrite this method if you want to change the left needle color.
	 * 
	 * @return The paint used for the left side of the needle.
	 */
	public Paint getDefaultNeedleLeftPaint()
	{
		// Init calls this, so a subclass override is picked up on every rebuild.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);			
		paint.setColor(mLeftNeedleColor);
		return paint;
	}
	
	/**
	 * Overwrite this method if you want to change the right needle color.
	 * 
	 * @return The paint used for the right side of the needle.
	 */
	public Paint getDefaultNeedleRightPaint()
	{
		// The shadow set here holds only until the first draw, when setNeedleShadowPosition moves
		// it to whichever half faces away.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);			
		paint.setColor(mRightNeedleColor);
		paint.setShadowLayer(0.010f, 0.005f, -0.005f, Color.argb(127, 0, 0, 0));
		return paint;
	}
	
	/**
	 * Overwrite this method if you want to change the needle center point.
	 * 
	 * @return The paint used for the center point of the needle.
	 */
	public Paint getDefaultNeedleScrewPaint()
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		
		// The gradient is centered on the needle hub. Gray holds up to 5% of the radius and white
		// from 90%, and MIRROR repeats the bands beyond the 80-pixel (scaled) radius.
		paint.setShader(new RadialGradient((mWidth/2),  (mWidth/2) , (float)(80 * mSizeFactorX ), new int[] {Color.rgb(171, 171, 171), Color.WHITE}, new float[] {0.05f, 0.9f}, Shader.TileMode.MIRROR));
			
		return paint;
	}
	
	/**
	 * Overwrite this method if you want to change the needle center point border.
	 * 
	 * @return The paint used for the center point border of the needle.
	 */
	public Paint getDefaultNeedleScrewBorderPaint()
	{
		// The stroke width is cut to whole pixels, so a size factor of 0.9 gives 4.5, then 4.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.argb(100, 81, 84, 89));					
		paint.setStrokeWidth( (int) (5 * mSizeFactorX ) ) ;	
		
		return paint;
	}
	
	/**
	 * Overwrite this method if you want to change the scale range subdivisions paints.
	 */
	public void setDefaultScaleRangePaintsSubDivision()
	{
		// Builds one paint per entry of mRangeValues, colored from mRangeColors at the same index.
		// mRangeValues must be set, and mRangeColors must be at least as long.
		int mRangeValuesCount = mRangeValues.length;
		mRangePaintsSubDivision = new Paint[mRangeValuesCount];
		
		for( int i = 0 ; i < mRangeValuesCount ; i++)
		{
			mRangePaintsSubDivision[i] = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mRangePaintsSubDivision[i].setColor(mRangeColors[i]);
			mRangePaintsSubDivision[i].setStyle(Paint.Style.STROKE);
			mRangePaintsSubDivision[i].setStrokeWidth((float)(2  * mSizeFactorX));
			mRangePaintsSubDivision[i].setTextSize((float)(20 * mSizeFactorX ));			
			mRangePaintsSubDivision[i].setTypeface(Typeface.SANS_SERIF);
			mRangePaintsSubDivision[i].setTextAlign(Align.CENTER);
			mRangePaintsSubDivision[i].setShadowLayer(0.005f, 0.002f, 0.002f, Color.BLACK);
		}
	}
	
	/**
	 * Overwrite this method if you want to change the scale range divisions paints.
	 */
	public void setDefaultScaleRangePaintsDivision()
	{
		// Same as the subdivision paints except for a stroke width of 5 instead of 2 (times the
		// size factor).
		int mRangeValuesCount = mRangeValues.length;
		mRangePaintsDivision = new Paint[mRangeValuesCount];
		
		for( int i = 0 ; i < mRangeValuesCount ; i++)
		{
			mRangePaintsDivision[i] = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			mRangePaintsDivision[i].setColor(mRangeColors[i]);
			mRangePaintsDivision[i].setStyle(Paint.Style.STROKE);
			mRangePaintsDivision[i].setStrokeWidth((float)(5  * mSizeFactorX));
			mRangePaintsDivision[i].setTextSize((float)(20 * mSizeFactorX ));			
			mRangePaintsDivision[i].setTypeface(Typeface.SANS_SERIF);
			mRangePaintsDivision[i].setTextAlign(Align.CENTER);
			mRangePaintsDivision[i].setShadowLayer(0.005f, 0.002f, 0.002f, Color.BLACK);
		}
	}
	
	/**
	 * Overwrite this method if you want to change the paths used for the needle.
	 */
	public void setDefaultNeedlePaths()
	{
		// Integer division happens before the float conversion, so an odd width of 301 puts the
		// center at 150.
		float centerX = mWidth / 2;
		float centerY = mWidth / 2;
		
		// Needle
		mNeedleLeftPath = new Path();
		// Each half is a triangle with its base on the center line and its tip mNeedleHeight above
		// the center. The needle therefore points straight up until drawNeedle rotates the canvas.
		mNeedleLeftPath.moveTo(centerX, centerY);
		mNeedleLeftPath.lineTo(centerX - mNeedleWidth, centerY);
		mNeedleLeftPath.lineTo(centerX, centerY - mNeedleHeight);
		mNeedleLeftPath.lineTo( centerX, centerY);
		mNeedleLeftPath.lineTo( centerX - mNeedleWidth, centerY);	
		
		mNeedleRightPath = new Path();
		mNeedleRightPath.moveTo(centerX, centerY);
		mNeedleRightPath.lineTo( mNeedleWidth  + centerX, centerY);
		mNeedleRightPath.lineTo(centerX, centerY - mNeedleHeight);
		mNeedleRightPath.lineTo( centerX, centerY);
		mNeedleRightPath.lineTo( mNeedleWidth + centerX, centerY);	

	}
	
	/**
	 * Layers paint in order, so each later layer covers the earlier ones: border, face, ticks,
	 * texts, then the needle on top. The background bitmap is not drawn; only its presence decides
	 * whether the transparent rect is painted.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mBackground != null)
		{
			canvas.drawRect(0, 0, mWidth, mHeight, mBackgroundPaint);
		}
		
		// Draw the outer border:
		canvas.drawOval(mTestRect, mOuterBorderPaint);
				
		//Draw the face:
		canvas.drawOval(mFaceRect, mFacePaint);
		
		// Draw the scale (ticks):
		drawScale(canvas);
						
		// Draw the texts:
		drawText(canvas);
				
		// Draw the needle:
		drawNeedle(canvas);
		
		// Animation: Modify the current value (moving to target value)
		computeCurrentValue();
	}
	
	
	/**
	 * With 30..330 degrees and an original range of 3..97 widened to 0..100, the start angle is
	 * (0-3)*300/94+30 ≈ 20.4 and the end angle is (100-3)*300/94+30 ≈ 339.6. The original ends
	 * therefore fall exactly on 30 and 330.
	 */
	public void setScaleAngle()
	{
		// The angle clamp writes back into the field, so the widened angle persists; the range is
		// widened only for this mapping.
		if (mEndAngle < mStartAngle + 10)
			mEndAngle = mStartAngle + 10;
		
		// Raising the range to at least one division keeps a very narrow range from stretching the
		// scale far past the set angles.
		float originalRange = mScaleEndValueOriginal - mScaleStartValueOriginal;
		if (originalRange < mDivisionValue)
			originalRange = mDivisionValue;
		
		mScaleStartAngle =  (mScaleStartValue - mScaleStartValueOriginal) * (mEndAngle - mStartAngle) / originalRange + mStartAngle;
		mScaleEndAngle =  (mScaleEndValue - mScaleStartValueOriginal) * (mEndAngle - mStartAngle) / originalRange + mStartAngle ;
	}
	
	/**
	 * Tick lines are drawn as vertical strokes at the top of the dial, and the canvas is turned
	 * between them, so every tick shares one drawLine call.
	 */
	private void drawScale(Canvas canvas)
	{
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// The extra 180 degrees turns the upward tick to the bottom of the dial, where dial angles
		// start. The term (mStartSubTick - mStartTick) moves past the trimmed ticks below the
		// original start.
		canvas.rotate( 180 + mScaleStartAngle + (mStartSubTick - mStartTick) * mSubdivisionAngle, mWidth / 2 , mWidth / 2);
		
		// Draw scale subdivisions ("lines" and "precise values"):
		for (int i = mStartSubTick; i <= mEndSubTick; i++)
		{
			// value is the tick's scale value, used only to pick a paint from the optimal range
			// thresholds.
			float value = i * mSubStepSize;
			
			Paint rangePaintSubDivision = getRangePaintSubDivision(value);
			Paint rangePaintDivision = getRangePaintDivision(value);
			
			// This also holds for negative indices, since -5 % 5 is 0 in Java.
			if (i % mSubdivisions == 0)
			{
				// Draw big division line
				float y1 = mScaleRect.top;
				float y2 = y1 + (float)mDivisionLength;
				
				canvas.drawLine(mWidth / 2, y1, mWidth / 2, y2, rangePaintDivision);				
			} else
			{
				// Draw sub division line
				float y1 = mScaleRect.top ;
				float y2 = y1 + (float)mSubDivisionLength;
				
				canvas.drawLine(mWidth/ 2, y1, mWidth / 2, y2, rangePaintSubDivision);
			}
			
			// The canvas turns one sub-step after each tick, and the restore below undoes the
			// whole accumulated turn.
			canvas.rotate(mSubdivisionAngle , mWidth / 2, mWidth / 2);			
		}
	
		canvas.restore();
		
		// Draw scale texts ("exact values"):
		for (int i = mStartTick; i <= mEndTick; i = i + mSubdivisions)		
		{
			// Labels go only on long ticks inside the trimmed range, with text i * mStepSize /
			// mSubdivisions. From 0 to 100 in steps of 10 this gives 0, 10, ..., 100.
			if (i >= mStartSubTick && i <= mEndSubTick)		
				drawScaleText(canvas, i * mStepSize / mSubdivisions);
		}
	}
	
	private void drawScaleText(Canvas canvas, float value)
	{
		final double cx =mWidth / 2;
		final double cy = mWidth / 2;
		// R1 is the radius at the inner end of a long tick, so labels sit inside the tick ring.
		final double	R1 = (mWidth / 2) - mDivisionLength - mScaleRect.top;
		final double	R2 = mWidth / 2 - mSubDivisionLength - mScaleRect.top;
		final double	margin =  5 * mSizeFactorX;
		double	textHeight = mTextScalePaint.getTextSize();
		final double	textBoxHeight = mTextScalePaint.getTextSize() + margin;
		final double	angle = mScaleStartAngle + 
		((value - mScaleStartValue) * (mScaleEndAngle - mScaleStartAngle)) /
		(mScaleEndValue - mScaleStartValue);
		
		// The clockwise-from-bottom dial angle becomes a math angle measured counterclockwise from
		// +x with y up. Dial 0 (bottom) gives 270 degrees, and dial 90 (left) gives 180 degrees.
		final double	alpha = ( 270 - mScaleStartAngle - ((value - mScaleStartValue) * (mScaleEndAngle - mScaleStartAngle)) /
		(mScaleEndValue - mScaleStartValue)) * Math.PI / 180.0;
		// alpha1 is the half angle that half a text height covers at radius R1. Within that band
		// of the horizontal, a label is placed beside the tick instead of along its direction.
		final double	alpha1 = Math.atan((textHeight / 2.0) / R1);
		final double	textWidth = mTextScalePaint.measureText(valueString(value));
		final double	textBoxWidth = mTextScalePaint.measureText(valueString(value)) + margin;
		
		
		double	xt, yt;
		
		// Normalizing angle
		double	tmp = alpha;
		
		// A single wrap is applied, which suffices because alpha stays within one turn of 0..2π.
		if (tmp < 0.0d)
			tmp += 2.0d * Math.PI;
		else if (tmp > 2.0d * Math.PI)
			tmp -= 2.0d * Math.PI;

		// The four branches handle the quadrants. Each keeps the label box inside radius R1 and on
		// the correct side of the tick, with y1 as the limit for the box's vertical center.
		if (tmp < Math.PI / 2.0d)
		{
			if (tmp < alpha1) // draws after line
			{
				yt = Math.sin(tmp) * R1 - textHeight / 2.0;
				// Near 0 radians (pointing right), the label is set against the right inner edge
				// at the height of the tick.
				xt = R1 - textBoxWidth / 2.0 - textWidth / 2.0;
			} else
			{
				double	y1 = Math.sin(tmp) * R1 - textBoxHeight / 2.0;
				double	x1 = Math.asin(y1 / R1);
				double	w1 = Math.cos(x1) * R1 - textBoxWidth;
				
				// Half the text height divided by sin gives how far along the ray the box corner
				// reaches. It is capped at half the box width, then R1 minus it sets the label's
				// horizontal center.
				double x2 = (textHeight / 2.0) / Math.sin(tmp);
				
				if (x2 > textBoxWidth / 2.0)
					x2 = textBoxWidth / 2.0;
				
				x2 = (R1 - x2) * Math.cos(tmp);
				yt = Math.abs(x2) * Math.sin(tmp);
				
				// In the upper half the box center may not drop below y1, which keeps the label
				// clear of the circle edge.
				if (yt < y1)
					yt = y1;
				// Half the text width is subtracted because the paint is left-aligned. Half the
				// text height is subtracted so the baseline sits below the computed center.
				xt = x2 - textWidth / 2.0;
				yt = yt - textHeight / 2.0;
			}
		} else
		{
			if (tmp < Math.PI)
			{
				if (tmp > Math.PI - alpha1) // draws forward
				{
					yt = Math.sin(tmp) * R1 - textHeight / 2.0;
					// Near π radians (pointing left), the label starts half a margin inside the
					// left edge of radius R1.
					xt = -R1 + margin / 2.0;
				} else
				{
					double	y1 = Math.sin(tmp) * R1 - textBoxHeight / 2.0;
					double	x1 = Math.asin(y1 / R1);
					double	w1 = Math.cos(x1) * R1 - textBoxWidth;
					
					double x2 = (textHeight / 2.0) / Math.sin(tmp);
					
					if (x2 > textBoxWidth / 2.0)
						x2 = textBoxWidth / 2.0;
					
					x2 = (R1 - x2) * Math.cos(tmp);
					yt = Math.abs(x2) * Math.sin(tmp);
					
					if (yt < y1)
						yt = y1;
					
					xt = x2 - textWidth / 2.0;
					yt = yt - textHeight / 2.0;
				}
			} else if (tmp < Math.PI / 2.0 * 3.0)
			{
				if (tmp < Math.PI + alpha1)// draws forward
				{
					yt = Math.sin(tmp) * R1 - textHeight / 2.0;
					xt = -R1 + margin / 2.0;
				} else
				{
					// In the lower half y1 adds half the box height instead, and the clamp below
					// is reversed (yt may not rise above y1).
					double	y1 = Math.sin(tmp) * R1 + textBoxHeight / 2.0;
					double	x1 = Math.asin(y1 / R1);
					double	w1 = Math.cos(x1) * R1 - textBoxWidth;
					
					double x2 = Math.abs(textHeight / 2.0 / Math.sin(tmp));
					
					if (x2 > textBoxWidth / 2.0)
						x2 = textBoxWidth / 2.0;
												
					x2 = (R1 - x2) * Math.cos(tmp);
					yt = Math.abs(x2) * Math.sin(tmp);
					
					// Mirrors the upper-half clamp: the box center may not rise above y1.
					if (yt > y1)
						yt = y1;
					
					xt = x2 - textWidth / 2.0;
				
					yt = yt - textHeight / 2.0;
					
				}
			} else
			{
				// Near 2π radians, the label is again placed against the right inner edge.
				if (tmp > 2.0 * Math.PI - alpha1) // draws after line
				{
					yt = Math.sin(tmp) * R1 - textHeight / 2.0;
					xt = R1 - textBoxWidth / 2.0 - textWidth / 2.0;
				} else
				{
					double y1 = Math.sin(tmp) * R1 + textBoxHeight / 2.0;
					double x1 = Math.asin(y1 / R1);
					double w1 = Math.cos(x1) * R1 - textBoxWidth;
					
					double x2 = Math.abs((textHeight / 2.0) / Math.sin(tmp));
				
					if (x2 > textBoxWidth / 2.0)
						x2 = textBoxWidth / 2.0;
					
					x2 = (R1 - x2) * Math.cos(tmp);
					yt = Math.abs(x2) * Math.sin(tmp);
					
					if (yt > y1)
						yt = y1;
	
					xt = x2 - textWidth / 2.0;
					yt = yt - textHeight / 2.0;	
				}
			}
			
		}
		Paint test = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		test.setColor(Color.WHITE);
		test.setStyle(Paint.Style.FILL);
		
		// yt is measured with y up, so it is subtracted from the center to match canvas y, which
		// grows downward.
		canvas.drawText(valueString(value), (float)(xt + cx), (float)(cy - yt),   mTextScalePaint);	
	}
	
	private float getValueForTick(int i)
	{
		
		// With mDivisionValue 10 and 5 subdivisions, tick 7 maps to 14.
		return i * (mDivisionValue / mSubdivisions);
	}
	
	private Paint getRangePaintSubDivision(float value)
	{
		// A value equal to the optimal start counts as low, and one equal to the optimal end
		// counts as high.
		if(value <= mOptimalRangeStart)
		{
			return mLowRangePaint;
		} else if (value >= mOptimalRangeEnd)
		{
			return mHighRangePaint;
		} else
		{
			return mOptimalRangePaint;
		}
		
	}
	
	/**
	 * Uses the same thresholds and paints as getRangePaintSubDivision, so long and short ticks get
	 * the same colors.
	 */
	private Paint getRangePaintDivision(float value)
	{
		if(value <= mOptimalRangeStart)
		{
			return mLowRangePaint;
		} else if (value >= mOptimalRangeEnd)
		{
			return mHighRangePaint;
		} else
		{
			return mOptimalRangePaint;
		}
	}
	
	/**
	 * Animation state: mCurrentValue is where the needle is drawn, and it moves toward
	 * mTargetValue over successive draws.
	 */
	private float	mCurrentValue;
	private float	mNeedleVelocity;
	private float	mNeedleAcceleration;
	
	/**
	 * Called at the end of each onDraw. While the needle is away from the target, it updates the
	 * value once and calls invalidate, so drawing repeats until the value lands.
	 */
	private void computeCurrentValue()
	{	
		
		if (Math.abs(mCurrentValue - mTargetValue) > 0.0001f)
		{
			// On the first call after rest, the branch below only stamps the time and recurses
			// once, which lands here.
			if (-1 != mNeedleLastMoved)
			{
				float time = (System.currentTimeMillis() - mNeedleLastMoved) / 1000.0f;
				// The direction is the sign of the velocity before this step. On the first step
				// the velocity is 0, so the snap test below cannot pass on that step.
				float direction = Math.signum(mNeedleVelocity);
				
				if (Math.abs(mNeedleVelocity) < 90.0f)
				{
					mNeedleAcceleration = 100.0f * (mTargetValue - mCurrentValue);					
				} else
				{				
					mNeedleAcceleration = 0.0f;
				}
				
				// The step is per frame, not per elapsed time: position moves by the old velocity,
				// then the velocity gains 100 times the remaining gap. From 0 toward 50: step one
				// leaves 0 and sets velocity 5000. Step two moves to 5000, overshoots, and the
				// test below snaps to 50.
				mNeedleAcceleration = 100.0f * (mTargetValue - mCurrentValue);
				mCurrentValue += mNeedleVelocity;		
				mNeedleVelocity +=  mNeedleAcceleration; 
				
				// Multiplying both sides by direction makes one test cover both ways. Moving up,
				// it passes once the value reaches or overshoots the target; moving down, once it
				// goes below the target.
				if ((mTargetValue - mCurrentValue) * direction < 1e-05f * direction)
				{
					// Snapping clears velocity and acceleration and marks the needle as at rest,
					// so the next onDraw makes no further step.
					mCurrentValue = mTargetValue;
					mNeedleVelocity = 0.0f;
					mNeedleAcceleration = 0.0f;
					mNeedleLastMoved = -1L;
				} else
				{
					mNeedleLastMoved = System.currentTimeMillis();
				}
				
				invalidate();
			} else
			{
				mNeedleLastMoved = System.currentTimeMillis();
				// The recursion depth is at most one, because mNeedleLastMoved is no longer -1.
				computeCurrentValue();
			}
		}
		
	}
	
	private void drawNeedle(Canvas canvas)
	{
		// The needle stays hidden until setTargetValue has been called once.
		if (mNeedleInitialized)
		{
			float angle = getAngleForValue(mCurrentValue);
			
			canvas.save(Canvas.MATRIX_SAVE_FLAG);
			// Rotating about the dial center turns the upward-pointing needle paths to the value's
			// angle.
			canvas.rotate(angle, mWidth / 2 , mWidth / 2);
			
			// The shadow must be set after the angle is known and before the paths are drawn,
			// since the paints hold the shadow.
			setNeedleShadowPosition(angle);
		
			canvas.drawPath(mNeedleLeftPath, mNeedleLeftPaint);
			canvas.drawPath(mNeedleRightPath, mNeedleRightPaint);
			canvas.restore();
					
			// Draw the center of the needle:
			canvas.drawCircle(mWidth/2 ,  mWidth / 2, (int) (10 * mSizeFactorX ), mNeedleScrewPaint);			
			// Both circles share a radius, so the stroked border rings the gradient-filled hub.
			canvas.drawCircle(mWidth/2 ,  mWidth / 2, (int) (10 * mSizeFactorX ), mNeedleScrewBorderPaint);	
		}
	}

	/**
	 * Simplified, the result is mScaleRotation + (value - mScaleStartValue) * (mScaleEndAngle -
	 * mScaleStartAngle) / (mScaleEndValue - mScaleStartValue), mod 360. For 0..100 over 30..330,
	 * value 50 gives 210 + 150 = 360, then 0: straight up.
	 */
	private float getAngleForValue(float currentValue)
	{
		double test = (mScaleEndAngle - mScaleStartAngle) / (mDivisions * 1000.0);
		double test2 = mDivisionValue / 1000.0f;
		float angle1 = (mScaleRotation + ((currentValue - mScaleStartValue) / mSubdivisionValue) * mSubdivisionAngle) % 360.0f;
		float angle2 =(mScaleRotation + ((currentValue - mScaleStartValue) / (float)test2) * (float)test) % 360.0f;
		return angle2;
	}
	
	private void setNeedleShadowPosition(float angle)
	{
		// Between 180 and 360 degrees the needle leans left, so the shadow goes on the left half.
		// Other angles, including negatives left by %, shadow the right half.
		if (angle > 180 && angle < 360)
		{
			mNeedleRightPaint.setShadowLayer(0.00f, 0.000f, 0.000f, Color.BLACK);
			mNeedleLeftPaint.setShadowLayer(0.010f, -0.005f, 0.005f, Color.argb(127, 0, 0, 0));
		} else
		{
			mNeedleLeftPaint.setShadowLayer(0.00f, 0.000f, 0.000f, Color.BLACK);
			mNeedleRightPaint.setShadowLayer(0.010f, 0.005f, -0.005f, Color.argb(127, 0, 0, 0));
		}
	}
	private void drawText(Canvas canvas)
	{
		final float x = mWidth / 2;
	
		// The unit caption sits 40 scaled pixels above the center, and the value text sits 65
		// below.
		final float y1 = (float)(mWidth / 2) - (float)(40 * mSizeFactorX );
		
		
		
		final float y2 = (float)(mWidth / 2) + (float)(65 * mSizeFactorX );
		if (mShowValueAsText)
				canvas.drawText(mTextValue, x, y2, mTextValuePaint);				

		// TextUtils.isEmpty skips the caption when the unit text is null or empty.
		if (!TextUtils.isEmpty(mTextUnit))					
			
					canvas.drawText(mTextUnit, x, y1, mTextUnitPaint);
	}
	
	/**
	 * DecimalFormat rounds half-even by default, so with "#0", 2.5 formats as "2" and 3.5 as "4".
	 */
	private String valueString(float value)
	{
		return f.format(value);
	}
	
	public void setPageContext(Context context) {

		this.mContext = context;
	}


	
	public void setTextUnit(String textUnit)
	{
		this.mTextUnit = textUnit;
	}
	
	private String mTextUnit;
	private String mTextValue;
	
	/**
	 * The text shows the unclamped value, while the needle target is clamped to the original
	 * range. With 0..100, a value of 120 displays "120" and the needle goes to 100.
	 */
	public void setTargetValue(float value)
	{
		mTextValue = valueString(value);

		if (value < mScaleStartValueOriginal)
			mTargetValue = mScaleStartValueOriginal;
		else if (value > mScaleEndValueOriginal)
			mTargetValue = mScaleEndValueOriginal;
		else
			mTargetValue = value;
		
		// Does not call Init; only the animation state and the text change.
		mNeedleInitialized = true;
		invalidate();	
	}
	
	public void setModuleConnector(Connector moduleConnector)
    {
		this.moduleConnector = moduleConnector;
    }
	
	/**
	 * Init recalculates ticks and angles only after the view has a size.
	 */
	public void setScaleEndValueOriginal(float scaleEnd)
	{
		this.mScaleEndValueOriginal = scaleEnd;
		Init();
		invalidate();
	}
	
	/**
	 * Recalculation follows the same rule as setScaleEndValueOriginal.
	 */
	public void setScaleStartValueOriginal(float scaleStart)
	{
		this.mScaleStartValueOriginal = scaleStart;
		Init();
		invalidate();
	}
	
	public void setRanges(CharSequence[] rangeValuesNonUniform, CharSequence[] rangeColors)
	{
		// Only the first and last entries are read, parsed with Float.valueOf; the array needs at
		// least one entry, and each entry must be a number.
		mScaleEndValueOriginal = Float.valueOf(rangeValuesNonUniform[rangeValuesNonUniform.length - 1].toString());
        mScaleStartValueOriginal = Float.valueOf(rangeValuesNonUniform[0].toString());
        // This count is replaced by calcScaleValues whenever Init gets past its size check.
        this.mDivisions = rangeValuesNonUniform.length;
        Init();
		
		invalidate();
		// Parks the needle at the rounded scale start. setTargetValue then clamps it to the
		// original start whenever the rounded start lies below it.
		this.setTargetValue(mScaleStartValue);
	}
	
	/**
	 * Widens the original range to whole steps, counts ticks, trims the ticks to the original
	 * range, and derives every per-tick angle from the result.
	 */
	private void calcScaleValues()
	{
		mStartTick = 0;
		mEndTick = 0;
		float stepSize;
		float maxValue;
		// A positive start counts whole steps below it: with step 10, start 25 gives tick 10
		// (value 20), and a start exactly on 20 gives tick 5 (value 10). A negative start steps
		// down from 0: start -25 ends at tick -15 (value -30).
		if (mScaleStartValueOriginal > -mMaxError )
		{
			for (stepSize = mStepSize; stepSize < mScaleStartValueOriginal - mMaxError; stepSize = stepSize + mStepSize)
			{
				mStartTick = mStartTick + mSubdivisions;
			}
		} else
		{
			for (stepSize = 0.0f; stepSize > mScaleStartValueOriginal + mMaxError; stepSize = stepSize - mStepSize)
			{
				mStartTick = mStartTick - mSubdivisions;
			}
		}
		// A positive end rounds up to a step: with step 10, an end of 97 or 100 gives tick 50
		// (value 100). For a negative end the loop compares against end + step, so an end of -25
		// stops at tick -10 (value -20).
		if (mScaleEndValueOriginal >= mMaxError)
		{
			for (maxValue = 0.0f; maxValue < mScaleEndValueOriginal - mMaxError; maxValue = maxValue + mStepSize)
			{
				mEndTick = mEndTick + mSubdivisions;
			}
		} else
		{
			for (maxValue = 0.0f; maxValue > mScaleEndValueOriginal + mStepSize + mMaxError; maxValue = maxValue - mStepSize)
			{
				mEndTick = mEndTick - mSubdivisions;
			}
		}
		// Tick indices count sub steps, so ticks times mStepSize / mSubdivisions gives the value;
		// tick 50 with step 10 and 5 subdivisions is 100.
		mScaleStartValue = mStartTick * mStepSize / mSubdivisions;
		mScaleEndValue = mEndTick * mStepSize / mSubdivisions;
		mSubStepSize = mStepSize / mSubdivisions;
		
		// Skips sub ticks below the original start. For range 3..97 rounded to 0..100 with sub
		// step 2, j ≈ 1.5 gives start sub tick 2 (value 4), and k ≈ 1.5 gives end sub tick 48
		// (value 96).
		double  j = (double)((mScaleStartValueOriginal - mScaleStartValue - mMaxError) / mSubStepSize);
		double  k;
		
		if( j <=0 )
		{
			 mStartSubTick = mStartTick;
		} else
		{
			mStartSubTick = mStartTick + (int)j+1;
		}
		
		k = (double)((mScaleEndValue - mScaleEndValueOriginal - mMaxError) / mSubStepSize);
		
		if( k < 0)
			{
			 mEndSubTick = mEndTick;
			} else 
			{
				mEndSubTick = mEndTick - (int)k - 1;
			}
		// Both ticks are multiples of mSubdivisions, so the integer division is exact: 0 to 50 in
		// fives gives 10 divisions.
		mDivisions = (float)((mEndTick - mStartTick) / mSubdivisions);
		
		// setScaleAngle reads mDivisionValue, so it is computed for this run first.
		mDivisionValue = (mScaleEndValue - mScaleStartValue) / mDivisions;
		setScaleAngle();
		
		// Shifted by 180 degrees like the ticks in drawScale, because the needle path points up
		// while dial angles start at the bottom. A start angle of 30 gives 210.
		mScaleRotation = (float)((mScaleStartAngle + 180.0f) % 360.0f);
		mSubdivisionValue = mDivisionValue / mSubdivisions;
		// For 30..330 with 10 divisions of 5, each sub tick turns 300 / 50 = 6 degrees and each
		// division 30 degrees.
		mSubdivisionAngle = (mScaleEndAngle - mScaleStartAngle) / (mDivisions * mSubdivisions);
		mDivisionAngle = (mScaleEndAngle - mScaleStartAngle) / mDivisions;
	}
	
	private void readRanges(CharSequence[] rangeValues, CharSequence[] rangeColors)
	{
		// A null array counts as the default length, so passing one array and leaving the other
		// null compares against the default length.
		int rangeValuesCount = (rangeValues == null) ? RANGE_VALUES.length : rangeValues.length;
		int rangeColorsCount = (rangeColors == null) ? RANGE_COLORS.length : rangeColors.length;
		
		if (rangeValuesCount != rangeColorsCount)
		{
			throw new IllegalArgumentException("The ranges and colors arrays must have the same length.");
		}
		
		int finalSize = rangeValuesCount;
		
		// check for values
		if (rangeValues != null)
		{
			mRangeValues = new float[finalSize];
			
			for (int i = 0; i < finalSize; i++)
			{
				mRangeValues[i] = Float.parseFloat(rangeValues[i].toString());
			}
		} else
		{
			// Without values, mRangeValues refers to the shared RANGE_VALUES array itself.
			mRangeValues = RANGE_VALUES;
		}

	}
	
	public void setFrameColor(String s)
	{
		mFrameColor = Color.parseColor(s);		
		Init();
		invalidate();
	}
	
	/**
	 * Takes effect on the next draw; the value text is drawn only while this is true.
	 */
	public void setShowValueAsText(boolean b)
	{
		this.mShowValueAsText = b;
		invalidate();
	}
	
	private boolean mShowValueAsText = true;
	
	/**
	 * val fixes the digits after the decimal point: 2 gives "#0.00", which shows 3.14159 as
	 * "3.14". Zero or less gives whole numbers. Scale labels use the same format.
	 */
	public void setLeadingZeros(int val)
	{
		if (val > 0)
		{
			
			String pattern = "#0.";
			
			for( int i = 0 ; i < val ; i++)
			{
				pattern += "0";
			}
			
			f = new DecimalFormat(pattern);
		} else
		{
			f = new DecimalFormat("#0");
		}
		
		invalidate();
	}

	/**
	 * Rerunning Init recomputes the scale with the new step.
	 */
	public void setStepSize(float val) {
		this.mStepSize = val;
		Init();
		invalidate();		
	}

	/**
	 * Init is rerun, and the tick indices are recounted with the new value.
	 */
	public void setSubdivisions(int subdivisions) {
		this.mSubdivisions = subdivisions;		
		Init();
		invalidate();
	}

	public float getStartAngle() {
		
		return mStartAngle;
	}

	public float getEndAngle() {
		
		return mEndAngle;
	}

	/**
	 * Angles are clockwise from the bottom of the dial. setScaleAngle later raises mEndAngle to at
	 * least this plus 10.
	 */
	public void setStartAngle(float startAngle) {
		this.mStartAngle = startAngle ;
		Init();
		invalidate();
		
	}

	/**
	 * If this is less than 10 degrees past the start angle, the next scale calculation raises it,
	 * so getEndAngle can later return a different value.
	 */
	public void setEndAngle(float endAngle) {
		this.mEndAngle = endAngle;
		Init();

		invalidate();				
	}
}
