/*
 * Describes one blank piece: its material, brand and color with display names, specification,
 * scale, batch, alias and type. equals and hashCode rest on seven of these fields only, so records
 * sharing material, color, specification, scale and batch match even with different ids.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import com.prinono.updentalpro.frame.international.annotation.LanguageConvert;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)

@ToString
public class EmbryopieceDto {
    private Long id;

    private String image;

    private Long materialId;

    @LanguageConvert(value = "SysMaterial", linkFrom = "materialId")
    private String materialName;

    private Long brandId;

    @LanguageConvert("FinishMaterial")
    private String brandName;

    private Long colorId;

    private String colorName;

    private ColorResponse colorInfo;

    private String specification;

    private String enlargeScale;

    private String batch;

    private String alias;

    private Integer type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        EmbryopieceDto that = (EmbryopieceDto) o;

        // Each check counts two nulls as a match and a null against a value as a mismatch.
        if (getMaterialId() != null ? !getMaterialId().equals(that.getMaterialId()) : that.getMaterialId() != null)
            return false;
        if (getMaterialName() != null ? !getMaterialName().equals(that.getMaterialName()) : that.getMaterialName() != null)
            return false;
        if (getColorId() != null ? !getColorId().equals(that.getColorId()) : that.getColorId() != null) return false;
        if (getColorName() != null ? !getColorName().equals(that.getColorName()) : that.getColorName() != null)
            return false;
        if (getSpecification() != null ? !getSpecification().equals(that.getSpecification()) : that.getSpecification() != null)
            return false;
        if (getEnlargeScale() != null ? !getEnlargeScale().equals(that.getEnlargeScale()) : that.getEnlargeScale() != null)
            return false;
        return getBatch() != null ? getBatch().equals(that.getBatch()) : that.getBatch() == null;
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields as equals with the 31 multiplier, null giving 0; a field
        // added to or dropped from equals must change here too, or equal objects could hash apart.
        int result = getMaterialId() != null ? getMaterialId().hashCode() : 0;
        result = 31 * result + (getMaterialName() != null ? getMaterialName().hashCode() : 0);
        result = 31 * result + (getColorId() != null ? getColorId().hashCode() : 0);
        result = 31 * result + (getColorName() != null ? getColorName().hashCode() : 0);
        result = 31 * result + (getSpecification() != null ? getSpecification().hashCode() : 0);
        result = 31 * result + (getEnlargeScale() != null ? getEnlargeScale().hashCode() : 0);
        result = 31 * result + (getBatch() != null ? getBatch().hashCode() : 0);
        return result;
    }
}
