/*
 * Checks that MISMultiMediaUtils.playSound sends a WAV file's frames to the sound device, whether
 * the file is given as a folder and name or through a property key, and that a missing file plays
 * nothing. The two system properties make Clip and SourceDataLine lookups go to
 * RecordingMixerProvider, whose played() and playedFormat() give what reached the device. Playback
 * runs on its own thread, so playedFrames polls played() until enough bytes have arrived.
 */
package fr.bridavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fr.bridavo.stubs.RecordingMixerProvider;

public class MISMultiMediaUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** What the device plays within five seconds, the clip being played by a thread of its own. */
    private static byte[] playedFrames(int expected) throws Exception {
        // Polls up to 50 times at 100 ms each, five seconds at most, and stops early once the
        // expected byte count is reached; a short result is returned as is, so the array assertion
        // fails rather than hangs.
        java.io.ByteArrayOutputStream frames = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < 50 && frames.size() < expected; i++) {
            Thread.sleep(100);
            frames.write(RecordingMixerProvider.played());
        }
        return frames.toByteArray();
    }

    @Test
    public void aWavFileIsPlayedOnTheSoundDevice() throws Exception {
        System.setProperty("javax.sound.sampled.Clip", RecordingMixerProvider.class.getName());
        System.setProperty("javax.sound.sampled.SourceDataLine", RecordingMixerProvider.class.getName());
        byte[] frames = new byte[8000];
        // In 16-bit signed little-endian mono each frame is two bytes: the low byte stays zero and
        // the high byte carries a sine scaled to plus or minus 100, so 8000 bytes make 4000
        // frames, half a second at 8000 Hz.
        for (int i = 0; i < frames.length; i += 2) {
            frames[i + 1] = (byte) (100 * Math.sin(i / 8.0));
        }
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        File wav = new File(tmp.getRoot(), "beep.wav");
        // The length is given in frames, bytes divided by two, because each mono 16-bit frame is
        // two bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(frames), format, frames.length / 2), AudioFileFormat.Type.WAVE, wav);
        RecordingMixerProvider.played();

        MISMultiMediaUtils.playSound(tmp.getRoot().getPath() + File.separator, "beep.wav");
        assertArrayEquals(frames, playedFrames(frames.length));
        assertEquals(8000f, RecordingMixerProvider.playedFormat().getSampleRate(), 0);

        // Loads a single property whose value is the WAV path, so playSound can resolve the key to
        // that file.
        MISApplicationProperties.reinit(new ByteArrayInputStream(("sound.alert=" + wav.getPath()).getBytes()));
        MISMultiMediaUtils.playSound("sound.alert");
        assertArrayEquals(frames, playedFrames(frames.length));

        MISMultiMediaUtils.playSound(tmp.getRoot().getPath() + File.separator, "missing.wav");
        // Gives the playing thread time to act before checking that nothing was recorded for the
        // missing file.
        Thread.sleep(300);
        assertEquals(0, RecordingMixerProvider.played().length);
    }
}
