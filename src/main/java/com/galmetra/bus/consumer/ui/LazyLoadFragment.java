/*
 * Ties data loading to visibility: each setUserVisibleHint call records the current hint in
 * visibleToUser and then calls onVisible, which runs loadData, or onInvisible, which does nothing
 * unless a subclass overrides it.
 */
package com.galmetra.bus.consumer.ui;

import android.support.v4.app.Fragment;

/**
 * Fragment that loads its data when it becomes visible to the user.
 */
public abstract class LazyLoadFragment extends Fragment {

    protected boolean visibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onVisible();
        } else {
            visibleToUser = false;
            onInvisible();
        }
    }

    protected abstract void loadData();

    protected void onVisible() {
        loadData();
    }

    protected void onInvisible() {
    }
}
