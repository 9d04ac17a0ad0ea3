/*
 * Base for the per-software app services, which share one static registry. Each subclass instance
 * adds itself in the constructor under its software code, and operate returns the service
 * registered for a given code. Every folder path is built as root, patient folder, then the
 * software's local name, joined with backslashes. The source, temp and output folders are
 * subfolders of that path.
 */
package com.prinono.updentalpro.service.impl.app;

import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.workflow.EnableWorkFlow;
import com.prinono.updentalpro.pojo.dto.callback.BaseCallBack;
import com.prinono.updentalpro.service.AppService;
import com.prinono.updentalpro.service.OrderService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;

public abstract class BaseAbstractAppService implements AppService {

    private static final Logger log = LoggerFactory.getLogger(BaseAbstractAppService.class);
    /**
     * Static, so it is shared by every subclass. It is filled only by constructors and read by
     * operate.
     */
    private static final Map<Integer, AppService> APP_SERVICE_MAP               = new HashMap<>();

    protected final static String                 UP_SOURCE_FILE                = "UP_SourceFile";
    protected final static String                 UP_OUTPUT_FILE                = "UP_OutputFile";
    protected final static String                 UP_TEMP                       = "UP_Temp";
    protected static final String                 SEPARATOR                     = "\\";
    protected static final String                 PATHLOCATOR_JSON              = "PathLocator.json";
    protected static final String                 UPDental                      = "UPDental.json";
    protected static final String                 UPLINK_JSON                   = "UPLink.json";

    @Autowired
    private OrderService orderService;

    public BaseAbstractAppService() {
        // type() runs here before the subclass's fields are set, so an override must return a
        // constant, as every shown override does. A second instance with a code already registered
        // aborts construction.
        if (Objects.nonNull(APP_SERVICE_MAP.get(type().getCode()))) {
            throw new RuntimeException("SoftWareType重复:"+type().getCode());
        }
        APP_SERVICE_MAP.put(type().getCode(), this);
    }

    @Override
    public AppService operate(Integer softWareType) {
        AppService appService;
        // A code with no registered service comes back null, which isEmpty treats as empty, so the
        // lookup fails with a business error.
        if (ObjectUtils.isEmpty(appService = APP_SERVICE_MAP.get(softWareType))) {
            throw new BusinessRuntimeException("unknown softWareType");
        }

        return appService;
    }

    @Override
    public String sourceAbsolutePath(Long orderId , String rootPath){
        return absolutePath(orderId, rootPath) + UP_SOURCE_FILE + SEPARATOR;
    }

    @Override
    public String tempAbsolutePath(Long orderId, String rootPath) {
        return absolutePath(orderId, rootPath) + UP_TEMP + SEPARATOR;
    }

    @Override
    public final String outputAbsolutePath(Long orderId , String rootPath) {
        return absolutePath(orderId, rootPath) + UP_OUTPUT_FILE + SEPARATOR;
    }

    @Override
    public final String absolutePath(Long orderId, String rootPath) {
        // Example: root "D:\data", patient folder "P" and local name "L" give "D:\data\P\L\". The
        // subfolder methods append to this, e.g. "UP_SourceFile\".
        return rootPath + SEPARATOR + orderService.patientLocalName(orderId) + SEPARATOR + type().getLocalName() + SEPARATOR;
    }

    @Override
    @EnableWorkFlow(flow = EnableWorkFlow.FlowEnum.full)
    public List<Long> saveResultFile(BaseCallBack finish) {
        return null;
    }

    /**
     * Must not depend on instance fields, because the constructor calls it.
     */
    protected abstract SoftWare type();

}
