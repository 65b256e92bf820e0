package de.eltatec.wikiandpad.utils.ui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as click handler for the view with the given ID,
 * bound by AbstractGuiHelper.setAllClickHandlers.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClickHandler {
	/**
	 * The ID of the view whose clicks this method handles.
	 */
	int value();
}
