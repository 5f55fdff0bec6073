// Stand-in for the toolkits' cell annotation (de.brariro.toolkits.pattern.element), written from the project's callers.
package de.brariro.toolkits.pattern.element;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Registers a cell class. The cell type is type(), else id(), else the static id of the holder
 * class given by annotation(); the holder also carries label, description, iconId, helpURL,
 * instancer and additional. dynamicChildren lists the types the cell may hold, dynamicChildOf
 * the types that may hold it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CellAnnotation {

	Class<?> annotation() default void.class;

	String type() default "";

	String id() default "";

	String[] dynamicChildren() default {};

	String[] dynamicChildOf() default {};
}
