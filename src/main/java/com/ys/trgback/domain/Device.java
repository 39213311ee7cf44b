/*
 * Holds a device's serial number and the URL, user name and password used to send it a connection
 * request. All fields are set once in the constructor and are only read afterwards.
 */
package com.ys.trgback.domain;

public class Device {

    private String sn;
    private String connReqUrl;
    private String connReqUser;
    private String connReqPass;

    public Device(String sn, String connReqUrl, String connReqUser, String connReqPass) {
        this.sn = sn;
        this.connReqUrl = connReqUrl;
        this.connReqUser = connReqUser;
        this.connReqPass = connReqPass;
    }

    public String getSn() {
        return sn;
    }

    public String getConnReqUrl() {
        return connReqUrl;
    }

    public String getConnReqUser() {
        return connReqUser;
    }

    public String getConnReqPass() {
        return connReqPass;
    }
}
