package misavik.pcloud;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.common.IUpload;

/**
 * uploadfile as one multipart POST (PartUpload.partPcloudUpload); the new file's metadata is then
 * read from its folder by name.
 */
public class PcloudUpload implements IUpload {
    @Override
    public CloudRespData upload(CloudUserAuth userAuth, UploadRequest uploadRequest, IConsumer<ProgressData> progress) throws Exception {
        if (uploadRequest.getSize() <= 0)
            uploadRequest.setSize(new File(uploadRequest.getSource()).length());
        String parentId = uploadRequest.getTarget() == null ? "/" : uploadRequest.getTarget();
        UploadRequest sent = new UploadRequest();
        sent.setSource(uploadRequest.getSource());
        sent.setName(uploadRequest.getName());
        sent.setSize(uploadRequest.getSize());
        sent.setTaskId(uploadRequest.getTaskId());
        sent.setCloudType(uploadRequest.getCloudType());
        sent.setTarget(PcloudApi.folderId(parentId));
        HttpRequestData req = new HttpRequestData();
        req.setId(uploadRequest.getTaskId());
        req.setUrl(PcloudApi.base + "/uploadfile?access_token=" + PcloudApi.enc(userAuth.getAccessToken()));
        final TaskEnum[] end = {null};
        new PartUpload().partPcloudUpload(sent, req, p -> {
            end[0] = p.getTaskEnum();
            if (progress != null)
                progress.accept(p);
        });
        CloudRespData data = new CloudRespData();
        if (end[0] == TaskEnum.succeed) {
            PageQuery q = new PageQuery();
            q.setFileId(parentId);
            for (FileMetaData m : new PcloudList().pageList(userAuth, q)) {
                if (!m.isFolder() && uploadRequest.getName().equals(m.getFileName())) {
                    data.setSuccess(true);
                    data.setFileMetaData(m);
                }
            }
        }
        return data;
    }
}
