/*
 * Fills a caller-created ResponseData with an error. Each method sets the HTTP status through
 * CustomHttpCode and writes an ErrorMessage JSON body, serialized with the caller's Gson, whose
 * numeric error code repeats that status. The methods differ only in status and text.
 */
package com.zenrivio.anydroid.model.common;

import com.google.gson.Gson;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.ResponseData;

public class BuildErrorMessage {

    /**
     * Generic 400 with the fixed text "parameters error"; the overload below carries caller text
     * instead.
     */
    public static void parameters(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(400);
        errorMessage.setErrorStr("parameters error");
        responseData.createJson(gson.toJson(errorMessage));
    }

    /**
     * Same 400 status, but errorStr is the caller's error string as given.
     */
    public static void parameters(ResponseData responseData, Gson gson, String error) {
        responseData.setHttpCode(CustomHttpCode.BAD_REQUEST);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(400);
        errorMessage.setErrorStr(error);
        responseData.createJson(gson.toJson(errorMessage));
    }

    /**
     * 401 with the fixed text "no permission".
     */
    public static void permission(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.UNAUTHORIZED);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(401);
        errorMessage.setErrorStr("no permission");
        responseData.createJson(gson.toJson(errorMessage));
    }

    public static void internalError(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(500);
        errorMessage.setErrorStr("internal error");
        responseData.createJson(gson.toJson(errorMessage));
    }


    /**
     * 409 with the fixed text "conflict".
     */
    public static void conflictError(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.CONFLICT);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(409);
        errorMessage.setErrorStr("conflict");
        responseData.createJson(gson.toJson(errorMessage));
    }

    /**
     * Like internalError it answers 500, but with caller text; ConnectionModel.adbConnect, for
     * example, passes the text it built from a caught exception.
     */
    public static void exceptionError(ResponseData responseData, Gson gson, String message) {
        responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(500);
        errorMessage.setErrorStr(message);
        responseData.createJson(gson.toJson(errorMessage));
    }


    /**
     * Also 500; it differs from internalError only in its errorStr, "unknow error".
     */
    public static void other(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(500);
        errorMessage.setErrorStr("unknow error");
        responseData.createJson(gson.toJson(errorMessage));
    }

    /**
     * 404 with the fixed text "not found".
     */
    public static void notFound(ResponseData responseData, Gson gson) {
        responseData.setHttpCode(CustomHttpCode.NOT_FOUND);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(404);
        errorMessage.setErrorStr("not found");
        responseData.createJson(gson.toJson(errorMessage));
    }

}
