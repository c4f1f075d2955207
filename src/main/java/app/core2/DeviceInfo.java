/*
 * Keeps one lazily created, process-wide record of usage counters and device identity. getInstance
 * builds it on the first call and copies DeviceID and Model from the application host when there
 * is one, leaving them null otherwise. reset drops the record, so the next call rebuilds it with
 * zeroed counters and reads the settings again.
 */
package app.core2;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class DeviceInfo {
    private static DeviceInfo instance;
    public int actionCounter;
    public int menuOpenCount;
    public int docOpenCount;
    public int fourthValue;
    public int fifthValue;
    public int sixthValue;
    public int seventhValue;
    public int eighthValue;
    public int ninthValue;
    public String version = "4.1.2";
    public String deviceId;
    public String model;

    public static void reset() {
        instance = null;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
            AppHost host = AppContext.getApplication();
            if (host != null) {
                instance.deviceId = host.getSetting("DeviceID");
                instance.model = host.getSetting("Model");
            }
        }
        return instance;
    }
}
