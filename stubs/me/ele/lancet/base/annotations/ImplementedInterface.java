// Stand-in for the weaving tool's base library (not served by any registry): names the interface
// whose implementing classes a hook is woven into.
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.ele.lancet.base.Scope;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ImplementedInterface {

    /** The binary names of the interfaces. */
    String[] value();

    Scope scope();
}
