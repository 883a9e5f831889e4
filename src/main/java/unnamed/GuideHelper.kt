/*
 * Reads and updates guide counters and flags kept in the Usage preferences, and decides whether
 * guide prompts should appear. The record methods increment per-key counters, and
 * shouldShowAppStoreGuide compares its counter against a threshold. shouldShowStageInfoEdit
 * combines a per-user flag, the whole days since first install and the member's first lift stage.
 */
package unnamed

import android.app.ContextProvider
import android.content.pm.PackageManager
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaConfig
import com.dorririo.matuan.MamaSharedPreferences
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime
import org.threeten.bp.ZoneId

object GuideHelper {
    fun getMaxBaby(): Int {
        // Falls back to 5 when there is no local config, or when max_baby is missing or not an
        // Int.
        return if (MamaConfig.localConfig == null || MamaConfig.localConfig!!.opt("max_baby") !is Int) 5 else MamaConfig.localConfig!!.opt("max_baby") as Int
    }

    fun shouldShowAppStoreGuide(): Boolean {
        // True once the counter from recordAppStoreGuideShown reaches 15 (3 * 5); a key that was
        // never written reads as 0.
        return (Mama.getPreferences(MamaSharedPreferences.Usage.name).getInt("__key_show_guide_appstore_dialog", 0) >= 3 * 5)
    }

    fun recordAppStoreGuideShown() {
        val count: Int = Mama.getPreferences(MamaSharedPreferences.Usage.name)
            .getInt("__key_show_guide_appstore_dialog", 0)
        if (count >= 0) {
            Mama.getPreferences(MamaSharedPreferences.Usage.name).edit()
                .putInt("__key_show_guide_appstore_dialog", count + 1).apply()
        }
    }

    fun recordLocationDialogShown() {
        val count: Int = Mama.getPreferences(MamaSharedPreferences.Usage.name)
            .getInt("__key_show_location_dialog", 0)
        if (count >= 0) {
            Mama.getPreferences(MamaSharedPreferences.Usage.name).edit()
                .putInt("__key_show_location_dialog", count + 1).apply()
        }
    }

    fun shouldShowStageInfoEdit(): Boolean {
        try {
            // The flag key ends with the current user id, so each account has its own flag, and it
            // reads as true when never written.
            var isShow = Mama.getPreferences(MamaSharedPreferences.Usage.name)
                .getBoolean("__key_member_edit_stage_info" + AccountHolder.getUserId(), true)
            if (!isShow) {
                return false
            }
            // Only firstInstallTime is used; a NameNotFoundException from this lookup is caught
            // below and yields false.
            val pkgInfo = ContextProvider.get()
                .packageManager
                .getPackageInfo(ContextProvider.get().packageName, 0)
            Logger.d("lastUpdateTime", "install " + pkgInfo.firstInstallTime)
            val dateTime = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(pkgInfo.firstInstallTime),
                ZoneId.systemDefault()
            )

            // Whole days from midnight of the install date to today's midnight (both in the
            // device's default zone). For example, an install on day D checked on D+2 gives 2.
            val difference = Duration.between(
                LocalDateTime.of(dateTime.toLocalDate(), LocalTime.MIN),
                LocalDateTime.now().withHour(0).withMinute(0).withSecond(0).withNano(0)
            )
                .toDays()
            Logger.d("lastUpdateTime", "diff$difference")
            // Zero means the app was installed today, so the prompt waits until at least one
            // calendar day has passed.
            if (difference <= 0) {
                return false
            }
            // Only stage 2 without an expected birth date or stage 3 without babies qualifies
            isShow = (AccountHolder.getMember() != null)
                    && (!AccountHolder.getMember()!!.liftStages.isNullOrEmpty()
                    && (AccountHolder.getMember()!!.liftStages!![0].stage == 2
                    && AccountHolder.getMember()!!.liftStages!![0].birthExpected == 0L
                    || AccountHolder.getMember()!!.liftStages!![0].stage == 3
                    && AccountHolder.getMember()!!.liftStages!![0].babyList.isNullOrEmpty()))
            if (isShow) {
                Logger.d("lastUpdateTime", "is show true")
            }
            return isShow
        } catch (ignored: PackageManager.NameNotFoundException) {
            ignored.printStackTrace()
        }
        return false
    }
}
