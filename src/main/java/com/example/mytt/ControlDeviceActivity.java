/*
 * Shows and controls one relay device passed in as the "device" extra. The screen has a grid of 16
 * input states, a two-page pager (a per-channel relay grid and a multi-channel page driven by
 * saved programmes) and a header showing the name and link type. onCreate builds the views,
 * adapters and listeners, sends two query frames, then registers a broadcast receiver. Pipe
 * strings for this device's MAC are buffered and split into "6AA6" frames by checkData.
 * readStrData then either toasts an "FF" reply or re-broadcasts the frame under its type byte, so
 * "06" and "07" frames come back to the same receiver and update the relay and input arrays. Taps
 * build command frames from the action spinner, the cycle and delay boxes and a 16-bit channel
 * mask, and send them through GlinkAgent.
 */
package com.example.mytt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.Zxing.decoding.Utils;
import com.example.mytt.DBHelper.DBServer;
import com.example.mytt.adapter.Controller1Adapter;
import com.example.mytt.adapter.Controller2Adapter;
import com.example.mytt.adapter.MyArrayAdapter;
import com.example.mytt.data.CustomInfoCache;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.data.NickNameInfoCache;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.service.GlinkAgent;
import com.hlk.gicisky.DIO16.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 控制输出
 */
public class ControlDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public broadcast action names, added to the receiver's filter in registerFilter.
     */
    public static final String UPDATE_BUTTON_STATE = "UPDATE_BUTTON_STATE";
    public static final String UPDATE_BUTTON_NAME = "UPDATE_BUTTON_NAME";
    public static final String REQUEST_DATA_BY_TIME_CHECK = "REQUEST_DATA_BY_TIME_CHECK";
    public static final String REQUEST_DATA_BY_TIME_AUTO = "REQUEST_DATA_BY_TIME_AUTO";
    public static final String CONNECTION_SUCCESS = "CONNECTION_SUCCESS";
    public static final String QUERY_TYPE = "QUERY_TYPE";
    private TextView m_tvName, m_tvTime, m_tvState;
    private RecyclerView m_rcy_InputType, m_rcy_Controller1, m_rcy_Controller2;
    private CheckBox cb_Cycle,cb_delay,cb_checkAll;
    private Spinner m_sp_Programme;
    private ViewPager m_cp_controller;
    private Button btn_open,btn_close;
    private MyAdapter adapter;
    private Controller1Adapter controller1Adapter;
    private Controller2Adapter controller2Adapter;

    /**
     * Set from the intent extra in onCreate and read by nearly every method; the receiver changes
     * its online flag and link bitmask in place, so it must be non-null before initData calls
     * getMac().
     */
    private DeviceInfoCache NowDevice = null;
    private DBServer dbServer;
    /**
     * Saved programmes from DBServer; spinner position n selects entry n, which is why the
     * selection listener is only attached while this list is non-empty.
     */
    private List<CustomInfoCache> customInfoCaches;

    private Spinner sp_action;
    /**
     * Spinner position restored from "sp_position", reset to 0 when it points past the end of
     * customInfoCaches.
     */
    int index;
    private MyArrayAdapter spAdapter;
    private List<String> names;

    //输入区
    private int[] inputs = new int[16];
    /**
     * Relay state per channel (index 0 is channel 1), each 0 or 1; this array is handed to
     * Controller1Adapter in initData and rewritten in place by the "06" case, which then notifies
     * only the rows that changed.
     */
    private int[] controller1List = new int[16];

    /**
     * The "data" preferences file that holds "sp_position"; the editor is kept so onItemSelected
     * can store the chosen programme.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_log);
        NowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        // Order matters: initData, initListener and QueryFangshi use views found in initUI, and
        // LoadData needs NowDevice.
        initUI();
        initData();
        initListener();
        LoadData();
        registerFilter();
    }

    /**
     * Routes every registered action. Pipe strings go through checkData, status actions update
     * NowDevice's online flag and link bitmask and redraw the header, and "06"/"07" are frames
     * this activity re-broadcast from readStrData.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "BROADCAST_RECVPIPE_STRING_LAN":
                    String msg = intent.getStringExtra("result_data");
                    String mac = intent.getStringExtra("result_mac");
                    // LAN data without a MAC is dropped; data for other MACs is ignored so only
                    // this device's frames are parsed.
                    if (mac==null)break;
                    if (mac.equalsIgnoreCase(NowDevice.getMac())) {
                        checkData(NowDevice.getMac(),msg);
                    }
                    break;
                case "SOCKET_ON_COLSED":
                    m_tvName.setText(NowDevice.getName()+getString(R.string.lixian_));
                    // Online value 2 is what QueryFangshi treats as offline; anything other than 1
                    // shows the offline title.
                    NowDevice.setOnLine(2);
                    break;
                case "07":
                    String msg1 = intent.getStringExtra("result_data");
                    StringBuffer inputBits = new StringBuffer();
                    // The two data bytes arrive low byte first, so they are swapped before
                    // conversion; e.g. bytes "03","00" become "0003", binary "0000000000000011",
                    // reversed "1100000000000000", so inputs[0] and inputs[1] are 1.
                    inputBits.append(Utils.hexString2binaryString(msg1.substring(10, 12) + msg1.substring(8, 10)));
                    inputBits.reverse();
                    for (int i = 0; i < inputBits.length(); i++) {
                        // Each binary digit becomes one input state; inputs has 16 slots, one per
                        // bit of the two bytes.
                        inputs[i] = Integer.parseInt(inputBits.substring(i, i + 1));
                    }
                    //通知数据改变
                    adapter.notifyDataSetChanged();
                    break;
                case "06":
                    String msg2 = intent.getStringExtra("result_data");
                    StringBuffer relayBits = new StringBuffer();
                    relayBits.append(Utils.hexString2binaryString(msg2.substring(10, 12) + msg2.substring(8, 10)));
                    relayBits.reverse();
                    for (int i = 0; i < relayBits.length(); i++) {
                        // Same decoding as the "07" case, but only channels whose value differs
                        // are written and redrawn.
                        if (controller1List[i]!=Integer.parseInt(relayBits.substring(i, i + 1))){
                            controller1List[i]=Integer.parseInt(relayBits.substring(i, i + 1));
                            controller1Adapter.notifyItemChanged(i);
                        }
                    }
                    break;
                case "BROADCAST_RECVPIPE_STRING_WAN":
                    String msgWan = intent.getStringExtra("result_data");
                    String macWan = intent.getStringExtra("result_mac");
                    if (macWan.equalsIgnoreCase(NowDevice.getMac())){
                        checkData(NowDevice.getMac(),msgWan);
                    }
                    break;
                case "DEVICE_STATUS_LAN":
                    String mac1 = intent.getStringExtra("DEVICE_MAC");
                    int status1 = intent.getIntExtra("DEVICE_STATUS_LAN", -1);
                    if (!mac1.equalsIgnoreCase(NowDevice.getMac())) break;
                    if (status1 == 1) {
                        Toast.makeText(ControlDeviceActivity.this, mac1 + getString(R.string.juyuwangzaixian), Toast.LENGTH_SHORT).show();
                        NowDevice.setOnLine(1);
                        // LIANJIEFANGSHI is a bitmask: 1 means reachable over LAN, 16 over WAN;
                        // OR-ing 1 adds the LAN bit without losing WAN.
                        NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI()|1);
                        QueryFangshi();
                    }else{
                        Toast.makeText(ControlDeviceActivity.this, mac1 + getString(R.string.juyuwanglixian), Toast.LENGTH_SHORT).show();
                        // LAN lost: the device stays online only if the WAN bit remains, and the
                        // mask keeps just that bit; e.g. 17 becomes 16 (online, "WAN"), while 1
                        // becomes 0 (offline).
                        NowDevice.setOnLine((NowDevice.getLIANJIEFANGSHI() & 16) != 0 ? 1 : 2);
                        NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI()&16);
                        QueryFangshi();
                    }
                    break;
                case "DEVICE_STATUS":
                    String mac2 = intent.getStringExtra("DEVICE_MAC");
                    if (mac2.equalsIgnoreCase(NowDevice.getMac())) {
                        // A missing extra defaults to 2, which takes the offline branch.
                        int status = intent.getIntExtra("DEVICE_STATUS", 2);
                        String macName = NowDevice.getMac();
                        if (status == 1) {
                            Toast.makeText(ControlDeviceActivity.this, macName + "，远程在线！", Toast.LENGTH_SHORT).show();
                            NowDevice.setOnLine(1);
                            NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI()|16);
                            QueryFangshi();
                        } else {
                            Toast.makeText(ControlDeviceActivity.this, macName + "，远程离线！", Toast.LENGTH_SHORT).show();
                            // Mirror of the LAN case: losing WAN keeps only the LAN bit, and the
                            // device stays online only if that bit was set.
                            NowDevice.setOnLine((NowDevice.getLIANJIEFANGSHI() & 1) != 0 ? 1 : 2);
                            NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI()&1);
                            QueryFangshi();
                        }
                    }
                    break;
                case "DEVICE_STATUS_WAN":
                    String mac3 = intent.getStringExtra("DEVICE_MAC");
                    // Same handling as "DEVICE_STATUS", but a missing status defaults to -1, which
                    // also takes the offline branch.
                    int status2 = intent.getIntExtra("DEVICE_STATUS_WAN", -1);
                    if (!mac3.equalsIgnoreCase(NowDevice.getMac())) break;
                    if (status2 == 1) {
                        Toast.makeText(ControlDeviceActivity.this, mac3 + "，远程在线！", Toast.LENGTH_SHORT).show();
                        NowDevice.setOnLine(1);
                        NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI()|16);
                        QueryFangshi();
                    }else{
                        Toast.makeText(ControlDeviceActivity.this, mac3 + "，远程离线！", Toast.LENGTH_SHORT).show();
                        NowDevice.setOnLine((NowDevice.getLIANJIEFANGSHI() & 1) != 0 ? 1 : 2);
                        NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI()&1);
                        QueryFangshi();
                    }
                    break;
                // "SOCKET_ON_CONNECTED" and any other registered action fall through with no work.
                case "SOCKET_ON_CONNECTED":
                default:
                    break;
            }
        }
    };
    //未完成的数据分开保存
    private HashMap<String,String> wanDataBuffer = new HashMap<>();

    /**
     * Registers broadcastReceiver for the status, pipe-data and "06"/"07" actions; the
     * registration made here from onCreate is undone in onDestroy.
     */
    private void registerFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_BUTTON_STATE);
        intentFilter.addAction(UPDATE_BUTTON_NAME);
        intentFilter.addAction(REQUEST_DATA_BY_TIME_CHECK);
        intentFilter.addAction(REQUEST_DATA_BY_TIME_AUTO);
        intentFilter.addAction(CONNECTION_SUCCESS);
        intentFilter.addAction(QUERY_TYPE);
        intentFilter.addAction("QUERY_TIME");
        intentFilter.addAction("SOCKET_ON_COLSED");
        intentFilter.addAction("DEVICE_STATUS_LAN");
        intentFilter.addAction("SOCKET_ON_CONNECTED");
        intentFilter.addAction("BROADCAST_RECVPIPE_STRING_LAN");
        intentFilter.addAction("BROADCAST_RECVPIPE_STRING_WAN");
        intentFilter.addAction("DEVICE_STATUS");
        intentFilter.addAction("DEVICE_STATUS_WAN");
        intentFilter.addAction("07");
        intentFilter.addAction("06");
        // The not-exported flag is used from API 33 on, so other apps cannot deliver these actions
        // to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void LoadData() {
        // Sends two fixed "6AA6" frames one after the other through GlinkAgent, both with "000000"
        // and this device's MAC; replies come back as pipe-string broadcasts.
        MessageEntity messageEntity = new MessageEntity("6AA603"
                + "FE0708", "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), messageEntity, null);
        //读取继电器状态信息
        MessageEntity messageEntity3 = new MessageEntity("6AA603"
                + "FE0607", "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), messageEntity3, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Programmes may have been edited in another screen, so the list, spinner names and the
        // multi-channel grid are rebuilt on return.
        customInfoCaches = dbServer.findAll();
        names = new ArrayList<>();
        // With no saved programmes the spinner shows a single placeholder row.
        if (customInfoCaches.size()==0){
            names.add(getString(R.string.zan_wu));
        }else {
            for (CustomInfoCache c : customInfoCaches) {
                names.add(c.getNackName());
            }
        }
        spAdapter.IsChangeItem(names);
        controller2Adapter.notifyDataSetChanged();
        index = sp.getInt("sp_position", 0);
        // With an empty list size()-1 is -1, so any stored position of 0 or more is reset to 0.
        if (index > customInfoCaches.size()-1) index = 0;
        // onItemSelected indexes customInfoCaches by position, so it is detached while only the
        // placeholder row exists.
        m_sp_Programme.setOnItemSelectedListener(customInfoCaches.size() > 0 ? onItemSelectedListener : null);
        // Set after the listener so that reselecting the stored position reapplies that
        // programme's mask, action and checkboxes.
        m_sp_Programme.setSelection(index);
        controller1Adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
    }

    private void initUI() {
        cb_Cycle = findViewById(R.id.cb_Cycle);
        cb_delay = findViewById(R.id.cb_delay);
        m_tvName = findViewById(R.id.header_title);
        m_tvTime = findViewById(R.id.tvTime);
        m_tvState = findViewById(R.id.m_tvState);
        sp_action = findViewById(R.id.sp_action);
        m_rcy_InputType = findViewById(R.id.rcy_InputType);
        m_cp_controller = findViewById(R.id.cp_controller);

        // Both pager pages are inflated once and kept in views; MyPagerAdapter adds and removes
        // these same instances instead of inflating new ones.
        View view1 = View.inflate(this, R.layout.view_controller1, null);
        View view2 = View.inflate(this, R.layout.view_controller2, null);
        views = new ArrayList<>();
        views.add(view1);
        views.add(view2);


        // Controls on the pager pages are looked up on the inflated page views, because they are
        // not in the activity layout until the pager attaches them.
        m_rcy_Controller1 = view1.findViewById(R.id.rcy_controller1);

        m_rcy_Controller2 = view2.findViewById(R.id.rcy_controller2);
        btn_open = view2.findViewById(R.id.btn_open);
        btn_close = view2.findViewById(R.id.btn_close);
        m_sp_Programme = view2.findViewById(R.id.sp_Programme);
        cb_checkAll = view2.findViewById(R.id.cb_checkAll);
    }

    private void initData() {
        dbServer = new DBServer(this);
        sp = getSharedPreferences("data", MODE_PRIVATE);
        editor = sp.edit();
        adapter = new MyAdapter();
        m_rcy_InputType.setAdapter(adapter);
        // Eight columns lay the 16 inputs out as two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 8);
        m_rcy_InputType.setLayoutManager(gridLayoutManager);

        customInfoCaches = dbServer.findAll();

        index = sp.getInt("sp_position", 0);
        if (index > customInfoCaches.size()-1)index=0;

        names = new ArrayList<>();

        if (customInfoCaches.size()>0) {
            for (CustomInfoCache c : customInfoCaches) {
                names.add(c.getNackName());
            }
            // The multi-channel grid starts with the mask of the restored programme; cb_checkAll
            // is passed in so the adapter can work with the check-all box.
            controller2Adapter = new Controller2Adapter(customInfoCaches.get(index).getNumbering(), NowDevice.getMac(), this, cb_checkAll);

            m_sp_Programme.setOnItemSelectedListener(onItemSelectedListener);

            spAdapter = new MyArrayAdapter(names,this);
        }else{
            names.add(getString(R.string.zan_wu));
            spAdapter = new MyArrayAdapter(names,this);
            // With no programmes the grid starts from an all-zero 16-channel mask.
            controller2Adapter = new Controller2Adapter(new int[16], NowDevice.getMac(), this, cb_checkAll);
        }
        m_rcy_Controller2.setAdapter(controller2Adapter);
        m_sp_Programme.setAdapter(spAdapter);
        m_cp_controller.setAdapter(new MyPagerAdapter());

        m_sp_Programme.setSelection(index);
        // Four columns give a 4x4 grid for the 16 relay channels on each pager page.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 4);
        m_rcy_Controller1.setLayoutManager(gridLayoutManager1);

        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 4);
        m_rcy_Controller2.setLayoutManager(gridLayoutManager2);

        // onClickListener is a field initializer, so it already exists when initData runs from
        // onCreate.
        controller1Adapter = new Controller1Adapter(controller1List, NowDevice.getMac(), this, onClickListener);
        m_rcy_Controller1.setAdapter(controller1Adapter);
        // Draws the initial header; relies on m_tvName from initUI.
        QueryFangshi();
    }

    /**
     * The activity handles all five clicks itself and tells them apart by view id in onClick.
     */
    private void initListener() {
        btn_open.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvSetValue).setOnClickListener(this);
        cb_checkAll.setOnClickListener(this);
    }

    /**
     * 点动/延时 指令
     * @param command 指令参数
     * @param path 通道
     */
    private void MathDanDianCmd(int command, int path) {
        // Command byte layout: low bits are the action code, 0x80 marks cycle and 0x40 marks
        // delay; e.g. command 2 with both boxes checked gives 0x82 then 0xc2, so cmd is "01c2".
        if (cb_Cycle.isChecked()) {
            command = command | 0x80;
        }
        String cmd;
        if (cb_delay.isChecked()){
            cmd = "01"+String.format("%02x",command|0x40);
        }else{
            cmd = "01"+String.format("%02x",command);
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("0000000000000000");
        // One '1' is placed at position path, then the string is reversed so path 0 becomes the
        // rightmost (least significant) bit; path 0 gives "0000000000000001".
        stringBuffer.replace(path,path+1,"1");
        String hexString = Utils.turn2to16(stringBuffer.reverse().toString());
        // The two hex bytes are swapped so the low byte goes first, the same order the "06"/"07"
        // cases decode. The result goes through Utils.MathLengthAndSum before sending.
        MessageEntity messageEntity = new MessageEntity(Utils.MathLengthAndSum(cmd+hexString.substring(2,4)+hexString.substring(0,2)), "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), messageEntity, null);
    }

    /**
     * 发送 多点指令
     * @param command 指令
     */
    private void MathDuoDianCmd(int command) {
        // Builds the same frame as MathDanDianCmd, but the mask comes from the multi-channel grid
        // instead of one channel.
        int[] data = controller2Adapter.getData();
        if (cb_Cycle.isChecked()) {
            command = command | 0x80;
        }
        String cmd;
        if (cb_delay.isChecked()){
            cmd = "01"+String.format("%02x",command|0x40);
        }else{
            cmd = "01"+String.format("%02x",command);
        }
        StringBuffer bits = new StringBuffer();
        for (int i:data) {
            // Values are appended as decimal digits, so each element must be 0 or 1 to form a
            // valid bit string.
            bits.append(i);
        }
        // Reversed so element 0 is the least significant bit; e.g. data[0] and data[3] set give
        // "0000000000001001", sent low byte first.
        String hexString = Utils.turn2to16(bits.reverse().toString());

        MessageEntity messageEntity = new MessageEntity(Utils.MathLengthAndSum(cmd+hexString.substring(2,4)+hexString.substring(0,2)), "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), messageEntity, null);
    }

    /**
     * 单个通道点击时的监听事件
     */
    Controller1Adapter.OnClickListener onClickListener = new Controller1Adapter.OnClickListener() {
        @Override
        public void onClick(ImageView imageView, int path) {
            // Action spinner position 0 toggles the channel, 1 sends command 2 and 2 sends command
            // 3; other positions send nothing.
            switch (sp_action.getSelectedItemPosition()) {
                case 0:
                    // The tag must be a Boolean set on the tile; true sends 0 and false sends 1,
                    // so a tap flips the current state.
                    if ((Boolean) imageView.getTag()) {
                        MathDanDianCmd(0, path);
                    } else {
                        MathDanDianCmd(1, path);
                    }
                    break;
                case 1:
                    MathDanDianCmd(2, path);
                    break;
                case 2:
                    MathDanDianCmd(3, path);
                    break;
            }
        }
    };

    private List<View> views;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                // Open sends command 1, 2 or 3 for spinner positions 0, 1 and 2 to every channel
                // in the multi-channel mask.
                switch (sp_action.getSelectedItemPosition()) {
                    case 0:
                        MathDuoDianCmd(1);//点动;
                        break;
                    case 1:
                        MathDuoDianCmd(2);//延时;
                        break;
                    case 2:
                        MathDuoDianCmd(3);//脉冲;
                        break;
                }
                break;
            case R.id.btn_close:
                // Close always sends command 0, still combined with the current cycle and delay
                // bits.
                MathDuoDianCmd(0);
                break;
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvSetValue:
                Intent intent1 = new Intent(this, SetValueActivity.class);
                // The same NowDevice object is passed on, so the next screen sees its current link
                // state.
                intent1.putExtra("device", NowDevice);
                startActivity(intent1);
                break;
            case R.id.cb_checkAll:
                if (cb_checkAll.isChecked()){
                    // The check-all box toggles every channel in the multi-channel grid; the box
                    // itself is re-synced on programme change through IsCheckAll.
                    controller2Adapter.CheckAll();
                }else {
                    controller2Adapter.CancelCheckAll();
                }
                break;
        }
    }


    /**
     * Applying a programme copies its channel mask, action, cycle and delay flags into the
     * controls, then stores the position for the next start.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener =new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            controller2Adapter.UpdateData(customInfoCaches.get(position).getNumbering());
            cb_checkAll.setChecked(controller2Adapter.IsCheckAll());
            sp_action.setSelection(customInfoCaches.get(position).getAction());
            cb_Cycle.setChecked(customInfoCaches.get(position).getCycle() == 1);
            cb_delay.setChecked(customInfoCaches.get(position).getDelay() == 1);
            editor.putInt("sp_position",position);
            // commit writes synchronously, so initData and onRestart read the new position right
            // away.
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Read-only grid of the 16 input states held in inputs; refreshed by the "07" case.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        DBServer dbServer = new DBServer(ControlDeviceActivity.this);

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inputtype, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inputState = inputs[position];
            holder.tv_num.setText("" + (position + 1));
            // The label is queried from DBServer on each bind, by position and this device's MAC.
            NickNameInfoCache nickNameInfoCache = dbServer.findName(position, NowDevice.getMac(), 0);
            holder.tv_name.setText(nickNameInfoCache.getName());
            // 1 shows the open image; any other value shows closed.
            if (inputState == 1) {
                holder.iv_icon.setImageResource(R.drawable.img_state_open);
            } else {
                holder.iv_icon.setImageResource(R.drawable.img_state_close);
            }
        }

        @Override
        public int getItemCount() {
            // Fixed at 16 to match the size of inputs and the 16-bit input mask.
            return 16;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_icon;
            TextView tv_num, tv_name;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                tv_num = itemView.findViewById(R.id.tv_num);
                tv_name = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Serves the two prebuilt pages in views.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the right match.
            return view == object;
        }
    }

    /**
     * Writes the header: offline when the online flag is not 1, otherwise the name plus a label
     * for the link bitmask.
     */
    private void QueryFangshi() {
        if (NowDevice.getOnLine()!=1){
            m_tvName.setText(NowDevice.getName()+"（离线)");
            return;
        }
        String type="";
        // Only 0, 1, 16 and 17 have labels; any other mask leaves the label empty.
        switch (NowDevice.getLIANJIEFANGSHI()){
            case 0:
                type = "0ff-Line";
                break;
            case 1:
                type = "LAN";
                break;
            case 16:
                type = "WAN";
                break;
            case 17:
                type = "LAN&WAN";
                break;
        }
        m_tvName.setText(NowDevice.getName()+"（"+type+")");
    }

    //解析包
    private void checkData(String mac, String message) {
        String macLowerCase = mac.toLowerCase();
        // Leftover characters from earlier calls for this MAC (LAN or WAN) are prepended, so a
        // frame split across two pipe strings is joined again.
        String dataBuff = wanDataBuffer.get(macLowerCase)+message;

        while (dataBuff.length() >= 6) {//至少包含 "6AA6" "长度" "校验和"
            if (!dataBuff.substring(0, 4).equalsIgnoreCase("6AA6")) {
                dataBuff = dataBuff.substring(2); //前面不是 "6AA6" 则去除前面一个字节
            } else {
                // The length byte counts the bytes after it, checksum included; e.g. "05" gives
                // totalLen 6 + 10 = 16 hex characters.
                int datalen = Integer.parseInt(dataBuff.substring(4, 6), 16); //包长度
                int totalLen = 6 + datalen * 2; //实际帧长度
                if (dataBuff.length() < totalLen) {
                    //数据不够
                    break;
                }
                // The checksum covers the length byte through the last data byte. On a mismatch
                // only one byte is dropped, so a real header later in the buffer can still be
                // found.
                String checkData = dataBuff.substring(4, totalLen - 2);//从长度到数据结束
                String checkCode = dataBuff.substring(totalLen - 2, totalLen);//校验和
                if (Utils.makeChecksum(checkData).equalsIgnoreCase(checkCode)) {
                    readStrData(macLowerCase, dataBuff.substring(0, totalLen).toUpperCase());
                    dataBuff = dataBuff.substring(totalLen);
                } else {
                    dataBuff = dataBuff.substring(2);
                }
            }
        }
        // Whatever is left, an incomplete frame or fewer than six characters, is kept for this
        // MAC's next message.
        wanDataBuffer.put(macLowerCase,dataBuff);
    }

    //解析数据
    private void readStrData(String mac, String result_data) {
        if (!mac.equalsIgnoreCase(NowDevice.getMac())) return;
        // The byte after the length is the frame type. "FF" replies carry a command code at
        // characters 8-10 and a result at 12-14, skipping the byte between.
        String type = result_data.substring(6, 8);
        switch (type) {
            case "FF":
                ToastType(result_data.substring(8, 10),result_data.substring(12,14));
                break;
            default:
                // Any other type is re-broadcast with the type as its action; "06" and "07" are
                // handled by this activity's own receiver.
                SendBroadcast(mac,result_data,type);
                break;
        }
    }

    private void ToastType(String type, String data) {
        // Result "00" means success and any other value failure; codes not listed here show no
        // toast.
        switch (type) {
            case "03":
                if (data.equals("00")) {
                    ToastMessage(getString(R.string.diandong_successful));
                } else ToastMessage(getString(R.string.diandong_fail));
                break;
            case "04":
                if (data.equals("00")) {
                    ToastMessage(getString(R.string.yanshi_successful));
                } else ToastMessage(getString(R.string.yanshi_fail));
                break;
            case "05":
                if (data.equals("00")) {
                    ToastMessage(getString(R.string.md_successful));
                } else ToastMessage(getString(R.string.md_fail));
                break;
            case "02":
                if (data.equals("00")) {
                    ToastMessage(getString(R.string.time_successful));
                } else ToastMessage(getString(R.string.time_fail));
                break;
            case "08":
                if (data.equals("00")) {
                    ToastMessage(getString(R.string.xunhuan_successful));
                } else ToastMessage(getString(R.string.xunhuan_fail));
                break;
        }
    }

    private void SendBroadcast(String mac, String result_data,String type) {
        Intent intent = new Intent(type);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("result_data", result_data);
        intent.putExtra("result_mac",mac);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(broadcastReceiver);
    }
}
