/*
 * Keeps the "counters" collection in step with stored data by saving, under each collection's
 * name, the largest _id found in that collection. refreshMongoCounters walks every collection
 * except "counters", and refreshSingleMongoCounters handles one entity class whose collection name
 * comes from camelToUnderscore. Both read the id through getIdFieldValue, then call updateById
 * when a counter with that name exists and save when it does not.
 */
package com.prinono.updentalpro.frame.MongoCounters;

import com.prinono.updentalpro.pojo.entity.Counters;
import com.prinono.updentalpro.repository.CountersRepository;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class MongoCounters {

    private static final Logger log = LoggerFactory.getLogger(MongoCounters.class);
    private final MongoTemplate mongoTemplate;

    @Autowired
    private CountersRepository countersRepository;

    @Autowired
    public MongoCounters(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }

    /**
     * 刷新mongo表记录
     */
    public Boolean refreshMongoCounters() {

        List<Counters> counters = new ArrayList<>();
        for (String collectionName : mongoTemplate.getCollectionNames()) {
            // Skipping "counters" keeps that collection from receiving a counter entry of its own.
            if (collectionName.equals("counters")) {
                continue;
            }
            Query query = new Query();
            // Sorting by _id descending with a limit of one fetches only the document with the
            // highest id; an empty collection yields no row and gets no counter.
            query.with(Sort.by(Sort.Direction.DESC, "_id"));
            query.limit(1);
            List<Object> objects = mongoTemplate.find(query, Object.class, collectionName);
            if (CollectionUtils.isEmpty(objects)) {
                continue;
            }
            Object object = objects.get(0);
            counters.add(new Counters(collectionName, getIdFieldValue(object)));
            // The existing counter ids decide between update and insert, so a collection seen for
            // the first time is saved as a new counter row.
            Set<String> countersIdSet = mongoTemplate.findAll(Counters.class, "counters").stream().map(Counters::getId).collect(Collectors.toSet());
            if (countersIdSet.contains(collectionName)) {
                countersRepository.updateById(new Counters(collectionName, getIdFieldValue(object)));
            } else {
                countersRepository.save(new Counters(collectionName, getIdFieldValue(object)));
            }
        }
        return true;
    }

    public Boolean refreshSingleMongoCounters(Class<?> entity) {
        // The collection name is derived from the class name, e.g. OrderFile becomes order_file.
        String tableName = camelToUnderscore(entity.getSimpleName());
        Query query = new Query();
        query.with(Sort.by(Sort.Direction.DESC, "_id"));
        query.limit(1);
        List<?> objects = mongoTemplate.find(query, entity, tableName);
        if (CollectionUtils.isEmpty(objects)) {
            // An empty collection leaves its counter untouched and still reports true.
            return true;
        }
        Object object = objects.get(0);
        Set<String> countersIdSet = mongoTemplate.findAll(Counters.class, "counters").stream().map(Counters::getId).collect(Collectors.toSet());
        if (countersIdSet.contains(tableName)) {
            countersRepository.updateById(new Counters(tableName, getIdFieldValue(object)));
        } else {
            countersRepository.save(new Counters(tableName, getIdFieldValue(object)));
        }
        return true;
    }

    /**
     * 驼峰下划线命名转换
     */
    public static String camelToUnderscore(String camelCase) {
        // Only a lowercase letter followed by an uppercase one gets an underscore: "OrderFile"
        // becomes "order_file", while "HTTPServer" becomes "httpserver".
        return camelCase.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }

    public static Long getIdFieldValue(Object obj) {

        // A document read as a HashMap has its _id turned into text and parsed, so 42 gives 42L,
        // while a missing or non-numeric _id throws NumberFormatException.
        if (obj instanceof HashMap) {
            return Long.valueOf(String.valueOf(((HashMap) obj).get("_id")));
        }
        try {
            // Only fields declared on the object's own class are searched, not inherited ones; the
            // id field must hold a Long, and without such a field the method returns null.
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("id")) {
                    field.setAccessible(true);
                    return (Long) field.get(obj);
                }
            }
        } catch (IllegalAccessException e) {
            log.error("获取mongo表Id错误：{}", e);
            e.printStackTrace();
        }
        return null;
    }
}
