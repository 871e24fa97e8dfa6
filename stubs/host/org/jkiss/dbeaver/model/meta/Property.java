// Stand-in for the host platform's API: marks a getter shown in the object's property view.
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Property {
    boolean viewable() default false;

    int order() default Integer.MAX_VALUE;

    boolean editable() default false;

    boolean multiline() default false;
}
