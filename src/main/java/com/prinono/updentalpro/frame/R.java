package com.prinono.updentalpro.frame;

import com.prinono.updentalpro.enums.StateCodeEnum;

import lombok.Data;

/**
 * 统一响应体
 */
@Data
public class R<T> {

    private int code;

    private String msg;

    private T data;

    /**
     * 分页查询时的总条数
     */
    private Long total;

    public static <T> R<T> success() {
        return success(null);
    }

    public static <T> R<T> success(T data) {
        return of(StateCodeEnum.SUCCESS.code, StateCodeEnum.SUCCESS.msg, data);
    }

    public static <T> R<T> success(T data, Long total) {
        R<T> r = success(data);
        r.setTotal(total);
        return r;
    }

    public static <T> R<T> fail(int code, String msg, T data) {
        return of(code, msg, data);
    }

    private static <T> R<T> of(int code, String msg, T data) {
        R<T> r = new R<>();
        r.setCode(code);
        r.setMsg(msg);
        r.setData(data);
        return r;
    }
}
