/*
 * Default login screen variant: a successful login leads to the content list.
 */
package com.pelrotia.app.francais4e.exercise;

import com.pelrotia.app.francais4e.widget.BaseFragment;

public class StandardLoginFragment extends LoginFragment {

	@Override
	protected BaseFragment createOtherLoginFragment() {
		return ContentListFragment.newInstance();
	}

}
