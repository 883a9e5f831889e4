/*
 * Lets the user pick a life stage. Tapping the pregnancy or mama option records a page-state
 * action, hides the option container and swaps the matching child fragment into the stage
 * container, with a back-stack entry. onViewCreated builds both stage fragments fresh each time
 * the view is created, and onDestroy releases them. The finish button records a finish action,
 * then calls the listener given to setListener. If the user is not logged in, it goes through the
 * login screen first.
 */
package com.dorririo.matuan.ui.member.edit

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import com.dorririo.matuan.Mama
import com.dorririo.matuan.R
import com.dorririo.matuan.ui.auth.LoginActivity
import com.dorririo.matuan.ui.auth.api.AuthManager
import com.dorririo.matuan.ui.member.model.MemberViewModel
import com.dorririo.matuan.ui.tabs.model.MainActionViewModel
import unnamed.BasePageFragment
import com.dorririo.matuan.databinding.FragmentSelectStageBinding
import unnamed.LoginAction
import unnamed.MainActions
import com.gyf.immersionbar.OnBarListener
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.BarProperties
import unnamed.XlogHelper

class SelectLifeStageFragment : BasePageFragment() {

    private val actionViewModel: MainActionViewModel by viewModels()

    private lateinit var binding: FragmentSelectStageBinding

    /**
     * Stays null until setListener is called; until then, finishing only records the page-state
     * action.
     */
    private var listener: EditCollectionFragment.OnFinishListener? = null
    private var pregnancyFragment: SelectStagePregnancyFragment? = null
    private var mamaFragment: SelectStageMamaFragment? = null


    /**
     * Both stage fragments get empty LifeStageListener objects, because that interface declares no
     * members.
     */
    private fun setupStageFragments() {
        pregnancyFragment = SelectStagePregnancyFragment()
        pregnancyFragment?.setLifeStageListener(object : LifeStageListener {
        })
        mamaFragment = SelectStageMamaFragment()
        mamaFragment?.setLifeStageListener(object : LifeStageListener {

        })
    }

    fun setListener(l: EditCollectionFragment.OnFinishListener) {
        this.listener = l
    }

    // Pushes the stage container and the finish button below the status bar.
    private fun setupInsets() {
        val statusBar = ImmersionBar.with(this)
        statusBar.setOnBarListener(object : OnBarListener {
            override fun onBarChange(px: BarProperties) {
                // The same params variable is reused for the second view; each view's params are
                // read, changed and assigned back so the new margin takes effect.
                var params = binding.setStage.layoutParams as ConstraintLayout.LayoutParams
                params.topMargin = px.statusBarHeight
                binding.setStage.layoutParams = params

                params = binding.finishLogin.layoutParams as ConstraintLayout.LayoutParams
                // The 12 dp are converted with the system display metrics, not the fragment's
                // resources. At density 2.0 and a 60 px status bar, the button's top margin
                // becomes 60 + 24 = 84 px.
                params.topMargin = px.statusBarHeight + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics
                ).toInt()
                binding.finishLogin.layoutParams = params
            }
        })
        statusBar.init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is bound in onViewCreated, so binding can be used only after that point.
        return inflater.inflate(R.layout.fragment_select_stage, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the references lets the stage fragments go with this fragment; a later
        // onViewCreated makes new instances.
        pregnancyFragment = null
        mamaFragment = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentSelectStageBinding.bind(view)
        val viewModel = ViewModelProvider(this).get(MemberViewModel::class.java)
        setupStageFragments()
        setupInsets()
        binding.selectPregnancy.setOnClickListener {
            actionViewModel.pageState(MainActions.Companion.pregnancyAction())
            binding.container.visibility = View.GONE
            binding.setStage.visibility = View.VISIBLE
            // Transactions run on this fragment's child fragment manager, so the stage fragment
            // is kept together with the container inside this fragment's view.
            val fm = childFragmentManager
            val transaction = fm.beginTransaction()
            pregnancyFragment?.let {
                transaction.replace(R.id.set_stage, it)
                // replace is called without a tag, so this back-stack entry is named by the
                // fragment's tag, null if the fragment was never added with one.
                transaction.addToBackStack(pregnancyFragment?.tag)
                transaction.commit()
            }
        }
        binding.selectMama.setOnClickListener {
            actionViewModel.pageState(MainActions.Companion.mamaAction())
            binding.container.visibility = View.GONE
            binding.setStage.visibility = View.VISIBLE
            val fm = childFragmentManager
            val transaction = fm.beginTransaction()
            mamaFragment?.let {
                transaction.replace(R.id.set_stage, it)
                transaction.addToBackStack(mamaFragment?.tag)
                transaction.commit()
            }
        }
        binding.finishLogin.setOnClickListener {
            actionViewModel.pageState(MainActions.Companion.finishAction())
            // This cast is outside the try, so a context that is not a FragmentActivity, or a null
            // one after detaching, throws here.
            val activity = context as FragmentActivity
            // Finishes right away when logged in, otherwise opens the login screen first.
            try {
                if (AuthManager.isLoggedIn()) {
                    listener?.invoke()
                } else {
                    val current = Mama.getActivityFromContext(activity)
                    // If the resolved activity is not a FragmentActivity, neither the login screen
                    // nor the listener runs.
                    if (current is FragmentActivity) {
                        val intent = Intent(activity, LoginActivity::class.java)
                            .putExtra("from", "collection_login")
                        // The listener call is passed to LoginAction as a lambda, and launch gets
                        // an empty block.
                        LoginAction(current, intent) { listener?.invoke() }.launch {}
                    }
                }
            } catch (e: Throwable) {
                // Any failure in the login check or launch is printed and logged under
                // "tryActionWithLogin", and the listener is not called.
                e.printStackTrace()
                XlogHelper.logError("tryActionWithLogin", e)
            }
        }
    }

    interface LifeStageListener
}
