/*
 * Builds text commands as comma-separated fields framed by "S" at the start and "E" at the end,
 * with a two-character code after "S". Arguments are concatenated as given, so playKey(5, 1)
 * yields "S,PK,5,1,E".
 */
package ir.nortatix.iremote.utility;

public class SocketMethod {
    private static SocketMethod ourInstance = new SocketMethod();

    public static SocketMethod getInstance() {
        return ourInstance;
    }

    public String testPassword(String password) {
        // Nothing is escaped, so a comma inside password becomes an extra field separator.
        return ("S,TP," + password + ",E");
    }

    public String changePassword(String oldPass, String newPass) {
        return ("S,CP," + oldPass + "," + newPass + ",E");
    }

    public String recordKey(int key, int action) {
        return ("S,RK," + key + "," + action + ",E");
    }

    public String playKey(int key, int action) {
        return ("S,PK," + key + "," + action + ",E");
    }

    public String deleteRemote(int key) {
        return ("S,DR," + key + ",E");
    }

    public String alive() {
        return ("S,A?,E");
    }

    public String clearDataBase() {
        return ("S,CD,E");
    }

    public String doorOpen() {
        return ("S,DO,E");
    }

    public String failTest() {
        return ("S,FT,E");
    }
}
