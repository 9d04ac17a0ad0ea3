/*
 * Stores color info documents. Custom colors taken from color zones are saved only when no live
 * custom color with the same name exists, and otherwise reuse that document's id. New documents
 * get numeric ids from a counter document updated through MongoTemplate. save and saveBatch are
 * overridden so that every insert made through this class takes its id from that counter.
 */
package com.prinono.updentalpro.repository;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.enums.ColorInfoTypeEnum;
import com.prinono.updentalpro.pojo.entity.ColorInfo;
import com.prinono.updentalpro.pojo.entity.ColorZone;

import java.util.Collection;
import java.util.List;

import javax.annotation.Resource;

import lombok.Data;

import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

/**
 * @description: 色卡信息
 */
@Service
public class ColorInfoRepository extends ServiceImpl<ColorInfo> {

  @Resource
  private MongoTemplate mongoTemplate;

  /**
   * Used as the _id of the counter document, not as the target collection in the code shown here.
   */
  private static final String COLLECTION_NAME = "color_info";
  /**
   * The first id handed out when no counter document exists yet.
   */
  private static final long START_ID = 1000L;

  /**
   * 保存色卡信息
   */
  public void saveColorInfo(List<ColorZone> colors) {
    // Both the start and end colors of each zone are processed, and any id assigned is written
    // back onto the zone's own ColorInfo objects.
    for (ColorZone color : colors) {
      ColorInfo startColorInfo = color.getStartColorInfo();
      ColorInfo endColorInfo = color.getEndColorInfo();
      saveColorInfo(startColorInfo);
      saveColorInfo(endColorInfo);
    }
  }

  /**
   * 保存色卡信息
   */
  private void saveColorInfo(ColorInfo colorInfoReq) {
    // Only custom colors without an id are saved, so colors that already have an id or another
    // type are left unchanged.
    if (colorInfoReq.getId() == null && ColorInfoTypeEnum.CUSTOMIZE.type.equals(colorInfoReq.getColorType())) {
      ColorInfo colorInfo = BeanUtil.toBean(colorInfoReq, ColorInfo.class);
      colorInfo.setIsExist(1);
      // If a live custom color with the same name exists, its id is reused and nothing is
      // inserted.
      ColorInfo oldColorInfo = getByName(colorInfo.getColorName());
      if (oldColorInfo == null) {
        this.save(colorInfo);
        // The copy was saved, so its counter-assigned id is copied back onto the caller's object.
        colorInfoReq.setId(colorInfo.getId());
      } else {
        colorInfoReq.setId(oldColorInfo.getId());
      }
    }
  }

  /**
   * 根据名称查询
   */
  public ColorInfo getByName(String colorName) {
    return lambdaQuery()
        .eq(ColorInfo::getColorType, ColorInfoTypeEnum.CUSTOMIZE.type)
        .eq(ColorInfo::getColorName, colorName)
        .eq(ColorInfo::getIsExist, 1)
        .one();
  }

  public List<ColorInfo> getColorByType(List<Integer> inTypes, List<Integer> notInTypes) {
    // Each type filter applies only when its list is non-empty, so with both lists empty every
    // live color is returned.
    return lambdaQuery()
        .eq(ColorInfo::getIsExist, 1)
        .in(CollectionUtil.isNotEmpty(inTypes), ColorInfo::getColorType, inTypes)
        .nin(CollectionUtil.isNotEmpty(notInTypes), ColorInfo::getColorType, notInTypes)
        .list();
  }

  public void deleteOldData() {
    // Removes every document with isExist=1, not only a subset.
    lambdaUpdate()
        .eq(ColorInfo::getIsExist, 1)
        .remove();
  }

  // 自增序列，首次调用时初始化为起始值
  private Long getNextColorInfoId() {
    // findAndModify increments seq and returns the updated document. For example, a stored seq of
    // 1000 yields 1001.
    Query query = new Query(Criteria.where("_id").is(COLLECTION_NAME));
    Update update = new Update().inc("seq", 1);
    Sequence seq = mongoTemplate.findAndModify(query, update, FindAndModifyOptions.options().returnNew(true), Sequence.class);
    // When no counter document exists yet, one is created with seq 1000 and 1000 is returned. The
    // next call then increments it to 1001.
    if (seq == null) {
      Sequence init = new Sequence();
      init.setId(COLLECTION_NAME);
      init.setSeq(START_ID);
      mongoTemplate.save(init);
      return init.getSeq();
    }
    return seq.getSeq();
  }

  @Data
  private static class Sequence {
    private String id;
    private Long seq;
  }

  @Override
  public Boolean save(ColorInfo entity) {
    // An id already set by the caller is kept, and only missing ids draw from the counter.
    if (entity.getId() == null) {
      entity.setId(getNextColorInfoId());
    }
    return super.save(entity);
  }

  @Override
  public Boolean saveBatch(Collection<ColorInfo> entityList) {
    // Each entity goes through save so it gets its own counter id. The method returns true
    // whatever each individual save reports.
    entityList.forEach(this::save);
    return true;
  }
}
