/*
 * A panel showing a points total and a checker image that tracks a run of answers; when the run
 * reaches four, the ticker gives way to the take-test label. Child views are looked up in
 * onFinishInflate, so the setters and advanceChecker only work after inflation has finished.
 */
package com.pelrotia.app.francais4e.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.NetworkUtils;

public class ExerciseInfoLayout extends RelativeLayout {
    private int checkerCount;
    private TextView takeTestLabel;
    private ImageView tickerImage1;
    private ImageView onOffImage;
    private TextView pointLabel;
    private TextView pointsCount;

    public ExerciseInfoLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        takeTestLabel    = findViewById(R.id.takeTheTest);
        tickerImage1     = findViewById(R.id.imageViewTicker1);
        onOffImage       = findViewById(R.id.imageViewOnOff);
        pointLabel       = findViewById(R.id.textViewPoint);
        // The layout's textViewNbPoints element must be an AutoResizeTextView, or this cast
        // throws.
        pointsCount      = (AutoResizeTextView) findViewById(R.id.textViewNbPoints);
    }

    public void setPoints(final int points) {
        // Picks the plural form for the count and strips the "%d " placeholder, leaving only the
        // word; the number itself goes in pointsCount.
        pointLabel.setText(getResources().getQuantityString(R.plurals.point, points).replace("%d ", ""));
        pointsCount.setText(NetworkUtils.formatNumber(points));
    }

    public void setInfoVisible(final boolean visible) {
        final int vis = visible ? View.INVISIBLE : View.VISIBLE;
        tickerImage1.setVisibility(vis);
        pointLabel.setVisibility(vis);
        pointsCount.setVisibility(vis);
        takeTestLabel.setVisibility(View.INVISIBLE);
    }

    public void reset(boolean on) {
        checkerCount = 0;
        tickerImage1.setImageResource(R.drawable.checker_all_gray);
        onOffImage.setImageResource(on ? R.drawable.button_test_on : R.drawable.button_test_off);
    }

    /**
     * Correct answers raise the count up to 5. A wrong answer lowers 1–3 by one, resets 4 or 5 to
     * 2, and leaves 0 alone. Returns true only when the count is 4. Example: 3 then correct gives
     * 4 and true; another correct gives 5, which becomes 4 again and returns false.
     */
    public boolean advanceChecker(boolean correct) {
        if (correct) {
            if (checkerCount < 5) {
                ++checkerCount;
            }
        } else if (checkerCount > 0 && checkerCount < 4) {
            --checkerCount;
        } else if (checkerCount == 4 || checkerCount == 5) {
            checkerCount = 2;
        }
        switch (checkerCount) {
            case 0:
                tickerImage1.setImageResource(R.drawable.checker_all_gray);
                break;
            case 1:
                tickerImage1.setImageResource(R.drawable.checker_one_green);
                break;
            case 2:
                tickerImage1.setImageResource(R.drawable.checker_two_green);
                takeTestLabel.setVisibility(View.INVISIBLE);
                tickerImage1.setVisibility(View.VISIBLE);
                break;
            case 3:
                tickerImage1.setImageResource(R.drawable.checker_three_green);
                break;
            case 4:
                takeTestLabel.setVisibility(View.VISIBLE);
                tickerImage1.setVisibility(View.INVISIBLE);
                return true;
            case 5:
                checkerCount = 4;
                break;
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views can only be found once the children have been inflated.
        findViews();
    }
}
