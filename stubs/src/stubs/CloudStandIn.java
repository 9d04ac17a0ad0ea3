// Stand-in for the maker's cloud API (sign-in, licence and storage server) on 127.0.0.1:10400, the server's
// config.network. Every path answers the envelope {code, msg, data}:
// - sign-in accepts any account and issues a JWT-shaped token (payload: sub, userId, staffId, companyId, iat, exp);
// - licence, product, device and AI-crown authorisation is ALWAYS refused (no product bought, no function enabled,
//   device not authorised, key not accepted, balance 0), with the answers the server reads as refusals;
// - the paid AI services (every /open/aiCrown/* and /open/aiMargin/* path) are refused like the AI-crown balance;
// - the app-box software catalogue is stubs/cloud-catalogue.json, one product a line: a small made-up catalogue
//   (ids, names and versions of the products the server names); the release list of a product is its line;
// - the CAM machine and strategy list is stubs/cloud-machines.json: two made-up machines (the P53 and C420 mode codes
//   the server knows), with made-up ids, versions, jigs and materials; the pictures and jig STLs it names are tiny
//   placeholders in stubs/oss-files, which stubs/start.sh puts into the OSS stand-in's public bucket;
// - storage credentials name the OSS stand-in (127.0.0.1:9100) and the MinIO stand-in (127.0.0.1:9000);
// - other paths answer code 200 with [] (list callers), true (boolean callers), a few echoed objects, else null.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudStandIn {

    static final String OSS_ENDPOINT = "http://127.0.0.1:9100", OSS_BUCKET = "up3d-oss-bucket";
    static final String MINIO_ENDPOINT = "http://127.0.0.1:9000", MINIO_BUCKET = "up3d-cloud-bucket";
    static final long TOKEN_SECONDS = 30L * 24 * 3600, CLOUD_DISK_BYTES = 10L << 30;
    static final byte[] SIGNING_KEY = "cloud-stand-in".getBytes(StandardCharsets.UTF_8);
    // new ids handed out by the cloud (orders, models, backups...), kept inside the int range
    static final AtomicLong IDS = new AtomicLong(Instant.now().getEpochSecond() % 100_000_000L * 10);
    static Path strategyDir;

    // paths whose callers read a list
    static final Set<String> LISTS = Set.of("/chairSaas/appBoxSoftWareModel/getAdvertisingList",
            "/account/sysCountries/getCountriesAreaCode", "/account/sysCountries/getAllCountries",
            "/chairSaas/localNetOrderChair/getLocalNetExpatriateFile", "/chairSaas/tradeinfoExpatriate/getNewestTooths",
            "/chairSaas/customer/getCustomerPage", "/chairSaas/customer/searchPartnerList",
            "/chairSaas/cooperativeFactory/getCooperativeFactoryList", "/chairSaas/sorealMessage/list",
            "/chairSaas/DH/needSysData", "/cuspy/third/orderInfoList",
            "/cuspy/third/getContractMachiningByMachineNums", "/open/official/information/getPage",
            // licence: the product catalogue and the user's products are empty, so nothing is authorised
            "/open/admin/product/getAllSysProductFunction", "/open/software/onlineAuthorization/getUserProduct");

    // paths whose callers read a boolean: the operation is accepted
    static final Set<String> TRUE = Set.of("/account/user/updateBaseUser", "/chairSaas/login/signPrivacy",
            "/chairSaas/intraoralContract/updateCumulativeScan", "/account/account/VerificationCode/sendPhoneVerificationCodeV2",
            "/chairSaas/public/sendEmailSms", "/auth/auth/updatePasswordByVerificationCode", "/drSaas/drSaasCompanyinfo/update",
            "/account/account/VerificationCode/checkVerificationCode",
            "/account/remoteCustomerManagementService/customer/removeCustomer", "/chairSaas/customer/addCustomer",
            "/account/remoteCustomerManagementService/customer/reapplyCustomer",
            "/chairSaas/link/tradeScanner/sendOralModelToCooperateShortMessage", "/chairSaas/orderShare/saveOrderShareByGroup",
            "/chairSaas/localNetOrderChair/updateModelChange", "/chairSaas/scanReport/forwardingReport",
            "/chairSaas/scanReport/checkExtractedCode", "/chairSaas/localNetOrderChair/updateTooth", "/auth/auth/v3/logOutAllAgent",
            "/chairSaas/cooperativeFactory/saveCooperativeFactory", "/chairSaas/cooperativeFactory/deleteCooperativeFactory",
            "/chairSaas/staffConfig/accountBingding", "/open/oralReport/saveSorealImage", "/chairSaas/orthodontics/saveOrthodonticFile",
            "/open/official/userFeedback/pushFeedBack");

    // the software catalogue's paths
    static final Set<String> CATALOGUE = Set.of("/chairSaas/appBoxSoftWareModel/getAppBoxSoftWareList",
            "/chairSaas/appBoxSoftWareModel/getAppBoxSoftWareListV2", "/chairSaas/appBoxSoftWareModel/getSorealSoftWareList");

    // licence answers that are refused with an error code: 3044 = product not authorised, 507 = device not authorised
    static final Map<String, Integer> REFUSED = Map.of(
            "/companySaas/companyUp3dProductFunction/getCompanyUp3dProductFunctionJson", 3044,
            "/open/software/aiCrown/getBalance", 3044, "/open/software/aiCrown/deduction", 3044,
            "/house/auth/exchangeFunction", 3044, "/open/admin/exchange/exchangeFunction", 3044,
            "/chairSaas/companyHardWareCode/getAuthInfo", 507, "/chairSaas/companyHardWareCode/applyForPermission", 507,
            "/chairSaas/companyHardWareCode/save", 507,
            "/softOauth/soft/oauth/deviceInfo", 507, "/softOauth/soft/oauth/aliveAndActivate", 507);

    record Refusal(int code, String msg) {
    }

    record Req(String path, Map<String, String> query, String body, String token) {
    }

    // JSON text answered as it is
    record Raw(String json) {
    }

    static List<String> catalogue;
    static String machines;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10400;
        strategyDir = Files.createDirectories(Paths.get(args.length > 1 ? args[1] : "stubs/data/cloud/strategy"));
        catalogue = Files.readAllLines(Paths.get(args.length > 2 ? args[2] : "stubs/cloud-catalogue.json")).stream()
                .map(String::strip).filter(line -> line.startsWith("{")).map(line -> line.replaceAll(",$", "")).toList();
        machines = Files.readString(Paths.get(args.length > 3 ? args[3] : "stubs/cloud-machines.json")).strip();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CloudStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("cloud API stand-in listening on 127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> query = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
            Req req = new Req(ex.getRequestURI().getPath(), query,
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("token"));
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            byte[] body;
            if (req.path.equals("/library/ds/strategy/download")) {
                body = strategyFile(query.getOrDefault("strategyId", "0"));
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            } else {
                Object answer;
                try {
                    answer = answer(req);
                } catch (RuntimeException e) {
                    answer = new Refusal(500, String.valueOf(e.getMessage()));
                }
                Map<String, Object> envelope = new LinkedHashMap<>();
                Refusal refusal = answer instanceof Refusal r ? r : null;
                envelope.put("code", refusal == null ? 200 : refusal.code);
                envelope.put("msg", refusal == null ? "success" : refusal.msg);
                envelope.put("data", refusal == null ? answer : null);
                body = json(envelope).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    static Object answer(Req req) {
        String p = req.path;
        if (REFUSED.containsKey(p)) {
            return new Refusal(REFUSED.get(p), REFUSED.get(p) == 507 ? "设备未授权" : "产品未授权");
        }
        if (p.startsWith("/open/aiCrown/") || p.startsWith("/open/aiMargin/")) {
            return new Refusal(3044, "产品未授权");
        }
        if (CATALOGUE.contains(p)) {
            return new Raw("[" + String.join(",", catalogue) + "]");
        }
        if (p.equals("/chairSaas/appBoxSoftWareModel/getProductReleaseList")) {
            return new Raw("[" + String.join(",", catalogue.stream()
                    .filter(line -> field(line, "productId").equals(req.query.get("productId"))).toList()) + "]");
        }
        if (p.equals("/library/ds/machine/getMachineAndStrategyList")) {
            return new Raw(machines);
        }
        if (LISTS.contains(p)) {
            return List.of();
        }
        if (TRUE.contains(p) || p.startsWith("/account/account/VerificationCode/sendEmailSms/")) {
            return true;
        }
        switch (p) {
            // sign-in
            case "/auth/auth/v3/token": {
                String account = "refresh".equals(field(req.body, "grantType"))
                        ? claims(field(req.body, "refreshToken")).get("sub") : field(req.body, "username");
                if (account == null || account.isBlank()) {
                    return new Refusal(401, "账号或令牌无效");
                }
                return Map.of("accessToken", token(account));
            }
            case "/auth/auth/v3/register":
                return userId(field(req.body, "account"));
            case "/chairSaas/login/initSomethingAfterRegister": {
                Long userId = num(field(req.body, "userId"));
                return userId == null ? null : Map.of("companyId", userId + 2, "staffId", userId + 1);
            }
            case "/auth/remoteTokenService/getLoginInfo": {
                Map<String, String> c = claims(req.token);
                return c.isEmpty() ? null : Map.of("userId", Long.valueOf(c.get("userId")),
                        "staffId", Long.valueOf(c.get("staffId")), "companyId", Long.valueOf(c.get("companyId")));
            }
            case "/account/user/getMyBaseUser": {
                Map<String, String> c = claims(req.token);
                return c.isEmpty() ? null : Map.of("id", Long.valueOf(c.get("userId")), "name", c.get("sub"), "nickName", c.get("sub"));
            }
            case "/chairSaas/staffConfig/getStaffDetailV2": {
                String account = claims(req.token).getOrDefault("sub", "");
                Map<String, Object> staff = new LinkedHashMap<>();
                staff.put("id", num(req.query.get("staffId")));
                staff.put("name", account);
                staff.put("areaCode", account.contains("@") ? null : "86");
                staff.put(account.contains("@") ? "email" : "phone", account);
                return staff;
            }
            case "/account/remoteCompanyService/company/getCompany": {
                Long id = num(req.query.get("companyId"));
                return id == null ? null : Map.of("id", id, "name", "Company " + id, "email", "company" + id + "@cloud.test");
            }
            case "/account/remoteCompanyService/company/getCompanyNameByIds": {
                Map<String, Object> names = new LinkedHashMap<>();
                numbers(req.body, "(\\d+)").forEach(id -> names.put(id, "Company " + id));
                return names;
            }
            // licence: nothing applied for, nothing valid, no AI crowns
            case "/open/software/aiCrown/aiCrownIsApply":
            case "/open/software/aiCrown/applyAiCrown":
                return false;
            case "/open/RemoteAiCrownService/getAiCrown":
                return 0;
            case "/companySaas/up3dProductUse/up3dProductUse":
                return null;
            case "/chairSaas/companyHardWareCode/getContractInfo":
                return Map.of("hardWareCode", req.query.getOrDefault("cpuId", ""), "isContractMachine", false, "isBeRestricted", false);
            // storage credentials
            case "/third/aliyun/oss/tempSts":
            case "/third/aliyun/oss/tempSts/private":
            case "/third/aliyun/oss/tempSts/privateAcc":
            case "/third/aliyun/oss/tempSts/publicAcc":
            case "/third/aliyun/oss/tempStsV2":
            case "/companySaas/aliyun/oss/tempSts":
            case "/companySaas/aliyun/oss/tempSts/private": {
                String seconds = req.query.containsKey("expireTime") ? req.query.get("expireTime") : field(req.body, "expireTime");
                Map<String, Object> sts = new LinkedHashMap<>();
                sts.put("endpoint", OSS_ENDPOINT);
                sts.put("bucket", OSS_BUCKET);
                sts.put("accessKeyId", "STS.standin");
                sts.put("accessKeySecret", "standin-secret");
                sts.put("securityToken", "standin-token");
                String region = field(req.body, "region");
                sts.put("region", region == null ? "oss-local" : region);
                sts.put("expiration", Instant.now().plusSeconds(num(seconds) == null ? 3600 : num(seconds)).toString());
                return sts;
            }
            case "/third/minio/privateSts":
                return Map.of("endpoint", MINIO_ENDPOINT, "bucket", MINIO_BUCKET,
                        "accessKey", "minioadmin", "secretKey", "minioadmin", "sessionToken", "standin-token");
            // orders and models: the cloud hands out new ids for the ones sent
            case "/chairSaas/localNetOrderChair/save":
                return Map.of("chairOrderId", IDS.incrementAndGet(), "toothIdMap", newIds(req.body));
            case "/chairSaas/link/tradeDigitalModel/transferForZipModels":
            case "/chairSaas/appBoxModel/transferForModelsPro":
                return newIds(req.body);
            case "/chairSaas/orderShare/getSharinginfoByOrderId":
                Map<String, Object> share = new LinkedHashMap<>();
                share.put("orderId", num(req.query.get("orderId")));
                share.put("isSharing", false);
                share.put("modelGroup", List.of());
                return share;
            case "/open/oralReport/saveOralReport":
            case "/house/cloudDisk/commonSoRealBackup":
                return IDS.incrementAndGet();
            // no AI here: the oral report ends as failed (status 5)
            case "/open/oralReport/getOralReport":
                return Map.of("status", 5);
            // cloud disk backup, stored in the MinIO stand-in
            case "/house/cloudDisk/getUploadedFile":
                return Map.of();
            case "/house/cloudDisk/capacity":
                return CLOUD_DISK_BYTES;
            case "/house/cloudDisk/info":
                return Map.of("usedStorage", "0", "totalStorage", String.valueOf(CLOUD_DISK_BYTES),
                        "orderCount", "0", "modelCount", "0", "ncCount", "0");
            default:
                return null;
        }
    }

    // a small strategy file per strategy id, created on first download
    static byte[] strategyFile(String strategyId) throws IOException {
        Path file = strategyDir.resolve("strategy-" + strategyId.replaceAll("[^0-9A-Za-z_-]", "") + ".json");
        if (!Files.exists(file)) {
            Files.writeString(file, json(Map.of("strategyId", strategyId, "name", "stand-in strategy " + strategyId)));
        }
        return Files.readAllBytes(file);
    }

    static long userId(String account) {
        return 10_000 + Math.floorMod((account == null ? "" : account).hashCode(), 1_000_000) * 10L;
    }

    static String token(String account) {
        long now = Instant.now().getEpochSecond(), userId = userId(account);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("sub", account);
        payload.put("userId", userId);
        payload.put("staffId", userId + 1);
        payload.put("companyId", userId + 2);
        payload.put("iat", now);
        payload.put("exp", now + TOKEN_SECONDS);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(json(payload).getBytes(StandardCharsets.UTF_8));
        return signed + "." + signature(signed);
    }

    static String signature(String signed) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // claims of a token this stand-in issued (empty when absent or not one of ours)
    static Map<String, String> claims(String token) {
        Map<String, String> claims = new LinkedHashMap<>();
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length == 3 && signature(parts[0] + "." + parts[1]).equals(parts[2])) {
            String payload = decodeB64(parts[1]);
            for (String name : List.of("sub", "userId", "staffId", "companyId", "iat", "exp")) {
                claims.put(name, field(payload, name));
            }
        }
        return claims;
    }

    static Long num(String s) {
        return s == null || !s.matches("-?\\d{1,18}") ? null : Long.valueOf(s);
    }

    static String decodeB64(String s) {
        try {
            return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // {"<id of each item sent>": <new id>}
    static Map<String, Object> newIds(String body) {
        Map<String, Object> ids = new LinkedHashMap<>();
        numbers(body, "\"id\"\\s*:\\s*(\\d+)").forEach(id -> ids.put(id, IDS.incrementAndGet()));
        return ids;
    }

    static List<String> numbers(String body, String regex) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(body == null ? "" : body);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    // first value of "name" in a JSON text (strings unescaped only for \" and \\), or null
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\]\\s]+))")
                .matcher(json == null ? "" : json);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1).replaceAll("\\\\([\"\\\\])", "$1") : m.group(2).equals("null") ? null : m.group(2);
    }

    static String json(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            return String.valueOf(v);
        }
        if (v instanceof Raw raw) {
            return raw.json;
        }
        if (v instanceof Map<?, ?> map) {
            List<String> members = new ArrayList<>();
            map.forEach((k, val) -> members.add(json(String.valueOf(k)) + ":" + json(val)));
            return "{" + String.join(",", members) + "}";
        }
        if (v instanceof Collection<?> list) {
            return "[" + String.join(",", list.stream().map(CloudStandIn::json).toList()) + "]";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
