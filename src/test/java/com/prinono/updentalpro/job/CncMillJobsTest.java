package com.prinono.updentalpro.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.chair.saas.uplink.cncServer.constants.CheckStatusEnum;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FaultRepository;
import com.prinono.chair.saas.uplink.cncServer.interfaces.MaintainRepository;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentFaultLogDto;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentMaintainLogDto;
import com.prinono.updentalpro.JobTestBase;
import com.prinono.updentalpro.enums.EquipmentTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.job.MillFixture.Queued;
import com.prinono.updentalpro.job.MillFixture.WsClient;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.FileExt;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.repository.BlankHistoryRepository;
import com.prinono.updentalpro.repository.FileExtRepository;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.MillEquipmentRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.service.WebSocketService;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;

/**
 * 加工机控制与加工队列操作, 加工机监控、历史与故障 (/localNet/mill)
 */
class CncMillJobsTest extends JobTestBase {

    private static final String MILL = "/localNet/mill/";

    @LocalServerPort
    private int port;
    @Autowired
    private ApplicationContext ctx;
    @Autowired
    private WebSocketService webSocketService;
    @Autowired
    private FaultRepository faultRepository;
    @Autowired
    private MaintainRepository maintainRepository;

    private MillFixture fx;

    @BeforeEach
    void setUp() {
        fx = new MillFixture(ctx);
    }

    /** 以加工机身份连上 websocket, 接收服务器指令 */
    private WsClient connectMill(MillEquipment mill) throws InterruptedException {
        WsClient ws = WsClient.connect("ws://127.0.0.1:" + port + "/websocket/ws/equipment/" + mill.getCncMark()
                + "?token=" + MillFixture.wsToken(MillFixture.now() + 3600));
        await(() -> webSocketService.get("cnc", mill.getCncMark()) != null);
        return ws;
    }

    private JSONObject updateQueue(MillEquipment mill, int type, Long... ncIds) throws Exception {
        return postJson(MILL + "updateCncQueue", Map.of("equipmentId", mill.getId(), "type", type, "ncQueueIds", List.of(ncIds)));
    }

    /** 真实 HTTP 请求 (按机型分发的接口从 servletPath 取机型) */
    private JSONObject httpGet(String path) throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).GET().build(), HttpResponse.BodyHandlers.ofString());
        return JSON.parseObject(response.body());
    }

    private int ncStatus(Long ncId) {
        return fx.fileExt(ncId).getMillStatus();
    }

    // ---------- 加工机控制与加工队列 ----------

    @Test
    void controlCommandsReachTheConnectedMill() throws Exception {
        MillEquipment mill = fx.mill(MillFixture.tag(), 2);
        WsClient ws = connectMill(mill);
        try {
            for (String cmd : List.of("resetKnife", "sprayWater", "clear", "calibration", "makeZero", "disassembly", "loose",
                    "resetManipulator", "clearMillingCode")) {
                JSONObject ans = getJson(MILL + cmd + "?equipmentId=" + mill.getId());
                assertEquals(200, ans.getIntValue("code"), cmd);
                assertTrue(ans.getBooleanValue("data"), cmd);
                JSONObject received = ws.command(cmd);
                assertEquals(mill.getHardwareCode(), received.getString("hardwareCode"));
                assertEquals(mill.getCncMark(), received.getString("sid"));
            }
            assertTrue(getJson(MILL + "refueling?equipmentId=" + mill.getId() + "&start=2&end=5").getBooleanValue("data"));
            JSONObject refueling = ws.command("refueling").getJSONObject("data");
            assertEquals(2, refueling.getIntValue("start"));
            assertEquals(5, refueling.getIntValue("end"));
            assertTrue(getJson(MILL + "saveCalibration?equipmentId=" + mill.getId() + "&siloCode=3").getBooleanValue("data"));
            assertEquals(3, ws.command("saveCalibration").getJSONObject("data").getIntValue("siloCode"));
        } finally {
            ws.close();
        }
        // 未连接的加工机与不存在的加工机: 指令发不出去
        MillEquipment silent = fx.mill(MillFixture.tag(), 2);
        assertFalse(getJson(MILL + "resetKnife?equipmentId=" + silent.getId()).getBooleanValue("data"));
        assertFalse(getJson(MILL + "resetKnife?equipmentId=" + Long.MAX_VALUE).getBooleanValue("data"));
    }

    @Test
    void startSendsTheFirstNcOfTheHeadQueueToTheMill() throws Exception {
        MillEquipment mill = fx.mill(MillFixture.tag(), 2);
        Queued head = fx.queue(mill, 1, 1, 0, 0);
        fx.queue(mill, 2, 2, 0);
        WsClient ws = connectMill(mill);
        try {
            JSONObject ans = getJson(MILL + "start?equipmentId=" + mill.getId());
            assertEquals(200, ans.getIntValue("code"), ans.toJSONString());
            assertTrue(ans.getBooleanValue("data"));
            assertEquals(head.ncIds().get(0), ws.command("start").getJSONObject("data").getLong("ncId"));
        } finally {
            ws.close();
        }

        // P53DC 机型: 没有 NC 的队列被删掉, 从下一个队列开始
        MillEquipment dc = fx.mill(MillFixture.tag(), 2).setEquipmentType(EquipmentTypeEnum.P53DC.code);
        ctx.getBean(MillEquipmentRepository.class).updateById(dc);
        fx.queue(dc, 1, 1);
        Queued next = fx.queue(dc, 2, 1, 0);
        WsClient dcWs = connectMill(dc);
        try {
            JSONObject ans = getJson(MILL + "start?equipmentId=" + dc.getId());
            assertEquals(200, ans.getIntValue("code"), ans.toJSONString());
            assertEquals(next.ncIds().get(0), dcWs.command("start").getJSONObject("data").getLong("ncId"));
        } finally {
            dcWs.close();
        }
    }

    @Test
    void startAndSuspendAreRefusedForCalibratingOfflineOrIdleMills() throws Exception {
        MillEquipment calibrating = fx.mill(MillFixture.tag(), 5);
        fx.queue(calibrating, 1, 1, 0);
        assertEquals(StateCodeEnum.EQUIPMENT_IS_BEING_CALIBRATED.getCode(),
                getJson(MILL + "start?equipmentId=" + calibrating.getId()).getIntValue("code"));

        MillEquipment empty = fx.mill(MillFixture.tag(), 2);
        assertEquals(StateCodeEnum.CAM_QUEUE_IS_EMPTY.getCode(), getJson(MILL + "start?equipmentId=" + empty.getId()).getIntValue("code"));

        MillEquipment offline = fx.mill(MillFixture.tag(), 1);
        Queued q = fx.queue(offline, 1, 1, 0);
        assertEquals(StateCodeEnum.THE_DEVICE_IS_OFFLINE_AND_CANNOT_START_PROCESSING.getCode(),
                getJson(MILL + "start?equipmentId=" + offline.getId()).getIntValue("code"));
        assertEquals(0, ncStatus(q.ncIds().get(0)));
        assertEquals(StateCodeEnum.EQUIPMENT_OFFLINE.getCode(),
                postJson(MILL + "suspend", Map.of("equipmentId", offline.getId())).getIntValue("code"));
    }

    @Test
    void queueCanBeResortedToppedAndLoaded() throws Exception {
        MillEquipment mill = fx.mill(MillFixture.tag(), 2);
        Queued a = fx.queue(mill, 1, 1, 0);
        Queued b = fx.queue(mill, 2, 2, 0);
        Queued c = fx.queue(mill, 3, 2, 0);

        postJson(MILL + "reSort", Map.of("equipmentId", mill.getId(), "camIds", List.of(c.camId(), a.camId(), b.camId())));
        assertEquals(List.of(1, 2, 3), List.of(fx.camQueue(c).getSort(), fx.camQueue(a).getSort(), fx.camQueue(b).getSort()));

        // 队首未上料时置顶: 被选中的排第一, 其余顺延
        postJson(MILL + "top", Map.of("equipmentId", mill.getId(), "camId", b.camId()));
        assertEquals(List.of(1, 2, 3), List.of(fx.camQueue(b).getSort(), fx.camQueue(c).getSort(), fx.camQueue(a).getSort()));
        JSONObject notQueued = postJson(MILL + "top", Map.of("equipmentId", mill.getId(), "camId", Long.MAX_VALUE));
        assertEquals(StateCodeEnum.CAM_QUEUE_IS_EMPTY.getCode(), notQueued.getIntValue("code"));

        // 确认上料/取消上料
        getJson(MILL + "confirmLoading?equipmentId=" + mill.getId() + "&camId=" + b.camId() + "&isLoad=true");
        assertEquals(1, fx.camQueue(b).getCamQueueStatus());
        getJson(MILL + "confirmLoading?equipmentId=" + mill.getId() + "&camId=" + b.camId() + "&isLoad=false");
        assertEquals(2, fx.camQueue(b).getCamQueueStatus());
    }

    @Test
    void checkLoadingLooksAtTheOtherCamsOfTheSilo() throws Exception {
        MillEquipment mill = fx.mill(MillFixture.tag(), 2);
        int silo = ThreadLocalRandom.current().nextInt(100_000, 1_000_000);
        Queued loaded = fx.queueInSilo(mill, silo, 1, 1, 0);
        if (String.valueOf(loaded.camId()).equals(loaded.queueId())) {
            // 新库里 cam 与 cam 队列的自增 id 可能恰好相同, 换一组错开的
            fx.dropAndShift(loaded);
            loaded = fx.queueInSilo(mill, silo, 1, 1, 0);
        }
        Queued waiting = fx.queueInSilo(mill, silo, 2, 2, 0);

        // 已上料的 cam 本身不算 "料仓里已有"
        JSONObject self = getJson(MILL + "checkLoading?equipmentId=" + mill.getId() + "&camId=" + loaded.camId());
        assertEquals(CheckStatusEnum.SUCCESS.type, self.getJSONObject("data").getIntValue("type"));
        JSONObject other = getJson(MILL + "checkLoading?equipmentId=" + mill.getId() + "&camId=" + waiting.camId());
        assertEquals(CheckStatusEnum.THERE_IS_ALREADY_ONE_IN_THE_SILO.type, other.getJSONObject("data").getIntValue("type"));
        assertEquals(fx.camQueue(loaded).getBatch(), other.getJSONObject("data").getString("batch"));

        // 料仓正在加工
        updateQueue(mill, 5, loaded.ncIds().get(0));
        assertEquals(0, fx.camQueue(loaded).getCamQueueStatus());
        JSONObject busy = getJson(MILL + "checkLoading?equipmentId=" + mill.getId() + "&camId=" + waiting.camId());
        assertEquals(CheckStatusEnum.IS_BEING_PROCESSED.type, busy.getJSONObject("data").getIntValue("type"));
    }

    @Test
    void queueStatusFollowsPauseStartAndFinish() throws Exception {
        MillEquipment mill = fx.mill(MillFixture.tag(), 2);
        Queued q = fx.queue(mill, 1, 1, 0, 0);
        Long first = q.ncIds().get(0);
        Long second = q.ncIds().get(1);

        updateQueue(mill, 8, first);
        assertEquals(3, ncStatus(first));

        updateQueue(mill, 5, first);
        FileExt started = fx.fileExt(first);
        assertEquals(1, started.getMillStatus());
        assertTrue(started.getHasMilled());
        assertEquals(0, fx.camQueue(q).getCamQueueStatus());

        // 完成一个 NC: cam 队列仍在加工; 全部完成: cam 队列转为已下料(3)
        updateQueue(mill, 4, first);
        assertEquals(2, ncStatus(first));
        assertNotNull(fx.fileExt(first).getEndProcessTime());
        assertEquals(0, fx.camQueue(q).getCamQueueStatus());
        updateQueue(mill, 5, second);
        updateQueue(mill, 4, second);
        assertEquals(2, ncStatus(second));
        assertEquals(3, fx.camQueue(q).getCamQueueStatus());
        // 一次完成两个 cam 的 NC: 两个 cam 队列都转为已下料
        Queued a = fx.queue(mill, 3, 0, 1);
        Queued b = fx.queue(mill, 4, 0, 1);
        updateQueue(mill, 4, a.ncIds().get(0), b.ncIds().get(0));
        assertEquals(3, fx.camQueue(a).getCamQueueStatus());
        assertEquals(3, fx.camQueue(b).getCamQueueStatus());
        // 全口订单: 另一个 NC 还没有加工状态时, 完成这个 NC 订单不算完成
        Order fullMouth = new Order();
        fullMouth.setType(OrderTypeEnum.FullMouth.code);
        fullMouth.setStatus(7);
        fullMouth.setCreateTime((long) MillFixture.now());
        fullMouth.setIsExist(true);
        OrderRepository orders = ctx.getBean(OrderRepository.class);
        orders.save(fullMouth);
        Long milled = fx.queue(mill, 5, 0, 1).ncIds().get(0);
        FileRepository files = ctx.getBean(FileRepository.class);
        files.updateById(files.getById(milled).setOrderId(fullMouth.getId()));
        BlankHistoryRepository histories = ctx.getBean(BlankHistoryRepository.class);
        histories.updateById(histories.lambdaQuery().eq(BlankHistory::getNcId, milled).one().setOrderId(fullMouth.getId()));
        File unqueued = new File().setOrderId(fullMouth.getId()).setType(36).setName("nc-unqueued.nc").setIsExist(true);
        files.save(unqueued);
        ctx.getBean(FileExtRepository.class).save(new FileExt().setFileId(unqueued.getId()));
        updateQueue(mill, 4, milled);
        assertEquals(7, orders.getById(fullMouth.getId()).getStatus());

        // 挂起的 NC 不能开始
        Queued locked = fx.queue(mill, 2, 1, 5);
        JSONObject refused = updateQueue(mill, 5, locked.ncIds().get(0));
        assertEquals(StateCodeEnum.NC_FILE_IS_LOCKED.getCode(), refused.getIntValue("code"));
        assertEquals(5, ncStatus(locked.ncIds().get(0)));
    }

    @Test
    void resetReturnsUnfinishedNcsToWaitingAndCleanIsOncePerDay() throws Exception {
        MillEquipment mill = fx.mill(MillFixture.tag(), 2);
        Queued q = fx.queue(mill, 1, 0, 1, 3);
        WsClient ws = connectMill(mill);
        try {
            JSONObject ans = postJson(MILL + "reset", Map.of("equipmentId", mill.getId(), "hardwareCode", mill.getHardwareCode()));
            assertTrue(ans.getBooleanValue("data"));
            assertNotNull(ws.command("reset"));
        } finally {
            ws.close();
        }
        assertEquals(0, ncStatus(q.ncIds().get(0)));
        assertEquals(0, ncStatus(q.ncIds().get(1)));
        // 所有 NC 都回到未加工, cam 队列回到已上料
        assertEquals(1, fx.camQueue(q).getCamQueueStatus());

        getJson(MILL + "clean?equipmentId=" + mill.getId());
        List<EquipmentMaintainLogDto> logs = maintainRepository.listByEquipmentId(mill.getId());
        assertEquals(List.of(0), logs.stream().map(EquipmentMaintainLogDto::getMaintainType).collect(Collectors.toList()));
        assertEquals(StateCodeEnum.TODAY_HAS_CLEANED.getCode(), getJson(MILL + "clean?equipmentId=" + mill.getId()).getIntValue("code"));
        assertEquals(1, maintainRepository.listByEquipmentId(mill.getId()).size());
    }

    // ---------- 加工机监控、历史与故障 ----------

    @Test
    void queueViewsAreServedByTheHandlerOfTheMillType() throws Exception {
        // 路径里的机型选出处理该机型的实现
        MillEquipment mill = fx.mill(MillFixture.tag(), 2);
        try {
            Queued q = fx.queue(mill, 1, 1, 0);
            JSONObject about = httpGet(MILL + mill.getEquipmentType() + "/getAboutToBeProcessedList?equipmentId=" + mill.getId());
            assertEquals(200, about.getIntValue("code"), about.toJSONString());
            assertEquals(q.camId(), about.getJSONObject("data").getJSONObject("processeingCam").getLong("camId"));
            JSONObject current = httpGet(MILL + mill.getEquipmentType() + "/getCurrentProcessingTask?equipmentId=" + mill.getId());
            assertEquals(200, current.getIntValue("code"), current.toJSONString());
            assertEquals(q.camId(), current.getJSONObject("data").getLong("camId"));
        } finally {
            millEquipmentRepository.removeEquipment(mill.getId());
        }
    }

    @Test
    void equipmentListDetailAndRecordPages() throws Exception {
        String tag = MillFixture.tag();
        MillEquipment free = fx.mill(tag + "f", 2);
        MillEquipment offline = fx.mill(tag + "o", 1);

        JSONArray list = getJson(MILL + "getEquipmentList").getJSONArray("data");
        Map<Long, JSONObject> byId = list.stream().map(o -> (JSONObject) o).collect(Collectors.toMap(o -> o.getLong("id"), o -> o, (x, y) -> x));
        assertEquals(1, byId.get(free.getId()).getIntValue("onlineStatus"));
        assertEquals(0, byId.get(offline.getId()).getIntValue("onlineStatus"));
        assertEquals(free.getHardwareCode(), byId.get(free.getId()).getString("equipmentSerial"));

        JSONObject detail = getJson(MILL + "getEquipmentDetail?equipmentId=" + free.getId()).getJSONObject("data");
        assertEquals(free.getName(), detail.getString("equipmentName"));
        assertEquals("2-4", detail.getString("modeCode"));
        assertEquals(1, detail.getIntValue("onlineStatus"));
        assertEquals(StateCodeEnum.EQUIPMENT_DELETED.getCode(), getJson(MILL + "getEquipmentDetail?equipmentId=" + Long.MAX_VALUE).getIntValue("code"));

        postJson(MILL + "updateEquipment", Map.of("equipmentId", free.getId(), "equipmentName", "renamed-" + tag));
        MillEquipment renamed = fx.reload(free);
        assertEquals("renamed-" + tag, renamed.getName());
        assertEquals(free.getHardwareCode(), renamed.getHardwareCode());
        assertEquals("2-4-4", renamed.getSubModel());

        int t = MillFixture.now();
        for (int i = 0; i < 3; i++) {
            EquipmentFaultLogDto fault = new EquipmentFaultLogDto();
            fault.setEquipmentId(free.getId());
            fault.setFaultCode("10" + i);
            fault.setFaultTime(t + i);
            faultRepository.save(fault);
        }
        JSONObject faults = postJson(MILL + "pageEquipmentFaultRecords", Map.of("current", 1, "size", 2, "filter", Map.of("equipmentId", free.getId())));
        assertEquals(3, faults.getIntValue("total"));
        // 按故障时间降序
        assertEquals(List.of("102", "101"), faults.getJSONArray("data").stream().map(o -> ((JSONObject) o).getString("faultCode")).collect(Collectors.toList()));
        JSONObject page2 = postJson(MILL + "pageEquipmentFaultRecords", Map.of("current", 2, "size", 2, "filter", Map.of("equipmentId", free.getId())));
        assertEquals(1, page2.getJSONArray("data").size());
    }

    @Test
    void progressQueueAndHistoryOfAMill() throws Exception {
        MillEquipment mill = fx.mill(MillFixture.tag(), 2);
        Queued head = fx.queue(mill, 1, 1, 0, 0, 0);
        Queued next = fx.queue(mill, 2, 2, 0);
        Long nc = head.ncIds().get(0);

        // 加工机上报进度: NC 转为加工中, 进度按百分比缓存
        JSONObject report = postJson("/cloudServer/cloud/cnc/processingInformation", MillFixture.envelope(Map.of("hardwareCode", mill.getHardwareCode(),
                "queueId", nc, "progress", "0.42", "rowNum", 10, "surplusTime", 60, "surplueTimeTotal", 120, "mainAxisSpeed", "30000", "siloCode", 1)));
        assertEquals(200, report.getIntValue("code"));
        assertEquals(1, ncStatus(nc));
        JSONObject info = getJson(MILL + "processionInformation?equipmentId=" + mill.getId()).getJSONObject("data");
        assertEquals(nc, info.getLong("queueId"));
        assertEquals(42.0, info.getDoubleValue("progress"), 0.001);
        assertEquals(1, info.getIntValue("status"));

        JSONObject about = httpGet(MILL + "1/getAboutToBeProcessedList?equipmentId=" + mill.getId()).getJSONObject("data");
        assertEquals(head.camId(), about.getJSONObject("processeingCam").getLong("camId"));
        assertEquals(List.of(next.camId()), about.getJSONArray("aboutToBeProcessedCamQueue").stream()
                .map(o -> ((JSONObject) o).getLong("camId")).collect(Collectors.toList()));

        // 加工机取队列: 加工中的 cam 与其后排队的 cam
        JSONObject queue = postJson("/cloudServer/cloud/cnc/getProcessingQueue", MillFixture.envelope(Map.of("hardwareCode", mill.getHardwareCode())))
                .getJSONObject("data");
        assertEquals(head.camId(), queue.getJSONArray("inProcess").getJSONObject(0).getLong("camOrderId"));
        assertEquals(3, queue.getJSONArray("inProcess").getJSONObject(0).getJSONArray("list").size());
        assertEquals(next.camId(), queue.getJSONArray("toBeProcessed").getJSONObject(0).getLong("camOrderId"));

        // 加工机一次报完三个 NC: cam 队列已下料, NC 进入历史, total 为记录数
        JSONObject finished = postJson("/cloudServer/cloud/cnc/updateCncQueue", MillFixture.envelope(Map.of("hardwareCode", mill.getHardwareCode(),
                "ncQueueIds", head.ncIds(), "type", 4)));
        assertEquals(200, finished.getIntValue("code"), finished.toJSONString());
        for (Long id : head.ncIds()) {
            assertEquals(2, ncStatus(id));
        }
        assertEquals(3, fx.camQueue(head).getCamQueueStatus());
        JSONObject history = postJson(MILL + "historyForChair", Map.of("current", 1, "size", 2, "filter", Map.of("equipmentId", mill.getId())));
        assertEquals(3, history.getIntValue("total"), history.toJSONString());
        assertEquals(2, history.getJSONArray("data").size());
        assertTrue(head.ncIds().contains(history.getJSONArray("data").getJSONObject(0).getLong("ncId")));
    }
}
