// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.handler;

import com.prinono.cnc.networkhandler.model.request.CncReq;
import com.prinono.cnc.networkhandler.model.request.EquipmentLogReq;
import com.prinono.cnc.networkhandler.model.request.FaultReq;
import com.prinono.cnc.networkhandler.model.request.NcDownloadStatusReq;
import com.prinono.cnc.networkhandler.model.request.ProcessingInformationReq;
import com.prinono.cnc.networkhandler.model.request.RunningStatusReq;
import com.prinono.cnc.networkhandler.model.request.SaveEquipmentInfoReq;

import java.util.List;

/**
 * 加工机上报的设备消息
 */
public interface EquipmentHandler {

    Boolean saveEquipmentInfo(List<SaveEquipmentInfoReq> list);

    Boolean runningTimeTotal(CncReq req);

    Boolean runningStatus(RunningStatusReq req);

    Boolean processingInformation(ProcessingInformationReq req);

    Boolean currentStatus(CncReq req);

    Boolean cncOffLine(CncReq req);

    Boolean callback(CncReq req);

    Boolean ncDownloadStatus(NcDownloadStatusReq req);

    Boolean equipmentOffLine(CncReq req);

    Boolean cncUpgradeSuccess(CncReq req);

    Boolean fault(FaultReq req);

    Boolean maintain(EquipmentLogReq req);
}
