package com.mivorio.dev86290.app236371;

/**
 * The owner of a ranker.
 */
interface RankingContext {
}
