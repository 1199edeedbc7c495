package com.privavo.doctor.ui.net;

import java.util.Map;

/**
 * Result of a server request: code 200 means success, msg is the server's message and data the
 * values read from the answer (null on failure).
 */
public interface OnResult {
    /**
     * Called once per request. Failures also arrive here, always with null data.
     */
    void onResult(int code, String msg, Map<String, Object> data);
}
