package com.mivorio.dev86290.app236371;

/**
 * Class with a single shared instance, held by {@link ConstructorTokenHolder}.
 * 
 */
public final class ConstructorToken {

    /**
     * Used by {@link ConstructorTokenHolder} to create the shared instance.
     */
    ConstructorToken () {

    }
}
