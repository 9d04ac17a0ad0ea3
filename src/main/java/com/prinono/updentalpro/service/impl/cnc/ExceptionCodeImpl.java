/*
 * Supplies the CNC module with the code and message pairs it reports for equipment and queue
 * conditions, reading both from StateCodeEnum. Each method builds a new ExceptionCodeDto on every
 * call, either through chained setters or through the two-argument constructor, so changing a
 * returned object does not affect later calls. Some interface methods share one enum constant, so
 * distinct method names do not guarantee distinct codes.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.ExceptionCode;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.ExceptionCodeDto;
import com.prinono.updentalpro.enums.StateCodeEnum;

import org.springframework.stereotype.Service;

@Service
public class ExceptionCodeImpl implements ExceptionCode {

    @Override
    public ExceptionCodeDto DeviceRemoved() {
        // Chaining works because each setter returns the DTO itself. The message goes in through
        // setMessge.
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.EQUIPMENT_DELETED.getCode())
                .setMessge(StateCodeEnum.EQUIPMENT_DELETED.getMsg());
    }

    @Override
    public ExceptionCodeDto CleanedUpToday() {
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.TODAY_HAS_CLEANED.getCode())
                .setMessge(StateCodeEnum.TODAY_HAS_CLEANED.getMsg());
    }

    @Override
    public ExceptionCodeDto TheCamQueueDoesNotExist() {
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.CAM_QUEUE_IS_EMPTY.getCode())
                .setMessge(StateCodeEnum.CAM_QUEUE_IS_EMPTY.getMsg());
    }

    @Override
    public ExceptionCodeDto Processing_in_progress() {
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.PROCESSING_IN_PROGESS.getCode())
                .setMessge(StateCodeEnum.PROCESSING_IN_PROGESS.getMsg());
    }

    @Override
    public ExceptionCodeDto NotLoaded() {
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.NOT_LOADED.getCode())
                .setMessge(StateCodeEnum.NOT_LOADED.getMsg());
    }

    @Override
    public ExceptionCodeDto Loaded() {
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.LOADED.getCode())
                .setMessge(StateCodeEnum.LOADED.getMsg());
    }

    @Override
    public ExceptionCodeDto withoutTray() {
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.WITHOUT_TRAY.getCode())
                .setMessge(StateCodeEnum.WITHOUT_TRAY.getMsg());
    }

    @Override
    public ExceptionCodeDto Nc_file_is_locked() {
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.NC_FILE_IS_LOCKED.getCode())
                .setMessge(StateCodeEnum.NC_FILE_IS_LOCKED.getMsg());
    }

    @Override
    public ExceptionCodeDto DeviceOffline() {
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.EQUIPMENT_OFFLINE.getCode())
                .setMessge(StateCodeEnum.EQUIPMENT_OFFLINE.getMsg());
    }

    @Override
    public ExceptionCodeDto Processing_queue_is_empty() {
        return new ExceptionCodeDto()
                .setCode(StateCodeEnum.CAM_QUEUE_IS_EMPTY.getCode())
                .setMessge(StateCodeEnum.CAM_QUEUE_IS_EMPTY.getMsg());
    }

    @Override
    public ExceptionCodeDto nc_file_is_fali_download() {
        return new ExceptionCodeDto(StateCodeEnum.NC_FILE_DOWNlOAD_FAILED.getCode(),
                StateCodeEnum.NC_FILE_DOWNlOAD_FAILED.getMsg());
    }

    @Override
    public ExceptionCodeDto The_next_cam_is_not_loaded() {
        return new ExceptionCodeDto(StateCodeEnum.FAILURE_TO_PERFORM_CONTINUOUS_MACHINING_FAILURE.getCode(),
                StateCodeEnum.FAILURE_TO_PERFORM_CONTINUOUS_MACHINING_FAILURE.getMsg());
    }

    @Override
    public ExceptionCodeDto Current_silo_processing_in_progress() {
        return new ExceptionCodeDto(StateCodeEnum.CURRENT_SILO_PROCESSING_IN_PROGRESS.getCode(),
                StateCodeEnum.CURRENT_SILO_PROCESSING_IN_PROGRESS.getMsg());
    }

    @Override
    public ExceptionCodeDto The_current_queue_is_already_on_the_first_one() {
        return new ExceptionCodeDto(StateCodeEnum.TASK_THE_FIRST_IN_QUEUE.getCode(),
                StateCodeEnum.TASK_THE_FIRST_IN_QUEUE.getMsg());
    }

    @Override
    public ExceptionCodeDto The_device_does_not_exist() {
        return new ExceptionCodeDto(StateCodeEnum.EQUIPMENT_DELETED.getCode(),
                StateCodeEnum.EQUIPMENT_DELETED.getMsg());
    }

}
