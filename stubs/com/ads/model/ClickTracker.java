// Stand-in for the ad network's click tracker: there is no ad service, so a click is not reported.
package com.ads.model;

public class ClickTracker {

    public void trackClick(String appId, String clickedId, String type) {
    }
}
