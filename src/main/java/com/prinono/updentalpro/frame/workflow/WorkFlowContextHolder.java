/*
 * Keeps a per-thread map of workflow values keyed by WorkFlowKey names. Callers put values on a
 * thread and the workflow aspect reads them on that same thread and then clears them. Values
 * placed on any other thread are not visible here.
 */
package com.prinono.updentalpro.frame.workflow;

import java.util.HashMap;
import java.util.Map;

public class WorkFlowContextHolder {

    private static final ThreadLocal<Map<String,Object>> CONTEXT_HOLDER = new ThreadLocal<>();


    public static void put(WorkFlowKey workFlowKey,Object o) {
        Map<String,Object> workFlowMap= CONTEXT_HOLDER.get();
        // The map is created on the first put for a thread. Until then, get returns null.
        if (workFlowMap == null) {
            workFlowMap = new HashMap<>();
        }
        workFlowMap.put(workFlowKey.name,o);
        CONTEXT_HOLDER.set(workFlowMap);
    }

    public static Map<String, Object>  get() {
        return CONTEXT_HOLDER.get();
    }

    public static void clear() {
        CONTEXT_HOLDER.remove();
    }

    public enum WorkFlowKey {
        receiveCompanyId("receiveCompanyId"),receiveCompanyName("receiveCompanyName");

        private String name;

        WorkFlowKey(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        WorkFlowKey() {
        }
    }



}
