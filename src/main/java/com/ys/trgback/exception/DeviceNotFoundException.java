/*
 * Checked exception for a serial number that has no device row.
 */
package com.ys.trgback.exception;

public class DeviceNotFoundException extends Exception {

    public DeviceNotFoundException(String sn) {
        super("device not found: " + sn);
    }
}
