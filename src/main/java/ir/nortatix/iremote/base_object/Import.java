/*
 * Pairs a remote's name with its key count, which are reachable both as public fields and through
 * getters and setters.
 */
package ir.nortatix.iremote.base_object;

public class Import {
    public String RemoteName;
    public int KeyCount;

    public Import(String remoteName, int keyCount) {
        RemoteName = remoteName;
        KeyCount = keyCount;
    }

    public String getRemoteName() {
        return RemoteName;
    }

    public void setRemoteName(String remoteName) {
        RemoteName = remoteName;
    }

    public int getKeyCount() {
        return KeyCount;
    }

    public void setKeyCount(int keyCount) {
        KeyCount = keyCount;
    }
}
