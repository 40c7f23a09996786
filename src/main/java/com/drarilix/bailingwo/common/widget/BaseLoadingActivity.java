package com.drarilix.bailingwo.common.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.common.PageTopView;

import java.util.ArrayList;

/**
 * Activity frame with a top bar and three states below it: 0 loading, 1 the primary view, 2 the
 * error view. The primary view is built by the subclass on the first status 1.
 */
public abstract class BaseLoadingActivity extends FragmentActivity {

    private static final int STATUS_LOADING = 0;
    private static final int STATUS_PRIMARY = 1;
    private static final int STATUS_ERROR = 2;

    /**
     * Main looper handler, so runnables posted from fetch callbacks run on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    protected PageTopView mTopView;

    private ViewGroup mContainer;
    private View mLoadingView;
    private View mErrorView;
    private View mPrimaryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_loading);
        mTopView = (PageTopView) findViewById(R.id.top);
        mContainer = (ViewGroup) findViewById(R.id.container);
        mLoadingView = findViewById(R.id.loading);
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
            setStatus(STATUS_PRIMARY);
        } else {
            setStatus(STATUS_LOADING);
            refresh();
        }
    }

    protected void setStatus(int status) {
        if (status == STATUS_PRIMARY && mPrimaryView == null) {
            View view = onCreatePrimaryView(LayoutInflater.from(this), mContainer);
            if (view.getLayoutParams() == null) {
                mContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                mContainer.addView(view);
            }
            // Set before the callback, so a setStatus(1) from inside it does not build a second view.
            mPrimaryView = view;
            onPrimaryViewCreated(view);
        }
        if (status == STATUS_ERROR && mErrorView == null) {
            mErrorView = ((ViewStub) findViewById(R.id.loading_error_stub)).inflate();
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
