/*
 * Navigation screen whose default fragment is a new ContentListFragment instance, created each
 * time one is requested.
 */
package com.pelrotia.app.francais4e;

import com.pelrotia.app.francais4e.exercise.ContentListFragment;
import com.pelrotia.app.francais4e.widget.BaseFragment;

public class ContentListActivity extends NavigationActivity {
    @Override
    protected BaseFragment getDefaultFragment() {
        return ContentListFragment.newInstance();
    }
}
