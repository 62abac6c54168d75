package com.renvozo.library.media.renderarch.arch.consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 参与者状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RenderPartnerState {
}
