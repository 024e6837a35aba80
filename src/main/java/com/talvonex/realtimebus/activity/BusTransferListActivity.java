/*
 * Lists the transfer plans held in application.TransFerListData and opens
 * BusTransferDetailActivity for the one tapped. The tapped plan is handed over by assigning it to
 * the static RealtimeManager.TransferData before the activity starts, and the detail screen reads
 * its legs and names from there. The header shows the application's start and end station names,
 * each left blank when its station is not set.
 */
package com.talvonex.realtimebus.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.adapter.BusListAdapter;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.utils.TipTool;

public class BusTransferListActivity extends AbsActivity {
    private ImageView imgBack;
    private ListView listView;
    private BusListAdapter adapter;
    private TextView tvStart;
    private TextView tvEnd;

    /**
     * Only the request timeout is acted on: further queued timeouts are dropped and the progress
     * dialog is closed; every message is reported as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HTTP_REQUEST_TIMEOUT:
                mainHandler.removeMessages(MSG_HTTP_REQUEST_TIMEOUT);
                TipTool.onDestroyProgressDialog();
                break;
        }
        return true;
    }

    @Override
    public boolean handleAsynMsg(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;

        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bus_tansfer);
    }

    @Override
    public void initView() {
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvEnd = (TextView) findViewById(R.id.tvEnd);
        // 设置起始点
        if (application.startSation != null) {
            tvStart.setText(application.startSation.getLocationName());
        } else {
            tvStart.setText("");
        }
        if (application.endStation != null) {
            tvEnd.setText(application.endStation.getLocationName());
        } else {
            tvEnd.setText("");
        }
        imgBack = (ImageView) findViewById(R.id.imgBack);
        listView = (ListView) findViewById(R.id.listView);
        // The adapter and the click handler both index application.TransFerListData, so a tapped
        // position picks the plan shown in that row.
        adapter = new BusListAdapter(this, application.TransFerListData);
        listView.setAdapter(adapter);
        imgBack.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // TransferData must be set before startActivity, because the detail screen reads
                // it in initData and initView.
                RealtimeManager.TransferData = application.TransFerListData
                        .get(position);
                Intent intent = new Intent(BusTransferListActivity.this,
                        BusTransferDetailActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void updateView() {

    }

    @Override
    public void freeData() {

    }

    @Override
    public void saveData() {

    }

}
