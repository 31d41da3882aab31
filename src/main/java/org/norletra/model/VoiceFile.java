/*
 * Holds a path and a name as plain strings that stay null until set; VoiceListAdapter shows the
 * name and plays the path.
 */
package org.norletra.model;

/**
 * A saved voice that the list shows: its file's path and name.
 */
public class VoiceFile {
    private String path;
    private String name;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
