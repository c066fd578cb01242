/*
 * Single-method callback through which a loader hands back an AudioMetadata.
 */
package com.mivorio.dev86290.app236371;

/**
 * Receives the metadata read from an audio file.
 */
interface MetadataListener {

    void onMetadataLoaded(AudioMetadata metadata);
}
