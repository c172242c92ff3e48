package com.CyleRia.SaberRubai;

/**
 * Stand-in for the ad services' configuration: no ad network is configured.
 */
final class AdConfig {
}
