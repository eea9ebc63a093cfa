package com.zenrivio.anydroid.viewmodel.expore;

/**
 * One category tile of the explore screens (photos, audio, documents...). Items are compared by
 * identity.
 */
public class ExploreVM {
    private String category;
    private int iconId;
    private String title;
    private long count;
    // Total bytes of the category
    private long size;

    public String getCategory() {
        return category;
    }

    public long getCount() {
        return count;
    }

    public int getIconId() {
        return iconId;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
