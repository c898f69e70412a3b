/*
 * String keys for the app's JSON data, covering the file type, server, remote and key fields. Each
 * value equals its field's name, and the fields are non-final, so they can be reassigned at
 * runtime.
 */
package ir.nortatix.iremote.utility.constants;

public class JsonString {
    public static String JSON = "JSON";
    public static String MultiFile = "MultiFile";
    public static String SingleFile = "SingleFile";
    public static String FileType = "FileType";
    public static String Server = "Server";
    public static String ServerFirstPass = "ServerFirstPass";
    public static String ServerName = "ServerName";
    public static String WifiName = "WifiName";
    public static String Remote = "Remote";
    public static String RemoteId = "RemoteId";
    public static String RemoteName = "RemoteName";
    public static String Key = "Key";
    public static String KeyId = "KeyId";
    public static String KeyName = "KeyName";
    public static String Status = "Status";
}
