/*
 * Holds an image path and a live path as strings, plus a selection flag that each constructor sets
 * to false.
 */
package com.quasarix.androidpeiyin.util.entity;

public class LiveItem {

    private String imagePath;
    private String livePath;
    private boolean isSelected;

    public LiveItem(String imagePath, String livePath) {
        this.imagePath = imagePath;
        this.livePath = livePath;
        this.isSelected = false;
    }

    public LiveItem(String livePath) {
        // The image path is set to an empty string, not null, so for an item built here
        // getImagePath returns non-null until setImagePath changes it.
        this.imagePath = "";
        this.livePath = livePath;
        this.isSelected = false;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLivePath() {
        return livePath;
    }

    public void setLivePath(String livePath) {
        this.livePath = livePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
