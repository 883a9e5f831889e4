/*
 * Sends main-page statistics: each call starts a coroutine in viewModelScope that reads a local
 * config flag and a stored mode, then passes them with the page and button to
 * MainActionRepository.mainPageStat. Any Throwable is caught inside the coroutine, so a reporting
 * failure does not reach the caller.
 */
package com.dorririo.matuan.ui.tabs.model

import androidx.lifecycle.viewModelScope
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.MamaSharedPreferences
import kotlinx.coroutines.launch
import unnamed.BaseViewModel

class MainActionViewModel : BaseViewModel() {

    private val repository = MainActionRepository()

    fun mainPageStat(page: String, clickBtn: String, strategy: Int = 0) {
        viewModelScope.launch {
            try {
                Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("show_atmosphere", 0)
                // Takes skip_set_life_stage from localConfig only when it is an Int; if
                // localConfig is null or the value is not an Int, the result is null and 0 is
                // sent.
                val isShowAtmos: Int? = if (MamaConfig.localConfig != null) {
                    MamaConfig.localConfig!!.opt("skip_set_life_stage") as? Int
                } else {
                    null
                }
                val isNewUserHomepage: Int? = if (MamaConfig.localConfig != null) {
                    MamaConfig.localConfig!!.opt("new_user_homepage") as? Int
                } else {
                    null
                }
                // This read falls back to 0 when stage_fill_mode has never been stored in the
                // Usage preferences.
                val mode = Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("stage_fill_mode", 0)
                repository.mainPageStat(
                    page,
                    clickBtn,
                    isShowAtmos ?: 0,
                    mode
                )
            } catch (e: Throwable) {
                // Stat reporting failures are ignored.
            }
        }
    }

    fun pageState(button: String) {
        viewModelScope.launch {
            try {
                // mainPageStat starts its own coroutine, so this try covers only that launch, not
                // the reporting; the page is always "stage".
                mainPageStat("stage", button)
            } catch (e: Throwable) {
                // Stat reporting failures are ignored.
            }
        }
    }

}
