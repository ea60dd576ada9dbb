/*
 * Runtime-retained annotation for fields that carries one required string, so reflection can read
 * it while the program runs.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value={ElementType.FIELD})
public @interface FieldAnnotation {
    String value();

}
