/*
 * Source-retained int constants marking whether a share thumbnail comes from a local resource or a
 * network image.
 */
package com.telrilio.parent.module.share;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({ImageType.LOCAL,ImageType.NET})
public @interface ImageType {
    int LOCAL = 1;
    int NET = 2;
}
