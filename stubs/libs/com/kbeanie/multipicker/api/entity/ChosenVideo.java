// Stand-in for kbeanie multipicker's ChosenVideo.
package com.kbeanie.multipicker.api.entity;

public class ChosenVideo extends ChosenFile {
    public ChosenVideo(String originalPath) {
        super(originalPath);
    }
}
