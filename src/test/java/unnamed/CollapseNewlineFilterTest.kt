package unnamed

import com.dorririo.matuan.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** The publish screen's text filter: each line break gets one spacer, never two. */
@RunWith(AppTestRunner::class)
class CollapseNewlineFilterTest {

    private val filter = CollapseNewlineFilter()

    @Test
    fun typedAndPastedBreaksGetOneSpacerEach() {
        assertEquals("\n\r\n", filter.filter("\n", 0, 1, null, 0, 0).toString())

        val pasted = "a\n\r\nb\nc"
        assertEquals("a\n\r\nb\n\r\nc", filter.filter(pasted, 0, pasted.length, null, 0, 0).toString())
    }
}
