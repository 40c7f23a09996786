/*
 * Gives a screen a top bar and, below it, a loading, content or error area run by LoadingFrame;
 * the subclass supplies only its fetch and its views. onPostCreate either shows the content at
 * once, when isLoadingFinished says the data are already there, or shows the loading view and
 * calls refresh. The fetch reports back through postStatusAfterLoadingSucess or
 * postStatusAfterLoadingFail. These may be called from any thread because they move to the main
 * looper before touching views or calling the subclass.
 */
package com.drarilix.bailingwo.common.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.common.PageTopView;

import java.util.ArrayList;

/**
 * Activity frame with a top bar and three states below it: 0 loading, 1 the primary view, 2 the
 * error view. The primary view is built by the subclass on the first status 1.
 */
public abstract class BaseLoadingActivity extends FragmentActivity {

    /**
     * Main looper handler, so runnables posted from fetch callbacks run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    protected PageTopView mTopView;

    private LoadingFrame mFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_loading);
        mTopView = (PageTopView) findViewById(R.id.top);
        // The Owner adapter forwards LoadingFrame's calls to this class's abstract methods, so the
        // error view's retry runs the subclass's refresh.
        mFrame = new LoadingFrame((ViewGroup) findViewById(R.id.container), new LoadingFrame.Owner() {
            @Override
            public View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
                return BaseLoadingActivity.this.onCreatePrimaryView(inflater, container);
            }

            @Override
            public void onPrimaryViewCreated(View view) {
                BaseLoadingActivity.this.onPrimaryViewCreated(view);
            }

            @Override
            public void refresh() {
                BaseLoadingActivity.this.refresh();
            }
        });
        // 左边按钮关闭页面
        mTopView.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs after the subclass's onCreate, so its intent fields are already read.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isLoadingFinished()) {
            setStatus(LoadingFrame.STATUS_PRIMARY);
        } else {
            setStatus(LoadingFrame.STATUS_LOADING);
            // refresh runs after the loading view is shown and must end in one of the two post
            // methods, or the loading view stays on screen.
            refresh();
        }
    }

    protected void setStatus(int status) {
        mFrame.setStatus(status);
    }

    protected void postStatusAfterLoadingSucess(final ArrayList<Object> datas) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The status is set first so the primary view exists, built on its first status 1,
                // by the time processAfterLoadingSuccess fills it.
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

    /**
     * True when the data are already at hand, in which case no fetch runs at start.
     */
    protected abstract boolean isLoadingFinished();

    protected abstract void refresh();

    protected abstract View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container);

    protected abstract void onPrimaryViewCreated(View view);

    protected abstract void processAfterLoadingSuccess(ArrayList<Object> datas);

    protected abstract void processAfterLoadingFail();
}
