package track.config

import android.app.Application

class AgentConfig(val application: Application)
