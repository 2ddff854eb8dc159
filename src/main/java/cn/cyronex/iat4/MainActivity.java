/*
 * Hosts a hybrid app inside a BridgeWebView and gives its page native features through named
 * bridge handlers: QR scanning, file and media picking, push-to-talk recording, document download
 * and preview, location, live stream playback, screen casting through DisplayService, and updates
 * of both the web bundle and the APK. onCreate sets up the window and WebView, registers the
 * handlers, then showYSDialog picks the first page to load. Callbacks from the page
 * (uploadMessageAboveL, function, locationBack) are kept in fields and answered later from
 * permission or activity results. Background callbacks report back through numbered MyHandler
 * messages.
 */
package cn.cyronex.iat4;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.cyronex.iat4.projection.DisplayService;
import cn.cyronex.iat4.projection.ProjectionActivity;
import cn.cyronex.iat4.utils.AppManager;
import cn.cyronex.iat4.utils.BaseDialogInterface;
import cn.cyronex.iat4.utils.FreeLayout;
import cn.cyronex.iat4.utils.GlideEngine;
import cn.cyronex.iat4.utils.InfoBean;
import cn.cyronex.iat4.utils.LocationUtils;
import cn.cyronex.iat4.utils.MyHttpUtils;
import cn.cyronex.iat4.utils.NetWorkUtils;
import cn.cyronex.iat4.utils.NetworkChangeReceiver;
import cn.cyronex.iat4.utils.PushBean;
import cn.cyronex.iat4.utils.PushBean2;
import cn.cyronex.iat4.utils.ScreenStatusReceiver;
import cn.cyronex.iat4.utils.SoftKeyBoardListener;
import cn.cyronex.iat4.utils.ToastUtils;
import cn.cyronex.iat4.utils.UpdatInfoParser;
import cn.cyronex.iat4.utils.Utils;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.utils.file.FileUtils;
import com.maple.recorder.recording.AudioChunk;
import com.maple.recorder.recording.AudioRecordConfig;
import com.maple.recorder.recording.MsRecorder;
import com.maple.recorder.recording.PullTransport;
import com.maple.recorder.recording.Recorder;
import com.qingyc.qlocationlib.QLocationFetcher;
import com.qingyc.qlogger.QLogger;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes for the screen-capture consent activity and the overlay settings screen.
     * onActivityResult treats STREAM and RECORD alike, starting DisplayService on consent, and
     * routes OVERLAY to the overlay and microphone re-check.
     */
    private final int REQUEST_CODE_STREAM = 179;
    private final int REQUEST_CODE_RECORD = 180;
    private final int REQUEST_OVERLAY_PERMISSION = 181;
    /**
     * Built anew on each press in startRecordAudio, writing tmp.wav under tmpPath. It is stopped
     * by the touch handler or by switchTimer.onFinish, after which recordAudioSuccess hands the
     * file to the page or discards it.
     */
    private Recorder recorder;
    private TextView cancelBtn;
    /**
     * Views inside the download dialog. They stay null until loadDialog first inflates it, so
     * callers set fileName text only after calling loadDialog.
     */
    private TextView fileName;
    private TextView tpro;
    private ProgressBar dpro;
    /**
     * Callback of the latest scan request. onActivityResult with request code 1 answers it with
     * the scanned text; an empty result leaves it unanswered.
     */
    private CallBackFunction function;
    /**
     * Swapped for a new instance by initwebview when its render process dies. Handlers and
     * lifecycle methods read this field, so they act on whichever instance is current.
     */
    BridgeWebView webview;
    private static final int CHOOSE_FILE = 150;
    private ValueCallback<Uri> uploadMessage;//定义的一个ValueCallback
    /**
     * Set by onShowFileChooser. Every path that ends a pick, cancels the recorder or ends a lesson
     * calls onReceiveValue once and then clears the field, because the WebView accepts only one
     * answer per chooser.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;//定义的一个 uploadMessageAboveL
    /**
     * Main-thread handler for results posted by download, update, timeout and audio-panel code;
     * its message codes are listed on MyHandler.
     */
    private MyHandler handler2;
    private Handler mHandler;
    public static MainActivity inst;
    private LinearLayout loadFail;
    private ProgressBar proLoad;
    RelativeLayout bg;
    private LinearLayout wvLayout;
    /**
     * Pixel height of the system status bar, read once in onCreate. It pads the top of stream
     * layouts 1 and 2, and getHeaderHeight uses it to scale header heights.
     */
    private int statusBarHeight;
    /**
     * Request code for the microphone permission needed by the page's own media request; a grant
     * reloads the page so the request is made again and can now be granted.
     */
    private final static int REQUEST_RECORD_AUDIO_PERMISSION = 100;
    /**
     * Request code used when casting needs the microphone; onRequestPermissionsResult re-checks
     * the permission and, if held, goes on to the screen-capture consent intent.
     */
    private final static int REQUEST_CODE_PERMISSION_AUDIO = 157;
    private IatApplication iApp;
    private String rtspUrl;
    private FrameLayout flVideoContainer;
    /**
     * Request codes for the app-details settings screen opened after a permission was denied with
     * no rationale. On return onActivityResult asks again for write, audio or camera respectively.
     */
    private static final int NOT_NOTICE1 = 11;
    private static final int NOT_NOTICE2 = 21;
    private static final int NOT_NOTICE3 = 31;
    /**
     * Remembers which request code failed, so a retry from the dialog or from settings reuses it
     * and the result lands in the same onRequestPermissionsResult branch.
     */
    private int retryRequestCode;
    /**
     * Callback of the latest getLocation bridge call. Location paths answer it with
     * "longitude,latitude" or with an empty string when there is no fix, no provider or no
     * consent.
     */
    private CallBackFunction locationBack;
    private TXCloudVideoView surfaceView;
    private TXCloudVideoView surfaceView2;
    private TXCloudVideoView surfaceView3;
    private ImageView guanbi;
    private ImageView guanbi2;
    private ImageView guanbi3;
    private ImageView shouqi;
    private ImageView shouqi2;
    private ImageView zuidahua;
    private ImageView zuidahua2;
    private ImageView zuidahua3;
    private ImageView shuaxin;
    private ImageView shuaxin2;
    private ImageView shuaxin3;
    /**
     * Time of the last full-screen video enter or exit; showBack ignores calls made within 1500 ms
     * of it.
     */
    private long lastTime;
    /**
     * The one player shared by all three stream layouts. setPlayerView moves its output between
     * surfaceView, surfaceView2 and surfaceView3 as layouts are switched.
     */
    public static TXLivePlayer mLivePlayer;
    private ProgressBar pr1;
    private ProgressBar pr2;
    private ProgressBar pr3;
    private RelativeLayout zhiboLayout1;
    private RelativeLayout zhiboLayout2;
    private FreeLayout zhiboLayout3;
    private LocationManager locationManager;
    /**
     * The "ys" preferences file, opened in showYSDialog. It holds the consent flag ysapply, the
     * remembered page version and curUrl, the saved info string and the page's ls string.
     */
    private SharedPreferences msp;
    /**
     * Set when Utils.openGPS is called for a location request; onResume resets it to false.
     */
    private boolean loflag;
    private Dialog qdialog;
    /**
     * Stream address given by startLive. Restarts from play events, the shuaxin buttons and the
     * zuidahua handoff to VideoActivity all reuse it.
     */
    private String rtspPath;
    private NotificationManager notificationManager;
    private ImageView backImg;
    private Dialog tdialog;
    private SharedPreferences.Editor editor;
    private LinearLayout upLayout;
    private ProgressBar upPro;
    private TextView upTv;
    /**
     * Whether the finished recording should be delivered. It is false for a press shorter than one
     * second or a release outside the button, and recordAudioSuccess then answers with an empty
     * array.
     */
    private boolean up;
    /**
     * tmp holds downloads and recordings and is emptied by clearCache. tmp2 holds the downloaded
     * APK and is deleted in onDestroy.
     */
    private String tmpPath;
    private String tmpPath2;
    private Dialog updateDialog;
    private UpdatInfoParser updatInfoParser;
    /**
     * True while a document or file download runs. openDocument and downLoad refuse a second
     * request with a toast until success, failure or close resets it.
     */
    private boolean downing;
    /**
     * URL of the last finished page. onKeyDown steps WebView history natively only when it is not
     * a file URL.
     */
    private String curUrl;
    /**
     * Lets the push payload in the launch intent reach the page at most once, after the first page
     * that finishes loading with such a payload present.
     */
    private boolean once;
    /**
     * Time of the previous finishApp call. A second call within 1500 ms finishes the activity;
     * otherwise it becomes the new reference time.
     */
    private long firTime;
    /**
     * Set when a document viewer is opened. onResume sends the elapsed whole seconds to the page
     * as scanTime and resets it to 0.
     */
    private long sTime;
    /**
     * Credentials passed to MiPushClient.registerPush in initXiaoM, together with APP_KEY.
     */
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";

    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    /**
     * OkHttp call of the running download, captured from onProgress so the dialog's cancel button
     * can abort it.
     */
    private Call call;
    /**
     * Broadcast receivers registered in onCreate and unregistered in onDestroy.
     */
    private ScreenStatusReceiver mScreenStatusReceiver;
    private NetworkChangeReceiver receiver;
    private LocationReceiver locationReceiver;


    /**
     * Receives the location.reportsucc broadcast. When its code extra is anything but succ, it
     * shows the stop toast, clears the cast notification, stops DisplayService if it is streaming,
     * and tells the page through its onStopScreen handler.
     */
    public class LocationReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location.reportsucc")) {
                if (!intent.getStringExtra("code").equals("succ")) {
                    ToastUtils.showShortToast(getString(R.string.stop_rtsp));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (DisplayService.Companion.isStreaming()) {
                            stopNotification();
                            stopService(new Intent(MainActivity.this, DisplayService.class));
                        }
                    }
                    webview.callHandler("onStopScreen", "back", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            }
        }
    }


    /**
     * Sets up a transparent, cutout-aware window, builds the WebView in code, wires its clients
     * and bridge handlers, prepares the stream player and the 60-second recording timer, and ends
     * with showYSDialog, which loads the first page. The WebView is added to wvLayout before its
     * layout params are read, because addView is what gives it params to change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // With LAYOUT_FULLSCREEN and a transparent bar the content draws under the status bar;
            // statusBarHeight later pads the stream layouts to make room for it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //设置状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //设置去掉黑色区域横屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            // ORs in the light-status-bar flag and keeps the layout flags set above, so the status
            // icons are drawn dark over the transparent bar.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        setContentView(R.layout.activity_main);
        this.getSupportActionBar().hide();
        inst = this;
        once = true;
        iApp = (IatApplication) getApplication();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The receiver listens only for location.reportsucc. It is registered here and
        // unregistered in onDestroy, so it only acts while this activity exists.
        locationReceiver = new LocationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("location.reportsucc");
        statusBarHeight = getStatusBarHeight();
        registerReceiver(locationReceiver, filter);
        handler2 = new MyHandler(this);
        // Both working folders are created at start, since downloads, recordings and the APK are
        // written straight into them without creating parents.
        tmpPath = Utils.getDataPath(this) + "/tmp";
        tmpPath2 = Utils.getDataPath(this) + "/tmp2";
        Utils.makeDir(tmpPath);
        Utils.makeDir(tmpPath2);
        mHandler = new Handler();
        // Built in code with the application context rather than taken from the layout;
        // initwebview repeats this construction when the render process dies.
        webview = new BridgeWebView(getApplicationContext());
        loadFail = findViewById(R.id.load_fail);
        proLoad = findViewById(R.id.pro_load);
        voiceBtn = findViewById(R.id.voice_btn);
        mChatPopup = findViewById(R.id.rcChat_popup);
        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        shanghua2 = findViewById(R.id.shanghua2);
        luYinLayout = findViewById(R.id.luyin_layout);
        wvLayout = findViewById(R.id.wv_layout);
        upLayout = findViewById(R.id.up_layout);
        upPro = findViewById(R.id.up_pro);
        upTv = findViewById(R.id.up_tv);
        backImg = findViewById(R.id.back_img);
        wvLayout.addView(webview);
        ViewGroup.LayoutParams layoutParams = webview.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webview.setLayoutParams(layoutParams);
        bg = findViewById(R.id.bg);
        flVideoContainer = findViewById(R.id.flVideoContainer);
        mRcChat_popup = findViewById(R.id.voice_rcd_hint_rcding);
        mCancel_short = findViewById(R.id.cancel_short);
        // Enables the push-to-talk handling in onTouchEvent; nothing in this class turns it off.
        btnVocie = true;//声音
        final WebSettings settings = webview.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启混合模式加载
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        settings.setUseWideViewPort(true); // 关键点
        // Network images stay blocked until onPageFinished lifts the block for this settings
        // object.
        settings.setBlockNetworkImage(true);
        settings.setAppCacheEnabled(true);
        settings.setSupportZoom(false); // 不允许缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        // Every load goes to the network. The local index pages are also opened with a ?time=
        // query holding the current time, so each load has a distinct URL.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDisplayZoomControls(false);//隐藏缩放工具
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);

        webview.setDefaultHandler(new DefaultHandler());
        webview.setWebChromeClient(new WebChromeClient() {
            CustomViewCallback mCallback;

            // Keeps the callback and lets openImageChooserActivity pick album, camera, video or
            // the recorder from the first accept type. Returning true tells the WebView the app
            // owns the callback and will answer it.
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
                //保存回调以用于回调返回结果
                uploadMessageAboveL = filePathCallback;
                //启动文件选择，适配Android5.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    openImageChooserActivity(fileChooserParams);
                }
                return true;
            }

            // A page video going full screen: fullScreen flips the orientation, the WebView is
            // hidden and the video view is hosted in flVideoContainer until onHideCustomView.
            // lastTime stamps the switch for showBack.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                //设置全屏
                fullScreen();
                lastTime = System.currentTimeMillis();
                webview.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                flVideoContainer.bringToFront();
                mCallback = callback;
            }

            // fullScreen toggles, so the same call here returns to the orientation used before
            // onShowCustomView; the container is emptied and the WebView shown again.
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                //还原全屏
                fullScreen();
                lastTime = System.currentTimeMillis();
                webview.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();
            }

            // Grants every resource the page asked for only when RECORD_AUDIO is already held.
            // Otherwise it requests the permission and denies this request; a later grant reloads
            // the page so the request is made again.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                //检查是否拥有录音权限
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        //同意授权
                        request.grant(request.getResources());
                    }
                } else {
                    //申请权限
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            REQUEST_RECORD_AUDIO_PERMISSION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // 拒绝授权
                        request.deny();
                    }
                }
            }
        });
        webview.setWebViewClient(new BridgeWebViewClient(webview) {

            // Clears the start timeout for the remembered v5 page, lifts the image block, records
            // curUrl, swaps the splash and spinner for the WebView and, on the first finish,
            // forwards any push payload from the launch intent.
            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("*************************2" + System.currentTimeMillis());
                String v = msp.getString("version", "");
                String cu = msp.getString("curUrl", "");
                // Message 8 was posted 10 s after loading the remembered URL; it is removed only
                // when that exact URL finished, so the timeout toast is skipped.
                if (Utils.isNoEmpty(v) && v.equals("v5") && cu.equals(url)) {
                    handler2.removeMessages(8);
                }
                settings.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
                curUrl = url;
                bg.setVisibility(View.GONE);
                proLoad.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
                if (once) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        String extras = intent.getStringExtra("extras");
                        String id = intent.getStringExtra("id");
                        // Push data comes as a raw extras string or as id/type, with
                        // actionParam/actionType as fallback keys. The id/type pair is wrapped in
                        // PushBean2 and serialised with Gson before it reaches the page.
                        if (!Utils.isNoEmpty(id)) {
                            id = intent.getStringExtra("actionParam");
                        }
                        String type = intent.getStringExtra("type");
                        if (!Utils.isNoEmpty(type)) {
                            type = intent.getStringExtra("actionType");
                        }
                        if (Utils.isNoEmpty(extras)) {
                            doPushMsg(extras);
                            once = false;
                        } else if (Utils.isNoEmpty(id)) {
                            PushBean2 pushBean2 = new PushBean2();
                            pushBean2.setActionParam(id);
                            pushBean2.setActionType(type);
                            doPushMsg(new Gson().toJson(pushBean2));
                            once = false;
                        }
                    }
                }
            }

            // On any load error the remembered version and curUrl are wiped, so the next start
            // uses the local bundle. The page then falls back to dist/index.html if an update was
            // unpacked, else to the packaged asset page. Only failures whose URL contains /mobile
            // show a toast.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if(failingUrl.contains("/mobile")) {
                    ToastUtils.showShortToast("加载失败，请检查网络连接或重启");
                }
                if(editor !=null){
                    editor.putString("version","");
                    editor.putString("curUrl","");
                    editor.commit();
                }
                String path = Utils.getDataPath(MainActivity.this) + "/dist/index.html";
                File file = new File(path);
                if (file.exists()) {
                    webview.loadUrl("file:///" + Utils.getDataPath(MainActivity.this) + "/dist/index.html?time=" + System.currentTimeMillis());
                } else {
                    webview.loadUrl("file:///android_asset/index.html?time=" + System.currentTimeMillis());
                }
            }

            // When the dead renderer belongs to the current WebView it is detached and a new one
            // built. Returning true tells the system the app handled it, so the app process is not
            // killed.
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if(view == webview){
                    wvLayout.removeView(webview);
                    initwebview();
                    return true;
                }
                return super.onRenderProcessGone(view, detail);
            }

            // Any certificate error cancels the request, so the load fails instead of going on.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // DisplayService is initialised with this activity before any cast can start.
        registerHandler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DisplayService.Companion.init(this);
        }
        initZhiBo();
        // Caps a recording at 60 s. Ticks come each second and a toast warns when the remaining
        // whole seconds are 10 or fewer and divisible by 3, e.g. 9, 6 and 3. onFinish stops the
        // recorder and delivers the file as if the button had been released.
        switchTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                final long secs = millisUntilFinished / 1000;
                if (secs <= 10 && secs % 3 == 0) {
                    ToastUtils.showShortToast(String.format(getString(R.string.record_time), secs));
                }
            }

            @Override
            public void onFinish() {
                voiceBtn.setImageResource(R.drawable.luyin1);
                // Resets the press state, so the later ACTION_UP is ignored by onTouchEvent, which
                // only acts while flag is 2.
                flag = 1;
                mRcChat_popup.setVisibility(View.GONE);
                recorder.stopRecording();
                up = true;
                recordAudioSuccess();
            }
        };
        setListener();
        registSreenStatusReceiver();
        showYSDialog();
        QLogger.init(false);
    }

    /**
     * Deletes the previous tmp.wav, then, only with RECORD_AUDIO granted, records 44.1 kHz mono
     * 16-bit PCM from the microphone into it. Without the permission it returns before building a
     * recorder. Each pulled chunk updates the level icon.
     */
    private void startRecordAudio() {
        File fl=new File(tmpPath+"/tmp.wav");
        if(fl.exists()){
            fl.delete();
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        recorder = MsRecorder.wav(new File(tmpPath + "/tmp.wav"),
                new AudioRecordConfig(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT), new PullTransport.Default()
                        .setOnAudioChunkPulledListener(new PullTransport.OnAudioChunkPulledListener() {
            @Override
            public void onAudioChunkPulled(AudioChunk audioChunk) {
                // Peak amplitude divided by 10 and truncated: e.g. a peak of 63 gives 6 and the
                // second icon, and any peak of 90 or more gives 9 or above and the default icon.
                int db = (int) (audioChunk.maxAmplitude() / 10.0);
                Log.d("数据监听", "最大值: " + audioChunk.maxAmplitude());
                updateVoiceIcon(db);
            }
        }));
        recorder.startRecording();
    }

    /**
     * Rebuilds the WebView after a renderer crash, with the same bridge handlers and chooser and
     * full-screen handling. It differs from onCreate's view: software layer, cache-first loading,
     * and a client without the error fallback, timeout clearing or certificate handling. It loads
     * no URL itself. showYSDialog at the end loads the start page once consent is stored, or shows
     * the consent dialog.
     */
    private void initwebview() {
        webview = new BridgeWebView(getApplicationContext());
        wvLayout.addView(webview);
        ViewGroup.LayoutParams layoutParams = webview.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        webview.setLayoutParams(layoutParams);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        final WebSettings settings = webview.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true); // 关键点
        settings.setSupportZoom(false); // 不允许缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDisplayZoomControls(false);//隐藏缩放工具
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        webview.setDefaultHandler(new DefaultHandler());
        webview.setWebChromeClient(new WebChromeClient() {
            CustomViewCallback mCallback;

            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
                //保存回调以用于回调返回结果
                uploadMessageAboveL = filePathCallback;
                //启动文件选择，适配Android5.0
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    openImageChooserActivity(fileChooserParams);
                }
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                //设置全屏
                fullScreen();
                lastTime = System.currentTimeMillis();
                webview.setVisibility(View.GONE);
                flVideoContainer.setVisibility(View.VISIBLE);
                flVideoContainer.addView(view);
                flVideoContainer.bringToFront();
                mCallback = callback;
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                //还原全屏
                fullScreen();
                lastTime = System.currentTimeMillis();
                webview.setVisibility(View.VISIBLE);
                flVideoContainer.setVisibility(View.GONE);
                flVideoContainer.removeAllViews();
            }
        });


        // Same launch-intent push handling as in onCreate. once is shared, so a payload already
        // delivered before the crash is not sent again.
        webview.setWebViewClient(new BridgeWebViewClient(webview) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                curUrl = url;
                bg.setVisibility(View.GONE);
                proLoad.setVisibility(View.GONE);
                webview.setVisibility(View.VISIBLE);
                if (once) {
                    Intent intent = getIntent();
                    if (intent != null) {
                        String extras = intent.getStringExtra("extras");
                        String id = intent.getStringExtra("id");
                        if (!Utils.isNoEmpty(id)) {
                            id = intent.getStringExtra("actionParam");
                        }
                        String type = intent.getStringExtra("type");
                        if (!Utils.isNoEmpty(type)) {
                            type = intent.getStringExtra("actionType");
                        }
                        if (Utils.isNoEmpty(extras)) {
                            doPushMsg(extras);
                            once = false;
                        } else if (Utils.isNoEmpty(id)) {
                            PushBean2 pushBean2 = new PushBean2();
                            pushBean2.setActionParam(id);
                            pushBean2.setActionType(type);
                            doPushMsg(new Gson().toJson(pushBean2));
                            once = false;
                        }
                    }
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                if(view == webview){
                    wvLayout.removeView(webview);
                    initwebview();
                    return true;
                }
                return super.onRenderProcessGone(view, detail);
            }

        });
        // Handlers are registered again because registrations belong to a BridgeWebView instance
        // and the new view starts with none.
        registerHandler();
        showYSDialog();
    }

    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }


    /**
     * First location attempt, through QLocationFetcher. A fix with positive longitude is answered
     * as longitude then latitude, e.g. 116.4 and 39.9 give "116.4,39.9". A null fix or any other
     * longitude falls back to getLocation's last-known-location lookup.
     */
    private void initLocation() {
        QLocationFetcher.getInstance().getLocation(MainActivity.this, false, new QLocationFetcher.LocationCallBack() {
            @Override
            public void onLocationCallBack(Location location) {
                if (location != null && location.getLongitude()>0) {
                    String locationStr = location.getLongitude() + "," + location.getLatitude();
                    locationBack.onCallBack(locationStr);
                }else{
                    getLocation();
                }
            }
        });
    }


    /**
     * Last fallback. It registers a LocationUtils callback that answers locationBack with
     * longitude,latitude; the address result is ignored.
     */
    private void initLocation2() {

        LocationUtils locationUtils = LocationUtils.getInstance(MainActivity.this);
        locationUtils.setAddressCallback(new LocationUtils.AddressCallback() {
            @Override
            public void onGetAddress(Address address) {

            }

            @Override
            public void onGetLocation(double latitude, double longitude) {
                String locationStr = longitude + "," + latitude;
                locationBack.onCallBack(locationStr);
            }
        });
    }

    /**
     * Tries the last known GPS fix, then the last known network fix, answering through
     * updateLocation or with an empty string when no provider or fix exists. Without either
     * location permission it returns without answering locationBack.
     */
    public void getLocation(){
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 检查定位权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        String locationProvider;
        if(locationManager == null) {
            locationBack.onCallBack("");
        }else {

            if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                locationProvider = LocationManager.GPS_PROVIDER;
                Location location = locationManager.getLastKnownLocation(locationProvider);
                if (location != null) {
                    updateLocation(location);
                } else {
                    // GPS无结果时改用网络定位
                    if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                        locationProvider = LocationManager.NETWORK_PROVIDER;
                        Location location2 = locationManager.getLastKnownLocation(locationProvider);
                        if (location2 != null) {
                            updateLocation(location2);
                        } else {
                            locationBack.onCallBack("");
                        }
                    } else {
                        locationBack.onCallBack("");
                    }
                }
            } else {
                if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                    locationProvider = LocationManager.NETWORK_PROVIDER;
                    Location location2 = locationManager.getLastKnownLocation(locationProvider);
                    if (location2 != null) {
                        updateLocation(location2);
                    } else {
                        locationBack.onCallBack("");
                    }
                } else {
                    locationBack.onCallBack("");
                }
            }
        }
    }

    /**
     * Both callers pass a non-null location, so the initLocation2 branch runs only for a null
     * argument.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            String locationStr = location.getLongitude() + "," + location.getLatitude();
            locationBack.onCallBack(locationStr);
        } else {
            initLocation2();
        }
    }


    /**
     * Hands a push payload string to the page's getPushMessage handler; the reply is ignored.
     */
    public void doPushMsg(String msg) {
        webview.callHandler("getPushMessage", msg, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    /**
     * Registers every native function the page can call by name; getFuncs reports this list back
     * to the page. Handlers that need a permission request it and return, and the matching
     * onRequestPermissionsResult branch carries on with the action.
     */
    private void registerHandler() {
        //接受后台传来的数据并返回
        webview.registerHandler("scan", new BridgeHandler() {
            // The callback is stored before the permission check, so the scanner started after a
            // later camera grant (request 8) can still answer it through onActivityResult.
            @Override
            public void handler(String data, CallBackFunction f) {
                function = f;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 8);
                        return;
                    }
                }
                Intent intent = new Intent(MainActivity.this, QRScannerActivity.class);
                startActivityForResult(intent, 1);
            }

        });

        webview.registerHandler("getHeaderHeight", new BridgeHandler() {
            // Scales a header height from the page into a status-bar-based value plus 5. E.g.
            // statusBarHeight 72, iApp.getScreenHight() 2000 and data "300": 300*72/2072 = 10, so
            // "15" is returned. Zero, negative or null input returns statusBarHeight/2+5, here 41.
            // Non-numeric input throws NumberFormatException, which is caught and logged, and no
            // answer is sent.
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    if (data != null) {
                        int height = Integer.parseInt(data);
                        if (height > 0) {
                            int i = height * statusBarHeight / (iApp.getScreenHight() + statusBarHeight);
                            function.onCallBack((i + 5) + "");
                        } else {
                            function.onCallBack((statusBarHeight / 2 + 5) + "");
                        }
                    } else {
                        function.onCallBack((statusBarHeight / 2 + 5) + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        webview.registerHandler("getLocalInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String localIpAddress = NetWorkUtils.getLocalIpAddress(MainActivity.this);
                if (localIpAddress.equals("0.0.0.0")) {
                    localIpAddress = NetWorkUtils.getLocalIpAddress();
                }
                InfoBean infoBean = new InfoBean();
                infoBean.setIp(localIpAddress);
                function.onCallBack(new Gson().toJson(infoBean));
            }
        });


        // Answers the push registration id and type stored on the application as JSON, or both
        // empty when no id was stored.
        webview.registerHandler("getDeviceInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (iApp.getId() != null && iApp.getId() != "") {
                    PushBean pushBean = new PushBean();
                    pushBean.setId(iApp.getId());
                    pushBean.setType(iApp.getType() + "");
                    function.onCallBack(new Gson().toJson(pushBean));
                } else {
                    PushBean pushBean = new PushBean();
                    pushBean.setId("");
                    pushBean.setType("");
                    function.onCallBack(new Gson().toJson(pushBean));
                }
            }
        });
        // Empties the tmp folder by deleting and recreating it, wipes all WebStorage data and
        // clears the saved info string. No answer is sent.
        webview.registerHandler("clearCache", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                File file = new File(tmpPath);
                Utils.deleteDir(file);
                Utils.makeDir(tmpPath);
                WebStorage.getInstance().deleteAllData();
                if (editor != null) {
                    editor.putString("info", "");
                    editor.commit();
                }
            }
        });

        // Stores the raw payload under info. editor is null until showYSDialog has run, and the
        // call is then ignored.
        webview.registerHandler("saveUserName", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (editor != null) {
                    editor.putString("info", data);
                    editor.commit();
                }
            }
        });
        // setLocalStorage and getLocalStorage keep one string under key ls in the ys preferences.
        // Each call replaces the whole value, and getLocalStorage answers "" when nothing was
        // saved.
        webview.registerHandler("setLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (editor != null) {
                    editor.putString("ls", data);
                    editor.commit();
                }
            }
        });

        // No answer is sent while msp is still null.
        webview.registerHandler("getLocalStorage", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (msp != null) {
                    String ls = msp.getString("ls", "");
                    function.onCallBack(ls);
                }
            }
        });

        // Exit needs two calls. The first shows a toast and stamps firTime, and a second within
        // 1500 ms finishes. E.g. calls at 10 000 and 11 200 ms finish; calls at 10 000 and 12 000
        // ms only restamp.
        webview.registerHandler("finishApp", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                long secondTime = System.currentTimeMillis();
                if (secondTime - firTime <= 1500) {
                    finish();
                } else {
                    ToastUtils.showShortToast(getString(R.string.back_fin));
                    firTime = secondTime;
                }
            }
        });

        // Starts casting to the host in data. With "&&&" separators the last part is used, e.g.
        // "x&&&host" casts to host. "a&&&" splits to a single element and is refused with "0". "1"
        // means the casting setup began, not that streaming succeeded.
        webview.registerHandler("startScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (Utils.isNoEmpty(data)) {
                    if (data.contains("&&&")) {
                        String[] sp = data.split("&&&");
                        if (sp.length > 1) {
                            initTouPing(sp[sp.length - 1]);
                            function.onCallBack("1");
                        } else {
                            ToastUtils.showShortToast(getString(R.string.stop_rtsp));
                            function.onCallBack("0");
                        }
                    } else {
                        initTouPing(data);
                        function.onCallBack("1");
                    }
                } else {
                    function.onCallBack("0");
                    ToastUtils.showShortToast(getString(R.string.stop_rtsp));
                }
            }
        });

        // Shows the stop toast and, if DisplayService is streaming, removes the cast notification
        // and stops the service. No answer is sent.
        webview.registerHandler("endScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ToastUtils.showShortToast(getString(R.string.stop_rtsp));
                    if (DisplayService.Companion.isStreaming()) {
                        stopNotification();
                        stopService(new Intent(MainActivity.this, DisplayService.class));
                    }
                }
            }
        });

        // Shows the recording panel 100 ms later through message 1 once audio and storage
        // permissions are held. A missing one triggers request 3, whose full grant shows the panel
        // from onRequestPermissionsResult.
        webview.registerHandler("showAudio", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                            || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        return;
                    }
                }
                handler2.sendEmptyMessageDelayed(1, 100);
            }
        });

        // Hides the recording panel. If it was visible while a chooser was pending, the chooser
        // gets an empty array so the page is not left waiting.
        webview.registerHandler("hiddenAudio", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (uploadMessageAboveL != null) {
                    if (luYinLayout.getVisibility() == View.VISIBLE) {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{});
                        uploadMessageAboveL = null;
                    }
                }
                luYinLayout.setVisibility(View.GONE);
                mChatPopup.setVisibility(View.GONE);
            }
        });

        // Answers a pending file chooser with an empty array, then replies "1".
        webview.registerHandler("getFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{});
                    uploadMessageAboveL = null;
                }
                function.onCallBack("1");

            }
        });

        // Remembers the stream path and starts playback unless the player is already playing; an
        // empty path is ignored and the old path kept.
        webview.registerHandler("startLive", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                rtspPath = data;
                if (Utils.isNoEmpty(rtspPath)) {
                    if (!mLivePlayer.isPlaying()) {
                        startLive();
                    }
                }
            }
        });

        // Opens UserYSActivity with type from data, default 1; non-numeric data throws
        // NumberFormatException.
        webview.registerHandler("getUserAgreement", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(MainActivity.this, UserYSActivity.class);
                int type = 1;
                if (Utils.isNoEmpty(data)) {
                    type = Integer.parseInt(data);
                }
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });

        webview.registerHandler("startBroadcast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                String path = "rtsp://" + data;
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                intent.putExtra("path2", path);
                startActivity(intent);
            }
        });


        webview.registerHandler("endBroadcast", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                ToastUtils.showShortToast(getString(R.string.cast_close));
                AppManager.getAppManager().finishActivity(VideoActivity.class);
            }
        });

        // Keeps the screen on for the lesson and answers "1" or "0" by DisplayService's streaming
        // state. Below API 21 no answer is sent.
        webview.registerHandler("lessonBegin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (DisplayService.Companion != null) {
                        if (DisplayService.Companion.isStreaming()) {
                            function.onCallBack("1");
                        } else {
                            function.onCallBack("0");
                        }
                    }
                }

            }
        });
        // Same cast-state answer as lessonBegin, without touching the keep-screen-on flag.
        webview.registerHandler("getScreenIn", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (DisplayService.Companion != null) {
                        if (DisplayService.Companion.isStreaming()) {
                            function.onCallBack("1");
                        } else {
                            function.onCallBack("0");
                        }
                    }
                }

            }
        });

        // Undoes lessonBegin: clears keep-screen-on, closes VideoActivity, cancels a pending
        // chooser, hides the recording panel, stops playback if running and hides all three stream
        // layouts.
        webview.registerHandler("lessonEnd", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                AppManager.getAppManager().finishActivity(VideoActivity.class);
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{});
                    uploadMessageAboveL = null;
                }
                luYinLayout.setVisibility(View.GONE);
                if (mLivePlayer != null && mLivePlayer.isPlaying()) {
                    mLivePlayer.stopPlay(true);
                }
                zhiboLayout1.setVisibility(View.GONE);
                zhiboLayout2.setVisibility(View.GONE);
                zhiboLayout3.setVisibility(View.GONE);
            }
        });
        webview.registerHandler("endLive", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                AppManager.getAppManager().finishActivity(VideoActivity.class);
                mLivePlayer.stopPlay(true);
                zhiboLayout1.setVisibility(View.GONE);
                zhiboLayout2.setVisibility(View.GONE);
                zhiboLayout3.setVisibility(View.GONE);
            }
        });

        // Draws the whole window into a bitmap, shows it in backImg and animates it with
        // animator_translate. It is skipped within 1500 ms of a full-screen switch; fullScreen
        // hides backImg again.
        webview.registerHandler("showBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (System.currentTimeMillis() - lastTime > 1500) {
                    Bitmap bitmap = captureView(getWindow().getDecorView());
                    backImg.setVisibility(View.VISIBLE);
                    backImg.setImageBitmap(bitmap);
                    Animation translateAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.animator_translate);
                    backImg.startAnimation(translateAnim);
                }
            }
        });
        webview.registerHandler("exitFullScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                AppManager.getAppManager().finishActivity(VideoActivity.class);
            }
        });
        // Acknowledges with "OK" and stores nothing.
        webview.registerHandler("setUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack("OK");
            }
        });

        // Parses {username, nickName} and opens ProjectionActivity with them as account and
        // nickname. Malformed JSON or a missing key is logged and nothing opens.
        webview.registerHandler("codeScreen", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (Utils.isNoEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        Intent intent = new Intent(MainActivity.this, ProjectionActivity.class);
                        intent.putExtra("account", jsonObject.getString("username"));
                        intent.putExtra("nickname", jsonObject.getString("nickName"));
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Web bundle update: downloads data to dist.zip, showing progress through message 2. On
        // success it deletes the old dist, unzips into the data path, and message 3 loads the new
        // dist/index.html. A failed unzip removes the partly written dist and takes the failure
        // path, which deletes the zip and hides the panel through message 4. Live playback stops
        // as soon as the download starts.
        webview.registerHandler("update", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                upLayout.setVisibility(View.VISIBLE);
                MyHttpUtils.getInstance().download(data, Utils.getDataPath(MainActivity.this) + "/dist.zip", new MyHttpUtils.OnListener() {
                    @Override
                    public void onSuccess(String path) {
                        try {
                            File file = new File(Utils.getDataPath(MainActivity.this) + "/dist");
                            Utils.deleteDir(file);
                            // The old dist is removed first so no file of the previous bundle
                            // remains beside the new ones.
                            UnZipFolder(Utils.getDataPath(MainActivity.this) + "/dist.zip", Utils.getDataPath(MainActivity.this));
                            handler2.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.deleteDir(new File(Utils.getDataPath(MainActivity.this) + "/dist"));
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailed() {
                        ToastUtils.showShortToast(getString(R.string.load_fail));
                        File file = new File(Utils.getDataPath(MainActivity.this) + "/dist.zip");
                        Utils.deleteDir(file);
                        handler2.sendEmptyMessage(4);
                    }

                    @Override
                    public void onProgress(int progress, Call c) {
                        // Progress is posted as message 2; MyHandler then sets upPro and upTv on
                        // the main thread.
                        Message message = new Message();
                        message.obj = progress;
                        message.what = 2;
                        handler2.sendMessage(message);
                    }

                    @Override
                    public void onClosed() {
                    }
                });
                mLivePlayer.stopPlay(true);
                zhiboLayout1.setVisibility(View.GONE);
                zhiboLayout2.setVisibility(View.GONE);
                zhiboLayout3.setVisibility(View.GONE);
            }
        });

        //接受后台传来的数据并返回
        webview.registerHandler("openDocument", new BridgeHandler() {
            // Opens a document from a URL whose query may carry allowDownload, fileName and opUrl.
            // The local name is fileName if it has an extension, else fileName plus the URL's
            // extension, else the last path segment; childFile keeps it inside tmpPath. A cached
            // file opens at once, otherwise it is downloaded first. doc, docx, xls, ppt and pdf
            // without opUrl go to ReaderActivity, everything else to FileDisplayActivity.
            @Override
            public void handler(String data, CallBackFunction function) {
                if (downing) {
                    Toast.makeText(MainActivity.this, getString(R.string.file_loading), Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = null;
                String allowDownload = "N";
                // E.g. ".../a/report.pdf?fileName=q3&allowDownload=Y": the last segment is
                // report.pdf, and fileName q3 has no dot, so the file becomes q3.pdf with
                // allowDownload Y. Splitting on & and = means values holding those characters are
                // cut short.
                String path = data.split("\\?")[0];
                String[] strings = path.split("/");
                String[] split = data.split("&");
                String fileName = "";
                String opUrl = "";
                if (split.length > 0) {
                    for (int i = 0; i < split.length; i++) {
                        if (split[i].contains("allowDownload")) {
                            String[] allow = split[i].split("=");
                            allowDownload = allow[allow.length - 1];
                        }
                        if (split[i].contains("fileName")) {
                            String[] fName = split[i].split("=");
                            fileName = fName[fName.length - 1];
                        }
                        if (split[i].contains("opUrl")) {
                            // substring(6) drops the six characters of "opUrl=" and keeps the
                            // rest, so any later = signs stay in the value.
                            opUrl = split[i].substring(6);
                        }
                    }
                }
                if (Utils.isNoEmpty(fileName) && fileName.split("\\.").length> 1) {
                    file = childFile(tmpPath, fileName);
                } else {
                    if (strings.length > 0) {
                        if (Utils.isNoEmpty(fileName)) {
                            String[] sname = strings[strings.length - 1].split("\\.");
                            file = childFile(tmpPath, sname.length > 1 ? fileName + "." + sname[sname.length - 1] : fileName);
                        } else {
                            file = childFile(tmpPath, strings[strings.length - 1]);
                        }
                    }
                }
                // null means childFile rejected a name that resolved outside tmpPath, or the path
                // gave no segments; the request is then dropped without an answer.
                if (file == null) {
                    return;
                }

                if (file.exists()) {
                    // oneTime and sTime both start here. onResume reports the age of each to the
                    // page as scanTime, so returning from the viewer sends two reports.
                    oneTime = System.currentTimeMillis();
                    if ((file.getName().endsWith("doc")|| file.getName().endsWith("docx")
                            || file.getName().endsWith("xls")|| file.getName().endsWith("ppt")|| file.getName().endsWith("pdf"))&&!Utils.isNoEmpty(opUrl)) {
                        sTime = System.currentTimeMillis();
                        Intent intent=new Intent(MainActivity.this,ReaderActivity.class);
                        intent.putExtra("path",file.getAbsolutePath());
                        intent.putExtra("allow",allowDownload);
                        startActivity(intent);
                    } else {
                        sTime = System.currentTimeMillis();
                        FileDisplayActivity.show(MainActivity.this, file.getAbsolutePath(), 0, allowDownload,opUrl);
                    }
                } else {
                    downing = true;
                    loadDialog();
                    MainActivity.this.fileName.setText(file.getName());
                    File finalFile = file;
                    String finalOpUrl = opUrl;
                    String finalAllowDownload = allowDownload;
                    // The whole data string, query included, is used as the download URL.
                    MyHttpUtils.getInstance().download(data, file.getAbsolutePath(), new MyHttpUtils.OnListener() {
                        @Override
                        public void onSuccess(String path) {
                            if (ldialog != null) {
                                ldialog.dismiss();
                            }
                            oneTime = System.currentTimeMillis();
                            if ((finalFile.getName().endsWith("doc")||finalFile.getName().endsWith("docx")
                                    ||finalFile.getName().endsWith("xls")||finalFile.getName().endsWith("ppt")||finalFile.getName().endsWith("pdf"))&&!Utils.isNoEmpty(finalOpUrl)) {
                                if(finalFile.exists()) {
                                    sTime = System.currentTimeMillis();
                                    Intent intent=new Intent(MainActivity.this,ReaderActivity.class);
                                    intent.putExtra("path",finalFile.getAbsolutePath());
                                    intent.putExtra("allow",finalAllowDownload);
                                    startActivity(intent);
                                }
                            } else {
                                if(finalFile.exists()) {
                                    sTime = System.currentTimeMillis();
                                    FileDisplayActivity.show(MainActivity.this, finalFile.getAbsolutePath(), 0, finalAllowDownload, finalOpUrl);
                                }
                            }
                            downing = false;
                        }

                        @Override
                        public void onClosed() {
                            // A closed or failed download deletes the target, so a later request
                            // does not find the file and open it as cached.
                            if (finalFile.exists()) {
                                finalFile.delete();
                            }
                            downing = false;
                        }

                        @Override
                        public void onFailed() {
                            if (finalFile.exists()) {
                                finalFile.delete();
                            }
                            downing = false;
                            if (ldialog != null) {
                                ldialog.dismiss();
                            }
                        }

                        @Override
                        public void onProgress(int progress, Call c) {
                            // The call is captured so the dialog's cancel button can abort it;
                            // progress goes through message 7 to the dialog.
                            call = c;
                            Message message = new Message();
                            message.what = 7;
                            message.obj = progress;
                            handler2.sendMessage(message);
                        }
                    });
                }
            }
        });

        //接受后台传来的数据并返回
        webview.registerHandler("downLoad", new BridgeHandler() {
            // Saves a file to shared storage. It parses {url, fileName}, names the file by
            // fileName or the URL's last segment inside tmpPath, then passes an existing copy
            // straight to scanMedia or downloads it first behind the progress dialog. A missing
            // key throws JSONException, which is only logged.
            @Override
            public void handler(String data, CallBackFunction function) {
                if (downing) {
                    Toast.makeText(MainActivity.this, getString(R.string.file_loading), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    File file = null;
                    String fileName = jsonObject.getString("fileName");
                    if (Utils.isNoEmpty(fileName)) {
                        file = childFile(tmpPath, fileName);
                    } else {
                        String path = url.split("\\?")[0];
                        String[] strings = path.split("/");
                        if (strings.length > 0) {
                            file = childFile(tmpPath, strings[strings.length - 1]);
                        }
                    }
                    if (file == null) {
                        return;
                    }
                    if (file != null && file.exists()) {
                        File finalFile = file;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                scanMedia(finalFile.getAbsolutePath());
                            }
                        });
                    } else {
                        downing = true;
                        loadDialog();
                        MainActivity.this.fileName.setText(file.getName());
                        File finalFile = file;
                        MyHttpUtils.getInstance().download(url, file.getAbsolutePath(), new MyHttpUtils.OnListener() {
                            @Override
                            public void onSuccess(String path) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        scanMedia(finalFile.getAbsolutePath());
                                    }
                                });

                                if (ldialog != null) {
                                    ldialog.dismiss();
                                }
                                downing = false;
                            }

                            @Override
                            public void onClosed() {
                                downing = false;
                                if (finalFile.exists()) {
                                    finalFile.delete();
                                }
                            }

                            @Override
                            public void onFailed() {
                                downing = false;
                                if (ldialog != null) {
                                    ldialog.dismiss();
                                }
                                if (finalFile.exists()) {
                                    finalFile.delete();
                                }
                            }

                            @Override
                            public void onProgress(int progress, Call c) {
                                call = c;
                                Message message = new Message();
                                message.what = 7;
                                message.obj = progress;
                                handler2.sendMessage(message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        //接受后台传来的数据并返回
        webview.registerHandler("downLoadBase64", new BridgeHandler() {
            // Saves a data-URL image. The text after the first comma, with %0A removed, is decoded
            // into tmpPath/<millis>.png and published by scanMedia. E.g.
            // "data:image/png;base64,AAAA" keeps "AAAA". A payload with no comma throws on
            // split[1], which is caught and shown as a save failure.
            @Override
            public void handler(String data, CallBackFunction function) {
                if (!Utils.isNoEmpty(data)) {
                    return;
                }
                File file = new File(tmpPath, System.currentTimeMillis() + ".png");
                try {
                    String[] split = data.split(",");
                    String base64 = split[1].replace("%0A", "");
                    decoderBase64File(base64, file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(getString(R.string.save_fail));
                }
                if (file.exists()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            scanMedia(file.getAbsolutePath());
                        }
                    });
                }
            }
        });

        // Stores the callback, then: with location services off it shows dialog type 110 and
        // answers "" at once. With no location permission it requests code 110 and answers later
        // from onRequestPermissionsResult. Otherwise it calls initLocation.
        webview.registerHandler("getLocation", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                locationBack = function;

                if (!Utils.isOPen(MainActivity.this)) {
                    permission(110, 110);
                    locationBack.onCallBack("");
                } else {
                    // 检查定位权限
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION}, 110);
                        return;
                    }
                    initLocation();
                }
            }
        });

        // Opens the given {url} with ACTION_VIEW for another app to handle. Malformed JSON is
        // rethrown unchecked.
        webview.registerHandler("openAppUrl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // Remembers {version, url}. With version v5 the next start loads that url directly, and
        // onKeyDown lets the page handle back presses.
        webview.registerHandler("inAppVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if(editor!=null){
                    if(Utils.isNoEmpty(data)){
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            editor.putString("version",jsonObject.getString("version"));
                            editor.putString("curUrl",jsonObject.getString("url"));
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Opens WvActivity with data as url unless WvActivity is already the top activity of the
        // running task, so repeated calls do not stack copies.
        webview.registerHandler("toWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if (Utils.isNoEmpty(data)) {
                    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
                    String cmpNameTemp = runningTaskInfos.get(0).topActivity.getClassName();
                    if(!cmpNameTemp.equals("cn.cyronex.iat4.WvActivity")) {
                        Intent intent = new Intent(MainActivity.this, WvActivity.class);
                        intent.putExtra("url", data);
                        startActivity(intent);
                    }
                }
            }
        });
        webview.registerHandler("full", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        // Forces portrait, then removes and re-adds the WebView to wvLayout, so it is laid out
        // again in the new size.
        webview.registerHandler("exitFull", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                wvLayout.removeView(webview);
                wvLayout.addView(webview);
            }
        });
        // Answers the comma-separated handler names the page may call; on tablets openDocument is
        // left out. These names must match the registerHandler calls above for the page to reach
        // them.
        webview.registerHandler("getFuncs", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                if(Utils.isPad(MainActivity.this)){
                    function.onCallBack("downLoadBase64,downLoad,update,setUserInfo,exitFullScreen,showBack,endLive,lessonEnd,getScreenIn,lessonBegin,endBroadcast,startBroadcast,startLive,getFile,hiddenAudio,showAudio,endScreen,startScreen,finishApp,saveUserName,clearCache,getDeviceInfo,getLocalInfo,getHeaderHeight,scan,codeScreen,getLocation,mergeMedia,setLocalStorage,getLocalStorage,getUserAgreement,inAppVersion,openAppUrl,toWeb");
                }else {
                    function.onCallBack("downLoadBase64,openDocument,downLoad,update,setUserInfo,exitFullScreen,showBack,endLive,lessonEnd,getScreenIn,lessonBegin,endBroadcast,startBroadcast,startLive,getFile,hiddenAudio,showAudio,endScreen,startScreen,finishApp,saveUserName,clearCache,getDeviceInfo,getLocalInfo,getHeaderHeight,scan,codeScreen,getLocation,mergeMedia,setLocalStorage,getLocalStorage,getUserAgreement,inAppVersion,openAppUrl,toWeb");
                }
            }
        });
    }


    /**
     * Resolves name under dir and returns it only if its canonical path stays inside dir. E.g.
     * with dir /d/tmp, "../x" resolves to /d/x and gives null, and "" resolves to /d/tmp itself,
     * which lacks the trailing separator and also gives null. An IOException while resolving also
     * gives null.
     */
    private static File childFile(String dir, String name) {
        File file = new File(dir, name);
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Invalid base64 throws IllegalArgumentException before the output file is opened, so no empty
     * file is left and the caller skips scanMedia.
     */
    private void decoderBase64File(String base64, String fullFileName) throws Exception {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        FileOutputStream out = new FileOutputStream(fullFileName);
        out.write(bytes);
        out.close();
    }

    /**
     * Publishes a file where gallery and file apps see it. On Android 10+ it inserts a MediaStore
     * row by MIME type, video and image into DCIM and anything else into a fixed Downloads
     * subfolder, then copies the bytes into the returned URI. Older versions need
     * WRITE_EXTERNAL_STORAGE (request 15, after which the user must save again) and then use
     * saveImage.
     */
    private void scanMedia(String filePath) {
        File f = new File(filePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues cv = new ContentValues();
            // MediaStore.MediaColumns 接口中包含了文件的各种属性
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());//文件展示名称
            String mimeType = FileUtils.getMimeType(f);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);//文件类型
            ContentResolver contentResolver = getContentResolver();
            Uri externalContentUri = null;
            if(mimeType.contains("video")) {
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                externalContentUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);//作用是将这个元数据插入到系统中
            }else if(mimeType.contains("image")) {
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                externalContentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);//作用是将这个元数据插入到系统中
            }else {
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS+"/Peshkariki");
                externalContentUri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);//作用是将这个元数据插入到系统中
            }

            // insert returns null when the provider refuses the row; then nothing is copied and no
            // toast appears.
            if (externalContentUri != null) {
                try (OutputStream outputStream = contentResolver.openOutputStream(externalContentUri);
                     FileInputStream in = new FileInputStream(f)) {
                    android.os.FileUtils.copy(in, outputStream);
                    ToastUtils.showShortToast(getString(R.string.save_success));
                } catch (IOException e) {
                    e.printStackTrace();
                }}
        }else{
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
                return;
            }
            saveImage(this, f);
        }
    }

    /**
     * 将照片及其它文件保存到本地
     *
     */
    public static void saveImage(Context context, File file) {
        // Path for versions before Android 10: images are copied into the gallery with
        // insertImage, then media-scanner broadcasts announce the file. Non-image files get only
        // the broadcasts. The success toast is shown in every case.
        try {
            String mimeType = FileUtils.getMimeType(file);
            if(mimeType.contains("image")) {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://")));
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(file));
        context.sendBroadcast(scanIntent);
        ToastUtils.showShortToast(context.getString(R.string.save_success));
    }

    /**
     * Builds the full-screen download dialog once and shows it if hidden; dpro, tpro and fileName
     * exist only after the first call. Its cancel button aborts the captured call and dismisses
     * the dialog.
     */
    private void loadDialog() {
        try {
            if (ldialog == null) {
                // The dialog's context is AppManager's current activity at first use, and the same
                // dialog is reused afterwards.
                ldialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
                View inflate = LayoutInflater.from(AppManager.getAppManager().currentActivity())
                        .inflate(R.layout.download_dialog, null);
                dpro = inflate.findViewById(R.id.down_pro);
                tpro = inflate.findViewById(R.id.sub_name);
                fileName = inflate.findViewById(R.id.file_name);
                cancelBtn = inflate.findViewById(R.id.cancel_btn);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(call!=null) {
                            call.cancel();
                        }
                        ldialog.dismiss();
                    }
                });
                ldialog.setContentView(inflate);
                ldialog.setCanceledOnTouchOutside(true);
                WindowManager.LayoutParams attributes = ldialog.getWindow().getAttributes();
                attributes.gravity = Gravity.CENTER;
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
                ldialog.getWindow().setAttributes(attributes);
            }
            if (!ldialog.isShowing()) {
                ldialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ImageView voiceBtn;
    /**
     * Push-to-talk state: 1 idle, 2 recording. onTouchEvent starts only from 1 and stops only from
     * 2.
     */
    private int flag = 1;
    private LinearLayout mChatPopup;
    private ImageView imageView1, imageView2;
    private TextView shanghua2;
    private LinearLayout luYinLayout;

    private RelativeLayout mRcChat_popup, mCancel_short;
    private boolean btnVocie;
    /**
     * Press and release times; a difference under one whole second discards the recording.
     */
    private long startVoiceT, endVoiceT;
    private CountDownTimer switchTimer;
    /**
     * Last soft-keyboard height, used to size the recording panel.
     */
    private int softHight;

    /**
     * The touch listener on voiceBtn returns false and consumes nothing; recording is driven from
     * onTouchEvent, which compares window coordinates with the button's position. The keyboard
     * listener sets luYinLayout's height to the last keyboard height, or 800 px when the height
     * reported is zero or less.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        voiceBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                softHight = height;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) luYinLayout.getLayoutParams();
                layoutParams.height = softHight > 0 ? softHight : 800;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                luYinLayout.setLayoutParams(layoutParams);
            }


            @Override
            public void keyBoardHide(int height) {

            }
        });

    }
    /**
     * Delivers the recording to the pending chooser: with up set and tmp.wav present it answers
     * the file URI; otherwise it answers an empty array and deletes the file. The panel is hidden
     * only when a chooser was pending.
     */
    private void recordAudioSuccess() {
        File fl=new File(tmpPath+"/tmp.wav");
        if (up&&uploadMessageAboveL!=null&&fl.exists()) {
            Uri uri = Uri.fromFile(fl);
            uploadMessageAboveL.onReceiveValue(new Uri[]{uri});
            uploadMessageAboveL = null;
            luYinLayout.setVisibility(View.GONE);
        } else {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{});
                uploadMessageAboveL = null;
                Utils.deleteDir(fl);
                luYinLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registers screen on/off and connectivity receivers, each given the current webview; both are
     * unregistered in onDestroy.
     */
    private void registSreenStatusReceiver() {
        mScreenStatusReceiver = new ScreenStatusReceiver(webview);
        IntentFilter screenStatusIF = new IntentFilter();
        screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, screenStatusIF);
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver(webview);
        registerReceiver(receiver, netFilter);
    }

    /**
     * Extracts every entry of the zip under outPathString, skipping entries whose canonical path
     * would fall outside it. E.g. with output /d, "dist/a.js" goes to /d/dist/a.js and "../x" is
     * skipped. File entries get their parent folders first and are overwritten if present. Each is
     * copied in 1 KB chunks; read returns -1 at the end of the current entry, not of the archive.
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
            String outCanonical = new File(outPathString).getCanonicalPath() + File.separator;
            ZipEntry zipEntry;
            String szName;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // 去掉目录名末尾的分隔符
                    szName = szName.substring(0, szName.length() - 1);
                    // Directory names end in "/", so the last character is dropped first. The
                    // separator is appended before the check so the output folder itself counts as
                    // inside, e.g. an entry named "/" maps to /d and is kept.
                    File folder = new File(outPathString + File.separator + szName);
                    // 跳过会落到目标目录之外的条目
                    if (!(folder.getCanonicalPath() + File.separator).startsWith(outCanonical)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(outPathString + File.separator + szName);
                    // 跳过会落到目标目录之外的条目
                    if (!file.getCanonicalPath().startsWith(outCanonical)) {
                        // Files are checked without an appended separator, so an entry resolving
                        // to the output folder itself is skipped.
                        continue;
                    }
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        int len;
                        byte[] buffer = new byte[1024];
                        while ((len = inZip.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            out.flush();
                        }
                    }
                }
            }
        }
    }

    //根据音量大小切换录音图标
    private void updateVoiceIcon(int volume) {
        // Maps the level from startRecordAudio (peak/10) onto four icons: 0–4 the first, 5–6 the
        // second, 7–8 s_yuyin_voice_4, and 9 or more, or any negative value, the default.
        switch (volume) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                imageView1.setImageResource(R.drawable.s_yuyin_voice_1);
                break;
            case 5:
            case 6:
                imageView1.setImageResource(R.drawable.s_yuyin_voice_2);
                break;
            case 7:
            case 8:
                imageView1.setImageResource(R.drawable.s_yuyin_voice_4);
                break;
            default:
                imageView1.setImageResource(R.drawable.s_yuyin_voice_5);
                break;
        }
    }

    /**
     * Finds the three stream layouts and their buttons, creates the shared TXLivePlayer bound to
     * surfaceView with setRenderMode(1), and sends every button click to onClick. Layouts 1 and 2
     * are padded by the status bar height, since the window draws under the bar.
     */
    private void initZhiBo() {
        zhiboLayout1 = findViewById(R.id.zhibo_layout1);
        zhiboLayout2 = findViewById(R.id.zhibo_layout2);
        zhiboLayout3 = findViewById(R.id.zhibo_layout3);
        zhiboLayout1.setPadding(0, statusBarHeight, 0, 0);
        zhiboLayout2.setPadding(0, statusBarHeight, 0, 0);
        pr1 = findViewById(R.id.pr1);
        pr2 = findViewById(R.id.pr2);
        pr3 = findViewById(R.id.pr3);
        surfaceView = findViewById(R.id.surface_view);
        mLivePlayer = new TXLivePlayer(this);
        mLivePlayer.setRenderMode(1);
        mLivePlayer.setPlayerView(surfaceView);
        surfaceView2 = findViewById(R.id.surface_view2);
        surfaceView3 = findViewById(R.id.surface_view3);
        guanbi = findViewById(R.id.guanbi);
        guanbi2 = findViewById(R.id.guanbi2);
        guanbi3 = findViewById(R.id.guanbi3);
        shouqi = findViewById(R.id.shouqi);
        shouqi2 = findViewById(R.id.shouqi2);
        zuidahua = findViewById(R.id.zuidahua);
        zuidahua2 = findViewById(R.id.zuidahua2);
        zuidahua3 = findViewById(R.id.zuidahua3);
        shuaxin = findViewById(R.id.shuaxin);
        shuaxin2 = findViewById(R.id.shuaxin2);
        shuaxin3 = findViewById(R.id.shuaxin3);
        mLivePlayer.setPlayListener(new ITXLivePlayListener() {
            // Playback restarts from rtspPath on each matching event, so it keeps retrying until
            // stopPlay; an exception from startPlay is only logged.
            @Override
            public void onPlayEvent(int event, Bundle param) {
                // 播放结束或断网时重新拉流，开始播放时隐藏加载圈
                if (event == 2006 || event == -2301) {
                    try {
                        mLivePlayer.startPlay(rtspPath, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (event == 2004) {
                    pr1.setVisibility(View.GONE);
                    pr2.setVisibility(View.GONE);
                    pr3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNetStatus(Bundle status) {

            }
        });
        guanbi3.setOnClickListener(this);
        guanbi.setOnClickListener(this);
        zuidahua.setOnClickListener(this);
        shuaxin.setOnClickListener(this);
        shuaxin2.setOnClickListener(this);
        shuaxin3.setOnClickListener(this);
        shouqi.setOnClickListener(this);
        guanbi2.setOnClickListener(this);
        zuidahua2.setOnClickListener(this);
        zuidahua3.setOnClickListener(this);
        shouqi2.setOnClickListener(this);
        loadFail.setOnClickListener(this);
    }

    /**
     * Tablets play in the FreeLayout zhiboLayout3 through surfaceView3. Phones show zhiboLayout1
     * and keep whichever player view was set last. An empty path starts nothing.
     */
    private void startLive() {
        if (Utils.isNoEmpty(rtspPath)) {
            if (Utils.isPad(this)) {
                mLivePlayer.setPlayerView(surfaceView3);
                zhiboLayout3.setVisibility(View.VISIBLE);
            } else {
                zhiboLayout1.setVisibility(View.VISIBLE);
            }
            try {
                mLivePlayer.startPlay(rtspPath, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells the page's endLive handler that playback was stopped from a stream layout's close
     * button; the reply is ignored.
     */
    private void endLive() {
        webview.callHandler("endLive", "end", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    private void initTouPing(String ip) {
        //投屏推流地址
        rtspUrl = "rtsp://" + ip + ":5000/123";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.per_apply))
                    .setMessage(getString(R.string.tips1))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:cn.cyronex.iat4"));
                            startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
                        }
                    }).show();
            return;
        }
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSION_AUDIO);
        } else {
            startActivityForResult(DisplayService.Companion.sendIntent(), REQUEST_CODE_STREAM);
        }
    }

    /**
     * Push-to-talk on the recording panel. A press below and right of voiceBtn's window position
     * starts recording and the 60 s timer, moving flag from 1 to 2. Releasing in that area stops
     * it: under 1 s it shows the too-short hint for 500 ms and discards, otherwise it delivers.
     * Releasing elsewhere discards. Exceptions are logged and return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] location = new int[2];
        // No recording is tried when the external storage root is missing; the toast reuses the
        // no-permission text.
        if (!Environment.getExternalStorageDirectory().exists()) {
            ToastUtils.showShortToast(getString(R.string.no_perm));
            return false;
        }
        try{
        if (btnVocie && luYinLayout.getVisibility() == View.VISIBLE) {
            voiceBtn.getLocationInWindow(location);
            int btn_rc_Y = location[1];
            int btn_rc_X = location[0];
            if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                // Only lower and right bounds are tested, so any point below and right of the
                // button's top-left corner counts as on the button.
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
                    //判断手势按下的位置是否是语音录制按钮的范围内
                    voiceBtn.setImageResource(R.drawable.luyin2);
                    mChatPopup.setVisibility(View.VISIBLE);
                    mRcChat_popup.setVisibility(View.VISIBLE);
                    mCancel_short.setVisibility(View.GONE);
                    startVoiceT = System.currentTimeMillis();
                    startRecordAudio();
                    flag = 2;
                    switchTimer.start();
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (flag == 2) {
                    voiceBtn.setImageResource(R.drawable.luyin1);
                    switchTimer.cancel();
                    if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
                        mRcChat_popup.setVisibility(View.GONE);
                        endVoiceT = System.currentTimeMillis();
                        flag = 1;
                        // Whole seconds, truncated: e.g. 1999 ms gives 1 and is kept, 999 ms gives
                        // 0 and is discarded.
                        int time = (int) ((endVoiceT - startVoiceT) / 1000);
                        if (time < 1) {
                            mRcChat_popup.setVisibility(View.GONE);
                            mCancel_short.setVisibility(View.VISIBLE);
                            imageView2.setImageResource(R.drawable.s_yuyin_gantanhao);
                            shanghua2.setText(getString(R.string.time_short));
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mCancel_short.setVisibility(View.GONE);
                                    mChatPopup.setVisibility(View.GONE);
                                }

                            }, 500);
                            // up=false makes recordAudioSuccess answer the chooser with an empty
                            // array and delete the file.
                            up=false;
                            recorder.stopRecording();
                            recordAudioSuccess();
                            return false;
                        }
                        up=true;
                        recorder.stopRecording();
                        recordAudioSuccess();
                    } else {
                        mChatPopup.setVisibility(View.GONE);
                        mRcChat_popup.setVisibility(View.GONE);
                        up=false;
                        recorder.stopRecording();
                        flag = 1;
                        recordAudioSuccess();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && flag == 2) {
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
                    mRcChat_popup.setVisibility(View.VISIBLE);
                    mCancel_short.setVisibility(View.GONE);
                } else {
                    mRcChat_popup.setVisibility(View.VISIBLE);
                    mCancel_short.setVisibility(View.GONE);
                }
            }
            // Runs after the action branches for every event, so dragging above the button
            // replaces the recording popup with the cancel text while recording goes on until
            // release.
            if (event.getY() < btn_rc_Y) {
                mRcChat_popup.setVisibility(View.GONE);
                mCancel_short.setVisibility(View.VISIBLE);
                imageView2.setImageResource(R.drawable.s_yuyin_cancel);
                shanghua2.setText(getString(R.string.cancel_send));
            }

        }
        return super.onTouchEvent(event);
    }catch (Exception e){
        e.printStackTrace();
    }
        return false;
    }

    //取消投屏通知
    private void stopNotification() {
        // Cancels the cast notification by id 1234, the same id initNotification posts.
        if(notificationManager!=null) {
            notificationManager.cancel(1234);
        }
    }

    /**
     * 处理回退事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: with a remembered v5 version the page decides through nativeBack, and a reply
        // of "back" steps WebView history. Otherwise non-file pages step back natively when
        // possible, and file pages call nativeBack and ignore the reply. The key is always
        // consumed, so back never finishes the activity here; finishApp from the page does that.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(msp!=null&&msp.getString("version","").equals("v5")){
                webview.callHandler("nativeBack", "back", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if(Utils.isNoEmpty(data)){
                            if(data.equals("back")){
                                if (webview.canGoBack()) {
                                    webview.goBack();
                                }
                            }
                        }
                    }
                });
            }else {
                if (Utils.isNoEmpty(curUrl) && !curUrl.startsWith("file:")) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                    }
                } else {
                    webview.callHandler("nativeBack", "back", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    //切换横竖屏
    private void fullScreen() {
        // Hides the back snapshot image, then flips between portrait and landscape based on the
        // current configuration.
        backImg.setVisibility(View.GONE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Landscape swaps FORCE_NOT_FULLSCREEN for FLAG_FULLSCREEN to hide the status bar, and
     * portrait swaps them back. This runs only for configuration changes the manifest declares as
     * handled by the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:    //如果为竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:   //如果为横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);    //全屏
                break;
        }
    }

    /**
     * Reads the platform status_bar_height dimen in pixels. If the identifier were not found (0),
     * getDimensionPixelSize would throw NotFoundException.
     */
    private int getStatusBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    //根据手机像素密度转换的
    private int dp2px(float dpValue) {
        // Rounds to the nearest pixel: e.g. 7 dp at density 1.5 is 10.5, plus 0.5 gives 11.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Rebinds the player to whichever stream layout is visible, reports document viewing time to
     * the page as scanTime in whole seconds, sTime then oneTime, and always sends onStopBroadcast
     * to the page. E.g. a viewer opened at 10 000 ms and resumed at 73 500 ms reports "63". Both
     * stamps are reset after reporting.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(zhiboLayout1.getVisibility() == View.VISIBLE){
            mLivePlayer.setPlayerView(surfaceView);
        }
        if(zhiboLayout2.getVisibility() == View.VISIBLE){
            mLivePlayer.setPlayerView(surfaceView2);
        }
        if(zhiboLayout3.getVisibility() == View.VISIBLE){
            mLivePlayer.setPlayerView(surfaceView3);
        }
        if(sTime>0){
            int second = (int) ((System.currentTimeMillis() - sTime) / 1000);
            sTime=0;
            webview.callHandler("scanTime", second+"", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
        //通知WebView
        webview.callHandler("onStopBroadcast", "data", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
        if (loflag) {
            loflag = false;
        }
        if (loflag && qdialog != null && qdialog.isShowing()) {
            qdialog.dismiss();
        }
        if(oneTime>0){
            long second = (System.currentTimeMillis() - oneTime) / 1000;
            webview.callHandler("scanTime", second+"", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
            oneTime=0;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Continues whatever asked for a permission, by request code: 1 write, 2/3 audio and storage
     * (3 shows the recording panel), 4/5/6/8 album, video capture, camera and scanner, 15
     * save-again hint, 110 location, REQUEST_CODE_PERMISSION_AUDIO casting,
     * REQUEST_RECORD_AUDIO_PERMISSION page reload. Denials go to permission(): with no rationale a
     * type that opens app settings is chosen, otherwise one that asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            //1写
            if (requestCode == 1) {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        luYinLayout.setVisibility(View.VISIBLE);
                    } else {
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                                permissions[i]);
                        if (!showRationale) {
                            permission(1, NOT_NOTICE1);
                        } else {
                            permission(2, 0);
                        }
                    }
                }
            }
            //2录音或者文件
            if (requestCode == 2||requestCode==3) {
                boolean al = true;
                int i = 0;
                // Stops at the first denied permission and keeps its index i for the rationale
                // check below.
                for (; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        al = false;
                        break;
                    }
                }
                if (al) {
                    if(requestCode == 2) {
                        // A full grant for request 2 triggers nothing further here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        }
                    }else{
                        luYinLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    retryRequestCode = requestCode;
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            permissions[i]);
                    if (!showRationale) {
                        permission(3, NOT_NOTICE2);
                    } else {
                        permission(4, 0);
                    }
                }
            }
            //4 6 相册 相机 摄像
            if (requestCode == 4||requestCode==5||requestCode==6 ||requestCode == 8) {
                // Request 8 is the camera check for scan; a grant starts QRScannerActivity with
                // result code 1 so the stored scan callback gets the text.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if(requestCode == 4) {
                            EasyPhotos.createAlbum(MainActivity.this, true,
                                    GlideEngine.getInstance())
                                    .setFileProviderAuthority("cn.cyronex.iat4.FileProvider")
                                    .start(101);
                        }else if(requestCode == 5) {
                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                            startActivityForResult(intent, 201);
                        }else if(requestCode == 8){
                            Intent intent = new Intent(MainActivity.this, QRScannerActivity.class);
                            startActivityForResult(intent, 1);
                        }else{
                            EasyPhotos.createCamera(MainActivity.this)
                                    .setFileProviderAuthority("cn.cyronex.iat4.FileProvider")
                                    .start(203);
                        }
                    } else {
                        retryRequestCode = requestCode;
                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                                permissions[i]);
                        if (!showRationale) {
                            permission(5, NOT_NOTICE3);
                        } else {
                            permission(6, 0);
                        }
                    }
                }
            }

            if (requestCode == 15) {
                boolean all = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    ToastUtils.showShortToast(getString(R.string.save_again));
                } else {
                    ToastUtils.showShortToast(getString(R.string.no_write));
                }
            }


            if (requestCode == 110) {
                boolean al = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        al = false;
                    }
                }

                if (al) {
                    // Permission granted but location services off: the settings are opened, the
                    // page is answered with "" now, and loflag is set.
                    if (!Utils.isOPen(MainActivity.this)) {
                        Utils.openGPS(MainActivity.this);
                        locationBack.onCallBack("");
                        loflag = true;
                    } else {
                        initLocation();
                    }
                } else {
                    // permissions[1] is the coarse-location entry of the pair that both
                    // getLocation and permission() request with code 110.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            permissions[1]);
                    if (!showRationale) {
                        permission(112, 110);
                    } else {
                        permission(111, 110);
                    }
                }
            }


            // Checked again with checkSelfPermission rather than from grantResults; a grant goes
            // on to the screen-capture consent request.
            if (requestCode == REQUEST_CODE_PERMISSION_AUDIO) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showShortToast("未授予录音权限！");
                    stopService(new Intent(MainActivity.this, DisplayService.class));
                } else {
                    startActivityForResult(DisplayService.Companion.sendIntent(), REQUEST_CODE_STREAM);
                }
            }

            // A grant reloads the page, so its media request is made again and onPermissionRequest
            // can grant it.
            if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    webview.reload();
                } else {
                    ToastUtils.showShortToast("未授予录音权限！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //***********************************9.无权限的提示*********************************
    public void permission(final int type, final int code) {
        // Shows one non-cancelable explanation dialog at a time on the top activity; a call while
        // one is showing is dropped. type picks the text (1–2 write, 3–4 audio, 5–6 camera,
        // 110–112 location) and the confirm action: 1, 3, 5 and 112 open this app's settings with
        // code as request code, 2/4/6 ask again, 110/111 open location settings or request
        // location. Cancelling a location dialog answers locationBack with "" and calls the page's
        // exitLesson.
        if (qdialog != null && qdialog.isShowing()) {
            return;
        }
        qdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
        View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.no_per_dialog, null);
        TextView tv = view.findViewById(R.id.sub_name);
        if (type == 1 || type == 2) {
            tv.setText(getString(R.string.write_perm));
        } else if (type == 3 || type == 4) {
            tv.setText(getString(R.string.audio_perm));
        } else if (type == 5 || type == 6) {
            tv.setText(getString(R.string.camrea_perm));
        } else if (type == 110 || type == 111 || type == 112) {
            tv.setText(getString(R.string.location_perm));
        }
        TextView sure = view.findViewById(R.id.sure);
        TextView cancel = view.findViewById(R.id.cancel);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qdialog.dismiss();
                if (type == 1 || type == 3 || type == 5 || type == 112) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    // Returning from settings reaches onActivityResult: NOT_NOTICE1/2/3 request
                    // the permission again, and 110 falls to the last branch, which answers
                    // locationBack with "".
                    startActivityForResult(intent, code);
                } else if (type == 2) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else if (type == 4) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.RECORD_AUDIO}, retryRequestCode);
                } else if (type == 6) {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.CAMERA}, retryRequestCode);
                } else if (type == 110 || type == 111) {
                    if (!Utils.isOPen(MainActivity.this)) {
                        Utils.openGPS(MainActivity.this);
                        loflag = true;
                        return;
                    }
                    // 检查定位权限
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION}, 110);
                    }
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 110 || type == 111 || type == 112) {
                    locationBack.onCallBack("");
                    webview.callHandler("exitLesson", "back", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
                qdialog.dismiss();
            }
        });
        qdialog.setContentView(view);
        qdialog.setCanceledOnTouchOutside(false);
        qdialog.setCancelable(false);
        WindowManager.LayoutParams attributes = qdialog.getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Fixed width of 800 px, not scaled by density.
        attributes.width = 800;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        qdialog.getWindow().setAttributes(attributes);
        qdialog.show();
    }

    /**
     * Picks the picker from the page's first accept type and capture flag: image without capture
     * opens the EasyPhotos album (101), image with capture the EasyPhotos camera (203), video the
     * system recorder or video picker (201), audio the recording panel. A missing permission
     * requests 4, 6, 5 or 3 and returns, and the grant reopens the same picker. Any other type
     * answers the callback with an empty array at once.
     */
    private void openImageChooserActivity(WebChromeClient.FileChooserParams fileChooserParams) {
        String[] acceptTypes = new String[]{};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            acceptTypes = fileChooserParams.getAcceptTypes();
        }
        if (acceptTypes[0].equals("image/*") && (fileChooserParams.isCaptureEnabled() == false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 4);
                    return;
                }
            }
            EasyPhotos.createAlbum(MainActivity.this, true,
                    GlideEngine.getInstance())
                    .setFileProviderAuthority("cn.cyronex.iat4.FileProvider")
                    .start(101);
        } else if (acceptTypes[0].equals("image/*") && fileChooserParams.isCaptureEnabled() == true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 6);
                    return;
                }
            }
            EasyPhotos.createCamera(MainActivity.this)
                    .setFileProviderAuthority("cn.cyronex.iat4.FileProvider")
                    .start(203);
        } else if (acceptTypes[0].equals("video/*")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 5);
                    return;
                }
            }
            if (fileChooserParams.isCaptureEnabled()) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                startActivityForResult(intent, 201);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                startActivityForResult(intent, 201);
            }

        } else if (acceptTypes[0].equals("audio/*")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    return;
                }
            }
            luYinLayout.setVisibility(View.VISIBLE);

        } else {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{});
                uploadMessageAboveL = null;
            }
        }
    }

    /**
     * Routes returning activities by request code: 101/203 EasyPhotos results, overlay settings,
     * 201/202 video, 1 scan, stream consent, and the NOT_NOTICE settings returns. Any other code
     * reaches the last branch, which cancels a pending chooser and answers locationBack with "".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 || requestCode == 203) {
            if (data != null) {
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                // A null photo list, or an empty one while a chooser waits, is answered with an
                // empty array.
                if (resultPhotos == null || (resultPhotos.size() <= 0 && uploadMessageAboveL != null)) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{});
                    uploadMessageAboveL = null;
                    return;
                }
                // Entries for photos with no uri stay null in the array passed to the WebView.
                Uri[] uris = new Uri[resultPhotos.size()];
                for (int i = 0; i < resultPhotos.size(); i++) {
                    if (resultPhotos.get(i).uri != null) {
                        uris[i] = resultPhotos.get(i).uri;
                    }
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(uris);
                    uploadMessageAboveL = null;
                }
            } else if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{});
                uploadMessageAboveL = null;
            }
        } else if (requestCode == REQUEST_OVERLAY_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(MainActivity.this)) {
                    ToastUtils.showShortToast(getString(R.string.no_xuanfu));
                    stopService(new Intent(MainActivity.this, DisplayService.class));
                    webview.callHandler("onStopScreen", "back", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                } else {
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSION_AUDIO);
                    } else {
                        startActivityForResult(DisplayService.Companion.sendIntent(), REQUEST_CODE_STREAM);
                    }
                }
            }
        } else if (requestCode == 201 || requestCode == 202) {
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }
            Uri result = data == null ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == 1) {
            //扫码结果
            if (data != null) {
                String result = data.getStringExtra("data");
                if (!TextUtils.isEmpty(result) && function != null) {
                    function.onCallBack(result);
                }
            }
        } else if (requestCode == REQUEST_CODE_STREAM || requestCode == REQUEST_CODE_RECORD) {
            // With consent, it posts the cast notification, passes the capture permission to
            // DisplayService and starts it with the rtsp endpoint built in initTouPing. Refusal or
            // missing data shows a toast and tells the page onStopScreen.
            if (data != null && resultCode == RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    initNotification();
                    DisplayService.Companion.setData(resultCode, data);
                    Intent intent = new Intent(MainActivity.this, DisplayService.class);
                    intent.putExtra("endpoint", rtspUrl);
                    startService(intent);
                } else {
                    ToastUtils.showShortToast(getString(R.string.no_supp));
                    webview.callHandler("onStopScreen", "back", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {

                        }
                    });
                }
            } else {
                ToastUtils.showShortToast(getString(R.string.no_perm));
                webview.callHandler("onStopScreen", "back", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        } else if (requestCode == NOT_NOTICE1) {
            //1写
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else if (requestCode == NOT_NOTICE2) {
            //2 录音
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, retryRequestCode);
            }
        } else if (requestCode == NOT_NOTICE3) {
            //3 相机
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, retryRequestCode);
            }
        } else {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{});
                uploadMessageAboveL = null;
            }
            if (locationBack != null) {
                locationBack.onCallBack("");
            }
        }

    }

    /**
     * Posts the casting notification under id 1234, which stopNotification cancels;
     * setAutoCancel(false) keeps it after a tap.
     */
    private void initNotification() {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.rtsping))
                .setTicker(getString(R.string.rtsping));
        builder.setAutoCancel(false);
        if (notificationManager != null) {
            notificationManager.notify(1234, builder.build());
        }
    }

    /**
     * A push tap while the activity already exists: actionParam and actionType, read from the
     * intent or from its extras bundle, are wrapped in PushBean2 and sent to the page. Unlike
     * onPageFinished this uses PushBean2.toString, not Gson, to build the string.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String id = intent.getStringExtra("actionParam");
        String type = intent.getStringExtra("actionType");
        if (Utils.isNoEmpty(id)) {
            PushBean2 pushBean2 = new PushBean2();
            pushBean2.setActionParam(id);
            pushBean2.setActionType(type);
            doPushMsg(pushBean2.toString());
        } else {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String actionParam = extras.getString("actionParam");
                String actionType = extras.getString("actionType");
                PushBean2 pushBean2 = new PushBean2();
                pushBean2.setActionParam(actionParam);
                pushBean2.setActionType(actionType);
                doPushMsg(pushBean2.toString());
            }
        }
    }

    /**
     * Start time of the latest document open; onResume reports its age as scanTime and resets it.
     */
    private long oneTime;

    /**
     * Answers the chooser with the one picked or recorded video URI, or with an empty array when
     * the intent or its data is missing.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 201 || requestCode == 202) {
            if (uploadMessageAboveL == null) {
                return;
            }
            if (intent == null || intent.getData() == null) {
                uploadMessageAboveL.onReceiveValue(new Uri[]{});
                uploadMessageAboveL = null;
                return;
            }
            Uri[] results;
            Uri result = intent.getData();
            if (result != null) {
                //如果拿到了回调结果
                results = new Uri[]{result};
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            }
        }
    }


    /**
     * Buttons of the three stream layouts share this handler. shouqi and shouqi2 swap layouts 1
     * and 2 and move the player output with them. The guanbi buttons stop playback, hide their
     * layout and tell the page. The shuaxin buttons restart the stream, and the zuidahua buttons
     * open VideoActivity with the path. load_fail reloads the local start page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shouqi:
                zhiboLayout1.setVisibility(View.GONE);
                zhiboLayout2.setVisibility(View.VISIBLE);
                mLivePlayer.setPlayerView(surfaceView2);
                break;
            case R.id.shouqi2:
                zhiboLayout2.setVisibility(View.GONE);
                zhiboLayout1.setVisibility(View.VISIBLE);
                mLivePlayer.setPlayerView(surfaceView);
                break;
            case R.id.guanbi:
                mLivePlayer.stopPlay(true);
                zhiboLayout1.setVisibility(View.GONE);
                endLive();
                break;
            case R.id.guanbi2:
                mLivePlayer.stopPlay(true);
                zhiboLayout2.setVisibility(View.GONE);
                endLive();
                break;
            case R.id.guanbi3:
                mLivePlayer.stopPlay(true);
                zhiboLayout3.setVisibility(View.GONE);
                endLive();
                break;
            case R.id.shuaxin:
            case R.id.shuaxin2:
            case R.id.shuaxin3:
                try {
                    mLivePlayer.startPlay(rtspPath, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.zuidahua:
            case R.id.zuidahua2:
            case R.id.zuidahua3:
                Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                intent.putExtra("path", rtspPath);
                startActivity(intent);
                break;
            case R.id.load_fail:
                loadFail.setVisibility(View.GONE);
                webview.setVisibility(View.GONE);
                proLoad.setVisibility(View.VISIBLE);
                String path = Utils.getDataPath(MainActivity.this) + "/dist/index.html";
                File file = new File(path);
                if (file.exists()) {
                    webview.loadUrl("file:///" + Utils.getDataPath(MainActivity.this) + "/dist/index.html?time=" + System.currentTimeMillis());
                } else {
                    webview.loadUrl("file:///android_asset/index.html?time=" + System.currentTimeMillis());
                }

                break;
        }
    }


    /**
     * Dismisses all dialogs, stops the stream, detaches and destroys the WebView, unregisters the
     * three receivers and deletes tmp2 with any downloaded APK.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qdialog != null && qdialog.isShowing()) {
            qdialog.dismiss();
        }
        if (tdialog != null && tdialog.isShowing()) {
            tdialog.dismiss();
        }
        if (ldialog != null && ldialog.isShowing()) {
            ldialog.dismiss();
        }

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        if (mLivePlayer != null) {
            mLivePlayer.stopPlay(true);
        }

        if (webview != null) {
            // The WebView is taken out of its parent before destroy, since a destroyed WebView
            // must not stay in the view tree.
            ViewParent parent = webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webview);
            }
            webview.stopLoading();
            webview.getSettings().setJavaScriptEnabled(false);
            webview.clearHistory();
            webview.clearView();
            webview.removeAllViews();
            webview.destroy();
        }
        if (mScreenStatusReceiver!=null) {
            unregisterReceiver(mScreenStatusReceiver);
        }
        if(receiver!=null){
            unregisterReceiver(receiver);
        }
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }
        Utils.deleteDir(new File(tmpPath2));
    }

    /**
     * Registers for push only in the main process, then stores the registration id on the
     * application for getDeviceInfo. A null first read is tried once more at once.
     */
    private void initXiaoM() {
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
            String regId = MiPushClient.getRegId(getApplicationContext());
            if (regId == null || regId == "") {
                regId = MiPushClient.getRegId(getApplicationContext());
            }
            iApp.setId(regId);
        }
    }

    /**
     * True when the running process with this pid has the application's main process name, so push
     * registration is skipped in other processes.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void showYSDialog2() {
        iApp.init();
        webview.loadUrl("http://100.100.100.100/mobile/");
    }


    /**
     * Opens the ys preferences (msp and editor are first set here) and gates startup on consent.
     * With ysapply 0 a non-cancelable dialog links the user and privacy documents; close finishes
     * the activity and apply stores 1 and continues. With 1 it continues at once: iApp.init, push
     * registration, update check, then loading the remembered v5 curUrl with the 10 s timeout
     * message 8, else dist/index.html if unpacked, else the asset page.
     */
    private void showYSDialog() {
        msp = getSharedPreferences("ys", MODE_PRIVATE);
        editor = msp.edit();
        int yss = msp.getInt("ysapply", 0);

        if (yss == 0 && (tdialog == null || !tdialog.isShowing())) {
            tdialog = new Dialog(AppManager.getAppManager().currentActivity(), R.style.Dialog_FS);
            View view = LayoutInflater.from(AppManager.getAppManager().currentActivity()).inflate(R.layout.s_yinsi_dialog, null);
            TextView close = view.findViewById(R.id.close);
            TextView apply = view.findViewById(R.id.apply);
            TextView xieyi = view.findViewById(R.id.xieyi);
            TextView yinsi = view.findViewById(R.id.yinsi);
            xieyi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, UserYSActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            });
            yinsi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, UserYSActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editor.putInt("ysapply", 1);
                    editor.commit();
                    tdialog.dismiss();
                    iApp.init();
                    initXiaoM();
                    checkUpdate();
                    if(msp != null) {
                        String version = msp.getString("version", "");
                        String cu = msp.getString("curUrl", "");
                        // The v5 URL path returns early, so the local start page is not loaded
                        // over it.
                        if (Utils.isNoEmpty(version) && version.equals("v5") && Utils.isNoEmpty(cu)) {
                            System.out.println("*************************" + System.currentTimeMillis());
                            webview.loadUrl(cu);
                            // Message 8 shows a timeout toast unless onPageFinished removes it
                            // when this URL finishes.
                            handler2.sendEmptyMessageDelayed(8,10000);
                            return;
                        }
                    }
                    String path = Utils.getDataPath(MainActivity.this) + "/dist/index.html";
                    File file = new File(path);
                    if (file.exists()) {
                        webview.loadUrl("file:///" + Utils.getDataPath(MainActivity.this) + "/dist/index.html?time=" + System.currentTimeMillis());
                    } else {
                        webview.loadUrl("file:///android_asset/index.html?time=" + System.currentTimeMillis());
                    }

                }
            });
            tdialog.setContentView(view);
            tdialog.setCanceledOnTouchOutside(false);
            tdialog.setCancelable(false);
            WindowManager.LayoutParams attributes = tdialog.getWindow().getAttributes();
            attributes.gravity = Gravity.CENTER;
            // Screen width minus 40 dp, leaving 20 dp each side at centre gravity; e.g. 1080 px at
            // density 3 gives 960 px.
            attributes.width = getScreenWidth() - dp2px(40);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tdialog.getWindow().setAttributes(attributes);
            tdialog.show();
        }

        if (yss == 1) {
            iApp.init();
            initXiaoM();
            checkUpdate();
            if(msp != null) {
                String v = msp.getString("version", "");
                String cu = msp.getString("curUrl", "");
                if (Utils.isNoEmpty(v) && v.equals("v5") && Utils.isNoEmpty(cu)) {
                    System.out.println("*************************" + System.currentTimeMillis());
                    webview.loadUrl(cu);
                    handler2.sendEmptyMessageDelayed(8,10000);
                    return;
                }
            }
            String path = Utils.getDataPath(MainActivity.this) + "/dist/index.html";
            File file = new File(path);
            if (file.exists()) {
                webview.loadUrl("file:///" + Utils.getDataPath(MainActivity.this) + "/dist/index.html?time=" + System.currentTimeMillis());
            } else {
                webview.loadUrl("file:///android_asset/index.html?time=" + System.currentTimeMillis());
            }
        }
    }

    /**
     * With a network, fetches the version description from version_url and parses it with
     * UpdatInfoParser. If Utils.needUpdate says the max version is newer than the installed
     * versionName, it posts message 6 so the dialog is shown on the main thread. Parse errors and
     * request failures are ignored.
     */
    private void checkUpdate() {
        if (checkNetworkState()) {
            String url = getResources().getString(R.string.version_url);
            MyHttpUtils.getInstance().checkUpdate(url, new MyHttpUtils.OnUpdateListener() {
                @Override
                public void onSuccess(InputStream is) {
                    try {
                        updatInfoParser = new UpdatInfoParser();
                        updatInfoParser.getUpdataInfo(is);
                        if (Utils.needUpdate(updatInfoParser.getMaxName(), Utils.getVersionName(MainActivity.this))) {
                            handler2.sendEmptyMessage(6); //显示更新对话框
                        }
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    /**
     * 获取当前网络连接是否可用
     */
    private boolean checkNetworkState() {
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A network counts only if an active one exists and reports isAvailable; with no active
        // network the result is false.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }

    private int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Display height minus the status bar, e.g. 2340 - 72 = 2268.
     */
    private int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels - getStatusBarHeight();
    }

    /**
     * Draws the view onto a white RGB_565 bitmap of its current size. A view not yet laid out has
     * width or height 0, and createBitmap then throws IllegalArgumentException.
     */
    public Bitmap captureView(View v) {
        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return bitmap;
    }


    /**
     * Builds the update dialog once from the parsed info and shows it; confirm starts downLoadApk,
     * cancel only dismisses. Later calls reuse that first dialog and the parser object it was
     * built with.
     */
    protected void showUpdataDialog() {
        try {
            if (updateDialog == null) {
                updateDialog = Utils.getUpdateDialog(MainActivity.this, updatInfoParser, new BaseDialogInterface() {
                    @Override
                    public void onSure() {
                        downLoadApk();
                        updateDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        updateDialog.dismiss();
                    }
                });
            }
            updateDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Downloads the APK into tmp2/iat.apk behind the progress dialog, with message 7 updating it.
     * On success it deletes the unpacked dist bundle, waits one second and opens the installer.
     * With dist gone, the next start loads the packaged asset page unless a v5 url is remembered.
     */
    protected void downLoadApk() {
        try {
            loadDialog();
            fileName.setText(getString(R.string.downing));
            File file = new File(tmpPath2, "iat.apk");
            MyHttpUtils.getInstance().download(updatInfoParser.getUrl(), file.getAbsolutePath(), new MyHttpUtils.OnListener() {
                @Override
                public void onSuccess(String path) {
                    try {
                        File dist = new File(Utils.getDataPath(MainActivity.this) + "/dist");
                        if (dist.exists()) {
                            Utils.deleteDir(dist);
                        }
                        Thread.sleep(1000);
                        installApk(file);
                        if (ldialog != null) {
                            ldialog.dismiss();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClosed() {

                }

                @Override
                public void onFailed() {
                    if (ldialog != null) {
                        ldialog.dismiss();
                    }
                }

                @Override
                public void onProgress(int progress, Call c) {
                    call = c;
                    Message message = new Message();
                    message.what = 7;
                    message.obj = progress;
                    handler2.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Opens the package installer on the APK. On Android 7+ it goes through the FileProvider
     * authority, because file URIs cannot be shared with other apps there.
     */
    protected void installApk(File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(this, "cn.cyronex.iat4.FileProvider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Download progress dialog shared by document, file and APK downloads; loadDialog builds it
     * once and this class never sets it back to null.
     */
    private Dialog ldialog;

    /**
     * Applies background results on the main thread. It holds the activity weakly and skips
     * messages once the activity is gone or finishing. Codes: 1 show recording panel, 2 bundle
     * progress, 3 load the unpacked bundle, 4 hide update panel, 5 hide spinner, 6 update dialog,
     * 7 download dialog progress, 8 start timeout toast.
     */
    private class MyHandler extends Handler {
        // 弱引用对象mainActivity
        private WeakReference<MainActivity> mainActivity;

        public MyHandler(MainActivity mActivity) {
            this.mainActivity = new WeakReference<>(mActivity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = this.mainActivity.get();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    if (msg.what == 1) {
                        luYinLayout.setVisibility(View.VISIBLE);
                    } else if (msg.what == 2) {
                        // obj carries the percentage as an Integer, e.g. 42 sets the bar to 42 and
                        // shows "42%".
                        upPro.setProgress((Integer) msg.obj);
                        upTv.setText(msg.obj + "%");
                    } else if (msg.what == 3) {
                        File file = new File(Utils.getDataPath(MainActivity.this) + "/dist.zip");
                        Utils.deleteDir(file);
                        webview.loadUrl("file:///" + Utils.getDataPath(MainActivity.this) + "/dist/index.html");
                        upLayout.setVisibility(View.GONE);
                    } else if (msg.what == 4) {
                        upLayout.setVisibility(View.GONE);
                    } else if (msg.what == 5) {
                        proLoad.setVisibility(View.GONE);
                    }else if (msg.what == 6) {
                        showUpdataDialog();
                    }else if (msg.what == 7) {
                        int progress = (int) msg.obj;
                        dpro.setProgress(progress);
                        tpro.setText(progress + "%");
                    }else if (msg.what == 8) {
                        ToastUtils.showShortToast("启动超时，请检查网络连接或重启");
                    }
                }
            }
        }
    }


}
