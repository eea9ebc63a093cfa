/*
 * Gives every model a null default for each IModel operation, so a subclass overrides only the
 * operations it serves and must still implement request. branch maps the "method" request
 * parameter to one of these operations; an unmatched value, or an operation a subclass left alone,
 * yields null.
 */
package com.zenrivio.anydroid.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public abstract class BaseModel implements IModel {
	public abstract ResponseData request(RequestData requestData);

	/**
	 * Parameter values do not always match method names: "upload" goes to importFile and "load" to
	 * exportFile. Matching is case-sensitive ("createfolder" but "deleteFolder"), and a null
	 * parameter throws NullPointerException at the switch.
	 */
	public ResponseData branch(RequestData requestData) {
		ResponseData responseData = null;
		String action = requestData.getParameters().get("method");
		switch (action) {
		case "eigenvalue":
			responseData = eigenvalue(requestData);
			break;
		case "upload":
			responseData = importFile(requestData);
			break;
		case "load":
			responseData = exportFile(requestData);
			break;
		case "delete":
			responseData = delete(requestData);
			break;
		case "list":
			responseData = list(requestData);
			break;
		case "preparepack":
			responseData = preparePack(requestData);
			break;
		case "pack":
			responseData = pack(requestData);
			break;
		case "albumList":
			// albumList takes no request, so none of the parameters reach it.
			responseData = albumList();
			break;
		case "erase":
			responseData = erase(requestData);
			break;
		case "preview":
			responseData = previewFile(requestData);
			break;
		case "play":
			responseData = play(requestData);
			break;

		case "createfolder":
			responseData = createFolder(requestData);
			break;
		case "deleteFolder":
			responseData = deleteFolder(requestData);
			break;
		}
		return responseData;
	}

	@Override
	public ResponseData eigenvalue(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData importFile(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData delete(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData list(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData preparePack(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData pack(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData albumList() {
		return null;
	}

	@Override
	public ResponseData erase(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData previewFile(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData play(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData createFolder(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData exportFile(RequestData requestData) {
		return null;
	}

	@Override
	public ResponseData deleteFolder(RequestData requestData) {
		return null;
	}

	/**
	 * branch has no case for downloadFile, so a caller must invoke it directly and supply a
	 * consumer of ProgressData.
	 */
	@Override
	public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> consumer) {
		return null;
	}
}
