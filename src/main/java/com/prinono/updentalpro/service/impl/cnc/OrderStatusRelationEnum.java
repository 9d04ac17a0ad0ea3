/*
 * Pairs each order stage with two status numbers, equal for the first eight stages. ORDER_FINISHED
 * pairs 9 with 11, the values OrderRepositoryImpl translates between.
 */
package com.prinono.updentalpro.service.impl.cnc;

public enum OrderStatusRelationEnum {

    WAIT_SCAN_MODEL(1,1),
    IN_SCAN_MODEL(2,2),
    WAIT_DESIGN(3,3),
    IN_DESIGN(4,4),
    WAIT_PROCESSING(5,5),
    IN_PROCESSING(6,6),
    WAIT_MILLING(7,7),
    IN_MILLING(8,8),
    ORDER_FINISHED(9,11)
    ;

    public int orderDtoStatus;

    public int OrderStatus;

    OrderStatusRelationEnum(int orderDtoStatus, int orderStatus) {
        this.orderDtoStatus = orderDtoStatus;
        OrderStatus = orderStatus;
    }
}
