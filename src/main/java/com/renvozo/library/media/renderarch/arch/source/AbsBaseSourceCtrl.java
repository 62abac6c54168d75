package com.renvozo.library.media.renderarch.arch.source;

/**
 * The controls a source hands the app (camera settings, ...); each kind of source has its own.
 */
public interface AbsBaseSourceCtrl {
}
