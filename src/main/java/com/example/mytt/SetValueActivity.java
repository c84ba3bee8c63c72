/*
 * Shows a six-page settings screen for one device passed in as the "device" extra, with a tab bar
 * and a pager kept in step: nicknames, three 16-value time tables, saved custom scenes, and device
 * clock and mode. On create it builds the pages, wires listeners, fills adapters, registers a
 * receiver and then sends five read requests. Replies arrive as broadcasts whose action is the
 * reply's command code, and the receiver parses the hex in the "result_data" extra into the shared
 * arrays or text views. Save buttons build hex strings that start with the same command codes,
 * pass them through Utils.MathLengthAndSum and send them via GlinkAgent, while scenes are read
 * from DBServer and edited in UpdateCustomActivity.
 */
package com.example.mytt;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baozi.Zxing.decoding.Utils;
import com.example.mytt.DBHelper.DBServer;
import com.example.mytt.adapter.CustomAdapter;
import com.example.mytt.adapter.GridAdapter;
import com.example.mytt.data.CustomInfoCache;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.service.GlinkAgent;
import com.hlk.gicisky.DIO16.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SetValueActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    //点动时间
    private int []ClickTimes =new int[16];
    //延时时间
    private int []DelayTimes =new int[16];
    //循环时间
    private int []CycleTimes =new int[16];

    private TextView tv_title,tv_timer,tv_date,tv_time;
    private EditText et_ModValue;
    private ViewPager vp_Content;
    private TabLayout tab_menu,tab_NickMenu;
    //设备昵称、点动、延时、循环的gridView控件
    private GridView gv0, gv1, gv2, gv3;
    //自定义情景
    private ListView list_custom;
    private Button btn_setMod,btn_update,btn_add;
    private Button btn_NickNameSave,btn_ClickSave,btn_DelaySave,btn_CycleSave;
    private ImageView iv_setDate,iv_setTime;
    //存放view0、view1、view2、view3、view4、view5 6个view
    private List<View> views;
    //自定义情景的适配器
    private CustomAdapter customAdapter;
    //自定义情景集合
    private List<CustomInfoCache> customInfoCaches;
    private DBServer dbServer;
    /**
     * Device this screen configures, read from the "device" intent extra; its MAC and device
     * handle address every request sent from here.
     */
    private DeviceInfoCache NowDevice;
    //昵称、点动、延时、循环的gridView适配器
    private GridAdapter NickNameAdapter, ClickdAdapter, DelayAdapter, CycleAdapter;
    private  String[] NickNames=new String[17];
    //保存自定情景的SP
    private SharedPreferences sp;
    /**
     * Editor for the "data" preferences; the delete dialog writes the stored scene index
     * sp_position through it.
     */
    private SharedPreferences.Editor editor;
/**
 * Held so the negative button of the delete confirmation can dismiss the dialog it belongs to.
 */
AlertDialog dialog;

    /**
     * Date and time picked by the user, starting at the moment the activity is created; the two
     * pickers change it and btn_update sends it to the device.
     */
    private Calendar now=Calendar.getInstance();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setvalue);
        NowDevice= (DeviceInfoCache) getIntent().getSerializableExtra("device");
        // initUI must run first, because setListener and initData both use the views it looks up.
        initUI();
        setListener();
        initData();
        // Replies come back as broadcasts, so the receiver is registered before the requests are
        // sent. This receiver must be unregistered in onDestroy, which is done there.
        registerFilter();
        // Sent last, so the replies find both a registered receiver and the adapters they update.
        LoadData();
    }

    /**
     * Shows the phone's current date and time as defaults, opens the scene database and
     * preferences, and attaches the pager and grid adapters; the grid adapters hold the same
     * arrays the receiver writes into, so notifyDataSetChanged is enough to show new values.
     */
    private void initData() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        tv_date.setText(dateFormat.format(date));
        SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
        tv_timer.setText(sdf.format(date));

        dbServer = new DBServer(this);
         sp = getSharedPreferences("data",Context.MODE_PRIVATE);
         editor = sp.edit();

        vp_Content.setAdapter(new MyPagerAdapter());
        NickNameAdapter = new GridAdapter(NickNames, 1,NowDevice.getMac(), this);
        ClickdAdapter = new GridAdapter(ClickTimes,this);
        DelayAdapter = new GridAdapter(DelayTimes,this);
        CycleAdapter = new GridAdapter(CycleTimes, this);

        gv0.setAdapter(NickNameAdapter);
        // Runs after setListener, so this replaces the activity as the nickname save button's
        // click listener.
        btn_NickNameSave.setOnClickListener(NickNameAdapter.onClickListener);

        gv1.setAdapter(ClickdAdapter);
        gv2.setAdapter(DelayAdapter);
        gv3.setAdapter(CycleAdapter);


        // Scenes are loaded once here; later changes come back through onActivityResult or the
        // delete dialog.
        customInfoCaches = dbServer.findAll();
        customAdapter = new CustomAdapter(customInfoCaches,onClickListener,onLongClickListener,this);
        list_custom.setAdapter(customAdapter);
    }
    /**
     * Asks before deleting a scene; on confirm it removes the database row by its id and the list
     * item by position, then shifts the stored sp_position so it keeps pointing at the same scene:
     * stored 3 with item 1 deleted gives 2, item 3 deleted gives 0, item 5 deleted leaves 3.
     */
    CustomAdapter.OnLongClickListener onLongClickListener = new CustomAdapter.OnLongClickListener() {
        @Override
        public void OnLongClick(int id, int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SetValueActivity.this);
            builder.setTitle(R.string.ts);
            builder.setMessage(R.string.sfsc);
            builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dbServer.delete(id);
                    customAdapter.RemoveItem(position);
                    int lastposition = sp.getInt("sp_position",0);
                    if(lastposition>position)
                    {
                        editor.putInt("sp_position",lastposition-1);
                        editor.commit();
                    }else if(lastposition==position)
                    {
                        editor.putInt("sp_position",0);
                        editor.commit();
                    }
                }
            });
            builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SetValueActivity.this.dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    };
    /**
     * Opens the editor for a tapped scene with request code 123, passing the scene, the device MAC
     * and the list position so the result can replace that item.
     */
    CustomAdapter.OnClickListener onClickListener = new CustomAdapter.OnClickListener() {
        @Override
        public void OnClick(CustomInfoCache cache,int position) {
            Intent intent = new Intent(SetValueActivity.this,UpdateCustomActivity.class);
            intent.putExtra("cache",cache);
            intent.putExtra("mac",NowDevice.getMac());
            intent.putExtra("position",position);
            startActivityForResult(intent,123);
        }
    };
    /**
     * Inflates all six page layouts up front and finds every widget inside them; the order of
     * views here is the page order used by MyPagerAdapter, the tab positions and onPageSelected.
     */
    private void initUI() {
        tv_title = this.findViewById(R.id.tv_title);
        vp_Content = this.findViewById(R.id.vp_content);
        tab_menu = this.findViewById(R.id.tab_menu);
        View view0 = View.inflate(this, R.layout.view_view0, null);
        View view1 = View.inflate(this, R.layout.view_view1, null);
        View view2 = View.inflate(this, R.layout.view_view2, null);
        View view3 = View.inflate(this, R.layout.view_view3, null);
        View view4 = View.inflate(this, R.layout.view_view4, null);
        View view5 = View.inflate(this, R.layout.view_view5, null);

        tab_NickMenu = view0.findViewById(R.id.tab_NickMenu);
        btn_NickNameSave = view0.findViewById(R.id.btn_NickNameSave);

        views = new ArrayList<>();
        views.add(view0);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);
        gv0 = view0.findViewById(R.id.gv_NickName);
        gv1 = view1.findViewById(R.id.gv_click);
        gv2 = view2.findViewById(R.id.gv_delay);
        gv3 = view3.findViewById(R.id.gv_Cycle);
        btn_NickNameSave = view0.findViewById(R.id.btn_NickNameSave);
        btn_ClickSave = view1.findViewById(R.id.btn_ClickSave);
        btn_DelaySave = view2.findViewById(R.id.btn_DelaySave);
        btn_CycleSave = view3.findViewById(R.id.btn_CycleSave);
        list_custom = view4.findViewById(R.id.list_custom);
        btn_add = view4.findViewById(R.id.btn_add);
        tv_timer = view5.findViewById(R.id.tv_timer);
        tv_date = view5.findViewById(R.id.tv_date);
        btn_update = view5.findViewById(R.id.btn_update);
        iv_setDate = view5.findViewById(R.id.iv_setDate);
        iv_setTime = view5.findViewById(R.id.iv_setTimer);
        tv_time = view5.findViewById(R.id.tv_time);
        btn_setMod = view5.findViewById(R.id.btn_setMod);
        et_ModValue = view5.findViewById(R.id.et_ModValue);







    }
    /**
     * Fires five read requests one after another without waiting; each answer arrives later as a
     * broadcast handled by broadcastReceiver, in whatever order the device replies.
     */
    private void LoadData()
    {
        //点动时间
        MessageEntity entity0=new MessageEntity(BaseVolume.COMMAND_READ_DIANDONG_TIME,"000000",NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), entity0, null);

        //延时
        MessageEntity entity1=new MessageEntity(BaseVolume.COMMAND_READ_YANSHI_TIME,"000000",NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), entity1, null);

         //循环
        MessageEntity entity2=new MessageEntity(BaseVolume.COMMAND_READ_XUNHUAN_TIME,"000000",NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), entity2, null);

        //设备时间
        MessageEntity entity3=new MessageEntity(BaseVolume.COMMAND_READ_NOW_TIME,"000000",NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), entity3, null);

        //获取模式状态
        MessageEntity entity4=new MessageEntity(BaseVolume.COMMAND_READ_MODBUS_ADDRESS,"000000",NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), entity4, null);
    }
    /**
     * The main tab bar and the pager drive each other: selecting a tab moves the pager, and
     * onPageSelected moves the tab indicator back.
     */
    private void setListener() {
        btn_ClickSave.setOnClickListener(this);
        btn_NickNameSave.setOnClickListener(this);
        btn_setMod.setOnClickListener(this);
        btn_update.setOnClickListener(this);
        btn_DelaySave.setOnClickListener(this);
        btn_CycleSave.setOnClickListener(this);
        btn_add.setOnClickListener(this);


        vp_Content.addOnPageChangeListener(this);
        iv_setDate.setOnClickListener(this);
        iv_setTime.setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);
        tab_menu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vp_Content.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tab_NickMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The nickname tab position picks which name set the nickname grid shows; the grid
                // is redrawn so the change appears.
                NickNameAdapter.setNameType(tab.getPosition());
                NickNameAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Action strings are the command codes of the replies: 03, 04 and 08 for the three time
     * tables, 02 for the device clock and 05 for the mode value, the same codes SaveTimes,
     * btn_update and btn_setMod put first in what they send.
     */
    private void registerFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("03");
        filter.addAction("04");
        filter.addAction("08");
        filter.addAction("02");
        filter.addAction("05");
        registerReceiver(broadcastReceiver, filter);
    }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code set by UpdateCustomActivity, not the request code: 321
        // reloads every scene from the database and hands the list to the adapter, 123 replaces
        // the scene at the returned position, which defaults to 0.
        switch (resultCode){
            case 321:
                customInfoCaches = dbServer.findAll();
                customAdapter.InsertItem(customInfoCaches);
                break;
            case 123:
                CustomInfoCache cache = (CustomInfoCache) data.getSerializableExtra("cache");
                int position = data.getIntExtra("position",0);


                customAdapter.UpDateItem(position,cache);
                break;
        }
}

/**
 * Registered without a handler, so it runs on the main thread and can update views and the shared
 * arrays directly.
 */
private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action){
            case "03":
 // Parses into the same array the grid adapter shows, then redraws the grid.
 selectTimes(intent,ClickTimes);
                ClickdAdapter.notifyDataSetChanged();
                break;
            case "04":
                selectTimes(intent,DelayTimes);
                DelayAdapter.notifyDataSetChanged();
                break;
            case "08":
                selectTimes(intent,CycleTimes);
                CycleAdapter.notifyDataSetChanged();
                break;

            case "05":
                String data=intent.getStringExtra("result_data");
                // Hex characters 8 and 9 of the reply hold the mode value; for example "0a" there
                // shows 10.
                int mode=Integer.parseInt(data.substring(8,10),16);
                et_ModValue.setText(mode+"");
                break;
            case "02":
                String time = intent.getStringExtra("result_data");
                // Drops the first 8 and last 2 hex characters, leaving year offset, month, day,
                // hour, minute and second as one byte each.
                time = time.substring(8,time.length()-2);
                // The year byte counts from 2018, matching what btn_update sends: 06 gives 2024.
                int year = 2018+Integer.parseInt(time.substring(0,2),16);
                int month = Integer.parseInt(time.substring(2,4),16);
                int day = Integer.parseInt(time.substring(4,6),16);
                int hour = Integer.parseInt(time.substring(6,8),16);
                int min = Integer.parseInt(time.substring(8,10),16);
                int sec = Integer.parseInt(time.substring(10,12),16);
                // Schedules the next clock read at the device's next minute change; with sec 45
                // that is 15000 ms later. Each reply schedules another, so the shown time keeps
                // refreshing while replies arrive.
                handler.sendEmptyMessageDelayed(0,(60-sec)*1000);
                tv_time.setText(year+"-"+String.format("%02d",month)+"-"+String.format("%02d",day)+" "+String.format("%02d",hour)+":"+String.format("%02d",min));
                break;
        }
    }
};

    /**
     * Created on the main thread, so message 0 is handled there; it re-sends the clock read that
     * the "02" reply scheduled.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    MessageEntity entity=new MessageEntity(BaseVolume.COMMAND_READ_NOW_TIME,"000000",NowDevice.getMac());
                    GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), entity, null);
                    break;
            }
        }
    };

@Override
public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

@Override
public void onPageSelected(int position) {
        // Moves the tab indicator to the shown page without animation, then sets the title;
        // positions 0 to 5 follow the order of views.
        tab_menu.setScrollPosition(position,0,false);
        switch (position){
            case 0:
                tv_title.setText(getResources().getString(R.string.shezhi));
                break;
            case 1:
                tv_title.setText(getResources().getString(R.string.Set_Inching));
                break;
            case 2:
                tv_title.setText(getResources().getString(R.string.Set_Delay));
                break;
            case 3:
                tv_title.setText(getResources().getString(R.string.Set_cle));
                break;
            case 4:
                tv_title.setText(getResources().getString(R.string.Set_Scene));
                break;
            case 5:
                tv_title.setText(getResources().getString(R.string.Set_Time));
                break;
        }
        }

@Override
public void onPageScrollStateChanged(int state) {

        }

@Override
public void onClick(View v) {
        // One handler for every button and icon registered in setListener, chosen by view id.
        switch (v.getId()) {
            case R.id.btn_NickNameSave:
                SaveNames(NickNames);
                break;
            case R.id.btn_ClickSave:
                SaveTimes("03",ClickTimes);
                break;
            case R.id.btn_DelaySave:
                SaveTimes("04",DelayTimes);
                break;
            case R.id.btn_CycleSave:
                SaveTimes("08",CycleTimes);
                break;
            case R.id.iv_setDate:
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so the month is stored as is but shown
                        // plus one; March stores 2 and shows 03.
                        now.set(year,month,dayOfMonth);
                        tv_date.setText(String.format("%d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.iv_setTimer:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        now.set(Calendar.HOUR_OF_DAY,hourOfDay);
                        now.set(Calendar.MINUTE,minute);
                        tv_timer.setText(String.format("%02d:%02d",hourOfDay,minute));
                    }
                },now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
                break;
            case R.id.tvBack:
                this.finish();
                break;
            case R.id.btn_setMod:
                String Modvalue=et_ModValue.getText().toString();
                // Empty input is rejected and refilled with 1, a value inside the accepted range.
                if(Modvalue.isEmpty())
                {
                    ToastMessage(getString(R.string.not_null));
                    et_ModValue.setText("1");
                    return;
                }
                int ModeValue=Integer.parseInt(Modvalue);
                // Only 1 to 247 are sent; the value goes out as command 05 followed by two
                // lowercase hex digits, so 10 becomes "050a" before MathLengthAndSum processes it.
                if(ModeValue<=0||ModeValue>=248){
                    ToastMessage(getString(R.string.input_0_247));
                    return;
                }
                StringBuffer buffer=new StringBuffer();
                buffer.append("05").append(String.format("%02x",ModeValue));
                MessageEntity entity=new MessageEntity(Utils.MathLengthAndSum(buffer.toString()),"000000", NowDevice.getMac());
                GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), entity, null);


                break;
            case R.id.btn_update:
                // Sends the picked date and time, not the phone's current one; each field is one
                // hex byte, the year counted from 2018 so only 2018 to 2273 fit, and seconds sent
                // as 0. For 2024-03-05 14:30 the string is "020603050e1e00".
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH)+1;
                int day = now.get(Calendar.DAY_OF_MONTH);
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                // The shown device time is set right away to the value being sent, before any
                // reply confirms it.
                tv_time.setText(year+"-"+String.format("%02d",month)+"-"+String.format("%02d",day)+" "+String.format("%02d",hour)+":"+String.format("%02d",minute));
                StringBuffer buffer2 = new StringBuffer();
                buffer2.append("02").append(String.format("%02x",(year-2018))).append(String.format("%02x",month)).append(String.format("%02x",day))
                        .append(String.format("%02x",hour)).append(String.format("%02x",minute)).append(String.format("%02x",0));
            String str_protocol=Utils.MathLengthAndSum(buffer2.toString());
                MessageEntity entity1=new MessageEntity(str_protocol,"000000",NowDevice.getMac());
                GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), entity1, null);
                break;
            case R.id.btn_add:
                // Opens the editor without a scene so a new one is created; request code 321 lets
                // onActivityResult reload the list.
                Intent intent = new Intent(this,UpdateCustomActivity.class);
                intent.putExtra("mac",NowDevice.getMac());
                startActivityForResult(intent,321);
                break;
        }
}

    private void SaveNames(String[] names) {
    }

    /**
     * 时间配置通用
     */
    private void SaveTimes(String protocol,int[] timelist) {
        // Writes each value as 4 hex digits with the two bytes swapped, low byte first: 300 is
        // 012c and goes out as 2c01. All 16 values follow the command code, so the string is the
        // code plus 64 hex digits before MathLengthAndSum processes it.
        StringBuffer timeBuffer = new StringBuffer();
        for(int time :timelist)
        {
            String timestring = String.format("%04x",time);
            timeBuffer.append(timestring.substring(2,4)+timestring.substring(0,2));
        }
        MessageEntity    entity=new MessageEntity(Utils.MathLengthAndSum(protocol+timeBuffer.toString()),"000000",NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), entity, null);






    }

    /**
     * Serves the six pre-inflated views; destroyItem only detaches a view from the pager, so the
     * same view and its widget state are reused when the page comes back.
     */
    class MyPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view=views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }
//时间解析。
    public void selectTimes(Intent intent,int[] timelist){
        // Reverse of SaveTimes: after dropping 8 leading and 2 trailing hex characters, each
        // 4-digit group is read low byte first, so 2c01 becomes 0x012c, which is 300. A missing
        // reply or one shorter than 10 characters is ignored, and only as many entries as both the
        // data and the array hold are written, leaving the rest unchanged.
        String time=intent.getStringExtra("result_data");
        if(time==null||time.length()<10){
            return;
        }
        time=time.substring(8,time.length()-2);
        for(int i=0;i<time.length()/4&&i<timelist.length;i++){
            timelist[i]=Integer.parseInt(time.substring(2+(4*i),4+(4*i))+time.substring((4*i),2+(4*i)),16);
        }
    }

    @Override
protected void onDestroy() {
        super.onDestroy();
        if(broadcastReceiver!=null)
            unregisterReceiver(broadcastReceiver);
        // Removes a pending clock read so the handler sends no request after the screen is gone.
        handler.removeMessages(0);
        }

        }
