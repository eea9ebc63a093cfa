/*
 * Upload phases that CloudUploadTitleEntity stores as its type.
 */
package com.zenrivio.anydroid.viewmodel.cloud;

public enum UploadType {
    uploading, //上传中
    uploaded //已上传
}
