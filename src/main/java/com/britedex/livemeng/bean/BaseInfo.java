/*
 * Generic envelope that Gson fills from the server's status, msg and data fields; subclasses fix
 * the data type.
 */
package com.britedex.livemeng.bean;

/**
 * 服务器返回的统一格式
 */
public class BaseInfo<T> {
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
