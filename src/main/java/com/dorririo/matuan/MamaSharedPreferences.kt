/*
 * Declares two constants, Config and Usage, with no fields or behavior.
 */
package com.dorririo.matuan

enum class MamaSharedPreferences {
    Config,
    Usage
}
