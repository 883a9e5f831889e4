/*
 * Lets the signed-in member choose a life stage and saves it through MemberViewModel. onCreate
 * binds lifeStageView to the cached member, and its callbacks fill stageType, dueDate and
 * stageOption and turn the save button on or off. sendRequest turns these fields into a timestamp
 * and a baby list and sends them. On success it writes the new stages back to AccountHolder,
 * refreshes AppConfig, posts MemberUpdatedEvent and closes the screen.
 */
package com.dorririo.matuan.ui.member.edit

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.viewModels
import com.dorririo.matuan.R
import com.dorririo.matuan.api.entity.Baby
import com.dorririo.matuan.ui.member.model.MemberViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import com.dorririo.matuan.databinding.ActivityEditStageBinding
import unnamed.AccountHolder
import unnamed.AppConfig
import unnamed.BaseMamaActivity
import unnamed.LoadingDialog2
import unnamed.MemberUpdatedEvent
import unnamed.ReviewEventType
import unnamed.ToastUtils

class EditStageActivity : BaseMamaActivity() {
	
	
	private lateinit var binding: ActivityEditStageBinding
	
	/**
	 * The back key can dismiss this dialog, but a touch outside it cannot.
	 */
	private lateinit var progressDialog: LoadingDialog2
	/**
	 * 当前选中的生活阶段  2 怀孕（带预产期）  3 宝宝（带宝宝信息）  其余不带时间
	 */
	private var stageType: Int = 0
	/**
	 * 当前选中的选项
	 */
	private var stageOption: Int = 0
	/**
	 * 预产期
	 */
	private var dueDate: LocalDateTime? = null
	
	/**
	 * This is null when the extra is missing or is not a String.
	 */
	private val stateFrom: String? by lazy {
		intent?.extras?.get("__state_from") as? String
	}
	
	private val viewModel: MemberViewModel by viewModels()
	
	@SuppressLint("SetTextI18n")
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The check keeps a second registration from throwing when onCreate runs again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this)
		}
		binding = ActivityEditStageBinding.inflate(layoutInflater)
		setContentView(binding.root)
		progressDialog = LoadingDialog2(this).apply {
			setCanceledOnTouchOutside(false)
			setCancelable(true)
		}
		
		binding.back.setOnClickListener {
			onBackPressed()
		}
		// 完成
		binding.save.setOnClickListener {
			// isSelected is set only by the lifeStageView callback in updateLifeStage, so save
			// does nothing until that view reports a valid choice.
			if (binding.save.isSelected) {
				sendRequest()
			}
		}
		updateLifeStage()
	}
	override fun onDestroy() {
		progressDialog.dismiss()
		super.onDestroy()
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this)
		}
	}
	
	override fun onResume() {
		super.onResume()

	}
	
	/**
	 * The timestamp is epoch seconds for a pregnancy due date and -1 for stages that carry no
	 * time. It is -2 when baby info is incomplete, and stays 0 for stage 2 with no due date.
	 */
	fun sendRequest() {
		val babies = mutableListOf<Baby>()
		var timestamp: Long = 0
		when(stageType){
			2 ->{
				dueDate?.let {
					// This compares against today at midnight, so a due date of today passes and
					// only earlier days are rejected.
					if(LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0).isAfter(it)){
						ToastUtils.show("预产期不能早于当前时间")
						return
					}
					// The local date-time is read as UTC, and dividing by 1000 turns milliseconds
					// into seconds, e.g. 86400000 becomes 86400.
					timestamp = it.toInstant(ZoneOffset.UTC).toEpochMilli() /1000 //转UTC时间
				}
			}
			3->{
				binding.lifeStageView.apply {
					if(checkBabyList){
						babies.addAll(babyList)
					}else{
						timestamp = -2 //提醒填写宝宝信息
					}
				}
			}
			else ->{
				timestamp = -1
			}
		}
		
		if (timestamp == -2L) {
			ToastUtils.show("请先填写完成当前的宝宝信息哦")
			return
		}
		progressDialog.show()
		
		viewModel.setLifeStage(stageType, timestamp, babies, { updated ->
			// 同步最新的生活阶段到本地账户，并通知其他页面刷新
			AccountHolder.getMember()?.let {
				// Only liftStages is copied. If no member is cached, this is skipped but
				// saveMember still runs.
				it.liftStages = updated.liftStages
			}
			AccountHolder.saveMember()
			AppConfig.refresh()
			
			EventBus.getDefault().post(MemberUpdatedEvent())

			// This toast appears only when the screen was opened from the life-stage entrance.
			if (stateFrom == ReviewEventType.ReviewEventTypes.lifeStageEntrance()) {
				ToastUtils.show(getString(R.string.change_stage_life))
			}
			progressDialog.dismiss()
			onBackPressed()
		},{
			progressDialog.dismiss()
			ToastUtils.showError(it)
		})
	}
	
	
	private fun updateLifeStage() {
		val member = AccountHolder.getMember()
		binding.lifeStageView.bindMember(member, {
			binding.save.isSelected = it
		},{ type, due, option ->
			stageType = type
			dueDate = due
			stageOption = option
		}, false, true)
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onEvent(postEvent: MemberUpdatedEvent) {
	}
}
