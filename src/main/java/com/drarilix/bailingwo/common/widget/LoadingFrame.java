/*
 * Switches a container between loading, content and error views, and builds the last two only when
 * first needed. Each setStatus call first builds whatever the new status needs, then sets the
 * visibility of every existing view so that one of them shows. Views once built are kept for the
 * frame's life. The owner's onCreatePrimaryView is called only while no primary view is stored.
 */
package com.drarilix.bailingwo.common.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.drarilix.bailingwo.R;

/**
 * The three states of BaseLoadingActivity's and BaseLoadingFragment's frame: 0 the loading view,
 * 1 the primary view, built by the owner on the first 1, 2 the error view, whose retry goes back
 * to 0. The container holds the loading view and the error view's stub.
 */
class LoadingFrame {

    static final int STATUS_LOADING = 0;
    static final int STATUS_PRIMARY = 1;
    static final int STATUS_ERROR = 2;

    /**
     * The owner's side: its primary view and its reload.
     */
    interface Owner {
        View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container);

        void onPrimaryViewCreated(View view);

        void refresh();
    }

    private final ViewGroup mContainer;
    private final Owner mOwner;
    private final View mLoadingView;
    private View mErrorView;
    private View mPrimaryView;

    LoadingFrame(ViewGroup container, Owner owner) {
        mContainer = container;
        mOwner = owner;
        // R.id.loading must be inside the container; it is the only one of the three views that
        // exists from the start.
        mLoadingView = container.findViewById(R.id.loading);
    }

    void setStatus(int status) {
        if (status == STATUS_PRIMARY && mPrimaryView == null) {
            View view = mOwner.onCreatePrimaryView(LayoutInflater.from(mContainer.getContext()), mContainer);
            // A view with no layout params is made to fill the container, while params it already
            // has are kept.
            if (view.getLayoutParams() == null) {
                mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                mContainer.addView(view);
            }
            // Set before the callback, so a setStatus(1) from inside it does not build a second view.
            mPrimaryView = view;
            mOwner.onPrimaryViewCreated(view);
        }
        if (status == STATUS_ERROR && mErrorView == null) {
            // The stub replaces itself with the error layout on first inflate, so this lookup runs
            // only once per frame.
            mErrorView = ((ViewStub) mContainer.findViewById(R.id.loading_error_stub)).inflate();
            mErrorView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry shows the loading view before the owner's refresh, whose result then
                    // sets status 1 or 2 again.
                    setStatus(STATUS_LOADING);
                    mOwner.refresh();
                }
            });
        }
        // A status other than 0, 1 or 2 hides every view.
        mLoadingView.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        if (mErrorView != null) {
            mErrorView.setVisibility(status == STATUS_ERROR ? View.VISIBLE : View.GONE);
        }
        if (mPrimaryView != null) {
            mPrimaryView.setVisibility(status == STATUS_PRIMARY ? View.VISIBLE : View.GONE);
        }
    }
}
