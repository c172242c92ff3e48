package com.CyleRia.SaberRubai;

/**
 * Stand-in for the ad services' configuration source: it holds the empty stand-in configuration.
 */
final class AdConfigProvider {
    static final AdConfig config = new AdConfig();
}
