/*
 * Hosts the personal menu: each row click opens another screen, the login row checks the stored
 * login first, and the share row starts a two-step share. updateView refreshes the login texts,
 * the school bus row and a badge that counts pending get-off reminders, reading from UserStore and
 * RealtimeManager. Sharing runs through mShareManager and mHandler. The click shows a progress
 * dialog and compresses a picture, and a later FINISH_LOAD_SHARE_PIC message on mHandler calls
 * share().
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.manager.ShareManager;
import com.talvonex.realtimebus.model.GetOffData;
import com.talvonex.realtimebus.model.User;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.UserStore;

import java.util.List;

/**
 * 我的
 */
public class PersonalCenterActivity extends AbsActivity {

	private ImageView btnSetting;
	private RelativeLayout rlayoutLogin, rlayoutFeedBack, rlayoutNotice,
			rlayoutArrivalReminding, rlayoutArrivalGetoffReminding,
			rlayoutSchoolBus, rlayoutShare;
	private FrameLayout framTip;

	private TextView textLogin, tvCache, textTip;

	/**
	 * Created on the first share click and reused afterwards; it stays null until then, so
	 * mHandler's share call relies on a click having built it first.
	 */
	private ShareManager mShareManager;

	@Override
	public boolean handleMessage(Message msg) {

		return false;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RealtimeManager.FINISH_LOAD_SHARE_PIC:
				mShareManager.share();
				break;
			}
		}

	};

	@Override
	public boolean handleAsynMsg(Message msg) {

		return false;
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnSetting:// 设置
			intent = new Intent(this, SetttingActivity.class);
			startActivity(intent);
			break;
		case R.id.rlayoutLogin:// 登录
			// An empty user type is read as logged out, the same test updateView uses; a logged-in
			// user only gets a toast.
			User user = UserStore.fetch(this);
			if (TextUtils.isEmpty(user.getType())) {
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else {
				TipTool.onCreateToastDialog(this, "已登录");
			}
			
			break;

		case R.id.rlayoutSchoolBus:// 校园巴士
			intent = new Intent(this, SchooBusActivity.class);
			startActivity(intent);
			break;

		case R.id.rlayoutArrivalReminding:// 到站提醒
			intent = new Intent(this, ArrivalRemindingActivity.class);
			startActivity(intent);
			break;

		case R.id.rlayoutArrivalGetoffReminding:// 临近下车提醒
			intent = new Intent(this, ArrivalRemindingGetOffActivity.class);
			startActivity(intent);
			break;

		case R.id.rlayoutNotice:// 通知公告
			intent = new Intent(this, NotifyActivity.class);
			startActivity(intent);
			break;

		case R.id.rlayoutFeedBack:// 我要反馈
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;

		case R.id.rlayoutShare:// 分享
			// Repeated clicks reuse one ShareManager, and each click shows the dialog and
			// compresses again.
			if (mShareManager == null) {
				mShareManager = new ShareManager(this, mHandler);
			}

			mShareManager.showProgressDialog();
			// compressPic receives null here; sharing continues only once mHandler receives
			// FINISH_LOAD_SHARE_PIC.
			mShareManager.compressPic(null);
			
			
			break;
		}
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_personalcenter);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {

		textLogin = (TextView) findViewById(R.id.textLogin);
		tvCache = (TextView) findViewById(R.id.tvCache);
		btnSetting = (ImageView) findViewById(R.id.btnSetting);

		rlayoutLogin = (RelativeLayout) findViewById(R.id.rlayoutLogin);
		rlayoutFeedBack = (RelativeLayout) findViewById(R.id.rlayoutFeedBack);
		rlayoutNotice = (RelativeLayout) findViewById(R.id.rlayoutNotice);
		rlayoutArrivalReminding = (RelativeLayout) findViewById(R.id.rlayoutArrivalReminding);
		rlayoutArrivalGetoffReminding = (RelativeLayout) findViewById(R.id.rlayoutArrivalGetoffReminding);
		framTip = (FrameLayout) findViewById(R.id.framTip);
		textTip = (TextView) findViewById(R.id.textTip);
		rlayoutSchoolBus = (RelativeLayout) findViewById(R.id.rlayoutSchoolBus);
		rlayoutShare = (RelativeLayout) findViewById(R.id.rlayoutShare);

		// Views must be looked up before setListener, which attaches this activity as the click
		// listener of each row.
		setListener();

	}

	private void setListener() {

		btnSetting.setOnClickListener(this);
		rlayoutLogin.setOnClickListener(this);
		rlayoutFeedBack.setOnClickListener(this);
		rlayoutNotice.setOnClickListener(this);
		rlayoutArrivalReminding.setOnClickListener(this);
		rlayoutArrivalGetoffReminding.setOnClickListener(this);
		rlayoutSchoolBus.setOnClickListener(this);
		rlayoutShare.setOnClickListener(this);

	}

	@Override
	public void saveData() {
	}

	@Override
	public void freeData() {
	}

	/**
	 * Refreshes the login row and the get-off reminder badge from stored state. The school bus row
	 * shows only when logged in; the login row shows in both states with different texts.
	 */
	@Override
	public void updateView() {

		User user = UserStore.fetch(this);
		if (TextUtils.isEmpty(user.getType())) {
			// Logged out: the school bus row is hidden and the login row shows the prompt strings.
			rlayoutSchoolBus.setVisibility(View.GONE);
			rlayoutLogin.setVisibility(View.VISIBLE);
			textLogin.setText(getResources().getString(R.string.login_title));
			tvCache.setText(getResources().getString(R.string.login_subtitle));
		}else {
			rlayoutSchoolBus.setVisibility(View.VISIBLE);
			rlayoutLogin.setVisibility(View.VISIBLE);
			// Logged in: the user's name replaces the login title, and the subtitle shows the
			// logged-in string.
			textLogin.setText(user.getName());
			tvCache.setText(getResources().getString(R.string.logined));
		}
		
		// A null or empty list hides the badge; otherwise it shows the count, so two saved
		// reminders display 2.
		List<GetOffData> GetOffDataLists = RealtimeManager.getGetOffDataList();
		if (GetOffDataLists != null && GetOffDataLists.size() > 0) {
			framTip.setVisibility(View.VISIBLE);
			textTip.setText(GetOffDataLists.size()+"");
		} else {
			framTip.setVisibility(View.GONE);
		}

	}
	
}
