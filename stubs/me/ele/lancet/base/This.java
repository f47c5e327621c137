// Stand-in for the weaving tool's base library (not served by any registry). At build time the
// weaver replaces this call with the object the woven method runs on. The hooks that run in this
// project are already woven by hand, so an unwoven call is an error.
package me.ele.lancet.base;

public final class This {

    private This() {
    }

    public static Object get() {
        throw new UnsupportedOperationException("This.get() outside a woven method");
    }
}
