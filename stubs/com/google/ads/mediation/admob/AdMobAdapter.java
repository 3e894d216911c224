// Stand-in for the ad service's adapter class: only its name is used, as the key of request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {}
