/*
 * ViewModel that eagerly creates one CoverLayoutManager, which callers may replace.
 */
package unnamed

import androidx.lifecycle.ViewModel
import com.dorririo.matuan.util.extend.CoverLayoutManager

class CoverLayoutHost : ViewModel() {
    var layoutManager: CoverLayoutManager = CoverLayoutManager()
}
