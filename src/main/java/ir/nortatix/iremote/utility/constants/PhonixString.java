/*
 * Default host address, port, and the three fixed response strings, each framed by S and E.
 */
package ir.nortatix.iremote.utility.constants;

public class PhonixString {
    public static String SERVER_IP = "192.168.4.1";
    public static int SERVER_PORT = 1367;
    public static String OK_Respone = "S,OK,E";
    public static String FAIL_Respone = "S,FAIL,E";
    public static String NOTHING_Respone = "S,NOTHING,E";
}
