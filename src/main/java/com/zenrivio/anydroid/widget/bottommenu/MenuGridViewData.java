package com.zenrivio.anydroid.widget.bottommenu;

/**
 * One entry of BottomSelectedMenuGridView: its label and icon. The icon id also names the action.
 */
public class MenuGridViewData {
    private String name;
    private int imgId;
    private boolean enable = true;

    public MenuGridViewData(String name, int imgId) {
        this.name = name;
        this.imgId = imgId;
    }

    public String getName() {
        return name;
    }

    public int getImgId() {
        return imgId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
