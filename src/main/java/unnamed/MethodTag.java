/*
 * Documented annotation for methods, kept at runtime so reflection can read its single string
 * value, which is empty by default.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD) // 本注解只在方法上有效
public @interface MethodTag {
    String value() default "";
}
