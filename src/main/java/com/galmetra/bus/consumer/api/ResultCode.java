package com.galmetra.bus.consumer.api;

/**
 * 请求状态码
 */

public class ResultCode {

    /**失败*/
    public static final int ERROR = -1;

    /**成功*/
    public static final int SUCCESS = 0;

}
