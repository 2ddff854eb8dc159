/*
 * Lets a phone join a PC on the local network by typing a 6-digit or 9-character pairing code,
 * then mirrors the screen to that PC as an RTSP stream. Keypad taps fill a character list. Once
 * the list is full, setNums turns the code into the PC's address and a login key, opens a
 * SocketCLient, logs in and subscribes to the PC's stop events. Socket, broadcast and button
 * results all pass through one Handler, whose message codes drive the layout changes and start or
 * stop DisplayService. A push runs through the overlay permission check, a screen-capture result
 * in onActivityResult, and then a service start with an endpoint built from pcIp.
 */
package cn.cyronex.iat4.projection;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;

import cn.cyronex.iat4.R;
import cn.cyronex.iat4.databinding.ActivityProjectionBinding;
import cn.cyronex.iat4.projection.proto.ProjectionProto;
import cn.cyronex.iat4.projection.utils.ActivityFinishUtil;
import cn.cyronex.iat4.projection.utils.AndroidBug5497Workaround;
import cn.cyronex.iat4.projection.utils.ConnCallBack;
import cn.cyronex.iat4.projection.utils.FitStateUI;
import cn.cyronex.iat4.projection.utils.NetChangeCallBack;
import cn.cyronex.iat4.projection.utils.NetworkChangeReceiver;
import cn.cyronex.iat4.projection.utils.ProtoCallback;
import cn.cyronex.iat4.projection.utils.SocketCLient;
import cn.cyronex.iat4.projection.utils.TPCallBack;
import cn.cyronex.iat4.utils.ToastUtils;
import cn.cyronex.iat4.utils.UpdatInfoParser;
import cn.cyronex.iat4.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProjectionActivity extends AppCompatActivity implements View.OnClickListener {

    private ActivityProjectionBinding binding;
    /**
     * Characters typed so far, in order. setNums mirrors them into numTxts, and getIp treats the
     * first entry as the mask digit and the rest as the masked address.
     */
    private List<String> nums;
    /**
     * The nine code boxes in display order; the last three are only visible in 9-character mode.
     */
    private TextView []numTxts;
    /**
     * Request code for the screen-capture intent from DisplayService. onActivityResult accepts it
     * with any result code as long as data is non-null, while REQUEST_CODE_RECORD also needs
     * RESULT_OK.
     */
    private final int REQUEST_CODE_STREAM = 179;
    private final int REQUEST_CODE_RECORD = 180;
    /**
     * Returned from the overlay settings screen; onActivityResult re-checks the permission itself
     * instead of reading the result code.
     */
    private final int REQUEST_OVERLAY_PERMISSION = 181;
    /**
     * Location permission, checked before the Wi-Fi name is read and shown.
     */
    private final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * PC address derived by getIp from the typed code. It is used both for the socket and for the
     * RTSP endpoint, so it must be set before either.
     */
    private String pcIp;
    private SocketCLient cLient;
    private Animation animation,animation2;
    /**
     * The whole code as typed, sent as the login key once the socket connects.
     */
    private String key;
    private String account,nickName;
    /**
     * Created during activity construction, so it runs on the main looper. UI changes triggered by
     * socket and broadcast callbacks are queued here. Codes: 1 login succeeded, -1 connect or
     * login failed, 2 begin a push, -2 push failed, 3 the PC stopped the push, -3 stop the local
     * push.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Login accepted: the spinner stops and the connected panel replaces the connecting
            // one.
            if (msg.what == 1){
                ToastUtils.showShortToast(getString(R.string.conn_success),ProjectionActivity.this);
                animation.cancel();
                binding.conedLayout.setVisibility(View.VISIBLE);
                binding.conLayout.setVisibility(View.GONE);
            }
            // Connect or login failed: the spinner gives way to the failure image and text, and
            // the user stays on the connecting panel.
            if (msg.what == -1){
                binding.coning.setVisibility(View.GONE);
                binding.conImg.clearAnimation();
                binding.conImg.setVisibility(View.GONE);
                binding.conImg2.setVisibility(View.VISIBLE);
                binding.conFailed.setVisibility(View.VISIBLE);
            }
            // On Android M and up without overlay permission, the user is first sent to the
            // overlay settings screen, and the flow resumes in onActivityResult. Otherwise the
            // screen-capture request is launched directly, and its result also arrives in
            // onActivityResult.
            if (msg.what == 2){
                animation2 = AnimationUtils.loadAnimation(ProjectionActivity.this, R.anim.scale);
                binding.startImg.startAnimation(animation2);
                binding.rtspTv.setText(getString(R.string.pushing));
                binding.pcIcon.setImageResource(R.drawable.rtsping);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  && !Settings.canDrawOverlays(ProjectionActivity.this)) {
                    new AlertDialog.Builder(ProjectionActivity.this)
                            .setTitle(getString(R.string.per_apply))
                            .setMessage(getString(R.string.tips1))
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ProjectionActivity.this.getPackageName()));
                                            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
                                        }
                                    }).show();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivityForResult(DisplayService.Companion.sendIntent(), REQUEST_CODE_STREAM);
                }
            }
            // Push failed: the push button returns to its idle look and the service is stopped.
            if (msg.what == -2){
                if (animation2 != null)
                    animation2.cancel();
                binding.rtspTv.setText(getString(R.string.tips2));
                binding.pcIcon.setImageResource(R.drawable.pc_icon);
                ToastUtils.showShortToast(getString(R.string.push_fail),ProjectionActivity.this);
                stopService(new Intent(ProjectionActivity.this, DisplayService.class));
            }
            // The PC reported the push stopped; only the icon and text change here.
            if (msg.what == 3){
                if (animation2 != null)
                    animation2.cancel();
                binding.pcIcon.setImageResource(R.drawable.rtsp_close);
                binding.rtspTv.setText(getString(R.string.close_push2));
            }
            // The toast, notification cancel and service stop run only while the service reports
            // streaming. The button reset always happens, so sending -3 with nothing streaming
            // just resets the button.
            if (msg.what == -3){
                if (animation2 != null)
                    animation2.cancel();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DisplayService.Companion.isStreaming() ){
                    ToastUtils.showShortToast(getString(R.string.close_push),ProjectionActivity.this);
                    stopNotification();
                    stopService(new Intent(ProjectionActivity.this, DisplayService.class));
                }
                binding.pcIcon.setImageResource(R.drawable.pc_icon);
                binding.rtspTv.setText(getString(R.string.tips2));
            }
        }
    };

    /**
     * Reads the login identity from the launching intent. When the nickname is empty by
     * Utils.isNoEmpty, it falls back to the account, so the Login message carries the account as
     * its nickname.
     */
    private void initData(){
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        nickName = intent.getStringExtra("nickname");
        if (!Utils.isNoEmpty(nickName)){
            nickName = account;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; it only reads the intent and touches no views.
        initData();
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        FitStateUI.setImmersionStateMode(this);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_projection);
        ActivityFinishUtil.addActivity(this);
        AndroidBug5497Workaround.assistActivity(this);
        getSupportActionBar().hide();
        initBar();
        ActivityFinishUtil.finishOtherAllActivity(this);
        registNetStatusReceiver();
        setMargin(getStatusBarHeight());
        initView();
        // initNotification and stopNotification do nothing while this is null, so it has to be set
        // before any push starts.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        initDisplayService();
        // Listens for the app's "location.reportsucc" broadcast. Its code decides whether the push
        // is only shown as stopped or is fully torn down.
        locationReceiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("location.reportsucc");
        registerReceiver(locationReceiver, filter);
        // Without location permission the SSID is not read yet. The dialog requests it with
        // request code 1, and onRequestPermissionsResult fills in both Wi-Fi labels once it is
        // granted.
        if (!(hasPermissions(this,PERMISSIONS))) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.per_apply))
                    .setMessage(getString(R.string.wifi_tips))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(
                                            ProjectionActivity.this,
                                            PERMISSIONS,
                                            1
                                    );
                                }
                            }).show();
        }else{
            binding.wifiName.setText(getConnectWifiSsid());
            binding.wifiName2.setText(getConnectWifiSsid());
        }
        // When the activity is recreated while the service is already streaming, this restores the
        // connected panel with the push shown as active.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DisplayService.Companion.isStreaming()){
            binding.conedLayout.setVisibility(View.VISIBLE);
            binding.conLayout.setVisibility(View.GONE);
            binding.pcIcon.setImageResource(R.drawable.rtsp_close);
            binding.rtspTv.setText(getString(R.string.close_push2));
        }
    }

    private NetworkChangeReceiver receiver;
    private NetChangeCallBack changeCallBack;
    private LocationReceiver locationReceiver;
    private NotificationManager notificationManager;
    private UpdatInfoParser updatInfoParser;
    private Dialog dialog,ddialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which matches the single entry in PERMISSIONS.
        if (requestCode == 1) {
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                binding.wifiName.setText(getConnectWifiSsid());
                binding.wifiName2.setText(getConnectWifiSsid());
            }else{
                ToastUtils.showShortToast(getString(R.string.no_location),ProjectionActivity.this);
            }
        }
    }

    /*
   * 检查权限
   * */
    private boolean hasPermissions(Context context, String... permissions) {
        // Below Android M there are no runtime permissions, so the method returns true; a null
        // context or null array also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private String getConnectWifiSsid() {
        // On API 27 only, the SSID is taken from the active network's extra info, and the
        // WifiManager path is used if there is no active network or that info is null.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            ConnectivityManager connManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getExtraInfo()!=null){
                    return networkInfo.getExtraInfo().replace("\"","");
                }
            }
        }
        // WifiManager reports the SSID wrapped in double quotes, which the replace strips.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        return ssid.replace("\"","");
    }

    /**
     * Maps the nine boxes in display order and routes both keypads (the n6 set for decimal, the n9
     * set with hex letters) and the panel buttons to onClick.
     */
    private void initView(){
        nums = new ArrayList<>();
        numTxts = new TextView[9];
        numTxts[0] = binding.num1;
        numTxts[1] = binding.num2;
        numTxts[2] = binding.num3;
        numTxts[3] = binding.num4;
        numTxts[4] = binding.num5;
        numTxts[5] = binding.num6;
        numTxts[6] = binding.num7;
        numTxts[7] = binding.num8;
        numTxts[8] = binding.num9;
        binding.wifiSet.setOnClickListener(this);
        binding.wifiSet2.setOnClickListener(this);
        binding.n60.setOnClickListener(this);
        binding.n61.setOnClickListener(this);
        binding.n62.setOnClickListener(this);
        binding.n63.setOnClickListener(this);
        binding.n64.setOnClickListener(this);
        binding.n65.setOnClickListener(this);
        binding.n66.setOnClickListener(this);
        binding.n67.setOnClickListener(this);
        binding.n68.setOnClickListener(this);
        binding.n69.setOnClickListener(this);
        binding.del6.setOnClickListener(this);
        binding.n9a.setOnClickListener(this);
        binding.n9b.setOnClickListener(this);
        binding.n9c.setOnClickListener(this);
        binding.n9d.setOnClickListener(this);
        binding.n9e.setOnClickListener(this);
        binding.n9f.setOnClickListener(this);
        binding.n90.setOnClickListener(this);
        binding.n91.setOnClickListener(this);
        binding.n92.setOnClickListener(this);
        binding.n93.setOnClickListener(this);
        binding.n94.setOnClickListener(this);
        binding.n95.setOnClickListener(this);
        binding.n96.setOnClickListener(this);
        binding.n97.setOnClickListener(this);
        binding.n98.setOnClickListener(this);
        binding.n99.setOnClickListener(this);
        binding.del9.setOnClickListener(this);
        binding.cancel.setOnClickListener(this);
        binding.help.setOnClickListener(this);
        binding.set.setOnClickListener(this);
        binding.cancel2.setOnClickListener(this);
        binding.rtspStart.setOnClickListener(this);
        // The spinner starts here, setNums restarts it for each new attempt, and handler code 1
        // cancels it.
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate_ani);
        binding.conImg.startAnimation(animation);
        // Checked selects 9-character hex mode. Turning it off clears the typed code, so a partial
        // hex entry cannot be finished as a 6-digit one; turning it on keeps what was typed.
        binding.toolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    binding.layout6.setVisibility(View.GONE);
                    binding.layout9.setVisibility(View.VISIBLE);
                    binding.num7Layout.setVisibility(View.VISIBLE);
                    binding.num8Layout.setVisibility(View.VISIBLE);
                    binding.num9Layout.setVisibility(View.VISIBLE);
                }else{
                    nums.clear();
                    setNums();
                    binding.layout6.setVisibility(View.VISIBLE);
                    binding.layout9.setVisibility(View.GONE);
                    binding.num7Layout.setVisibility(View.GONE);
                    binding.num8Layout.setVisibility(View.GONE);
                    binding.num9Layout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both keypads share cases, so the same digit always appends the same character; the
        // letters A to F exist only on the 9-key pad.
        switch (v.getId()){
            case R.id.n60:
            case R.id.n90:{
                nums.add("0");
                setNums();
            }break;
            case R.id.n61:
            case R.id.n91:{
                nums.add("1");
                setNums();
            }break;
            case R.id.n62:
            case R.id.n92:{
                nums.add("2");
                setNums();
            }break;
            case R.id.n63:
            case R.id.n93:{
                nums.add("3");
                setNums();
            }break;
            case R.id.n64:
            case R.id.n94:{
                nums.add("4");
                setNums();
            }break;
            case R.id.n65:
            case R.id.n95:{
                nums.add("5");
                setNums();
            }break;
            case R.id.n66:
            case R.id.n96:{
                nums.add("6");
                setNums();
            }break;
            case R.id.n67:
            case R.id.n97:{
                nums.add("7");
                setNums();
            }break;
            case R.id.n68:
            case R.id.n98:{
                nums.add("8");
                setNums();
            }break;
            case R.id.n69:
            case R.id.n99:{
                nums.add("9");
                setNums();
            }break;
            // Ignored when nothing has been typed.
            case R.id.del9:
            case R.id.del6:{
                if (nums.size()> 0){
                    nums.remove(nums.size()-1);
                    setNums();
                }
            }break;
            case R.id.n9a:{
                nums.add("A");
                setNums();
            }break;
            case R.id.n9b:{
                nums.add("B");
                setNums();
            }break;
            case R.id.n9c:{
                nums.add("C");
                setNums();
            }break;
            case R.id.n9d:{
                nums.add("D");
                setNums();
            }break;
            case R.id.n9e:{
                nums.add("E");
                setNums();
            }break;
            case R.id.n9f:{
                nums.add("F");
                setNums();
            }break;
            // Stops any push, hides both connection panels, closes the socket and returns to the
            // Wi-Fi panel. Message -3 is only queued, so its button reset runs after this block.
            case R.id.cancel:
            case R.id.cancel2:{
                handler.sendEmptyMessage(-3);
                binding.conLayout.setVisibility(View.GONE);
                binding.conedLayout.setVisibility(View.GONE);
                if (cLient != null)
                    cLient.onDestory();
                binding.wifiLayout.setVisibility(View.VISIBLE);
            }break;
            // Toggles the push according to the service's streaming state. Below Lollipop the
            // button does nothing.
            case R.id.rtsp_start:{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if (!DisplayService.Companion.isStreaming()) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(-3);
                    }
                }
            }break;
            case R.id.wifi_set:
            case R.id.wifi_set2:{
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }break;
            case R.id.help:{
                startActivity(new Intent(this,HelpActivity.class));
            }break;
        }
    }

    /**
     * Redraws all nine boxes from nums. Once the code reaches full length (6 when the switch is
     * off, 9 when on), it starts a connection attempt immediately. The attempt resets the
     * connecting panel, derives pcIp and key, connects, and on success sends a Login with account,
     * nickName and key. A reply code of 0 maps to handler code 1; any other code, an error or a
     * failed connect maps to -1.
     */
    private void setNums(){
        for (int i = 0;i < numTxts.length;i++){
            if (nums.size() > i){
                numTxts[i].setText(""+ nums.get(i));
            }else{
                numTxts[i].setText("");
            }
        }

        if (!binding.toolSwitch.isChecked()){
            if (nums.size() < 6){
                return;
            }
        }else{
            if (nums.size() < 9){
                return;
            }
        }
        binding.cancel.setText(getString(R.string.cancel));
        binding.coning.setText(getString(R.string.conning));
        binding.wifiLayout.setVisibility(View.GONE);
        binding.conLayout.setVisibility(View.VISIBLE);
        binding.conFailed.setVisibility(View.GONE);
        binding.conImg2.setVisibility(View.GONE);
        binding.conImg.setVisibility(View.VISIBLE);
        binding.coning.setVisibility(View.VISIBLE);
        binding.conImg.startAnimation(animation);
        // getIp must run first, because the socket is built from pcIp and the login callback reads
        // key.
        getIp();
        cLient = new SocketCLient(pcIp);
        try {
            cLient.connect(new ConnCallBack() {
                @Override
                public void onConSuccess() {
                    ProjectionProto.Login.Builder builder = ProjectionProto.Login.newBuilder();
                    builder.setPhone(account);
                    builder.setNickname(nickName);
                    builder.setKey(key);
                    ProjectionProto.Login login = builder.build();
                    // Event 801001 carries the login request; its LoginRes reply is decoded by
                    // ProtoCallback before onData sees it.
                    cLient.emit(801001, login.toByteArray(), null, new ProtoCallback(ProjectionProto.LoginRes.class, new TPCallBack<ProjectionProto.LoginRes>() {
                        @Override
                        public void onData(ProjectionProto.LoginRes loginRes, byte[] bytes, File file) {
                            if (loginRes.getCode() == 0){
                                handler.sendEmptyMessage(1);
                            }else{
                                handler.sendEmptyMessage(-1);
                            }
                        }

                        @Override
                        public void oError(int code) {
                            handler.sendEmptyMessage(-1);
                        }
                    }));
                }

                @Override
                public void onFaile() {
                    handler.sendEmptyMessage(-1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // PC-sent events: 801005 only marks the push as stopped (code 3), while 801007 tears down
        // the local push (code -3).
        cLient.on(801005, new ProtoCallback(ProjectionProto.EmptyMessage.class, new TPCallBack<ProjectionProto.EmptyMessage>() {
            @Override
            public void onData(ProjectionProto.EmptyMessage res,  byte[] bytes, File file) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void oError(int code) {

            }
        }));
        cLient.on(801007, new ProtoCallback(ProjectionProto.EmptyMessage.class, new TPCallBack<ProjectionProto.EmptyMessage>() {
            @Override
            public void onData(ProjectionProto.EmptyMessage res, byte[] bytes, File file) {
                handler.sendEmptyMessage(-3);
            }

            @Override
            public void oError(int code) {

            }
        }));
        // The code is cleared once the attempt starts, so this nested setNums call only blanks the
        // boxes and returns early, because the size is now 0.
        nums.clear();
        setNums();
    }

    /**
     * The first character is a mask digit repeated into every 4-bit slot. XORing it with the
     * remaining characters recovers the address, and key is the whole code.
     */
    private void getIp(){
        if (nums.size() == 6){
            StringBuffer buffer = new StringBuffer();
            for (int i = 1;i<nums.size();i++){
                buffer.append(nums.get(i).toString().trim());
            }
            String n = buffer.toString();
            int firstNum = Integer.parseInt(nums.get(0));
            // Builds the mask digit in all four nibbles of 16 bits. For example, 3 becomes 0x3333
            // = 13107.
            int sp = firstNum << 12;
            int sp1 = firstNum << 8;
            int sp2 = firstNum << 4;
            sp = sp | firstNum | sp1 | sp2;
            // Worked example with code 3 1 2 3 4 5: 13107 XOR 12345 = 778.
            int buildIp = sp ^ Integer.parseInt(n.trim());
            pcIp = int2Ip(buildIp);
            // The first two octets come from the setting "lan_prefix" (the classroom LAN, "192.168" by default).
            pcIp = new StringBuilder(pcIp).replace(0,3,getSharedPreferences("settings", MODE_PRIVATE).getString("lan_prefix", "192.168")).toString();
        }else{
            StringBuffer buffer = new StringBuffer();
            for (int i = 1;i<nums.size();i++){
                buffer.append(nums.get(i).toString().trim());
            }
            String n = buffer.toString();
            // In 9-character mode every character is hex; the mask digit is copied into all eight
            // nibbles of 32 bits.
            long firstNum = Long.parseLong(nums.get(0),16);
            long long1 = firstNum << 28;
            long long2 = firstNum << 24;
            long long3 = firstNum << 20;
            long long4 = firstNum << 16;
            long long5 = firstNum << 12;
            long long6 = firstNum << 8;
            long long7 = firstNum << 4;
            long long8 = long1 | long2 | long3 | long4 | long5 | long6 | long7 | firstNum;
            // For example, with code 1 D1B91014: 0x11111111 XOR 0xD1B91014 = 0xC0A80105, and
            // longToIP turns that into 192.168.1.5.
            long buildIp = long8 ^ Long.parseLong(n,16);
            pcIp = longToIP(buildIp);
        }
        // The key is every typed character concatenated, mask digit included, for example
        // "312345".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0;i<nums.size();i++){
            buffer.append(nums.get(i).toString().trim());
        }
        key = buffer.toString();
    }

    /**
     * Expects a value of at most 32 bits, as getIp produces from eight hex digits. The shift gives
     * the top octet, and the masks isolate the other three, so 0xC0A80105 becomes 192.168.1.5.
     */
    public static String longToIP(long longIp){
        StringBuffer sb = new StringBuffer("");
        sb.append(String.valueOf((longIp >>24)));
        sb.append(".");
        sb.append(String.valueOf((longIp & 0x00FFFFFF) >> 16));
        sb.append(".");
        sb.append(String.valueOf((longIp & 0x0000FFFF) >> 8));
        sb.append(".");
        sb.append(String.valueOf((longIp & 0x000000FF)));
        return sb.toString();
    }

    /**
     * Emits octets from the highest byte down, masking each to 0..255, with dots between them; 778
     * gives 0.0.3.10.
     */
    private String int2Ip(int i) {
        StringBuilder sb = new StringBuilder();
        for (int j = 3; j >= 0; j--) {
            int num = (i >> (8 * j)) & 0xff;
            if (j == 0) {
                sb.append(num);
            } else {
                sb.append(num + ".");
            }
        }
        return sb.toString();
    }


    /**
     * Looks up the platform's status bar height dimension in pixels; setMargin uses it to push
     * topLayout below the transparent bar.
     */
    private int getStatusBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Hands this activity to DisplayService before the push flow calls sendIntent or setData on
     * it.
     */
    private void initDisplayService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            DisplayService.Companion.init(this);
        }
    }

    /**
     * Posts the streaming notice under id 12345, the same id that stopNotification cancels.
     */
    private void initNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.notification_anim)
                .setContentTitle("Streaming")
                .setContentText("Display mode stream")
                .setTicker("Stream in progress");

        builder.setAutoCancel(true);
        if (notificationManager != null) {
            notificationManager.notify(12345, builder.build());
        }
    }

    private void stopNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(12345);
        }
    }

    /**
     * The cast requires topLayout to sit in a RelativeLayout. Only the top margin is set, so the
     * other margins become 0.
     */
    private void setMargin(int statusBarHeight){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.topLayout.getLayoutParams();
        params.setMargins(0,statusBarHeight, 0, 0);
        binding.topLayout.setLayoutParams(params);
    }

    /**
     * Makes the status bar transparent and lets content draw under it, which is why onCreate
     * offsets topLayout with setMargin.
     */
    private void initBar(){
        Window window = this.getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){//5.0及以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // setSystemUiVisibility replaces rather than adds, so after this call only light
        // status-bar icons and the fullscreen layout flag remain.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);//设置状态栏字体黑色
    }

    /**
     * On connectivity changes reported by NetworkChangeReceiver, this switches between the Wi-Fi
     * and mobile panels. On Wi-Fi while streaming, it shows the connection panel as already
     * connected, with the cancel button relabelled to close the connection.
     */
    private void registNetStatusReceiver() {
        changeCallBack = new NetChangeCallBack() {
            @Override
            public void wifi() {
                binding.mobLayout.setVisibility(View.GONE);
                binding.wifiLayout.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DisplayService.Companion != null && DisplayService.Companion.isStreaming()) {
                    binding.conLayout.setVisibility(View.VISIBLE);
                    binding.wifiLayout.setVisibility(View.GONE);
                    binding.cancel.setText(getString(R.string.close_conn));
                    binding.coning.setText(getString(R.string.conn_success));
                    animation.cancel();
                }
            }

            @Override
            public void mob() {
                binding.mobLayout.setVisibility(View.VISIBLE);
                binding.wifiLayout.setVisibility(View.GONE);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver(changeCallBack);
        registerReceiver(receiver, filter);
    }

    /**
     * Second half of the push flow started by handler code 2: overlay settings come back here
     * first, then the screen-capture result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With overlay permission now granted, the screen-capture request follows. Without
                // it the push is abandoned and the service is stopped.
                if (Settings.canDrawOverlays(this)) {
                    startActivityForResult(DisplayService.Companion.sendIntent(), REQUEST_CODE_STREAM);
                }else{
                    ToastUtils.showShortToast(getString(R.string.no_xuanfu),this);
                    stopService(new Intent(this, DisplayService.class));
                }
            }
            // Overlay results never reach the capture handling below.
            return;
        }
        // Java precedence groups this as STREAM or (RECORD and RESULT_OK), both requiring non-null
        // data. Every other result, including a cancelled capture without data, ends in the
        // failure toast and service stop.
        if (data != null && (requestCode == REQUEST_CODE_STREAM || requestCode == REQUEST_CODE_RECORD && resultCode == RESULT_OK)) {
            initNotification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // Passes the capture result to the service before startService, so the service can
                // find it when it starts.
                DisplayService.Companion.setData(resultCode, data);
            }
            Intent intent = new Intent(this, DisplayService.class);
            // The stream target is the PC resolved from the pairing code, on port 5000.
            intent.putExtra("endpoint", "rtsp://" + pcIp + ":5000/123");
            startService(intent);
        }else{
            ToastUtils.showShortToast(getString(R.string.no_push),this);
            stopService(new Intent(this, DisplayService.class));
        }
    }

    /**
     * Unregisters both receivers that onCreate registered; each has to be unregistered exactly
     * once.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(locationReceiver);
        unregisterReceiver(receiver);
        super.onDestroy();
        ActivityFinishUtil.removeActivity(this);
    }

    /**
     * A "succ" code shows the push as stopped after 2.5 seconds through handler code 3. Any other
     * code shows the close toast and resets the push UI here, in the same way as -3.
     */
    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location.reportsucc")){
                if (intent.getStringExtra("code").equals("succ")){
                    handler.sendEmptyMessageDelayed(3,2500);

                }else{
                    ToastUtils.showShortToast(getString(R.string.close_push),ProjectionActivity.this);
                    if (animation2 != null)
                        animation2.cancel();
                    // The service and notification are stopped while the push they belong to runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DisplayService.Companion.isStreaming() ){
                        stopNotification();
                        stopService(new Intent(ProjectionActivity.this, DisplayService.class));
                    }
                    binding.pcIcon.setImageResource(R.drawable.pc_icon);
                    binding.rtspTv.setText(getString(R.string.tips2));
                }
            }
        }
    }
}
