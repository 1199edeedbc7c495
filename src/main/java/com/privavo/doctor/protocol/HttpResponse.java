/*
 * Generic response envelope: a status code, a message exposed as the error text, and a typed
 * payload.
 */
package com.privavo.doctor.protocol;

public class HttpResponse<T> {

    public static final int REQUEST_SUCCESS_CODE = 200;

    private int code;
    private String msg;
    private T data;

    public String getError() {
        return msg;
    }

    public T getResponseData(){
        return data;
    }


    /**
     * Only code 200 counts as success. Any other value fails, including the int default 0.
     */
    public boolean isSuccess(){
        return code == REQUEST_SUCCESS_CODE;
    }

    public int getCode(){
        return code;
    }
}
