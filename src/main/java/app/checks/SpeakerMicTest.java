/*
 * Checks the speaker and microphone with a loopback test. After the WAITING report and the
 * timeoutBase pause, a device without a microphone gets NOT_APPLICABLE. Otherwise the ringer mode
 * decides: in silent or vibrate mode the check goes to the ss activity, and in normal mode
 * runLoopbackTest runs in place. runLoopbackTest plays a 1666 Hz sine and records the microphone
 * at 8000 Hz. It accepts the recording when the frequency estimated from zero crossings is within
 * 10% of the tone. muted carries the ringer decision to shouldStop.
 */
package app.checks;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;

import app.check.result.CheckResult;
import app.check.result.ErrorResult;
import app.check.result.OkResult;
import app.test.Test;
import app.test.TestItem;
import app.test.TestListener;

import com.ralralin.tap.ApplicationTApp;
import com.ralralin.tap.R;
import com.ralralin.tap.ui.ss;

import java.util.ArrayList;

public class SpeakerMicTest extends TestItem {

    /**
     * 32,000 samples, which is 4 seconds of tone at the 8000 Hz playback rate. The array is
     * refilled on each loopback run.
     */
    public final double[] tone = new double[8000 * 4];
    /**
     * run leaves this unchanged when the device lacks a microphone or the ringer mode matches none
     * of the three cases, so it can carry over from an earlier run.
     */
    public boolean muted = false;

    @Override
    public void run(final TestListener listener) {

        status = CheckResult.WAITING;
        listener.onProgress(this, status);

        final Application app = ApplicationTApp.instance;

        try {

            Thread.sleep(TestItem.timeoutBase);

            if (!app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {

                status = CheckResult.NOT_APPLICABLE;

            } else {

                AudioManager manager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                int ringerMode = manager.getRingerMode();
                switch (ringerMode) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        muted = false;
                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        muted = true;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        muted = true;
                        break;
                }

                if (muted) {
                    Intent i = new Intent(app, ss.class);
                    i.putExtra("extra_test_id", 1008);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(i);

                    // Returns without calling onResult; the ss activity takes over, and shouldStop
                    // now returns true.
                    return;
                }

                status = runLoopbackTest();
            }

            listener.onResult(this, status);

        } catch (Exception e) {

            status = new ErrorResult(e);
            listener.onResult(this, status);
        }
    }

    @Override
    public boolean shouldStop() {
        return muted;
    }

    @Override
    public int getCode() {
        return 1008;
    }

    @Override
    public String getTitle() {
        return ApplicationTApp.instance.getResources().getString(R.string.speakerandmicrophoned);
    }

    @Override
    public String getKey() {
        return ApplicationTApp.instance.getResources().getString(R.string.speakerandmicrophone);
    }

    @Override
    public int getId() {
        return R.drawable.ic_mic_24;
    }

    public SpeakerMicTest(Test runner) {
        this.runner = runner;
    }

    public final CheckResult runLoopbackTest() throws InterruptedException {

        final double freqOfTone = 1666;

        for (int i = 0; i < tone.length; i++) {
            tone[i] = Math.sin(2 * Math.PI * i / (8000 / freqOfTone));
        }

        byte[] pcmData = new byte[tone.length * 2];

        int index = 0;
        for (double element : tone ) {
            // Scales each sample to the 16-bit range and stores it low byte first, the
            // little-endian order of ENCODING_PCM_16BIT. Masking with 0xff00 and then shifting
            // takes the high byte of the sign-extended value.
            final short val = (short) (element * Short.MAX_VALUE);
            pcmData[index++] = (byte) (val & 0x00ff);
            pcmData[index++] = (byte) ((val & 0xff00) >>> 8);
        }

        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, pcmData.length,
                AudioTrack.MODE_STATIC);
        audioTrack.setVolume(98.0f);
        audioTrack.write(pcmData, 0, pcmData.length);
        audioTrack.play();

        // 16,000 16-bit samples is 2 seconds at 8000 Hz, half the length of the played tone.
        int recordLimit = 16000;
        short[] recorded = new short[recordLimit];

        int minInternalBufferSize = AudioRecord.getMinBufferSize(8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        try {
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    8000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, recordLimit);

            recorder.startRecording();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recorder.read(recorded, 0, recorded.length, AudioRecord.READ_BLOCKING);
            } else {
                recorder.read(recorded, 0, recorded.length);
                Thread.sleep(2 * 1000);
            }

            recorder.release();
        } finally {
            // The finally stops and releases the player even when recording throws. The exception
            // then reaches run's catch without leaving the track playing.
            audioTrack.stop();
            audioTrack.release();
        }

        // Estimate the recorded frequency from the zero crossings
        int firstIndex = 0;
        int secondIndex = recordLimit - 1;
        int numCrossing = 0;
        // A crossing is a sign change from positive to non-positive, or from negative to
        // non-negative. secondIndex ends at the last crossing, while firstIndex stays 0.
        for (int p = firstIndex; p < recordLimit - 1; p++)
        {
            if ((recorded[p] > 0 && recorded[p + 1] <= 0) ||
                    (recorded[p] < 0 && recorded[p + 1] >= 0))
            {
                numCrossing++;
                secondIndex = p;
            }
        }

        int numSamples = secondIndex - firstIndex;
        float numSecondsRecorded = (float) numSamples / 8000;
        int numCycles = numCrossing / 2;
        // For a clean 1666 Hz tone the 2-second buffer holds about 3332 cycles, so about 6664
        // crossings. With the last crossing near sample 15998 the span is about 2.0 s, and the
        // estimate comes to 1666. With no crossings the estimate is 0, which fails the range test.
        int actualFrequency = (int) (numCycles / numSecondsRecorded);

        // Accepts 1500 through 1831 Hz. The bounds truncate to 1499 and 1832 (1666 ± 166.6), and
        // both comparisons are strict.
        if (actualFrequency > (int) (freqOfTone - freqOfTone * 10 / 100) &&
                actualFrequency < (int) (freqOfTone + freqOfTone * 10 / 100)) {

            Application app = ApplicationTApp.instance;

            String playedFrequency = app.getString(R.string.played);
            String detectedFrequency = app.getString(R.string.detected);

            String report = detectedFrequency + ": " + actualFrequency + "Hz" ;
            ArrayList<String> data = new ArrayList<String>();
            data.add(playedFrequency + ": " + freqOfTone + "Hz");
            data.add(report);
            return new OkResult("Ok", data);
        }

        return CheckResult.ERROR;
    }
}
