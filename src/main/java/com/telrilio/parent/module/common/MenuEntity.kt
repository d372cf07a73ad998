package com.telrilio.parent.module.common

import android.view.MenuItem
import androidx.fragment.app.Fragment

/**
 * 选项菜单的实体对象
 *
 */
data class MenuEntity(val menuItem: MenuItem, val fragment: Fragment)
