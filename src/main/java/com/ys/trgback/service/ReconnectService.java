/*
 * Sends a connection request to a device through a connector built from the device's stored URL
 * and credentials, and reports whether the device accepted it.
 */
package com.ys.trgback.service;

import com.ys.trgback.cpe.DummyCpeConnector;
import com.ys.trgback.domain.Device;
import com.ys.trgback.exception.ReconnectException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconnectService {

    private static final Logger LOG = LoggerFactory.getLogger(ReconnectService.class);

    public static boolean connect(Device device) throws ReconnectException {
        DummyCpeConnector connector = new DummyCpeConnector(device.getConnReqUrl(), device.getConnReqUser(), device.getConnReqPass());
        try {
            int status = connector.requestConnection();
            // Any 2xx status counts as accepted, so 204 gives true and 401 gives false.
            return status >= 200 && status < 300;
        } catch (IOException e) {
            LOG.warn("connection request to {} failed", device.getSn(), e);
            // An I/O failure is thrown rather than returned as false, which lets callers tell an
            // unreachable device from a refusal.
            throw new ReconnectException(e);
        }
    }
}
