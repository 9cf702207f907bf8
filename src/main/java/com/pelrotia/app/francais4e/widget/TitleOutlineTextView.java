/*
 * Text view that draws its text twice on each frame: first as a stroked outline in the outline
 * color and width, then filled in its normal color on top. Each text that is set is padded with
 * one space on either side.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;

public class TitleOutlineTextView extends TitleTextView {

    private final int outlineColor;
    private final float outlineWidth;
    private boolean drawing = false;

    public TitleOutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleOutlineTextView);
        // Indexes 0 and 1 are the first two entries of the TitleOutlineTextView styleable; when
        // they are missing, the values fall back to black and to the tutoTextOutlineWidth
        // dimension.
        outlineColor = a.getColor(0, this.getContext().getResources().getColor(R.color.black));

        outlineWidth = a.getDimension(1, this.getContext().getResources().getDimension(R.dimen.tutoTextOutlineWidth));
        a.recycle();
    }

    @Override
    public void invalidate() {
        // setTextColor inside onDraw triggers invalidate, which would ask for another draw; the
        // drawing flag drops those calls while onDraw runs.
        if (!this.drawing) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.drawing = true;
        ColorStateList states = getTextColors();
        int color = states.getDefaultColor();
        setTextColor(outlineColor);
        getPaint().setStrokeWidth(outlineWidth);
        getPaint().setStyle(Paint.Style.STROKE);
        super.onDraw(canvas);
        // Restores the default color saved above for the fill pass; the stroke width stays set but
        // has no effect in FILL style.
        setTextColor(color);
        getPaint().setStyle(Paint.Style.FILL);
        super.onDraw(canvas);
        this.drawing = false;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Wraps every text in one space on each side, so "Go" becomes " Go ", and getText()
        // returns the padded form.
        super.setText(" " + text + " ", type);
    }
}
