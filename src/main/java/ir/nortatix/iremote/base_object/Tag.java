/*
 * Adapts a named tag to the chipview library's Chip interface, so it can be shown as a chip
 * labelled by its name, and carries its own ID, the owning remote's ID and a type.
 */
package ir.nortatix.iremote.base_object;

import com.plumillonforge.android.chipview.Chip;

public class Tag implements Chip {
    private String mName;
    /**
     * Not set by the constructor, so it stays null until setmNumber is called.
     */
    private String mNumber;
    private Long mID;
    private Long mRemoteID;
    private int mType = 0;

    public Tag(String mName,Long mID,Long mRemoteID,int mType) {
        this.mName = mName;
        this.mID = mID;
        this.mType = mType;
        this.mRemoteID = mRemoteID;
    }

    /**
     * Supplies the label that the chip view displays.
     */
    @Override
    public String getText() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getmNumber() {
        return mNumber;
    }

    public void setmNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public Long getID() {
        return mID;
    }

    public void setID(Long mID) {
        this.mID = mID;
    }

    public Long getRemoteID() {
        return mRemoteID;
    }

    public void setRemoteID(Long mRemoteID) {
        this.mRemoteID = mRemoteID;
    }
}
