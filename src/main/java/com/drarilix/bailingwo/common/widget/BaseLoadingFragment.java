package com.drarilix.bailingwo.common.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.drarilix.bailingwo.R;

import java.util.ArrayList;

/**
 * Fragment frame with three states: 0 loading, 1 the primary view, 2 the error view. A recreated
 * view starts over, so the primary view is built again on its first status 1.
 */
public abstract class BaseLoadingFragment extends Fragment {

    private static final int STATUS_LOADING = 0;
    private static final int STATUS_PRIMARY = 1;
    private static final int STATUS_ERROR = 2;

    protected Handler handler = new Handler(Looper.getMainLooper());

    private ViewGroup mRootView;
    private View mLoadingView;
    private View mErrorView;
    private View mPrimaryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_layout_loading, container, false);
        mLoadingView = mRootView.findViewById(R.id.loading);
        mErrorView = null;
        mPrimaryView = null;
        return mRootView;
    }

    /**
     * Runs after the view exists and the subclass's onAttach/onCreate have run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isLoadingFinished()) {
            setStatus(STATUS_PRIMARY);
        } else {
            setStatus(STATUS_LOADING);
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        mLoadingView = null;
        mErrorView = null;
        mPrimaryView = null;
    }

    protected void setStatus(int status) {
        // Without a view (not created yet or destroyed) nothing is shown; the next view
        // decides again in onActivityCreated.
        if (mRootView == null || getActivity() == null) {
            return;
        }
        if (status == STATUS_PRIMARY && mPrimaryView == null) {
            View view = onCreatePrimaryView(LayoutInflater.from(getActivity()), mRootView);
            if (view.getLayoutParams() == null) {
                mRootView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                mRootView.addView(view);
            }
            mPrimaryView = view;
            onPrimaryViewCreated(view);
            if (mRootView == null) {
                return;
            }
        }
        if (status == STATUS_ERROR && mErrorView == null) {
            mErrorView = ((ViewStub) mRootView.findViewById(R.id.loading_error_stub)).inflate();
            mErrorView.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStatus(STATUS_LOADING);
                    refresh();
                }
            });
        }
        mLoadingView.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE);
        if (mErrorView != null) {
            mErrorView.setVisibility(status == STATUS_ERROR ? View.VISIBLE : View.GONE);
        }
        if (mPrimaryView != null) {
            mPrimaryView.setVisibility(status == STATUS_PRIMARY ? View.VISIBLE : View.GONE);
        }
    }

    protected void postStatusAfterLoadingSucess(final ArrayList<Object> datas) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(STATUS_PRIMARY);
                processAfterLoadingSuccess(datas);
            }
        });
    }

    protected void postStatusAfterLoadingFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(STATUS_ERROR);
                processAfterLoadingFail();
            }
        });
    }

    protected abstract boolean isLoadingFinished();

    protected abstract void refresh();

    protected abstract View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container);

    protected abstract void onPrimaryViewCreated(View view);

    protected abstract void processAfterLoadingSuccess(ArrayList<Object> datas);

    protected abstract void processAfterLoadingFail();
}
