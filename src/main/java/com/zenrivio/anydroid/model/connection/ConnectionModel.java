/*
 * Answers the connection endpoints a remote client calls, selected by the "method" parameter.
 * Handlers parse WifiConnectionData or TrustData from the request JSON and post events on the
 * event bus for the UI. They update ConnectionState, ConnectionDeviceManager or ConnectionManager.
 * They reply with either this phone's data from BuildConnectionData or a ResultRespData with code
 * 200. An unknown method gives a null response, and a null one throws at the switch.
 */
package com.zenrivio.anydroid.model.connection;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anydroid.eventbus.CancelConnection;
import com.zenrivio.anydroid.eventbus.CloseShowQrActivityEventMessage;
import com.zenrivio.anydroid.eventbus.DenyConncetion;
import com.zenrivio.anydroid.eventbus.EventBusSendMsg;
import com.zenrivio.anydroid.eventbus.RequestConnection;
import com.zenrivio.anydroid.model.common.BaseModel;
import com.zenrivio.anydroid.model.common.BuildErrorMessage;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.websocket.ConnectionManager;

import app.session.ConnectionState;
import app.session.AppNetwork;

import app.util2.JsonUtils;
import app.util2.DeviceId;

import com.zenrivio.anydroid.daemonservice.ConnectionDeviceManager;

public class ConnectionModel extends BaseModel {

	private static final String TAG = ConnectionModel.class.getName();

	@Override
	public ResponseData request(RequestData requestData) {
		ResponseData responseData = null;
		// Values are case-sensitive; note that "checkconnect" reaches requestConnect.
		String action = requestData.getParameters().get("method");
		switch (action) {
		case "trustdevice":
			responseData = trustDevice(requestData);
			break;
		case "checkconnect":
			responseData = requestConnect(requestData);
			break;
		case "checkonline":
			responseData = checkOnline(requestData);
			break;
		case "adddevice":
			responseData = addDevice(requestData);
			break;
		case "phoneconnect":
			responseData = phoneConnect(requestData);
			break;

		case "disphoneconnect":
			responseData = disPhoneConnect(requestData);
			break;
		case "adbconnect":
			responseData = adbConnect(requestData);
			break;
		case "findconnect":
			responseData = findConnect(requestData);
			break;

		}
		return responseData;
	}

	/**
	 * Turns the client's operation into a UI event and picks the reply. "closecheckView" posts
	 * CancelConnection and "denyConnection" posts DenyConncetion. Any other operation, including
	 * null and "popcheckView", falls to the default branch.
	 */
	private ResponseData requestConnect(RequestData requestData) {

		Gson gson = new Gson();

		WifiConnectionData wifiConnectionData;
		wifiConnectionData = gson.fromJson(requestData.getJson(), new TypeToken<WifiConnectionData>() {
		}.getType());

		String operation = wifiConnectionData.getOperation();
		// A null operation is mapped to "" so the String switch does not throw and takes the
		// default branch.
		switch (operation == null ? "" : operation) {
		case "closecheckView":
			CancelConnection cancelConnection = new CancelConnection();
			cancelConnection.setOperation(1);
			EventBusSendMsg.post(cancelConnection);
			break;
		case "denyConnection":
			DenyConncetion denyConncetion = new DenyConncetion();
			denyConncetion.setOperation(1);
			EventBusSendMsg.post(denyConncetion);
			break;
		default:
			//app手机已经处于连接状态不再请求网络构造授权界面
			if (!ConnectionState.getInstance().isConnected()) {
				RequestConnection requestConnection = new RequestConnection();
				requestConnection.setWifiConnectionData(wifiConnectionData);
				EventBusSendMsg.post(requestConnection);
			}
			break;
		}

		ResponseData responseData = new ResponseData();
		// Only "popcheckView" answers with this phone's own data; every other operation echoes the
		// parsed request back.
		if ("popcheckView".equals(operation)) {
			BuildConnectionData buildConnectionData = new BuildConnectionData();
			WifiConnectionData withoutService = buildConnectionData.getWithoutService();
			gson = new Gson();
			responseData.createJson(gson.toJson(withoutService));
		} else {
			responseData.createJson(gson.toJson(wifiConnectionData));
		}

		return responseData;
	}

	/**
	 * A client looking for phones on the network: answers with this phone's connection data.
	 */
	private ResponseData findConnect(RequestData requestData) {
		// The request contents are ignored; the reply is the same data that "popcheckView"
		// returns.
		WifiConnectionData wifiConnectionData = new BuildConnectionData().getWithoutService();
		ResponseData responseData = new ResponseData();
		responseData.createJson(new Gson().toJson(wifiConnectionData));
		return responseData;
	}

	/**
	 * Liveness probe: always returns code 200 and "ok", whatever the request holds.
	 */
	private ResponseData checkOnline(RequestData requestData) {
		ResponseData responseData = new ResponseData();
		ResultRespData resultRespData = new ResultRespData();
		resultRespData.setCode(200);
		resultRespData.setMsg("ok");
		responseData.createJson(JsonUtils.toJson(resultRespData));
		return responseData;
	}

	/**
	 * A trust request starts only when requsting is false for that service id and the phone is not
	 * connected. In that case TrustData is posted, requst marks the id, and the text returned by
	 * go becomes msg. Otherwise msg is "connected" when connected and "busy" when not, so a repeat
	 * call while requsting is true answers "busy". The code is 200 in every case.
	 */
	private ResponseData trustDevice(RequestData requestData) {
		ResponseData responseData = new ResponseData();
		TrustData trustData = JsonUtils.fromJson(requestData.getJson(), TrustData.class);

		TrustDevice trustDevice = ConnectionState.getInstance().getTrustDevice();

		String json = "";

		if (!trustDevice.requsting(trustData.getServiceId()) && !ConnectionState.getInstance().isConnected()) {
			EventBusSendMsg.post(trustData);
			trustDevice.requst(trustData.getServiceId());
			String ret = trustDevice.go(trustData.getServiceId());
			ResultRespData resultRespData = new ResultRespData();
			resultRespData.setCode(200);
			resultRespData.setMsg(ret);
			json = JsonUtils.toJson(resultRespData);
		} else {
			ResultRespData resultRespData = new ResultRespData();
			resultRespData.setCode(200);
			resultRespData.setMsg(ConnectionState.getInstance().isConnected() ? "connected" : "busy");
			json = JsonUtils.toJson(resultRespData);
		}

		responseData.createJson(json);
		return responseData;
	}

	/**
	 * Stores or updates the device only when it parsed and carries a non-empty IP. It stamps
	 * updateTime with the current milliseconds before handing the device to
	 * ConnectionDeviceManager and the event bus. The reply is "ok" even when nothing was stored.
	 */
	private ResponseData addDevice(RequestData requestData) {
		ResponseData responseData = new ResponseData();
		WifiConnectionData wifiConnectionData = JsonUtils.fromJson(requestData.getJson(), WifiConnectionData.class);
		if (wifiConnectionData != null && !TextUtils.isEmpty(wifiConnectionData.getIp())) {
			wifiConnectionData.setUpdateTime(System.currentTimeMillis());
			ConnectionDeviceManager.getInstance().addDeviceOrUpdate(wifiConnectionData);
			EventBusSendMsg.post(wifiConnectionData);
		}

		ResultRespData resultRespData = new ResultRespData();
		resultRespData.setCode(200);
		resultRespData.setMsg("ok");
		responseData.createJson(JsonUtils.toJson(resultRespData));
		return responseData;
	}

	/**
	 * Phone-to-phone connect. The reply describes this phone, with a fallback id generated by
	 * DeviceId as its token. The caller's parsed data is kept in ConnectionState as the remote
	 * side, after the QR screen is told to close.
	 */
	private ResponseData phoneConnect(RequestData requestData) {
		BuildConnectionData buildConnectionData = new BuildConnectionData();

		String serviceId = DeviceId.generateFallbackId();
		WifiConnectionData wifiConnectionData = buildConnectionData.getServiceConnectionInfo(serviceId);
		Gson gson = new Gson();
		WifiConnectionData wifiConnectionData1 = gson.fromJson(requestData.getJson(),
				new TypeToken<WifiConnectionData>() {
				}.getType());

		CloseShowQrActivityEventMessage closeShowQrActivityEventMessage = new CloseShowQrActivityEventMessage();
		EventBusSendMsg.post(closeShowQrActivityEventMessage);

		ConnectionState.getInstance().setRemoteWifiConnectionData(wifiConnectionData1);
		ResponseData responseData = new ResponseData();
		responseData.createJson(gson.toJson(wifiConnectionData));
		return responseData;
	}

	/**
	 * Drops the HTTP connection through ConnectionManager before building the reply.
	 */
	private ResponseData disPhoneConnect(RequestData requestData) {
		Gson gson = new Gson();
		WifiConnectionData wifiConnectionData = gson.fromJson(requestData.getJson(),
				new TypeToken<WifiConnectionData>() {
				}.getType());

		ConnectionManager.getInstance().httpDisConnect();
		//只封装serviceId给到对方
		WifiConnectionData dataR = new WifiConnectionData();
		dataR.setServiceId(AppNetwork.getInstance().getServiceId());
		ResponseData responseData = new ResponseData();
		responseData.createJson(gson.toJson(dataR));
		return responseData;
	}

	/**
	 * Builds the ADB variant of this phone's data, with a fallback id as the token. Any exception
	 * while building becomes error text, and non-empty text selects a 500 reply through
	 * exceptionError instead of the data.
	 */
	private ResponseData adbConnect(RequestData requestData) {
		WifiConnectionData wifiConnectionData = null;
		String e = null;
		BuildConnectionData buildConnectionData = new BuildConnectionData();

		try {
			String token = DeviceId.generateFallbackId();
			wifiConnectionData = buildConnectionData.getAdbServiceConnectionInfo(token);
		} catch (Exception ec) {
			e = ec.getMessage() + "------:-----------" + ec.getStackTrace();
		}

		Gson gson = new Gson();
		ResponseData responseData = new ResponseData();
		if (!TextUtils.isEmpty(e)) {
			BuildErrorMessage.exceptionError(responseData, gson, e);
		} else {
			responseData.createJson(gson.toJson(wifiConnectionData));
		}

		return responseData;
	}
}
