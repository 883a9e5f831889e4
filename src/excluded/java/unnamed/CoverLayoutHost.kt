package unnamed

import com.dorririo.matuan.util.extend.CoverLayoutManager

class CoverLayoutHost : androidx.lifecycle.ViewModel() {
    /**
     * Created eagerly; as a var it may be replaced.
     */
    var layoutManager: CoverLayoutManager = CoverLayoutManager()
}
