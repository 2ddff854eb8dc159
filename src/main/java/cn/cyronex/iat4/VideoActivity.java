/*
 * Hides the status bar and the action bar, then plays a stream URL full screen through a
 * TXLivePlayer that renders into a TXCloudVideoView.
 */
package cn.cyronex.iat4;

import android.os.Bundle;
import android.view.WindowManager;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/** Plays the live class ("path") or a broadcast ("path2") full screen. */
public class VideoActivity extends BaseActivity {
    private TXLivePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        TXCloudVideoView videoView = new TXCloudVideoView(this);
        setContentView(videoView);
        String path = getIntent().getStringExtra("path");
        // path takes priority; path2 is read only when path is absent, and when both are missing
        // startPlay receives null.
        if (path == null) {
            path = getIntent().getStringExtra("path2");
        }
        player = new TXLivePlayer(this);
        player.setRenderMode(1);
        player.setPlayerView(videoView);
        player.startPlay(path, 0);
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before super.onDestroy, which also removes this screen from
        // AppManager.
        player.stopPlay(true);
        super.onDestroy();
    }
}
