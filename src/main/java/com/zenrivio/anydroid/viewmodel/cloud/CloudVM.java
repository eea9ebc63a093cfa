/*
 * Mutable description of one cloud entry: an icon id, a name, a tag and a flag for whether it can
 * be added. Every field is exposed through a plain getter and setter, and no value is checked.
 */
package com.zenrivio.anydroid.viewmodel.cloud;

/**
 * 云功能
 */
public class CloudVM {
    private int iconId;
    private String cloudName;
    private String cloudTag;
    private boolean canAdd;//可添加
    public boolean getCanAdd() {
        return canAdd;
    }

    public String getCloudName() {
        return cloudName;
    }

    public String getCloudTag() {
        return cloudTag;
    }

    public int getIconId() {
        return iconId;
    }

    public void setCanAdd(boolean canAdd) {
        this.canAdd = canAdd;
    }

    public void setCloudName(String cloudName) {
        this.cloudName = cloudName;
    }

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
