/*
 * Enumerates dictionary categories, past medical history and oral habits, with integer codes 1 and
 * 2.
 */
package com.prinono.updentalpro.enums;

public enum DictionaryTypeEunm {

    Past_Medical_History(1,"过往病史"),Oral_Habits(2,"口腔习惯"),
    ;

    public Integer code;
    public String msg;

    DictionaryTypeEunm(Integer code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
