package com.renvozo.library.account.statistics.from;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks an int that is the "from" field of the phone-registered check. */
@Retention(RetentionPolicy.SOURCE)
public @interface CheckPhoneRegisterFrom {
}
