CREATE TABLE IF NOT EXISTS device (
    sn VARCHAR(64) NOT NULL PRIMARY KEY,
    token VARCHAR(128) NOT NULL,
    conn_req_url VARCHAR(255),
    conn_req_user VARCHAR(64),
    conn_req_pass VARCHAR(64)
);
