package com.zenrivio.anydroid.model.connection;

/**
 * A decoded QR text and the category AnalyzeQR gave it.
 */
public class ScanResult {
    private String category;
    private String data;

    public String getCategory() {
        return category;
    }

    public String getData() {
        return data;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setData(String data) {
        this.data = data;
    }
}
