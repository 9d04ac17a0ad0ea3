/*
 * Wraps a Spring MongoTemplate to run paged queries, fetch documents by a list of ids, unset
 * fields on one document, and drop every non-system collection. The pageQuery overloads all end in
 * the mapper version, which counts first and then fetches one page. The sort overload first turns
 * SortModel entries into the Query's sort. Field clearing finds its collection through
 * getCollectionName, which turns a class's simple name into lower case with underscores.
 */
package com.prinono.updentalpro.frame.helper;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.frame.SortModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

@Component
public class MongoHelper {

    private static final Logger log = LoggerFactory.getLogger(MongoHelper.class);

    /**
     * Mongo's primary key field, used by clearFieldsByEntityId to match a document.
     */
    public static final String ID = "_id";


    private final MongoTemplate mongoTemplate;

    @Autowired
    public MongoHelper(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }

    public <T> PageResult<T> pageQuery(Query query, Class<T> entityClass, Integer pageSize, Integer pageNum) {
        return pageQuery(query, entityClass, Function.identity(), pageSize, pageNum);
    }

    /**
     * Only a getAsc of Boolean.FALSE gives a descending order; true or null both sort ascending,
     * and entries keep their list order as sort priority. The caller's Query object itself
     * receives the sort, and later the skip and limit.
     */
    public <T> PageResult<T> pageQuery(Query query, List<SortModel> sort, Class<T> entityClass, Integer pageSize, Integer pageNum) {
        if (!ObjectUtils.isEmpty(sort)) {
            List<Sort.Order> list = new ArrayList<>();
            for (SortModel sortModel : sort) {
                Sort.Order order = Boolean.FALSE.equals(sortModel.getAsc()) ? Sort.Order.desc(sortModel.getField()) : Sort.Order.asc(sortModel.getField());
                list.add(order);
            }
            query.with(Sort.by(list));
        }
        return pageQuery(query, entityClass, Function.identity(), pageSize, pageNum);
    }

    /**
     * total counts all matches before skip and limit are set. Example: 45 matches with pageSize 10
     * give pages = ceil(4.5) = 5; pageNum 3 skips 20 and returns items 21 to 30, each passed
     * through mapper.
     */
    public <T, R> PageResult<R> pageQuery(Query query, Class<T> entityClass, Function<T, R> mapper, Integer pageSize, Integer pageNum) {
        long total = mongoTemplate.count(query, entityClass);
        Integer pages = (int) Math.ceil((double) total / pageSize);
        PageResult<R> pageResult = new PageResult<>();
        // A pageNum below 1 or beyond the last page returns only the totals and an empty list,
        // with pageSize and pageNum left unset; with zero matches pages is 0, so every pageNum
        // lands here.
        if (pageNum <= 0 || pageNum > pages) {
            pageResult.setTotalSize(total);
            pageResult.setTotalPages(pages);
            pageResult.setContentData(new ArrayList<>());
            return pageResult;
        }
        int skip = pageSize * (pageNum - 1);
        query.skip(skip).limit(pageSize);
        List<T> entityList = mongoTemplate.find(query, entityClass);
        pageResult.setTotalSize(total);
        pageResult.setTotalPages(pages);
        pageResult.setPageSize(pageSize);
        pageResult.setPageNum(pageNum);
        pageResult.setContentData(entityList.stream().map(mapper).collect(Collectors.toList()));
        return pageResult;
    }

    public <T> List<T> findByIds(Collection<?> ids, Class<T> entityClass) {
        Query query = new Query();
        Criteria criteria = new Criteria();
        // Matches documents whose "id" field is in the given ids, copied into a list.
        criteria.and("id").in(new ArrayList<>(ids));
        query.addCriteria(criteria);
        return mongoTemplate.find(query, entityClass);
    }

    public void dropAllCollections() {
        Set<String> collectionNames = mongoTemplate.getCollectionNames();
        for (String collectionName : collectionNames) {
            // Names starting with "system." are left alone; every other collection in the database
            // is dropped and logged.
            if (!collectionName.startsWith("system.")) {
                // 删除集合
                mongoTemplate.dropCollection(collectionName);
                log.info("Dropped collection:" + collectionName);
            }
        }
    }

    public void clearFieldsByEntityId(Object id, Class<?> entityClass, String[] fields) {
        // Unsets each named field on the first document whose _id equals id, in the collection
        // named from entityClass.
        Query query = new Query(Criteria.where(ID).is(id));
        Update update = new Update();
        for (String field : fields) {
            update.unset(field);
        }
        mongoTemplate.updateFirst(query, update, getCollectionName(entityClass));
    }

    public String getCollectionName(Class<?> type) {
        return camelToUnderline(type.getSimpleName());
    }

    private String camelToUnderline(String str) {
        // Inserts an underscore only between a lowercase letter and the uppercase letter after it,
        // then lowercases everything: "OrderItem" becomes "order_item", while "HTTPClient" becomes
        // "httpclient".
        return str.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
    }


}
