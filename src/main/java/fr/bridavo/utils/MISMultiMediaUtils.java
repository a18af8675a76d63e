/*
 * Plays an audio file through an applet audio clip, found either from a directory and file name or
 * from a path stored under an application property key; any failure is logged and never thrown.
 */
package fr.bridavo.utils;

import java.applet.Applet;
import java.io.File;

import org.apache.log4j.Logger;

/**
 * A class for multimedia services.
 */
public class MISMultiMediaUtils {
  private static final Logger LOG = Logger.getLogger(MISMultiMediaUtils.class);

  /** Plays a sound */
  public final static void playSound(final String directory, final String soundFile) {
    try {
      if (MISStringUtils.isNull(directory) || MISStringUtils.isNull(soundFile)) {
        return;
      }
      // The path is plain concatenation, so directory must end with a separator: "/snd/" plus
      // "beep.wav" gives "/snd/beep.wav".
      File file=new File(directory+soundFile);
      Applet.newAudioClip(file.toURI().toURL()).play();
    
    } catch(Exception e) {
      LOG.error("playSound::ERROR => "+e.getMessage());
    }
  }
    /** Plays a sound */
  public final static void playSound(final String soundFileKey) {
    try {
    	if (!MISStringUtils.isNull(soundFileKey)) {
    		// The key names an application property whose trimmed value is the full file path.
    		File file=new File(MISApplicationProperties.getInstance().getTrimmedProperty(soundFileKey));
    		Applet.newAudioClip(file.toURI().toURL()).play();
    	}
    } catch(Exception e) {
      // Only the exception message is logged; the caller never learns the sound failed.
      LOG.error("playSound::ERROR => "+e.getMessage());
    }
  }

}
