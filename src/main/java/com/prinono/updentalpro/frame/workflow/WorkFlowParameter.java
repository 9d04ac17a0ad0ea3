/*
 * Marks method parameters or fields whose values the workflow aspect collects. The chosen
 * constant's name() becomes the map key, which is then read as a WorkFlow property, so constant
 * names must match those properties; softWareType can also change the record type.
 */
package com.prinono.updentalpro.frame.workflow;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface WorkFlowParameter {
    Parameter value();

    enum Parameter {
        orderId("orderId"),receiveCompanyId("receiveCompanyId"),receiveCompanyName("receiveCompanyName"),cause("cause"),returnProcess("returnProcess"),softWareType("softWareType"),email("email")
        ;

        private String name;

        Parameter(String name) {
            this.name = name;
        }


    }

}
