/*
 * Holds one key's name, status, numeric ID and owning remote's ID, all set by the constructor and
 * changeable through setters.
 */
package ir.nortatix.iremote.base_object;

public class Key {
    private String keyName;
    private String status;
    /**
     * Boxed Long, so it can be null, unlike a primitive ID.
     */
    private Long keyID;
    /**
     * Kept as a String, while Tag stores its remote ID as a Long, so comparing the two needs a
     * conversion.
     */
    private String remoteID;

    public Key(String keyName, String status, Long keyID, String remoteID) {
        this.keyName = keyName;
        this.status = status;
        this.keyID = keyID;
        this.remoteID = remoteID;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getKeyID() {
        return keyID;
    }

    public void setKeyID(Long keyID) {
        this.keyID = keyID;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }
}
