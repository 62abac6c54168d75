package com.renvozo.lib.videocache3.mp4.atom;

/** 'stsd': the sample descriptions; carries the handler type ('vide', 'soun') of its track. */
public class StsdAtom extends Atom {
    private final int handlerType;

    StsdAtom(long offset, long size, int handlerType) {
        super("stsd", offset, size);
        this.handlerType = handlerType;
    }

    public int getHandlerType() {
        return handlerType;
    }
}
