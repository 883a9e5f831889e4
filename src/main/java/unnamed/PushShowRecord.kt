/*
 * Decides whether to open a push-permission prompt through HostActivity.push, and keeps the times
 * prompts were last shown. Each timestamp is cached in a field and written to the config
 * SharedPreferences. The getters read the stored value while the cache is 0, so checks still work
 * after a restart. Both checks return at once when NetworkUtils.isPushEnabled is true.
 * checkColdPush needs ten days since the last cold prompt and five since any prompt.
 * checkCommentPush needs only the five days. Neither check writes a timestamp; updateLastShow
 * does.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import android.content.Context
import android.content.SharedPreferences
import com.solvevio.common.base.BaseApplication
import com.dorririo.matuan.Mama
import com.dorririo.matuan.MamaSharedPreferences
import org.threeten.bp.Duration
import org.threeten.bp.Instant
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import kotlin.math.abs

object PushShowRecord {

    private var lastShowPushCold: Long = 0L
    /**
     * 0 doubles as not cached, so until a setter runs, every read goes to SharedPreferences.
     */
    val LastShowPushCold: Long
        get() {
            if (lastShowPushCold == 0L) {
                return Preferences.getLong("__last_show_push_cold", 0L)
            }
            return lastShowPushCold
        }

    private var lastShowPush: Long = 0L
    val LastShowPush: Long
        get() {
            if (lastShowPush == 0L) {
                return Preferences.getLong("__last_show_push", 0L)
            }
            return lastShowPush
        }

    val Preferences: SharedPreferences
        get() = Mama.getPreferences(MamaSharedPreferences.Config.name)

    fun setLastShowPushCold(time: Long) {
        Preferences.edit()
                .putLong("__last_show_push_cold", time)
                .apply()
        lastShowPushCold = time
    }

    fun setLastShowPush(time: Long) {
        Preferences.edit()
                .putLong("__last_show_push", time)
                .apply()
        lastShowPush = time
    }

    /**
     * Every call updates the general time, and only cold prompts also update the cold time, so a
     * cold prompt restarts both intervals.
     */
    fun updateLastShow(isCold: Boolean) {
        if (isCold) {
            setLastShowPushCold(System.currentTimeMillis())
        }
        setLastShowPush(System.currentTimeMillis())
    }

    fun checkColdPush(context: Context) {
        if (NetworkUtils.isPushEnabled(BaseApplication.getAppContext())) {
            return
        }
        // 超过十天没弹出
        if (LastShowPushCold != 0L) {
            // Both sides are cut to the start of their day, so only calendar days count: shown on
            // day 1 and checked on day 11 gives 10 and passes, while day 10 gives 9 and returns.
            val lastShowPushColdDate = LocalDateTime
                    .ofInstant(
                            Instant.ofEpochMilli(LastShowPushCold),
                            ZoneOffset.UTC
                    )
                    .toLocalDate()
                    .atStartOfDay()

            val todayStartTime = LocalDateTime.now()
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)
            // abs makes a stored time in the future block the prompt by its distance as well.
            if (abs(Duration.between(lastShowPushColdDate, todayStartTime).toDays()) < 10) {
                return
            }

            // Reached only when a cold record exists. A LastShowPush of 0 maps to the 1970 epoch,
            // which is far more than five days back and passes.
            val lastShowPushDate = LocalDateTime
                    .ofInstant(
                            Instant.ofEpochMilli(LastShowPush),
                            ZoneOffset.UTC
                    )
                    .toLocalDate()
                    .atStartOfDay()

            if (abs(Duration.between(lastShowPushDate, todayStartTime).toDays()) < 5) {
                return
            }
        }

        // The context must be a FragmentActivity, otherwise the cast throws.
        HostActivity.push(context as FragmentActivity, "cold")
    }

    /**
     * Applies only the five-day gap since any prompt, and a cold prompt counts toward it because
     * updateLastShow always sets the general time. With no record, the prompt opens at once.
     */
    fun checkCommentPush(context: Context) {
        if (NetworkUtils.isPushEnabled(BaseApplication.getAppContext())) {
            return
        }
        // 超过5天没弹出
        if (LastShowPush != 0L) {
            val lastShowPushDate = LocalDateTime
                    .ofInstant(
                            Instant.ofEpochMilli(LastShowPush),
                            ZoneOffset.UTC
                    )
                    .toLocalDate()
                    .atStartOfDay()
            val todayStartTime = LocalDateTime.now()
                    .withHour(0)
                    .withMinute(0)
                    .withSecond(0)
                    .withNano(0)

            if (abs(Duration.between(lastShowPushDate, todayStartTime).toDays()) < 5) {
                return
            }
        }

        HostActivity.push(context as FragmentActivity, "comment")
    }
}
