/*
 * Looks up devices in a database reached through a Druid connection pool, which is built once at
 * class load from the db.properties classpath resource. Each lookup borrows a pooled connection
 * and closes it through try-with-resources.
 */
package com.ys.trgback.service;

import com.alibaba.druid.pool.DruidDataSourceFactory;
import com.ys.trgback.domain.Device;
import com.ys.trgback.exception.DeviceNotFoundException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceService {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceService.class);
    private static final DataSource DATA_SOURCE;

    static {
        Properties props = new Properties();
        try (InputStream in = DeviceService.class.getResourceAsStream("/db.properties")) {
            props.load(in);
            DATA_SOURCE = DruidDataSourceFactory.createDataSource(props);
        } catch (Exception e) {
            // A missing resource or bad pool settings make the class unusable, so every later use
            // of it fails as well.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Only the first matching row is used. If there is no row it throws DeviceNotFoundException,
     * and SQL errors propagate to the caller, unlike in auth.
     */
    public static Device findDeviceBySN(String sn) throws DeviceNotFoundException, SQLException {
        try (Connection conn = DATA_SOURCE.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT sn, conn_req_url, conn_req_user, conn_req_pass FROM device WHERE sn = ?")) {
            ps.setString(1, sn);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    throw new DeviceNotFoundException(sn);
                return new Device(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
            }
        }
    }

    public static boolean auth(String sn, String token) {
        try (Connection conn = DATA_SOURCE.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT token FROM device WHERE sn = ?")) {
            ps.setString(1, sn);
            try (ResultSet rs = ps.executeQuery()) {
                // True only if a row exists and its stored token equals the given one. A null
                // stored token gives false, and a null argument throws NullPointerException, which
                // is not caught here.
                return rs.next() && token.equals(rs.getString(1));
            }
        } catch (SQLException e) {
            // A database failure counts as a failed authentication.
            LOG.error("auth of {} failed", sn, e);
            return false;
        }
    }
}
