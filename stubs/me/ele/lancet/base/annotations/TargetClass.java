// Stand-in for the weaving tool's base library (not served by any registry): names the class a
// hook is woven into.
package me.ele.lancet.base.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import me.ele.lancet.base.Scope;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TargetClass {

    /** The binary name of the target class. */
    String value();

    Scope scope() default Scope.SELF;
}
