// Stand-in for the weaving tool's base library (not served by any registry): marks a hook that is
// inserted into the named method of its target classes.
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Insert {

    /** The name of the method the hook goes into. */
    String value();

    /** Whether the weaver may add the method to a target that only inherits it. */
    boolean mayCreateSuper() default false;
}
