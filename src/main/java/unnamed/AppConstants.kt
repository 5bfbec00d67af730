/*
 * Holds app-wide values in a companion object and names the preference keys. BASE_URL is a var
 * read from a system property when the class loads, and tests reassign it when they restart the
 * backend.
 */
package unnamed

class AppConstants {

    companion object {
        /**
         * The backend's base address. It defaults to the production server; the system property
         * "backend.url" points the app at another one, such as the stand-in on this machine.
         */
        var BASE_URL: String = System.getProperty("backend.url") ?: "https://app-backend.example/api/"

        const val PREFERENCES_FILE = "ai_builder_preferences"
    }

    /**
     * Keys of the values kept in SharedPreferences.
     */
    enum class PREFERENCES {
        /**
         * Values are stored under each constant's toString(), which is its name, so renaming a
         * constant leaves values already saved under the old key unread.
         */
        SESSION_ID,
        TOKEN,
        PROFILE_PIC,
        USERNAME,
        EMAIL,
        DISPLAY_NAME,
        USER_ID,
        LOGIN_STATUS,
        IS_TOKEN_SENT,
        PUSH_TOKEN,
        SELECTED_LANGUAGE,
        SELECTED_LANGUAGE_CODE,
        SELECTED_LANGUAGE_DIRECTION,
        LANGUAGE_DATA,
        APP_CONFIG
    }
}
