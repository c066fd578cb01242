package com.mivorio.dev86290.app236371;

/**
 * Class with a single shared instance, held by {@link ConstructorTokenHolder}.
 * 
 */
public final class ConstructorToken {

    /**
     * Create a unique instance of this token.
     */
    private ConstructorToken () {

    }

    /**
     * Used by {@link ConstructorTokenHolder} to create the shared instance.
     */
    ConstructorToken (byte unused) {
        // Package-private entry for the holder; the no-argument constructor stays private.
        this();
    }
}
