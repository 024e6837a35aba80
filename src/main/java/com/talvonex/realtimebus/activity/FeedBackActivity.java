/*
 * Collects a feedback form and posts it. onClick sends the back button to finish and the send
 * button to sendFeedback. sendFeedback rejects empty content with a toast, then shows a progress
 * dialog and posts type, content, phone and mail to "feedback" through HttpUtil. The reply's desc
 * is shown as a toast.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TipTool;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends AbsActivity {

	private ImageView ivBack;
	private TextView tvSend;
	private TextView tvType;
	private EditText edtContent;
	private EditText edtPhoneNum;
	private EditText edtMail;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		ivBack = (ImageView) findViewById(R.id.back);
		tvSend = (TextView) findViewById(R.id.send);
		tvType = (TextView) findViewById(R.id.textType);
		edtContent = (EditText) findViewById(R.id.feedback_eidttext_content);
		edtPhoneNum = (EditText) findViewById(R.id.edtPhoneNum);
		edtMail = (EditText) findViewById(R.id.feedback_eidttext_mail);
		ivBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}

	@Override
	public void saveData() {

	}

	@Override
	public void updateView() {

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	@Override
	public boolean handleAsynMsg(Message msg) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send:
			sendFeedback();
			break;
		}
	}

	/**
	 * Posts "feedback"; the server's desc is shown, and a returnCode of "0000" closes the page.
	 */
	private void sendFeedback() {
		// Trimmed, so content made only of spaces counts as empty and nothing is sent.
		String content = edtContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		TipTool.onCreateProgressDialog(this);
		RequestParams params = new RequestParams();
		// The type is posted as the label's text, as it is shown on screen, not as a separate
		// code.
		params.put("type", tvType.getText().toString());
		params.put("content", content);
		// Phone and mail are optional: empty strings are posted as they are.
		params.put("phone", edtPhoneNum.getText().toString().trim());
		params.put("mail", edtMail.getText().toString().trim());
		HttpUtil.getInstance().post("feedback", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Toast.makeText(FeedBackActivity.this, response.optString("desc"), Toast.LENGTH_SHORT).show();
				if ("0000".equals(response.optString("returnCode"))) {
					finish();
				}
			}

			@Override
			public void onFinish() {
				TipTool.onDestroyProgressDialog();
			}
		});
	}

	@Override
	public void freeData() {

	}

}
