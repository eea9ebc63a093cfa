/*
 * Returns a device service id that is persisted on first use, so later calls return the stored
 * value rather than a freshly computed one. getServiceId reads the ServiceIdKey row through
 * DatabaseGateway. When there is no row or its value is empty, it stores the current DeviceId and
 * returns it. Otherwise it returns the stored value unchanged.
 */
package com.zenrivio.anydroid.model.connection;

import android.text.TextUtils;

import app.transfer.db.DatabaseGateway;
import database.ServiceIdKey;

import dao.DaoSupport;

import app.util2.DeviceId;

public class ServiceId {
    public ServiceId() {
    }

    public String getServiceId() {
        String tmpId = DeviceId.getDeviceId();
        // DeviceId is computed above even when a stored value exists; it is only used on the store
        // path.
        DaoSupport daoSupport = DatabaseGateway.getInstance().queryOne(new ServiceIdKey(), null, null);

        if (null == daoSupport || TextUtils.isEmpty(daoSupport.getValue())) {
            if (null == daoSupport) {
                daoSupport = new DaoSupport();
            }
            daoSupport.setValue(tmpId);
            DatabaseGateway.getInstance().insert(new ServiceIdKey(),daoSupport);
            return tmpId;
        } else {
            return daoSupport.getValue();
        }
    }
}
