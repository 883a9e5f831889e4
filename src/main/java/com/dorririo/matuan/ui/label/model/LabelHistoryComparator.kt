/*
 * Sorts labels newest first: compares p1's time to p0's, with a null p1 counting as equal.
 */
package com.dorririo.matuan.ui.label.model

import com.dorririo.matuan.api.entity.Label

object LabelHistoryComparator : Comparator<Label> {
    override fun compare(p0: Label?, p1: Label?): Int {
        return if (p1 == null) {
            0
        } else {
            p1.time.compareTo(p0?.time ?: 0L)
        }
    }
}
