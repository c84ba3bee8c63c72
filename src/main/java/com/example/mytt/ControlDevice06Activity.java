/*
 * Shows and controls the sixteen channels of the device passed in the "device" extra. On create it
 * builds a two-page pager (per-channel icons, and a saved-scheme page with open/close buttons),
 * loads schemes from DBServer and the last scheme position from the "data" preferences, and asks
 * the device for its input and output states. Commands are hex strings holding "01", an action
 * byte (0x80 for cycle, 0x40 for delay) and a 16-bit channel mask, sent through GlinkAgent with no
 * callback. Raw LAN/WAN data for this device's MAC is cut into 6AA6 frames by checkData. FF frames
 * become toasts; other frames are rebroadcast under their type code, which the same receiver
 * handles as "06" (outputs) or "07" (inputs). Status broadcasts keep the LAN (0x01) and WAN (0x10)
 * connection bits and the title up to date.
 */
package com.example.mytt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import com.example.mytt.adapter.Controller1Adapter06;
import com.example.mytt.adapter.Controller2Adapter06;
import com.example.mytt.adapter.MyArrayAdapter;
import com.example.mytt.data.CustomInfoCache;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.service.GlinkAgent;
import com.hlk.gicisky.DIO16.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for the open and close buttons, back, settings and the check-all box;
 * all of these go through onClick.
 */
public class ControlDevice06Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent once; status broadcasts change its online state and connection bits in
     * place, QueryFangshi reads them, and its MAC filters incoming data.
     */
    private DeviceInfoCache NowDevice = null;

    private RecyclerView m_rcy_InputType; //输入状态图标
    private ViewPager m_cp_controller;//用于存储两个控制页面


    private RecyclerView m_rcy_Controller1;//上半部分
    private RecyclerView m_rcy_Controller2;//下半部分


    private Button btn_open;
    private Button btn_close;


    private TextView m_tvName;//名字跟连接方式
    private TextView m_tvTime;
    private CheckBox cb_checkAll;
    private TextView m_tvState;
    private CheckBox cb_Cycle;
    private CheckBox cb_delay;
    private Spinner sp_action;

    private Spinner m_sp_Programme; //程序选择

    private MyArrayAdapter spAdapter;//程序选择的适配器

    /**
     * Index i is input bit i, bit 0 first, filled from "07" frames; MyAdapter displays only
     * indexes 10 to 15.
     */
    private int[] inputs = new int[16]; //用来存储输入状态    开 关


    private List<String> names;//用于储存方案的名称

    private List<View> views;//存储两个控制控制面板

    private DBServer dbServer;


    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * When non-empty it is in the same order as names, so a spinner position indexes it directly;
     * when empty, names holds only a placeholder.
     */
    private List<CustomInfoCache> customInfoCaches;

    /**
     * Several of these actions are registered in registerFilter but have no case in the receiver,
     * so broadcasts with them are ignored.
     */
    public static final String UPDATE_BUTTON_STATE = "UPDATE_BUTTON_STATE";
    public static final String UPDATE_BUTTON_NAME = "UPDATE_BUTTON_NAME";
    public static final String REQUEST_DATA_BY_TIME_CHECK = "REQUEST_DATA_BY_TIME_CHECK";
    public static final String REQUEST_DATA_BY_TIME_AUTO = "REQUEST_DATA_BY_TIME_AUTO";
    public static final String CONNECTION_SUCCESS = "CONNECTION_SUCCESS";
    public static final String QUERY_TYPE = "QUERY_TYPE";

    private Controller1Adapter06 controller1Adapter;
    private Controller2Adapter06 controller2Adapter;
    /**
     * Output state per channel, bit 0 first; passed to controller1Adapter at construction, and the
     * "06" handler writes the elements in place and then notifies that adapter.
     */
    private int[] controller1List = new int[16];


    private MyAdapter adapter;

    /**
     * Scheme spinner position restored from "sp_position" and reset to 0 when it points past the
     * end of customInfoCaches.
     */
    int index;
    /**
     * initUI must run before initData and initListener because both use the views it finds;
     * initData and LoadData need NowDevice already read. Replies to LoadData's requests come back
     * through the receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_log);
        NowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        initUI(); //初始化
        initData();
        initListener();
        LoadData();
        registerFilter();
    }
    /**
     * Besides the named constants, listens for raw LAN/WAN pipe data, socket and status changes,
     * and the frame-type actions that SendBroadcast emits.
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
        // These are frame type codes rebroadcast by readStrData, so parsed frames return to this
        // same receiver.
        intentFilter.addAction("07");
        intentFilter.addAction("06");
        registerReceiver(broadcastReceiver, intentFilter);
    }
    private void LoadData(){
        // Two read requests, one for inputs and one for outputs; no callback is passed, so the
        // replies are handled only by the broadcast receiver.
        MessageEntity messageEntity = new MessageEntity(BaseVolume.COMMAND_READ_INPUT_STATE, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), messageEntity, null);
        MessageEntity messageEntity1 = new MessageEntity(BaseVolume.COMMAND_READ_OUTPUT_STATE, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), messageEntity1, null);
    }
    /**
     * Reloads the scheme table on return, for example from the settings screen opened by
     * tvSetValue.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        //  重新加载方案表
        customInfoCaches = dbServer.findAll();
        names = new ArrayList<>();
        // An empty table gets a single placeholder entry so the spinner is not blank.
        if (customInfoCaches.size()==0){
            names.add(getString(R.string.zan_wu));
        }else {
            for (CustomInfoCache bean : customInfoCaches) {
                names.add(bean.getNackName());
            }
        }

        spAdapter.IsChangeItem(names);
        controller2Adapter.notifyDataSetChanged();
        index = sp.getInt("sp_position", 0);
        // A saved position of 4 with three schemes becomes 0; with no schemes size-1 is -1, so
        // every index becomes 0.
        if (index > customInfoCaches.size()-1) index = 0;
        // The listener indexes customInfoCaches by position, so it is detached when the only entry
        // is the placeholder; when attached, setSelection lets it load the scheme's numbering.
        m_sp_Programme.setOnItemSelectedListener(customInfoCaches.size() > 0 ? onItemSelectedListener : null);
        m_sp_Programme.setSelection(index);
        controller1Adapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();



    }


    //初始化UI
    private void initUI() {
        cb_Cycle = findViewById(R.id.cb_Cycle);
        cb_delay = findViewById(R.id.cb_delay);
        m_tvName=findViewById(R.id.header_title) ;
        m_tvTime = findViewById(R.id.tvTime);
        m_tvState = findViewById(R.id.m_tvState);
        sp_action = findViewById(R.id.sp_action);
        m_rcy_InputType = findViewById(R.id.rcy_InputType);
        m_cp_controller = findViewById(R.id.cp_controller);
        //初始化两个ViewPager的页面,
        View view1 = View.inflate(this, R.layout.view_controller1, null);
        View view2 = View.inflate(this, R.layout.view_controller2, null);
        views = new ArrayList<>();
        views.add(view1);
        views.add(view2);

        m_rcy_Controller1 = view1.findViewById(R.id.rcy_controller1);
        m_rcy_Controller2 = view2.findViewById(R.id.rcy_controller2);
        // The page-two widgets are looked up inside view2, the inflated page.
        btn_open = view2.findViewById(R.id.btn_open);
        btn_close = view2.findViewById(R.id.btn_close);
        m_sp_Programme = view2.findViewById(R.id.sp_Programme);
        cb_checkAll = view2.findViewById(R.id.cb_checkAll);
    }

    //初始化数据.
    private void initData() {
        dbServer = new DBServer(this);
        sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = sp.edit();


        //初始化输入状态图标
        adapter = new MyAdapter();
        m_rcy_InputType.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(ControlDevice06Activity.this, 6);//一行6排
        m_rcy_InputType.setLayoutManager(manager);



        //初始化方案
        customInfoCaches = dbServer.findAll();
        index = sp.getInt("sp_position", 0);
        if (index>customInfoCaches.size()-1){
            index=0;
        }
        names = new ArrayList<>();
        if (customInfoCaches.size()>0) {
            for (CustomInfoCache bean : customInfoCaches) {
                names.add(bean.getNackName());
            }
            //初始化方案
            controller2Adapter = new Controller2Adapter06(customInfoCaches.get(index).getNumbering(), NowDevice.getMac(), this, cb_checkAll);
            m_sp_Programme.setOnItemSelectedListener(onItemSelectedListener);
            spAdapter = new MyArrayAdapter(names, this);
        }else {
            names.add(getString(R.string.zan_wu));
            spAdapter = new MyArrayAdapter(names, this);
            controller2Adapter = new Controller2Adapter06(new int[16], NowDevice.getMac(), this, cb_checkAll);
        }
        m_rcy_Controller2.setAdapter(controller2Adapter);
        m_sp_Programme.setAdapter(spAdapter);
        m_cp_controller.setAdapter(new MyPagerAdapter());
        // The selection can fire onItemSelectedListener, which reloads numbering, action, cycle
        // and delay for that scheme.
        m_sp_Programme.setSelection(index);
        GridLayoutManager manager1 = new GridLayoutManager(this, 3);
        m_rcy_Controller1.setLayoutManager(manager1);

        GridLayoutManager manager2 = new GridLayoutManager(this, 3);
        m_rcy_Controller2.setLayoutManager(manager2);


        // Icon taps on page one are reported to onClickListener, which sends single-channel
        // commands.
        controller1Adapter = new Controller1Adapter06(controller1List, NowDevice.getMac(), this, onClickListener);
        m_rcy_Controller1.setAdapter(controller1Adapter);
        QueryFangshi();
    }

    //初始化监听
    private void initListener() {
        btn_open.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);
        findViewById(R.id.tvSetValue).setOnClickListener(this);
        cb_checkAll.setOnClickListener(this);
    }

    /**
     * Copies the chosen scheme's numbering into the page-two grid, syncs the check-all box with
     * it, and restores action, cycle and delay from the scheme (1 means checked). The position is
     * saved with commit so initData and onRestart can restore it.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            controller2Adapter.UpdateData(customInfoCaches.get(position).getNumbering());
            cb_checkAll.setChecked(controller2Adapter.IsCheckAll());
            sp_action.setSelection(customInfoCaches.get(position).getAction());
            cb_Cycle.setChecked(customInfoCaches.get(position).getCycle() == 1);
            cb_delay.setChecked(customInfoCaches.get(position).getDelay() == 1);

            editor.putInt("sp_position", position);
            editor.commit();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    //用于点动命令
    private void MathDanDianCmd(int value, int start) {
        // With both boxes checked, value 0x02 becomes 0xC2, formatted "c2", giving the prefix
        // "01c2".
        if (cb_Cycle.isChecked()) value |= 0x80;

        if (cb_delay.isChecked()) {
            value = value | 0x40;
        }
        String valueStr = String.format("%02x", value);//把十进制的值转化为16进制字符串

        String cmd = "01" + valueStr;//延时:0x40.循环:0x80






        // Sixteen '0' characters; marking character start and reversing puts channel start at bit
        // start, since the last character is bit 0. For start 9 the result is 0000001000000000.
        StringBuffer numBuffer = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            numBuffer.append("0");
        }


        numBuffer.replace(start, start + 1, "1");
        String hexString = Utils.turn2to16(numBuffer.reverse().toString());


        // The two bytes of the hex mask are written low byte first: if turn2to16 gives 0200 for
        // channel 9, the mask is sent as 0002.
        String strData = cmd + hexString.substring(2, 4) + hexString.substring(0, 2);

        // Final framing is done by Utils.MathLengthAndSum; any reply from the device comes back
        // through checkData.
        strData = Utils.MathLengthAndSum(strData);
        MessageEntity messageEntity = new MessageEntity(strData, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), messageEntity, null);
    }


    //算出方案中所选通道的开和关的命令
    private void MathDuoDianCmd(int value) {
        // Same command layout as MathDanDianCmd, but the mask comes from the scheme grid's
        // numbering.
        int[] numbering = controller2Adapter.getData();//存储方案的值
        if (cb_Cycle.isChecked()) value |= 0x80;
        if (cb_delay.isChecked()) {
            value = value | 0x40;
        }
        String valueStr = String.format("%02x", value);//把十进制的值转化为16进制字符串

        String cmd = "01" + valueStr;//延时:0x40.循环:0x80

        // Each entry is appended as decimal text, so the mask is a binary string only when every
        // entry is 0 or 1; after reversing, entry 0 is bit 0.
        StringBuffer buffer = new StringBuffer();
        for (int num : numbering) {
            buffer.append(num);
        }
        String hexString = Utils.turn2to16(buffer.reverse().toString());
        String strData = cmd + hexString.substring(2, 4) + hexString.substring(0, 2);
        strData = Utils.MathLengthAndSum(strData);
        MessageEntity messageEntity = new MessageEntity(strData, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), messageEntity, null);
    }


    @Override
    public void onClick(View v) {
        // Handles the buttons and check-all box on page two as well as the header actions.
        switch (v.getId()) {
            case R.id.btn_close:
                // Close always sends action 0x00 to the scheme's selected channels, whatever the
                // action spinner shows.
                MathDuoDianCmd(0x00);
                break;
            case R.id.btn_open:
                // Open maps action positions 0, 1 and 2 to 0x01, 0x02 and 0x03; any other position
                // sends nothing.
                switch (sp_action.getSelectedItemPosition()) {
                    case 0:
                        MathDuoDianCmd(0x01);
                        break;
                    case 1:
                        MathDuoDianCmd(0x02);
                        break;
                    case 2:
                        MathDuoDianCmd(0x03);
                        break;
                }
                break;
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvSetValue:
                // The settings screen gets the same device object; coming back triggers onRestart,
                // which reloads the schemes.
                Intent intent = new Intent(ControlDevice06Activity.this,SetValue06Activity.class).putExtra("device", NowDevice);
                startActivity(intent);
                break;
            case R.id.cb_checkAll:
                // The box has already toggled when the click arrives, so isChecked gives the new
                // state.
                if (cb_checkAll.isChecked()) {
                    controller2Adapter.CheckAll();
                } else {
                    controller2Adapter.CancelCheckAll();
                }
                break;

        }
    }
    /*
    *   网络状态：
    *    0    不能上网
    *    1    连接局域网
    *   16    连接广域网
    *
    * 在线状态：
    *     1  在线
    *     2  离线
    * */

    private void QueryFangshi() {



        // Online 1 shows the mode from the connection bits: 1 is LAN, 16 WAN, 17 both; any other
        // value leaves the parentheses empty. Any other online value shows the offline text.
        if (NowDevice.getOnLine() == 1){
            String lianjiefangshi = "";
            int type=NowDevice.getLIANJIEFANGSHI();
            switch (type){
                case 0:
                    lianjiefangshi="0ff-Line";
                    break;
                case 1:
                    lianjiefangshi="LAN";
                    break;
                case 16:
                    lianjiefangshi="WAN";
                    break;
                case 17:
                    lianjiefangshi="LAN&WAN";
                    break;
                default:
                    break;
            }
            m_tvName.setText(NowDevice.getName() + "（" + lianjiefangshi + ")");
        }else {
            m_tvName.setText(NowDevice.getName() + "（" + "离线)");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerFilter in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * With action 0 a tap toggles the channel: an icon tag of true sends 0x00, otherwise 0x01.
     * Actions 1 and 2 send 0x02 and 0x03 whatever the current state. The tag must be a Boolean for
     * the cast to succeed.
     */
    Controller1Adapter06.OnClickListener onClickListener = new Controller1Adapter06.OnClickListener() {
        @Override
        public void onClick(ImageView iv, int position) {//点击通道图标进行开和关
            switch (sp_action.getSelectedItemPosition()) {
                case 0:
                    if ((Boolean) iv.getTag()) {
                        MathDanDianCmd(0x00, position);
                    } else {
                        MathDanDianCmd(0x01, position);
                    }
                    break;
                case 1:
                    MathDanDianCmd(0x02, position);
                    break;
                case 2:
                    MathDanDianCmd(0x03, position);
                    break;
            }
        }
    };

    /**
     * A fixed pager over the two prebuilt pages in views.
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
            // instantiateItem returns the page view itself, so identity matches a page to its key.
            return view == object;
        }
    }

    /**
     * Six cells showing input bits 10 to 15; each bind queries its own DBServer for the input's
     * name.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        DBServer dbServer = new DBServer(ControlDevice06Activity.this);

        public MyAdapter() {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inputtype, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Cell 3, for example, shows inputs[13], is labelled "4" and takes its name from
            // findName(13, mac, 0).
            int inputState = inputs[position + 10];//输入状态,下标10到15
            holder.tv_num.setText("" + (position + 1));
            holder.tv_name.setText(dbServer.findName(position + 10, NowDevice.getMac(), 0).getName());
            if (inputState == 1) {
                holder.iv_icon.setImageResource(R.drawable.img_state_open);
            } else {
                holder.iv_icon.setImageResource(R.drawable.img_state_close);
            }
        }

        @Override
        public int getItemCount() {
            return 6;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_icon;
            public TextView tv_num;
            public TextView tv_name;

            public ViewHolder(View itemView) {
                super(itemView);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                tv_num = itemView.findViewById(R.id.tv_num);
                tv_name = itemView.findViewById(R.id.tv_name);

            }
        }
    }

    /**
     * Handles both the raw pipe data and the frame-type actions that readStrData rebroadcasts from
     * it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "06":
                    String data06 = intent.getStringExtra("result_data");//返回的是字符串
                    StringBuffer result6 = new StringBuffer();
                    // Swaps the two payload bytes so the high byte comes first, converts to binary
                    // and reverses so index i is channel i. If the payload bytes are "03","00" and
                    // the binary has sixteen digits, channels 0 and 1 read 1.
                    result6.append(Utils.hexString2binaryString(data06.substring(10, 12) + data06.substring(8, 10)));
                    result6 = result6.reverse();
                    for (int i = 0; i < result6.length(); i++) {
                        // Writes only changed entries and loops over the binary string's length.
                        if (controller1List[i] != Integer.parseInt(result6.substring(i,i+1))) {
                           controller1List[i] = Integer.parseInt(result6.substring(i, i + 1));
                        }
                    }
                controller1Adapter.notifyDataSetChanged();
                    break;
                case "07":
                    String data07 = intent.getStringExtra("result_data");//返回的是字符串
                    StringBuffer result7 = new StringBuffer();
                    // Same byte swap and bit order as "06", stored into inputs for the input
                    // icons.
                    result7.append(Utils.hexString2binaryString(data07.substring(10, 12) + data07.substring(8, 10)));
                    result7 = result7.reverse();
                    for (int i = 0; i < result7.length(); i++) {
                        inputs[i] = Integer.parseInt(result7.substring(i,i+1));
                    }

                    adapter.notifyDataSetChanged();
                    break;
                case "BROADCAST_RECVPIPE_STRING_WAN": {
                    String dataWan = intent.getStringExtra("result_data");
                    String mac = intent.getStringExtra("result_mac");
                    // Only data for this device's MAC reaches checkData; the LAN case also skips a
                    // missing MAC.
                    if (mac.equalsIgnoreCase(NowDevice.getMac())) {
                        checkData(NowDevice.getMac(), dataWan);/*拆包 ，粘包该接口*/
                    }
                    break;
                }
                case "BROADCAST_RECVPIPE_STRING_LAN": {
                    String dataLan = intent.getStringExtra("result_data");
                    String mac = intent.getStringExtra("result_mac");
                    if (mac != null && mac.equalsIgnoreCase(NowDevice.getMac())) {
                        checkData(NowDevice.getMac(), dataLan); /*拆包 ，粘包该接口*/
                    }
                    break;
                }
                case "SOCKET_ON_COLSED":/**长连接关闭，设备离线*/

                    // Marks the device offline and updates the title, leaving the connection bits
                    // unchanged.
                    m_tvName.setText(NowDevice.getName() + getString(R.string.lixian_));
                    NowDevice.setOnLine(2);
                    break;
                case "SOCKET_ON_CONNECTED":
                    break;
                case "DEVICE_STATUS"://子设备登陆仅仅用到此广播
                    // A missing status defaults to 2 and takes the offline branch. Online adds the
                    // WAN bit 0x10; offline keeps only the LAN bit and stays online if it is set,
                    // so 17 becomes 1, online, titled "LAN".
                    String macDev = intent.getStringExtra("DEVICE_MAC");
                    if (macDev.equalsIgnoreCase(NowDevice.getMac())) {
                        int iStatus1 = intent.getIntExtra("DEVICE_STATUS", 2);
                        String macName = NowDevice.getMac();
                        if (iStatus1 == 1) {/**子设备上线了*/
                            Toast.makeText(ControlDevice06Activity.this, macName + "，" + "远程在线！", Toast.LENGTH_SHORT).show();
                            NowDevice.setOnLine(1);
                            NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI() | 0X10);

                            QueryFangshi();
                        } else {/**子设备下线了*/
                            Toast.makeText(ControlDevice06Activity.this, macName + "，" + "远程离线！", Toast.LENGTH_SHORT).show();
                            NowDevice.setOnLine((NowDevice.getLIANJIEFANGSHI() & 0X01) != 0 ? 1 : 2);
                            NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI() & 0X01);

                            QueryFangshi();
                        }
                    }

                    break;
                case "DEVICE_STATUS_WAN"://子设备登陆仅仅用到此广播
                    // Same as DEVICE_STATUS, but the status extra defaults to -1, which also takes
                    // the offline branch.
                    macDev = intent.getStringExtra("DEVICE_MAC");
                    int iStatus1 = intent.getIntExtra("DEVICE_STATUS_WAN", -1);
                    if (!macDev.equalsIgnoreCase(NowDevice.getMac())) {
                        return;
                    }
                    if (iStatus1 == 1) {/**子设备上线了*/
                        Toast.makeText(ControlDevice06Activity.this, macDev + "，" + "远程在线！", Toast.LENGTH_SHORT).show();
                        NowDevice.setOnLine(1);
                        NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI() | 0X10);
                        QueryFangshi();
                    } else {/**子设备下线了*/
                        Toast.makeText(ControlDevice06Activity.this, macDev + "，" + "远程离线！", Toast.LENGTH_SHORT).show();
                        NowDevice.setOnLine((NowDevice.getLIANJIEFANGSHI() & 0X01) != 0 ? 1 : 2);
                        NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI() & 0X01);

                        QueryFangshi();
                    }
                    break;
                case "DEVICE_STATUS_LAN"://子设备登陆仅仅用到此广播
                    // Mirrors the WAN case for the LAN bit: online adds 0x01; offline keeps only
                    // 0x10, so 17 becomes 16 (online, "WAN") and 1 becomes 0 (offline).
                    macDev = intent.getStringExtra("DEVICE_MAC");
                    int iStatus = intent.getIntExtra("DEVICE_STATUS_LAN", -1);
                    if (!macDev.equalsIgnoreCase(NowDevice.getMac())) {
                        return;
                    }
                    if (iStatus == 1) {/**子设备上线了*/
                        Toast.makeText(ControlDevice06Activity.this, macDev + getString(R.string.juyuwangzaixian), Toast.LENGTH_SHORT).show();
                        NowDevice.setOnLine(1);
                        NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI() | 0X01);
                        QueryFangshi();
                    } else {/**子设备下线了*/
                        Toast.makeText(ControlDevice06Activity.this, macDev + getString(R.string.juyuwanglixian), Toast.LENGTH_SHORT).show();
                        NowDevice.setOnLine((NowDevice.getLIANJIEFANGSHI() & 0X10) != 0 ? 1 : 2);
                        NowDevice.setLIANJIEFANGSHI(NowDevice.getLIANJIEFANGSHI() & 0X10);
                        QueryFangshi();
                    }
                    break;
            }

        }
    };
    /**
     * 创建一个hashmap来缓存每个mac地址尚未处理完的数据
     */
    private HashMap<String, String> wanDataBuffer = new HashMap<>();

    /**
     * A frame is "6AA6", a length byte L, then L bytes whose last is a checksum over the length
     * byte and the bytes before it: 6+2L characters. With L=4 the frame is 14 characters, the
     * checksum covers characters 4 to 12 and is compared with characters 12 to 14.
     */
    private void checkData(String mac, String data) {
        String mac1 = mac.toLowerCase(); //要先把mac地址转换成小写的
        String dataBuff = wanDataBuffer.get(mac1) + data; //每次点过广播，自动把数据追加在缓存之后
        while (true) {
            //frame header
            if (dataBuff.length() < 6) {
                break;
            }
            if (!dataBuff.substring(0, 4).equalsIgnoreCase("6AA6")) {
                // No header here; drop one byte and look again.
                dataBuff = dataBuff.substring(2);
                continue;
            }
            int dataLenght = Integer.parseInt(dataBuff.substring(4, 6), 16);
            // The frame is incomplete, so it is kept for the next call.
            if (dataBuff.length() < (6 + 2 * dataLenght)) {
                break;
            }
            String needCheckData = dataBuff.substring(4, 6 + 2 * dataLenght - 2);
            String dataCheckSum = dataBuff.substring(6 + 2 * dataLenght - 2, 6 + 2 * dataLenght);
            String checkSumted = Utils.makeChecksum(needCheckData);
            if (checkSumted.equalsIgnoreCase(dataCheckSum)) {
                //接下来进行读数据
                readStrData(mac1,dataBuff.substring(0, 6 + 2 * dataLenght).toUpperCase());
                dataBuff = dataBuff.substring(6 + dataLenght * 2);
            } else {
                // Bad checksum: drop one byte and search again for the next header.
                dataBuff = dataBuff.substring(2);
            }
        }
        wanDataBuffer.put(mac1, dataBuff);
    }
    /**
     * The byte at characters 6 to 8 is the frame type. FF frames carry a flag at 8 to 10 and a
     * status at 12 to 14, and the byte between them is not read; every other type is rebroadcast.
     */
    private void readStrData(String mac,String strData) {
        if (mac.equalsIgnoreCase(NowDevice.getMac())) {
            String type = strData.substring(6, 8);
            switch (type) {
                case "FF":
                    String flag = strData.substring(8, 10);
                    String state = strData.substring(12, 14);
                    ToastType(flag,state);
                    break;
                default:
                    SendBroadcast(mac, strData, type);
                    break;
            }
        }
    }

    /**
     * The flag picks which operation is reported and state "00" means success; flags without a
     * case show no toast.
     */
    private void ToastType(String flag,String state) {
      switch (flag){
          case "03":
              if (state.equals("00")) {
                  ToastMessage(getString(R.string.diandong_successful));
              } else {
                  ToastMessage(getString(R.string.diandong_fail));
              }
              break;
          case "04":
              if (state.equals("00")) {
                  ToastMessage(getString(R.string.yanshi_successful));
              } else {
                  ToastMessage(getString(R.string.yanshi_fail));
              }
              break;
          case "08":
              if (state.equals("00")) {
                  ToastMessage(getString(R.string.xunhuan_successful));
              } else {
                  ToastMessage(getString(R.string.xunhuan_fail));
              }
              break;
          case "02":
              if (state.equals("00")) {
                  ToastMessage(getString(R.string.time_successful));
              } else {
                  ToastMessage(getString(R.string.time_fail));
              }
              break;
          case "05":
              if (state.equals("00")) {
                  ToastMessage(getString(R.string.md_successful));
              } else {
                  ToastMessage(getString(R.string.md_fail));
              }
              break;
      }
    }
    /**
     * The frame type becomes the intent action, and the extras use the names the "06" and "07"
     * handlers read.
     */
    private void SendBroadcast(String mac, String result_data, String type) {
        Intent intent = new Intent(type);
        intent.putExtra("result_data", result_data);
        intent.putExtra("result_mac", mac);
        sendBroadcast(intent);
    }
}
