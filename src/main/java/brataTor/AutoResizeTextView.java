package brataTor;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text until it fits its width and height. The size set
 * with setTextSize is the largest it shows.
 */
public class AutoResizeTextView extends TextView
{
	private float maxTextSize;

	public AutoResizeTextView(Context context)
	{
		super(context);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size)
	{
		maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
		resizeText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		resizeText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText();
	}

	private void resizeText()
	{
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		// A height that wraps the text follows it, so only a set height limits the size.
		ViewGroup.LayoutParams params = getLayoutParams();
		int height = params == null || params.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// Called from the TextView constructor before maxTextSize is set, and before any layout.
		if (maxTextSize <= 0 || width <= 0)
			return;

		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		while (size > 1)
		{
			paint.setTextSize(size);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			if (paint.measureText(text) <= width && (height <= 0 || metrics.descent - metrics.ascent <= height))
				break;
			size -= 0.5f;
		}
		if (size != getTextSize())
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
