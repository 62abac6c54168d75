// Stand-in for the native player SDK's hook run on each player before it prepares.
package com.renvozo.mtplayer.widget;

import com.renvozo.mtplayer.MTMediaPlayer;

public interface MTPlayerInterceptor {
    void onBeforePrepare(MTMediaPlayer player);
}
