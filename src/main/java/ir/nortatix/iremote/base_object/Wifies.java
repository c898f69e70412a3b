/*
 * Pairs a Wi-Fi network name with its signal level, both set at construction and changeable
 * through setters.
 */
package ir.nortatix.iremote.base_object;

public class Wifies {
    private String wifiName;
    private int wifiLevel;

    public Wifies(String wifiName, int wifiLevel) {
        this.wifiName = wifiName;
        this.wifiLevel = wifiLevel;
    }

    public int getWifiLevel() {
        return wifiLevel;
    }

    public void setWifiLevel(int wifiLevel) {
        this.wifiLevel = wifiLevel;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
}
