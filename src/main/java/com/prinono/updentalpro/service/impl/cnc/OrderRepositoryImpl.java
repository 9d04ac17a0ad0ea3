/*
 * Translates orders between the local Order entity and the CNC module's OrderDto. The interface
 * method here is batch update: each DTO is converted to an Order, and the list goes to the local
 * repository to update by id. A reverse converter fills DTO fields that have no local counterpart
 * with fixed defaults.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.OrderRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.OrderDto;
import com.prinono.updentalpro.pojo.entity.Order;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class OrderRepositoryImpl implements OrderRepository {

    @Autowired
    private com.prinono.updentalpro.repository.OrderRepository orderRepository;

    private OrderDto OrderConvertOrderDto(Order order) {
        if (ObjectUtils.isEmpty(order)) return null;
        OrderDto orderDto = new OrderDto();
        orderDto.setId(order.getId());
        orderDto.setDoctorName(order.getDoctorName());
        orderDto.setPatientName(order.getPatientName());
        orderDto.setLabTradeinfoNum("");
        orderDto.setMidicalNumber(order.getMidicalNumber());
        orderDto.setLabMemo(order.getRemark());
        orderDto.setTradeType(order.getType());
        orderDto.setTradeStatus(order.getStatus());
        orderDto.setChairOrderStatus("");
        orderDto.setLastReturnNode(0);
        orderDto.setToothItem(order.getIfGenre());
        // Creation time is narrowed to int. toIntExact throws ArithmeticException when the value
        // does not fit.
        orderDto.setGmtCreate(Math.toIntExact(order.getCreateTime()));
        orderDto.setCreateStaffName("");
        // isDeleted is the inverse of isExist, so an existing order reports that it is not
        // deleted.
        orderDto.setIsDeleted(!order.getIsExist());
        orderDto.setIfGenre(order.getIfGenre());
        orderDto.setIsReturn(false);
        return orderDto;
    }

    @Override
    public void updateBatchByIds(List<OrderDto> orders) {
        // Null or empty input returns before any conversion or repository call.
        if (CollectionUtils.isEmpty(orders)) return;
        orderRepository.updateBatchByIds(orders.stream().map(this::OrderDtoConvertOrder).collect(Collectors.toList()));
    }

    private Order OrderDtoConvertOrder(OrderDto orderDto) {
        if (ObjectUtils.isEmpty(orderDto)) return null;
        Order order = new Order();
        order.setId(orderDto.getId());
        order.setDoctorName(orderDto.getDoctorName());
        order.setPatientName(orderDto.getPatientName());
        order.setMidicalNumber(orderDto.getMidicalNumber());
        order.setRemark(orderDto.getLabMemo());
        order.setType(orderDto.getTradeType());

        // trade status 11 (finished) maps to order status 9
        if (orderDto.getTradeStatus() == 11){
            order.setStatus(9);
        } else order.setStatus(orderDto.getTradeStatus());

        order.setOrthoItem(orderDto.getToothItem());
        // A null gmtCreate stays null. Otherwise the int widens to a Long, so 1000 becomes 1000L.
        order.setCreateTime(null != orderDto.getGmtCreate() ? Long.valueOf(orderDto.getGmtCreate()) : null);
        order.setIfGenre(orderDto.getIfGenre());
        return order;
    }

}
