// Stand-in for the weaving tool's base library (not served by any registry): which classes a hook
// is woven into.
package me.ele.lancet.base;

public enum Scope {
    /** The named class itself. */
    SELF,
    /** Every class below the named one that has no subclass of its own. */
    LEAF
}
