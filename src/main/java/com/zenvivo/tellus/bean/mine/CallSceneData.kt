package com.zenvivo.tellus.bean.mine

/**
 * Which calls the assistant answers: 0 all, 1 strangers, 2 contacts.
 */
class CallSceneData(val callScene: Int = 0)
