/*
 * Request codes passed to permission requests and matched in result handling. They are final
 * compile-time constants because switch case labels need them. A code that is reused between
 * permissions would make their results indistinguishable.
 */
package ir.nortatix.iremote.utility.constants;

public class PermissionsRequest {
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 2;
    public static final int MY_PERMISSIONS_REQUEST_READ_SMS = 3;
    public static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 4;
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 5;
    public static final int MY_PERMISSIONS_COUNT = 5;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    public static final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 7;
    public static final int MY_PERMISSIONS_ACCESS_COARSE_LOCATION = 8;

}
