/*
 * Ticks once a second while recording. Each run lowers the recorder's countdown and reports the
 * new value as what 6. At 0 it stops and releases the MediaRecorder, removes both periodic tasks
 * and sends what 2 with 22.
 */
package com.norravel.guagua.tool;

final class RecordingCountdown implements Runnable {
    final VoiceRecorder recorder;

    RecordingCountdown(VoiceRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        this.recorder.countdown--;
        // The first run is posted right at start and reports 59. At 0 the task still reports and
        // reposts once more, and that last run takes countdown to -1 and stops rescheduling.
        if (this.recorder.countdown >= 0) {
            if (this.recorder.countdown == 0) {
                this.recorder.recorder.stop();
                this.recorder.recorder.release();
                this.recorder.recorder = null;
                this.recorder.handler.removeCallbacks(this.recorder.amplitudeTask);
                this.recorder.handler.removeCallbacks(this.recorder.countdownTask);
                this.recorder.handler.sendMessage(this.recorder.handler.obtainMessage(2, Integer.valueOf(22)));
            }
            this.recorder.handler.sendMessage(this.recorder.handler.obtainMessage(6, Integer.valueOf(this.recorder.countdown)));
            this.recorder.handler.postDelayed(this.recorder.countdownTask, 1000);
        }
    }
}
