package com.zenvivo.event_capture_api.interfaces;

import androidx.annotation.Keep;

import track.config.AgentConfig;
import event.DawnEvent;
import event.Event;

@Keep
public interface IHxCbasAgentApi {
    public final static String KEY = "iHxCbasAgent";

    // qualified so that it is not read as a self-reference to this field
    public final static Companion Companion = IHxCbasAgentApi.Companion.INSTANCE;

    /**
     * Holds one shared instance, exposed through the Companion field. The private constructor
     * keeps it the only one.
     */
    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
    }

    /**
     * Takes the agent configuration and returns an int whose meaning is left to the
     * implementation.
     */
    int init(AgentConfig config);

    void doEvent(Event event);

    void doDawnEvent(DawnEvent event);

    void setUserId(int userIdType, String userId);
}
