package ir.nortatix.iremote.model.db;

/**
 * Entity mapped to the REMOTES table by RemotesDao: one remote of a server. remoteID is the
 * remote's number on the device; serverID is the server's table id as a string.
 */
public class Remotes {

    private Long id;
    private Long remoteID;
    private String name;
    private String serverID;

    public Remotes(Long id, Long remoteID, String name, String serverID) {
        this.id = id;
        this.remoteID = remoteID;
        this.name = name;
        this.serverID = serverID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(Long remoteID) {
        this.remoteID = remoteID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

}
