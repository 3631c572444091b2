/*
 * Declares a class that overrides equals without changing its behavior.
 */
package com.jalrorel.sdk;

public class DCall {
    /**
     * Delegates to Object.equals: true only for the same instance, false for null.
     */
    public boolean equals(Object other) {
        return super.equals(other);
    }
}
