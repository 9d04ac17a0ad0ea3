/*
 * Copies every old order into the new order table in a single batch, but only while that new table
 * is empty. For each old order it takes the patient data from the old patient table when one
 * matches. Otherwise it creates and saves a new patient from the order's own fields. Each old
 * order is updated with its proOrderId inside the loop, and the new orders are saved together at
 * the end. The proOrderId written here is what the model sync methods look up before converting
 * any row.
 */
package com.prinono.updentalpro.dataSync.impl;

import com.prinono.updentalpro.dataSync.entity.Order;
import com.prinono.updentalpro.dataSync.entity.Patient;
import com.prinono.updentalpro.dataSync.repository.ModelRepository;
import com.prinono.updentalpro.dataSync.repository.OrderRepository;
import com.prinono.updentalpro.dataSync.service.OrderSyncService;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Service
public class OrderSyncServiceImpl implements OrderSyncService {

    private static final Logger log = LoggerFactory.getLogger(OrderSyncServiceImpl.class);

    @Autowired
    private OrderRepository oldOrderRepository;

    @Autowired
    private com.prinono.updentalpro.repository.OrderRepository orderRepository;

    @Autowired
    private PatientRepository patientRepository;

    @Autowired
    private com.prinono.updentalpro.dataSync.repository.PatientRepository oldPatientRepository;

    @Autowired
    private ModelRepository modelRepository;

    @Override
    public Boolean orderSync() {
        List<Order> allOldOrders = oldOrderRepository.getAll();
        // The count check makes this a one-shot migration: once the new table holds any row, even
        // a partial one, nothing is copied again.
        if (CollectionUtils.isEmpty(allOldOrders) || orderRepository.count() > 0L) {
            log.info("[Order]表同步完成");
            return true;
        }
        log.info("[Order]表同步开始");

        ArrayList<com.prinono.updentalpro.pojo.entity.Order> newOrderList = new ArrayList<>();
        // Collectors.toMap throws IllegalStateException if two old patients share an id; the map
        // lets each order find its patient without a query per row.
        Map<Long, Patient> patientMap = oldPatientRepository.list().stream().collect(Collectors.toMap(Patient::getId, e -> e));
        Map<Long, String> previewMap = modelRepository.getPreviewMap();
        for (Order oldOrder : allOldOrders) {
            Patient patient = patientMap.get(oldOrder.getPatientId());
            com.prinono.updentalpro.pojo.entity.Order order = new com.prinono.updentalpro.pojo.entity.Order();
            // A patient with no match is created per order, so two orders pointing at the same
            // missing patient id each get a separate new patient.
            if (ObjectUtils.isEmpty(patientMap.get(oldOrder.getPatientId()))) {
                com.prinono.updentalpro.pojo.entity.Patient newPatient = new com.prinono.updentalpro.pojo.entity.Patient();
                newPatient.setLastOrderTime(ObjectUtils.isEmpty(oldOrder.getGmtCreate()) ? null : oldOrder.getGmtCreate().longValue());
                newPatient.setIsExist(true);
                newPatient.setModifyTime(DateUtil.getNowTime());
                newPatient.setCreateTime(DateUtil.getNowTime());
                // The name falls back to "unknownPatient" when the order's virtual patient name is
                // null or empty.
                newPatient.setName(StringUtils.isEmpty(oldOrder.getVirtuallyPatientName()) ? "unknownPatient" : oldOrder.getVirtuallyPatientName());
                newPatient.setMedicalNumber(oldOrder.getMidicalNumber());
                patientRepository.save(newPatient);
                order.setPatientId(newPatient.getId());
                order.setPatientName(newPatient.getName());
            } else {
                order.setSchemeDescription(patient.getSchemeDescription());
                order.setPatientLawsuit(patient.getPatientLawsuit());
                // The item list decides orthoItem: "1,2" (two entries) gives 3, a lone "1" gives
                // 1, a lone "2" gives 2, and anything else leaves orthoItem unset.
                if (!ObjectUtils.isEmpty(patient.getOrthodonticsItem()) && !StringUtils.isEmpty(patient.getOrthodonticsItem().trim())) {
                    String[] split = patient.getOrthodonticsItem().split(",");
                    if (split.length == 2) {
                        order.setOrthoItem(3);
                    }
                    if (split.length == 1){
                        if ("1".equals(split[0])) {
                            order.setOrthoItem(1);
                        }else if ("2".equals(split[0])){
                            order.setOrthoItem(2);
                        }
                    }
                }
                order.setPatientId(patient.getId());
                order.setPatientName(patient.getName());
            }
            // The new order keeps the old id, so proOrderId equals the old order's id and the
            // preview lookup below can use it as its key.
            order.setId(oldOrder.getId());
            order.setType(oldOrder.getTradeType());
            order.setStatus(oldOrder.getTradeStatus());
            order.setRemark(oldOrder.getLabMemo());
            order.setPublicOrderId(oldOrder.getChairOrderId());
            order.setDoctorId(oldOrder.getDoctorId());
            order.setDoctorName(oldOrder.getDoctorName());
            order.setMidicalNumber(oldOrder.getMidicalNumber());
            order.setIntraoralCpuId(oldOrder.getCpuId());
            order.setIfGenre(oldOrder.getIfGenre());
            order.setStartVersion(oldOrder.getStartVersion());
            order.setCadSoftware(oldOrder.getCadSoftware());
            // Both flags are true only when the old value is exactly 1; null or any other number
            // gives false.
            order.setExpatriateFlag(!ObjectUtils.isEmpty(oldOrder.getExpatriateFlag()) && 1 == oldOrder.getExpatriateFlag());
            order.setSendFactoryFlag(!ObjectUtils.isEmpty(oldOrder.getSendFactoryFlag()) && 1 == oldOrder.getSendFactoryFlag());
            order.setIsExist(!ObjectUtils.isEmpty(oldOrder.getIsDeleted()) && 1 == oldOrder.getIsDeleted());
            order.setModifyTime(oldOrder.getGmtModified());
            order.setCreateTime(oldOrder.getGmtCreate());
            order.setHasChanged(oldOrder.getIsChangeInfo());
            order.setPreview(previewMap.get(order.getId()));
            order.setPreScanItem(oldOrder.getPreScanItem());
            order.setHost(oldOrder.getHost());
            newOrderList.add(order);
            // Each old row is marked in the loop, before the batch insert at the end runs.
            oldOrder.setProOrderId(order.getId());
            oldOrderRepository.updateById(oldOrder);
        }

        // All new orders are inserted in one saveBatch call after the loop, while new patients
        // were saved one by one inside it.
        orderRepository.saveBatch(newOrderList);
        log.info("[Order]表同步完成");

        return true;
    }
}
