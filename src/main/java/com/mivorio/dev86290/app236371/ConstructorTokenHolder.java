package com.mivorio.dev86290.app236371;

/**
 * Holds a ConstructorToken instance.
 */
final class ConstructorTokenHolder {

    /**
     * Created exactly once, when this holder class is first initialized.
     */
    public static final ConstructorToken INSTANCE = new ConstructorToken();
    
}
