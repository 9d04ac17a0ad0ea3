/*
 * Lombok holder that is built through a generated builder; @Data also adds setters.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class MachineBindCustomerIdReq {
    private Long customerCompanyId;
    private Long machineNum;
}
