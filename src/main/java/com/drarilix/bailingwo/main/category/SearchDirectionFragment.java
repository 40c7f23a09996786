/*
 * Shows search keywords as clickable tags in a flow layout and posts a tapped tag's text on
 * EventBus. mKeyWords starts from five built-in keywords, then takes the keyword JSON cached in
 * preferences. A fresh copy is fetched when there is no cache or the cache is older than its own
 * "time" value. Each fetched copy is merged into mKeyWords and cached with its fetch time, and the
 * tags are rebuilt.
 */
package com.drarilix.bailingwo.main.category;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.BaseLoadingFragment;
import com.drarilix.bailingwo.common.widget.FlowLayout;
import com.drarilix.bailingwo.main.manager.FetchDataManager;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.utils.DensityUtil;
import com.drarilix.bailingwo.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SearchDirectionFragment extends BaseLoadingFragment implements FetchDataManager.LoadingDataCallback {
    private FetchDataManager mManager;
    private FlowLayout mTagGroup;
    private boolean mHasLoadLayout = false;
    /**
     * Tag texts in display order; the tags are rebuilt from this list in full.
     */
    private ArrayList<String> mKeyWords = new ArrayList<String>();
    /**
     * Marks views built as tags, so the click listener acts only on them.
     */
    public static final String TAG = "tag_target";
    private static final String[] LOCAL_KEYWORDS = {"早餐", "零食", "午休", "礼物", "运动设备"};

    public static SearchDirectionFragment newInstance() {
        return new SearchDirectionFragment();
    }

    public SearchDirectionFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
        if (mManager == null) {
            mManager = new FetchDataManager(activity, this);
        }

        for (int i = 0; i < LOCAL_KEYWORDS.length; i++) {
            mKeyWords.add(LOCAL_KEYWORDS[i]);
        }

        String json = PreferenceUtils.getString(activity, "key_keyword_str", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj != null) {
                    // A missing or non-numeric "time" counts as 0, so the keywords are fetched again.
                    long time = obj.optLong("time");
                    // refetch once the cached keywords are older than "time" seconds
                    if (System.currentTimeMillis()
                            - PreferenceUtils.getLong(activity, "key_keyword_fetch_time", 0L) > time * 1000) {
                        // Example: with "time" 3600 and a last fetch two hours ago, 7,200,000 ms
                        // exceeds 3,600,000 ms and the keywords are fetched again.
                        this.mManager.fetchKeyword();
                    }
                    // The cached copy is applied even when a refetch has started, so the tags show
                    // it until the new copy arrives.
                    processKeyWord(obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With nothing cached, only the built-in keywords show until a fetch succeeds.
            this.mManager.fetchKeyword();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
         MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_DIRECTION);
         MobclickAgent.onResume(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    public void onPause() {
        super.onPause();
         MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_DIRECTION);
         MobclickAgent.onPause(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String key) {
    }

    /**
     * Reads a comma-separated "keyword" string. With "local" 1 the list is replaced. Otherwise new
     * words are appended in order and ones already present are skipped, so "a,b,a" on a list
     * without them adds a and b. split drops trailing empty pieces.
     */
    private void processKeyWord(JSONObject object) {
        if (object != null) {
            int local = object.optInt("local", 0);
            String keyWordStr = object.optString("keyword");
            if (!TextUtils.isEmpty(keyWordStr)) {
                String[] keywords = keyWordStr.split("\\,");
                if (keywords != null && keywords.length > 0) {
                    if (local == 1) {
                        mKeyWords.clear();
                        for (int i = 0; i < keywords.length; i++) {
                            mKeyWords.add(keywords[i]);
                        }
                    } else {
                        for (int i = 0; i < keywords.length; i++) {
                            if (!mKeyWords.contains(keywords[i]))
                                mKeyWords.add(keywords[i]);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected boolean isLoadingFinished() {
        return true;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_search_direction, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        mHasLoadLayout = true;
        mTagGroup = (FlowLayout) view.findViewById(R.id.tab_group);
        initTagView();
    }

    /**
     * Clears and rebuilds every tag from mKeyWords, so calling it again after new keywords arrive
     * leaves no duplicates. Before the view exists mTagGroup is null, and onPrimaryViewCreated
     * builds the tags later. Each tag gets 12 dp of right and bottom margin for spacing.
     */
    private void initTagView() {
        if (mTagGroup != null) {
            mTagGroup.removeAllViews();

            for (int i = 0; i < mKeyWords.size(); i++) {
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = DensityUtil.dp2px(getActivity(), 12.0F);
                params.bottomMargin = DensityUtil.dp2px(getActivity(), 12.0F);
                TextView tv = new TextView(getActivity());
                tv.setText(mKeyWords.get(i));
                tv.setTag(TAG);
                tv.setTextColor(Color.BLACK);
                tv.setTextSize(14.0F);
                tv.setBackgroundResource(R.drawable.search_keyword_tv_bg);

                tv.setLayoutParams(params);
                tv.setOnClickListener(mOnClickListener);
                mTagGroup.addView(tv);
            }
        }
    }

    /**
     * The first element is taken as the keyword JSON string. The fetch time is saved before
     * parsing, so even a response that fails to parse restarts the staleness wait. Only a parsed
     * object is merged, cached and drawn.
     */
    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {
        if (datas != null && datas.size() > 0) {
            PreferenceUtils.saveLong(getActivity(), "key_keyword_fetch_time", System.currentTimeMillis());
            String json = (String) datas.get(0);
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject obj = new JSONObject(json);
                    if (obj != null) {
                        processKeyWord(obj);
                        PreferenceUtils.saveString(getActivity(), "key_keyword_str", json);
                        initTagView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void processAfterLoadingFail() {
    }

    @Override
    public void loadingSuccess(ArrayList<Object> datas) {
        postStatusAfterLoadingSucess(datas);
    }

    /**
     * A failed fetch changes nothing; the built-in or cached tags stay.
     */
    @Override
    public void loadingFail() {

    }

    @Override
    public void refreshData(ArrayList<Object> datas) {

    }

    /**
     * One listener is shared by all tags. It posts the tag's text, a CharSequence from getText, on
     * EventBus.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((v instanceof TextView) && TAG.equals(v.getTag())) {
                EventBus.getDefault().post(((TextView) v).getText());
            }
        }
    };

    /**
     * Pairs with the register call in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }
}
