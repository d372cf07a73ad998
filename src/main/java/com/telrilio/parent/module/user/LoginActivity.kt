/*
 * Login screen that pairs a tab strip with a ViewPager2 holding an account-login page and a
 * phone-login page. Swiping is turned off, so the page changes only when the tab listener copies
 * the selected tab index into the pager. Each tab's text colour and size are set by
 * tabSelectChange. onActivityResult handles two results: a finished login goes to UserManager, and
 * a verified captcha opens ResetPasswordActivity. In debug builds, developFun shows an environment
 * label built from a fixed list of base URLs and sets its click listener.
 */
package com.telrilio.parent.module.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.blankj.utilcode.util.AppUtils
import com.google.android.material.tabs.TabLayout
import com.telrilio.parent.R
import com.telrilio.parent.common.MyApp
import com.telrilio.parent.common.SwitchEnv
import com.telrilio.parent.common.UserManager
import com.telrilio.parent.module.user.bean.UserEntity
import com.melmemex.app.BaseActivity
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // The adapter hands out these same instances, and index 0 (account) and index 1 (phone) line
    // up with mTabTitles.
    val mFrags = mutableListOf<Fragment>()
    // makeTabView indexes this by position, so it needs at least as many entries as mFrags or it
    // throws IndexOutOfBoundsException.
    val mTabTitles = mutableListOf("密码登录", "验证码登录")

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // Needed because callers may pass a non-Activity context, which cannot start an
            // activity without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Must follow setContentView, because developFun reads the env_layout, env_prompt and
        // env_url views.
        developFun()
        mFrags.clear()
        mFrags.add(FragmentLoginAccount())
        mFrags.add(FragmentLoginPhone())
        for (i in 0 until mFrags.size) {
            tabLayout.addTab(tabLayout.newTab())
            // getTabAt(i) finds the tab just added, since the tabs are appended in the same order
            // as i.
            tabLayout.getTabAt(i)?.customView = makeTabView(i)
        }
        // createFragment returns the stored fragments instead of building new ones.
        val adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = mFrags.size

            override fun createFragment(position: Int): Fragment {
                return mFrags[position]
            }
        }
        viewpager2_login.adapter = adapter
        // With swiping off, the pager only moves through the currentItem assignment in
        // onTabSelected.
        viewpager2_login.isUserInputEnabled = false
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tabSelectChange(tab, false)
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tabSelectChange(tab, true)
                viewpager2_login.currentItem = tabLayout.selectedTabPosition
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        // TabLayout selects the first tab it adds before the listener is attached, so
        // onTabSelected never fires for it and its style is applied here by hand.
        tabSelectChange(tabLayout.getTabAt(0), true)
    }

    // A null tab, a tab with no custom view or a view with no tab_text is skipped without error.
    // Selected tabs get text_first at 19sp, and the others get text_second at 17sp.
    private fun tabSelectChange(tab: TabLayout.Tab?, selected: Boolean) {
        val view = tab?.customView
        val tv = view?.findViewById<TextView>(R.id.tab_text)
        if (selected) {
            tv?.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.text_first))
            tv?.setTextSize(19f)
        } else {
            tv?.setTextColor(ContextCompat.getColor(this@LoginActivity, R.color.text_second))
            tv?.setTextSize(17f)
        }
    }

    private fun makeTabView(position: Int): View {
        // With a null root, the layout_ attributes on the inflated root are not applied until the
        // tab adds the view.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_login_tab_item, null)
        val tv = view.findViewById<TextView>(R.id.tab_text)
        tv.text = mTabTitles[position]
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, as are request codes not matched below.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CodeActivity.REQUEST_CODE_LOGIN) {
                // The entity is null when the result carries no data or no "login_bundle" extra,
                // and it is passed on unchanged.
                val entity = data?.getParcelableExtra<UserEntity>("login_bundle")
                UserManager.doWhenLoginSuccess(this@LoginActivity, entity)
                finish()
            } else if (requestCode == Code4ResetpasswordActivity.REQUEST_CODE_CAPTCHA) {
                val phone = data?.getStringExtra("phone")
                val captcha = data?.getStringExtra("captcha")
                // needLogout is false, so ResetPasswordActivity finishes itself after success, and
                // this screen stays on the stack.
                ResetPasswordActivity.start(this@LoginActivity, phone, captcha, false)
            }
        }
    }

    // Debug builds only: show the environment switcher
    fun developFun() {
        if (AppUtils.isAppDebug()) {
            env_layout.visibility = View.VISIBLE
            // Each entry gives a name followed by four base URLs, and getEnvNameByApi looks up the
            // current API URL among them.
            val switchEnv = SwitchEnv(
                    mutableListOf(
                            SwitchEnv.EnviromentEntity("dev",
                                    "http://203.0.113.10:9103",
                                    "http://parent-web-test.company-a.example",
                                    "http://laya-app-test.company-a.example",
                                    "http://parent-atlantis-test.company-a.example"),
                            SwitchEnv.EnviromentEntity("uat",
                                    "http://parent-api-uat.room.company-a.example",
                                    "http://parent-web-uat.company-a.example",
                                    "http://laya-app-uat.company-a.example",
                                    "http://parent-atlantis-uat.company-a.example"),
                            SwitchEnv.EnviromentEntity("release",
                                    "http://parent-api.room.company-a.example",
                                    "http://parent-web.company-a.example",
                                    "http://laya-app.company-a.example",
                                    "https://res.company-a.example/laya-parent-atlantis"),
                            SwitchEnv.EnviromentEntity("myx",
                                    "http://parent-api.room.company-b.example",
                                    "http://parent-web.company-b.example",
                                    "http://app-laya.company-b.example",
                                    "http://parent-atlantis.company-b.example")
                    )
            )
            // The label shows the name matched for the current API URL, and env_url below shows
            // that raw URL.
            env_prompt.text = "当前环境: ${switchEnv.getEnvNameByApi(MyApp.getInstance().mApiUrl)}"
            env_url.text = MyApp.getInstance().mApiUrl
            // The listener gets this activity, and EnvSwitchCallback later reads env_prompt back
            // through listener.activity.
            env_prompt.setOnClickListener(EnvPromptClickListener(this@LoginActivity, switchEnv))
        }

    }

}
