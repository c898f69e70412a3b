package ir.nortatix.iremote.base_object;

/**
 * One remote as listed on screen. id is the row id and remoteID the remote's own number, both as
 * strings; id is null for a remote read from an import file. checked marks it picked in a grid.
 */
public class Remote {
    private String id;
    private String remoteID;
    private String remoteName;
    private boolean checked = false;

    public Remote(String id, String remoteID, String remoteName) {
        this.id = id;
        this.remoteID = remoteID;
        this.remoteName = remoteName;
    }

    public String getId() {
        return id;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
