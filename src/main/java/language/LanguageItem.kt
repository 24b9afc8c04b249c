package language

/**
 * A language the app offers: its code and its name in that language.
 */
data class LanguageItem(val code: String, val name: String)
