/*
 * Turns order data and scan files from medit into system orders. createMeditTemporaryOrder stores
 * incoming order data as a temporary record keyed by create time and patient name. Once that
 * record has been converted, it sends the data straight into the real order instead.
 * uploadMeditScanFile finds the matching temporary record or existing order, creates or updates
 * the order through saveOrderByMeditData and marks the record as converted. It then uploads each
 * local file to Minio and registers the files against the order through FileService.
 * saveOrderByMeditData maps teeth, materials, colors and repair types onto a SaveOrderReq and
 * delegates the save to OrderService.
 */
package com.prinono.updentalpro.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.enums.GenreEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.enums.software.sonresult.ScanResultEnum;
import com.prinono.updentalpro.pojo.dto.MeditOrderDto;
import com.prinono.updentalpro.pojo.dto.ToothConversionOldDto;
import com.prinono.updentalpro.pojo.entity.MeditTemporaryOrder;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.request.MeditScanFileUploadReq;
import com.prinono.updentalpro.pojo.request.PatientReq;
import com.prinono.updentalpro.pojo.request.SaveOrderReq;
import com.prinono.updentalpro.pojo.request.SaveRepairAndPlantOrderReq;
import com.prinono.updentalpro.pojo.request.ScanFileUploadReq;
import com.prinono.updentalpro.pojo.response.SysColorRes;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.MeditTemporaryOrderRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.MeditDataService;
import com.prinono.updentalpro.service.OrderService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;

@Service
public class MeditDataServiceImpl implements MeditDataService {

    private static final Logger log = LoggerFactory.getLogger(MeditDataServiceImpl.class);

    @Autowired
    private MinioService minioService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private ColorMapper colorMapper;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private FileService fileService;
    @Autowired
    private MeditTemporaryOrderRepository meditTemporaryOrderRepository;
    /**
     * Bucket name that is prefixed to each object key to form the stored cloud URL.
     */
    @Value("${minio.bucket}")
    private String minioBucket;

    /**
     * Looking up the order by create time and patient name lets repeated calls for the same case
     * target one order id; the returned id comes from OrderService.saveOrder.
     */
    @Override
    public Long saveOrderByMeditData(MeditOrderDto meditOrderDto) {
        // 1. 判断是否已经创建过订单，已存在则更新该订单
        Order order = orderRepository.getMeditOrder(meditOrderDto.getCreateTime(), meditOrderDto.getPatientName());
        SaveOrderReq saveOrderReq = new SaveOrderReq();
        if (!ObjectUtils.isEmpty(order)) {
            saveOrderReq.setOrderId(order.getId());
        }

        saveOrderReq.setFromMedit(true); // 设置为medit单子
        saveOrderReq.setMeditCreateTime(meditOrderDto.getCreateTime());
        saveOrderReq.setType(OrderTypeEnum.Repair.code);        // 订单类型
        // 2.处理患者信息
        PatientReq patientReq = new PatientReq();
        patientReq.setName(meditOrderDto.getPatientName());
        saveOrderReq.setPatient(patientReq);
        // 3.处理订单牙齿信息
        SaveRepairAndPlantOrderReq saveRepairAndPlantOrderReq = new SaveRepairAndPlantOrderReq();
        saveRepairAndPlantOrderReq.setRemark(meditOrderDto.getNote());          // 设置订单备注
        saveRepairAndPlantOrderReq.setIfGenre(GenreEnum.FDI.code);              // 设置类型为FDI
        Map<String, Long> colorMap = colorMapper.getColorNameIdMap();           // 获取所有颜色 k - > 颜色名称， v - > 颜色id
        SysColorRes noneColor = colorMapper.getNoneColor();
        Map<Long, Long> classBrandMap = brandRepository.getClassBrandMap();  // 返回所有的基础材料id - > 对应的品牌id
        List<ToothConversionOldDto> toothList = new ArrayList<>();
        for (MeditOrderDto.ToothDto tooth : meditOrderDto.getTeeth()) {
            ToothConversionOldDto toothConversionOldDto = new ToothConversionOldDto();
            // An unknown or empty medit material gives a null material id, and the brand is then
            // whatever classBrandMap holds for that id.
            toothConversionOldDto.setMaterialId(getMaterialByMeditName(tooth.getMaterial()));
            toothConversionOldDto.setBrandId(classBrandMap.get(toothConversionOldDto.getMaterialId()));
            // A tooth without a color gets the id of the system's none color; a color name missing
            // from colorMap yields a null color id.
            toothConversionOldDto.setColorId(!ObjectUtils.isEmpty(tooth.getColor()) ? colorMap.get(tooth.getColor()) : noneColor.getId());
            toothConversionOldDto.setNumber(tooth.getToothNumber());
            toothConversionOldDto.setRepairType(StyleTypeEnum.getCodeByMeditType(tooth.getRepairType()));
            toothConversionOldDto.setIsExist(true);
            toothList.add(toothConversionOldDto);
        }
        saveRepairAndPlantOrderReq.setToothList(toothList); // 设置牙齿
        saveOrderReq.setRepairAndPlantOrder(saveRepairAndPlantOrderReq);
        // 4. 创建订单
        return orderService.saveOrder(saveOrderReq);
    }

    /**
     * Runs in one transaction, but upload errors are caught below, so order and temporary-record
     * changes made before the upload are kept even when a file fails.
     */
    @Override
    @Transactional
    public Boolean uploadMeditScanFile(MeditScanFileUploadReq meditScanFileUploadReq) {
        if (ObjectUtils.isEmpty(meditScanFileUploadReq)) {
            return false;
        }
        // 查找相同的medit临时订单
        MeditTemporaryOrder meditOrder = meditTemporaryOrderRepository.getMeditOrder(meditScanFileUploadReq.getCreateTime(), meditScanFileUploadReq.getPatientName());
        Order order = null;
        // Without a create time, the first lookup is replaced by a search on patient name alone,
        // for both the temporary record and the existing order.
        if (ObjectUtils.isEmpty(meditScanFileUploadReq.getCreateTime())) { // createTime为空时按患者姓名查找订单
            meditOrder = meditTemporaryOrderRepository.getMeditOrderByPatientName(meditScanFileUploadReq.getPatientName());
            if (ObjectUtils.isEmpty(meditOrder)) {
                order = orderRepository.getMeditOrder(meditScanFileUploadReq.getPatientName());
            }
        } else {
            // An existing order is searched for only when no temporary record matched; when one
            // did match, order stays null and the order is built from the record's stored data.
            if (ObjectUtils.isEmpty(meditOrder)) {
                order = orderRepository.getMeditOrder(meditScanFileUploadReq.getCreateTime(), meditScanFileUploadReq.getPatientName());
            }
        }
        Long orderId;
        if (ObjectUtils.isEmpty(order)) {
            MeditOrderDto meditOrderDto = new MeditOrderDto();
            meditOrderDto.setPatientName(meditScanFileUploadReq.getPatientName());
            meditOrderDto.setCreateTime(meditScanFileUploadReq.getCreateTime());
            // With neither a record nor an order, a bare order holding just the patient name and
            // create time is created.
            orderId = saveOrderByMeditData(ObjectUtils.isEmpty(meditOrder) ? meditOrderDto : meditOrder.getMeditOrderDto());
        } else {
            orderId = order.getId();
        }

        // Marking the record as converted makes later createMeditTemporaryOrder calls for the same
        // case update the real order instead of the record.
        if (!ObjectUtils.isEmpty(meditOrder)) {  // 标记medit临时订单已创建订单
            meditOrder.setOrderId(orderId);
            meditOrder.setIsCreateOrder(true);
            meditTemporaryOrderRepository.updateById(meditOrder);
        }
        // 将扫描文件上传到Minio并登记
        try {
            ScanFileUploadReq scanFileUploadReq = new ScanFileUploadReq();
            List<ScanFileUploadReq.ScanFile> scanFiles = new ArrayList<>();
            scanFileUploadReq.setOrderId(orderId);
            scanFileUploadReq.setHost("127.0.0.1");
            for (String localFilePath : meditScanFileUploadReq.getFilePathList()) {
                //上传文件到Minio
                Path path = Paths.get(localFilePath);
                String fileName = path.getFileName().toString();
                // A random UUID directory keeps files with the same name from overwriting each
                // other in the bucket.
                String ossPath = "updentarl/meditScanFile/" + UUID.randomUUID() + "/" + fileName;
                minioService.upload(Files.newInputStream(path), ossPath);
                ScanFileUploadReq.ScanFile scanFile = new ScanFileUploadReq.ScanFile();
                scanFile.setName(path.getFileName().toString());
                // The file's byte size is narrowed to int here.
                scanFile.setSize((int) Files.size(path));
                scanFile.setCloudUrl(minioBucket + "/" + ossPath);
                // 根据文件名判断扫描文件类型
                if (fileName.toLowerCase(Locale.ROOT).contains("up") || fileName.toLowerCase(Locale.ROOT).contains("maxillary")) {
                    // Checks run in order and the first match wins. "up" or "maxillary" in the
                    // lowercased name beats "low" or "mandibular", so "Maxillary_scan.stl" becomes
                    // UP_MODEL. The occlusion and preview checks compare the name exactly as
                    // written, case included, and anything else becomes OTAHER.
                    scanFile.setType(ScanResultEnum.UP_MODEL.code);
                } else {
                    if (fileName.toLowerCase(Locale.ROOT).contains("low") || fileName.toLowerCase(Locale.ROOT).contains("mandibular")) {
                        scanFile.setType(ScanResultEnum.LOW_MODEL.code);
                    } else {
                        if (fileName.contains("occlusionfirst")) {
                            scanFile.setType(ScanResultEnum.OCCLUSAL.code);
                        } else {
                            if (fileName.contains("occlusionsecond")) {
                                scanFile.setType(ScanResultEnum.OCCLUSAL.code);
                            } else {
                                if (fileName.contains("preview.png")) {
                                    scanFile.setType(ScanResultEnum.THUMBNAIL.code);
                                } else {
                                    scanFile.setType(ScanResultEnum.OTAHER.code);
                                }
                            }
                        }
                    }
                }
                scanFile.setLocalUrl(localFilePath); // medit本地绝对路径
                scanFile.setScanAfterConversion(0);
                scanFiles.add(scanFile);
            }
            scanFileUploadReq.setScanFile(scanFiles);
            log.info("medit模型文件上转：{}", JSONObject.toJSON(scanFileUploadReq));
            // Registration happens once, after every file has been uploaded, so an exception on
            // any file skips it for the whole batch.
            fileService.scanFileUpload(scanFileUploadReq);
        } catch (Exception e) {
            // Errors are only logged here, and the method still returns true.
            log.error("Minio上传文件失败", e);
        }
        return true;
    }

    @Override
    public Boolean createMeditTemporaryOrder(MeditOrderDto meditOrderDto) {
        if (ObjectUtils.isEmpty(meditOrderDto)) {
            return false;
        }
        MeditTemporaryOrder exactMeditOrder = meditTemporaryOrderRepository.getExactMeditOrder(meditOrderDto.getCreateTime(), meditOrderDto.getPatientName());
        if (!ObjectUtils.isEmpty(exactMeditOrder)) {
            // A converted record means a real order exists. The new data then goes to
            // saveOrderByMeditData, which finds that order by create time and patient name. An
            // unconverted record just has its stored data replaced.
            if (exactMeditOrder.getIsCreateOrder()) {
                saveOrderByMeditData(meditOrderDto);
            } else {
                exactMeditOrder.setMeditOrderDto(meditOrderDto);
                meditTemporaryOrderRepository.updateById(exactMeditOrder);
            }
            return true;
        }
        MeditTemporaryOrder meditTemporaryOrder = new MeditTemporaryOrder();
        meditTemporaryOrder.setPatientName(meditOrderDto.getPatientName());
        meditTemporaryOrder.setCreateTime(meditOrderDto.getCreateTime());
        // New records start unconverted until uploadMeditScanFile creates their order.
        meditTemporaryOrder.setIsCreateOrder(false);
        meditTemporaryOrder.setMeditOrderDto(meditOrderDto);
        log.info("创建medit订单：{}", JSONObject.toJSON(meditTemporaryOrder));
        meditTemporaryOrderRepository.save(meditTemporaryOrder);
        return true;
    }

    /**
     * 将medit的材料名称转换为系统的基础材料id
     */
    private Long getMaterialByMeditName(String MeditName) {
        // Matching is exact and case-sensitive; both zirconia names share one id, and null, empty
        // or unlisted names return null.
        if (ObjectUtils.isEmpty(MeditName)) {
            return null;
        }
        if ("ZIRCONIA_MULTI_LAYER".equals(MeditName)) {
            return 1L;
        }
        if ("ZIRCONIA".equals(MeditName)) {
            return 1L;
        }
        if ("GOLD".equals(MeditName)) {
            return 12L;
        }
        if ("RESIN".equals(MeditName)) {
            return 4L;
        }
        if ("GLASS_CERAMIC".equals(MeditName)) {
            return 6L;
        }
        if ("COMPOSITE_REGIN".equals(MeditName)) {
            return 11L;
        }
        if ("WAX".equals(MeditName)) {
            return 3L;
        }
        return null;
    }
}
