/*
 * Collects free-text feedback and an optional contact, posts them as a form to the feedback
 * service, and closes the screen at once; the outcome is reported later by toast. The content
 * field's watcher enables and wires the send button only while the content is non-empty. Across
 * recreation the saved-state bundle carries both fields through mContent and mContact, which
 * onResume copies back into empty fields. The network reply arrives on an OkHttp worker thread and
 * is moved to the main thread through mHandler before any toast is shown.
 */
package com.drarilix.bailingwo.main.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarilix.bailingwo.R;
import com.drarilix.bailingwo.app.App;
import com.drarilix.bailingwo.statics.BaiLingWoStaticsUtil;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class BaiLingWoFeedbackActivity extends Activity {

	/**
	 * Bundle keys for the two field texts saved in onSaveInstanceState.
	 */
	public static final String CONTENT = "content";
	public static final String CONTACT = "contact";
	private EditText mContentEditText;
	private EditText mContactEditText;
	private TextView mContactTv;
	private TextView mSendTv;
	
	/**
	 * Filled only by onRestoreInstanceState, which Android runs before onResume, so onResume can
	 * put the restored text back.
	 */
	private String mContent ;
	private String mContact ;
	
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.right:
				MobclickAgent.onEvent(v.getContext(), BaiLingWoStaticsUtil.MY_FEEDBACK_SEND_CLICK);
				// send only enqueues the request and the result toast uses the application
				// context, so finishing right after does not stop the report.
				send();
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created during construction on the main thread with that thread's looper, so runnables
	 * posted to it run on the UI thread.
	 */
	Handler mHandler = new Handler() ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById(R.id.left).setOnClickListener(mOnClickListener);
		// The send view gets no click listener here; the text watcher attaches it once the content
		// has text.
		mSendTv = (TextView) findViewById(R.id.right);
		mSendTv.setEnabled(true);
		mContentEditText = (EditText) findViewById(R.id.feedback);
		mContactEditText = (EditText) findViewById(R.id.contact);
		mContentEditText.addTextChangedListener(mTextWatcher);
		mContentEditText.setFocusable(true);
		mContentEditText.setFocusableInTouchMode(true);
		mContentEditText.requestFocus();
	}
	
	@Override
	protected void onResume() {
		super.onResume() ;
        // Only empty fields are refilled, so text already present is not overwritten, and the
        // cursor is placed at the end of the restored text.
        if (mContentEditText.getText() != null &&TextUtils.isEmpty(mContentEditText.getText().toString())) {
            mContentEditText.setText(mContent != null ? mContent:"");
            mContentEditText.setSelection(mContent!= null ? mContent.length():0);
        }

        if (mContactEditText.getText() != null && TextUtils.isEmpty(mContactEditText.getText().toString())) {
           mContactEditText.setText(mContact!= null ? mContact:"");
           mContactEditText.setSelection(mContact!= null ? mContact.length():0);
        }
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Asks for the keyboard to be shown and for the window to pan rather than resize; the
		// content field is offered to the input method last.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mContactEditText, InputMethodManager.SHOW_FORCED);
		imm.showSoftInput(mContentEditText, 0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState) ;
		outState.putString(CONTENT, mContentEditText.getText() != null ? mContentEditText.getText().toString() : "");
		outState.putString(CONTACT, mContactEditText.getText() != null ? mContactEditText.getText().toString() : "");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState) ;
		mContent = savedInstanceState.getString(CONTENT) ;
		mContact = savedInstanceState.getString(CONTACT) ;
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clearing the text removes the listener as well as disabling the view, so the send
			// action is tied to non-empty content.
			if (TextUtils.isEmpty(s.toString())) {
				mSendTv.setOnClickListener(null);
				mSendTv.setEnabled(false);
			} else {
				mSendTv.setOnClickListener(mOnClickListener);
				mSendTv.setEnabled(true);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	public void send() {
		// 创建一个OkHttpClient对象
		OkHttpClient okHttpClient = new OkHttpClient();

		// 创建一个FormEncodingBuilder，用于封装用户的请求参数
		FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();

		// Form fields: os is always 0; user is sent only for a logged-in user with an access token
		// and a non-empty id; content is always sent, possibly empty; contact is sent only when
		// typed.
		formEncodingBuilder.add("os","0");
		if (App.mUserInfo != null && App.mAccessTokenValue && !TextUtils.isEmpty(App.mUserInfo.userId)) {
			formEncodingBuilder.add("user", App.mUserInfo.userId);
		}
		formEncodingBuilder.add("content", mContentEditText.getText() != null ? mContentEditText.getText().toString() : "");
		if (mContactEditText.getText() != null && !TextUtils.isEmpty(mContactEditText.getText().toString())) {
			formEncodingBuilder.add("contact", mContactEditText.getText().toString());
		}
		RequestBody requestBody = formEncodingBuilder.build();
		Request request = new Request.Builder().url("https://www.app-service.example/feedback?").post(requestBody).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, final IOException e) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(App.sIntance, "意见反馈发送失败", Toast.LENGTH_LONG).show();
					}
				});
			}

			//获得请求成功之后的回调
			@Override
			public void onResponse(final Response response) throws IOException {
				// The body is closed right away because only the status code decides the result.
				response.body().close();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only a reply with a success status counts as sent.
						Toast.makeText(App.sIntance, response.isSuccessful() ? "意见反馈发送成功" : "意见反馈发送失败",
								Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
}
