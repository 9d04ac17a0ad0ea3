package com.prinono.updentalpro.pojo.response.denture;

import lombok.Data;

/**
 * 义齿扫描相关信息
 */
@Data
public class DentureScanInit {
}
