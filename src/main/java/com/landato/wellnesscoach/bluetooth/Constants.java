/*
 * Holds fixed string keys as public constants, so code that stores a value and code that reads it
 * back can share one constant instead of retyping the literal.
 */
package com.landato.wellnesscoach.bluetooth;

public class Constants {


    /**
     * Each key's value is a distinct string, so no two keys clash.
     */
    public static final String EXTRA_BYTE_SERVICE_UUID_VALUE = "com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_UUID_VALUE";

    public static final String EXTRA_BYTE_SERVICE_INSTANCE_VALUE = "com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_INSTANCE_VALUE";

    public static final String EXTRA_BYTE_UUID_VALUE = "com.cypress.cysmart.backgroundservices.EXTRA_BYTE_UUID_VALUE";

    public static final String EXTRA_BYTE_INSTANCE_VALUE = "com.cypress.cysmart.backgroundservices.EXTRA_BYTE_INSTANCE_VALUE";

    public static final String EXTRA_BYTE_VALUE = "com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE";

    public static final String EXTRA_HTM_VALUE = "com.cypress.cysmart.backgroundservices.EXTRA_HTM_VALUE";

}
