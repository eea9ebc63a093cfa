/*
 * Holds one popup menu row: its label, icons, category, sort direction, highlight flag and text
 * color resources. A value of -1 in leftDrawable, textUnSelected or textSelected means unset, and
 * the popup tests for it to decide whether a row flips sort direction, joins highlighting, or uses
 * its own text colors. Each constructor fills a different subset, and the rest keep the defaults
 * of secondary category and down direction.
 */
package com.zenrivio.anydroid.widget.bubblepop;

public class MenuData {
    private String name;
    private int icon;
    /**
     * Highlight flag, read by the adapter for the row's selected state and text color.
     */
    private boolean selected;
    private Category category = Category.secondary;
    private Sort sort = Sort.down;

    /**
     * Drawable shown while sorted up; -1 marks a row with no second icon and no sort toggle.
     */
    private int leftDrawable = -1;

    /**
     * Color resource ids; -1 means the row keeps the popup's fixed grey text.
     */
    private int textUnSelected = -1;
    private int textSelected = -1;

    public MenuData(String name, int icon, Category category) {
        this.name = name;
        this.icon = icon;
        this.category = category;
    }

    public MenuData(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public MenuData(String name, int icon, int textUnselected, int textSelected) {
        this.name = name;
        this.icon = icon;
        this.textSelected = textSelected;
        this.textUnSelected = textUnselected;
    }

    public MenuData(String name, int icon, Sort sort, int leftDrawable, int textUnselected, int textSelected) {
        this.name = name;
        this.icon = icon;
        this.sort = sort;
        this.leftDrawable = leftDrawable;
        this.textUnSelected = textUnselected;
        this.textSelected = textSelected;
    }

    public Category getCategory() {
        return category;
    }

    public int getIcon() {
        return icon;
    }

    public int getLeftDrawable() {
        return leftDrawable;
    }

    public String getName() {
        return name;
    }

    public Sort getSort() {
        return sort;
    }

    public int getTextSelected() {
        return textSelected;
    }

    public int getTextUnSelected() {
        return textUnSelected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLeftDrawable(int leftDrawable) {
        this.leftDrawable = leftDrawable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public void setTextSelected(int textSelected) {
        this.textSelected = textSelected;
    }

    public void setTextUnSelected(int textUnSelected) {
        this.textUnSelected = textUnSelected;
    }
}
