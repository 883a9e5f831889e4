package unnamed

import android.app.Application
import com.dorririo.matuan.Mama
import com.jakewharton.threetenabp.AndroidThreeTen

/**
 * What the screens need from the first start on, before the privacy prompt is answered: the date
 * library's time zones and the pull-to-refresh defaults.
 */
object EarlyInitializer {

	fun init(context: Application) {
		AndroidThreeTen.init(context)
		Mama.setupSmartRefresh()
		com.github.piasy.biv.BigImageViewer.initialize(com.github.piasy.biv.loader.glide.GlideImageLoader.with(context))
	}
}
