/*
 * Fit test for AutoResizeTextView. checkTextSize applies a candidate size to the owner's paint and
 * measures the text into the owner's shared textBounds. It returns -1 if the text fits
 * availableSpace and 1 if it does not.
 */
package com.pelrotia.app.francais4e.widget;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

class TextSizeCalculator implements AutoResizeTextView.TextFitCallback {

    final AutoResizeTextView owner;

    TextSizeCalculator(AutoResizeTextView owner) {
        this.owner = owner;
    }

    @Override
    @TargetApi(16)
	public int checkTextSize(int textSize, RectF availableSpace) {

		owner.paint.setTextSize(textSize);
		String text = owner.getText().toString();
		boolean singleLine = owner.getMaxLines() == 1;//single line - no line wrapping

		// A single line takes its width from measureText and its height from font spacing.
		// Otherwise a StaticLayout at layoutWidth gives the height and the widest line.
		if (singleLine) {
			owner.textBounds.bottom = owner.paint.getFontSpacing();
			owner.textBounds.right = owner.paint.measureText(text);
		} else {
			StaticLayout layout = new StaticLayout(text, owner.paint, owner.layoutWidth, Layout.Alignment.ALIGN_NORMAL, owner.lineSpacingMultiplier, owner.lineSpacingAdd, true);

			// Too many wrapped lines means too big at once; a max of -1 skips this check.
			if (owner.getMaxLines() != -1 && layout.getLineCount() > owner.getMaxLines()) {
				return 1;
			}

			owner.textBounds.bottom = layout.getHeight();
			int maxWidth = -1;
			for (int i = 0; i < layout.getLineCount(); i++) {
				if (maxWidth < layout.getLineWidth(i)) {
					maxWidth = (int) layout.getLineWidth(i);
				}
			}
			owner.textBounds.right = maxWidth;
		}

		// Moves the bounds to the origin, so contains compares sizes against availableSpace.
		owner.textBounds.offsetTo(0, 0);

		// -1: the text fits in the available space, 1: it is too big
		if (availableSpace.contains(owner.textBounds)) {
			return -1;
		}

		return 1;
	}
}
