package ir.nortatix.iremote.base_object;

/**
 * An export file found on the device: its name, absolute path and last-modified time in
 * milliseconds.
 */
public class PhoenixFiles {
    private String name;
    private String filePath;
    private long date;

    public PhoenixFiles(String name, String filePath, long date) {
        this.name = name;
        this.filePath = filePath;
        this.date = date;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDate() {
        return date;
    }
}
