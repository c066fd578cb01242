// Stand-in for the InterstitialAd ad network class (its library is not served and ad services are not
// rebuilt): AdFallbackController only holds it as a type.
package com.mivorio.dev86290.app236371;

final class InterstitialAd {
}
