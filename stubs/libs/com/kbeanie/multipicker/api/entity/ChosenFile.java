// Stand-in for kbeanie multipicker's ChosenFile: a picked file, copied into the app's own folder.
package com.kbeanie.multipicker.api.entity;

public class ChosenFile {
    private final String originalPath;

    ChosenFile(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
