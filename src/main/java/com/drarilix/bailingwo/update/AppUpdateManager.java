/*
 * Checks a server for a newer build, downloads its APK and hands it to the system installer,
 * reporting each step through UpdateCallback. checkUpdate posts on an OkHttp background thread,
 * initUpdateInfo fills mAppUpdateInfo and mNeedUpdate, and downloadNewApk streams the file to disk
 * while cancelDownload can stop it. Network threads never call the callback directly; they store
 * state in fields and post codes to mUpdateHanlder. Calls go check, download, then update, since
 * downloading needs the parsed info and update opens the saved file.
 */
package com.drarilix.bailingwo.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.utils.AppVersionUtil;
import com.drarilix.bailingwo.utils.IoUtils;
import com.drarilix.bailingwo.utils.PreferenceUtils;
import com.drarilix.bailingwo.utils.StorageUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动升级检查类,检查是否有新版本，如果检查到新版本，则进行版本升级
 */
public class AppUpdateManager {
	/**
	 * 下载进度变更
	 */
	private static final int UPDATE_DOWNLOADING = 2;
	/**
	 * 下载完成
	 */
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	/**
	 * 下载取消
	 */
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;
	
	/**
	 * The five codes only need to differ, since the handler's switch picks the callback by them
	 * alone.
	 */
	private static final int UPDATE_CHECKCOMPLETED = 1;
	
	/** 错误 */
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	/**
	 * 保存apk的名称
	 */
	public static final String UPDATE_SAVENAME = "com.drarilix.bailingwo.apk";
	
	private Context mContext;
	private UpdateCallback mCallback;
	private AppUpdateInfo mAppUpdateInfo;
	/**
	 * Written by the download thread and read later by the handler, so a progress message reports
	 * the value at handling time, not at sending time.
	 */
	private int mCurrentProgress;
	private boolean mNeedUpdate = false;//默认是不需要升级
	/**
	 * Checked once per 512-byte chunk; downloadNewApk clears it, so a cancel made before a
	 * download starts has no effect.
	 */
	private boolean mCanceled;
	/**
	 * Built without a Looper, so it binds to the creating thread, which must have one; all
	 * callbacks run there.
	 */
	Handler mUpdateHanlder = new Handler()
			{
				public void handleMessage(Message msg) {
					// Events are dropped while no callback is set or no check has succeeded.
					if(mCallback == null || mAppUpdateInfo == null)return;
					super.handleMessage(msg);
					switch(msg.what)
					{
						case UPDATE_DOWNLOADING:
						{
							mCallback.downloadProgressChanged(mCurrentProgress);
							break;
						}
						case UPDATE_DOWNLOAD_COMPLETED:
						{
							mCallback.downloadCompleted(true, "");
							break;
						}
						
						case UPDATE_CHECKCOMPLETED:
						{
							mCallback.checkUpdateCompleted(mNeedUpdate, mAppUpdateInfo);
							break;
						}
						case UPDATE_DOWNLOAD_ERROR:
						{
							// msg.obj is an exception message from the failure path and may be
							// null.
							mCallback.downloadCompleted(false, (CharSequence) msg.obj);
							break;
						}
						case UPDATE_DOWNLOAD_CANCELED:
						{
							mCallback.downloadCanceled();
							break;
						}
					}
				};
			};
	
	/**
	 * 回调函数
	 */
	public interface UpdateCallback
	{
		public void downloadProgressChanged(int progress);
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg);
		public void downloadCanceled();
		public void checkUpdateCompleted(boolean needUpdate, AppUpdateInfo appUpdateInfo);
	}

	public AppUpdateManager(Context context)
	{
		mContext = context;
	}

	public void setUpdateCallback(UpdateCallback callback)
	{
		mCallback = callback;
	}
	
	/**
	 * Does not check that a download finished; call it after downloadCompleted reports success.
	 */
	public void update()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(StorageUtil.createBaiLingWoDir(), UPDATE_SAVENAME)), "application/vnd.android.package-archive");
		if (mContext != null)
			mContext.startActivity(intent);
	}

	public void cancelDownload()
	{
		mCanceled = true;
	}

	/**
	 * A network failure is dropped, so checkUpdateCompleted is not called then.
	 */
	public void checkUpdate()
	{
		RequestBody formBody = new FormEncodingBuilder()
		.add("os", "0")
		.add("channel", App.sAppChannel)
		.build();
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder()
				.url("https://www.app-vendor.example/update?")
				.post(formBody)
				.build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback(){

			@Override
			public void onFailure(Request request, IOException e) {

			}

			@Override
			public void onResponse(Response response) throws IOException {
				//记录请求时间
				PreferenceUtils.saveLong(mContext, "key_update_checkout_perio", System.currentTimeMillis());

				String jsonStr = response.body().string();
				initUpdateInfo(jsonStr);
			}
			
		});
	}

	/**
	 * An empty body or invalid JSON leaves mAppUpdateInfo unchanged and sends no message; parsed
	 * replies are cached raw first.
	 */
	public void initUpdateInfo(String jsonStr)
	{
		boolean isEmpty = TextUtils.isEmpty(jsonStr);
		try
		{
			if (!isEmpty)
			{
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject != null)
				{
					PreferenceUtils.saveString(mContext, "key_update_version_info", jsonStr);
					mAppUpdateInfo = new AppUpdateInfo();
					mAppUpdateInfo.apkUrl = jsonObject.optString("downloadUrl");
					mAppUpdateInfo.versionName = jsonObject.optString("versionName");
					mAppUpdateInfo.versionCode = jsonObject.optInt("versionCode");
					// Both must rise: server versionCode 10 against installed 10 gives no update
					// whatever the names say.
					if (mAppUpdateInfo.versionCode > AppVersionUtil.versionCode(mContext) 
							&& AppVersionUtil.versionName2int(mAppUpdateInfo.versionName)> 
							AppVersionUtil.versionName2int(AppVersionUtil.version(mContext, "")))
					{
						mNeedUpdate = true;
					}
					else
					{
						//版本号与名字同时升高才认为需要升级
						mNeedUpdate = false;
					}
					// Runs on the OkHttp thread, hence the handler.
					mUpdateHanlder.sendEmptyMessage(UPDATE_CHECKCOMPLETED);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 保存最新的apk
	 */
	public void downloadNewApk()
	{
		// Without a parsed result carrying a URL, nothing downloads and no callback fires.
		if(mAppUpdateInfo != null && !TextUtils.isEmpty(mAppUpdateInfo.apkUrl))
		{
			// a cancel ends only the download it was made for
			mCanceled = false;
			String urlStr = mAppUpdateInfo.apkUrl;
			OkHttpClient okHttpClient = new OkHttpClient();
			Request request = new Request.Builder().url(urlStr).build();
			Call call = okHttpClient.newCall(request);
			call.enqueue(new Callback(){
				@Override
				public void onFailure(Request request, IOException e) {
					mUpdateHanlder.sendMessage(mUpdateHanlder.obtainMessage(UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// an error page is no APK
					if (!response.isSuccessful()) {
						response.body().close();
						// Sends an HTTP error such as 404 down the same error path as a network
						// failure.
						onFailure(response.request(), new IOException(response.code() + " " + response.message()));
						return;
					}
					// Is -1 when no length is sent, which makes progress negative.
					long length = response.body().contentLength();
					InputStream is = response.body().byteStream();
					int count = 0;
					File ApkFile = new File(StorageUtil.createBaiLingWoDir(), UPDATE_SAVENAME);
					FileOutputStream fos = null;
					if (is != null) {
						try {
							if (ApkFile.exists())
								ApkFile.delete();
							ApkFile.createNewFile();
							fos = new FileOutputStream(ApkFile);
							byte buf[] = new byte[512];
							do {
								int numread = is.read(buf);
								count += numread;
								// Example: count 1,024,000 of length 2,048,000 gives 50.
								mCurrentProgress = (int) (((float) count / length) * 100);
								//更新进度
								mUpdateHanlder.sendMessage(mUpdateHanlder.obtainMessage(UPDATE_DOWNLOADING));
								// A non-empty read returns -1 only at end of stream, so completion
								// follows one last progress message.
								if (numread <= 0) {
									//下载完成通知安装
									mUpdateHanlder.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
									break;
								}
								fos.write(buf, 0, numread);
							} while (!mCanceled);//点击取消就停止下载.
							if (mCanceled)
								mUpdateHanlder.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
						} catch (IOException e) {
							// a broken connection or a full disk fails the download
							onFailure(response.request(), e);
						} finally {
							IoUtils.closeStream(fos);
							IoUtils.closeStream(is);
						}
					}
				}

			});
		}
	}

	/**
	 * Non-static, so each instance belongs to one manager; filled only by initUpdateInfo.
	 */
	public class AppUpdateInfo
	{
		public String apkUrl;
		public int versionCode;
		public String versionName;
	}
	
}
