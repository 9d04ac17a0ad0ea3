package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.response.InvisibleOrthodonticAnimationResp;

import java.util.List;

/**
 * <p>
 * 正畸订单 服务类
 * </p>
 *
 */
public interface OrthodonticsService {

    /**
     * 获得隐形矫正动画
     */
    List<InvisibleOrthodonticAnimationResp> getInvisibleOrthodonticAnimation(Long orderId);

}
