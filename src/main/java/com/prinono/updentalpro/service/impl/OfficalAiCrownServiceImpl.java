package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.enums.SoftWareType;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.persistcache.PersistCache;
import com.prinono.updentalpro.frame.persistcache.PersistKey;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.DeleteMarginSingleToothReq;
import com.prinono.updentalpro.pojo.request.SorealMarginReq;
import com.prinono.updentalpro.pojo.request.aicrown.CreateAiCrownReq;
import com.prinono.updentalpro.pojo.request.aicrown.GenCrownReq;
import com.prinono.updentalpro.pojo.request.aicrown.MarginReq;
import com.prinono.updentalpro.pojo.request.aicrown.TeethReq;
import com.prinono.updentalpro.pojo.response.remote.AiCrownRunningStatusResp;
import com.prinono.updentalpro.repository.FileRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OfficalAiCrownService;
import com.prinono.updentalpro.service.ProductAuthService;
import com.prinono.updentalpro.service.remote.OpenHttpRemoteUrlService;
import com.prinono.updentalpro.util.AliFileUtil;
import com.prinono.updentalpro.util.DateUtil;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 官方AI冠(云端)对接
 */
@Service
public class OfficalAiCrownServiceImpl implements OfficalAiCrownService {

    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private FileRepository fileRepository;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private OSSService ossService;
    @Autowired
    private PersistCache persistCache;
    @Autowired
    private ProductAuthService productAuthService;
    @Resource
    private OpenHttpRemoteUrlService openHttpRemoteUrlService;
    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;
    @Autowired
    private StartAppServiceImpl startAppService;

    /**
     * 乳牙转为对应恒牙位(5x->1x, 6x->2x, 7x->3x, 8x->4x), 恒牙不变; 库内牙位为 FDI
     */
    public static int deciduousToothToPermanent(int toothNumber, Order order) {
        int quadrant = toothNumber / 10;
        return quadrant >= 5 && quadrant <= 8 ? toothNumber - 40 : toothNumber;
    }

    @Override
    public Boolean getAiCrown(GenCrownReq genCrownReq) {
        // AI冠未开通(null)或余量不足时不生成
        Integer balance = productAuthService.getAiCrownNumber();
        if (Objects.isNull(balance) || balance <= 0) {
            return false;
        }
        // 云端以AI冠订单id识别
        genCrownReq.setOrderId(tryCreateAiOrder(genCrownReq.getOrderId()));
        openHttpRemoteUrlService.genCrown(genCrownReq);
        return true;
    }

    @Override
    public AiCrownRunningStatusResp judgeAiCrownFinish(Long orderId, String teethJsonPath) {
        Order order = getOrder(orderId);
        if (Objects.isNull(order.getAiCrownOrderId())) {
            return new AiCrownRunningStatusResp();
        }
        AiCrownRunningStatusResp resp = openHttpRemoteUrlService.judgeAiCrownFinish(order.getAiCrownOrderId());
        order.setAiCrownOrderStatus(resp.getStatus());
        orderRepository.updateById(order);
        return resp;
    }

    /**
     * 同步订单数据(上下颌、颈缘线、设计体、牙位要求)到官网, 无AI冠订单时创建
     */
    @Override
    public Long tryCreateAiOrder(Long orderId) {
        Order order = getOrder(orderId);
        CreateAiCrownReq req = startAppService.buildCreateAiCrownReq(order);

        Long aiCrownOrderId = openHttpRemoteUrlService.createAiCrown(req).getAiCrownOrderId();
        order.setAiCrownOrderId(aiCrownOrderId);
        order.setSyncAiCrownTime(DateUtil.getNowTime());
        orderRepository.updateById(order);
        return aiCrownOrderId;
    }

    @Override
    public JSONObject identifyMarginLine(MarginReq marginReq) {
        marginReq.setOrderId(aiCrownOrderId(getOrder(marginReq.getOrderId())));
        return openHttpRemoteUrlService.identifyMarginLine4Soreal(marginReq);
    }

    @Override
    public JSONObject modifyMarginLine(MarginReq marginReq) {
        marginReq.setOrderId(aiCrownOrderId(getOrder(marginReq.getOrderId())));
        return openHttpRemoteUrlService.modifyMarginLine4Soreal(marginReq);
    }

    @Override
    public void deleteMarginSingleTooth(DeleteMarginSingleToothReq deleteMarginSingleToothReq) {
        Order order = getOrder(deleteMarginSingleToothReq.getOrderId());
        // 未同步过官网则云端无颈缘线
        if (Objects.isNull(order.getAiCrownOrderId())) {
            return;
        }
        deleteMarginSingleToothReq.setOrderId(order.getAiCrownOrderId());
        openHttpRemoteUrlService.deleteMarginSingleTooth(deleteMarginSingleToothReq);
    }

    /**
     * 云端碰撞分析文件转存到minio, 作为订单最新的碰撞文件
     */
    @Override
    public void collisionTransferMinio(Order order, String path) {
        String name = AliFileUtil.getFileNameByPath(path);
        String minioPath = "updental/" + order.getId() + "/aiCrown/" + UUID.randomUUID() + "/" + name;
        if (!ossService.transferAliOssToMinioV2(path, minioPath, false)) {
            throw new BusinessRuntimeException(StateCodeEnum.OSS_FILE_DOWNLOAD_FAILED);
        }
        File file = new File();
        file.setOrderId(order.getId());
        file.setName(name);
        file.setResource(SoftWareType.AI_CROWN.getCode());
        file.setType(ScanResultEnum.collision.code);
        file.setCloudUrl("up3d-local-bucket/" + minioPath);
        file.setCreateTime(DateUtil.getNowTime());
        file.setIsExist(true);
        file.setIsExternal(false);
        fileRepository.save(file);
    }

    /**
     * 设计体同步到oss生成碰撞分析, 再把最新碰撞文件下载到本地
     */
    @Override
    public Boolean synOssThenDownLoad(Long orderId) {
        Order order = getOrder(orderId);
        order.setAiCrownOrderId(aiCrownOrderId(order));
        CreateAiCrownReq req = startAppService.buildCreateAiCrownReqV2(order);
        openHttpRemoteUrlService.saveStl(req);

        String collision = openHttpRemoteUrlService.getNewestCollision(req.getOrderId());
        if (StringUtils.isBlank(collision)) {
            return false;
        }
        collisionTransferMinio(order, collision);
        return true;
    }

    @Override
    public JSONObject identifyMarginLineV2(MarginReq req) {
        Order order = getOrder(req.getOrderId());
        File file = fileRepository.getById(req.getFileId());
        SorealMarginReq sorealMarginReq = new SorealMarginReq();
        sorealMarginReq.setOrderId(aiCrownOrderId(order));
        sorealMarginReq.setPoint(req.getPoint());
        sorealMarginReq.setEditing(req.getEditing());
        sorealMarginReq.setTooth(req.getTooth());
        sorealMarginReq.setTeeth(teethReqs(toothRepository.listByOrderId(order.getId())));
        sorealMarginReq.setCloudPath(ossPath(order, file));
        sorealMarginReq.setName(Objects.isNull(file) ? null : file.getName());
        return openHttpRemoteUrlService.identifySorealMarginLine(sorealMarginReq);
    }

    private Order getOrder(Long orderId) {
        Order order = orderRepository.getById(orderId);
        if (Objects.isNull(order)) {
            throw new BusinessRuntimeException(StateCodeEnum.ORDER_NOT_EXIST);
        }
        return order;
    }

    private Long aiCrownOrderId(Order order) {
        return Objects.nonNull(order.getAiCrownOrderId()) ? order.getAiCrownOrderId() : tryCreateAiOrder(order.getId());
    }

    private List<TeethReq> teethReqs(List<Tooth> teeth) {
        return teeth.stream().map(tooth -> {
            TeethReq teethReq = new TeethReq();
            teethReq.setTooth(tooth.getNumber());
            teethReq.setStyleType(tooth.getRepairType());
            return teethReq;
        }).collect(Collectors.toList());
    }

    private String aiCrownOssPath(Order order, String name) {
        return "soreal/" + persistCache.get(PersistKey.SERVER_ID) + "/aiCrown/" + order.getId() + "/" + UUID.randomUUID() + "/" + name;
    }

    /**
     * minio文件转存oss(已转存过的直接复用), 返回oss路径
     */
    private String ossPath(Order order, File file) {
        if (Objects.isNull(file)) {
            return "";
        }
        if (StringUtils.isBlank(file.getOssPath())) {
            String ossPath = aiCrownOssPath(order, file.getName());
            ossService.transferMinioToAliOss(ossPath, file.getCloudUrl(), false);
            file.setOssPath(ossPath);
            fileRepository.updateById(file);
        }
        return file.getOssPath();
    }

}
