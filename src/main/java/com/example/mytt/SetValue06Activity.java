/*
 * Shows and edits a device's settings on six swipeable pages. On open it sends read requests
 * through GlinkAgent. A broadcast receiver then fills three 16-entry time tables, a protection
 * value field and a clock label from the hex replies. Save buttons turn the tables or the chosen
 * date and time back into hex frames and send them to the same device. The time reply also
 * schedules a Handler re-read at the next whole minute, which keeps the clock label refreshed
 * until onDestroy. Custom entries come from DBServer and are edited or added in
 * UpdateCustom06Activity, and the list is refreshed in onActivityResult.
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
import com.example.mytt.adapter.CustomAdapter06;
import com.example.mytt.adapter.GridAdapter06;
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

/**
 * Listens to ViewPager page changes and handles all button and icon clicks itself; every click is
 * dispatched by view id in onClick.
 */
public class SetValue06Activity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private List<CustomInfoCache> customInfoCaches;

    private DBServer dbServer;

    //弹窗

    AlertDialog dialog;
    //记忆设置
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private ViewPager vp_Content;
    private TabLayout tab_NickMenu;
    private TabLayout tab_menu;
    private List<View> views;

    private Button btn_NickNameSave;
    private Button btn_ClickSave;
    private Button btn_DelaySave;
    private Button btn_CycleSave;

    private ListView list_custom;
    private Button btn_add;
    //系统时间
    private ImageView iv_setDate;
    private ImageView iv_setTime;
    private TextView tv_time;
    //保护
    private Button btn_setMod;
    private EditText et_ModValue;

    private DeviceInfoCache NowDevice;
    private GridView gv0, gv1, gv2, gv3;

    /**
     * Each table holds one value per index 0 to 15; selectTimes fills it from a reply and
     * SaveTimes encodes all 16 entries back, so the length fixes the frame size.
     */
    private int[] ClickTimes = new int[16];
    private int[] DelayTimes = new int[16];
    private int[] CycleTimes = new int[16];
    private String[] NickNames = new String[17];

    private GridAdapter06 ClickdAdapter;
    private GridAdapter06 DelayAdapter;
    private GridAdapter06 CycleAdapter;
    private GridAdapter06 NickNameAdapter;
    private TextView tv_timer;
    private TextView tv_date;
    private Button btn_update;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setvalue);
        // Every read and write below uses this device's MAC and GDevice, so the activity relies on
        // the caller passing it as the "device" extra.
        NowDevice = (DeviceInfoCache) getIntent().getSerializableExtra("device");
        initUI();
        setListener();
        initData();
        // The receiver is registered before LoadData sends its requests, so it is already in place
        // for any reply to those requests.
        registerFilter();
        LoadData();
    }


    /**
     * Creates the adapters over the shared arrays, so a later notifyDataSetChanged shows whatever
     * the receiver has written into them.
     */
    private void initData() {
        Date date = new Date();

        // These labels start at the current moment, matching the default of the now Calendar field
        // until a picker changes it.
        tv_date.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
        tv_timer.setText(new SimpleDateFormat("HH:mm").format(date));


        dbServer = new DBServer(this);
        //获取SharedPreferences对象
        sp = getSharedPreferences("data", MODE_PRIVATE);
        //获取编辑器，记住编辑器
        editor = sp.edit();
        // The adapter needs the views list, so initUI must have run first.
        vp_Content.setAdapter(new MyPagerAdapter());

        NickNameAdapter = new GridAdapter06(NickNames, 1, NowDevice.getMac(), this);
        ClickdAdapter = new GridAdapter06(ClickTimes, this);
        DelayAdapter = new GridAdapter06(DelayTimes, this);
        CycleAdapter = new GridAdapter06(CycleTimes, this);

        gv0.setAdapter(NickNameAdapter);
        // This runs after setListener, so it replaces the activity as the save button's listener,
        // and the btn_NickNameSave case in onClick is not the one reached.
        btn_NickNameSave.setOnClickListener(NickNameAdapter.onClickListener);
        gv1.setAdapter(ClickdAdapter);
        gv2.setAdapter(DelayAdapter);
        gv3.setAdapter(CycleAdapter);
        // The list shows all stored custom entries; after an add it is reloaded in
        // onActivityResult.
        customInfoCaches = dbServer.findAll();

        customAdapter = new CustomAdapter06(customInfoCaches, onClickListener, onLongClickListener, this);
        list_custom.setAdapter(customAdapter);

    }

    private CustomAdapter06 customAdapter;

    /**
     * Inflates six pages up front and keeps them in views. The page order here (names, click,
     * delay, cycle, custom list, time) is the order onPageSelected uses for its titles.
     */
    private void initUI() {
        tv_title = findViewById(R.id.tv_title);
        vp_Content = findViewById(R.id.vp_content);
        tab_menu = findViewById(R.id.tab_menu);
        View view = View.inflate(this, R.layout.view_view0_06, null);
        View view1 = View.inflate(this, R.layout.view_view1_06, null);
        View view2 = View.inflate(this, R.layout.view_view2_06, null);
        View view3 = View.inflate(this, R.layout.view_view3_06, null);
        View view4 = View.inflate(this, R.layout.view_view4, null);
        View view5 = View.inflate(this, R.layout.view_view5, null);

        tab_NickMenu = view.findViewById(R.id.tab_NickMenu);
        btn_NickNameSave = view.findViewById(R.id.btn_NickNameSave);

        views = new ArrayList<>();
        views.add(view);
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        views.add(view5);

        gv0 = view.findViewById(R.id.gv_NickName);
        gv1 = view1.findViewById(R.id.gv_click);
        gv2 = view2.findViewById(R.id.gv_delay);
        gv3 = view3.findViewById(R.id.gv_Cycle);

        btn_NickNameSave = view.findViewById(R.id.btn_NickNameSave);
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
     * Sends five read requests, one after another, without waiting for replies; each reply arrives
     * later through broadcastReceiver, keyed by the action that matches its command.
     */
    private void LoadData() {
        //读取点动时间
        MessageEntity msg03 = new MessageEntity(BaseVolume.COMMAND_READ_DIANDONG_TIME, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), msg03, null);

        //延时
        MessageEntity msg04 = new MessageEntity(BaseVolume.COMMAND_READ_YANSHI_TIME, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), msg04, null);

        //循环情景
        MessageEntity msg08 = new MessageEntity(BaseVolume.COMMAND_READ_XUNHUAN_TIME, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), msg08, null);

        //读取系统时间
        MessageEntity msg02 = new MessageEntity(BaseVolume.COMMAND_READ_NOW_TIME, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), msg02, null);

        //保护模式
        MessageEntity msg05 = new MessageEntity(BaseVolume.COMMAND_READ_MODBUS_ADDRESS, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), msg05, null);
    }

    /**
     * Tab selection moves the pager, and page changes move the tab indicator in onPageSelected, so
     * the two always follow each other.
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

        // Switching the inner tab only changes which name type the adapter shows and redraws it;
        // NickNames itself is not touched.
        tab_NickMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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
     * The five actions are the same two-character codes used as frame heads when saving (03, 04,
     * 08, 02, 05), so each reply maps to one case in onReceive.
     */
    private void registerFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("03");
        intentFilter.addAction("04");
        intentFilter.addAction("08");
        intentFilter.addAction("02");
        intentFilter.addAction("05");
        registerReceiver(broadcastReceiver, intentFilter);
    }


    /**
     * Runs on the main thread, so it can update the views and adapters directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "05":

                    String data = intent.getStringExtra("result_data");
                    // The value is the single hex byte after the first eight characters of the
                    // reply; for example "0A" there shows 10 in the field.
                    int value = Integer.parseInt(data.substring(8, 10), 16);
                    et_ModValue.setText(value + "");
                    break;
                case "08":
                    // selectTimes writes into the array the adapter already holds, so only a
                    // refresh is needed afterwards.
                    selectTimes(intent, CycleTimes);
                    CycleAdapter.notifyDataSetChanged();
                    break;
                case "04":
                    selectTimes(intent, DelayTimes);
                    DelayAdapter.notifyDataSetChanged();
                    break;
                case "03":
                    selectTimes(intent, ClickTimes);
                    ClickdAdapter.notifyDataSetChanged();
                    break;
                case "02":
                    String time = intent.getStringExtra("result_data");
                    // Drops an eight-character head and a two-character tail, then reads six
                    // one-byte fields in order: year, month, day, hour, minute and second.
                    String payload = time.substring(8, time.length() - 2);

                    // The year is sent as an offset, so a byte of 0x07 adds 7 to 2018.
                    int y = Integer.parseInt(payload.substring(0, 2), 16) + 2018;//年
                    int m = Integer.parseInt(payload.substring(2, 4), 16);//月
                    int d = Integer.parseInt(payload.substring(4, 6), 16);//日
                    int hour = Integer.parseInt(payload.substring(6, 8), 16);//时
                    int minute = Integer.parseInt(payload.substring(8, 10), 16);//分
                    int second = Integer.parseInt(payload.substring(10, 12), 16);//秒

                    // 到下一整分钟时重新读取系统时间
                    handler.sendEmptyMessageDelayed(0, (60 - second) * 1000);

                    tv_time.setText("" + y + "-" + String.format("%02d", m) + "-" + String.format("%02d", d) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute));
                    break;
            }
        }
    };

    /**
     * Message 0 re-requests the device time, and the reply schedules the next message 0. Read,
     * reply, wait and read again form a loop that only removeMessages in onDestroy stops. For
     * example, a reply at second 45 waits (60 - 45) * 1000 = 15000 ms.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    MessageEntity msg02 = new MessageEntity(BaseVolume.COMMAND_READ_NOW_TIME, "000000", NowDevice.getMac());
                    GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), msg02, null);
                    break;
            }
        }
    };



    /**
     * Decodes a reply into the given table in place and leaves entries with no data unchanged.
     */
    public void selectTimes(Intent intent, int[] timess) {
        String data = intent.getStringExtra("result_data");
        // Strips the same eight-character head and two-character tail as the time reply; what
        // remains is a run of four-hex-digit values.
        data = data.substring(8, data.length() - 2);
        String subs;
        for (int i = 0; i < data.length() / 4 && i < timess.length; i++) {
            // Each value is two bytes, low byte first, so the halves are swapped before parsing.
            // For example "E803" becomes "03E8", which is 1000. The loop stops at the shorter of
            // the data and the array, so extra data is ignored.
            subs = data.substring(i * 4 + 2, i * 4 + 4) + data.substring(i * 4, i * 4 + 2);
            timess[i] = Integer.parseInt(subs, 16);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. 123 replaces one edited entry at its position,
        // 321 reloads the whole table from the database, and any other code, including a cancel,
        // changes nothing.
        if (resultCode == 123) {
            CustomInfoCache cache = (CustomInfoCache) data.getSerializableExtra("cache");
            int position = data.getIntExtra("position", 0);
            customAdapter.UpDateItem(position, cache);
        } else if (resultCode == 321) {
            customInfoCaches = dbServer.findAll();
            customAdapter.InsertItem(customInfoCaches);
        }
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the outer tab indicator in line with a swipe and sets the page title; a position
     * outside 0 to 5 leaves the title unchanged.
     */
    @Override
    public void onPageSelected(int position) {
        tab_menu.setScrollPosition(position, 0, true);
        switch (position) {
            case 0:
                tv_title.setText(R.string.shezhi);
                break;
            case 1:
                tv_title.setText(R.string.Set_Inching);
                break;
            case 2:
                tv_title.setText(R.string.Set_Delay);
                break;
            case 3:
                tv_title.setText(R.string.Set_cle);
                break;
            case 4:
                tv_title.setText(R.string.Set_Scene);
                break;
            case 5:
                tv_title.setText(R.string.Set_Time);
                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void SaveNames(String[] NickNames) {
    }

    /**
     * Encodes every entry as four hex digits with the low byte first, the reverse of selectTimes.
     * For example 1000 gives "03e8" and then "e803". The frame is the address plus 64 digits,
     * passed through Utils.MathLengthAndSum and sent.
     */
    private void SaveTimes(String addr, int[] timess) {
        StringBuffer sb = new StringBuffer();
        for (int time : timess) {
            String s = String.format("%04x", time);
            // For a value above 0xFFFF, the format yields more than four digits, and only the
            // first four are used here.
            s = s.substring(2, 4) + s.substring(0, 2);
            sb.append(s);
        }
        String s = addr + sb.toString();
        s = Utils.MathLengthAndSum(s);
        MessageEntity msg = new MessageEntity(s, "000000", NowDevice.getMac());
        GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), msg, null);

    }


    //系统时间
    private Calendar now = Calendar.getInstance();


    /**
     * The picker cases only change the now Calendar and the labels; nothing is sent until
     * btn_update is pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ClickSave:
                SaveTimes("03", ClickTimes);
                break;
            case R.id.btn_DelaySave:
                SaveTimes("04", DelayTimes);
                break;
            case R.id.btn_CycleSave:
                SaveTimes("08", CycleTimes);
                break;
            case R.id.btn_NickNameSave:
                SaveNames(NickNames);
                break;
            case R.id.iv_setTimer:


                // The picker opens at the hour and minute held in now, in 24-hour mode, and on
                // confirm writes both back.
                TimePickerDialog timerPickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        now.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        now.set(Calendar.MINUTE, minute);
                        tv_timer.setText(String.format("%02d:%02d", hourOfDay, minute));

                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);

                timerPickerDialog.show();

                break;
            case R.id.iv_setDate:
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months start at zero, so the label adds one while now keeps
                        // the zero-based month.
                        now.set(year, month, dayOfMonth);
                        tv_date.setText(String.format("%d-%02d-%02d", year, (month + 1), dayOfMonth));
                    }
                }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
                break;

            case R.id.btn_update:

                // Reads the date and time from now, which holds the picker choices or the creation
                // time if none was chosen. Calendar.MONTH is zero-based, so one is added.
                int y = now.get(Calendar.YEAR);
                int m = now.get(Calendar.MONTH) + 1;
                int d = now.get(Calendar.DAY_OF_MONTH);

                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);

                tv_time.setText("" + y + "-" + String.format("%02d", m) + "-" + String.format("%02d", d) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute));
                StringBuffer sb = new StringBuffer();
                //02 年-2018 月 日 小时 分钟 末字节0
                sb.append("02");
                // Each field is one hex byte. For example the year 2018 plus 7 sends "07", and an
                // hour of 23 sends "17".
                sb.append(String.format("%02x", y - 2018));
                sb.append(String.format("%02x", m));
                sb.append(String.format("%02x", d));
                sb.append(String.format("%02x", hour));
                sb.append(String.format("%02x", minute));
                sb.append(String.format("%02x", 0));

                MessageEntity msg02 = new MessageEntity(Utils.MathLengthAndSum(sb.toString()), "000000", NowDevice.getMac());
                GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), msg02, null);

                break;

            case R.id.btn_setMod:
                String StatrMod = et_ModValue.getText().toString();

                // An empty field shows a toast, puts "1" into the field and sends nothing.
                if (StatrMod.isEmpty()) {
                    ToastMessage(getString(R.string.not_null));
                    et_ModValue.setText("1");
                    return;
                }

                int mod = Integer.parseInt(StatrMod);

                // Only 1 to 247 is sent; 0, negatives and anything from 248 up show a toast and
                // return.
                if (mod <= 0 || mod >= 248) {
                    ToastMessage(getString(R.string.input_0_247));
                    return;
                }
                StringBuffer modBuffer = new StringBuffer();
                modBuffer.append("05");
                // The value goes out as one hex byte after the "05" head; for example 16 becomes
                // "0510".
                modBuffer.append(String.format("%02x", mod));
                String sends = Utils.MathLengthAndSum(modBuffer.toString());
                MessageEntity msgSend05 = new MessageEntity(sends, "000000", NowDevice.getMac());
                GlinkAgent.getInstance().sendPipeData(NowDevice.getGDevice(), msgSend05, null);
                break;

            // Request code 321 here matches the result code checked in onActivityResult for
            // reloading the list.
            case R.id.btn_add:
                Intent intent_add = new Intent(SetValue06Activity.this, UpdateCustom06Activity.class);
                intent_add.putExtra("mac", NowDevice.getMac());
                startActivityForResult(intent_add, 321);
                break;
            case R.id.tvBack:
                finish();
                break;
        }
    }


    /**
     * Serves the six prebuilt views from views instead of inflating them; a page's View object is
     * added and removed as the pager needs it.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the same stored View each time, so page state such as entered text survives
            // while the activity lives.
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
            return view == object;
        }
    }




    /**
     * Opens the editor for one entry, passing its position so that the 123 result can replace that
     * row in the adapter.
     */
    CustomAdapter06.OnClickListener onClickListener = new CustomAdapter06.OnClickListener() {
        @Override
        public void OnClick(CustomInfoCache cache, int position) {
            Intent intent_Send = new Intent(SetValue06Activity.this, UpdateCustom06Activity.class);
            intent_Send.putExtra("cache", cache);
            intent_Send.putExtra("mac", NowDevice.getMac());
            intent_Send.putExtra("position", position);
            startActivityForResult(intent_Send, 123);
        }
    };


    /**
     * Asks for confirmation, then deletes the entry by database id and removes its row by list
     * position.
     */
    CustomAdapter06.OnLongClickListener onLongClickListener = new CustomAdapter06.OnLongClickListener() {

        @Override
        public void OnLongClick(final int id, final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SetValue06Activity.this);
            builder.setTitle(R.string.ts);
            builder.setMessage(R.string.sfsc);

            builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is removed from both the database and the adapter, so the list needs
                    // no reload.
                    dbServer.delete(id);
                    customAdapter.RemoveItem(position);
                    //记录 删除记录
                    int sp_position = sp.getInt("sp_position", 0);
                    // Keeps the saved index "sp_position" pointing at the same entry. An index
                    // after the deleted row moves down one, for example 3 becomes 2 when row 1
                    // goes. An index on the deleted row resets to 0, and an index before it is
                    // unchanged.
                    if (sp_position > position) {
                        editor.putInt("sp_position", sp_position - 1);
                        editor.commit();
                    } else if (sp_position == position) {
                        editor.putInt("sp_position", 0);
                        editor.commit();
                    }
                }
            });

            builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // dialog is assigned from builder.create() before show, so it refers to this
                    // dialog when the button is pressed.
                    SetValue06Activity.this.dialog.dismiss();

                }

            });

            dialog = builder.create();

            dialog.show();

        }

    };

    /**
     * Stops receiving replies for this closed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // Removes any pending minute re-read, which ends the time polling loop.
        handler.removeMessages(0);
    }
}
