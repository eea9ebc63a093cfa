package com.zenrivio.anydroid.sqlite.model;

public class CloudUploadBean extends CloudTaskBean {
}
