/*
 * Device name prefix and expected length, both reassignable at runtime.
 */
package ir.nortatix.iremote.utility.constants;

public class IRemoteConstants {
    public static String DEVICE_NAME_START_WITH = "iRemote";
    public static int DEVICE_NAME_LENGTH = 14;

}
