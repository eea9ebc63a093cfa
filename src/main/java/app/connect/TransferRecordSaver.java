/*
 * Writes the local records of a transfer: one session row per transfer, one device row per new
 * peer, and one history row per transferred item. saveDownloads picks the branch by file type.
 * Contacts are saved and inserted one at a time, and each one is also reported to
 * TransferProgressManager as already finished. Other files are inserted in one batch. On receive,
 * each file is given a unique save path inside the album folder, and that path is written back
 * onto the caller's DownloadData. saveTransferRecord uses one timestamp for both the session row
 * and the device's modifytime.
 */
package app.connect;

import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.bean.StringValues;
import com.zenrivio.anydroid.model.media.CreateAlbum;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.DeviceData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.ContactStore;
import app.progress.TransferProgressManager;
import app.transfer.db.DatabaseGateway;
import app.transfer.db.DeviceTable;
import app.transfer.db.TransferHistoryDao;
import app.transfer.db.TransferSessionDao;

import model.SessionRecord;
import model.TransferRecord;

import app.util2.FileUtils;
import app.util2.JsonUtils;

public class TransferRecordSaver {

    private void saveContactProgress(ProgressDataType progressDataType, String groupId, long size, String displayname, String contactId) {
        ProgressData progressData = new ProgressData();
        progressData.setType(progressDataType);
        progressData.setGroupId(groupId);
        progressData.setFileName(displayname);
        progressData.setPath("contact://" + contactId);
        progressData.setThumbUrl("contact://" + contactId);
        progressData.setTaskEnum(TaskEnum.succeed);
        progressData.setContentLength(size);
        progressData.setCurrentSize(size);
        TransferProgressManager.getInstance().onItemUpdated(progressData);
    }

    /**
     * Each item's url field holds the contact as JSON and is decoded into a ContactBean. A sent
     * contact takes its id and name from the bean. A received contact takes its id from the data1
     * of the row returned by the device insert. If that insert returns null, the history row is
     * still saved, but with no name or path, and progress is reported with an empty name and id.
     */
    private void saveContactDownloads(ProgressDataType progressDataType, String groupId, final List<DownloadData> downloadDatas) {
        for (DownloadData downloadData : downloadDatas) {
            TransferRecord transferRecord = new TransferRecord();
            ContactBean contactBean = JsonUtils.fromJson(downloadData.getUrl(), ContactBean.class);
            transferRecord.setGroupId(groupId);
            transferRecord.setMemberId(downloadData.getMemberId());
            transferRecord.setThumbnail(downloadData.getThumbnail());
            // State 5 marks received contacts as finished; TransferTaskManager.cancelAllTasks
            // never picks rows in state 5, so these rows are never cancelled.
            if (progressDataType == ProgressDataType.receive) {
                transferRecord.setState(5);
            } else {
                transferRecord.setState(0);
            }
            String fileName = "";
            String recordId = "";
            if (progressDataType == ProgressDataType.send) {
                StringValues displayname = contactBean.getDisplayname();
                if (displayname != null) {
                    transferRecord.setName(displayname.getValue());
                }
                transferRecord.setPath("contact://" + contactBean.getId());
                transferRecord.setThumbnail("contact://" + contactBean.getId());
                if (contactBean.getDisplayname() != null) {
                    fileName = contactBean.getDisplayname().getValue();
                }
                recordId = contactBean.getId();
                // Transfer type 1 marks a sent row and 0 marks a received row, the same rule as in
                // saveFileDownloads.
                transferRecord.setTransferType(1);
            } else {
                // Received contacts are written to the device right away.
                Data data = new ContactStore().insertContactWithId(contactBean);
                if (data != null) {
                    StringValues displayname = contactBean.getDisplayname();
                    if (displayname != null) {
                        fileName = displayname.getValue();
                        transferRecord.setName(displayname.getValue());
                    }
                    recordId = data.getData1();
                    transferRecord.setPath("contact://" + recordId);
                    transferRecord.setThumbnail("contact://" + recordId);
                }
                transferRecord.setTransferType(0);
            }
            transferRecord.setSize(downloadData.getSize());
            DatabaseGateway.getInstance().insert(new TransferHistoryDao(), transferRecord);
            // Progress is reported only after the row is inserted. fileName and recordId stay ""
            // when there is no display name or the device insert failed.
            saveContactProgress(progressDataType, groupId, downloadData.getSize(), fileName, recordId);
        }
    }

    /**
     * The save folder comes from the first item's file type only, so every item in the list is
     * placed in that one folder. Names already in the folder are put into the map with value 1
     * before the loop, and the same map is passed for every item, so generateUniqueName can check
     * each new name against them.
     */
    private void saveFileDownloads(ProgressDataType progressDataType, String groupId, final List<DownloadData> downloadDatas) {
        CreateAlbum createAlbum = new CreateAlbum();
        Map<String, Integer> hashMap = new HashMap<>();
        // An empty list does nothing: no folder lookup and no database call.
        if (downloadDatas.size() > 0) {
            String savePathFolder = createAlbum.getSavePathFolder(downloadDatas.get(0).getFileType());
            List<String> listDirectory = FileUtils.listDirectory(savePathFolder);
            if (listDirectory != null) {
                for (String name : listDirectory) {
                    hashMap.put(name, 1);
                }
                listDirectory.clear();
            }
            List<TransferRecord> arrayList = new ArrayList<>();
            for (DownloadData downloadData : downloadDatas) {
                TransferRecord transferRecord = new TransferRecord();
                transferRecord.setGroupId(groupId);
                transferRecord.setMemberId(downloadData.getMemberId());
                transferRecord.setThumbnail(downloadData.getThumbnail());
                transferRecord.setState(0);
                if (progressDataType == ProgressDataType.send) {
                    transferRecord.setName(downloadData.getName());
                    transferRecord.setPath(downloadData.getPath());
                    transferRecord.setTransferType(1);
                } else {
                    // The row name is the unique name without the suffix. For example, name
                    // "a.jpg" with member id "7" is stored as name "a.jpg", but the file path ends
                    // in "a.jpg.7".
                    String generateUniqueName = FileUtils.generateUniqueName(hashMap, downloadData.getName());
                    // Received files are saved under a name suffixed with the member id.
                    String savePath = FileUtils.joinPath(savePathFolder, generateUniqueName) + "." + downloadData.getMemberId();
                    // An item whose resolved path falls outside the save folder, for example a
                    // name containing "../", gets no row and no savePath.
                    if (!isInsideFolder(savePathFolder, savePath)) {
                        continue;
                    }
                    // The path is set on the caller's DownloadData object, so the code that
                    // downloads it writes to the same path that the row records.
                    downloadData.setSavePath(savePath);
                    transferRecord.setPath(downloadData.getSavePath());
                    transferRecord.setName(generateUniqueName);
                    transferRecord.setDownloadUrl(downloadData.getUrl());
                    transferRecord.setTransferType(0);
                }
                transferRecord.setSize(downloadData.getSize());
                arrayList.add(transferRecord);
            }
            // All rows go in one batch insert. If every item was skipped, an empty list is passed.
            DatabaseGateway.getInstance().insertAll(new TransferHistoryDao(), arrayList);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix check. The separator is
     * appended so that a sibling folder such as /data/app2 does not match /data/app. The folder
     * itself does not count as inside it. A null folder becomes "", which resolves to the working
     * directory. An IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder == null ? "" : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks up the device by deviceId and inserts it only when no row matches. An existing device
     * keeps its stored name and platform.
     */
    public void saveDevice(WifiConnectionData wifiConnectionData) {
        DeviceData deviceData = new DeviceData();
        deviceData.setDeviceId(wifiConnectionData.getDeviceId());
        List deviceDatas = DatabaseGateway.getInstance().query(new DeviceTable(), null, null, "deviceId", deviceData.getDeviceId());
        if (deviceDatas == null || deviceDatas.size() <= 0) {
            deviceData.setPlatform(wifiConnectionData.getPlatform());
            deviceData.setDeviceName(wifiConnectionData.getDeviceName());
            DatabaseGateway.getInstance().insert(new DeviceTable(), deviceData);
        }
    }

    /**
     * The row matched by deviceId in the device table gets its modifytime set to the session's
     * time, so both records carry the same millisecond value.
     */
    public void saveTransferRecord(ProgressDataType progressDataType, String groupId, long totalCount, long totalSize, String fileType, WifiConnectionData wifiConnectionData) {
        SessionRecord sessionRecord = new SessionRecord();
        sessionRecord.setGroupId(groupId);
        sessionRecord.setCount(totalCount);
        sessionRecord.setSize(totalSize);
        sessionRecord.setDeviceId(wifiConnectionData.getDeviceId());
        sessionRecord.setTime(System.currentTimeMillis());
        sessionRecord.setDeviceName(wifiConnectionData.getDeviceName());
        sessionRecord.setTaskCategory(fileType);
        DatabaseGateway.getInstance().insert(new TransferSessionDao(), sessionRecord);
        DatabaseGateway.getInstance().update(new DeviceTable(), "modifytime", "deviceId", wifiConnectionData.getDeviceId(), String.valueOf(sessionRecord.getTime()));
    }

    /**
     * The match is exact and case-sensitive. Any other value, including null, goes to the file
     * branch.
     */
    public void saveDownloads(ProgressDataType progressDataType, String fileType, String groupId, final List<DownloadData> downloadDatas) {
        if ("contact".equals(fileType)) {
            saveContactDownloads(progressDataType, groupId, downloadDatas);
        } else {
            saveFileDownloads(progressDataType, groupId, downloadDatas);
        }
    }

}
