/*
 * Reads a Member argument by key, and falls back to the default if the arguments or key are
 * missing or the value is not a Member.
 */
package com.dorririo.matuan.ui.member

import androidx.fragment.app.Fragment
import com.dorririo.matuan.api.entity.Member

internal class ProfileFragmentMemberArgument(
    private val fragment: Fragment,
    private val key: String,
    private val defaultValue: Any?
) : () -> Any? {
    override fun invoke(): Any? {
        return (fragment.arguments?.get(key) as? Member) ?: defaultValue
    }
}
