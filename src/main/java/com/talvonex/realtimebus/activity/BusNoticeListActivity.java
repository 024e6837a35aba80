/*
 * Shows the timetable and fare of a bus line, plus a list of its cars relative to stations, all
 * taken from the CarData held on the shared application object. initData copies that data and the
 * optional "title" intent extra into fields. initView then builds the CarNoticeAdapter from those
 * fields and fills the header texts, so it depends on initData having run first. When no CarData
 * is present, the fields keep their defaults: empty strings and lists, an average time of 0 and a
 * current station of -1.
 */
package com.talvonex.realtimebus.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.adapter.CarNoticeAdapter;
import com.talvonex.realtimebus.model.CarData;
import com.talvonex.realtimebus.model.CarPos;
import com.talvonex.realtimebus.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class BusNoticeListActivity extends AbsActivity {

    private ImageView imgBack;
    private TextView textTitle;
    private TextView tvSStation;
    private TextView tvEStation;
    private TextView tvFirstTime;
    private TextView tvLastTime;
    private TextView tvPrice;
    private ListView lvList;

    private CarNoticeAdapter adapter;

    private String title = "";
    private double averageTime = 0;
    /**
     * These defaults reach the adapter unchanged when application.carData is null.
     */
    private List<CarPos> carPosList = new ArrayList<CarPos>();
    private List<Integer> carDistanceToStationList = new ArrayList<Integer>();
    private String endStation = "";
    private String startStation = "";
    private String startTime = "";
    private String endTime = "";
    private String price = "";
    /**
     * -1 is kept when there is no car data.
     */
    private int currentStation = -1;
    private CarData carData;

    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bus_notice);
    }

    @Override
    public void initData() {
        // Without the extra, the header title stays empty.
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        // When null, every field below keeps its declared default.
        if (application.carData != null) {
            carData = application.carData;
            averageTime = carData.getAverageTime();
            // These lists are read straight from CarData and handed to the adapter in initView.
            carDistanceToStationList = carData.getCarDistanceToStationList();
            carPosList = carData.getCarPosList();
            endStation = carData.getEndStation();
            startStation = carData.getStartStation();
            startTime = carData.getStartTime();
            endTime = carData.getEndTime();
            price = carData.getPrice();
            currentStation = carData.getCurrentStation();
        }
    }

    @Override
    public void initView() {
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        textTitle = (TextView) findViewById(R.id.textTitle);
        tvSStation = (TextView) findViewById(R.id.tvSStation);
        tvEStation = (TextView) findViewById(R.id.tvEStation);
        tvFirstTime = (TextView) findViewById(R.id.tvFirstTime);
        tvLastTime = (TextView) findViewById(R.id.tvLastTime);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        lvList = (ListView) findViewById(R.id.lvList);

        // The adapter receives the values initData set; if initData has not run, it gets the empty
        // defaults.
        adapter = new CarNoticeAdapter(BusNoticeListActivity.this, carDistanceToStationList, carPosList, averageTime, currentStation);
        lvList.setAdapter(adapter);
        initViewValue();

    }

    private void initViewValue() {
        textTitle.setText(title);
        tvSStation.setText(startStation);
        tvEStation.setText(endStation);
        // An empty first-departure time is shown as "未知" (unknown); the last-departure time below
        // is handled the same way.
        if (TextUtils.isEmpty(startTime)) {
            tvFirstTime.setText("未知");
        } else {
            tvFirstTime.setText(startTime);
        }
        if (TextUtils.isEmpty(endTime)) {
            tvLastTime.setText("未知");
        } else {
            tvLastTime.setText(endTime);
        }
        // Fare text has three outcomes: empty gives unknown, the exact string "0" gives free, and
        // anything else is shown after the label.
        if (TextUtils.isEmpty(price)) {
            tvPrice.setText("票价:未知");
        } else {
            // Only the exact string "0" counts as free; for example "0.0" is shown as the price
            // itself.
            if ("0".equals(price)) {
                tvPrice.setText("票价:免费");
            } else {
                tvPrice.setText("票价:" + price);
            }
        }

    }

    @Override
    public void saveData() {

    }

    @Override
    public void freeData() {

    }

    @Override
    public void updateView() {

    }

    @Override
    public boolean handleAsynMsg(Message msg) {
        return false;
    }

}
