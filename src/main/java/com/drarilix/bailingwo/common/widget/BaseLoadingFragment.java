/*
 * Provides the same loading, content and error frame as the activity version, built inside the
 * fragment's own layout and rebuilt with each new view. onActivityCreated picks either the loaded
 * content or a fetch, and the post methods move to the main looper before changing state. A fetch
 * can finish after the view is gone or the fragment is detached. In that case setStatus drops the
 * change, but the subclass's processAfterLoading callback still runs.
 */
package com.drarilix.bailingwo.common.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarilix.bailingwo.R;

import java.util.ArrayList;

/**
 * Fragment frame with three states: 0 loading, 1 the primary view, 2 the error view. A recreated
 * view starts over, so the primary view is built again on its first status 1.
 */
public abstract class BaseLoadingFragment extends Fragment {

    protected Handler handler = new Handler(Looper.getMainLooper());

    private LoadingFrame mFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_layout_loading, container, false);
        // The frame holds views of this root only, and it is dropped again in onDestroyView.
        mFrame = new LoadingFrame(rootView, new LoadingFrame.Owner() {
            @Override
            public View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
                return BaseLoadingFragment.this.onCreatePrimaryView(inflater, container);
            }

            @Override
            public void onPrimaryViewCreated(View view) {
                BaseLoadingFragment.this.onPrimaryViewCreated(view);
            }

            @Override
            public void refresh() {
                BaseLoadingFragment.this.refresh();
            }
        });
        return rootView;
    }

    /**
     * Runs after the view exists and the subclass's onAttach/onCreate have run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isLoadingFinished()) {
            setStatus(LoadingFrame.STATUS_PRIMARY);
        } else {
            setStatus(LoadingFrame.STATUS_LOADING);
            // Runs each time a view is created while isLoadingFinished is false, so a recreated
            // view fetches again.
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the frame releases the old views and makes late posted results leave the screen
        // untouched.
        mFrame = null;
    }

    protected void setStatus(int status) {
        // Without a view (not created yet or destroyed) nothing is shown; the next view
        // decides again in onActivityCreated.
        if (mFrame == null || getActivity() == null) {
            return;
        }
        mFrame.setStatus(status);
    }

    protected void postStatusAfterLoadingSucess(final ArrayList<Object> datas) {
        // The status change is posted even when called on the main thread, so it always waits for
        // the current message to finish.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(LoadingFrame.STATUS_PRIMARY);
                processAfterLoadingSuccess(datas);
            }
        });
    }

    protected void postStatusAfterLoadingFail() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setStatus(LoadingFrame.STATUS_ERROR);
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
