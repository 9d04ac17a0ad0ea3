package com.prinono.updentalpro.frame;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 分页结果
 */
@Data
@AllArgsConstructor
public class PageResult<T> {

    private long total;

    private List<T> records;

    public static <T> PageResult<T> of() {
        return new PageResult<>(0L, new ArrayList<>());
    }

    public static <T> PageResult<T> of(List<T> records, long total) {
        return new PageResult<>(total, records);
    }
}
