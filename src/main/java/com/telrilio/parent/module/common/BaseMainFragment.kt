package com.telrilio.parent.module.common

import com.melmemex.app.BaseFragment

/**
 * 主页各个标签页(首页、我的)的基类。
 */
abstract class BaseMainFragment : BaseFragment()
