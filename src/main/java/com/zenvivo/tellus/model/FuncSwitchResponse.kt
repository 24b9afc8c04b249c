package com.zenvivo.tellus.model

/**
 * Features the backend turns on or off: personalCardSwitch 1 shows the personal card.
 */
class FuncSwitchResponse(val personalCardSwitch: Int = 0)
