/*
 * Builds the home screen as a vertical list of cards held by one CardAdapter, where each
 * CardEntity is picked out by a numeric type: 1 the child profile, 2 unread study letters, 3 the
 * course plan, 4 today's tasks, 5 course check-in, 6 an empty-state guide and 7 the month test.
 * Each load method starts a request, and its subscriber adds, fills or removes its own card and
 * then calls notifyDataChanged. getData fires the loads at start, on pull-to-refresh and on retry,
 * while EventBus events reload single parts. Shared nullable flags record what the child has
 * finished and decide which intro animation a card shows. A delayed runnable points the today-task
 * intro at the first unfinished task step.
 */
package com.telrilio.parent.module.common

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.telrilio.parent.R
import com.telrilio.parent.common.Constant
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.common.WebViewActivity
import com.telrilio.parent.event.ChangeAvatarEvent
import com.telrilio.parent.event.ChangeChildEvent
import com.telrilio.parent.event.ChangeExtensionsTabEvent
import com.telrilio.parent.event.ChangeNameEvent
import com.telrilio.parent.event.CheckInEvent
import com.telrilio.parent.event.HeadwearChanged
import com.telrilio.parent.event.QuestionCompleteEvent
import com.telrilio.parent.event.StudyLetterEvent
import com.telrilio.parent.event.StudyTimeUpdateEvent
import com.telrilio.parent.event.TaskSummaryUpdateEvent
import com.telrilio.parent.http.BaseSubscriber
import com.telrilio.parent.http.EmptySubscriber
import com.telrilio.parent.module.IntroAnim
import com.telrilio.parent.module.common.bean.CardEntity
import com.telrilio.parent.module.study.bean.MonthTest
import com.telrilio.parent.module.common.bean.CheckInfo
import com.telrilio.parent.module.common.bean.ClassTaskEntity
import com.telrilio.parent.module.common.bean.ConbinedIndexResult
import com.telrilio.parent.module.common.bean.CoursePlan
import com.telrilio.parent.module.common.bean.DailyTaskResult
import com.telrilio.parent.module.common.bean.TodayTaskEntity
import com.telrilio.parent.module.common.model.HomeModel
import com.telrilio.parent.module.media.MediaActivity
import com.telrilio.parent.module.question.NormalLessonActivity
import com.telrilio.parent.module.rank.RankActivity
import com.telrilio.parent.module.rank.bean.ClassInfo
import com.telrilio.parent.module.rank.bean.Top3Info
import com.telrilio.parent.module.rank.model.RankModel
import com.telrilio.parent.module.shoppingmall.ShoppingMallActivity
import com.telrilio.parent.module.study.ChooseClassDialog
import com.telrilio.parent.module.study.ClassScheduleActivity
import com.telrilio.parent.module.study.MonthTestFragment
import com.telrilio.parent.module.study.TaskListActivity
import com.telrilio.parent.module.study.TaskType
import com.telrilio.parent.module.study.bean.ClassTask
import com.telrilio.parent.module.study.bean.InstClass
import com.telrilio.parent.module.study.bean.ListenStudyEventResult
import com.telrilio.parent.module.study.model.StudyModel
import com.telrilio.parent.module.user.StudyLetterActivity
import com.telrilio.parent.module.user.UserProfileActivity
import com.telrilio.parent.module.user.bean.Child
import com.telrilio.parent.utils.PromptWithVoiceUtil
import com.jiongbull.jlog.JLog
import com.melmemex.OnChildClickListener
import com.melmemex.OnItemChildClickListener
import com.melmemex.OnItemClickListener
import com.melmemex.http.HttpResult
import com.melmemex.http.RxjavaUtils
import com.melmemex.http.transformer.RxSchedulerHelper
import com.melmemex.utils.ButtonUtils
import com.melmemex.utils.SimpleDivider
import com.melmemex.utils.ToastUtil
import com.melmemex.utils.addStatusBarView
import com.melmemex.utils.switchVisible
import com.melmemex.widget.SwipeLayout
import com.trello.rxlifecycle2.android.FragmentEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Fragment whose view lifecycle bounds its work: EventBus registration, request bindings up to
 * DESTROY_VIEW and posted runnables begin in onViewCreated or later and are ended in
 * onDestroyView.
 */
class IndexFragment : BaseMainFragment(){

    /**
     * Disposables of the latest request of each loader, captured in that subscriber's onSubscribe;
     * disposableAllRequest passes them all to RxjavaUtils.disposableRequest before a full reload,
     * and the new requests then overwrite these fields.
     */
    private var coursePlanDisposable: Disposable? = null
    private var todayTaskDisposable: Disposable? = null
    private var checkInDisposable: Disposable? = null
    private var monthTestDisposable: Disposable? = null
    private var childInfoDisposable: Disposable? = null
    private var conbinedDisposable: Disposable? = null
    private var studyLetterDisposable: Disposable? = null
    /**
     * Set false when a course plan request starts and true in its onLoadFinish; showTodayTaskIntro
     * waits for it so the intro is placed only after the course plan card has been handled.
     */
    private var isCoursePlanLoadComplete = false //是否课程加载完毕
    /**
     * The Boolean? flags here are tri-state: null means the answering request has not returned
     * yet, and the intro checks compare with == true or == false, so a null never counts either
     * way.
     */
    private var hasFinishedTodayTaskGuide: Boolean? = null//完成今日任务引导
    private lateinit var cardAdapter: CardAdapter
    /**
     * True when the check-in request returns no check-in info, false when it returns one.
     */
    private var hasFinishedCheckIn: Boolean? = null//完成课程打卡
    /**
     * Posts the delayed spinner stop and the intro runnable; both are removed in onDestroyView.
     */
    private val handler: Handler = Handler()
    /**
     * True only when every class task has its gift received; stays null when the server returns no
     * tasks.
     */
    private var hasFinishedTodayTask: Boolean? = null//完成今日任务
    /**
     * Holds the returned month test's isFinish; when no month test is returned it counts as
     * finished.
     */
    private var hasFinishedMonthTest: Boolean? = null//完成月考
    /**
     * Stops the pull-to-refresh spinner; getData posts it one second later however the requests
     * end.
     */
    private val closeSwipeRunnable = Runnable { requireView().findViewById<SwipeLayout>(R.id.swipeLayout)?.isRefreshing = false }
    /**
     * Last intro animation shown; released in onDestroy.
     */
    var introAnim: IntroAnim? = null
    /**
     * Lets the today-task intro show at most once: cleared when an intro target view is found, set
     * again on a child change and in onDestroyView.
     */
    var isFirstShowInApp = true//是否是首次进入app
    /**
     * Pending intro runnable, kept so onDestroyView can remove it before it touches a destroyed
     * view.
     */
    private var todayTaskIntroRunnable: Runnable? = null

    override fun getLayoutId() = R.layout.fragment_index

    /**
     * A new child clears the chosen class so the first class of the new child's tasks gets
     * selected, re-arms the intro, scrolls back to the top and reloads every card.
     */
    @Subscribe
    fun onReceiveEvent(changeChildEvent: ChangeChildEvent) {
        cardAdapter.getDataByType(4)?.todayTaskEntity?.selectClassTaskEntity = null
        isFirstShowInApp = true
        resetRecyclerViewScrollStatus()
        getData()
    }

    @Subscribe
    fun onReceivedEvent(checkInEvent: CheckInEvent){

    }

    /**
     * Fades the title bar in as the list scrolls down: distance adds up every dy, is divided by
     * max_index_scroll_distance in pixels and clamped to 0..1. With a 200 px maximum, 50 px down
     * gives alpha 0.25 and anything past 200 px gives 1. distance only tracks scroll deltas, so
     * code that moves the list to the top resets it to 0.
     */
    private val onScrollListener=object :RecyclerView.OnScrollListener(){
        var distance=0
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
           distance+=dy
            var f= (distance/resources.getDimension(R.dimen.max_index_scroll_distance))
            if (f>=1) {
                f=1f
            }

            if (f<0){
                f=0f
            }
            (requireView().findViewById<LinearLayout>(R.id.layout_title)).alpha=f

           JLog.i("changeChildEvent","distance:$distance,precent:$f")
        }
    }

    /**
     * EventBus registration here is paired with unregister in onDestroyView; getData is called
     * only after the adapter is attached, because every subscriber writes into cardAdapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        (requireView().findViewById<LinearLayout>(R.id.layout_title)).addStatusBarView()

        // The profile card is seeded from UserManager's stored child so the header shows before
        // getCurrentChildInfo answers.
        var cardEntity: CardEntity = CardEntity(1)
        val cardEntities: ArrayList<CardEntity> = ArrayList<CardEntity>()
        cardEntity.child=UserManager.getCurrentChild()
        cardEntities.add(cardEntity)
        cardAdapter = CardAdapter()
        cardAdapter.setData(cardEntities)
        // A retry tap on any card reloads every card, not only the one that failed.
        cardAdapter.onItemRetryClickListener = object : OnItemRetryClickListener {
            override fun onItemRetryClick(parent: ViewGroup?, view: View?, position: Int) {
                getData()
            }
        }

        cardAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(parent: ViewGroup, view: View?, position: Int) {
                var cardEntity = cardAdapter.getItem(position) as CardEntity?
                cardEntity?.run {
                   // Type 3 opens the schedule at the plan's start time; type 5 opens the lesson
                   // only when both ids are positive, null counting as 0, and otherwise shows a
                   // toast; type 7 returns from onItemClick when the card has no month test.
                   when(type){
                       3->{
                           ClassScheduleActivity.start(context, coursePlan?.startTime)
                       }
                       5->{
                           if ((checkInfo?.instStudentCourseId ?: 0) > 0 && (checkInfo?.courseLessonId ?: 0) > 0) {
                               NormalLessonActivity.start(context, checkInfo!!.instStudentCourseId, checkInfo!!.courseLessonId)
                           }else ToastUtil.toast(context,"暂无打卡课程")
                       }
                       7->{
                           startMonthTestCheckIn(monthTest ?: return)
                       }
                   }
                }
            }
        })

        // Child positions are used only on the today-task card, where childPosition indexes
        // taskStepList of the selected class; once a card exists at groupPosition the click is
        // reported as handled.
        cardAdapter.onChildClickListener = (object : OnChildClickListener {
            override fun onChildClick(parent: ViewGroup, v: View, groupPosition: Int, childPosition: Int): Boolean {
                val cardEntity = cardAdapter.getItem(groupPosition) as CardEntity? ?: return false
                when (cardEntity.type) {
                    4 -> {
                        cardEntity.todayTaskEntity?.selectClassTaskEntity?.run { onItemClickTaskStep(this, childPosition) }
                    }
                }
                return true
            }
        })

        // Dispatches by the clicked view's id; several ids act only on a given card type, so the
        // same button can lead to different task-list tabs depending on the card holding it.
        cardAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup, view: View?, position: Int): Boolean {
                val cardEntity = cardAdapter.getItem(position) as CardEntity? ?: return false
                when (view?.id) {
                    // A show-more tap on card 4 opens TODAY_TASK for the selected class's course,
                    // on card 5 COURSE_CHECK_IN for the check-in's course, and on card 7
                    // MONTH_TEST with no course id.
                    R.id.btn_show_more_task -> {
                        if (cardEntity.type == 4) {
                            val classInfo = cardEntity.todayTaskEntity?.selectClassTaskEntity?.instClass
                            TaskListActivity.start(context, TaskType.TODAY_TASK,classInfo?.instStudentCourseId)
                        } else if (cardEntity.type == 5) {
                            TaskListActivity.start(context, TaskType.COURSE_CHECK_IN,cardEntity.checkInfo?.instStudentCourseId)
                        } else if (cardEntity.type == 7) {
                            TaskListActivity.start(context, TaskType.MONTH_TEST)
                        }
                    }
                    R.id.tv_goto_review -> {
                        TaskListActivity.start(context)
                    }
                    R.id.tv_goto_check -> {
                        StudyLetterActivity.start(context)
                    }
                    com.telrilio.parent.myx.R.id.iv_headImg, com.telrilio.parent.myx.R.id.tv_name -> {
                        if (cardEntity.type == 1) {
                            UserProfileActivity.start(context)
                        }
                    }
                    R.id.layout_coin -> {
                        ShoppingMallActivity.start(context)
                    }
                    com.telrilio.parent.myx.R.id.layout_rank -> {
                        getRankClasses()
                    }
                    R.id.layout_change_class -> {
                        if (cardEntity.type == 4) {
                            showChooseClassDialog()
                        }
                    }
                    R.id.btn_start -> {
                        cardEntity.monthTest?.run { startMonthTestCheckIn(this) }
                    }
                }
                return true
            }
        })
        cardAdapter.setData(cardEntities)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = cardAdapter

        // getDimension returns pixels as a float; toInt truncates it for the divider.
        val dividerHeight = resources.getDimension(R.dimen.divider_study_card)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SimpleDivider(dividerHeight.toInt(), false, true))
        getData()
        // A refresh zeroes the title alpha and the scroll distance along with reloading, matching
        // a list pulled down from its top.
        requireView().findViewById<SwipeLayout>(R.id.swipeLayout).setOnRefreshListener (object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                (requireView().findViewById<LinearLayout>(R.id.layout_title)).alpha=0f
                onScrollListener.distance=0
                getData()
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(onScrollListener)

        // A tap opens a web page whose address is the STUDY_CHALLENGE constant with the user token
        // appended; fast repeat taps are ignored.
        requireView().findViewById<LottieAnimationView>(R.id.lav_event).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (ButtonUtils.isFastDoubleClick()) return
                WebViewActivity.start(context,Constant.StaticHtml.STUDY_CHALLENGE+UserManager.getToken())
            }
        })
    }

    /**
     * 点击正在进行的任务项
     */
    fun onItemClickTaskStep(it: ClassTaskEntity, childPosition: Int) {
        // getOrNull keeps an out-of-range childPosition from throwing; such a tap does nothing.
        val taskStep = it.taskStepList.getOrNull(childPosition)
        taskStep?.run {
            val classTask = it.classTask
            // Each step type gates on the class task's progress: 听 always opens the media screen,
            // 看 needs listening done and otherwise prompts with goalListenDuration divided by 60,
            // and 领取积分 needs listening and watching done and no gift received yet before getCoin
            // runs.
            when (this.type) {
                "听" -> {
                    MediaActivity.start(context, classTask.instStudentCourseId, "study", "听")
                }
                "看" -> {
                    if (classTask.isListenCompleted) {
                        MediaActivity.start(context, classTask.instStudentCourseId, "study", "看")
                    } else {
                        PromptWithVoiceUtil.Builder(context).prompt("听满${classTask.goalListenDuration / 60}分钟课堂录音，才可以看原版动画哦~").voiceAssertName("sound/today_task_not_finished_listen.m4a").build().show()
                    }
                }
                "领取积分" -> {
                    if (classTask.isListenCompleted && classTask.isWatchCompleted) {
                        if (classTask.isReceivedGift) {
                            PromptWithVoiceUtil.Builder(context).prompt("今天已经领过了，明天再来吧~").voiceAssertName("sound/today_task_coin_received.m4a").build().show()
                        } else {
                            getCoin(classTask)
                        }

                    } else {
                        PromptWithVoiceUtil.Builder(context).prompt("完成任务才可以领取金币哦~").voiceAssertName("sound/today_task_not_finished.m4a").build().show()
                    }
                }
            }
        }
    }

    /**
     * 开始月试卷打卡, as the task list's month-test tab starts the current test; with no class
     * chosen here, the check-in opens on the first class that the server gives.
     */
    private fun startMonthTestCheckIn(monthTest: MonthTest) {
        // Ignores a fast second tap before handing the test to MonthTestFragment with this
        // fragment as host.
        if (ButtonUtils.isFastDoubleClick()) return
        MonthTestFragment.startCurrentCheckIn(this, monthTest, null)
    }

    /**
     * Works only when card 4 has a selected class. The dialog lists the instClass of each class
     * entry, and a choice selects the first entry whose instClass equals it; a choice matching no
     * entry leaves the selection as it was.
     */
    private fun showChooseClassDialog() {
        val cardEntity = cardAdapter.data.firstOrNull { it.type == 4 }
        cardEntity?.todayTaskEntity?.let { todayTaskEntity ->
            todayTaskEntity.selectClassTaskEntity?.run {
                val selectedInstClass = this.instClass
                val classInstList = todayTaskEntity.classTaskEntityList?.map { it.instClass }
                val dialog = ChooseClassDialog.newInstance(selectedInstClass, classInstList as ArrayList<InstClass>?, false)
                dialog.onChooseClassListener = (object : ChooseClassDialog.OnChooseClassListener {
                    override fun onChooseClass(instClass: InstClass) {
                        val targetInstClass = todayTaskEntity.classTaskEntityList?.firstOrNull { it.instClass == instClass }
                        targetInstClass?.run {
                            todayTaskEntity.selectClassTaskEntity = targetInstClass
                            cardAdapter.notifyDataChanged()
                        }
                    }
                })
                dialog.show(childFragmentManager, ChooseClassDialog.TAG)
            }
        }

    }

    /**
     * Posts the spinner stop first, then releases the previous round's requests before issuing new
     * ones. Today's tasks and check-in load together through getConbinedData here; getTodayTask
     * and getCheckInData are called only by event handlers and getCoin.
     */
    private fun getData() {
        handler.postDelayed(closeSwipeRunnable, 1000)
        disposableAllRequest()
        getChildInfo()
        getCoursePlan()
        getStudyLetterUnread()
        getConbinedData()
        getMonthTestData()
        checkListenEventState()
    }

    private fun disposableAllRequest() {
        RxjavaUtils.disposableRequest(monthTestDisposable)
        RxjavaUtils.disposableRequest(checkInDisposable)
        RxjavaUtils.disposableRequest(todayTaskDisposable)
        RxjavaUtils.disposableRequest(coursePlanDisposable)
        RxjavaUtils.disposableRequest(childInfoDisposable)
        RxjavaUtils.disposableRequest(conbinedDisposable)
        RxjavaUtils.disposableRequest(studyLetterDisposable)
    }


    /**
     * Resets the guide flag to null so the intros wait for this answer. On success it recomputes
     * the check-in and month-test intro flags from the fresh guide state, starts the today-task
     * intro when the guide is unfinished and saves a non-blank organization logo.
     */
    private fun getChildInfo() {
        hasFinishedTodayTaskGuide = null
        Repository.userApi.getCurrentChildInfo()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseCardSubscriber<Child>(1, cardAdapter) {

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        childInfoDisposable = d
                    }

                    override fun onSuccess(t: Child?) {
                        t?.run {
                            this@IndexFragment.hasFinishedTodayTaskGuide = this.hasFinishedTodayTaskGuide
                            cardAdapter.getDataByType(5)?.checkInfo?.needShowAnim = needShowCheckInIntro()
                            cardAdapter.getDataByType(7)?.monthTest?.needShowAnim = needShowMonthTestIntro()
                            if (!this.hasFinishedTodayTaskGuide) {
                                showTodayTaskIntro()
                            }
                            if (!this.organizationLogo.isNullOrBlank()){
                                UserManager.saveCurrentOrganLogo(this.organizationLogo)
                            }
                        }
                        // The child, null included, is stored on card 1 before getTop3Info runs,
                        // because that call attaches its result to card 1's child.
                        item?.child = t
                        getTop3Info()
                    }
                })
    }

    /**
     * The check-in intro shows only after the today-task guide is done and all of today's gifts
     * are received while a check-in remains. E.g. guide true, tasks true, check-in false gives
     * true; a null check-in flag gives false.
     */
    private fun needShowCheckInIntro(): Boolean {
        val needShowAnim = hasFinishedTodayTaskGuide == true && hasFinishedTodayTask == true && hasFinishedCheckIn == false
        JLog.i("needShowAnim", "needShowAnim:$needShowAnim,hasFinishedTodayTaskGuide:$hasFinishedTodayTaskGuide,hasFinishedCheckIn:$hasFinishedCheckIn,hasFinishedTodayTask:$hasFinishedTodayTask")
        return needShowAnim
    }

    /**
     * The month-test intro is the next stage: guide, today's tasks and check-in must all be true
     * and the month test false. One needs check-in false and the other check-in true, so the two
     * intros are never both on.
     */
    private fun needShowMonthTestIntro(): Boolean {
        JLog.i("needShowMonthTestIntro", "hasFinishedTodayTaskGuide:$hasFinishedTodayTaskGuide,hasFinishedCheckIn:$hasFinishedCheckIn,hasFinishedMonthTest:$hasFinishedMonthTest")
        return hasFinishedTodayTask == true && hasFinishedTodayTaskGuide == true && hasFinishedCheckIn == true && hasFinishedMonthTest == false
    }


    /**
     * Reloads only the check-in card. A null CheckInfo means check-in is finished: card 5 is
     * removed and, when no today-task card exists, guide card 6 is added and its image shown. A
     * present CheckInfo creates or refreshes card 5 and drops card 6.
     */
    private fun getCheckInData() {
        hasFinishedCheckIn = null
        var checkInObservable = Repository.studyApi.getCheckInData()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        checkInObservable.subscribe(object : BaseCardSubscriber<CheckInfo>(5, cardAdapter) {
            override fun onSuccess(t: CheckInfo?) {
                hasFinishedCheckIn = t == null
                // The month-test intro depends on hasFinishedCheckIn, so it is recomputed as soon
                // as that flag is set.
                cardAdapter.getDataByType(7)?.monthTest?.needShowAnim = needShowMonthTestIntro()
                if (t != null) {
                    if (item == null) {
                        item = CardEntity(5, "课程打卡", R.drawable.ic_check_in)
                        cardAdapter.addItem(item)
                    }
                    t.needShowAnim = needShowCheckInIntro()
                    if (cardAdapter.getDataByType(6) != null) {
                        cardAdapter.data?.remove(cardAdapter.getDataByType(6))
                        showIndexGuide(false)
                    }
                    item?.viewType = 2147483641
                    item?.checkInfo = t
                } else {
                    item?.run {
                        cardAdapter.removeItem(item)
                        resetRecyclerViewScrollStatus()
                    }
                    if (cardAdapter.getDataByType(4) == null && cardAdapter.getDataByType(6) == null) {
                        //显示引导页
                        cardAdapter.data?.add(CardEntity(6))
                        showIndexGuide(true)
                    }
                }
                cardAdapter.notifyDataChanged()
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                checkInDisposable = d
            }
        })
    }


    /**
     * Reloads only card 7: a returned test creates or fills the card, a null one removes it and
     * scrolls back to the top.
     */
    private fun getMonthTestData() {
        hasFinishedMonthTest = null
        Repository.studyApi.getMonthTestData()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseCardSubscriber<MonthTest>(7, cardAdapter) {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        monthTestDisposable = d
                    }

                    override fun onSuccess(t: MonthTest?) {
                        hasFinishedMonthTest = t?.isFinish ?: true
                        if (t != null) {
                            if (item == null) {
                                item = CardEntity(7, "月测打卡", R.drawable.ic_check_in)
                                cardAdapter.addItem(item)
                            }
                            t.needShowAnim = needShowMonthTestIntro()
                            item?.viewType = 2147483641
                            item?.monthTest = t
                        } else item?.run {
                            cardAdapter.removeItem(item)
                            resetRecyclerViewScrollStatus()
                        }
                        cardAdapter.notifyDataChanged()
                    }
                })
    }

    private fun getCoursePlan() {
        isCoursePlanLoadComplete = false
        var coursePlanObservable = Repository.studyApi.getCoursePlan()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        coursePlanObservable.subscribe(object : BaseCardSubscriber<CoursePlan>(3, cardAdapter) {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                coursePlanDisposable = d
            }

            // showTodayTaskIntro returns early until isCoursePlanLoadComplete is true, so it is
            // called again here in case child info and today's tasks arrived first.
            override fun onLoadFinish() {
                super.onLoadFinish()
                isCoursePlanLoadComplete = true
                showTodayTaskIntro()
            }

            // A null plan takes the elvis branch and removes card 3; a plan creates the card on
            // first load and refreshes it afterwards.
            override fun onSuccess(t: CoursePlan?) {
                t?.run {
                    if (item == null) {
                        item = CardEntity(3)
                        cardAdapter.addItem(item)
                    }
                    item?.viewType = 2147483641
                    item?.coursePlan = this
                } ?: item?.run {
                    cardAdapter.removeItem(item)
                    resetRecyclerViewScrollStatus()
                }
                cardAdapter.notifyDataChanged()
            }
        })
    }

    /**
     * @param afterReceivedCoin 标识拉取数据是因为领取礼物拉取的
     */
    private fun getTodayTask(afterReceivedCoin: Boolean = false) {
        // hasFinishedTodayTask is reset so the intro checks see null until this answer arrives.
        hasFinishedTodayTask = null
        val taskObservable = Repository.studyApi.getDailyTask()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))

        taskObservable.subscribe(object : BaseCardLoadingSubscriber<DailyTaskResult>(4, cardAdapter) {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                todayTaskDisposable = d
            }

            override fun onSuccess(t: DailyTaskResult?) {
                val instClassTaskList = t?.instClassTaskList
                if (instClassTaskList != null && instClassTaskList.isNotEmpty()) {
                    // isReceivedGift == true counts a null as not received, so a single such task
                    // keeps the flag false.
                    hasFinishedTodayTask = instClassTaskList.all { it.isReceivedGift == true }//完成了领取金币
                    // After a coin collection, the all-received state is copied into the local
                    // guide flag and uploadTodayTaskFinish is called.
                    if (afterReceivedCoin) {
                        hasFinishedTodayTaskGuide = hasFinishedTodayTask
                        uploadTodayTaskFinish()
                    }
                }
                // Recomputed even when no tasks came back; hasFinishedTodayTask then stays null
                // and both intros stay off.
                cardAdapter.getDataByType(5)?.checkInfo?.needShowAnim = needShowCheckInIntro()
                cardAdapter.getDataByType(7)?.monthTest?.needShowAnim = needShowMonthTestIntro()

                // With no tasks, an existing card 4 is removed, card 6 is added when neither a
                // check-in card nor a guide card exists, and the app-wide daily-task flag is
                // cleared; when card 4 was never added nothing changes.
                if (instClassTaskList == null || instClassTaskList.isEmpty()) {//没有任务
                    item?.run {
                        cardAdapter.removeItem(this)
                        resetRecyclerViewScrollStatus()
                        if (cardAdapter.getDataByType(5) == null && cardAdapter.getDataByType(6) == null) {
                            cardAdapter.data?.add(CardEntity(6))
                            showIndexGuide(true)
                        }
                        cardAdapter.notifyDataChanged()
                        toggleDailyTaskState(false)
                    }
                    return
                }
                //有班级的任务
                val children=instClassTaskList.map { ClassTaskEntity.from(it,instClassTaskList.size) }
                // The previous selection survives by instClass equality: with B selected, a new
                // list [A, B] keeps B and [A, C] falls back to A.
                var todayTaskEntity = item?.todayTaskEntity ?: TodayTaskEntity()
                todayTaskEntity.selectClassTaskEntity?.run {
                    //todayTaskEntity中的当前已选择的classinfo可能不在返回的班级任务列表中，找不到则默认选择第一个
                    todayTaskEntity.selectClassTaskEntity = children.firstOrNull { it.instClass == this.instClass } ?: children.first()
                } ?: run {
                    //todayTaskEntity中还未选择班级，默认选第一个
                    todayTaskEntity.selectClassTaskEntity = children.first()
                }
                todayTaskEntity.classTaskEntityList = children
                todayTaskEntity.dailyTaskResult = t

                if (item == null) {
                    item = CardEntity(4, "今日任务", R.drawable.ic_today_task, 2147483641)
                    cardAdapter.addItem(item)
                }
                item?.todayTaskEntity = todayTaskEntity
                if (cardAdapter.getDataByType(6) != null) {
                    cardAdapter.data?.remove(cardAdapter.getDataByType(6))
                    showIndexGuide(false)
                }
                item?.viewType = 2147483641
                cardAdapter.notifyDataChanged()
                // The intro is started after notifyDataChanged so its delayed runnable can find
                // the rebuilt today-task row.
                showTodayTaskIntro()
                toggleDailyTaskState(true)
            }
        })
    }

    /**
     * Loads today's tasks and check-in as one zip, so both answers are applied in one callback and
     * the guide-card decision sees both. Each half is applied only when its own HttpResult reports
     * success, leaving that card as it was otherwise; a stream error is only logged, and the last
     * Consumer stores the disposable.
     */
    private fun getConbinedData() {
        hasFinishedTodayTask = null
        hasFinishedCheckIn = null
        Observable.zip(HomeModel.getDailyTask(),
                HomeModel.getCheckInData(),
                BiFunction<HttpResult<DailyTaskResult>, HttpResult<CheckInfo>, ConbinedIndexResult> { t1, t2 -> ConbinedIndexResult(t1, t2) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : Consumer<ConbinedIndexResult> {
                    override fun accept(t: ConbinedIndexResult) {
                        // cardEntity first holds card 4 and is reused for card 5 further down.
                        var cardEntity=cardAdapter.getDataByType(4)
                        // Only this half sets hasFinishedTodayTask; with an empty list it stays
                        // null.
                        if (t.dailyTaskResult.isSuccess){
                            val instClassTaskList = (t.dailyTaskResult.result as DailyTaskResult?)?.instClassTaskList
                            if (instClassTaskList != null && instClassTaskList.isNotEmpty()) {
                                hasFinishedTodayTask = instClassTaskList.all { it.isReceivedGift == true }
                            }
                            if ((instClassTaskList == null || instClassTaskList.isEmpty())) {
                                cardEntity?.run {
                                    cardAdapter.removeItem(cardEntity)
                                    resetRecyclerViewScrollStatus()
                                }
                                toggleDailyTaskState(false)
                            }else {
                                val children=instClassTaskList.map { ClassTaskEntity.from(it,instClassTaskList.size) }
                                var todayTaskEntity = cardEntity?.todayTaskEntity ?: TodayTaskEntity()
                                todayTaskEntity.selectClassTaskEntity?.run {
                                    //todayTaskEntity中的当前已选择的classinfo可能不在返回的班级任务列表中，找不到则默认选择第一个
                                    todayTaskEntity.selectClassTaskEntity = children.firstOrNull { it.instClass == this.instClass } ?: children.first()
                                } ?: run {
                                    //todayTaskEntity中还未选择班级，默认选第一个
                                    todayTaskEntity.selectClassTaskEntity = children.first()
                                }
                                todayTaskEntity.classTaskEntityList = children
                                todayTaskEntity.dailyTaskResult = t.dailyTaskResult.result as DailyTaskResult?

                                if (cardEntity==null){
                                    cardEntity = CardEntity(4, "今日任务", R.drawable.ic_today_task, 2147483641)
                                    cardAdapter.addItem(cardEntity)
                                }
                                cardEntity?.todayTaskEntity = todayTaskEntity
                                cardEntity?.viewType = 2147483641
                                showTodayTaskIntro()
                                toggleDailyTaskState(true)
                            }
                        }

                        // This runs after the task half, so needShowCheckInIntro already sees this
                        // round's task flag. An absent check-in marks it finished and removes card
                        // 5; a present one creates or refreshes card 5.
                        if (t.checkInfoResult.isSuccess){
                           hasFinishedCheckIn= t.checkInfoResult.result==null
                            cardAdapter.getDataByType(7)?.monthTest?.needShowAnim = needShowMonthTestIntro()
                            cardEntity=cardAdapter.getDataByType(5)
                             t.checkInfoResult.result?.run {
                                 if (cardEntity==null) {
                                     cardEntity = CardEntity(5, "课程打卡", R.drawable.ic_check_in)
                                     cardAdapter.addItem(cardEntity)
                                 }
                                 (t.checkInfoResult.result as CheckInfo).needShowAnim = needShowCheckInIntro()
                                 cardEntity?.checkInfo=t.checkInfoResult.result as CheckInfo?
                                 cardEntity?.viewType = 2147483641
                             }?: run {
                                 if (cardEntity!=null){
                                     cardAdapter.removeItem(cardEntity)
                                     resetRecyclerViewScrollStatus()
                                 }
                             }
                        }

                        // After this update card 6 exists exactly when neither card 4 nor card 5
                        // does, and the guide image follows it.
                        if (cardAdapter.getDataByType(4) == null && cardAdapter.getDataByType(5)==null) {
                            //显示引导页
                            if (cardAdapter.getDataByType(6) == null) {
                                cardAdapter.data?.add(CardEntity(6))
                                showIndexGuide(true)
                            }
                        } else {
                            if (cardAdapter.getDataByType(6) != null) {
                                cardAdapter.data?.remove(cardAdapter.getDataByType(6))
                                showIndexGuide(false)
                            }
                        }
                        cardAdapter.notifyDataChanged()
                        //此页面刷新完毕，并且显示了空引导页，则可以切扩展tab
                        postExtensionsTabDefaultByFirstEnter()
                    }
                }, Consumer<Throwable> { t -> Log.d("WQF", "Consumer<Throwable> " + t.message) }, Action { }, Consumer<Disposable> { d ->
                    conbinedDisposable=d
                })
    }

    /**
     * True until the first combined load completes for this fragment instance; onDestroyView
     * leaves it as it is.
     */
    private var mIsFirstEnter = true

    /**
     * On the first completed combined load, posts ChangeExtensionsTabEvent when the empty guide
     * image is visible, which the combined load sets when neither card 4 nor card 5 exists.
     */
    fun postExtensionsTabDefaultByFirstEnter(){
       if (mIsFirstEnter){
           mIsFirstEnter = false
           if (requireView().findViewById<ImageView>(R.id.iv_guide_task_empty).visibility ==View.VISIBLE){
               EventBus.getDefault().post(ChangeExtensionsTabEvent())
           }
       }
    }


    /**
     * Card 2 exists only for a positive unread count; zero or null removes it.
     */
    private fun getStudyLetterUnread() {
        var studyLetterObservable = Repository.userApi.getStudyLetterUnread()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        studyLetterObservable.subscribe(object : BaseCardSubscriber<Int>(2, cardAdapter) {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                studyLetterDisposable = d
            }

            override fun onSuccess(t: Int?) {
                if (t != null && t > 0) {
                    if (item == null) {
                        item = CardEntity(2)
                        cardAdapter.addItem(item)
                    }
                    item?.viewType = 2147483641
                    item?.studyLetterNum = t
                } else item?.run {
                    cardAdapter.removeItem(item)
                    resetRecyclerViewScrollStatus()
                }
                cardAdapter.notifyDataChanged()
            }
        })
    }


    /**
     * Attaches ranking data to the child on card 1; a failure still redraws the cards.
     */
    private fun getTop3Info() {
        RankModel.rankApi.getTop3Info()
                .compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<Top3Info>() {
                    override fun onSuccess(t: Top3Info?) {
                        cardAdapter.getDataByType(1)?.run {
                            this.child?.top3Info = t
                        }
                        cardAdapter.notifyDataChanged()
                    }

                    override fun onFail(throwable: Throwable) {
                        super.onFail(throwable)
                        cardAdapter.notifyDataChanged()
                    }
                })
    }


    /**
     * Shows only while isFirstShowInApp is true, after the course plan has loaded and when the
     * guide is known to be unfinished. It is called from the child info, course plan and
     * today-task callbacks, so whichever of them arrives last triggers it.
     */
    private fun showTodayTaskIntro() {
        JLog.i("showTodayTaskIntro", "isFirstShowInApp:$isFirstShowInApp,hasFinishedTodayTaskGuide:$hasFinishedTodayTaskGuide,isCoursePlanLoadComplete:$isCoursePlanLoadComplete")
        if (!isFirstShowInApp){
            return
        }
        if (!isCoursePlanLoadComplete) {
            return
        }
        if (hasFinishedTodayTaskGuide == false) {
            cardAdapter.getDataByType(4)?.todayTaskEntity?.selectClassTaskEntity?.let { selectClassTaskEntity ->
                if (selectClassTaskEntity.taskStepList.isNullOrEmpty()) {
                    return
                }
                val runnable = Runnable {
                    val targetIndex=selectClassTaskEntity.taskStepList.indexOfFirst { it.isTodo }
                    if (targetIndex>-1) {
                        val linearLayoutManager = requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager
                        (0..linearLayoutManager.childCount).forEach { //遍历所有item,找到今日任务item
                            linearLayoutManager.getChildAt(it)?.run {
                                if (requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildViewHolder(this) is TodayTaskViewHolder) {
                                    val targetView = (requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildViewHolder(this) as TodayTaskViewHolder).list_today_task.getChildAt(targetIndex)?.findViewById<View>(com.telrilio.parent.myx.R.id.progressbar)
                                    targetView?.run {
                                        isFirstShowInApp=false
                                        val animationId = when (targetIndex) {
                                            0 -> 7
                                            1 -> 8
                                            2 -> 9
                                            else -> return@Runnable
                                        }
                                        introAnim = IntroAnim(this@IndexFragment.context, animationId)
                                        // Tapping the intro acts like tapping that task step.
                                        introAnim?.setOnClickListener(View.OnClickListener { onItemClickTaskStep(selectClassTaskEntity, targetIndex) })
                                        introAnim?.showAnim(this)
                                    }
                                }
                            }
                        }

                    }
                }
                // Stored so onDestroyView can remove it.
                todayTaskIntroRunnable = runnable
                handler.postDelayed(runnable, 500)
            }
        }
    }

    /**
     * Tells the server the today-task guide is finished; the response is ignored.
     */
    private fun uploadTodayTaskFinish() {
        Repository.userApi.uploadTodayTaskFinish().
                compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(EmptySubscriber())
    }

    /**
     * Once the server accepts the finished task, reloads child info and today's tasks with
     * afterReceivedCoin set and plays the coin animation with the task's coin quantity.
     */
    private fun getCoin(classTask: ClassTask) {
        StudyModel.submitTodayTaskFinish(classTask.instStudentCourseId).subscribe(object : BaseSubscriber<Any>() {
            override fun onSuccess(t: Any?) {
                getChildInfo()
                getTodayTask(true)
                CoinAnim(context).showAnim(classTask.coinQuantity)
            }
        })
    }

    /**
     * Every card removal calls this: the list moves to the top, so the title alpha and the
     * accumulated scroll distance go back to zero to match.
     */
    private fun resetRecyclerViewScrollStatus() {
        (requireView().findViewById<LinearLayout>(R.id.layout_title)).alpha=0f
        onScrollListener.distance=0
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    /**
     * Avatar and name changes carry the updated child and only redraw card 1, with no request.
     */
    @Subscribe
    fun onReceiveEvent(changeAvatarEvent: ChangeAvatarEvent) {
        updateUserInfo(changeAvatarEvent.child)

    }

    @Subscribe
    fun onReceiveEvent(changeNameEvent: ChangeNameEvent) {
        updateUserInfo(changeNameEvent.child)
    }

    /**
     * Task summary updates reload child info and today's tasks, passing on whether a coin was just
     * received.
     */
    @Subscribe
    fun onReceiveEvent(taskSummaryUpdate: TaskSummaryUpdateEvent) {
        getChildInfo()
        getTodayTask(taskSummaryUpdate.afterReceivedCoin)
    }

    /**
     * Only study-time uploads made on exit trigger a reload.
     */
    @Subscribe
    fun onReceiveEvent(studyTimeUpdateEvent: StudyTimeUpdateEvent) {
        if (studyTimeUpdateEvent.uploadByExit) {
            getChildInfo()
            getTodayTask()
        }
    }

    @Subscribe
    fun onQuestionCompleteEvent(event: QuestionCompleteEvent) {
        getCheckInData()
    }

    @Subscribe
    fun onStudyLetterReadEvent(event: StudyLetterEvent) {
        getStudyLetterUnread()
    }

    @Subscribe
    fun onHeadwearEvent(event: HeadwearChanged) {
        getChildInfo()
    }

    /**
     * Does nothing when card 1 is absent.
     */
    private fun updateUserInfo(child: Child?) {
        val cardEntity = cardAdapter.getDataByType(1)
        cardEntity?.run {
            this.child = child
            cardAdapter.notifyDataChanged()
        }
    }

    /**
     * Fetches started classes behind a progress dialog, then opens the ranking screen with card
     * 1's stored top3Info; on failure it still opens the screen with a null class list.
     */
    private fun getRankClasses() {
        Repository.studyApi.getStartedClasses().compose(RxSchedulerHelper.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ArrayList<ClassInfo>>(this.getProgressDialog(true)) {
                    override fun onSuccess(t: ArrayList<ClassInfo>?) {
                        val top3Info = cardAdapter.getDataByType(1)?.child?.top3Info
                        RankActivity.start(context, t, top3Info)
                    }
                    override fun onFail(throwable: Throwable) {
                        val top3Info = cardAdapter.getDataByType(1)?.child?.top3Info
                        RankActivity.start(context,null, top3Info)
                    }
                })
    }

    /**
     * Stores the event's showFlag in the app singleton, null counting as false, then shows and
     * plays the event animation when set; a failure hides it and cancels the animation.
     */
    private fun checkListenEventState() {
        StudyModel.getListenEventState()
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(object : BaseSubscriber<ListenStudyEventResult>(){
                    override fun onSuccess(t: ListenStudyEventResult?) {
                        MyApp.getInstance().mListenEventShow = t?.showFlag?:false
                        (requireView().findViewById<LottieAnimationView>(R.id.lav_event)).switchVisible(MyApp.getInstance().mListenEventShow)
                        (requireView().findViewById<LottieAnimationView>(R.id.lav_event)).playAnimation()
                    }
                    override fun onFail(throwable: Throwable) {
                        MyApp.getInstance().mListenEventShow = false
                        (requireView().findViewById<LottieAnimationView>(R.id.lav_event)).switchVisible(MyApp.getInstance().mListenEventShow)
                        (requireView().findViewById<LottieAnimationView>(R.id.lav_event)).cancelAnimation()
                    }
                })
    }

    private fun showIndexGuide(showOrHide: Boolean) {
        (requireView().findViewById<ImageView>(R.id.iv_guide_task_empty)).switchVisible(showOrHide)
    }

    /**
     * Keeps in the app singleton whether today's tasks exist; only the task loads set it.
     */
    private fun toggleDailyTaskState(hasDailyTask:Boolean) {
        MyApp.getInstance().mHasDailyTask =  hasDailyTask
    }

    /**
     * The event animation is paused and resumed only while visible, matching
     * checkListenEventState, which plays it only when shown.
     */
    override fun onPause() {
        super.onPause()
        if(requireView().findViewById<LottieAnimationView>(R.id.lav_event)?.visibility == View.VISIBLE){
            (requireView().findViewById<LottieAnimationView>(R.id.lav_event))?.pauseAnimation()
        }
    }

    override fun onResume() {
        super.onResume()
        if(requireView().findViewById<LottieAnimationView>(R.id.lav_event)?.visibility == View.VISIBLE){
            (requireView().findViewById<LottieAnimationView>(R.id.lav_event))?.resumeAnimation()
        }
    }

    /**
     * Re-arms the intro and removes pending runnables before the view goes away, because both
     * runnables call requireView, which throws once the view is gone; unregistering pairs with the
     * register in onViewCreated.
     */
    override fun onDestroyView() {
        isFirstShowInApp=true
        todayTaskIntroRunnable?.run {
            handler.removeCallbacks(this)
        }
        todayTaskIntroRunnable = null
        handler.removeCallbacks(closeSwipeRunnable)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * introAnim outlives the view and is released only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        introAnim?.release()
    }
}
