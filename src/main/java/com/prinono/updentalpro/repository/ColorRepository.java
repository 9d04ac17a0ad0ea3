/*
 * Stores colors with soft deletion: most reads and deleteById only touch records whose isExist is
 * 1, and deleting sets it to 0. For any color that has no id, save and saveBatch take a new one
 * from a counter document read through MongoTemplate.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Color;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import lombok.Data;

import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
public class ColorRepository extends ServiceImpl<Color> {

    @Resource
    private MongoTemplate mongoTemplate;

    private static final String COLLECTION_NAME = "color";

    /**
     * First id the counter issues, and the lower bound used by getCustomizeColors.
     */
    private static final long START_ID = 1000;

    /**
     * 根据id查找颜色
     */
    public Color findById(Long id) {
        return lambdaQuery()
                .eq(Color::getId, id)
                .eq(Color::getIsExist, 1)
                .one();
    }

    /**
     * 检查某颜色是否存在
     */
    public boolean existsByName(String colorName) {
        return lambdaQuery()
                .eq(Color::getName, colorName)
                .eq(Color::getIsExist, 1)
                .one() != null;
    }

    /**
     * Unlike findById, this ignores isExist, so soft-deleted colors are returned too.
     */
    public Color getByIdIgnoreExist(Long colorId) {
        return lambdaQuery()
                .eq(Color::getId, colorId)
                .one();
    }

    /**
     * 检查某个颜色值是否存在
     *
     * @param id 颜色的id
     * @return 是否存在该颜色值
     */
    public boolean existsById(Long id) {
        return lambdaQuery()
                .eq(Color::getId, id)
                .eq(Color::getIsExist, 1)
                .one() != null;
    }


    /**
     * 删除一个颜色值
     *
     * @param id 颜色id
     */
    public void deleteById(Long id) {
        // The isExist 1 condition makes repeat calls on the same id match nothing.
        lambdaUpdate()
                .eq(Color::getId, id)
                .eq(Color::getIsExist, 1)
                .set(Color::getIsExist, 0)
                .update();
    }

    /**
     * 查询所有的颜色值
     *
     * @return 所有颜色值
     */
    public List<Color> getAllColors() {
        return lambdaQuery().eq(Color::getIsExist, 1).list();
    }

    /**
     * 根据颜色的 ID 查找颜色
     *
     * @param colorIds 颜色的 ID 集合
     * @return 查找到的颜色
     */
    public List<Color> getColorsByIds(Set<Long> colorIds) {
        return lambdaQuery()
                .eq(Color::getIsExist, 1)
                .in(Color::getId, colorIds)
                .list();
    }

    /**
     * 删除库中所有的旧的数据 将所有的标记为未删除的数据 进行删除
     */
    public void deleteOldData() {
        // Removes the documents outright, but only those still marked isExist 1; soft-deleted ones
        // stay.
        lambdaUpdate()
                .eq(Color::getIsExist, 1)
                .remove();
    }

    public long getCustomizeId() {
        return START_ID;
    }

    public List<Color> getCustomizeColors() {
        // Example: live ids 999, 1000 and 1003 yield the last two.
        return lambdaQuery()
                .gte(Color::getId, getCustomizeId())
                .eq(Color::getIsExist, 1)
                .list();
    }


    private Long getNextColorInfoId() {
        // Atomically adds 1 to seq on the counter whose _id is the collection name;
        // returnNew(true) gives back the incremented value, so a stored 1004 yields 1005.
        final Query query = new Query(Criteria.where("_id").is(COLLECTION_NAME));
        final Update updater = new Update().inc("seq", 1);
        final Sequence res = mongoTemplate.findAndModify(query, updater,
                FindAndModifyOptions.options().returnNew(true), Sequence.class);
        // No counter yet: store one at START_ID and return it, so the first id is 1000 and the
        // next call gives 1001.
        if (res == null) {
            Sequence sequence = new Sequence();
            sequence.setId(COLLECTION_NAME);
            sequence.setSeq(START_ID);
            mongoTemplate.save(sequence);
            return sequence.getSeq();
        } else {
            return res.getSeq();
        }
    }

    @Override
    public Boolean save(Color entity) {
        // A caller-supplied id is kept and does not advance the counter.
        if (entity.getId() == null) {
            entity.setId(getNextColorInfoId());
        }
        return super.save(entity);
    }

    @Override
    public Boolean saveBatch(Collection<Color> entityList) {
        // Each entity goes through this.save to get its own id; the result is true whatever each
        // save returned.
        entityList.forEach(this::save);
        return true;
    }

    @Data
    private static class Sequence {
        private String id;
        private Long seq;
    }
}
