package unnamed

/** Checks of what the user types on the sign-in screen. */
object ValidationUtils {

    /** The digits of a region code as typed or shown ("+86" gives "86"). */
    @JvmStatic
    fun normalizedAsRegionCode(text: String): String = text.filter { it in '0'..'9' }

    /**
     * Whether [phone] can be a mobile number of the region [regionCode]: in mainland China (86)
     * 11 digits starting with 1, elsewhere 5 to 15 digits.
     */
    @JvmStatic
    fun checkValidPhone(regionCode: Int, phone: String): Boolean {
        if (regionCode == 86) return phone.matches(Regex("1\\d{10}"))
        return phone.matches(Regex("\\d{5,15}"))
    }

    /** Whether [code] looks like an SMS verification code: 4 to 6 digits. */
    @JvmStatic
    fun isValidSmsCode(code: String): Boolean = code.matches(Regex("\\d{4,6}"))
}
