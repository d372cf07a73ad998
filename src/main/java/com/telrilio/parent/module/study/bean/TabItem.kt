/*
 * Pairs a Tab with the Fragment shown for that tab.
 */
package com.telrilio.parent.module.study.bean

import androidx.fragment.app.Fragment

data class TabItem(val tab: Tab, val fragment: Fragment)
