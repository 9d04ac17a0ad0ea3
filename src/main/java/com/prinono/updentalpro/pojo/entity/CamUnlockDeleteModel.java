/*
 * Mongo entity that links a CAM task to the task that was automatically scheduled after it and to
 * a model, keyed by an auto-assigned id.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

/****
 * @Menu
 * 列表：自动排下一个(跟随第一件)，如果要取消掉，需要先将后续的已排任务往前移动
 *
 **/

@Data
@Accessors(chain = true)
public class CamUnlockDeleteModel {
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    private Long camId;
    private Long autoCamId;
    private Long modelId;
}
