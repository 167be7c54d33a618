/*
 * Every 100 ms, sends the recorder's peak amplitude divided by 330 to the recorder's handler as
 * what 3, then posts itself again.
 */
package com.norravel.guagua.tool;

final class AmplitudeSampler implements Runnable {
    final VoiceRecorder recorder;

    AmplitudeSampler(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        // The division is integer division, so a peak of 32767 becomes 99.
        this.recorder.handler.sendMessage(this.recorder.handler.obtainMessage(3, Integer.valueOf(this.recorder.recorder.getMaxAmplitude() / 330)));
        this.recorder.handler.postDelayed(this.recorder.amplitudeTask, 100);
    }
}
