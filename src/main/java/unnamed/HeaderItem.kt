package unnamed

import com.dorririo.matuan.api.entity.Review

/** The root review row at the top of the review thread sheet. */
class HeaderItem(val review: Review?)
