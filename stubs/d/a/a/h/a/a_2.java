// Stand-in for an outside library's configuration builder that its caller (LoudlyApp) does not identify: it keeps the values given.
package d.a.a.h.a;

public final class a_2 {
    private int b;
    private boolean d;
    private boolean e;

    private a_2() {
    }

    public static a_2 c() {
        return new a_2();
    }

    public void b(int value) {
        b = value;
    }

    public void d(boolean value) {
        d = value;
    }

    public void e(boolean value) {
        e = value;
    }

    /** Applies the configuration: with the library unknown, there is nothing more to apply it to. */
    public void a() {
    }
}
