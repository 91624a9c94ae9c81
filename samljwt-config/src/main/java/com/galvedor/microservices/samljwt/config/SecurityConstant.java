/*
 * Holds one static string constant, read without creating an instance.
 */
package com.galvedor.microservices.samljwt.config;

public class SecurityConstant {

    /**
     * A private constructor blocks instantiation from outside the class.
     */
    private SecurityConstant() {
    }

    public static final String JWT_SECRET = "REPLACE_WITH_JWT_SECRET_32_CHARS";
}
