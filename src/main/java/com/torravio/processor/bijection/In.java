package com.torravio.processor.bijection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a member of a QueryCommandNG that is injected from the detail before execute(): the detail
 * itself, or the criterion or field of the detail named as the member (upper case) and marked with
 * the alias given here.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface In {

    String alias() default "";
}
