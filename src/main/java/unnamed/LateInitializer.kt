package unnamed

import android.app.Application
import android.content.Intent
import com.dorririo.matuan.push.SocketService

/**
 * The last step of App.initialize, once the privacy prompt was accepted: the chat socket service.
 */
object LateInitializer {

	fun init(context: Application) {
		context.startService(Intent(context, SocketService::class.java))
	}
}
