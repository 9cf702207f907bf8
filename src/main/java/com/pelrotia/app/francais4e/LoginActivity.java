/*
 * Navigation screen whose default fragment comes from LoginFragment.createLoginFragment.
 */
package com.pelrotia.app.francais4e;

import com.pelrotia.app.francais4e.exercise.LoginFragment;
import com.pelrotia.app.francais4e.widget.BaseFragment;

public class LoginActivity extends NavigationActivity {

    @Override
    protected BaseFragment getDefaultFragment() {
        return LoginFragment.createLoginFragment();
    }
}
