package unnamed

import android.content.Context
import com.scwang.smart.refresh.header.ClassicsHeader

/** The app's default pull-to-refresh header (Mama's DefaultRefreshHeaderCreator): SmartRefresh's classic header. */
class DefaultHeader(context: Context) : ClassicsHeader(context)
