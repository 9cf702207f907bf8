/*
 * Login screen variant that, after a successful login, moves on to the theme list.
 */
package com.pelrotia.app.francais4e.exercise;

import com.pelrotia.app.francais4e.widget.BaseFragment;

public class AlternateLoginFragment extends LoginFragment {

	@Override
	protected BaseFragment createOtherLoginFragment() {
		return ThemeListFragment.create();
	}

}
