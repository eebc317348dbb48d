package go;

/**
 * Stand-in for the Go runtime class of the bindings. It loads the stand-in native library
 * (stubs/gojni) and keeps no Go references: every peer lives in the stand-in's memory.
 */
public final class Seq {
    static {
        System.loadLibrary("gojni");
    }

    private Seq() {}

    /** Forces class loading, and so loads the native library. */
    public static void touch() {}

    /** A Java object that stands for a peer on the native side. */
    public interface Proxy {
        int incRefnum();
    }

    /** Takes one more reference to a peer; the stand-in frees no peers, so it counts nothing. */
    public static void incGoRef(int refnum, Object obj) {}

    /** Ties a proxy to its peer; the stand-in frees no peers, so it keeps nothing. */
    public static void trackGoRef(int refnum, Object obj) {}
}
