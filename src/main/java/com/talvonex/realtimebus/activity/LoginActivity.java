/*
 * Lets a user sign in with a name and password. Two text watchers keep the login button enabled
 * only while both fields hold text, and show each field's clear button while that field is
 * non-empty. Pressing login trims both values and POSTs the name and the MD5 hash of the password
 * to "login", behind a progress dialog that every success and failure callback closes. When the
 * reply has HTTP 200 and returnCode "0000", it stores a User with the typed name and the server's
 * type through UserStore and closes the screen; otherwise it shows the reply's msg.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.model.User;
import com.talvonex.realtimebus.utils.EncryptionUtils;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.UserStore;
import com.talvonex.realtimebus.utils.yLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 登录界面
 */
public class LoginActivity extends AbsActivity {

	private ImageView             ivBack;
	private EditText              mLogin_eidttext_username;
	private EditText              mLogin_eidttext_password;
	private Button                mLogin;
    private ImageButton           iBtnUserancel;
    private ImageButton           iBtnPassancel;
    /**
     * Saved when login is pressed so the asynchronous callback can put the same trimmed name into
     * the stored User.
     */
    private String                userName;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		ivBack = (ImageView) findViewById(R.id.imgBack);
		mLogin_eidttext_username = (EditText) findViewById(R.id.login_eidttext_username);
		mLogin_eidttext_password = (EditText) findViewById(R.id.login_eidttext_password);
		mLogin = (Button) findViewById(R.id.login);
		iBtnUserancel = (ImageButton) findViewById(R.id.username_cancel);
		iBtnPassancel = (ImageButton) findViewById(R.id.password_cancel);

		iBtnUserancel.setOnClickListener(this);
        iBtnPassancel.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		// The two watchers differ only in which clear button they toggle. Each recomputes the
		// login button from both fields, so emptying either field disables login.
		mLogin_eidttext_username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String userName=mLogin_eidttext_username.getText().toString();
				String password=mLogin_eidttext_password.getText().toString();
				if(!TextUtils.isEmpty(userName)){
					iBtnUserancel.setVisibility(View.VISIBLE);
				}else{
					iBtnUserancel.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(password))
				{
					mLogin.setEnabled(true);
				}else{
					mLogin.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mLogin_eidttext_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				String userName=mLogin_eidttext_username.getText().toString();
				String password=mLogin_eidttext_password.getText().toString();
				if(!TextUtils.isEmpty(password)){
					iBtnPassancel.setVisibility(View.VISIBLE);
				}else{
					iBtnPassancel.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(userName)&&!TextUtils.isEmpty(password))
				{
					mLogin.setEnabled(true);
				}else{
					mLogin.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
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
		switch(v.getId()){
		case R.id.imgBack:
			finish();
			break;
        // Setting empty text fires that field's watcher, which hides the clear button and disables
        // login.
        case R.id.username_cancel:
            mLogin_eidttext_username.setText("");
            break;
        case R.id.password_cancel:
            mLogin_eidttext_password.setText("");
            break;
		case R.id.login:
			 // The watchers test untrimmed text, so a name made only of spaces enables the button
			 // but is rejected here after trimming.
			 userName = mLogin_eidttext_username.getText().toString().trim();
			if (userName.equals("")) {
				TipTool.onCreateToastDialog(this, "请输入账号名");
				return;
			}
			String password = mLogin_eidttext_password.getText().toString().trim();
			if (password.equals("")) {
				TipTool.onCreateToastDialog(this, "请输入密码");
				return;
			}
			// The dialog opened here is closed by every callback below, each of which calls
			// onDestroyProgressDialog first.
			TipTool.onCreateProgressDialog(this);
			RequestParams codeParams = new RequestParams();
			codeParams.put("name", userName);
			// The trimmed password is sent only as its MD5 hash from EncryptionUtils.
			codeParams.put("password", EncryptionUtils.MD5Encode(password));

			HttpUtil.getInstance().post("login", codeParams, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					TipTool.onDestroyProgressDialog();
					yLog.i("gwd", "response===" + response);
					try {
						// The stored User takes its name from the field, not from the response;
						// only type comes from data.
						if (statusCode == 200 && response.optString("returnCode").equals("0000")) {
							TipTool.onCreateToastDialog(LoginActivity.this, "登录成功");

							JSONObject jsonObject = response.optJSONObject("data");
							User user = new User();
							user.setType(jsonObject.optString("type"));
							user.setName(userName);

							// The user is stored before finish, so the screen that resumes next
							// can read it.
							UserStore.store(LoginActivity.this, user);

							LoginActivity.this.finish();
						} else {
							// If msg is missing, getString throws; the catch below only prints the
							// stack trace, so the user sees no message.
							TipTool.onCreateToastDialog(LoginActivity.this, response.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Array bodies, plain-text bodies and all failures only close the progress dialog
				// and show nothing to the user.
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
					TipTool.onDestroyProgressDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					TipTool.onDestroyProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					TipTool.onDestroyProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					TipTool.onDestroyProgressDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					TipTool.onDestroyProgressDialog();

				}
			});

			break;
		}
		
	}

	@Override
	public void freeData() {

	}

}
