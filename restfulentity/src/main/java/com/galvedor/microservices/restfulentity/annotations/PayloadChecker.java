package com.galvedor.microservices.restfulentity.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Applies only to fields and is kept at runtime so the annotated fields can be found by reflection
 * while the program runs.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface PayloadChecker {
    /**
     * Url endpoints to check the annotated payload field against.
     * @return the list of specified urls
     */
    String[] requiredUrls();
}
