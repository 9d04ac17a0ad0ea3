/*
 * Supplies ready-made result objects as default methods, so any implementing class inherits them
 * without writing code. Each method builds a new ExceptionCodeDto through chained setters, so
 * changing a returned object never affects later calls. Only SUCCESS uses code 200. Every other
 * method uses code 500, so callers can tell these results apart only by their Chinese message
 * text.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ExceptionCodeDto;

public interface ExceptionCode {



    /**
     * This is the only result here with code 200; a caller that checks for 200 treats every other
     * method's result as a failure.
     */
    default ExceptionCodeDto SUCCESS(){
        return new ExceptionCodeDto().setCode(200).setMessge("Request successful");
    }

    /**
     * 设备已被移除
     */
    default ExceptionCodeDto DeviceRemoved(){
        return new ExceptionCodeDto().setCode(500).setMessge("设备已被移除");
    }

    /**
     * 当天已经清理过
     */
    default ExceptionCodeDto CleanedUpToday(){
        return new ExceptionCodeDto().setCode(500).setMessge("今日已清理");
    }

    /**
     * cam中加工队列为空
     */
    default ExceptionCodeDto TheCamQueueDoesNotExist(){
        return new ExceptionCodeDto().setCode(500).setMessge("加工队列为空");
    }

    /**
     * 正在加工中
     */
    default ExceptionCodeDto Processing_in_progress(){
        return new ExceptionCodeDto().setCode(500).setMessge("正在加工中");
    }

    default ExceptionCodeDto NotLoaded(){
        return new ExceptionCodeDto().setCode(500).setMessge("未装料");
    }

    /**
     * Both Loaded and NotLoaded return code 500, so either can be a refusal; which one applies
     * depends on the caller's operation.
     */
    default ExceptionCodeDto Loaded(){
        return new ExceptionCodeDto().setCode(500).setMessge("已装料");
    }

    default ExceptionCodeDto withoutTray(){
        return new ExceptionCodeDto().setCode(500).setMessge("没有料盘");
    }

    default ExceptionCodeDto Nc_file_is_locked(){
        return new ExceptionCodeDto().setCode(500).setMessge("NC文件已被锁定");
    }

    default ExceptionCodeDto DeviceOffline(){
        return new ExceptionCodeDto().setCode(500).setMessge("设备已离线");
    }

    /**
     * The message matches TheCamQueueDoesNotExist exactly, and both use 500, so the two results
     * look identical to whoever receives them.
     */
    default ExceptionCodeDto Processing_queue_is_empty(){
        return new ExceptionCodeDto().setCode(500).setMessge("加工队列为空");
    }

    default ExceptionCodeDto nc_file_is_fali_download(){
        return new ExceptionCodeDto().setCode(500).setMessge("nc文件下载失败");
    }

    /**
     * 执行连续加工失败,下一个cam队列未装料
     */
    default ExceptionCodeDto The_next_cam_is_not_loaded(){
        return new ExceptionCodeDto().setCode(500).setMessge("执行连续加工失败,下一个cam队列未装料");
    }

    /**
     * 当前料仓正在加工中,您暂时无法对该料仓进行装料取料
     */
    default ExceptionCodeDto Current_silo_processing_in_progress(){
        return new ExceptionCodeDto().setCode(500).setMessge("当前料仓正在加工中,您暂时无法对该料仓进行装料取料");
    }

    /**
     * 当前加工任务已是队列的第一个
     */
    default ExceptionCodeDto The_current_queue_is_already_on_the_first_one(){
        return new ExceptionCodeDto().setCode(500).setMessge("当前加工任务已是队列的第一个");
    }

    /**
     * 设备不存在
     */
    default ExceptionCodeDto The_device_does_not_exist(){
        return new ExceptionCodeDto().setCode(500).setMessge("设备不存在");
    }



}
