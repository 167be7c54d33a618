/*
 * Records one AMR-NB voice clip from the microphone into a timestamped file under the storage
 * root's guagua folder, reporting to the given handler. The constructor chooses the file and
 * prepares the MediaRecorder. start begins capture and posts AmplitudeSampler and
 * RecordingCountdown, which share countdown, recorder and handler with this object. stop, cancel
 * or the countdown reaching 0 releases the recorder and removes both tasks. The handler gets what
 * 2 with 21, 22 or 23 on start, stop and cancel, and what 5 with the path from stop.
 */
package com.norravel.guagua.tool;

import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;

public final class VoiceRecorder {
    /**
     * Seconds left: start sets it to 60 and RecordingCountdown lowers it. At 0 the recorder has
     * already been stopped automatically.
     */
    int countdown;
    final Runnable amplitudeTask = new AmplitudeSampler(this);
    final Runnable countdownTask = new RecordingCountdown(this);
    Handler handler;
    MediaRecorder recorder;
    private String filePath;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
        // With no storage root the handler gets what 1 and recorder stays null; what 1 disables
        // the send button, so start is not reached.
        if (ShareHelper.getStorageRoot() == null) {
            this.filePath = null;
        } else {
            String dirPath = ShareHelper.getStorageRoot() + "/guagua/";
            // mkdir creates only this last folder, not any missing parent.
            if (!new File(dirPath).isDirectory()) {
                new File(dirPath).mkdir();
            }
            // Names follow dh<year>-<month>-<day>_<hour>-<minute>-<second>.amr, so two recorders
            // created within the same second get the same path.
            String fileName = "dh" + ShareHelper.formatNow("yyyy-MM-dd_HH-mm-ss") + ".amr";
            this.filePath = dirPath + fileName;
        }
        if (this.filePath == null) {
            this.handler.sendMessage(this.handler.obtainMessage(1));
            return;
        }
        try {
            this.recorder = new MediaRecorder();
            this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            this.recorder.setOutputFile(new File(this.filePath).getAbsolutePath());
            this.recorder.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // A recorder that cannot be prepared is dropped, and the handler gets what 1 as with
            // no storage root.
            if (this.recorder != null) {
                this.recorder.release();
            }
            this.recorder = null;
            this.handler.sendMessage(this.handler.obtainMessage(1));
        }
    }

    public final void start() {
        // countdown is reset before the tasks are posted, because RecordingCountdown reads it on
        // its first run straight away.
        this.countdown = 60;
        this.recorder.start();
        this.handler.post(this.amplitudeTask);
        this.handler.post(this.countdownTask);
        this.handler.sendMessage(this.handler.obtainMessage(2, Integer.valueOf(21)));
    }

    public final String stop() {
        boolean stopped = false;
        // Already auto-stopped (countdown 0) or never prepared: only the path is reported, with no
        // what 2, and the recorder is left untouched.
        if (this.countdown == 0 || this.recorder == null) {
            this.handler.sendMessage(this.handler.obtainMessage(5, this.filePath));
            stopped = true;
        }
        if (!stopped) {
            this.recorder.stop();
            this.recorder.release();
            this.recorder = null;
            this.handler.removeCallbacks(this.amplitudeTask);
            this.handler.removeCallbacks(this.countdownTask);
            this.handler.sendMessage(this.handler.obtainMessage(2, Integer.valueOf(22)));
            this.handler.sendMessage(this.handler.obtainMessage(5, this.filePath));
        }
        // The path is returned even when no recording ran; it is null only when no storage root
        // was found.
        return this.filePath;
    }

    public final void cancel() {
        // After the 60 s auto-stop the recorder is already released; only the clip is dropped.
        if (this.recorder != null) {
            this.recorder.stop();
            this.recorder.release();
            this.recorder = null;
        }
        this.handler.removeCallbacks(this.amplitudeTask);
        this.handler.removeCallbacks(this.countdownTask);
        this.handler.sendMessage(this.handler.obtainMessage(2, Integer.valueOf(23)));
        // The clip file is deleted, and no what 5 is sent for it.
        new File(this.filePath).delete();
    }
}
