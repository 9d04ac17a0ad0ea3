/*
 * Coping style values layered on StyleEntity: band start, end and offset, plus height, thickness
 * and interface distance to margin. Its equals and hashCode use only these six fields, not those
 * inherited from StyleEntity.
 */
package com.prinono.updentalpro.pojo.response.design;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;
import java.math.BigDecimal;

@EqualsAndHashCode(callSuper = false)
@Data
public class CopingStyleEntity 
	extends StyleEntity 
	implements Serializable 
{
    private static final long serialVersionUID = 1L;

	private BigDecimal bandEnd;
	private BigDecimal bandOffset;
	private BigDecimal bandStart;
	private BigDecimal height;
	private BigDecimal thickness;
	private BigDecimal interfaceDistMargin;
	
}
