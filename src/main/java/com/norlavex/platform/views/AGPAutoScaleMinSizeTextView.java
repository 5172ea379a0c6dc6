/*
 * Shrinks a TextView's font one pixel at a time until the text fits the width inside the padding,
 * stopping at a minimum size. The minimum comes from a dimen resource whose name is stored in the
 * view's content description; the starting size is the text size at inflation. Scaling runs again
 * when the width changes or the text changes.
 */
package com.norlavex.platform.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AGPAutoScaleMinSizeTextView extends TextView {
	private Paint paint;
	private float originalTextSize;

	private float minTextSize;

	public AGPAutoScaleMinSizeTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		if (!isInEditMode()) {
			this.paint = new Paint();
			// Measuring uses a separate copy of the paint, so trial sizes never touch the paint
			// the view draws with.
			paint.set(getPaint());
			originalTextSize = getTextSize();
			Resources resources = context.getResources();
			// the content description holds the name of the minimum size dimen resource
			String dimenName = getContentDescription().toString();
			int resid = resources.getIdentifier(dimenName, "dimen", context.getPackageName());

			minTextSize = context.getResources().getDimensionPixelSize(resid);
		}
	}

	private void autoScaleText(String text, int width) {
		// Before layout the width is 0, so onTextChanged calls made during construction, before
		// paint is set, return here.
		if (width > 0) {
			int textWidth = width - getPaddingLeft() - getPaddingRight();
			float textSize = originalTextSize;
			for (;;) {
				paint.setTextSize(textSize);
				// Example: original 40px, minimum 24px, and text too wide at 40 but fitting at 36:
				// the loop tries 40, 39, 38, 37 and 36, then stops at 36. Text that never fits
				// stops at 24.
				if (!(textSize > minTextSize) || !(paint.measureText(text) > textWidth)) {
					break;
				}
				textSize -= 1.0F;
				if (textSize <= minTextSize) {
					textSize = minTextSize;
					break;
				}
			}
			// Pixels match the sizes from getTextSize and the dimen.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		if ((!isInEditMode()) && (width != oldWidth)) {
			autoScaleText(getText().toString(), width);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!isInEditMode())
			autoScaleText(text.toString(), getWidth());
	}
}
