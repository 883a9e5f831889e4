/*
 * Builds JSON request bodies that register a member profile or change its avatar, and sends them
 * through MemberRepository in viewModelScope coroutines. Image files are uploaded first, and the
 * upload result's "id" is sent as the avatar. Every outcome goes to one of two callbacks: the
 * Member on success, or any Throwable on failure.
 */
package com.dorririo.matuan.ui.auth.model

import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.api.entity.LifeStage
import com.dorririo.matuan.api.entity.Member
import com.dorririo.matuan.ui.member.model.MemberRepository
import com.dorririo.matuan.ui.publish.draft.upload.MamaUploader
import java.io.File
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import unnamed.BaseViewModel

class ProfileViewModel : BaseViewModel() {

	private val repository = MemberRepository()

	fun submit(
		name: String,
		sign: String?,
		source: File?,
		lifeStage: LifeStage?,
		call: suspend (Member) -> Unit,
		error: suspend (Throwable) -> Unit
	) {
		viewModelScope.launch {
			try {
				// Stays 0 when no file is given or the upload returns null.
				var avatarId = 0L
				if (source != null) {
					avatarId = MamaUploader().uploadImage(source, "avatar")?.optLong("id") ?: 0
				}
				val param = JSONObject()
				param.put("name", name)
				if (sign != null) {
					param.put("sign", sign)
				}
				param.put("avatar", avatarId)
				// The single life stage is sent as a one-element array.
				param.put("life_stage_list", JSONArray().put(unnamed.JsonMapper.toJsonObject(lifeStage)))

				val member = repository.register(param)
				// A null member becomes EmptyResultException. That exception, and any exception
				// thrown by call itself, reaches error.
				call(member ?: throw com.dorririo.matuan.api.EmptyResultException())
			} catch (e: Throwable) {
				error(e)
			}
		}
	}

	fun submitAvatar(
		source: File,
		call: suspend (Member) -> Unit,
		error: suspend (Throwable) -> Unit
	) {
		viewModelScope.launch {
			try {
				val result = MamaUploader().uploadImage(source, "avatar")
				val param = JSONObject()
				// A null upload result throws NullPointerException here, which the catch passes to
				// error.
				param.put("avatar", result!!.optLong("id"))
				val member = repository.setAvatar(param)
				call(member ?: throw com.dorririo.matuan.api.EmptyResultException())
			} catch (e: Throwable) {
				error(e)
			}
		}
	}

	/**
	 * Skips the upload and sends an avatar id the caller already has.
	 */
	fun submitAvatarId(avatarId: Long, call: suspend (Member) -> Unit, error: suspend (Throwable) -> Unit) {
		viewModelScope.launch {
			try {
				val param = JSONObject()
				param.put("avatar", avatarId)
				val member = repository.setAvatar(param)
				call(member ?: throw com.dorririo.matuan.api.EmptyResultException())
			} catch (e: Throwable) {
				error(e)
			}
		}
	}
}
