/*
 * Pairs a file path with a hidden flag; DatabaseHelper stores the flag as "1" or "0" and both
 * adapters read and change it.
 */
package com.braredex.fh;

public class FileStats {
    private String filepath;
    private boolean hiddenstate;

    FileStats(String filepath, boolean hiddenstate) {
        this.filepath = filepath;
        this.hiddenstate = hiddenstate;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    boolean isHidden() {
        return hiddenstate;
    }

    void setHiddenstate(boolean hiddenstate) {
        this.hiddenstate = hiddenstate;
    }
}
