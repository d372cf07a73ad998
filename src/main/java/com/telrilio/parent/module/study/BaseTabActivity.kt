/*
 * Hosts a pager of tabs that subclasses supply through initTab, with a title indicator above it,
 * and tracks which of the student's classes is current. On a fresh start it loads all classes
 * through Repository, picks the current one, and only then builds the tabs. After recreation it
 * restores the class, the class list, the course id and the analytics type from the saved Bundle
 * and builds the tabs at once. Choosing a class in ChooseClassDialog replaces the current class
 * and posts ChangeClassEvent so the pages can reload, and fragments read the selection through
 * currentClass.
 */
package com.telrilio.parent.module.study

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.telrilio.parent.R
import com.telrilio.parent.event.ChangeClassEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.module.common.Repository
import com.telrilio.parent.module.common.SystemProfileUtils
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.TabItem
import com.telrilio.parent.widget.magicIndicatorExt.ColorFlipPagerTitleView
import com.melmemex.app.BaseActivity
import com.melmemex.http.transformer.RxSchedulerHelper
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_task_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.greenrobot.eventbus.EventBus

abstract class BaseTabActivity : BaseActivity(), ChooseClassDialog.OnChooseClassListener {
    /**
     * Current class. It stays null until getTaskClass picks one or saved state restores it, and
     * onChooseClass replaces it.
     */
    private var mInstClass: InstClass? = null
    val currentClass get() = mInstClass
    /**
     * Course id to preselect; it is -1 when neither the saved state nor the intent supplies one.
     */
    var mInstStudentCourseId: Int = 0
    /**
     * Selects which analytics event the switch-class menu reports: 0 and 1 each map to one event,
     * and any other value reports none.
     */
    var tabActivityType4Umeng: Int = 0
    private var instClassList: ArrayList<InstClass> = arrayListOf()
    abstract fun initTab(): ArrayList<TabItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithCenterToolbar(R.layout.activity_task_list)
        // getInt on a present Bundle never yields null, so the intent extra is read only on a
        // fresh start; -1 is kept when the key is absent.
        var classId = savedInstanceState?.getInt("student_course_id", -1)
        if (classId == null) {
            classId = intent?.getIntExtra("student_course_id", -1)
        }
        mInstStudentCourseId = classId ?: -1

        var tabType = savedInstanceState?.getInt("tab_activity_type_umeng", 0)
        if (tabType == null) {
            tabType = intent?.getIntExtra("tab_activity_type_umeng", 0)
        }
        tabActivityType4Umeng = tabType ?: 0
        // A fresh start waits for the network before building tabs, while a restored one already
        // has its class data in the Bundle.
        if (savedInstanceState == null) {
            getTaskClass()
        } else {
            mInstClass = savedInstanceState.getParcelable("student_class_entity")
            instClassList = savedInstanceState.getParcelableArrayList("student_class_entities")
            Log.d(TAG, "savedInstanceState instClassList=$instClassList mInstClass=$mInstClass")
            initTabs()
        }
    }

    /**
     * Must run once the class data is ready, because subclasses build their tabs in initTab and
     * the pages read currentClass. Each tab gets a title that jumps the pager to its index when
     * tapped, and a fixed 55dp by 4dp line indicator in the primary color.
     */
    fun initTabs() {
        val list = initTab()
        viewpager.adapter = TabPagerAdapter(supportFragmentManager, list)
        val commonNavigator = CommonNavigator(this).apply {
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return list.size
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    return ColorFlipPagerTitleView(context).apply {
                        text = list[index].tab.title
                        normalColor = ContextCompat.getColor(context, R.color.text_first)
                        selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
                        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so titles are 13sp.
                        setTextSize(2, 13f)
                        setOnClickListener { viewpager.currentItem = index }
                    }
                }

                override fun getIndicator(context: Context): IPagerIndicator? {
                    return LinePagerIndicator(context).apply {
                        mode = LinePagerIndicator.MODE_EXACTLY
                        lineHeight = UIUtil.dip2px(context, 4.0).toFloat()
                        lineWidth = UIUtil.dip2px(context, 55.0).toFloat()
                        roundRadius = UIUtil.dip2px(context, 3.5).toFloat()
                        startInterpolator = AccelerateInterpolator()
                        endInterpolator = DecelerateInterpolator(2.0f)
                        setColors(ContextCompat.getColor(context, R.color.colorPrimary))
                    }
                }
            }
        }
        magicIndicator.navigator = commonNavigator
        // the title container only exists once the navigator is attached to the indicator
        commonNavigator.titleContainer.run {
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            // Only the 50dp intrinsic width matters here; it puts a gap between neighbouring
            // titles.
            dividerDrawable = object : ColorDrawable() {
                override fun getIntrinsicWidth(): Int {
                    return UIUtil.dip2px(this@BaseTabActivity, 50.0)
                }
            }
        }
        // Keeps three pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewpager.offscreenPageLimit = 3
        ViewPagerHelper.bind(magicIndicator, viewpager)
        // Opens on the tab requested through updateCurrentItem, even if that request came before
        // the tabs existed.
        viewpager.currentItem = mCurrentItem
        // The switch-class menu is added only when there is more than one class to choose from.
        if (needShowClass()) {
            toolbar.inflateMenu(R.menu.menu_switch_class)
            toolbar.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.switch_class -> {
                        when (tabActivityType4Umeng) {
                            0 -> MobclickAgent.onEvent(this, "60")
                            1 -> MobclickAgent.onEvent(this, "61")
                        }
                        showDialog()
                    }
                    else -> return@setOnMenuItemClickListener false
                }
                return@setOnMenuItemClickListener true
            }
        }
    }

    /**
     * True only for two or more classes; an empty or single-class list hides the switch option.
     */
    fun needShowClass(): Boolean {
        return instClassList.size > 1
    }

    /** The tab asked for; the tabs are built once the class list has loaded, and open on it. */
    private var mCurrentItem = 0

    /**
     * Remembers the position so a later initTabs still opens on it, and moves the pager now in
     * case it is already built.
     */
    fun updateCurrentItem(position: Int) {
        mCurrentItem = position
        this.viewpager.currentItem = position
    }

    /**
     * These keys must match the ones read in onCreate, or a recreated activity would fall back to
     * -1 and 0 and have no class.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("student_class_entity", mInstClass)
        outState.putParcelableArrayList("student_class_entities", instClassList)
        outState.putInt("student_course_id", mInstStudentCourseId)
        outState.putInt("tab_activity_type_umeng", tabActivityType4Umeng)
    }

    /**
     * 显示班级选择对话框
     */
    private fun showDialog() {
        // The dialog gets the current class and the full list, and the choice comes back through
        // onChooseClass.
        val dialog = ChooseClassDialog.newInstance(mInstClass, instClassList)
        dialog.onChooseClassListener = this
        dialog.show(supportFragmentManager, ChooseClassDialog.TAG)
    }

    /**
     * Only the field changes here; ChangeClassEvent listeners such as BaseTaskFragment reload by
     * reading currentClass.
     */
    override fun onChooseClass(instClass: InstClass) {
        mInstClass = instClass
        EventBus.getDefault().post(ChangeClassEvent())
    }

    /**
     * 获取所有班级
     */
    fun getTaskClass() {
        // The subscription ends when the activity is destroyed, so a late response does not touch
        // a destroyed activity.
        Repository.studyApi.getAllClasses()
            .compose(RxSchedulerHelper.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseSubscriber<ArrayList<InstClass>>(getProgressDialog(true)) {

                override fun onSuccess(t: ArrayList<InstClass>?) {
                    if (null != t) {
                        instClassList = t

                        // Picks the current class in three steps: the class whose
                        // instStudentCourseId equals the requested id, else the last class stored
                        // by SystemProfileUtils, else the first in the list. With ids [5, 8] and a
                        // requested id of 8, the second class is taken. With -1 nothing matches,
                        // so the stored class wins if there is one. A null or empty response
                        // leaves mInstClass as it was.
                        if (instClassList.isNotEmpty()) {
                            mInstClass = instClassList.firstOrNull {
                                it.instStudentCourseId == mInstStudentCourseId
                            }
                            if (mInstClass == null) {
                                mInstClass = SystemProfileUtils.getLastClassTask()
                                if (mInstClass == null) {
                                    mInstClass = instClassList[0]
                                } else {
                                    SystemProfileUtils.saveLastClassTask(mInstClass)
                                }
                            }
                        }
                    }
                }

                // The tabs are built from this callback rather than from onSuccess.
                override fun onLoadFinish() {
                    super.onLoadFinish()
                    initTabs()
                }
            })
    }
}
