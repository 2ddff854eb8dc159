// Stand-in for the Tencent LiteAV SDK's ITXLivePlayListener: player events (2004 play begin, -2301 disconnect).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
