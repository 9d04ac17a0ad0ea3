package com.prinono.updentalpro.pojo.response;

import lombok.Data;

/**
 * 隐形正畸动画模型
 */
@Data
public class InvisibleOrthodonticAnimationResp {
    private String name;
    private String cloudPath;
    /**
     * 步数
     */
    private Integer step;
    private Integer scanType;
    private String extension;
}
