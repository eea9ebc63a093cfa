/*
 * Serves contact requests for the device server. request() picks a handler from the "method"
 * parameter: list, insert, update, delete, erase, preview (thumbnail), exportvcf or importvcf.
 * Each handler parses JSON or parameters from RequestData and works on a ContactStore. A
 * SecurityException from the store becomes a permission error response, and results are serialized
 * with Gson or JsonUtils into a ResponseData. VCF export writes a file through ContactVCF and
 * streams it with FileOperation. VCF import saves the upload with the fileOperation field, then
 * parses and inserts its cards.
 */
package com.zenrivio.anydroid.model.contact;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.bean.ContactBean;
import com.zenrivio.anydroid.eventbus.ContactPermission;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.anydroid.model.file.FileOperation;
import com.zenrivio.anydroid.model.file.UploadInfo;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.contact.ContactDeleteItemRequestData;
import com.zenrivio.protocol.request.contact.ContactDeleteRequestData;
import com.zenrivio.protocol.request.contact.ContactId;
import com.zenrivio.protocol.request.contact.ContactListRequestData;
import com.zenrivio.protocol.request.contact.ExportContactVCFReqData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import app.session.AppNetwork;

import app.media.ContactStore;
import app.media.DataSource2;
import app.media.RecordWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import app.util2.JsonUtils;
import app.util2.MimeUtils;

import log.Logger;

import cache.ContactCache;

public class ContactModel extends BaseModel {
    private static final String TAG = ContactModel.class.getName();
    /**
     * Upload handler built once in init() and used by importvcf to receive the uploaded VCF file.
     */
    private FileOperation fileOperation;

    public ContactModel() {
        init();
    }

    private void init() {
        fileOperation = new FileOperation() {
            @Override
            public String setUniqueImportResponse(String originaName) {
                // Imported files keep the name they arrived with.
                return originaName;
            }

            @Override
            public UploadInfo prepare(RequestData sessionData) {
                UploadInfo uploadInfo = new UploadInfo();
                String target = null;

                if (!sessionData.getParameters().containsKey("sessionId")) {
                    return null;
                }

                uploadInfo.setSessionId(sessionData.getParameters().get("sessionId"));

                if (sessionData.getParameters().containsKey("target")) {
                    target = sessionData.getParameters().get("target");
                }

                if (TextUtils.isEmpty(target)) {
                    return null;
                }

                uploadInfo.setPath(target);
                uploadInfo.setFilename(new File(target).getName());

                if (sessionData.getParameters().containsKey("size")) {
                    uploadInfo.setSize(Long.parseLong(sessionData.getParameters().get("size"), 10));
                }

                return uploadInfo;
            }
        };
    }

    /**
     * Shared path for insert and update. It deserializes the request JSON into a ContactBean and
     * applies the write function to it. A SecurityException gives a permission error, false gives
     * a generic error, and true serializes the same bean object back as the response.
     */
    private ResponseData insertOrupdate(RequestData requestData, IFunction<ContactBean, Boolean> ifunction) {
        boolean result = true;
        boolean permission = false;
        Gson gson = new Gson();
        ContactBean contactBean = gson.fromJson(requestData.getJson(), new TypeToken<ContactBean>() {
        }.getType());

        try {
            result = ifunction.apply(contactBean);
        } catch (SecurityException e) {
            permission = true;
        }

        // AppNetwork.debugMode works as a one-shot latch here. The first permission failure sets
        // it and posts ContactPermission(false), and later failures post nothing while it stays
        // true.
        if (permission && !AppNetwork.debugMode) {
            AppNetwork.debugMode = true;
            EventBusSendMsg.post(new ContactPermission(false));
        }
        ResponseData responseData = new ResponseData();
    
        // Permission is checked first; result keeps its initial true when the write threw.
        if( permission ){
            BuildErrorMessage.permission(responseData,gson);
        } else if (result) {
            String json = gson.toJson(contactBean);

            responseData.createJson(json);
        } else {
            BuildErrorMessage.other(responseData,gson);
        }

        return responseData;
    }

    @Override
    public ResponseData delete(RequestData sessionData) {
        Gson gson = new Gson();
        ContactDeleteRequestData delRequest = gson.fromJson(sessionData.getJson(), new TypeToken<ContactDeleteRequestData>() {
        }.getType());
        List<ContactDeleteItemRequestData> delContacts = delRequest.getDelContact();
        List<String> removeIDs = new ArrayList<>();
        ResponseData responseData = new ResponseData();
        boolean permission = false;

        if (null != delContacts) {
            boolean isDel = false;

            ContactStore contactStore = new ContactStore();

            for (ContactDeleteItemRequestData ite : delContacts) {
                String rowId = ite.getRowContactId();
                String contactId = ite.getId();

                try {
                    isDel = (TextUtils.isEmpty(rowId ) ? contactStore.deleteById(contactId) : contactStore.deleteContactRecords(rowId, contactId));
                } catch (SecurityException ex) {
                    permission = true;

                    // The first SecurityException stops the loop, and the whole reply becomes a
                    // permission error even if earlier items were already deleted.
                    break;
                }
                if (isDel) {
                    removeIDs.add(contactId);
                }
            }
        }

        if (permission) {
            BuildErrorMessage.permission(responseData,gson);
        } else {
            String json = gson.toJson(removeIDs);

            responseData.createJson(json);
        }

        return responseData;
    }

    @Override
    public ResponseData erase(RequestData sessionData) {
        DataSource2<ContactBean> contactService = new ContactStore();
        boolean result = false;
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();

        try {
            result = contactService.deleteAll();
        } catch (Exception e) {
            Logger.d(TAG, "erase contact ex:" + e.getMessage());
        }

        if (!result) {
            BuildErrorMessage.internalError(responseData,gson);
        } else {
            EraseResponseData eraseResponseData = new EraseResponseData();

            eraseResponseData.setResult("ok");
            eraseResponseData.setType("contact");

            String json = gson.toJson(eraseResponseData);

            responseData.createJson(json);
        }

        return responseData;
    }

    /**
     * Collects the requested ids and builds one VCF file from them, then streams it back. A
     * missing id list gives a parameters error. A null file name or a missing file gives not
     * found; a null name happens when no id matched a contact or generation failed.
     */
    public ResponseData exportvcf(RequestData sessionData) {
        ExportContactVCFReqData requestData = JsonUtils.fromJson(sessionData.getJson(), ExportContactVCFReqData.class);
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();

        if (requestData == null || requestData.getContactIds() == null) {
            BuildErrorMessage.parameters( responseData,gson);

            return responseData;
        }
        List<String> contactIds = new ArrayList<String>();

        for (ContactId contactId : requestData.getContactIds()) {
            contactIds.add(contactId.getId());
        }

        ContactVCF contactVCF = new ContactVCF();
        String srcFileName = contactVCF.getVcardFile(contactIds);

        if (TextUtils.isEmpty(srcFileName)) {
            BuildErrorMessage.notFound(responseData,gson);

            return responseData;
        }

        File tempF = new File(srcFileName);

        if (!tempF.exists()) {
            BuildErrorMessage.notFound(responseData,gson);

            return responseData;
        }

        // Only exprotFile is used here, so both abstract overrides just return null.
        FileOperation fileOperation = new FileOperation() {
            @Override
            public String setUniqueImportResponse(String originaName) {
                return null;
            }

            @Override
            public UploadInfo prepare(RequestData sessionData) {
                return null;
            }
        };

        try {
            responseData = fileOperation.exprotFile(sessionData, srcFileName);
        } catch (FileNotFoundException e) {
            BuildErrorMessage.notFound(responseData,gson);

            return responseData;
        }
        return responseData;
    }

    public ResponseData importvcf(RequestData requestData) {
        // The getJsonString of the import result is used as the path of the saved upload.
        // restoreFromVCF also inserts each parsed card, and the inserted beans are echoed; a
        // missing file makes the list null.
        String tmpFilePath = fileOperation.importFile(requestData).getJsonString();
        ContactVCF contactVCF = new ContactVCF();
        List<ContactBean> contactBeans = contactVCF.restoreFromVCF(tmpFilePath);
        ResponseData responseData = new ResponseData();

        responseData.createJson(JsonUtils.toJson(contactBeans));

        return responseData;
    }

    public ResponseData insert(RequestData requestData) {
        RecordWriter contactService = new ContactStore();

        // The store is created per request and captured by the lambda that insertOrupdate runs.
        return insertOrupdate(requestData, contactBean -> contactService.insert(contactBean));
    }

    @Override
    public ResponseData list(RequestData requestData) {
        DataSource2<ContactBean> dataStore =  new ContactStore();
        ContactListRequestData contactListRequestData = JsonUtils.fromJson(requestData.getJson(), ContactListRequestData.class);
        String startStr = contactListRequestData.getStart();
        String countStr = contactListRequestData.getCount();
        boolean permission = false;

        // A requested page size of exactly "1000" is raised to "10000", so such a client gets
        // larger pages.
        if ("1000".equals(countStr)) {
            countStr = "10000";
        }
        Logger.debug(this.getClass(),"联系人请求达到：start:" + startStr + "___count:" + countStr);
        List<ContactBean> result = new ArrayList<>();
        List<ContactBean> phonePage = null;
        long startTime = System.currentTimeMillis();
        long offset = 0;
        String pageStart = startStr;

        // keep paging while under 10 s, under 5 MB of JSON and below the cached contact count
        do {
            Logger.debug(getClass(),"联系人一直在循环跑");
            try {
                phonePage = dataStore.queryFiltered(pageStart, countStr, null);
            } catch (SecurityException ex) {
                permission = true;
    
                break;
            }
            // Start and offset advance by the requested count even when a page returns fewer rows.
            pageStart = String.valueOf(Integer.parseInt(pageStart) + Integer.parseInt(countStr));
            offset += Integer.parseInt(countStr);

            // Offset has already advanced, so a null page still moves the reported next start
            // forward.
            if (null == phonePage) {
                break;
            }
            result.addAll(phonePage);
        } while ((System.currentTimeMillis() - startTime) <= 10000 && (JsonUtils.toJson(result).length()) <= (5 * 1024 * 1024) && (Integer.parseInt(startStr) + offset < ContactCache.getInstance().getContacts().size()));
        Logger.debug(getClass(),"联系人结束循环");
        
        ResponseData data;

        // A read permission failure answers with HTTP CONFLICT and error code 1991, not
        // BuildErrorMessage.permission as the other handlers do.
        if (permission) {
            Logger.info(getClass(),"联系人没有读取权限");
            data = new ResponseData();
    
            data.setHttpCode(CustomHttpCode.CONFLICT);
    
            ErrorMessage errorMessage = new ErrorMessage();
    
            errorMessage.setErrorCode(1991);
            errorMessage.setErrorStr("No contact access rights");
            data.createJson(JsonUtils.toJson(errorMessage));
            
            return data;
        }
        Logger.info(getClass(),"联系人返回消息数量："+result.size());

        ResponseListData<ContactBean> response = new ResponseListData<>();
        long defaultStart = Long.parseLong(startStr);
        long tempStart = defaultStart;

        // The next start is start plus offset, or -1 once it reaches the cached contact count.
        // E.g. start 0, offset 1500, total 1200 gives -1, while a time-limited stop at offset 1000
        // gives 1000.
        defaultStart += offset;

        long totoal = ContactCache.getInstance().getContacts().size();

        if (defaultStart >= totoal) {
            Logger.info(getClass(),"联系人不可查询下一页");
            defaultStart = -1;
        } else {
            Logger.info(getClass(),"联系人可查询下一页");
            defaultStart = tempStart + offset;
        }

        response.setStart(defaultStart);

        response.setDataList(result);
        data = new ResponseData();

        data.createJson(JsonUtils.toJson(response));

        return data;
    }

    @Override
    public ResponseData request(RequestData sessionData) {
        String method = sessionData.getParameters().get("method");
        ResponseData responseData = null;

        switch (method) {
            case "preview":
                responseData = thumbnail(sessionData);
                break;
            case "exportvcf":
                responseData = exportvcf(sessionData);
                break;
            case "importvcf":
                responseData = importvcf(sessionData);
                break;
            case "list":
                responseData = list(sessionData);
                break;
            case "insert":
                responseData = insert(sessionData);
                break;
            case "update":
                responseData = update(sessionData);
                break;
            case "delete":
                responseData = delete(sessionData);
                break;
            case "erase":
                responseData = erase(sessionData);
                break;
            default:
                break;
        }

        return responseData;
    }

    /**
     * Streams a contact photo by the "id" parameter as image/png. A missing id gives a parameters
     * error, and null or empty photo bytes give not found. Any exception is replaced by a fresh
     * internal-error response.
     */
    public ResponseData thumbnail(RequestData sessionData) {
        ResponseData responseData = new ResponseData();

        try {
            String id = null;

            if (sessionData.getParameters().containsKey("id")) {
                id = sessionData.getParameters().get("id");
            }

            if (TextUtils.isEmpty(id)) {
                BuildErrorMessage.parameters( responseData, new Gson());

                return responseData;
            }
            ContactStore contactStore = new ContactStore();
            byte[] photoData = contactStore.loadPhoto(id);

            if (photoData != null && photoData.length != 0) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(photoData);

                responseData.setType(typeEnum.INPUTSTREAM);
                responseData.setMimeType("image/png");
                responseData.setInputStream(inputStream);
            } else {
                BuildErrorMessage.notFound(responseData,new Gson());

                return responseData;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            responseData = new ResponseData();
            BuildErrorMessage.internalError(responseData, new Gson());
        }
        return responseData;
    }

    /**
     * Same flow as insert, but the store's update is applied to the parsed bean.
     */
    public ResponseData update(RequestData requestData) {
        RecordWriter contactService = new ContactStore();

        return insertOrupdate(requestData, contactBean -> contactService.update(contactBean));
    }
}
