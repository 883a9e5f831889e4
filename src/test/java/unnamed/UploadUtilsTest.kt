package unnamed

import com.dorririo.matuan.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File

/** The content type that publishing and review uploads send with each file. */
@RunWith(AppTestRunner::class)
class UploadUtilsTest {

    @Test
    fun unknownFilesGetTheirKindAndExtensionOrAWildcard() {
        assertEquals("image/heic", UploadUtils.getMimeType(File("/tmp/a.HEIC"), "image"))
        assertEquals("video/*", UploadUtils.getMimeType(File("/tmp/clip"), "video"))
        assertEquals("*/*", UploadUtils.getMimeType(File("/tmp/clip"), null))
    }
}
