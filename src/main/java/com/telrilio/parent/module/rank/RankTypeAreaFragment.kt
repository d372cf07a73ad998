/*
 * Shows a ranking screen for one area type, with three inner pages (day, week, month) and a podium
 * of the top three entries above them. onViewCreated builds the inner ViewPager, its tab indicator
 * and, for the class area, a class picker. A scroll listener on the inner pager turns an extra
 * drag past its first or last page into a switch of RankActivity's outer ViewPager2. EventBus
 * events drive the podium: page-change events show the cached top three for the chosen time type,
 * and data-update events for this area either display those lists or store them in
 * mRankInfoTop3Map. The fragment stays registered on EventBus from onViewCreated until
 * onDestroyView, so the handlers touch the synthetic view references only while the view exists.
 */
package com.telrilio.parent.module.rank

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.telrilio.parent.R
import com.telrilio.parent.event.ClassChangeByRankEvent
import com.telrilio.parent.event.ExpandRankLayout
import com.telrilio.parent.event.RankDataUpdateEvent
import com.telrilio.parent.event.RankPageChangeEvent
import com.telrilio.parent.module.rank.bean.ClassInfo
import com.telrilio.parent.module.rank.bean.RankInfo
import com.telrilio.parent.module.rank.bean.RankType
import com.telrilio.parent.module.user.Gender
import com.telrilio.parent.utils.loadHeadImgByChild
import com.melmemex.app.BaseFragment
import kotlinx.android.synthetic.main.fragment_rank_tab.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

/**
 *
 * 用户关注的范围
 *
 */
class RankTypeAreaFragment : BaseFragment(){

    /**
     * Area key read from the arguments written by newInstance. When it is absent it falls back to
     * "class", which also picks the class-title branch in onViewCreated and decides which
     * data-update events are accepted.
     */
    private val mTypeByArea by lazy { arguments?.getString(RANK_TYPE_AREA) ?: "class" }

    /**
     * Classes the user belongs to. The dropdown arrow and the class picker are enabled only when
     * this holds more than one entry.
     */
    val mClassList : ArrayList<ClassInfo>? by lazy { arguments?.getParcelableArrayList("rank_classes") }

    /**
     * Optional page to open first. Only its timeType is read, at the end of onViewCreated.
     */
    val mDefaultSelectRankType : RankType? by lazy { arguments?.getParcelable<RankType>("rank_default_select_ranktype") }

    /**
     * Class currently shown. It is read from the arguments in onViewCreated and passed to each
     * time page when the pages are created. It is replaced when the user picks a class in the
     * dialog.
     */
    var mSelectClass : ClassInfo? = null

    override fun getLayoutId() = R.layout.fragment_rank_tab

    /**
     * Time type reported by the last RankPageChangeEvent. Until that first event it is null, so
     * every data update for this area is only cached.
     */
    var mCurRankType : RankType? = null

    //用户排名数据
    var mRankInfoTop3Map : MutableMap<String,List<RankInfo>?> = mutableMapOf()

    companion object{

        // Bundle key for the area type. The other argument keys are literal strings repeated in
        // newInstance and in the readers, so both sides must change together.
        const val RANK_TYPE_AREA = "rank_type_area"

        /**
         * @param rankType 排行榜的类型（班级、校区、机院）
         * @param classInfos 当前用户的所属班级
         * @param selectClassInfo 当前选中的班级
         */
        fun newInstance(rankType: String,
                        classInfos: ArrayList<ClassInfo>? = null,
                        selectClassInfo: ClassInfo? = null,
                        defaultSelectPageRankType: RankType?=null) : RankTypeAreaFragment{
            // Every parameter is packed into the argument Bundle, nulls included. The lazy
            // properties and onViewCreated read them back, even after the system recreates the
            // fragment.
            val rankBoardFragment = RankTypeAreaFragment()
            val bundle = Bundle()
            bundle.putString(RANK_TYPE_AREA, rankType)
            bundle.putParcelableArrayList("rank_classes",classInfos)
            bundle.putParcelable("rank_class_select",selectClassInfo)
            bundle.putParcelable("rank_default_select_ranktype",defaultSelectPageRankType)
            rankBoardFragment.arguments = bundle
            return rankBoardFragment
        }

    }

    /**
     * Registers for events first, then attaches the scroll listener, adapter and indicator. Only
     * after that does it set the initial page, because currentItem needs the adapter in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        mSelectClass = arguments?.getParcelable("rank_class_select")

//        魔法导航条
        val titleTypes : List<String> = listOf("day", "week", "month")

//        viewpager2
        val fragments = listOf<Fragment>(
                RankTypeTimeFragment.newInstance(mTypeByArea, "day",mSelectClass),
                RankTypeTimeFragment.newInstance(mTypeByArea, "week",mSelectClass),
                RankTypeTimeFragment.newInstance(mTypeByArea, "month",mSelectClass)
        )

        // With three pages, a limit of two keeps all of them alive, so moving between day, week
        // and month does not recreate their views.
        viewpager2_inner.offscreenPageLimit = 2

        // This only resolves when the host is RankActivity. Otherwise it stays null and edge drags
        // do nothing.
        mViewPager2Outer = (context as? RankActivity)?.findViewById<ViewPager2>(R.id.viewpager2_outer)
        viewpager2_inner.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                Log.v(TAG,"onPageScrollStateChanged state="+state)
                currentState = state
                // Edge detection runs once per gesture, when scrolling settles. If the page is the
                // same as at the previous settle and the last offset recorded while dragging was
                // 0, the page could not move, which means the user pulled past the edge.
                if(state == ViewPager.SCROLL_STATE_IDLE){

                    // 停下时仍在原页面，说明在边缘页继续拖动
                    if (currentPosition == oldPositon){
                        if (currentPosition==0){//最左边到达临界点
                            Log.v(TAG,"scrolledPixeledList="+scrolledPixeledList.toString())
                            // Example: on the day page, a drag toward the left records offsets
                            // such as [0, 0, 0]. The last value is 0, so an outer pager at item 2
                            // moves to item 1. A drag that moved the page and then snapped back
                            // leaves a nonzero last value and switches nothing.
                            if(!scrolledPixeledList.isNullOrEmpty() && scrolledPixeledList.last()==0){
                                Log.d(TAG,"到达最左一个继续往左滑....")
                                //获取外部viewPager2
                                mViewPager2Outer?.let {
                                    val nextIndex = it.currentItem
                                    // The switch stays inside the outer pager's range: at outer
                                    // item 0 there is no earlier area to move to.
                                    if(nextIndex > 0){
                                        (activity as RankActivity).switchFragment(nextIndex-1)
                                    }
                                }
                            }else{
                                scrolledPixeledList.clear()
                            }

                        }else if( currentPosition == (viewpager2_inner.adapter as FragmentStatePagerAdapter).count-1){//最右边到达临界点
                            Log.v(TAG,"scrolledPixeledList="+scrolledPixeledList.toString())
                            if(!scrolledPixeledList.isNullOrEmpty() && scrolledPixeledList.last()==0){
                                Log.v(TAG,"到达最右一个继续往右滑....")
                                //获取外部viewPager2
                                mViewPager2Outer?.let {
                                    val nextIndex = it.currentItem
                                    // The outer index must stay below itemCount - 1. A missing
                                    // outer adapter gives a limit of -1, which blocks the switch.
                                    if(nextIndex < (it.adapter?.itemCount ?: 0) - 1){
                                        (activity as RankActivity).switchFragment(nextIndex+1)
                                    }
                                }
                            }else{
                                scrolledPixeledList.clear()
                            }

                        }
                    }
                    // Clearing after every settle starts the next gesture with an empty offset
                    // list. It also makes the settled page the baseline for the next comparison.
                    scrolledPixeledList.clear()
                    oldPositon = currentPosition
                    Log.d(TAG,"currentPosition=$currentPosition mTypeByArea=$mTypeByArea")
                }

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                currentPosition = position
                // 1 is ViewPager.SCROLL_STATE_DRAGGING, so offsets are recorded only while the
                // finger is down, not during the settle animation.
                if(currentState == 1){//正在滑动
                    Log.v(TAG,"positionOffsetPixels="+positionOffsetPixels)
                    scrolledPixeledList.add(positionOffsetPixels)
                }
            }

            override fun onPageSelected(position: Int) {

            }

        })

        activity?.let {
            // With this behavior only the current page fragment reaches the resumed state; the
            // other two are kept but not resumed.
            viewpager2_inner.adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int {
                    return fragments.size
                }

                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getPageTitle(position: Int): CharSequence? {
                    // Titles follow titleTypes, which has the same order as fragments, so both
                    // lists must stay aligned.
                    return RankTypeTime.parseChinese(titleTypes[position])
                }
            }
        }

        initMagicIndicator(titleTypes)

        if(mTypeByArea == "class"){
            tv_title_class_name.visibility= View.VISIBLE
            tv_title_class_name.text = mSelectClass?.instClassName
            // A single class leaves the title as plain text, with no arrow and no picker.
            if(!mClassList.isNullOrEmpty() && mClassList!!.size > 1){
                //设置下拉图标
                tv_title_class_name.setCompoundDrawablesWithIntrinsicBounds(null,null,
                        ContextCompat.getDrawable(requireContext(),R.drawable.ic_arrow_down),null)

                //显示班级列表
                tv_title_class_name.setOnClickListener { showChooseClassDialog() }
            }
        }else{
            // Other areas show no class title, so the indicator is centred horizontally in its
            // RelativeLayout instead.
            val layoutParams : RelativeLayout.LayoutParams = magic_indicator.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            magic_indicator.layoutParams=layoutParams
        }


        mDefaultSelectRankType?.let {
            // Any timeType other than "day" or "week" opens the month page.
            when(it.timeType){
                "day" -> {
                    viewpager2_inner.currentItem = 0
                }
                "week" -> {
                    viewpager2_inner.currentItem = 1
                }
                else -> {
                    viewpager2_inner.currentItem = 2
                }
            }
        }

    }

    override fun onDestroyView() {
        // Unregistering here stops the event handlers from reaching view references after the view
        // is gone. The next onViewCreated registers again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initMagicIndicator(titles : List<String>){
        //        魔法导航器
        val commonNavigator = CommonNavigator(requireContext())
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return if(titles.isEmpty()) 0 else titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView : CommonPagerTitleView = CommonPagerTitleView(context)
                // Each tab inflates its own title layout. The TextView found here is captured by
                // the listener below and recolored on selection and deselection.
                val inflatedView = LayoutInflater.from(context).inflate(R.layout.layout_rank_pager_title, null)
                val tv_title = inflatedView.findViewById<TextView>(com.telrilio.parent.myx.R.id.tv_title)
                tv_title.text = RankTypeTime.parseChinese(titles[index])
                simplePagerTitleView.contentView = inflatedView
                simplePagerTitleView.onPagerTitleChangeListener = object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                        tv_title.setTextColor(Color.parseColor("#5D47FF"))
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        tv_title.setTextColor(Color.parseColor("#96ffffff"))
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                    }
                }
                // Tapping a tab moves the inner pager. ViewPagerHelper.bind, below, feeds that
                // scroll back to the indicator.
                simplePagerTitleView.setOnClickListener { viewpager2_inner.currentItem = index }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = context.resources.getDimension(R.dimen.common_indicator_height)
                // The offset of 8dp and the corner radius of 12dp are converted to pixels for this
                // context.
                indicator.yOffset = UIUtil.dip2px(requireContext(), 8.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(requireContext(), 12.0).toFloat()
                indicator.setColors(-0x1)
                return indicator
            }
        }
        magic_indicator.navigator = commonNavigator
        val titleContainer = commonNavigator.titleContainer
        titleContainer.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        // This drawable serves only for its overridden 15dp intrinsic width, which spaces the tabs
        // apart.
        titleContainer.dividerDrawable = object : ColorDrawable() {
            override fun getIntrinsicWidth(): Int {
                return UIUtil.dip2px(requireContext(), 15.0)
            }
        }
        ViewPagerHelper.bind(magic_indicator, viewpager2_inner)
    }

    private fun showChooseClassDialog(){

        // The dialog receives the current selection and the full list. On a choice, this fragment
        // updates the title text and posts ClassChangeByRankEvent; the time-page fragments are not
        // recreated here.
        val classListDialog = ChooseStartedClassesDialog.newInstance(mSelectClass,mClassList)
        classListDialog.onChooseClassListener = (object : ChooseStartedClassesDialog.OnChooseClassListener{

            override fun onChooseClass(classInfo: ClassInfo) {

                mSelectClass = classInfo
                tv_title_class_name.text = mSelectClass?.instClassName
                EventBus.getDefault().post(ClassChangeByRankEvent(mSelectClass))
            }

        })
        classListDialog.show(childFragmentManager, ChooseStartedClassesDialog.TAG)

    }

    /**
     * Scroll state shared by the pager listener: the page last reported by onPageScrolled, the
     * page at the last settle, and the latest scroll state.
     */
    private var currentPosition = 0
    private var oldPositon = 0
    private var currentState = 0

    /**
     * Pixel offsets recorded during the current drag, emptied on every settle.
     */
    private var scrolledPixeledList : MutableList<Int> = mutableListOf()

    private var mViewPager2Outer : ViewPager2? = null

    /**
     * 接收排名页面变动信号
     */
    @Subscribe
    fun onRankPageChangeEvent(rankPageChangeEvent: RankPageChangeEvent){

        // Shows the cached top three for the new time type without caching them again. The event's
        // area type is not compared. If nothing is cached for that time type, the map yields null
        // and the podium falls back to placeholders.
        mCurRankType = rankPageChangeEvent.rankType

        //缓存过了 只用取出来更新 不用重复缓存
        updateTop3Infos(rankPageChangeEvent.rankType.timeType,mRankInfoTop3Map[rankPageChangeEvent.rankType.timeType],false)

    }

    /**
     * 接收top3数据变动信号
     */
    @Subscribe
    fun onRankDataUpdateEvent(rankDataUpdateEvent: RankDataUpdateEvent){
        Log.d(TAG,"onRankDataUpdateEvent rankDataUpdateEvent.rankType=${rankDataUpdateEvent.rankType} mCurRankType=$mCurRankType")
        // Events for other areas are ignored. For the time type on screen, the list is displayed
        // and cached. For the other two, it is only cached, and a null list keeps the earlier
        // cached value.
        if(rankDataUpdateEvent.rankType.areaType == mTypeByArea){//当前页面排行榜数据更新 同时缓存其他两个时间类型的top3数据
            if(mCurRankType?.timeType == rankDataUpdateEvent.rankType.timeType){//当前时间类型
                Log.d(TAG,"onRankDataUpdateEvent ${RankTypeArea.parseChinese(mTypeByArea)}页面更新top3数据")
                updateTop3Infos(rankDataUpdateEvent.rankType.timeType,rankDataUpdateEvent.top3Datas)

            }else{//其他时间类型

                Log.d(TAG,"onRankDataUpdateEvent ${RankTypeArea.parseChinese(mTypeByArea)}页面缓存top3数据")
                //没有值时保留上一次缓存的值

                rankDataUpdateEvent.top3Datas?.let {
                    mRankInfoTop3Map[rankDataUpdateEvent.rankType.timeType] = it
                }

            }
        }
    }

    /**
     * Expands the app bar inside this fragment's own view when another part of the app posts
     * ExpandRankLayout.
     */
    @Subscribe
    fun onLayoutExpandEvent(event : ExpandRankLayout){
        requireView().findViewById<AppBarLayout>(R.id.appbarLayout_rank).setExpanded(true)
    }

    /**
     * @param needCache 是否需要缓存：自身页面更新时需要缓存 而其他的为false
     */
    private fun updateTop3Infos(rankType : String,top3RankInfos: List<RankInfo>?, needCache : Boolean=true){
        // A null list falls back to the cached list for that time type, recursing once with
        // needCache false. The cached value is non-null, so the recursion stops there. With no
        // cache, all three places show placeholders.
        if(top3RankInfos == null){
            if(mRankInfoTop3Map[rankType] == null){
                Log.d(TAG,"updateTop3Infos top3RankInfos为空 缓存null")
                resetFirstPlace(null)
                resetSecondPlace(null)
                resetThirdPlace(null)
            }else{
                Log.d(TAG,"updateTop3Infos top3RankInfos为空 缓存${mRankInfoTop3Map[rankType]}")
                updateTop3Infos(rankType,mRankInfoTop3Map[rankType],false)
            }
            return
        }

        Log.d(TAG,"updateTop3Infos needCache=$needCache top3RankInfos=$top3RankInfos")

        // Lists of up to three entries fill the places in order and blank the rest. For example,
        // two entries put index 0 in first place and index 1 in second, and reset third.
        if (top3RankInfos.isEmpty()) {
            resetFirstPlace(null)
            resetSecondPlace(null)
            resetThirdPlace(null)
        }else if (top3RankInfos.size == 1){
            resetFirstPlace(top3RankInfos[0])
            resetSecondPlace(null)
            resetThirdPlace(null)
        } else if (top3RankInfos.size == 2){
            resetFirstPlace(top3RankInfos[0])
            resetSecondPlace(top3RankInfos[1])
            resetThirdPlace(null)
        } else if (top3RankInfos.size == 3){
            resetFirstPlace(top3RankInfos[0])
            resetSecondPlace(top3RankInfos[1])
            resetThirdPlace(top3RankInfos[2])
        }

        // Caching happens only when asked, so redisplaying a cached list never rewrites the map.
        if(needCache){
            mRankInfoTop3Map[rankType] = top3RankInfos
        }

    }

    /**
     * A null entry shows the placeholder avatar and name and clears the score. Otherwise it shows
     * the avatar with this place's colour, the real name, and the duration with a "min" suffix, so
     * 25 becomes "25min".
     */
    private fun resetFirstPlace(rankInfo : RankInfo?) {
        if(rankInfo==null){
            iv_avatar_first.setImageResource(R.drawable.ic_avatar_placeholder_rank_first)
            tv_name_rank_first.text = "虚位以待"
            tv_name_rank_first_score.text=null
        }else{
            loadAvatar(iv_avatar_first, rankInfo.avatarUrl, rankInfo.gender, Color.parseColor("#FFCD6A"))
            tv_name_rank_first.text = rankInfo.realName
            tv_name_rank_first_score.text = "${rankInfo.durationMin}min"
        }
    }

    /**
     * Same pattern as first place, using the second-place placeholder and colour.
     */
    private fun resetSecondPlace(rankInfo : RankInfo?) {
        if(rankInfo==null){
            iv_avatar_second.setImageResource(R.drawable.ic_avatar_placeholder_rank_second)
            tv_name_rank_second.text = "虚位以待"
            tv_name_rank_second_score.text=null
        }else{
            loadAvatar(iv_avatar_second, rankInfo.avatarUrl, rankInfo.gender, Color.parseColor("#D9E9FF"))
            tv_name_rank_second.text = rankInfo.realName
            tv_name_rank_second_score.text = "${rankInfo.durationMin}min"
        }
    }

    /**
     * Same pattern as first place, using the third-place placeholder and colour.
     */
    private fun resetThirdPlace(rankInfo : RankInfo?) {
        if(rankInfo==null){
            iv_avatar_third.setImageResource(R.drawable.ic_avatar_placeholder_rank_third)
            tv_name_rank_third.text = "虚位以待"
            tv_name_rank_third_score.text=null
        }else{
            loadAvatar(iv_avatar_third, rankInfo.avatarUrl, rankInfo.gender, Color.parseColor("#EEDCC6"))
            tv_name_rank_third.text = rankInfo.realName
            tv_name_rank_third_score.text = "${rankInfo.durationMin}min"
        }
    }

    /**
     * A null URL is passed on as an empty string, and the gender string goes through Gender.parse
     * before loadHeadImgByChild receives it with the place colour.
     */
    private fun loadAvatar(imageView: ImageView, avatarUrl: String?, genderStr: String?, color: Int) {
        imageView.loadHeadImgByChild(avatarUrl?:"", Gender.parse(genderStr), color)
    }

}
