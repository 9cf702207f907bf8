/*
 * Broadcast receiver that swaps a fresh CalculatorFragment into the exercise fragment's calculator
 * container. On screens that are not small, it first resizes that container to wrap its content.
 */
package com.pelrotia.app.francais4e.exercise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.pelrotia.app.francais4e.R;
import com.pelrotia.app.francais4e.util.dialog.ScreenUtils;
import com.pelrotia.app.francais4e.widget.CalculatorFragment;

class CalculatorReplaceReceiver extends BroadcastReceiver
{
    final ExerciseFragment owner;

    CalculatorReplaceReceiver(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Small screens keep the container's existing layout params; on other screens the
        // container is set to wrap content and a layout pass is requested before the fragment
        // swap.
        if (! ScreenUtils.isSmallScreen())
        {
            this.owner.calculatorContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            );
            this.owner.calculatorContainer.requestLayout();
        }

        this.owner.getFragmentManager()
            .beginTransaction()
            .replace(R.id.calculatorContainer, new CalculatorFragment()).commit();
    }
}
