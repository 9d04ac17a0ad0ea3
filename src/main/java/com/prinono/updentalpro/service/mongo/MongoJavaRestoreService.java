/*
 * Restores a MongoDB database from a backup that is either a directory or a zip archive, and
 * allows only one restore at a time. A zip is unpacked into a timestamped temporary folder under
 * the configured backup root, the folder holding "collections" is located, and that work folder is
 * deleted when the restore ends. Each ".jsonl" file under "collections" becomes one collection,
 * read line by line and inserted in unordered batches, optionally after backing up the target
 * through the backup service and dropping the listed collections. Index definitions from
 * ".indexes.json" files under "indexes" are then recreated, logging each index failure instead of
 * aborting.
 */
package com.prinono.updentalpro.service.mongo;

import com.prinono.updentalpro.frame.properties.MongoBackupProperties;
import com.prinono.updentalpro.pojo.request.RestoreRequest;
import com.prinono.updentalpro.pojo.response.BackupResult;
import com.prinono.updentalpro.pojo.response.RestoreResult;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.InsertManyOptions;

import java.io.BufferedReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.annotation.Resource;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring keeps one instance of this service, so the running flag below is shared by every caller
 * of restore.
 */
@Service
public class MongoJavaRestoreService {

    private static final Logger log = LoggerFactory.getLogger(MongoJavaRestoreService.class);

    /**
     * Yields a 14-digit sortable string that names the temporary unzip folder, so each restore in
     * a different second gets its own folder.
     */
    private static final DateTimeFormatter BACKUP_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * Stripped from a data file name to get its collection name, so "orders.jsonl" restores into
     * collection "orders".
     */
    private static final String JSONL_SUFFIX = ".jsonl";

    /**
     * Stripped from an index file name, so "orders.indexes.json" recreates indexes on collection
     * "orders".
     */
    private static final String INDEX_FILE_SUFFIX = ".indexes.json";

    @Resource
    private MongoClient mongoClient;

    @Resource
    private MongoBackupProperties properties;

    @Resource
    private MongoJavaBackupService mongoJavaBackupService;

    /**
     * True while a restore is in progress; guards against two restores writing to databases at the
     * same time.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    public RestoreResult restore(RestoreRequest request) {
        // compareAndSet makes check-and-claim one atomic step, so a second concurrent caller fails
        // at once instead of waiting.
        if (!running.compareAndSet(false, true)) {
            throw new RuntimeException("MongoDB 恢复正在执行中，请勿重复触发");
        }

        try {
            return doRestore(request);
        } finally {
            // Reset in finally so a failed restore does not leave the service locked for good.
            running.set(false);
        }
    }

    private RestoreResult doRestore(RestoreRequest request) {
        validateRequest(request);

        String time = LocalDateTime.now().format(BACKUP_TIME_FORMATTER);
        Path backupPath = Paths.get(request.getBackupPath());

        Path restoreWorkDir = null;
        boolean needDeleteRestoreWorkDir = false;

        try {
            if (!Files.exists(backupPath)) {
                throw new RuntimeException("备份文件不存在：" + backupPath.toAbsolutePath());
            }

            // A directory backup is read in place and never deleted; any other existing path is
            // treated as a zip archive.
            if (Files.isDirectory(backupPath)) {
                restoreWorkDir = resolveBackupRootDir(backupPath);
            } else {
                restoreWorkDir = resolvePath(properties.getBackupRootDir())
                        .resolve("restore_tmp")
                        .resolve("restore_" + time);

                Files.createDirectories(restoreWorkDir);
                unzip(backupPath, restoreWorkDir);
                // The archive may wrap its content in one top-level folder, so the work directory
                // is moved to whichever level holds "collections"; the flag then marks it for
                // cleanup.
                restoreWorkDir = findRealBackupDir(restoreWorkDir);
                needDeleteRestoreWorkDir = true;
            }

            Path collectionsDir = restoreWorkDir.resolve("collections");
            // The scripts folder is only used to show the index script path in the completion log.
            Path scriptsDir = restoreWorkDir.resolve("scripts");

            if (!Files.exists(collectionsDir)) {
                throw new RuntimeException("备份文件格式错误，缺少 collections 目录："
                        + collectionsDir.toAbsolutePath());
            }

            MongoDatabase database = mongoClient.getDatabase(request.getTargetDatabaseName());

            // Files come back sorted by path, so collections are dropped and restored in name
            // order.
            List<Path> collectionFiles = listFiles(collectionsDir, JSONL_SUFFIX);
            if (collectionFiles.isEmpty()) {
                throw new RuntimeException("备份文件中没有可恢复的集合数据");
            }

            String beforeRestoreBackup = null;
            // The pre-restore backup runs before any drop so it captures the target's current
            // state; its file path is reported in the result.
            if (request.isBackupBeforeRestore()) {
                BackupResult backupResult = mongoJavaBackupService.backupDatabase(request.getTargetDatabaseName());
                beforeRestoreBackup = backupResult.getBackupFile();
                log.info("恢复前自动备份当前数据库完成，file={}", beforeRestoreBackup);
            }

            if (request.isDropBeforeRestore()) {
                // Only collections that have a data file in the backup are dropped; other
                // collections in the target stay untouched.
                dropCollections(database, collectionFiles);
            }

            long totalCount = 0;
            // Without a drop, documents are inserted into existing collections, so duplicate keys
            // surface as insert errors.
            for (Path collectionFile : collectionFiles) {
                String collectionName = getCollectionNameFromDataFile(collectionFile);
                long count = restoreCollection(database, collectionName, collectionFile);
                totalCount += count;
            }

            Path createIndexScript = scriptsDir.resolve("create_indexes.js");

            // Indexes are built after all data is loaded, so inserts are not slowed by index
            // maintenance.
            restoreIndexesByIndexFiles(database, restoreWorkDir.resolve("indexes"));

            log.info("MongoDB Java 恢复完成，targetDatabase={}，totalCount={}，indexScript={}",
                    request.getTargetDatabaseName(),
                    totalCount,
                    createIndexScript.toAbsolutePath());

            return new RestoreResult(
                    request.getTargetDatabaseName(),
                    request.getBackupPath(),
                    beforeRestoreBackup,
                    collectionFiles.size(),
                    totalCount,
                    LocalDateTime.now().toString()
            );

        } catch (Exception e) {
            // Every failure, including validation errors, is logged and rethrown as a
            // RuntimeException carrying the original as cause.
            log.error("MongoDB Java 恢复失败，request={}", request, e);
            throw new RuntimeException("MongoDB Java 恢复失败：" + e.getMessage(), e);
        } finally {
            // Cleanup failure is only logged so it cannot replace the restore's own result or
            // exception.
            if (needDeleteRestoreWorkDir && restoreWorkDir != null) {
                try {
                    deleteDirectory(restoreWorkDir);
                } catch (Exception e) {
                    log.warn("删除恢复临时目录失败，dir={}", restoreWorkDir, e);
                }
            }
        }
    }

    /**
     * hasText rejects null, empty and whitespace-only values before any file or database is
     * touched.
     */
    private void validateRequest(RestoreRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("恢复请求不能为空");
        }
        if (!StringUtils.hasText(request.getBackupPath())) {
            throw new IllegalArgumentException("backupPath 不能为空");
        }
        if (!StringUtils.hasText(request.getTargetDatabaseName())) {
            throw new IllegalArgumentException("targetDatabaseName 不能为空");
        }
    }

    /**
     * Collection names come from the data files, matching exactly the collections
     * restoreCollection will fill.
     */
    private void dropCollections(MongoDatabase database, List<Path> collectionFiles) {
        for (Path collectionFile : collectionFiles) {
            String collectionName = getCollectionNameFromDataFile(collectionFile);
            log.warn("恢复前删除集合，database={}，collection={}", database.getName(), collectionName);
            database.getCollection(collectionName).drop();
        }
    }

    /**
     * Streams the file instead of loading it whole; batch size falls back to 500 when the setting
     * is zero or negative. With 1,200 lines and size 500 it inserts 500, 500, then 200 in the
     * final flush, returning 1,200.
     */
    private long restoreCollection(MongoDatabase database,
                                   String collectionName,
                                   Path jsonlFile) throws Exception {

        MongoCollection<Document> collection = database.getCollection(collectionName);

        int batchSize = properties.getBatchSize() > 0 ? properties.getBatchSize() : 500;

        List<Document> batch = new ArrayList<>(batchSize);
        long count = 0;

        try (BufferedReader reader = Files.newBufferedReader(jsonlFile, StandardCharsets.UTF_8)) {
            String line;

            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped and not counted.
                if (!StringUtils.hasText(line)) {
                    continue;
                }

                // Each line must be one complete JSON document; a malformed line throws and ends
                // the whole restore.
                Document document = Document.parse(line);
                batch.add(document);

                if (batch.size() >= batchSize) {
                    // Unordered insert lets the server attempt every document in the batch; if any
                    // fail, insertMany throws, count is not increased, and the restore stops.
                    collection.insertMany(batch, new InsertManyOptions().ordered(false));
                    count += batch.size();
                    batch.clear();
                }
            }

            if (!batch.isEmpty()) {
                collection.insertMany(batch, new InsertManyOptions().ordered(false));
                count += batch.size();
                batch.clear();
            }
        }

        log.info("集合恢复完成，collection={}，count={}", collectionName, count);
        return count;
    }

    private void restoreIndexesByIndexFiles(MongoDatabase database, Path indexesDir) throws Exception {
        // A backup without an "indexes" folder still restores data; only index creation is
        // skipped.
        if (!Files.exists(indexesDir)) {
            log.warn("备份中不存在 indexes 目录，跳过索引恢复，dir={}", indexesDir.toAbsolutePath());
            return;
        }

        List<Path> indexFiles = listFiles(indexesDir, INDEX_FILE_SUFFIX);

        for (Path indexFile : indexFiles) {
            String collectionName = getCollectionNameFromIndexFile(indexFile);
            MongoCollection<Document> collection = database.getCollection(collectionName);

            try (BufferedReader reader = Files.newBufferedReader(indexFile, StandardCharsets.UTF_8)) {
                String line;

                while ((line = reader.readLine()) != null) {
                    if (!StringUtils.hasText(line)) {
                        continue;
                    }

                    Document indexDocument = Document.parse(line);

                    String indexName = indexDocument.getString("name");
                    // MongoDB creates the _id index with each collection, so recreating it is
                    // unnecessary.
                    if ("_id_".equals(indexName)) {
                        continue;
                    }

                    Document key = indexDocument.get("key", Document.class);
                    // An entry without a key specification cannot define an index and is skipped.
                    if (key == null || key.isEmpty()) {
                        continue;
                    }

                    Document optionsDocument = buildIndexOptionsDocument(indexDocument);

                    // Bad option types (getBoolean throws on non-boolean values) and server
                    // rejections are caught per index, so one bad index does not block the rest.
                    try {
                        IndexOptions options = toIndexOptions(optionsDocument);
                        collection.createIndex(key, options);
                    } catch (Exception indexError) {
                        log.warn("创建索引失败，collection={}，index={}，继续处理其他索引",
                                collectionName,
                                indexDocument.toJson(),
                                indexError);
                    }
                }
            }

            log.info("集合索引恢复完成，collection={}", collectionName);
        }
    }

    /**
     * Copies every field except v, key and ns, which describe the index rather than configure it.
     * For {v:2, key:{a:1}, name:"a_1", unique:true, ns:"db.c"} the result is {name:"a_1",
     * unique:true}.
     */
    private Document buildIndexOptionsDocument(Document indexDocument) {
        Document options = new Document();

        for (Map.Entry<String, Object> entry : indexDocument.entrySet()) {
            String key = entry.getKey();

            if ("v".equals(key)) {
                continue;
            }
            if ("key".equals(key)) {
                continue;
            }
            if ("ns".equals(key)) {
                continue;
            }

            options.put(key, entry.getValue());
        }

        return options;
    }

    /**
     * Only name, unique, sparse, background, expireAfterSeconds and partialFilterExpression are
     * carried over; any other option in the document is ignored. Absent fields leave the driver
     * defaults in place.
     */
    private IndexOptions toIndexOptions(Document optionsDocument) {
        IndexOptions options = new IndexOptions();

        String name = optionsDocument.getString("name");
        if (name != null) {
            options.name(name);
        }

        Boolean unique = optionsDocument.getBoolean("unique");
        if (unique != null) {
            options.unique(unique);
        }

        Boolean sparse = optionsDocument.getBoolean("sparse");
        if (sparse != null) {
            options.sparse(sparse);
        }

        Boolean background = optionsDocument.getBoolean("background");
        if (background != null) {
            options.background(background);
        }

        // Read as Number so an Integer, Long or Double TTL value is accepted and converted to
        // seconds.
        Number expireAfterSeconds = optionsDocument.get("expireAfterSeconds", Number.class);
        if (expireAfterSeconds != null) {
            options.expireAfter(expireAfterSeconds.longValue(), TimeUnit.SECONDS);
        }

        Document partialFilterExpression = optionsDocument.get("partialFilterExpression", Document.class);
        if (partialFilterExpression != null) {
            options.partialFilterExpression(partialFilterExpression);
        }

        // Collation is detected and logged but not applied to the created index.
        Document collation = optionsDocument.get("collation", Document.class);
        if (collation != null) {
            log.warn("当前 Java 恢复接口暂未完整处理 collation 索引参数，建议必要时使用 create_indexes.js 手动确认");
        }

        return options;
    }

    /**
     * zip 解压
     */
    private void unzip(Path zipFile, Path targetDir) throws Exception {
        // Each entry name is resolved against the target and normalized; an entry such as "../x"
        // that lands outside the target directory aborts the unzip.
        try (ZipInputStream zipInputStream = new ZipInputStream(Files.newInputStream(zipFile))) {
            ZipEntry entry;

            while ((entry = zipInputStream.getNextEntry()) != null) {
                Path targetPath = targetDir.resolve(entry.getName()).normalize();

                if (!targetPath.startsWith(targetDir.normalize())) {
                    throw new RuntimeException("非法 zip 文件路径：" + entry.getName());
                }

                if (entry.isDirectory()) {
                    Files.createDirectories(targetPath);
                } else {
                    // Parent folders are created because an archive may list files without
                    // separate directory entries.
                    Files.createDirectories(targetPath.getParent());
                    // Copies only the current entry's bytes; REPLACE_EXISTING lets a repeated
                    // entry name overwrite the earlier file.
                    Files.copy(zipInputStream, targetPath, StandardCopyOption.REPLACE_EXISTING);
                }

                zipInputStream.closeEntry();
            }
        }
    }

    /**
     * Searches the unzip root and then its immediate subdirectories only; if several
     * subdirectories hold "collections", which one wins depends on the unspecified order of
     * Files.list.
     */
    private Path findRealBackupDir(Path unzipRootDir) throws Exception {
        if (Files.exists(unzipRootDir.resolve("collections"))) {
            return unzipRootDir;
        }

        try (Stream<Path> stream = Files.list(unzipRootDir)) {
            List<Path> dirs = stream.filter(Files::isDirectory).collect(Collectors.toList());

            for (Path dir : dirs) {
                if (Files.exists(dir.resolve("collections"))) {
                    return dir;
                }
            }
        }

        throw new RuntimeException("无法识别备份目录，缺少 collections 目录：" + unzipRootDir.toAbsolutePath());
    }

    /**
     * Unlike the zip case, a directory backup must hold "collections" directly; subdirectories are
     * not searched.
     */
    private Path resolveBackupRootDir(Path backupPath) throws Exception {
        if (Files.exists(backupPath.resolve("collections"))) {
            return backupPath;
        }

        throw new RuntimeException("备份目录格式错误，缺少 collections 目录："
                + backupPath.toAbsolutePath());
    }

    /**
     * Non-recursive listing of regular files ending in the suffix, sorted so processing order is
     * repeatable.
     */
    private List<Path> listFiles(Path dir, String suffix) throws Exception {
        try (Stream<Path> stream = Files.list(dir)) {
            return stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(suffix))
                    .sorted()
                    .collect(Collectors.toList());
        }
    }

    private String getCollectionNameFromDataFile(Path file) {
        String fileName = file.getFileName().toString();
        // Safe only for names already filtered by listFiles to end with JSONL_SUFFIX; a shorter
        // name would make substring throw.
        return fileName.substring(0, fileName.length() - JSONL_SUFFIX.length());
    }

    private String getCollectionNameFromIndexFile(Path file) {
        String fileName = file.getFileName().toString();
        return fileName.substring(0, fileName.length() - INDEX_FILE_SUFFIX.length());
    }

    /**
     * A relative backup root is resolved against the process working directory, so its location
     * depends on where the application was started.
     */
    private Path resolvePath(String path) {
        Path result = Paths.get(path);
        if (result.isAbsolute()) {
            return result;
        }
        return Paths.get(System.getProperty("user.dir")).resolve(result);
    }

    private void deleteDirectory(Path directory) throws Exception {
        if (!Files.exists(directory)) {
            return;
        }

        // Reverse path order puts children before parents, e.g. /t/a/b.jsonl before /t/a before
        // /t, so each directory is empty when deleted.
        try (Stream<Path> stream = Files.walk(directory)) {
            List<Path> paths = stream
                    .sorted((a, b) -> b.compareTo(a))
                    .collect(Collectors.toList());

            for (Path path : paths) {
                Files.deleteIfExists(path);
            }
        }
    }
}
