package org.pjsip.pjsua;

/**
 * Stand-in for the pjsip engine's callback: told when a call has ended.
 */
public abstract class Callback {

    public abstract void on_call_ended(int callId, int durationSeconds);
}
