/*
 * Writes a string as the response body of a UTF-8 JSON reply.
 */
package com.ys.util;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class HttpMessageReply {

    public static void JSON(HttpServletResponse resp, String msg) throws IOException {
        // The encoding must be set before getWriter is called, because the writer's charset is
        // fixed then.
        resp.setCharacterEncoding("UTF-8");
        resp.setContentType("application/json");
        resp.getWriter().write(msg);
    }
}
