// Stand-in for the weaving tool's base library (not served by any registry). At build time the
// weaver replaces these calls with a call to the original method body. The hooks that run in this
// project are already woven by hand (see AppCompatDialogFragment$_lancet), so an unwoven call is
// an error.
package me.ele.lancet.base;

public final class Origin {

    private Origin() {
    }

    public static Object call() {
        throw new UnsupportedOperationException("Origin.call() outside a woven method");
    }

    public static void callVoid() {
        throw new UnsupportedOperationException("Origin.callVoid() outside a woven method");
    }
}
