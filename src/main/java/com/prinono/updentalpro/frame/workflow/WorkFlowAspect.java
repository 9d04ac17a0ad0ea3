/*
 * Wraps each method annotated with EnableWorkFlow and turns its arguments into a WorkFlow record.
 * First it collects values tagged with WorkFlowParameter, from the method parameters and from the
 * fields of argument objects. Next it works out the record type and runs the method. Only if the
 * method returns normally does it write the record, adding company details that were placed in
 * WorkFlowContextHolder on this thread. The holder is cleared afterwards in every case.
 */
package com.prinono.updentalpro.frame.workflow;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.updentalpro.enums.FlowRecordTypeEnum;
import com.prinono.updentalpro.pojo.entity.WorkFlow;
import com.prinono.updentalpro.repository.WorkFlowRepository;
import com.prinono.updentalpro.service.WorkFlowService;
import com.prinono.updentalpro.util.DateUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class WorkFlowAspect {

    @Autowired
    private WorkFlowRepository workFlowRepository;

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private WorkFlowService workFlowService;


    @Around("@annotation(enableWorkFlow)")
    public Object aroundMethod(ProceedingJoinPoint joinPoint, EnableWorkFlow enableWorkFlow) throws Throwable {
        try {


            // 解析所有参数
            Map<String, Object> parameMap = new HashMap<String, Object>();
            Object[] args = joinPoint.getArgs();
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            Method method = methodSignature.getMethod();
            Parameter[] parameters = method.getParameters();

            // Parameters are scanned before fields, and putIfAbsent keeps the first value for each
            // key. Example: a parameter tagged orderId with value 5 and an argument field tagged
            // orderId with value 7 leave 5 in the map.
            for (int i = 0; i < parameters.length; i++) {
                Annotation[] declaredAnnotations = parameters[i].getDeclaredAnnotations();
                for (Annotation declaredAnnotation : declaredAnnotations) {
                    if (declaredAnnotation.annotationType().isAssignableFrom(WorkFlowParameter.class)) {
                        WorkFlowParameter parameter = (WorkFlowParameter) declaredAnnotation;
                        parameMap.putIfAbsent(parameter.value().name(), args[i]);
                    }
                }
            }
            for (Object arg : args) {
                if (arg == null) {
                    continue;
                }
                Class<?> argCla = arg.getClass();
                // Classes from the bootstrap loader, such as String or Integer, have a null class
                // loader and are skipped, so only the application's own objects are searched for
                // tagged fields.
                if (argCla.getClassLoader() != null) {
                    // 类里面的字段
                    List<Field> declaredFields = WorkFlowAspect.getAllFields(argCla);
                    for (Field declaredField : declaredFields) {
                        // Needed to read private fields, such as those in the DTOs.
                        declaredField.setAccessible(true);
                        Annotation[] declaredAnnotations = declaredField.getDeclaredAnnotations();
                        for (Annotation declaredAnnotation : declaredAnnotations) {
                            if (declaredAnnotation.annotationType().isAssignableFrom(WorkFlowParameter.class)) {
                                WorkFlowParameter parameter = (WorkFlowParameter) declaredAnnotation;
                                parameMap.putIfAbsent(parameter.value().name(), declaredField.get(arg));
                            }
                        }
                    }
                }

            }
            // The map is written out as JSON with fastjson and read back with Jackson, so its keys
            // must match WorkFlow's property names to be filled in.
            WorkFlow workFlow = objectMapper.readValue(JSON.toJSONString(parameMap), WorkFlow.class);

            // 默认取注解的类型，参数中带有软件类型时以软件类型为准
            int type = enableWorkFlow.type().code;

            // 软件类型
            Object softWareCode = parameMap.get(WorkFlowParameter.Parameter.softWareType.name());
            if (Objects.nonNull(softWareCode)) {
                // The value is cast to Integer, so a softWareType of another type throws
                // ClassCastException; a code with no matching type makes requireNonNull throw
                // NullPointerException.
                FlowRecordTypeEnum byKey = FlowRecordTypeEnum.getBySoftWareType((Integer) softWareCode);
                type = Objects.requireNonNull(byKey).code;
            }


            // 以下类型不记录流程，直接执行
            if (type == FlowRecordTypeEnum.DESIGN_CADCAM.code) {
                return joinPoint.proceed();

            }
            if (type == FlowRecordTypeEnum.OTHER.code) {
                return joinPoint.proceed();
            }
            if (type == FlowRecordTypeEnum.DESIGN_EXOCAD.code) {
                return joinPoint.proceed();
            }


            // The method runs before the record is built, so if it throws, nothing is saved or
            // passed to the service.
            Object o = joinPoint.proceed();
            workFlow.setType(type);
            // Read after proceed so that any entries put into the holder on this thread during the
            // call are included.
            Map<String, Object> stringObjectHashMap = WorkFlowContextHolder.get();
            if (ObjectUtil.isNotEmpty(stringObjectHashMap)) {
                workFlow.setReceiveCompanyId((Long) stringObjectHashMap.getOrDefault(WorkFlowContextHolder.WorkFlowKey.receiveCompanyId.getName(), null));
                workFlow.setReceiveCompanyName((String) stringObjectHashMap.getOrDefault(WorkFlowContextHolder.WorkFlowKey.receiveCompanyName.getName(), null));
            }

            if (enableWorkFlow.flow().getCode() == EnableWorkFlow.FlowEnum.full.getCode()) {
                workFlow.setStartTime(DateUtil.getNowTime());
                workFlow.setEndTime(DateUtil.getNowTime());
                workFlowRepository.save(workFlow);
            } else if (enableWorkFlow.flow().getCode() == EnableWorkFlow.FlowEnum.start.getCode()) {
                workFlowService.startSoftWare(workFlow.getOrderId(), FlowRecordTypeEnum.getByCode(workFlow.getType()));

            } else if (enableWorkFlow.flow().getCode() == EnableWorkFlow.FlowEnum.end.getCode()) {
                workFlowService.endSoftWare(workFlow.getOrderId(), FlowRecordTypeEnum.getByCode(workFlow.getType()));
            }
            return o;
        } finally {
            // Clears the thread-local map on every path, including the early returns and
            // exceptions, so entries do not carry over to later requests on a pooled thread.
            WorkFlowContextHolder.clear();
        }

    }


    /**
     * Gathers the declared fields of a class and each of its superclasses, stopping at the first
     * class loaded by the bootstrap loader, such as Object. A subclass's fields come first.
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        while (null != clazz.getClassLoader()) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }
        return fields;
    }
}
