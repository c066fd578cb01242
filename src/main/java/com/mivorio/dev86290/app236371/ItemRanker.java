/*
 * Raw List parameters, so element types go unchecked at compile time; rank returns nothing.
 */
package com.mivorio.dev86290.app236371;

import java.util.List;

/**
 * Orders a list of apps by their usage events.
 */
interface ItemRanker {

    void rank(List all, List events);
}
