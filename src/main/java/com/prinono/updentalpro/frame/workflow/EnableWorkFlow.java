/*
 * Marks a method whose calls the workflow aspect records; type is the record type used unless a
 * softWareType argument overrides it, and flow chooses how the record is written.
 */
package com.prinono.updentalpro.frame.workflow;

import com.prinono.updentalpro.enums.FlowRecordTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableWorkFlow {

    FlowRecordTypeEnum type() default FlowRecordTypeEnum.SCAN_FILE;
    FlowEnum flow();


    enum FlowEnum {
        /**
         * The aspect compares these codes: full saves one record with start and end both set to
         * now, while start and end pass the order to the workflow service.
         */
        full(0,"完整流程,开始和结束时间都要"),
        start(1,"仅开始"),
        end(2,"结束");

        private final int code;

        private final String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }


        FlowEnum(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }


    @interface Parameter {
        String parameter();

    }

}
