package sharing

enum class ShareMode { WEB_URL, PICTURE }
