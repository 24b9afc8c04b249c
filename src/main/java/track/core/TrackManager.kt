package track.core

import track.config.AgentConfig

/**
 * Keeps each agent's configuration under the code that init returns for it.
 */
object TrackManager {
    private val configs = mutableListOf<AgentConfig>()

    @Synchronized
    fun init(config: AgentConfig): Int {
        configs.add(config)
        return configs.size - 1
    }

    @Synchronized
    fun getAgentConfig(code: Int): AgentConfig = configs[code]
}
