/*
 * Runs the search screen. It starts with SearchDirectionFragment in the container and swaps in
 * SearchByKeywordFragment on the first search. A search can start from the keyboard's search
 * action, the search button, or a keyword posted on the EventBus. All three go through search(),
 * which trims the key, hides the keyboard and passes the key to the result fragment. The EventBus
 * subscription lasts only from onStart to onStop.
 */
package com.drarilix.bailingwo.main.category;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drarilix.bailingwo.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索页：先显示推荐关键字，搜索后显示三类结果
 */
public class SearchActivity extends FragmentActivity {

    private EditText mInputEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_view);

        mInputEt = (EditText) findViewById(R.id.search_et_input);
        findViewById(R.id.back).setOnClickListener(mOnClickListener);
        findViewById(R.id.searchTv).setOnClickListener(mOnClickListener);
        mInputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mInputEt.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // After a recreation the fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, SearchDirectionFragment.newInstance())
                    .commit();
        }
    }

    /**
     * Registered only while visible, so strings posted for other screens (such as the WeChat
     * login URL) are not taken as keywords while this page is in the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // EventBus rejects registering the same subscriber twice, so this call and the one in
        // onStop must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A keyword tag tapped in SearchDirectionFragment; the tag's text is shown in the field and
     * searched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CharSequence key) {
        // Null or empty posts are ignored so they don't clear the field.
        if (!TextUtils.isEmpty(key)) {
            mInputEt.setText(key);
            // Puts the cursor after the inserted text.
            mInputEt.setSelection(mInputEt.length());
            search(key.toString());
        }
    }

    /**
     * A blank key does nothing. The first search swaps the keyword list for the result fragment;
     * later searches reuse it.
     */
    private void search(String key) {
        // Trimming first means "  " becomes empty and starts no search.
        key = key.trim();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The keyboard is hidden before results load so it doesn't cover them.
        hideSoftInput();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        SearchByKeywordFragment keywordFragment;
        if (fragment instanceof SearchByKeywordFragment) {
            keywordFragment = (SearchByKeywordFragment) fragment;
        } else {
            keywordFragment = SearchByKeywordFragment.newInstance();
            // The transaction isn't added to the back stack, so Back finishes the activity instead
            // of returning to the keyword list.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, keywordFragment)
                    .commit();
            // search() needs the fragment attached to this activity.
            getSupportFragmentManager().executePendingTransactions();
        }
        keywordFragment.search(key);
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token; flag 0 asks for no special hide behaviour.
        imm.hideSoftInputFromWindow(mInputEt.getWindowToken(), 0);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back closes the page; the search text button searches the field's text just as the
            // keyboard action does.
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.searchTv:
                    search(mInputEt.getText().toString());
                    break;
                default:
                    break;
            }
        }
    };
}
