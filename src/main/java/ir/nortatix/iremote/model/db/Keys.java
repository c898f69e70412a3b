package ir.nortatix.iremote.model.db;

/**
 * Entity mapped to the KEYS table by KeysDao: one key of a remote. keyID is the key's number on
 * the device, status is "0" (not recorded) or "1" (recorded), and remoteID is the remote's table
 * id as a string.
 */
public class Keys {

    private Long id;
    private Long keyID;
    private String name;
    private String status;
    private String remoteID;

    public Keys(Long id, Long keyID, String name, String status, String remoteID) {
        this.id = id;
        this.keyID = keyID;
        this.name = name;
        this.status = status;
        this.remoteID = remoteID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getKeyID() {
        return keyID;
    }

    public void setKeyID(Long keyID) {
        this.keyID = keyID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }

}
