package sharing

enum class ShareType { TEXT, IMAGE }
