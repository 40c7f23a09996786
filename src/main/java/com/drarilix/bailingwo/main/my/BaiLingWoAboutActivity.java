/*
 * Shows a static about screen whose only changing content is the app name with its version name
 * and code. Loading is reported finished at once, so the base loading screen goes straight to the
 * primary view. Page start, page end and session time are reported to analytics on resume and
 * pause.
 */
package com.drarilix.bailingwo.main.my;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.common.widget.BaseLoadingActivity;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.drarilix.bailingwo.utils.BaiLingWoUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaiLingWoAboutActivity extends BaseLoadingActivity {

	@Override
	protected boolean isLoadingFinished() {
		return true;
	}

	@Override
	protected void refresh() {

	}

	@Override
	protected View onCreatePrimaryView(LayoutInflater inflater,
			ViewGroup container) {
		View view = inflater.inflate(R.layout.acitivity_aboout_hw, null);
		initTop();
		return view;
	}

	
	private void initTop(){
		mTopView.setLeftViewVisiblity(View.VISIBLE);
		mTopView.setTitle(R.string.user_center_about_name);
		mTopView.setRightViewVisiblity(View.INVISIBLE);
	}
	
	@Override
	protected void onPrimaryViewCreated(View view) {
		TextView  tv = (TextView) view.findViewById(R.id.versionInfo);
		// Builds the app name, then "v" and the version name, then the version code in brackets; a
		// version name 1.2 with code 5 shows as the app name followed by v1.2(5).
		StringBuffer sb = new StringBuffer() ;
		sb.append(getString(R.string.app_name)) ;
		sb.append("v").append(BaiLingWoUtil.versionName(BaiLingWoAboutActivity.this, "")) ;
		sb.append("(").append(BaiLingWoUtil.versionCode(BaiLingWoAboutActivity.this, "")).append(")") ;
		tv.setText(sb) ;
	}

	@Override
	protected void processAfterLoadingSuccess(ArrayList<Object> datas) {
       
	}

	@Override
	protected void processAfterLoadingFail() {
	
	}

	@Override
	protected void onResume() {
		super.onResume() ;
		MobclickAgent.onPageStart(BaiLingWoStaticsUtil.PAGE_ABOUT); //统计页面
		MobclickAgent.onResume(this); //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause() ;
		MobclickAgent.onPageEnd(BaiLingWoStaticsUtil.PAGE_ABOUT); //统计页面
		MobclickAgent.onPause(this); //统计时长
	}
}
