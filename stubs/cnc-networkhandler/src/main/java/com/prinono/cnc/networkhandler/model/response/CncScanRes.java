// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.response;

import com.prinono.cnc.networkhandler.model.dto.CncScanEquipmentDto;

import java.util.List;

import lombok.Data;

/**
 * 扫描应答
 */
@Data
public class CncScanRes {

    /**
     * 应答方地址
     */
    private String ip;

    private int port;

    private CncInfo cnc;

    @Data
    public static class CncInfo {

        /**
         * 加工机主机名
         */
        private String id;

        /**
         * 当前连接的服务名, 空为未连接
         */
        private String rid;

        /**
         * 上次连接的服务id
         */
        private String frontId;

        private String cncMark;

        private String type;

        private String ver;

        private List<CncScanEquipmentDto> equipments;
    }
}
