package belroZa.GUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * One view for three roles. By itself it picks hue (across) and saturation (top full, bottom
 * white). The view handed to setBrightnessGradientView picks the brightness of that colour, the
 * one handed to setOpacity its alpha; the main view updates both and reports the combined colour.
 * Touch moves the pointer and reports to the listener; setColor only sets.
 */
public class ColorPicker extends View {

	public interface OnColorChangedListener {
		void onColorChanged(ColorPicker view, int color);
	}

	private static final int HUE = 0;
	private static final int BRIGHTNESS = 1;
	private static final int OPACITY = 2;

	private int role = HUE;
	private ColorPicker brightnessView;
	private ColorPicker opacityView;
	private OnColorChangedListener listener;
	// hue, saturation, brightness of the selected colour
	private final float[] hsv = { 0f, 1f, 1f };
	private int alpha = 255;
	private int pointerWidth = 20;
	private int pointerHeight = 20;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBrightnessGradientView(ColorPicker view) {
		brightnessView = view;
		view.role = BRIGHTNESS;
	}

	public void setOpacity(ColorPicker view) {
		opacityView = view;
		view.role = OPACITY;
	}

	public void setPointerWidth(int width) {
		pointerWidth = width;
		invalidate();
	}

	public void setPointerHeight(int height) {
		pointerHeight = height;
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes hue and saturation only; the brightness and opacity views keep their own value, except
	 * that the opacity view takes the whole colour but its alpha.
	 */
	public void setColor(int color) {
		setColor(color, false);
	}

	/**
	 * With withValue the view also takes the colour's brightness and alpha. The main view hands a
	 * colour set from outside whole to its linked views.
	 */
	public void setColor(int color, boolean withValue) {
		float[] c = new float[3];
		Color.colorToHSV(color, c);
		// Black has no hue: keep the one shown.
		if (c[2] > 0) {
			hsv[0] = c[0];
			hsv[1] = c[1];
		}
		if (withValue || role == OPACITY)
			hsv[2] = c[2];
		if (withValue)
			alpha = Color.alpha(color);
		if (brightnessView != null)
			brightnessView.setColor(color, true);
		if (opacityView != null)
			opacityView.setColor(color, true);
		invalidate();
	}

	public int getSelectedColor() {
		float[] c = { hsv[0], hsv[1], brightnessView != null ? brightnessView.hsv[2] : hsv[2] };
		return Color.HSVToColor(opacityView != null ? opacityView.alpha : alpha, c);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float px;
		float py = h / 2f;
		if (role == HUE) {
			paint.setShader(new LinearGradient(0, 0, w, 0, new int[] { Color.RED, Color.YELLOW, Color.GREEN,
					Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED }, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, h, paint);
			paint.setShader(new LinearGradient(0, 0, 0, h, 0x00FFFFFF, Color.WHITE, Shader.TileMode.CLAMP));
			px = hsv[0] / 360f * w;
			py = (1 - hsv[1]) * h;
		} else if (role == BRIGHTNESS) {
			paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK,
					Color.HSVToColor(new float[] { hsv[0], hsv[1], 1f }), Shader.TileMode.CLAMP));
			px = hsv[2] * w;
		} else {
			paint.setShader(new LinearGradient(0, 0, w, 0, Color.HSVToColor(0, hsv), Color.HSVToColor(hsv),
					Shader.TileMode.CLAMP));
			px = alpha / 255f * w;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, w, h, paint);
		paint.setShader(null);

		// Pointer: a white ring edged in black, so it shows on any colour.
		RectF pointer = new RectF(px - pointerWidth / 2f, py - pointerHeight / 2f, px + pointerWidth / 2f, py + pointerHeight / 2f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setColor(Color.BLACK);
		canvas.drawOval(pointer, paint);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		canvas.drawOval(pointer, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE)
			return true;
		// Inside a ScrollView: keep the drag for the picker.
		getParent().requestDisallowInterceptTouchEvent(true);
		float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
		float y = Math.max(0, Math.min(1, event.getY() / getHeight()));
		if (role == HUE) {
			hsv[0] = x * 360f;
			hsv[1] = 1 - y;
		} else if (role == BRIGHTNESS) {
			hsv[2] = x;
		} else {
			alpha = Math.round(x * 255);
		}
		invalidate();
		// The main view passes its colour on to its linked views, which report it too.
		if (brightnessView != null) {
			brightnessView.setColor(Color.HSVToColor(new float[] { hsv[0], hsv[1], 1f }));
			brightnessView.changed();
		}
		if (opacityView != null) {
			opacityView.setColor(getSelectedColor());
			opacityView.changed();
		}
		changed();
		return true;
	}

	private void changed() {
		if (listener != null)
			listener.onColorChanged(this, getSelectedColor());
	}
}
