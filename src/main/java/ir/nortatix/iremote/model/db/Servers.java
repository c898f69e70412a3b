/*
 * Plain mutable holder with no logic; every field can be null and is set through the constructor
 * or its setter.
 */
package ir.nortatix.iremote.model.db;

/**
 * Entity mapped to the SERVERS table by ServersDao: one saved device, its Wi-Fi name and its two
 * AES-encrypted passwords.
 */
public class Servers {

    private Long id;
    /**
     * The device's network name; in the tests it is the SSID that saving a server joins.
     */
    private String wifiName;
    private String serverName;
    /**
     * Kept encrypted; its plain value is the Wi-Fi key used to join the device's network.
     */
    private String firstPassword;
    /**
     * Kept encrypted; its plain value is the password the device checks when it receives it in the
     * S,TP,...,E command.
     */
    private String secondPassword;

    public Servers(Long id, String wifiName, String serverName, String firstPassword, String secondPassword) {
        this.id = id;
        this.wifiName = wifiName;
        this.serverName = serverName;
        this.firstPassword = firstPassword;
        this.secondPassword = secondPassword;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getFirstPassword() {
        return firstPassword;
    }

    public void setFirstPassword(String firstPassword) {
        this.firstPassword = firstPassword;
    }

    public String getSecondPassword() {
        return secondPassword;
    }

    public void setSecondPassword(String secondPassword) {
        this.secondPassword = secondPassword;
    }

}
