/*
 * Copies spring.application.name into a static field when Spring builds this bean, so static code
 * can read it.
 */
package com.galvedor.microservices.restfulentity.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PropertyRestUtil {
    private static String REF_NAME_STATIC;

    public PropertyRestUtil(
        @Value("${spring.application.name}") String refName
    ) {
        REF_NAME_STATIC = refName;
    }

    /**
     * Returns null until the component has been constructed.
     */
    public static String getRefName() { return REF_NAME_STATIC; }
}
