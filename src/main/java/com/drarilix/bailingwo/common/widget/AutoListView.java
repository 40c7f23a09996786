/*
 * Turns a finger drag at the top of the list into a pull-to-refresh header, and reaching the last
 * row into load-more requests. onTouchEvent moves the header through none, pull, release and
 * refreshing by changing its top padding, and calls onRefresh on release. onScroll calls onLoad
 * when the visible footer is reached while more may come. The owner reports each result through
 * setResultSize, which clears the loading flag and picks the footer view. The owner must call
 * resetHeadView after a successful refresh, because only a failure closes the header here.
 */
package com.drarilix.bailingwo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilix.bailingwo.R;

/**
 * ListView with an optional pull-to-refresh header (initHeadView) and an optional load-more footer
 * (addFooter). Both are reported through OnProcessAutoListViewListener.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * onLoad asks for the next page and onRefresh follows a released pull; mIsLoading and the
     * refreshing state stop either being asked again while its own request is open.
     */
    public interface OnProcessAutoListViewListener {
        void onLoad();

        void onRefresh();
    }

    // header states
    private static final int HEAD_NONE = 0;
    /**
     * Pull means opened less than the header's own height; release means pulled past it, so
     * lifting the finger starts a refresh.
     */
    private static final int HEAD_PULL = 1;
    private static final int HEAD_RELEASE = 2;
    private static final int HEAD_REFRESHING = 3;

    // footer states, from setResultSize: n > 0 more, 0 full, -1 failed
    private static final int FOOT_MORE = 0;
    private static final int FOOT_FULL = 1;
    private static final int FOOT_FAIL = 2;

    private OnProcessAutoListViewListener mListener;

    private View mHeadView;
    private View mHeadProgress;
    private TextView mHeadText;
    /**
     * Measured once in initHeadView; a top padding of minus this value hides the header fully, and
     * 0 shows it at its natural size.
     */
    private int mHeadHeight;
    private int mHeadState = HEAD_NONE;
    /**
     * True when the current drag started, or later arrived, with the first row visible; mStartY is
     * the point the pull distance is measured from.
     */
    private boolean mRecording;
    private float mStartY;

    private View mFooterView;
    private View mFooterContent;
    private View mFooterLoading;
    private View mFooterFull;
    private View mFooterFail;
    private int mFootState = FOOT_MORE;
    /**
     * True from startLoad until setResultSize, so scrolling around the footer asks for one page at
     * a time.
     */
    private boolean mIsLoading;

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnCallback(OnProcessAutoListViewListener listener) {
        mListener = listener;
    }

    /**
     * Adds the hidden pull-to-refresh header. Call before setAdapter.
     */
    public void initHeadView() {
        mHeadView = LayoutInflater.from(getContext()).inflate(R.layout.layout_auto_list_view_header, this, false);
        mHeadProgress = mHeadView.findViewById(R.id.progressBar);
        mHeadText = (TextView) mHeadView.findViewById(R.id.refresh);
        // Measured with unspecified specs because the header is not laid out yet, and its height
        // is needed to hide it before the first layout.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadHeight = mHeadView.getMeasuredHeight();
        setHeadPadding(-mHeadHeight);
        // Passing false makes the header unselectable, so a tap on it is not a row click.
        addHeaderView(mHeadView, null, false);
    }

    /**
     * Adds the load-more footer, hidden until setFooterVisible(View.VISIBLE). Call before
     * setAdapter.
     */
    public void addFooter() {
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.layout_auto_list_view_footer, this, false);
        // The footer row stays in the list; its only child is what setFooterVisible shows or hides.
        mFooterContent = ((ViewGroup) mFooterView).getChildAt(0);
        mFooterLoading = mFooterView.findViewById(R.id.loading);
        mFooterFull = mFooterView.findViewById(R.id.loadFull);
        mFooterFail = mFooterView.findViewById(R.id.fail);
        // 加载失败时点击重试
        mFooterFail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry switches back to the loading look before asking again, so the spinner
                // shows while onLoad runs.
                mFootState = FOOT_MORE;
                updateFooter();
                startLoad();
            }
        });
        // Starts hidden with the loading look chosen, so a list with no data shows no footer.
        mFooterContent.setVisibility(View.GONE);
        updateFooter();
        addFooterView(mFooterView, null, false);
    }

    public void setFooterVisible(int visibility) {
        if (mFooterContent != null) {
            // Hiding it also stops load-more, because onScroll only loads while this content is
            // visible.
            mFooterContent.setVisibility(visibility);
        }
    }

    /**
     * Result of the last load: more than 0 means more may come, 0 all loaded, -1 failed. A failure
     * also ends a pull to refresh, so the next pull can ask again.
     */
    public void setResultSize(int size) {
        mIsLoading = false;
        // For example, setResultSize(20) keeps the loading look and lets the next reach of the end
        // load again, while setResultSize(0) shows the full view and stops further loads.
        if (size > 0) {
            mFootState = FOOT_MORE;
        } else if (size == 0) {
            mFootState = FOOT_FULL;
        } else {
            mFootState = FOOT_FAIL;
            if (mHeadState == HEAD_REFRESHING) {
                resetHeadView();
            }
        }
        updateFooter();
    }

    /**
     * Ends the refresh state and hides the header again.
     */
    public void resetHeadView() {
        if (mHeadView == null) {
            return;
        }
        setHeadPadding(-mHeadHeight);
        setHeadState(HEAD_NONE);
    }

    private void updateFooter() {
        if (mFooterView == null) {
            return;
        }
        // Exactly one of the three footer views is visible, chosen by mFootState.
        mFooterLoading.setVisibility(mFootState == FOOT_MORE ? View.VISIBLE : View.GONE);
        mFooterFull.setVisibility(mFootState == FOOT_FULL ? View.VISIBLE : View.GONE);
        mFooterFail.setVisibility(mFootState == FOOT_FAIL ? View.VISIBLE : View.GONE);
    }

    private void startLoad() {
        mIsLoading = true;
        if (mListener != null) {
            mListener.onLoad();
        }
    }

    private void setHeadPadding(int top) {
        // Only the top padding changes; the other sides keep the values from the layout.
        mHeadView.setPadding(mHeadView.getPaddingLeft(), top, mHeadView.getPaddingRight(),
                mHeadView.getPaddingBottom());
    }

    private void setHeadState(int state) {
        mHeadState = state;
        switch (state) {
            case HEAD_RELEASE:
                mHeadText.setText(R.string.auto_list_view_release_to_refresh);
                mHeadProgress.setVisibility(View.GONE);
                break;
            case HEAD_REFRESHING:
                mHeadText.setText(R.string.auto_list_view_load_loading);
                mHeadProgress.setVisibility(View.VISIBLE);
                break;
            default:
                mHeadText.setText(R.string.auto_list_view_pull_refresh);
                mHeadProgress.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches during a refresh, and lists with no header, go straight to ListView, so a second
        // pull cannot start.
        if (mHeadView != null && mHeadState != HEAD_REFRESHING) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A drag is tracked from the down point only when the first row is visible;
                    // otherwise tracking may begin later in ACTION_MOVE.
                    mRecording = getFirstVisiblePosition() == 0;
                    mStartY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (!mRecording && getFirstVisiblePosition() == 0) {
                        mRecording = true;
                        // Starting from the current y rather than the down point keeps the header
                        // from jumping open by the distance already scrolled.
                        mStartY = ev.getY();
                    }
                    if (mRecording) {
                        // The header opens as far as the finger has moved down.
                        int dy = (int) (ev.getY() - mStartY);
                        if (dy > 0) {
                            // With mHeadHeight 120 and dy 50, the padding is -70 and the state is
                            // pull; at dy 150 the padding is 30 and the state is release.
                            setHeadPadding(dy - mHeadHeight);
                            setHeadState(dy > mHeadHeight ? HEAD_RELEASE : HEAD_PULL);
                        } else if (mHeadState != HEAD_NONE) {
                            // Dragging back above the start point closes an opened header again.
                            resetHeadView();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mRecording = false;
                    if (mHeadState == HEAD_RELEASE) {
                        // A padding of 0 keeps the header shown at its natural height for as long
                        // as the refresh lasts.
                        setHeadPadding(0);
                        setHeadState(HEAD_REFRESHING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else if (mHeadState == HEAD_PULL) {
                        // Lifting the finger short of the header's height closes it without a
                        // refresh.
                        resetHeadView();
                    }
                    break;
            }
        }
        // The event is always passed on, so the list keeps scrolling during the drag as well.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer is the last row: once it shows while more may come, the next page is asked for.
        if (mFooterView != null && mFooterContent.getVisibility() == View.VISIBLE && mFootState == FOOT_MORE
                && !mIsLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoad();
        }
    }
}
