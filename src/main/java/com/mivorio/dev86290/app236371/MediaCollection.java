package com.mivorio.dev86290.app236371;

/**
 * The collection that media categories belong to.
 */
final class MediaCollection {
}
