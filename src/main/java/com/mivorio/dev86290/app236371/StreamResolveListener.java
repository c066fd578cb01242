package com.mivorio.dev86290.app236371;

/**
 * Receives the result of resolving a live stream address.
 */
interface StreamResolveListener {

    /**
     * @param streamableUrl the address to play, or null when none was found.
     * @param fallbackUrl the address that was resolved, to use when nothing else is known.
     */
    void onStreamResolved(String streamableUrl, String fallbackUrl);
}
