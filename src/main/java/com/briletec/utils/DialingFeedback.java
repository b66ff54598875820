package com.briletec.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the DTMF tone of a dial pad key.
 */
public class DialingFeedback {

    private static final String THIS_FILE = "DialingFeedback";
    private static final int TONE_LENGTH_MS = 150;
    private static final int TONE_VOLUME = 80;

    private final Activity context;
    private final boolean inCall;
    private ToneGenerator toneGenerator;

    public DialingFeedback(Activity context, boolean inCall) {
        this.context = context;
        this.inCall = inCall;
    }

    public void resume() {
        if (toneGenerator == null) {
            try {
                toneGenerator = new ToneGenerator(inCall ? AudioManager.STREAM_VOICE_CALL
                        : AudioManager.STREAM_DTMF, TONE_VOLUME);
                context.setVolumeControlStream(inCall ? AudioManager.STREAM_VOICE_CALL
                        : AudioManager.STREAM_DTMF);
            } catch (RuntimeException e) {
                Log.w(THIS_FILE, "No tone generator", e);
            }
        }
    }

    public void pause() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    public void giveFeedback(int tone) {
        if (toneGenerator != null) {
            toneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
    }
}
