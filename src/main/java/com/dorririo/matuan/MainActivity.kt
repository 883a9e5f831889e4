package com.dorririo.matuan

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.enter.EnterFragment
import com.dorririo.matuan.ui.member.edit.EditCollectionFragment
import com.dorririo.matuan.ui.member.ProfileFragment
import com.dorririo.matuan.ui.message.TabMessageFragment
import com.dorririo.matuan.ui.tabs.Tab
import com.dorririo.matuan.ui.tabs.TabHomeFragmentNew
import com.dorririo.matuan.ui.tabs.TabTuanFragment
import com.dorririo.matuan.ui.tabs.model.IndexViewModel
import com.dorririo.matuan.ui.widget.BadgeTextView
import com.dorririo.matuan.ui.widget.lottie.TabItemView
import com.dorririo.matuan.util.launchPublish
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AccountHolder
import unnamed.BaseMamaActivity
import unnamed.DialogClickListener
import unnamed.PrivacyDialog
import unnamed.ReportTracker
import unnamed.TabEntry

/**
 * The launcher: the pages of Tab.tabs above a bottom tab bar. The post tab opens publishing
 * instead of a page. At the first start the privacy prompt is shown; accepting it stores the
 * "privacy" preference App reads and starts the app's remaining modules.
 */
class MainActivity : BaseMamaActivity() {

    private val fragments = HashMap<Tab.TabId, Fragment>()
    private val tabViews = HashMap<Tab.TabId, TextView>()
    private var messageBadge: BadgeTextView? = null
    private var currentTab: Tab.TabId? = null
    private var homeTabRefresh = false

    private val indexViewModel by lazy {
        ViewModelProvider(this).get(IndexViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBus.getDefault().register(this)
        setupTabs()
        if (Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("privacy", -1) > 0) {
            selectFirstTab()
            dispatchIntent(intent)
        } else {
            showPrivacyDialog()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        dispatchIntent(intent)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun isSwipeBackDisabled(): Boolean = true

    override fun getPageName(): String = "main"

    /**
     * Deep links (ACTION_VIEW) and the scheme of a clicked push both open their screen over the
     * tabs.
     */
    private fun dispatchIntent(intent: Intent?) {
        intent ?: return
        if (!Mama.dispatchDeepLink(this, intent)) {
            Mama.dispatchPushRouter(this, intent, object : Mama.PushSchemeListener {})
        }
    }

    private fun showPrivacyDialog() {
        val dialog = PrivacyDialog(this)
        dialog.setupContent(object : DialogClickListener {
            override fun onPositiveClick(dialog: DialogInterface) {
                Mama.getPreferences(MamaSharedPreferences.Usage.name).edit().putInt("privacy", 1).apply()
                dialog.dismiss()
                App.initialize(application)
                selectFirstTab()
                dispatchIntent(intent)
            }

            override fun onNegativeClick(dialog: DialogInterface) {
                dialog.dismiss()
                finish()
            }

            override fun onCancel(dialog: DialogInterface) {
                finish()
            }
        })
        dialog.show()
    }

    /**
     * The first tab's feed loads only once the privacy prompt is accepted and the network module runs.
     */
    private fun selectFirstTab() {
        val firstTab = Tab.tabs.firstOrNull { it.tabId.id == indexViewModel.getFirstHomeTabId() }
        selectTab((firstTab ?: Tab.tabs[0]).tabId)
    }

    private fun setupTabs() {
        val bar = findViewById<LinearLayout>(R.id.tab_bar)
        for (tab in Tab.tabs) {
            val item = TabItemView(this)
            item.orientation = LinearLayout.HORIZONTAL
            item.gravity = Gravity.CENTER
            val name = TextView(this)
            name.text = tab.name
            name.gravity = Gravity.CENTER
            item.addView(name)
            if (tab.tabId == Tab.TabId.TabMessage) {
                val badge = BadgeTextView(this)
                badge.visibility = View.GONE
                item.addView(badge, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                messageBadge = badge
            }
            item.setOnClickListener { onTabClick(tab.tabId) }
            bar.addView(item, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
            tabViews[tab.tabId] = name
        }
    }

    private fun onTabClick(tabId: Tab.TabId) {
        ReportTracker.reportTabClick(tabId.id)
        if (tabId == Tab.TabId.TabPost) {
            launchPublish(this)
            return
        }
        if (tabId == currentTab) {
            // A second tap on the home tab, once it has turned into a refresh button, refreshes it.
            if (tabId == Tab.TabId.TabIndex && homeTabRefresh) {
                (fragments[tabId] as? TabHomeFragmentNew)?.refreshCurrentTab()
            }
            return
        }
        selectTab(tabId)
    }

    private fun createFragment(tabId: Tab.TabId): Fragment = when (tabId) {
        Tab.TabId.TabBible -> TabTuanFragment.newInstance(Tab.tabs.first { it.tabId == tabId })
        Tab.TabId.TabMessage -> TabMessageFragment()
        Tab.TabId.TabProfile -> if (AuthManager.isLoggedIn()) ProfileFragment.newInstance(AccountHolder.getMember() ?: Member())
            else EnterFragment().apply { setListener(object : EditCollectionFragment.OnFinishListener { override fun invoke() = showOwnPage() }) }
        else -> TabHomeFragmentNew()
    }

    /** A visitor's onboarding on the profile tab has ended: the tab shows the member's own page. */
    private fun showOwnPage() {
        fragments.remove(Tab.TabId.TabProfile)?.let { supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss() }
        if (currentTab == Tab.TabId.TabProfile) {
            currentTab = null
            selectTab(Tab.TabId.TabProfile)
        }
    }

    private fun selectTab(tabId: Tab.TabId) {
        val tag = tabId.name
        val transaction = supportFragmentManager.beginTransaction()
        Tab.tabs.forEach { tab ->
            if (tab.tabId != tabId) {
                (fragments[tab.tabId] ?: supportFragmentManager.findFragmentByTag(tab.tabId.name))?.let { transaction.hide(it) }
            }
        }
        val fragment = fragments[tabId]
            ?: supportFragmentManager.findFragmentByTag(tag)
            ?: createFragment(tabId).also { transaction.add(R.id.main_container, it, tag) }
        fragments[tabId] = fragment
        transaction.show(fragment)
        transaction.commitAllowingStateLoss()
        currentTab = tabId
        (fragments[Tab.TabId.TabIndex] as? TabHomeFragmentNew)?.setTabHomeVisible(tabId == Tab.TabId.TabIndex)
        tabViews.forEach { (id, view) -> view.isSelected = id == tabId }
        if (tabId == Tab.TabId.TabMessage) {
            messageBadge?.visibility = View.GONE
        }
    }

    /**
     * The home feed turns its tab into a refresh button once it is scrolled past its first items.
     */
    fun setHomeTabRefresh(refresh: Boolean) {
        homeTabRefresh = refresh
        tabViews[Tab.TabId.TabIndex]?.text = if (refresh) "刷新" else Tab.tabs[0].name
    }

    /**
     * A new message marks the message tab while another tab is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabEntry(entry: TabEntry) {
        if (entry.tabId == Tab.TabId.TabMessage && currentTab != Tab.TabId.TabMessage) {
            messageBadge?.showDot(false, 0, 0)
        }
    }

    companion object {
        /**
         * The result of backing out of the onboarding screens.
         */
        const val resultCode = 1000
    }
}
