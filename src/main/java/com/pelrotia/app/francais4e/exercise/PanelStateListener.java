/*
 * Panel listener that mirrors the panel's state on the exercise fragment, showing the calculator
 * when the panel opens and hiding it when the panel closes.
 */
package com.pelrotia.app.francais4e.exercise;

import com.pelrotia.app.francais4e.widget.Panel;

class PanelStateListener implements Panel.PanelListener
{
    final ExerciseFragment owner;

    PanelStateListener(ExerciseFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onPanelOpened(Panel panel)
    {
        owner.showCalculator();
    }

    @Override
    public void onPanelClosed(Panel panel)
    {
        owner.hideCalculator();
    }
}
