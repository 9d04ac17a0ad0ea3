/*
 * Carries a fixture's blank ID, its specification text and a free-form fastjson configuration
 * object for a CAD/CAM design response. All three fields feed equals and hashCode, and toString
 * prints them.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.alibaba.fastjson.JSONObject;

//CAD/CAM设计时的治具
public class JigForCadCamRes {
    //坯料ID
    private Long embryopieceId;
    //规格型号
    private String specification;
    //配置信息
    private JSONObject configJson;

    public Long getEmbryopieceId() {
        return embryopieceId;
    }

    public String getSpecification() {
        return specification;
    }

    public JSONObject getConfigJson() {
        return configJson;
    }

    public void setEmbryopieceId(Long embryopieceId) {
        this.embryopieceId = embryopieceId;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public void setConfigJson(JSONObject configJson) {
        this.configJson = configJson;
    }

    /**
     * Two jigs are equal only when the blank ID, the specification and the configuration each
     * match or are both null. The Long ID is compared with equals rather than ==, so two separate
     * boxes holding the same number still match. The configuration check relies on JSONObject's
     * own equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof JigForCadCamRes)) return false;
        final JigForCadCamRes other = (JigForCadCamRes) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$embryopieceId = this.getEmbryopieceId();
        final Object other$embryopieceId = other.getEmbryopieceId();
        if (this$embryopieceId == null ? other$embryopieceId != null : !this$embryopieceId.equals(other$embryopieceId))
            return false;
        final Object this$specification = this.getSpecification();
        final Object other$specification = other.getSpecification();
        if (this$specification == null ? other$specification != null : !this$specification.equals(other$specification))
            return false;
        final Object this$configJson = this.getConfigJson();
        final Object other$configJson = other.getConfigJson();
        if (this$configJson == null ? other$configJson != null : !this$configJson.equals(other$configJson))
            return false;
        return true;
    }

    /**
     * Accepts any JigForCadCamRes as comparable, so equality is not limited to the exact class.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof JigForCadCamRes;
    }

    /**
     * Uses the same field order as equals, with a multiplier of 59 and 43 for null. When all three
     * fields are null: 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061, then 6061 * 59 + 43 = 357642.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $embryopieceId = this.getEmbryopieceId();
        result = result * PRIME + ($embryopieceId == null ? 43 : $embryopieceId.hashCode());
        final Object $specification = this.getSpecification();
        result = result * PRIME + ($specification == null ? 43 : $specification.hashCode());
        final Object $configJson = this.getConfigJson();
        result = result * PRIME + ($configJson == null ? 43 : $configJson.hashCode());
        return result;
    }

    /**
     * configJson is rendered through JSONObject.toString, so the whole configuration appears
     * inline as JSON text.
     */
    public String toString() {
        return "JigForCadCamRes(embryopieceId=" + this.getEmbryopieceId() + ", specification=" + this.getSpecification() + ", configJson=" + this.getConfigJson() + ")";
    }
}
