package misavik.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.UploadRequest;

public interface IUpload {
    CloudRespData upload(CloudUserAuth userAuth, UploadRequest uploadRequest, IConsumer<ProgressData> progress) throws Exception;
}
