/*
 * Shows one transfer plan, taken from RealtimeManager.TransferData, as an expandable list with one
 * group per leg and that leg's stations as children, and lets the user add the plan to the saved
 * favourites or remove it. initData sends one getLineSectDetails request per leg and works out
 * whether the plan is already saved. Each successful reply is stored in subList, and once every
 * leg has replied, the handler message rebuilds groups, childs and carStationList in leg order
 * through analysisJson. Those lists, together with transferList, startPos, endPos and isFav, are
 * shared with initView, which builds the header labels and the adapter from them. The station and
 * trace points of all legs are also gathered into application.stationList and
 * application.traceList.
 */
package com.talvonex.realtimebus.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvonex.realtimebus.R;
import com.talvonex.realtimebus.adapter.QQListAdapter;
import com.talvonex.realtimebus.manager.RealtimeManager;
import com.talvonex.realtimebus.model.Station;
import com.talvonex.realtimebus.model.StationList;
import com.talvonex.realtimebus.model.Transfer;
import com.talvonex.realtimebus.model.TransferDetailSub;
import com.talvonex.realtimebus.model.TransferList;
import com.talvonex.realtimebus.utils.HttpUtil;
import com.talvonex.realtimebus.utils.TipTool;
import com.talvonex.realtimebus.utils.yLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusTransferDetailActivity extends AbsActivity {
    /**
     * Per-leg station lists in leg order, filled by analysisJson or padded with an empty
     * StationList by the handler, so that its index lines up with groups.
     */
    List<StationList> carStationList = new ArrayList<StationList>();
    /**
     * Successful raw replies, at most one per request, kept in the order they arrived; initData
     * clears it before the requests go out.
     */
    List<TransferDetailSub> subList = new ArrayList<TransferDetailSub>();
    /**
     * Group rows for the adapter, one per leg, each holding that leg's line id under key "g".
     */
    List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    /**
     * Child rows per group, where each row maps key "n" to a station name; index i belongs to
     * groups index i.
     */
    List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
    /**
     * 换乘线路列表
     */
    private List<Transfer> transferList;
    private View mapLayout;
    /**
     * 地图
     */
    private ImageView imgMap;
    /**
     * 返回
     */
    private ImageView imgBack;
    /**
     * 收藏
     */
    private ImageView ivFav;
    private ExpandableListView expandableListView;
    private QQListAdapter adapter;
    /**
     * Set by initData when a saved favourite matches this plan, and flipped by the favourite
     * button; initView picks the icon from it.
     */
    private boolean isFav = false;
    /**
     * Start and end names from the stored plan, set only when the activity was opened with the
     * "collect" extra; while they are empty, initView falls back to the application's start and
     * end stations.
     */
    private String startPos = "";
    private String endPos = "";
    private TextView tvStartMessage;
    private TextView tvEndMessage;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs once all replies are in. Legs are walked in plan order and each is matched
                // to its reply by pathID, so arrival order does not matter: with legs L1, L2 and
                // replies stored as [L2, L1], the first pass parses the second stored reply and
                // the second pass the first, giving childs [L1 stations, L2 stations].
                case RealtimeManager.FINISH_LOAD_LINE:// 请求线路经过站点对象结果
                    // Both shared lists are emptied first, so station and trace points from an
                    // earlier plan do not mix with this one.
                    application.traceList.clear();
                    application.stationList.clear();
                    for (int i = 0; i < transferList.size(); i++) {
                        String lineId = transferList.get(i).getLineID();
                        Map<String, String> group = new HashMap<String, String>();
                        group.put("g", lineId);
                        // A group is added for every leg, while childs only grows when a stored
                        // response matches and parses. A leg whose lineID matches no pathID, or
                        // whose response does not parse, gets an empty child list below.
                        groups.add(group);
                        // Only the first stored reply with a matching pathID is used, so two legs
                        // on the same line id both show that one reply.
                        for (int j = 0; j < subList.size(); j++) {
                            TransferDetailSub sub = subList.get(j);
                            String pathId = sub.getPathID();
                            if (pathId.equals(lineId)) {
                                String result = sub.getResult();
                                try {
                                    JSONObject obj = new JSONObject(result);
                                    analysisJson(obj);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        // The padding also adds an empty StationList, so carStationList keeps the
                        // same per-leg index as groups and childs.
                        if (childs.size() < groups.size()) {
                            childs.add(new ArrayList<Map<String, String>>());
                            carStationList.add(new StationList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // The dialog opened in initData is closed here, after all legs have been
                    // placed in the list.
                    TipTool.onDestroyProgressDialog();
                    break;
            }
        }
    };
    private TextView tvStart;
    private TextView tvArrow;
    private TextView tvSecond;
    private TextView tvArrowTwo;
    private TextView tvEnd;
    private TextView tvTip;
    private TextView tvCount;

    /**
     * A request timeout on mainHandler drops any further queued timeout messages and closes the
     * progress dialog; every message is reported as handled.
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

    /**
     * No background messages are handled here.
     */
    @Override
    public boolean handleAsynMsg(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            // Both the map layout and the map icon open BusDetailForMapActivity, with no extras
            // passed.
            case R.id.mapLayout:
            case R.id.imgMap:
                intent = new Intent(BusTransferDetailActivity.this,
                        BusDetailForMapActivity.class);
                startActivity(intent);
                break;
            case R.id.ivFav:
                // Current saved favourites; the toggle below removes from or adds to this list and
                // then saves the whole list back.
                List<TransferList> TransferLists = RealtimeManager
                        .getCollectTransList();
                // Removing: the first favourite that matches this plan is dropped, and the list is
                // saved even when none matched.
                if (isFav) {
                    isFav = false;
                    if (TransferLists != null && TransferLists.size() > 0) {
                        for (int i = 0; i < TransferLists.size(); i++) {
                            TransferList favTranferList = TransferLists.get(i);
                            String favStartPos = favTranferList.getStartPos();
                            String favEndPos = favTranferList.getEndPos();
                            List<Transfer> tList = favTranferList.getList();
                            String value = favTranferList.getValue();
                            // A favourite counts as this plan when start name, end name, number of
                            // legs, value and the legs' line ids all match.
                            if (favStartPos.equals(RealtimeManager.TransferData
                                    .getStartPos())
                                    && favEndPos.equals(RealtimeManager.TransferData
                                    .getEndPos())
                                    && tList.size() == RealtimeManager.TransferData
                                    .getList().size()
                                    && value.equals(RealtimeManager.TransferData
                                    .getValue())
                                    && sameLines(tList, RealtimeManager.TransferData.getList())) {
                                // Breaking right after the removal stops the loop before it runs
                                // on shifted indices, so at most one copy is removed.
                                TransferLists.remove(i);
                                break;
                            }
                        }
                    }
                    RealtimeManager.SaveCollectTransferList(TransferLists);
                    TipTool.onCreateToastDialog(this, "取消收藏成功");
                    ivFav.setImageDrawable(getResources().getDrawable(
                            R.drawable.fav_no));
                } else {
                    // Adding: the plan's start and end names are set before it is stored, so
                    // initData can recognise the saved entry by those names later.
                    isFav = true;
                    // Without both application stations, the plan keeps the names it already has;
                    // otherwise they are replaced with the stations' location names.
                    if (application.startSation == null
                            || application.endStation == null) {
                        String startPos = RealtimeManager.TransferData
                                .getStartPos();
                        String endPos = RealtimeManager.TransferData.getEndPos();
                        RealtimeManager.TransferData.setStartPos(startPos);
                        RealtimeManager.TransferData.setEndPos(endPos);
                    } else {
                        RealtimeManager.TransferData.setStartPos(application.startSation.getLocationName());
                        RealtimeManager.TransferData.setEndPos(application.endStation.getLocationName());
                    }

                    // The current TransferData is appended as it is, and the whole list is saved.
                    TransferLists.add(RealtimeManager.TransferData);
                    yLog.i("gwd", "TransferLists====" + TransferLists.size());
                    RealtimeManager.SaveCollectTransferList(TransferLists);
                    TipTool.onCreateToastDialog(this, "收藏成功");
                    ivFav.setImageDrawable(getResources().getDrawable(
                            R.drawable.fav_has));
                }
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_bus_tansfer_detail);
    }

    @Override
    public void initView() {
        mapLayout = findViewById(R.id.mapLayout);
        imgMap = (ImageView) findViewById(R.id.imgMap);
        ivFav = (ImageView) findViewById(R.id.ivFav);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        tvStart = (TextView) findViewById(R.id.tvStart);
        tvArrow = (TextView) findViewById(R.id.tvArrow);
        tvSecond = (TextView) findViewById(R.id.tvSecond);
        tvArrowTwo = (TextView) findViewById(R.id.tvArrowTwo);
        tvEnd = (TextView) findViewById(R.id.tvEnd);
        tvTip = (TextView) findViewById(R.id.tvTip);
        tvCount = (TextView) findViewById(R.id.tvCount);
        // Header: the tip label shows "direct" or the number of transfers (legs minus one), the
        // name labels show the legs' line names, and the count label shows the plan's value.
        String value = RealtimeManager.TransferData.getValue();
        List<Transfer> list = RealtimeManager.TransferData.getList();
        // One leg: only the first name is shown, while both arrows, the second name and the end
        // name are hidden.
        if (list != null && list.size() == 1) {
            tvTip.setText("直达");
            tvStart.setText(list.get(0).getLineName());
            tvSecond.setVisibility(View.GONE);
            tvArrowTwo.setVisibility(View.GONE);
            tvArrow.setVisibility(View.GONE);
            tvEnd.setVisibility(View.GONE);
            tvCount.setText("共" + value + "站");
        } else if (list != null && list.size() == 2) {
            // Two legs: one arrow and the second name are shown and the second arrow is hidden;
            // the end label is not changed in this branch.
            int count = list.size() - 1;
            tvTip.setText("换乘" + count + "次");
            tvStart.setText(list.get(0).getLineName());
            tvSecond.setText(list.get(1).getLineName());
            tvArrow.setVisibility(View.VISIBLE);
            tvArrowTwo.setVisibility(View.GONE);
            tvCount.setText("共" + value + "站");
        } else if (list != null && list.size() == 3) {
            int count = list.size() - 1;
            tvTip.setText("换乘" + count + "次");
            tvStart.setText(list.get(0).getLineName());
            tvSecond.setText(list.get(1).getLineName());
            tvArrowTwo.setVisibility(View.VISIBLE);
            tvArrow.setVisibility(View.VISIBLE);
            tvEnd.setText(list.get(2).getLineName());
            tvCount.setText("共" + value + "站");
        } else if (list != null) {
            // More than three legs: only the first, second and last line names are shown, so for
            // five legs the tip reads 4 transfers and legs 1, 2 and 5 are named.
            int count = list.size() - 1;
            tvTip.setText("换乘" + count + "次");
            tvStart.setText(list.get(0).getLineName());
            tvSecond.setText(list.get(1).getLineName());
            tvArrowTwo.setVisibility(View.VISIBLE);
            tvArrow.setVisibility(View.VISIBLE);
            tvEnd.setText(list.get(list.size() - 1).getLineName());
            tvCount.setText("共" + value + "站");
        }
        // startPos and endPos are set only for a plan opened with the "collect" extra; otherwise
        // the names come from the application's stations.
        tvStartMessage = (TextView) findViewById(R.id.tvStartMessage);
        tvEndMessage = (TextView) findViewById(R.id.tvEndMessage);
        // 设置起始点
        if (TextUtils.isEmpty(startPos)) {
            tvStartMessage.setText("起点(" + application.startSation.getLocationName() + ")");
        } else {
            tvStartMessage.setText("起点(" + startPos + ")");
        }
        if (TextUtils.isEmpty(endPos)) {
            tvEndMessage.setText("终点(" + application.endStation.getLocationName() + ")");
        } else {
            tvEndMessage.setText("终点(" + endPos + ")");
        }
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        // Groups bind key "g" to R.id.nodata and children bind key "n" to R.id.nochild; the
        // handler and analysisJson later fill these same lists and then call notifyDataSetChanged.
        adapter = new QQListAdapter(this, groups, R.layout.group, new String[]{"g"}, new int[]{R.id.nodata},
                childs, R.layout.child, new String[]{"n"}, new int[]{R.id.nochild}, carStationList, transferList, application);
        expandableListView.setAdapter(adapter);
        imgBack.setOnClickListener(this);
        mapLayout.setOnClickListener(this);
        imgMap.setOnClickListener(this);
        ivFav.setOnClickListener(this);
        // The icon reflects isFav as it stands when the view is built.
        if (isFav) {
            ivFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_has));
        } else {
            ivFav.setImageDrawable(getResources().getDrawable(R.drawable.fav_no));
        }
    }

    @Override
    public void initData() {
        // A plan opened with the "collect" extra carries its own start and end names, which take
        // priority over the application's stations below and in initView.
        if (getIntent().hasExtra("collect")) {
            startPos = RealtimeManager.TransferData.getStartPos();
            endPos = RealtimeManager.TransferData.getEndPos();
        }
        // Old replies are dropped so that the size check in the success callback counts only this
        // round's replies.
        subList.clear();
        transferList = RealtimeManager.TransferData.getList();
        // The dialog stays up until the handler has shown every leg, or until a failure, an error
        // code or a timeout closes it.
        TipTool.onCreateProgressDialog(this);
        // One request per leg; replies can arrive in any order, which is why the handler matches
        // them back by pathID.
        for (int i = 0; i < transferList.size(); i++) {
            String lineId = transferList.get(i).getLineID();
            String startStationID = transferList.get(i).getStartStationID();
            String endStationID = transferList.get(i).getEndStationID();
            getLineSectDetails(lineId, startStationID, endStationID);
        }

        // 判断是否收藏
        List<TransferList> TransferLists = RealtimeManager
                .getCollectTransList();
        yLog.i("gwd", "TransferLists==initData==" + (TransferLists == null ? 0 : TransferLists.size()));
        if (TransferLists != null && TransferLists.size() > 0) {

            // Before comparing, the plan's names are set the same way the favourite button sets
            // them, so a plan saved there can be recognised again; with no collected names and no
            // application stations, the names are left unchanged.
            if (!TextUtils.isEmpty(startPos) && !TextUtils.isEmpty(endPos)) {
                RealtimeManager.TransferData.setStartPos(startPos);
                RealtimeManager.TransferData.setEndPos(endPos);
            } else {
                if (application.startSation == null
                        || application.endStation == null) {
                } else {
                    RealtimeManager.TransferData.setStartPos(application.startSation.getLocationName());
                    RealtimeManager.TransferData.setEndPos(application.endStation.getLocationName());
                }
            }

            for (int i = 0; i < TransferLists.size(); i++) {
                TransferList favData = TransferLists.get(i);
                String favStartPos = favData.getStartPos();
                String favEndPos = favData.getEndPos();
                List<Transfer> tList = favData.getList();
                String value = favData.getValue();
                // Same five-part match as the favourite button: both names, the leg count, the
                // value and the line ids in order.
                if (favStartPos.equals(RealtimeManager.TransferData.getStartPos()) && favEndPos.equals(RealtimeManager.TransferData.getEndPos()) && tList.size() == RealtimeManager.TransferData.getList().size() && value.equals(RealtimeManager.TransferData.getValue()) && sameLines(tList, RealtimeManager.TransferData.getList())) {
                    isFav = true;
                    break;
                }
            }
        }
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

    /**
     * True when the legs of two plans of the same length take the same lines in the same order.
     */
    private static boolean sameLines(List<Transfer> a, List<Transfer> b) {
        // Loops over a's length; callers check that the sizes are equal first, so b is never read
        // past its end. TextUtils.equals counts two null ids as equal.
        for (int i = 0; i < a.size(); i++) {
            if (!TextUtils.equals(a.get(i).getLineID(), b.get(i).getLineID())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the stations and trace of one leg: the given line id between the given start and
     * end station ids.
     */
    private void getLineSectDetails(String id, String startStationID,
                                    String endStationID) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("startStationID", startStationID);
        params.put("endStationID", endStationID);
        HttpUtil.getInstance().get("getLineSectDetails", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        try {
                            // Only "0000" counts as success. Any other code closes the dialog and
                            // shows desc, and that leg is never added, so the size check below
                            // never passes and message 4 is not sent.
                            if (response.optString("returnCode").equals("0000")) {
                                // pathID is the key the handler later uses to match this reply to
                                // its leg.
                                JSONObject json = response.optJSONObject("data");
                                String pathID = json.optString("pathID");
                                TransferDetailSub sub = new TransferDetailSub();
                                sub.setPathID(pathID);
                                // The whole reply is kept as text and parsed again by the handler
                                // through analysisJson.
                                sub.setResult(response.toString());
                                subList.add(sub);
                                // The last successful reply to arrive triggers the handler; with
                                // three legs, for example, storing the third reply sends the
                                // message.
                                if (subList.size() == transferList.size()) {
                                    Message msg = new Message();
                                    msg.what = RealtimeManager.FINISH_LOAD_LINE;
                                    mHandler.sendMessage(msg);
                                }

                            } else {
                                TipTool.onDestroyProgressDialog();
                                Toast.makeText(BusTransferDetailActivity.this,
                                        response.getString("desc"),
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed leg closes the dialog and says so.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        TipTool.onDestroyProgressDialog();
                        TipTool.onCreateToastDialog(BusTransferDetailActivity.this, "未获取路线信息,请检查网络后重试。");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        TipTool.onDestroyProgressDialog();
                        TipTool.onCreateToastDialog(BusTransferDetailActivity.this, "未获取路线信息,请检查网络后重试。");
                    }
                });
    }

    /**
     * Turns one stored reply into one group's children. Each entry of data.stations becomes a
     * Station for carStationList and a child row with its name under "n", and each entry of
     * data.trace becomes a Station with a type. Results are appended, so the handler calls it in
     * leg order to keep indexes matched with groups.
     */
    public void analysisJson(JSONObject response) {
        try {
            if (response.optString("returnCode").equals("0000")) {
                JSONObject json = response.optJSONObject("data");
                String pathID = json.optString("pathID");
                JSONArray jarray = json.optJSONArray("stations");
                JSONArray traceJarray = json.optJSONArray("trace");
                Map<String, String> childdata;
                List<Map<String, String>> child = new ArrayList<Map<String, String>>();
                JSONObject jsonObj;
                List<Station> stations = new ArrayList<Station>();
                Station station;
                for (int i = 0; i < jarray.length(); i++) {
                    childdata = new HashMap<String, String>();
                    jsonObj = jarray.optJSONObject(i);
                    station = new Station();
                    station.setId(jsonObj.optString("id"));
                    station.setName(jsonObj.optString("name"));
                    station.setLat(jsonObj.optString("lat"));
                    station.setLon(jsonObj.optString("lon"));
                    stations.add(station);
                    // getString throws when a station has no name, which ends the parse before
                    // this leg is added to childs; the handler then pads that leg.
                    childdata.put("n", jsonObj.getString("name"));
                    child.add(childdata);
                }
                childs.add(child);

                StationList stationList = new StationList();
                stationList.setLineId(pathID);
                stationList.setStations(stations);
                carStationList.add(stationList);
                // Refreshes once every leg has a station list; the refresh at the end of this
                // method runs either way.
                if (carStationList.size() == transferList.size()) {
                    adapter.notifyDataSetChanged();
                }

                // Stations of all legs build up in the application's list, which the handler
                // cleared before the first leg.
                if (application != null) {
                    application.stationList.addAll(stations);
                }
                List<Station> traceArr = new ArrayList<Station>();
                if (application != null) {
                    // Trace points keep their type as well as their id, name and position.
                    for (int j = 0; j < traceJarray.length(); j++) {
                        jsonObj = traceJarray.optJSONObject(j);
                        station = new Station();
                        station.setId(jsonObj.optString("id"));
                        station.setName(jsonObj.optString("name"));
                        station.setType(jsonObj.optString("type"));
                        station.setLat(jsonObj.optString("lat"));
                        station.setLon(jsonObj.optString("lon"));
                        traceArr.add(station);
                    }
                    application.traceList.addAll(traceArr);

                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(BusTransferDetailActivity.this,
                        response.getString("desc"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
