/*
 * Contract for request-handling models. request takes any RequestData and returns a ResponseData,
 * and the other methods name file, folder, album and playback operations that BaseModel defaults
 * to null and dispatches by the "method" parameter.
 */
package com.zenrivio.anydroid.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public interface IModel {
    ResponseData request(RequestData requestData);

    ResponseData exportFile(RequestData requestData);

    ResponseData importFile(RequestData requestData);

    ResponseData delete(RequestData requestData);

    ResponseData list(RequestData requestData);

    ResponseData preparePack(RequestData requestData);

    ResponseData pack(RequestData requestData);

    ResponseData albumList();

    ResponseData erase(RequestData requestData);

    ResponseData play(RequestData requestData);

    ResponseData previewFile(RequestData requestData);

    ResponseData eigenvalue(RequestData requestData);

    ResponseData createFolder(RequestData requestData);

    ResponseData deleteFolder(RequestData requestData);

    /**
     * The only operation that takes a ProgressData consumer, and the one BaseModel.branch never
     * reaches.
     */
    ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> consumer);

}
