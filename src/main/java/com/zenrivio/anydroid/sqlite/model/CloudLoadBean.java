package com.zenrivio.anydroid.sqlite.model;

public class CloudLoadBean extends CloudTaskBean {
}
