/*
 * Lombok data holder for a CAM start request: ids, strategy, paths, silo code and the
 * StartCamModel entries that pair a model id with its file path.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.frame.workflow.WorkFlowParameter;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
public class UpCamJsonReq {

    private Long camId;
    private Long blankId;
    @WorkFlowParameter(WorkFlowParameter.Parameter.orderId)
    private Long orderId;
    private Long equipmentId;
    private String strategy;
    private List<StartCamModel> models;
    /**
     * Starts at 0 if never set. The other wrapper fields start null.
     */
    private Integer startupType = 0;
    private Integer startVersion;
    private String rootPath;
    private String softPath;
    private Integer siloCode;

    /**
     * With chained accessors, setters return the model, so new
     * StartCamModel().setModelId(1L).setModelPath(p) builds an entry in one expression.
     */
    @Data
    @Accessors(chain = true)
    public static class StartCamModel {
        private Long modelId;
        private String modelPath;
    }
}
