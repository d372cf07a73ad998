/*
 * Base for row holders whose bound item is an Int.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.view.ViewGroup

abstract class OptionViewHolder(context: Context, resId: Int, parent: ViewGroup) : BaseViewHolder<Int>(context, resId, parent)
