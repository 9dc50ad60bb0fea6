/*
 * Stand-in for the Google IMA SDK's VideoAdPlayer (an ad service, not
 * rebuilt; the README says why the served SDK can't run here): the player an ad display
 * container plays ads with. The app only hands it on.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
}
