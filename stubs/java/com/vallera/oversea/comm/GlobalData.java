// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): the session data that the hub sets up.
package com.vallera.oversea.comm;

public class GlobalData {
    private static final GlobalData instance = new GlobalData();
    public String offerID = "";
    public String openID = "";
    public String zoneID = "";

    public static GlobalData singleton() {
        return instance;
    }
}
