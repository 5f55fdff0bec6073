// Stand-in for the toolkits' field annotation (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a cell field: annotation() is a holder class with label, description and helpURL;
 * affects and affectedBy name the fields whose display depends on each other; properties names
 * the field holding this field's property values.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FieldAnnotation {

	Class<?> annotation() default void.class;

	String[] affects() default {};

	String[] affectedBy() default {};

	String properties() default "";
}
