/*
 * Exports one MongoDB database through the Java driver into a timestamped zip under a configured
 * backup root. backupDatabase lets only one run go at a time. doBackupDatabase then fills a work
 * folder: each non-system collection becomes one extended-JSON document per line, and its index
 * specs are saved beside it. It also adds metadata, an index-rebuild shell script, a Windows
 * restore batch file and a readme. The folder is zipped and can be deleted afterwards, and older
 * backup zips beyond the keep count are removed. One shared mongoimport.exe is kept in the backup
 * root, and the batch file refers to it by absolute path.
 */
package com.prinono.updentalpro.service.mongo;

import com.prinono.updentalpro.frame.properties.MongoBackupProperties;
import com.prinono.updentalpro.pojo.response.BackupResult;
import com.mongodb.client.FindIterable;
import com.mongodb.client.ListIndexesIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring beans are singletons by default, so the running flag below is shared by every caller in
 * this application instance.
 */
@Service
public class MongoJavaBackupService {

    private static final Logger log = LoggerFactory.getLogger(MongoJavaBackupService.class);

    /**
     * Injected by the container; every backup reads from whatever deployment this client is
     * connected to.
     */
    @Resource
    private MongoClient mongoClient;

    /**
     * Supplies the backup root, batch size, keep count, delete-after-zip flag, manual restore URI
     * and default database name used below.
     */
    @Resource
    private MongoBackupProperties properties;

    /**
     * Held true for the whole backup, so a second concurrent call fails at once instead of
     * exporting alongside the first.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * EXTENDED mode writes type wrappers such as $oid and $date, so the exported lines keep BSON
     * types instead of collapsing to plain JSON; data, index and metadata output all use these
     * settings.
     */
    private static final JsonWriterSettings JSON_SETTINGS = JsonWriterSettings.builder()
            .outputMode(JsonMode.EXTENDED)
            .build();

    /**
     * compareAndSet claims the flag atomically, and the losing caller gets a RuntimeException
     * without waiting. The finally block releases the flag even when the backup throws, so a
     * failed run does not block later ones.
     */
    public BackupResult backupDatabase(String databaseName) {
        if (!running.compareAndSet(false, true)) {
            throw new RuntimeException("MongoDB 备份正在执行中，请勿重复触发");
        }

        try {
            return doBackupDatabase(databaseName);
        } finally {
            running.set(false);
        }
    }

    /**
     * Uses the configured database name and goes through the same single-run guard.
     */
    public BackupResult backupDefaultDatabase() {
        return backupDatabase(properties.getDatabaseName());
    }

    private BackupResult doBackupDatabase(String databaseName) {
        // A second-resolution timestamp gives names like mongo_backup_shop_<yyyyMMddHHmmss>,
        // unique unless two runs for one database start in the same second.
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        String backupName = "mongo_backup_" + databaseName + "_" + time;

        // A relative root is resolved against the process working directory by resolvePath.
        Path backupRootDir = resolvePath(properties.getBackupRootDir());
        Path workDir = backupRootDir.resolve(backupName);
        // The zip sits beside the work folder in the root, not inside it, so zipping never
        // includes the zip itself and deleting the folder leaves the zip intact.
        Path zipFile = backupRootDir.resolve(backupName + ".zip");

        try {
            // createDirectories also creates the missing root and work folder as parents of each
            // subfolder.
            Files.createDirectories(workDir.resolve("collections"));
            Files.createDirectories(workDir.resolve("indexes"));
            Files.createDirectories(workDir.resolve("scripts"));
            Files.createDirectories(backupRootDir);

            // 备份时顺带把 mongoimport.exe 准备到备份根目录下，所有备份共用这一个工具。
            prepareMongoImportTool(backupRootDir);

            // The driver does not check that the database exists; an unknown name simply lists no
            // collections and yields a backup with zero collections.
            MongoDatabase database = mongoClient.getDatabase(databaseName);

            List<String> collectionNames = getCollectionNames(database);

            // Data and index files are written for each collection before any later step;
            // writeCreateIndexesScript reads the index files back, so it must stay after this
            // loop.
            for (String collectionName : collectionNames) {
                backupCollection(database, collectionName, workDir);
                backupIndexes(database, collectionName, workDir);
            }

            // All four helpers get the same sorted name list, so metadata, readme and scripts list
            // collections in the same order.
            writeMetadata(databaseName, collectionNames, workDir);
            writeCreateIndexesScript(databaseName, collectionNames, workDir);
            writeRestoreBat(databaseName, collectionNames, workDir);
            writeReadme(databaseName, collectionNames, workDir);

            // Every writer above is closed by try-with-resources before this call, so the archive
            // holds complete files.
            zipDirectory(workDir, zipFile);

            // The size is read from the zip itself, which optional deletion of the work folder
            // does not touch.
            long zipSize = Files.size(zipFile);

            if (properties.isDeleteWorkDirAfterZip()) {
                deleteDirectory(workDir);
            }

            // Cleanup runs after the new zip exists, so the new zip counts toward the keep count:
            // with keep count 3 and three older zips, only the oldest one is deleted.
            cleanOldBackups(backupRootDir, properties.getKeepBackupCount());

            log.info("MongoDB 备份完成，database={}，zip={}，size={} bytes",
                    databaseName,
                    zipFile.toAbsolutePath(),
                    zipSize);

            // The result's time is taken now, slightly later than the timestamp in the file name.
            return new BackupResult(
                    databaseName,
                    zipFile.toAbsolutePath().toString(),
                    zipSize,
                    collectionNames.size(),
                    LocalDateTime.now().toString()
            );

        } catch (Exception e) {
            // Any failure, such as directory creation, a collection read or zipping, is logged and
            // rethrown unchecked with the original as cause; whatever was already written stays on
            // disk.
            log.error("MongoDB 备份失败，database={}", databaseName, e);
            throw new RuntimeException("MongoDB 备份失败：" + e.getMessage(), e);
        }
    }

    /**
     * 准备 mongoimport.exe。
     *
     * 规则：
     * 1. 固定放在备份根目录下，不跟着每次备份 zip 一起复制。
     * 2. 如果备份根目录下的 mongoimport.exe 已存在且非空，直接复用。
     * 3. 如果不存在，优先从项目内置目录复制：support-tools/mongodb/bin/mongoimport.exe。
     * 4. 如果内置目录也没有，才从远程地址下载。
     * 5. 本方法失败只记录警告，不影响 MongoDB JSONL 数据备份本身。
     */
    private void prepareMongoImportTool(Path backupRootDir) {
        // The tool goes in the root itself, the same directory writeRestoreBat writes into the
        // batch file as COMMON_TOOLS_DIR.
        Path target = backupRootDir.resolve("mongoimport.exe");

        try {
            Files.createDirectories(backupRootDir);

            // Requiring a non-zero size makes an empty leftover from an interrupted copy or
            // download count as missing, so it gets replaced.
            if (Files.exists(target) && Files.size(target) > 0) {
                log.info("mongoimport.exe 已存在，复用：{}", target.toAbsolutePath());
                return;
            }

            // Relative, so it is resolved against the working directory like the other relative
            // paths here.
            Path source = resolvePath("support-tools/mongodb/bin/mongoimport.exe");
            if (Files.exists(source) && Files.size(source) > 0) {
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                log.info("mongoimport.exe 已从内置目录复制到公共备份目录，source={}，target={}",
                        source.toAbsolutePath(),
                        target.toAbsolutePath());
                return;
            }

            String downloadUrl = "https://downloads.example/tools/mongoimport.exe";
            log.warn("准备从远程下载，source={}，url={}", source.toAbsolutePath(), downloadUrl);

            downloadFile(downloadUrl, target);

            // Checked again so that a bad download is reported through the same warning path as
            // every other failure.
            if (!Files.exists(target) || Files.size(target) <= 0) {
                throw new RuntimeException("mongoimport.exe 下载后仍然不存在或为空：" + target.toAbsolutePath());
            }

            log.info("mongoimport.exe 下载完成：{}", target.toAbsolutePath());

        } catch (Exception e) {
            // Swallowed on purpose: the backup still succeeds, and only the generated batch file
            // would stop at its "not found" check.
            log.warn("准备 mongoimport.exe 失败，手动恢复脚本可能无法使用，target={}",
                    target.toAbsolutePath(),
                    e);
        }
    }

    /**
     * Connect and read timeouts of 15 s and 60 s bound how long a connection or a single read can
     * stall. Any status other than exactly 200 throws before the body is read.
     */
    private void downloadFile(String downloadUrl, Path targetFile) throws Exception {
        log.info("开始下载文件，url={}，target={}", downloadUrl, targetFile.toAbsolutePath());

        // Creates the parent first so Files.copy does not fail on a missing directory.
        Files.createDirectories(targetFile.getParent());

        URL url = new URL(downloadUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("GET");
        connection.setRequestProperty("User-Agent", "updental-pro-server");

        int responseCode = connection.getResponseCode();
        if (responseCode != 200) {
            throw new RuntimeException("下载文件失败，HTTP 状态码：" + responseCode + "，url=" + downloadUrl);
        }

        try (InputStream inputStream = connection.getInputStream()) {
            // REPLACE_EXISTING lets an empty leftover at the target be overwritten.
            Files.copy(inputStream, targetFile, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            connection.disconnect();
        }

        // A zero-byte body counts as failure; the empty file remains, but prepareMongoImportTool
        // treats an empty file as absent on the next run.
        long size = Files.size(targetFile);
        if (size <= 0) {
            throw new RuntimeException("下载文件失败，文件大小为 0：" + targetFile.toAbsolutePath());
        }

        log.info("文件下载完成，file={}，size={} bytes", targetFile.toAbsolutePath(), size);
    }

    /**
     * Reads names through a driver cursor, drops those starting with "system." (server-internal
     * collections), and sorts the rest alphabetically so every file and list in the backup uses
     * one stable order.
     */
    private List<String> getCollectionNames(MongoDatabase database) {
        List<String> collectionNames = new ArrayList<>();

        MongoCursor<String> cursor = database.listCollectionNames().iterator();

        while (cursor.hasNext()) {
            String collectionName = cursor.next();

            if (collectionName.startsWith("system.")) {
                continue;
            }

            collectionNames.add(collectionName);
        }

        Collections.sort(collectionNames);

        return collectionNames;
    }

    /**
     * Streams every document into collections/<name>.jsonl, one extended-JSON object per line, the
     * layout the batch file feeds to mongoimport with --type=json. The writer truncates any
     * existing file of that name.
     */
    private void backupCollection(MongoDatabase database, String collectionName, Path workDir) throws Exception {
        MongoCollection<Document> collection = database.getCollection(collectionName);

        Path file = workDir.resolve("collections")
                .resolve(collectionName + ".jsonl");

        long count = 0;

        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {

            // The configured batch size sets how many documents each round trip fetches;
            // noCursorTimeout keeps the server from closing the cursor during a long export.
            FindIterable<Document> iterable = collection.find()
                    .batchSize(properties.getBatchSize())
                    .noCursorTimeout(true);

            MongoCursor<Document> cursor = iterable.iterator();

            while (cursor.hasNext()) {
                Document document = cursor.next();

                writer.write(document.toJson(JSON_SETTINGS));
                writer.newLine();

                // The count is used only for the log line below.
                count++;
            }
        }

        log.info("集合数据备份完成，collection={}，count={}，file={}",
                collectionName,
                count,
                file.toAbsolutePath());
    }

    /**
     * Writes each spec from listIndexes as one JSON line, including the default _id_ index;
     * writeCreateIndexesScript parses these lines back.
     */
    private void backupIndexes(MongoDatabase database, String collectionName, Path workDir) throws Exception {
        MongoCollection<Document> collection = database.getCollection(collectionName);

        Path file = workDir.resolve("indexes")
                .resolve(collectionName + ".indexes.json");

        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {

            ListIndexesIterable<Document> indexes = collection.listIndexes();

            MongoCursor<Document> cursor = indexes.iterator();

            while (cursor.hasNext()) {
                Document index = cursor.next();

                writer.write(index.toJson(JSON_SETTINGS));
                writer.newLine();
            }
        }

        log.info("集合索引备份完成，collection={}，file={}",
                collectionName,
                file.toAbsolutePath());
    }

    /**
     * Writes a single JSON object whose collection list keeps the sorted order; backupTime is a
     * fresh timestamp, not the one in the folder name.
     */
    private void writeMetadata(String databaseName, List<String> collectionNames, Path workDir) throws Exception {
        Document metadata = new Document();
        metadata.put("databaseName", databaseName);
        metadata.put("backupTime", LocalDateTime.now().toString());
        metadata.put("backupType", "JAVA_DRIVER_JSONL_ZIP");
        metadata.put("collectionCount", collectionNames.size());
        metadata.put("collections", collectionNames);

        Path file = workDir.resolve("metadata.json");

        try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            writer.write(metadata.toJson(JSON_SETTINGS));
        }
    }

    /**
     * Builds a MongoDB shell script that emits one createIndex(keys, options) call per saved
     * index, taken from the .indexes.json lines written earlier.
     */
    private void writeCreateIndexesScript(String databaseName, List<String> collectionNames, Path workDir) throws Exception {
        Path scriptFile = workDir.resolve("scripts")
                .resolve("create_indexes.js");

        try (BufferedWriter writer = Files.newBufferedWriter(scriptFile, StandardCharsets.UTF_8)) {

            writer.write("print('Create indexes start. database=" + escapeJs(databaseName) + "');");
            writer.newLine();
            writer.newLine();

            for (String collectionName : collectionNames) {
                Path indexFile = workDir.resolve("indexes")
                        .resolve(collectionName + ".indexes.json");

                // A collection without an index file is skipped rather than failing the backup.
                if (!Files.exists(indexFile)) {
                    continue;
                }

                List<String> lines = Files.readAllLines(indexFile, StandardCharsets.UTF_8);

                for (String line : lines) {
                    // Blank lines are ignored, so a trailing newline does not break
                    // Document.parse.
                    if (!StringUtils.hasText(line)) {
                        continue;
                    }

                    Document indexDocument = Document.parse(line);
                    String indexName = indexDocument.getString("name");

                    // The _id_ index is skipped because MongoDB creates it with every collection.
                    if ("_id_".equals(indexName)) {
                        continue;
                    }

                    // A spec without a key document cannot become a createIndex call, so it is
                    // skipped.
                    Document key = indexDocument.get("key", Document.class);
                    if (key == null || key.isEmpty()) {
                        continue;
                    }

                    // For example, a spec with v, key on phone ascending, name phone_1 and unique
                    // true becomes createIndex(key document, options with name and unique); v is
                    // dropped.
                    Document options = buildIndexOptionsDocument(indexDocument);

                    // The collection name sits inside single quotes, which is why it passes
                    // through escapeJs.
                    writer.write("db.getCollection('" + escapeJs(collectionName) + "').createIndex(");
                    writer.newLine();
                    writer.write("  " + key.toJson(JSON_SETTINGS) + ",");
                    writer.newLine();
                    writer.write("  " + options.toJson(JSON_SETTINGS));
                    writer.newLine();
                    writer.write(");");
                    writer.newLine();
                    writer.newLine();
                }
            }

            writer.write("print('Create indexes finished.');");
            writer.newLine();
        }

        log.info("索引恢复脚本生成完成，file={}", scriptFile.toAbsolutePath());
    }

    /**
     * Copies every field of the spec except v, key and ns, so fields such as name, unique or
     * sparse pass through unchanged when present; key is written separately as the first
     * createIndex argument.
     */
    private Document buildIndexOptionsDocument(Document indexDocument) {
        Document options = new Document();

        for (Map.Entry<String, Object> entry : indexDocument.entrySet()) {
            String key = entry.getKey();

            if ("v".equals(key)
                    || "key".equals(key)
                    || "ns".equals(key)) {
                continue;
            }

            options.put(key, entry.getValue());
        }

        return options;
    }

    /**
     * Generates a Windows batch file that imports every data file with mongoimport; the URI,
     * database name and absolute tools path are fixed into the script at backup time.
     */
    private void writeRestoreBat(String databaseName, List<String> collectionNames, Path workDir) throws Exception {
        Path batFile = workDir.resolve("scripts").resolve("restore_all.bat");

        // 公共 mongoimport.exe 固定放在备份根目录下，所有数据库、所有批次备份共用同一个工具文件。
        Path commonToolsDir = workDir.getParent().toAbsolutePath().normalize();

        String mongoUri = properties.getManualRestoreMongoUri();

        // A missing or blank configured URI falls back to the local default below.
        if (mongoUri == null || mongoUri.trim().isEmpty()) {
            mongoUri = "mongodb://127.0.0.1:27300";
        }

        try (BufferedWriter writer = Files.newBufferedWriter(batFile, StandardCharsets.UTF_8)) {

            writer.write("@echo off");
            writer.newLine();
            // Code page 65001 makes the console show UTF-8, matching the UTF-8 encoding used for
            // this file's Chinese lines.
            writer.write("chcp 65001 >nul");
            writer.newLine();
            // Delayed expansion is needed because the loop body sets COLLECTION_NAME and DATA_FILE
            // and reads them in the same block with !...!; %...% would be expanded once, when the
            // block is parsed.
            writer.write("setlocal EnableDelayedExpansion");
            writer.newLine();
            writer.newLine();

            writer.write("REM ==================================================");
            writer.newLine();
            writer.write("REM MongoDB manual restore script");
            writer.newLine();
            writer.write("REM 只调用本地 mongoimport.exe，不自动下载，降低杀毒软件拦截概率");
            writer.newLine();
            writer.write("REM mongoimport.exe 统一放在 backup/mongo 目录下，所有备份共用");
            writer.newLine();
            writer.write("REM ==================================================");
            writer.newLine();
            writer.newLine();

            writer.write("set \"MONGO_URI=" + mongoUri + "\"");
            writer.newLine();
            writer.write("set \"DB_NAME=" + databaseName + "\"");
            writer.newLine();
            writer.newLine();

            // %~dp0 is the folder holding the script (scripts\ with a trailing backslash), so
            // BACKUP_DIR is the unpacked backup folder wherever the zip was extracted.
            writer.write("set \"SCRIPT_DIR=%~dp0\"");
            writer.newLine();
            writer.write("set \"BACKUP_DIR=%SCRIPT_DIR%..\"");
            writer.newLine();
            writer.write("set \"COLLECTION_DIR=%BACKUP_DIR%\\collections\"");
            writer.newLine();
            writer.write("REM 公共工具目录，固定为 Java 生成备份时的 backup/mongo 目录");
            writer.newLine();
            writer.write("set \"COMMON_TOOLS_DIR=" + commonToolsDir + "\"");
            writer.newLine();
            writer.write("set \"MONGOIMPORT=%COMMON_TOOLS_DIR%\\mongoimport.exe\"");
            writer.newLine();
            writer.write("set \"RESTORED_COUNT=0\"");
            writer.newLine();
            writer.newLine();

            writer.write("echo.");
            writer.newLine();
            writer.write("echo MongoDB restore start");
            writer.newLine();
            writer.write("echo MONGO_URI=%MONGO_URI%");
            writer.newLine();
            writer.write("echo DB_NAME=%DB_NAME%");
            writer.newLine();
            writer.write("echo BACKUP_DIR=%BACKUP_DIR%");
            writer.newLine();
            writer.write("echo COLLECTION_DIR=%COLLECTION_DIR%");
            writer.newLine();
            writer.write("echo COMMON_TOOLS_DIR=%COMMON_TOOLS_DIR%");
            writer.newLine();
            writer.write("echo MONGOIMPORT=%MONGOIMPORT%");
            writer.newLine();
            writer.write("echo.");
            writer.newLine();
            writer.newLine();

            writer.write("if not exist \"%COLLECTION_DIR%\" (");
            writer.newLine();
            writer.write("  echo [ERROR] collections directory not found: %COLLECTION_DIR%");
            writer.newLine();
            writer.write("  pause");
            writer.newLine();
            writer.write("  exit /b 1");
            writer.newLine();
            writer.write(")");
            writer.newLine();
            writer.newLine();

            writer.write("if not exist \"%MONGOIMPORT%\" (");
            writer.newLine();
            writer.write("  echo [ERROR] mongoimport.exe not found.");
            writer.newLine();
            writer.write("  echo Please put mongoimport.exe here:");
            writer.newLine();
            writer.write("  echo %COMMON_TOOLS_DIR%");
            writer.newLine();
            writer.write("  echo.");
            writer.newLine();
            writer.write("  echo 当前脚本不会自动下载 mongoimport.exe，避免被杀毒软件拦截。");
            writer.newLine();
            writer.write("  pause");
            writer.newLine();
            writer.write("  exit /b 1");
            writer.newLine();
            writer.write(")");
            writer.newLine();
            writer.newLine();

            // Running --version catches a file that exists but cannot execute; "if errorlevel 1"
            // is true for any exit code of 1 or more.
            writer.write("\"%MONGOIMPORT%\" --version >nul 2>nul");
            writer.newLine();
            writer.write("if errorlevel 1 (");
            writer.newLine();
            writer.write("  echo [ERROR] mongoimport.exe cannot run: %MONGOIMPORT%");
            writer.newLine();
            writer.write("  echo It may be blocked by antivirus software, or the file may be damaged.");
            writer.newLine();
            writer.write("  pause");
            writer.newLine();
            writer.write("  exit /b 1");
            writer.newLine();
            writer.write(")");
            writer.newLine();
            writer.newLine();

            writer.write("REM 优先恢复 .jsonl 文件，如果没有 .jsonl，则恢复 .json 文件");
            writer.newLine();
            // dir /b sets errorlevel 0 only when something matches, so .jsonl files, the format
            // this class writes, win and .json is only a fallback.
            writer.write("dir /b /a-d \"%COLLECTION_DIR%\\*.jsonl\" >nul 2>nul");
            writer.newLine();
            writer.write("if not errorlevel 1 (");
            writer.newLine();
            writer.write("  call :restore_files \"jsonl\"");
            writer.newLine();
            writer.write(") else (");
            writer.newLine();
            writer.write("  dir /b /a-d \"%COLLECTION_DIR%\\*.json\" >nul 2>nul");
            writer.newLine();
            writer.write("  if not errorlevel 1 (");
            writer.newLine();
            writer.write("    call :restore_files \"json\"");
            writer.newLine();
            writer.write("  ) else (");
            writer.newLine();
            writer.write("    echo [ERROR] no .jsonl or .json files found in collections directory.");
            writer.newLine();
            writer.write("    pause");
            writer.newLine();
            writer.write("    exit /b 1");
            writer.newLine();
            writer.write("  )");
            writer.newLine();
            writer.write(")");
            writer.newLine();
            writer.newLine();

            // The errorlevel here is the one restore_files returned through exit /b, so one failed
            // collection fails the whole run.
            writer.write("if errorlevel 1 (");
            writer.newLine();
            writer.write("  echo.");
            writer.newLine();
            writer.write("  echo [ERROR] MongoDB data restore failed.");
            writer.newLine();
            writer.write("  pause");
            writer.newLine();
            writer.write("  exit /b 1");
            writer.newLine();
            writer.write(")");
            writer.newLine();
            writer.newLine();

            writer.write("echo.");
            writer.newLine();
            writer.write("echo MongoDB data restore success. Restored collections: %RESTORED_COUNT%");
            writer.newLine();
            writer.write("echo 注意：当前脚本只恢复数据，不自动恢复索引。");
            writer.newLine();
            writer.write("echo 如需恢复索引，请使用 Java 恢复接口，或者由技术人员根据 indexes 目录处理。");
            writer.newLine();
            writer.write("pause");
            writer.newLine();
            // Exits before the label so the main flow never falls through into the subroutine.
            writer.write("exit /b 0");
            writer.newLine();
            writer.newLine();

            writer.write(":restore_files");
            writer.newLine();
            writer.write("set \"DATA_EXT=%~1\"");
            writer.newLine();
            writer.write("echo.");
            writer.newLine();
            writer.write("echo Restore data files: *.%DATA_EXT%");
            writer.newLine();
            // for /f loops over bare file names; the caret escapes > so the redirect belongs to
            // the dir command instead of the for statement.
            writer.write("for /f \"delims=\" %%f in ('dir /b /a-d \"%COLLECTION_DIR%\\*.%DATA_EXT%\" 2^>nul') do (");
            writer.newLine();
            // %%~nf strips the extension, so orders.jsonl is imported into collection orders; this
            // relies on backupCollection naming files <collection>.jsonl.
            writer.write("  set \"COLLECTION_NAME=%%~nf\"");
            writer.newLine();
            writer.write("  set \"DATA_FILE=%COLLECTION_DIR%\\%%f\"");
            writer.newLine();
            writer.write("  echo.");
            writer.newLine();
            writer.write("  echo Restoring collection: !COLLECTION_NAME!");
            writer.newLine();
            writer.write("  echo File: !DATA_FILE!");
            writer.newLine();
            // The trailing carets continue one mongoimport command across several lines.
            writer.write("  \"%MONGOIMPORT%\" ^");
            writer.newLine();
            writer.write("    --uri=\"%MONGO_URI%\" ^");
            writer.newLine();
            writer.write("    --db=\"%DB_NAME%\" ^");
            writer.newLine();
            writer.write("    --collection=\"!COLLECTION_NAME!\" ^");
            writer.newLine();
            writer.write("    --type=json ^");
            writer.newLine();
            writer.write("      --file=\"!DATA_FILE!\" ^");
            writer.newLine();
            // --drop removes each target collection before import, so a restore replaces data
            // instead of merging it; --stopOnError aborts a file at its first bad document.
            writer.write("      --drop ^");
            writer.newLine();
            writer.write("      --maintainInsertionOrder ^");
            writer.newLine();
            writer.write("      --stopOnError");
            writer.newLine();
            writer.write("  if errorlevel 1 (");
            writer.newLine();
            writer.write("    echo.");
            writer.newLine();
            writer.write("    echo [ERROR] Restore collection failed: !COLLECTION_NAME!");
            writer.newLine();
            // Leaves the subroutine at the first failing collection, so later files are not
            // imported and RESTORED_COUNT covers only those already done.
            writer.write("    exit /b 1");
            writer.newLine();
            writer.write("  )");
            writer.newLine();
            writer.write("  set /a RESTORED_COUNT+=1");
            writer.newLine();
            writer.write(")");
            writer.newLine();
            writer.write("exit /b 0");
            writer.newLine();
        }

        log.info("手动恢复 bat 脚本生成完成，file={}", batFile.toAbsolutePath());
    }

    /**
     * Writes a plain-text UTF-8 guide into the work folder; its backup time is again a fresh
     * timestamp.
     */
    private void writeReadme(String databaseName, List<String> collectionNames, Path workDir) throws Exception {
        Path readmeFile = workDir.resolve("README_RESTORE.txt");

        try (BufferedWriter writer = Files.newBufferedWriter(readmeFile, StandardCharsets.UTF_8)) {

            writer.write("MongoDB 备份恢复说明");
            writer.newLine();
            writer.write("========================================");
            writer.newLine();
            writer.newLine();

            writer.write("一、备份信息");
            writer.newLine();
            writer.write("数据库：" + databaseName);
            writer.newLine();
            writer.write("备份时间：" + LocalDateTime.now().toString());
            writer.newLine();
            writer.write("集合数量：" + collectionNames.size());
            writer.newLine();
            // Prints the list in Java's toString form, for example [orders, users].
            writer.write("集合列表：" + collectionNames);
            writer.newLine();
            writer.newLine();

            writer.write("二、目录说明");
            writer.newLine();
            writer.write("collections/：集合数据文件，每个 .jsonl 文件对应一个 MongoDB 集合。");
            writer.newLine();
            writer.write("indexes/：索引原始定义文件，用于排查和人工确认。");
            writer.newLine();
            writer.write("scripts/restore_all.bat：Windows 手动恢复脚本。");
            writer.newLine();
            writer.write("scripts/create_indexes.js：索引重建脚本。");
            writer.newLine();
            writer.newLine();

            writer.write("三、MongoDB 服务可以正常启动时的恢复步骤");
            writer.newLine();
            writer.write("1. 停止业务软件，避免恢复过程中继续写入数据。");
            writer.newLine();
            writer.write("2. 解压当前 zip 备份包。");
            writer.newLine();
            writer.write("3. 打开 scripts/restore_all.bat，确认 MONGO_URI 和 DB_NAME 是否正确。");
            writer.newLine();
            writer.write("4. 双击执行 scripts/restore_all.bat。");
            writer.newLine();
            writer.write("5. 看到 MongoDB restore success 后，启动业务软件。");
            writer.newLine();
            writer.write("6. 验证登录、配置、核心业务数据是否正常。");
            writer.newLine();
            writer.newLine();

            writer.write("四、MongoDB 服务无法启动时的恢复步骤");
            writer.newLine();
            writer.write("1. 停止业务软件和 MongoDB 服务。");
            writer.newLine();
            writer.write("2. 不要直接删除原 MongoDB data 目录，先重命名或复制保留现场。");
            writer.newLine();
            writer.write("3. 新建一个空的 MongoDB data 目录。");
            writer.newLine();
            writer.write("4. 启动 MongoDB 服务，使其以空库方式启动。");
            writer.newLine();
            writer.write("5. 执行 scripts/restore_all.bat 导入备份数据。");
            writer.newLine();
            writer.write("6. 启动业务软件并验证。");
            writer.newLine();
            writer.newLine();

            writer.write("五、注意事项");
            writer.newLine();
            writer.write("1. restore_all.bat 默认会使用 --drop 参数，会先删除目标集合再导入备份数据。");
            writer.newLine();
            writer.write("2. 恢复前建议先保留当前 data 目录，避免误操作后无法回退。");
            writer.newLine();
            writer.write("3. 如果脚本提示 mongoimport.exe 不存在，请将 mongoimport.exe 放入 backup/mongo 目录。");
            writer.newLine();
            writer.write("4. restore_all.bat 不会自动下载任何文件，只会调用本地 backup/mongo/mongoimport.exe，以降低被杀毒软件拦截的概率。");
            writer.newLine();
            writer.write("5. 当前脚本只恢复数据，不自动恢复索引。如需恢复索引，请使用 Java 恢复接口，或由技术人员根据 indexes 目录处理。");
            writer.newLine();
            writer.write("6. 本备份格式不是 mongodump 格式，不能直接使用 mongorestore 恢复。");
            writer.newLine();
        }

        log.info("恢复说明文档生成完成，file={}", readmeFile.toAbsolutePath());
    }

    private void copyManualToolsIfNecessary(Path workDir) {
        if (!properties.isCopyManualRestoreTools()) {
            return;
        }

        try {
            Path toolsSourceDir = resolvePath(properties.getManualRestoreToolsDir());

            if (!Files.exists(toolsSourceDir)) {
                log.warn("手动恢复工具目录不存在，跳过复制，dir={}", toolsSourceDir.toAbsolutePath());
                return;
            }

            Path targetToolsDir = workDir.resolve("tools");
            Files.createDirectories(targetToolsDir);

            copyIfExists(toolsSourceDir.resolve("mongoimport.exe"), targetToolsDir.resolve("mongoimport.exe"));
            copyIfExists(toolsSourceDir.resolve("mongosh.exe"), targetToolsDir.resolve("mongosh.exe"));

            log.info("手动恢复工具复制完成，target={}", targetToolsDir.toAbsolutePath());

        } catch (Exception e) {
            log.warn("复制手动恢复工具失败，不影响备份文件生成", e);
        }
    }

    private void copyIfExists(Path source, Path target) throws Exception {
        if (Files.exists(source)) {
            Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Stores each regular file under a path relative to the folder's parent, so entries look like
     * mongo_backup_shop_<time>/collections/orders.jsonl and unpacking recreates the top folder.
     */
    private void zipDirectory(Path sourceDir, Path zipFile) throws Exception {
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(Files.newOutputStream(zipFile));
             Stream<Path> stream = Files.walk(sourceDir)) {

            // Directories are filtered out, so an empty folder such as collections/ with no
            // collections gets no entry in the zip.
            List<Path> paths = stream
                    .filter(path -> !Files.isDirectory(path))
                    .collect(Collectors.toList());

            for (Path path : paths) {
                Path relativePath = sourceDir.getParent().relativize(path);

                // Backslashes become forward slashes, the separator zip entry names use, so paths
                // built on Windows still unpack correctly.
                ZipEntry zipEntry = new ZipEntry(relativePath.toString().replace("\\", "/"));
                zipOutputStream.putNextEntry(zipEntry);

                Files.copy(path, zipOutputStream);

                zipOutputStream.closeEntry();
            }
        }
    }

    /**
     * A keep count of zero or less turns cleanup off entirely.
     */
    private void cleanOldBackups(Path backupRootDir, int keepCount) {
        if (keepCount <= 0) {
            return;
        }

        try (Stream<Path> stream = Files.list(backupRootDir)) {

            // Only regular files named mongo_backup_*.zip count, across every database sharing the
            // root, and work folders are never touched. They are sorted newest first by
            // modification time; an unreadable time makes the pair compare equal.
            List<Path> zipFiles = stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().startsWith("mongo_backup_"))
                    .filter(path -> path.getFileName().toString().endsWith(".zip"))
                    .sorted((p1, p2) -> {
                        try {
                            return Files.getLastModifiedTime(p2).compareTo(Files.getLastModifiedTime(p1));
                        } catch (Exception e) {
                            return 0;
                        }
                    })
                    .collect(Collectors.toList());

            // Indices from keepCount onward are the older zips: with a keep count of 2 and five
            // zips, indices 2, 3 and 4 are deleted.
            for (int i = keepCount; i < zipFiles.size(); i++) {
                Files.deleteIfExists(zipFiles.get(i));
                log.info("清理历史备份文件：{}", zipFiles.get(i).toAbsolutePath());
            }

        } catch (Exception e) {
            // A cleanup failure is only logged, and the backup is still reported as successful.
            log.warn("清理历史备份失败", e);
        }
    }

    /**
     * Files.walk lists a directory before its contents, and a child path sorts after its parent as
     * its prefix. Reverse order therefore deletes every file and subfolder before the folder
     * holding it, since a non-empty directory cannot be deleted.
     */
    private void deleteDirectory(Path directory) throws Exception {
        if (!Files.exists(directory)) {
            return;
        }

        try (Stream<Path> stream = Files.walk(directory)) {

            List<Path> paths = stream
                    .sorted((p1, p2) -> p2.compareTo(p1))
                    .collect(Collectors.toList());

            for (Path path : paths) {
                Files.deleteIfExists(path);
            }
        }
    }

    /**
     * Absolute paths are returned unchanged; relative ones are resolved against user.dir, the
     * JVM's working directory, so configured paths and the built-in tool path depend on where the
     * application was started.
     */
    private Path resolvePath(String path) {
        Path result = Paths.get(path);

        if (result.isAbsolute()) {
            return result;
        }

        return Paths.get(System.getProperty("user.dir")).resolve(result);
    }

    /**
     * Escapes a value for a single-quoted JS string, backslashes first and then quotes, for
     * example it's becomes it\'s. Reversing the order would double the backslash just added before
     * a quote and end the string early; null becomes an empty string.
     */
    private String escapeJs(String value) {
        if (value == null) {
            return "";
        }

        return value
                .replace("\\", "\\\\")
                .replace("'", "\\'");
    }
}
