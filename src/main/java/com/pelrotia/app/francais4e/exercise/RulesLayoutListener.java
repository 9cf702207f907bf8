/*
 * One-shot layout listener that gives the rules text and newsletter rows of an email form the same
 * width, taken as the larger of their measured widths.
 */
package com.pelrotia.app.francais4e.exercise;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.pelrotia.app.francais4e.R;

class RulesLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final EmailFormFragment owner;

    RulesLayoutListener(EmailFormFragment owner)
    {
        this.owner = owner;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout()
    {
        // Removes itself on the first callback so the resize runs only once. API 16 renamed the
        // removal method, so older devices use the deprecated name.
        if (Build.VERSION.SDK_INT >= 16)
        {
            owner.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        else
        {
            owner.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        View rulesContainer = owner.getView().findViewById(R.id.gameRules);
        View emailSendContainer = owner.getView().findViewById(R.id.newsletter);
        // For example, widths of 300 and 420 px set both rows to 420 px wide, with wrap-content
        // height.
        int maxWidth = Math.max(emailSendContainer.getWidth(), rulesContainer.getWidth());
        LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        emailSendContainer.setLayoutParams(newParams);
        rulesContainer.setLayoutParams(newParams);
    }
}
