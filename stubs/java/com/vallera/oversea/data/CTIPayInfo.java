// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): a price answer.
package com.vallera.oversea.data;

public class CTIPayInfo {
    public String currency;
    public String channelExtra;
    public String ext;
}
