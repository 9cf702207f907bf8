/*
 * Navigation activity whose starting fragment is a new theme list from ThemeListFragment.create.
 */
package com.pelrotia.app.francais4e;

import com.pelrotia.app.francais4e.exercise.ThemeListFragment;
import com.pelrotia.app.francais4e.widget.BaseFragment;

public class ThemeListActivity extends NavigationActivity {

	@Override
	protected BaseFragment getDefaultFragment() {
		return ThemeListFragment.create();
	}
}
