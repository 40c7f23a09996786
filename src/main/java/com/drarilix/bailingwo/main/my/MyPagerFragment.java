/*
 * Drives the account page: a header with the signed-in user's avatar and name, plus rows for liked
 * items, sharing, app-store rating, feedback, update checks and about. Every row shares
 * mOnClickListener, which logs a Umeng analytics event for the row and then opens the matching
 * screen or dialog. Login state is held in mHasLogin, which onResume recomputes from
 * App.mAccessTokenValue and App.mUserInfo, and which logout and onDestroyView clear. Update checks
 * start in gotoUpdate, which feeds stored update info to an AppUpdateManager; that manager's
 * replies through mCallback drive the confirm, progress and retry dialogs.
 */
package com.drarilix.bailingwo.main.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.common.widget.BaseLoadingFragment;
import com.drarilix.bailingwo.common.widget.MaterialDialog;
import com.drarilix.bailingwo.login.UserInfoManager;
import com.drarilix.bailingwo.login.UserLoginActivity;
import com.drarilix.bailingwo.main.data.Product;
import com.drarilix.bailingwo.share.ShareDialog;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.update.AppUpdateManager;
import com.drarilix.bailingwo.update.DialogHelper;
import com.drarilix.bailingwo.utils.PreferenceUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MyPagerFragment extends BaseLoadingFragment {

    @Override
    protected boolean isLoadingFinished() {
        return true;
    }

    @Override
    protected void refresh() {
    }

    /**
     * Decides whether the header and the like row act as logged in; it is set only by onResume,
     * the logout confirmation and onDestroyView.
     */
    private boolean mHasLogin = false;
    private ImageView mUserIconIv;
    /**
     * The hosting activity, captured in onPrimaryViewCreated; dialogs and gotoUserLogin use it, so
     * no click can be handled before the view exists.
     */
    private Context mContext;
    private TextView mUserName;
    /**
     * Kept in a field because later callback replies (downloadNewApk, update) must reach the same
     * manager that gotoUpdate created.
     */
    private AppUpdateManager mAppUpdateManager;
    /**
     * Created only when the user accepts an update; the progress and completion callbacks check
     * for null and for isShowing before using it.
     */
    private ProgressDialog mUpdateProgressDialog;

    /**
     * One listener for all rows; it switches on the clicked view's id, so a new row needs both a
     * case here and a setOnClickListener call in onPrimaryViewCreated.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.loginLayout:
                // Tapping the avatar behaves the same as tapping the login row: it offers logout
                // when logged in and opens login otherwise.
                case R.id.user_name_iv:
                    if (mHasLogin) {
                        MobclickAgent.onEvent(view.getContext(), BaiLingWoStaticsUtil.USER_LOGOUT);
                        MaterialDialog.Builder mMaterialDialogBuilder = new MaterialDialog
                                .Builder(mContext, "", "退出")
                                .content("是否退出登录")
                                .negativeText("取消")
                                .contentAlignment(MaterialDialog.Alignment.CENTER);
                        MaterialDialog mDialog = mMaterialDialogBuilder.build();
                        mDialog.setClickListener(new MaterialDialog.ClickListener() {
                            @Override
                            public void onConfirmClick() {
                                // Logout order: end the analytics profile, reset the header to its
                                // guest look, clear the local flag and the global token and user,
                                // store a null user, then call the app-level logout.
                                MobclickAgent.onProfileSignOff();
                                mUserIconIv.setImageResource(R.drawable.icon_image);
                                mUserName.setText(R.string.login_title_tips);
                                mHasLogin = false;
                                App.mAccessTokenValue = false;
                                App.mUserInfo = null;
                                UserInfoManager.getsInstance().saveUserInfoIntoXml(mContext, null);
                                App.sIntance.logout();
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                        mDialog.show();
                    } else {
                        MobclickAgent.onEvent(view.getContext(), BaiLingWoStaticsUtil.USER_LOGIN);
                        gotoUserLogin();
                    }
                    break;
                case R.id.likeLayout:
                    MobclickAgent.onEvent(view.getContext(), BaiLingWoStaticsUtil.MY_LOVE_CLICK);
                    // Liked items need an account, so a guest is sent to the login screen instead.
                    if (!mHasLogin) {
                        gotoUserLogin();
                    } else {
                        gotoMyLike();
                    }
                    break;
                case R.id.shareLayout:
                    MobclickAgent.onEvent(view.getContext(), BaiLingWoStaticsUtil.MY_SHARE_CLICK);
                    gotoShare();
                    break;
                case R.id.commentLayout:
                    MobclickAgent.onEvent(view.getContext(), BaiLingWoStaticsUtil.MY_COMMENT_CLICK);
                    gotoComment();
                    break;
                case R.id.feedbackLayout:
                    MobclickAgent.onEvent(view.getContext(), BaiLingWoStaticsUtil.MY_FEEDBACK_CLICK);
                    gotoFeedback();
                    break;
                case R.id.updateLayout:
                    MobclickAgent.onEvent(view.getContext(), BaiLingWoStaticsUtil.MY_UPDATE_CLICK);
                    gotoUpdate();
                    break;
                case R.id.aboutLayout:
                    MobclickAgent.onEvent(view.getContext(), BaiLingWoStaticsUtil.MY_ABOUT_CLICK);
                    gotoAbout();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected View onCreatePrimaryView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_my_pager, null);
        return view;
    }

    @Override
    protected void onPrimaryViewCreated(View view) {
        // The avatar view also receives mOnClickListener, which is why its id is one of the login
        // cases.
        mUserIconIv = (ImageView) view.findViewById(R.id.user_name_iv);
        view.findViewById(R.id.loginLayout).setOnClickListener(mOnClickListener);
        mUserName = (TextView) view.findViewById(R.id.username);
        mContext = getActivity();
        view.findViewById(R.id.likeLayout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.shareLayout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.commentLayout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.aboutLayout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.feedbackLayout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.updateLayout).setOnClickListener(mOnClickListener);
        mUserIconIv.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the token flag and a non-null user are needed; if either is missing, the header
        // falls back to the guest icon and the login prompt. Because this runs on each resume,
        // coming back from the login screen refreshes the header.
        if (App.mAccessTokenValue && App.mUserInfo != null) {
            // a user without a picture gets none, as Picasso takes no empty path
            Picasso.with(mContext).load(TextUtils.isEmpty(App.mUserInfo.imgUrl) ? null : App.mUserInfo.imgUrl).into(mUserIconIv);
            mUserName.setText(App.mUserInfo.userName);
            mHasLogin = true;
        } else {
            mUserIconIv.setImageResource(R.drawable.icon_image);
            mUserName.setText(R.string.login_title_tips);
            mHasLogin = false;
        }
        // onPageStart and onResume here pair with onPageEnd and onPause in onPause; when the
        // fragment is detached, the application object is passed instead.
        MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_MY);
        MobclickAgent.onResume(getActivity() != null ? getActivity() : App.sIntance);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_MY);
        MobclickAgent.onPause(getActivity() != null ? getActivity() : App.sIntance);
    }

    private void gotoUserLogin() {
        Intent mIntent = new Intent(mContext, UserLoginActivity.class);
        // Started through mContext, which onPrimaryViewCreated set to the hosting activity.
        mContext.startActivity(mIntent);
    }

    private void gotoMyLike() {
        Intent intent = new Intent(getActivity(), MyLikeActivity.class);
        startActivity(intent);
    }

    private void gotoShare() {
        // The dialog is shown first; only then are its image and share content filled in, using
        // the app logo and a Product built only to carry the title, content and link.
        ShareDialog mShareDialog = new ShareDialog(getActivity());
        mShareDialog.show();
        mShareDialog.setDialog();
        mShareDialog.setBitamp(BitmapFactory.decodeResource(getResources(), R.drawable.app_logo));
        Product product = new Product();
        product.title = getContext().getResources().getString(R.string.share_title);
        product.content = getContext().getResources().getString(R.string.share_content);
        product.linkUrl = "https://www.shareapp.example";
        mShareDialog.setProduct(product);
    }

    private void gotoAbout() {
        Intent intent = new Intent(getActivity(), BaiLingWoAboutActivity.class);
        startActivity(intent);
    }

    private void gotoFeedback() {
        Intent intent = new Intent(getActivity(), BaiLingWoFeedbackActivity.class);
        startActivity(intent);
    }

    private void gotoComment() {
        // The market: scheme asks an installed app store to open this app's own listing,
        // identified by its package name.
        Uri mUri = Uri.parse("market://details?id=" + App.sIntance.getPackageName());
        Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
        // Needed when the context starting the activity is not an activity, so the store opens in
        // its own task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // only open when an app store can handle the link
        if (mIntent.resolveActivity(App.sIntance.getPackageManager()) != null) {
            startActivity(mIntent);
        }
    }

    private void gotoUpdate() {
        // An empty result, which is also the default when nothing is stored, is read as "no
        // update" and only shows a toast.
        String updateInfo = PreferenceUtils.getString(App.sIntance, "key_update_version_info", "");
        if (TextUtils.isEmpty(updateInfo)) {
            Toast.makeText(App.sIntance, "已是最新版本", Toast.LENGTH_SHORT).show();
        } else if (getActivity() != null) {
            // A new manager is built on each tap and replaces the previous one in the field; the
            // rest of the flow continues asynchronously through mCallback.
            mAppUpdateManager = new AppUpdateManager(getActivity());
            mAppUpdateManager.setUpdateCallback(mCallback);
            mAppUpdateManager.initUpdateInfo(updateInfo);
        }
    }

    AppUpdateManager.UpdateCallback mCallback = new AppUpdateManager.UpdateCallback() {

        @Override
        public void checkUpdateCompleted(boolean hasUpdate, AppUpdateManager.AppUpdateInfo
                appUpdateInfo) {
            // The toast uses the application context, so it works even if the fragment has been
            // detached.
            if (!hasUpdate) {
                Toast.makeText(App.sIntance, "已是最新版本", Toast.LENGTH_SHORT).show();
            } else if (hasUpdate && appUpdateInfo != null) {
                final Activity activity = getActivity();
                if (activity != null) {
                    // The message joins two string resources around the new versionName. The
                    // second button has a null listener, so choosing it does not start a download.
                    DialogHelper.Confirm(activity, getText(R.string.dialog_update_title),
                            getText(R.string.dialog_update_msg).toString() + appUpdateInfo
                                    .versionName + getText(R.string
                                    .dialog_update_msg2).toString(),
                            getText(R.string.dialog_update_btnupdate), new DialogInterface
                                    .OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mUpdateProgressDialog = new ProgressDialog(activity);
                                    mUpdateProgressDialog.setMessage(getText(R.string
                                            .dialog_downloading_msg));
                                    mUpdateProgressDialog.setIndeterminate(false);
                                    mUpdateProgressDialog.setProgressStyle
                                            (ProgressDialog.STYLE_HORIZONTAL);
                                    // Progress is shown on a 0 to 100 scale; a reported value of
                                    // 42 puts the bar at 42 of 100.
                                    mUpdateProgressDialog.setMax(100);
                                    mUpdateProgressDialog.setProgress(0);
                                    mUpdateProgressDialog.show();
                                    mAppUpdateManager.downloadNewApk();
                                }
                            }, getText(R.string.dialog_update_btnnext), null);
                }
            }
        }

        @Override
        public void downloadProgressChanged(int progress) {
            // Updates are dropped unless the dialog is showing. After a failed download dismisses
            // it, the retry path reopens no dialog, so progress from a retry is not displayed.
            if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
                mUpdateProgressDialog.setProgress(progress);
            }
        }

        @Override
        public void downloadCanceled() {

        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {

            // The dialog is closed whatever the result, before acting on success or failure.
            if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
                mUpdateProgressDialog.dismiss();
            }
            if (sucess) {
                // Called on the same manager that ran the download.
                mAppUpdateManager.update();
            } else {
                final Activity activity = getActivity();
                if (activity != null) {
                    // On failure, the retry button calls downloadNewApk again on the same manager;
                    // the other button has a null listener.
                    DialogHelper.Confirm(activity, R.string.dialog_error_title, R.string
                            .dialog_downfailed_msg, R.string.dialog_downfailed_btndown, new
                            DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mAppUpdateManager.downloadNewApk();
                                }
                            }, R.string.dialog_downfailed_btnnext, null);
                }
            }
        }
    };

    @Override
    protected void processAfterLoadingSuccess(ArrayList<Object> datas) {

    }

    @Override
    protected void processAfterLoadingFail() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting here means a recreated view starts as a guest until the next onResume reads
        // the global login state again.
        mHasLogin = false;
    }
}
