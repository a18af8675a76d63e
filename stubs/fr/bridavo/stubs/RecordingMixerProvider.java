/*
 * Builds the mixer and its lines as dynamic proxies that answer by method name, sharing one buffer
 * and format that played() and playedFormat() read back.
 */
package fr.bridavo.stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * STAND-IN for a sound card, which this machine does not have. Registered as a
 * javax.sound.sampled.spi.MixerProvider, its mixer gives Clip and SourceDataLine lines that play
 * nothing aloud: the frames they are given to play are recorded in memory, read back with
 * played().
 */
public class RecordingMixerProvider extends MixerProvider {

    private static final Mixer.Info INFO = new Mixer.Info("Recording mixer", "stand-in", "Records what is played", "1.0") {
    };

    private static final ByteArrayOutputStream PLAYED = new ByteArrayOutputStream();

    private static AudioFormat playedFormat;

    private static final Mixer MIXER = (Mixer) Proxy.newProxyInstance(RecordingMixerProvider.class.getClassLoader(), new Class[] {Mixer.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    String name = method.getName();
                    if (name.equals("getMixerInfo")) {
                        return INFO;
                    } else if (name.equals("getSourceLineInfo")) {
                        // Any Line.Info passed in is echoed back as supported, without the class
                        // check that isLineSupported makes.
                        return args == null ? new Line.Info[] {new DataLine.Info(Clip.class, null), new DataLine.Info(SourceDataLine.class, null)}
                            : new Line.Info[] {(Line.Info) args[0]};
                    } else if (name.equals("getTargetLineInfo") || name.equals("getSourceLines") || name.equals("getTargetLines")) {
                        return method.getReturnType() == Line.Info[].class ? new Line.Info[0] : new Line[0];
                    } else if (name.equals("isLineSupported")) {
                        Class lineClass = ((Line.Info) args[0]).getLineClass();
                        return lineClass == Clip.class || lineClass == SourceDataLine.class;
                    } else if (name.equals("getLine")) {
                        // Hands back a line of whatever class is asked, never the
                        // IllegalArgumentException a real mixer throws for an unsupported line.
                        return line((Line.Info) args[0]);
                    } else if (name.equals("getMaxLines")) {
                        return -1;
                    } else if (name.equals("getLineInfo")) {
                        return new Line.Info(Mixer.class);
                    }
                    return defaultValue(method, proxy, args);
                }
            });

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(INFO)) {
            return MIXER;
        }
        throw new IllegalArgumentException("Unknown mixer " + info);
    }

    /** The bytes of every frame played since the last call, and forgets them. */
    public static synchronized byte[] played() {
        byte[] bytes = PLAYED.toByteArray();
        PLAYED.reset();
        return bytes;
    }

    /** The format of the last line opened. */
    public static synchronized AudioFormat playedFormat() {
        return playedFormat;
    }

    private static synchronized void record(byte[] data, int offset, int length) {
        PLAYED.write(data, offset, length);
    }

    /** A Clip plays the data it was opened with when it starts; a SourceDataLine plays what is written. */
    private static Line line(final Line.Info info) {
        final Class lineClass = info.getLineClass();
        InvocationHandler handler = new InvocationHandler() {
            private AudioFormat format;
            private byte[] data = new byte[0];
            private boolean open;

            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                String name = method.getName();
                if (name.equals("open")) {
                    if (args != null && args[0] instanceof AudioInputStream) {
                        AudioInputStream in = (AudioInputStream) args[0];
                        format = in.getFormat();
                        data = readAll(in);
                    } else if (args != null) {
                        format = (AudioFormat) args[0];
                        if (args.length == 4) {
                            int offset = ((Integer) args[2]).intValue();
                            int length = ((Integer) args[3]).intValue();
                            data = new byte[length];
                            System.arraycopy((byte[]) args[1], offset, data, 0, length);
                        }
                    }
                    synchronized (RecordingMixerProvider.class) {
                        playedFormat = format;
                    }
                    open = true;
                    return null;
                } else if (name.equals("start") || name.equals("loop")) {
                    // Start and loop each record the clip's whole data once, whatever the loop
                    // count, where a real clip repeats it.
                    if (lineClass == Clip.class) {
                        record(data, 0, data.length);
                    }
                    return null;
                } else if (name.equals("write")) {
                    // Written bytes are recorded at once and their full length is returned, open
                    // or not, unlike a real line, which plays them only after start.
                    record((byte[]) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue());
                    return args[2];
                } else if (name.equals("close")) {
                    open = false;
                    return null;
                } else if (name.equals("isOpen")) {
                    return open;
                } else if (name.equals("getFormat")) {
                    return format;
                } else if (name.equals("getLineInfo")) {
                    return info;
                } else if (name.equals("getFrameLength")) {
                    return format == null ? 0 : data.length / Math.max(1, format.getFrameSize());
                } else if (name.equals("getBufferSize") || name.equals("available")) {
                    return 1 << 16;
                }
                // Line listeners are not kept, so no LineEvent is ever sent, and isRunning,
                // isActive and frame positions answer false or zero.
                return defaultValue(method, proxy, args);
            }
        };
        Class[] types = {lineClass};
        ClassLoader loader = RecordingMixerProvider.class.getClassLoader();
        if (lineClass == Clip.class) {
            // Java 17's applet audio clip plays directly only through a clip that is also the JDK's
            // package-private AutoClosingClip, which a proxy defined by that interface's loader can be.
            try {
                Class autoClosingClip = Class.forName("com.sun.media.sound.AutoClosingClip");
                types = new Class[] {Clip.class, autoClosingClip};
                loader = autoClosingClip.getClassLoader();
            } catch (ClassNotFoundException e) {
                // a JDK without it plays through any clip
            }
        }
        return (Line) Proxy.newProxyInstance(loader, types, handler);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Object's methods, and a neutral answer for what a silent line need not do. */
    private static Object defaultValue(Method method, Object proxy, Object[] args) {
        String name = method.getName();
        if (name.equals("equals")) {
            return proxy == args[0];
        } else if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        } else if (name.equals("toString")) {
            return "Recording " + method.getDeclaringClass().getSimpleName();
        }
        Class type = method.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }
}
