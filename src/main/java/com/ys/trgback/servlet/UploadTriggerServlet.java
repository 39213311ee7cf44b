/*
 * Handles trigger requests on /upload_trigger for both GET and POST. It checks the sn and token
 * parameters, looks the device up, checks the token, and then asks for a reconnection to that
 * device. Each check that fails writes a JSON failure with its own error code and stops, so each
 * request gets one JSON reply.
 */
package com.ys.trgback.servlet;

import com.alibaba.druid.util.StringUtils;
import com.ys.trgback.ErrorCode;
import com.ys.trgback.domain.Device;
import com.ys.trgback.exception.DeviceNotFoundException;
import com.ys.trgback.exception.ReconnectException;
import com.ys.trgback.service.DeviceService;
import com.ys.trgback.service.ReconnectService;
import com.ys.util.HttpMessageReply;
import com.ys.util.JsonMessageBuilder;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(name = "UploadTriggerServlet", urlPatterns = {"/upload_trigger"})
public class UploadTriggerServlet extends HttpServlet {

    final private static Logger LOG = LoggerFactory.getLogger(UploadTriggerServlet.class);
    // Parameter names, read from the query string or the form body.
    final private static String ATTR_DEVICE_SN = "sn";
    final private static String ATTR_TYPE = "type";
    final private static String ATTR_TOKEN = "token";

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        process(req, resp);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        process(req, resp);
    }

    private void process(HttpServletRequest req, HttpServletResponse resp) throws IOException {

        String type = req.getParameter(ATTR_TYPE);
        String sn = req.getParameter(ATTR_DEVICE_SN);
        String token = req.getParameter(ATTR_TOKEN);

        // Logged before validation, so sn may be null here.
        LOG.debug("device sn: {}", sn);

        // A missing or empty sn or token is rejected before any database access.
        if(StringUtils.isEmpty(sn) || StringUtils.isEmpty(token)) {
            String msg = JsonMessageBuilder.failure(ErrorCode.ARGS_ILLEGAL.getCode(), ErrorCode.ARGS_ILLEGAL.getDesc());
            HttpMessageReply.JSON(resp, msg);
            LOG.warn("arguments is empty. sn: {}", sn);
            return;
        }

        Device device;
        try {

            // The lookup runs before the token check, so an unknown sn reports DEVICE_NOT_FOUND
            // whatever the token is.
            device = DeviceService.findDeviceBySN(sn);

        } catch (DeviceNotFoundException e) {
            String msg = JsonMessageBuilder.failure(ErrorCode.DEVICE_NOT_FOUND.getCode(), ErrorCode.DEVICE_NOT_FOUND.getDesc());
            HttpMessageReply.JSON(resp, msg);
            return;
        } catch (SQLException e) {
            // Database errors are logged with their stack trace and reported as DB_ERROR, separate
            // from an unknown device.
            LOG.error("{} lookup failed", sn, e);
            String msg = JsonMessageBuilder.failure(ErrorCode.DB_ERROR.getCode(), ErrorCode.DB_ERROR.getDesc());
            HttpMessageReply.JSON(resp, msg);
            return;
        }

        // auth receives the sn and token, not the device that was found.
        boolean isAuth = DeviceService.auth(sn, token);

        if(!isAuth){
            String msg = JsonMessageBuilder.failure(ErrorCode.AUTH_FAILED.getCode(), ErrorCode.AUTH_FAILED.getDesc());
            LOG.error("{} did not pass auth", sn);
            HttpMessageReply.JSON(resp, msg);
            return;
        }

        boolean isSuccess = false;
        try {

            isSuccess = ReconnectService.connect(device);

        } catch (ReconnectException e) {
            // A ReconnectException is handled like a false result, and both lead to
            // TRIGGER_CONNECT_FAILED.
            isSuccess = false;
        }

        if(isSuccess == false){
            String msg = JsonMessageBuilder.failure(ErrorCode.TRIGGER_CONNECT_FAILED.getCode(), ErrorCode.TRIGGER_CONNECT_FAILED.getDesc());
            HttpMessageReply.JSON(resp, msg);
        }else{
            String responseMsg = JsonMessageBuilder.success();
            HttpMessageReply.JSON(resp, responseMsg);
        }

        // Reached only after authentication, and it logs the outcome for both the success and the
        // failure reply.
        LOG.info("trigger back upload {} {}", sn, isSuccess);
    }


}
