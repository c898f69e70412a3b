/*
 * Holds a server's name, the Wi-Fi network name, two password strings and a level. Every field can
 * be replaced through setters, and toString renders all of them.
 */
package ir.nortatix.iremote.base_object;

public class Server {
    /**
     * The empty-string defaults are overwritten by the constructor, which is the only constructor,
     * so a null argument ends up stored as null.
     */
    private String serverName = "";
    private String wifiName = "";
    private String firstPassword = "";
    private String secondPassword = "";
    private int serverLevel;

    public Server(String serverName, String wifiName, String firstPassword, String secondPassword,int serverLevel) {
        this.serverName = serverName;
        this.wifiName = wifiName;
        this.firstPassword = firstPassword;
        this.secondPassword = secondPassword;
        this.serverLevel = serverLevel;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getServerLevel() {
        return serverLevel;
    }

    public void setServerLevel(int serverLevel) {
        this.serverLevel = serverLevel;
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

    /**
     * Lists all five fields, including both passwords as stored; for example
     * Server("A","B","x","y",3) gives Server{serverName='A', wifiName='B', firstPassword='x',
     * secondPassword='y', serverLevel=3}.
     */
    @Override
    public String toString() {
        return "Server{" +
                "serverName='" + serverName + '\'' +
                ", wifiName='" + wifiName + '\'' +
                ", firstPassword='" + firstPassword + '\'' +
                ", secondPassword='" + secondPassword + '\'' +
                ", serverLevel=" + serverLevel +
                '}';
    }
}
