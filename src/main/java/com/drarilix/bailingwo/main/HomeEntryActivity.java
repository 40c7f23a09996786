/*
 * Main screen: a ViewPager of five tab fragments, a shared top bar whose title and right-hand
 * search button change with the tab, and handling of notification extras. mCurrentPage is the
 * shared state: initArg sets it from a launch or new intent, the tab listener updates it on page
 * changes, and onResume applies it to both the top bar and the pager. Extras can instead open the
 * strategy detail, category or search screen, forwarding the extras where needed. onResume also
 * starts an app update check when the stored last-check time is over fifteen days old, and
 * mCallback drives the confirm, progress and retry dialogs.
 */
package com.drarilix.bailingwo.main;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.common.PageTopView;
import com.drarilix.bailingwo.common.SystemBarTintManager;
import com.drarilix.bailingwo.common.widget.ViewPagerTabGroupView;
import com.drarilix.bailingwo.main.category.CategoryProductActivity;
import com.drarilix.bailingwo.main.category.SearchActivity;
import com.drarilix.bailingwo.main.detail.BaiLingWoStrategyDetailActivity;
import com.drarilix.bailingwo.push.BaiLingWoPushUtils;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.update.AppUpdateManager;
import com.drarilix.bailingwo.update.DialogHelper;
import com.drarilix.bailingwo.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class HomeEntryActivity extends FragmentActivity {

    /**
     * Tab positions, in the same order as the fragments in HomeEntryFragmentPagerAdapter; initArg
     * also accepts them as notification page numbers 0 to 4.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_DISCOVER = 1;
    public static final int TAB_SEARCH = 2;
    public static final int TAB_EXTEND = 3;
    public static final int TAB_MY = 4;

    private HomeEntryFragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private ViewPagerTabGroupView mTabGroup;

    private PageTopView mPageTopView;
    private ImageView mTopLeft;
    private TextView mTopMiddle;
    private ImageView mTopRight;

    /**
     * Replaced on every onResume that runs an update check; mCallback's dialogs call download and
     * update on whichever instance is current.
     */
    private AppUpdateManager mAppUpdateManager;
    /**
     * Created only when the user confirms an update; progress reaches it only while it is showing.
     */
    private ProgressDialog mUpdateProgressDialog;

    private long mExitTime;// 声明一个long类型变量：用于存放上一点击“返回键”的时刻

    private int mCurrentPage = TAB_HOME;// 0：home首页

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From KitKat on, the status and navigation bars are made translucent, and a tint in the
        // top-bar color is drawn under the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.app_top_bar_color);
        }
        setContentView(R.layout.activity_home_entry);
        // init must run before initArg. initArg only sets mCurrentPage or starts other activities,
        // and onResume later applies the page. A recreated screen has handled its intent already.
        init();
        if (savedInstanceState == null) {
            initArg();
        }

        // Enables push for this app and reports the app start to the push agent on every creation,
        // including recreations.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        PushAgent.getInstance(this).onAppStart();
    }

    /**
     * Sets or clears only the translucent-status bit with OR or AND-NOT, keeping the other window
     * flags, then writes the attributes back so the change takes effect.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabGroup = (ViewPagerTabGroupView) findViewById(R.id.tab_group);
        mTabGroup.setOnPageChangeListener(tabPageChangeListener);
        mAdapter = new HomeEntryFragmentPagerAdapter(this, getSupportFragmentManager());
        // A limit of count minus one, which is 4 for five tabs, keeps every tab's fragment alive
        // once it is created, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount() - 1);
        mViewPager.setAdapter(mAdapter);
        mTabGroup.setViewPager(mViewPager);

        mPageTopView = (PageTopView)findViewById(R.id.top);
        mTopLeft = (ImageView)findViewById(R.id.left);
        mTopMiddle = (TextView)findViewById(R.id.middle);
        mTopRight = (ImageView)findViewById(R.id.right);
    }

    private void initArg() {
        // Reads extras from whatever getIntent returns, so onNewIntent must call setIntent before
        // calling this.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            String page = bun.getString(BaiLingWoPushUtils.NOTIFICATION_OPEN_PAGE);
            // A missing or non-numeric page value makes parseInt throw; the exception is caught
            // and pageNum stays 0, so such extras select the home tab and log the home
            // notification event.
            int pageNum = 0;
            try {
                pageNum = Integer.parseInt(page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Values 0 to 4 only choose a tab for onResume to apply; 5 to 7 open another screen
            // and leave mCurrentPage as it was; any other number does nothing.
            switch (pageNum) {
                case TAB_HOME:
                    mCurrentPage = TAB_HOME;
                    MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.NOTIFICATION_TO_HOME_PAGE);
                    break;
                case TAB_DISCOVER:
                    mCurrentPage = TAB_DISCOVER;
                    MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.NOTIFICATION_TO_DISCOVER_PAGE);
                    break;
                case TAB_SEARCH:
                    mCurrentPage = TAB_SEARCH;
                    MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.NOTIFICATION_TO_CATEGORY_PAGE);
                    break;
                case TAB_EXTEND:
                    mCurrentPage = TAB_EXTEND;
                    MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.NOTIFICATION_TO_EXTEND_PAGE);
                    break;
                case TAB_MY:
                    mCurrentPage = TAB_MY;
                    MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.NOTIFICATION_TO_MY_PAGE);
                    break;
                case 5:// 跳转到详情页
                    gotoDetailPage();
                    break;

                case 6:
                    MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.NOTIFICATION_TO_CATEGORY_STRATEGY);
                    gotoStrategyPage();
                    break;

                case 7:
                    MobclickAgent.onEvent(this, BaiLingWoStaticsUtil.NOTIFICATION_TO_SEARCH_PAGE);
                    gotoSearchPage();
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The top bar is set from mCurrentPage first, then the pager is moved to the same page, so
        // both match after a notification has picked a tab.
        dicidePageTop(mCurrentPage);
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mCurrentPage);
        }
        MobclickAgent.onResume(this);

        long time = System.currentTimeMillis();
        // With the default of 0, a device that has no stored time always passes the check below.
        long lastCheckTime = PreferenceUtils.getLong(this, "key_update_checkout_perio", 0);

        // A day is 24*60*60*1000 = 86,400,000 ms; times 15 this gives 1,296,000,000 ms, which
        // still fits in an int.
        if ((time - lastCheckTime) > 24*60*60*1000*15) { // 15天检查一次
            // The callback is attached before checkUpdate so that the result of this check reaches
            // mCallback.
            mAppUpdateManager = new AppUpdateManager(this);
            mAppUpdateManager.setUpdateCallback(mCallback);
            mAppUpdateManager.checkUpdate();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the later getIntent calls in initArg and the goto methods see the new
        // extras; onResume runs afterwards and shows any tab that initArg chose.
        setIntent(intent);
        initArg();
    }

    /**
     * Forwards every extra of the current intent, the page key included, to the detail screen.
     */
    private void gotoDetailPage() {
        Bundle bundle = getIntent().getExtras();
        Intent intent = new Intent(HomeEntryActivity.this, BaiLingWoStrategyDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoSearchPage() {
        Intent intent = new Intent(HomeEntryActivity.this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Forwards every extra of the current intent to CategoryProductActivity.
     */
    private void gotoStrategyPage() {
        Bundle bundle = getIntent().getExtras();
        Intent intent = new Intent(HomeEntryActivity.this, CategoryProductActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back presses more than 2000 ms apart only show a toast and store the time; a second
        // press within 2000 ms finishes the screen and ends the process. mExitTime starts at 0, so
        // the first press always shows the toast, and returning true consumes the key either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次白领窝", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each known tab hides the left view and sets its own title; only TAB_HOME and TAB_SEARCH show
     * the right search icon wired to mOnClickListener. Any other value leaves the bar unchanged.
     */
    public void dicidePageTop(int currentPage) {
        switch (currentPage) {
            case TAB_HOME:
                initHomePageTop();
                break;
            case TAB_DISCOVER:
                initDiscoverPageTop();
                break;
            case TAB_SEARCH:
                initSearchPageTop();
                break;
            case TAB_EXTEND:
                initExtednsPageTop();
                break;
            case TAB_MY:
                initMypageTop();
                break;
            default:
                break;
        }
    }

    private void initHomePageTop() {
        mTopLeft.setVisibility(View.INVISIBLE);
        mTopMiddle.setText(R.string.home_page_title);
        mTopRight.setVisibility(View.VISIBLE);
        mTopRight.setImageResource(R.drawable.search_icon);
        mTopRight.setOnClickListener(mOnClickListener);
    }

    private void initDiscoverPageTop() {
        mTopLeft.setVisibility(View.INVISIBLE);
        mTopMiddle.setText(R.string.discover_page_title);
        mTopRight.setVisibility(View.INVISIBLE);
    }

    private void initSearchPageTop() {
        mTopLeft.setVisibility(View.INVISIBLE);
        mTopMiddle.setText(R.string.search_page_title);
        mTopRight.setVisibility(View.VISIBLE);
        mTopRight.setImageResource(R.drawable.search_icon);
        mTopRight.setOnClickListener(mOnClickListener);
    }

    private void initExtednsPageTop() {
        mTopLeft.setVisibility(View.INVISIBLE);
        mTopMiddle.setText(R.string.extend_page_title);
        mTopRight.setVisibility(View.INVISIBLE);
    }

    private void initMypageTop() {
        mTopLeft.setVisibility(View.INVISIBLE);
        mTopMiddle.setText(R.string.my_page_title);
        mTopRight.setVisibility(View.INVISIBLE);
    }

    private void gotoSeachActivity() {
        Intent intent = new Intent(HomeEntryActivity.this, SearchActivity.class);
        startActivity(intent);
    }


    private ViewPager.OnPageChangeListener tabPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Storing the page here lets onResume restore the same tab after the user returns from
            // another screen.
            mCurrentPage = arg0;

            dicidePageTop(mCurrentPage);

            // Logs a per-tab click event, separate from the notification events that initArg logs.
            switch (mCurrentPage) {
                case TAB_HOME:
                    MobclickAgent.onEvent(HomeEntryActivity.this, BaiLingWoStaticsUtil.CLICK_HOME_PAGE);
                    break;
                case TAB_DISCOVER:
                    MobclickAgent.onEvent(HomeEntryActivity.this, BaiLingWoStaticsUtil.CLICK_DISCOVER_PAGE);
                    break;
                case TAB_SEARCH:
                    MobclickAgent.onEvent(HomeEntryActivity.this, BaiLingWoStaticsUtil.CLICK_CATEGORY_PAGE);
                    break;
                case TAB_EXTEND:
                    MobclickAgent.onEvent(HomeEntryActivity.this, BaiLingWoStaticsUtil.CLICK_YOULIAO_PAGE);
                    break;
                case TAB_MY:
                    MobclickAgent.onEvent(HomeEntryActivity.this, BaiLingWoStaticsUtil.CLICK_MY_PAGE);
                    break;
            }
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Only the top bar's right view is handled, and it opens search.
            switch (v.getId()) {
                case R.id.right:
                    gotoSeachActivity();
                    break;
                default:
                    break;
            }
        }
    };

    AppUpdateManager.UpdateCallback mCallback = new AppUpdateManager.UpdateCallback() {
        @Override
        public void checkUpdateCompleted(boolean hasNewVersion,
                                         AppUpdateManager.AppUpdateInfo updateInfo) {

            // Nothing is shown unless a newer version was found along with its info. The message
            // puts the version name between two string resources, and the second button gets a
            // null listener.
            if (hasNewVersion && updateInfo != null) {
                DialogHelper.Confirm(HomeEntryActivity.this, getText(R.string.dialog_update_title),
                        getText(R.string.dialog_update_msg).toString() + updateInfo.versionName
                                + getText(R.string.dialog_update_msg2).toString(),
                        getText(R.string.dialog_update_btnupdate),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A horizontal progress dialog from 0 to 100 is shown before the
                                // download starts, so downloadProgressChanged has a dialog to
                                // update.
                                mUpdateProgressDialog = new ProgressDialog(
                                        HomeEntryActivity.this);
                                mUpdateProgressDialog
                                        .setMessage(getText(R.string.dialog_downloading_msg));
                                mUpdateProgressDialog.setIndeterminate(false);
                                mUpdateProgressDialog
                                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mUpdateProgressDialog.setMax(100);
                                mUpdateProgressDialog.setProgress(0);
                                mUpdateProgressDialog.show();
                                mAppUpdateManager.downloadNewApk();
                            }
                        }, getText(R.string.dialog_update_btnnext), null);
            }
        }

        @Override
        public void downloadProgressChanged(int progress) {
            // Progress is expected in the range 0 to 100, to match setMax(100); values that arrive
            // when the dialog is missing or dismissed are dropped.
            if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
                mUpdateProgressDialog.setProgress(progress);
            }
        }

        @Override
        public void downloadCanceled() {

        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            // The progress dialog is closed whether or not the download succeeded. On success,
            // update() runs on the same manager; on failure, a dialog offers another
            // downloadNewApk call, which runs without a progress dialog because the old one has
            // already been dismissed.
            if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
                mUpdateProgressDialog.dismiss();
            }
            if (sucess) {
                mAppUpdateManager.update();
            } else {
                DialogHelper.Confirm(HomeEntryActivity.this, R.string.dialog_error_title,
                        R.string.dialog_downfailed_msg, R.string.dialog_downfailed_btndown,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAppUpdateManager.downloadNewApk();
                            }
                        }, R.string.dialog_downfailed_btnnext, null);
            }
        }
    };
}
