/*
 * Source-retained int constants naming the purpose of an SMS code request: login, binding, or
 * changing the phone number.
 */
package com.telrilio.parent.module.user;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({SmsCodeType.LOGIN, SmsCodeType.BIND, SmsCodeType.CHANGE_PHONE})
public @interface SmsCodeType {
    int LOGIN = 1;
    int BIND = 2;
    int CHANGE_PHONE = 3;
}
