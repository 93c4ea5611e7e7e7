/*
 * Runtime-retained annotation that carries a single int value on the element it marks.
 */
package app.permission.dialog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionDialogAnnotation {

	int value();
	
}
