// Stand-in for the native player SDK's release executor: where a player is released.
package com.renvozo.mtplayer;

public interface IReleaseHandler {
    void execute(Runnable release);
}
