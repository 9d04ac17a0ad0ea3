/*
 * Manages patient records and the Word documents built from them. Saving either creates a patient
 * or edits one; an edit copies a changed name, medical number or doctor onto every order of that
 * patient. Listing and detail calls turn stored dictionary ids for past medical history and oral
 * habits into localized names. Visit records join each order with its prescription and its
 * previewable models, and only the first record is marked for preview. Word export fills a
 * PatientWordDto from an order (basic fields, photos, oral images, X-rays, tooth rows) and renders
 * it through a language-specific classpath .docx template, either to a byte array or straight into
 * the HTTP response.
 */
package com.prinono.updentalpro.service.impl;

import com.anwen.mongo.model.PageResult;
import com.deepoove.poi.XWPFTemplate;
import com.deepoove.poi.config.Configure;
import com.deepoove.poi.data.PictureRenderData;
import com.deepoove.poi.data.PictureType;
import com.deepoove.poi.data.Pictures;
import com.deepoove.poi.plugin.table.LoopRowTableRenderPolicy;
import com.deepoove.poi.util.PoitlIOUtils;
import com.prinono.chair.saas.uplink.cncServer.interfaces.FileOpreation;
import com.prinono.updentalpro.dao.ColorMapper;
import com.prinono.updentalpro.dao.DictionaryMapper;
import com.prinono.updentalpro.enums.AttachmentTypeEnum;
import com.prinono.updentalpro.enums.DictionaryTypeEunm;
import com.prinono.updentalpro.enums.GroupTypeEnum;
import com.prinono.updentalpro.enums.OrderTypeEnum;
import com.prinono.updentalpro.enums.StyleTypeEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.international.International;
import com.prinono.updentalpro.pojo.dto.PatientWordDto;
import com.prinono.updentalpro.pojo.dto.searchdto.SerachToothDto;
import com.prinono.updentalpro.pojo.entity.Attachment;
import com.prinono.updentalpro.pojo.entity.Brand;
import com.prinono.updentalpro.pojo.entity.Dictionary;
import com.prinono.updentalpro.pojo.entity.Order;
import com.prinono.updentalpro.pojo.entity.Patient;
import com.prinono.updentalpro.pojo.entity.Tooth;
import com.prinono.updentalpro.pojo.request.OrderFilesReq;
import com.prinono.updentalpro.pojo.request.PatientPageReq;
import com.prinono.updentalpro.pojo.request.PatientReq;
import com.prinono.updentalpro.pojo.request.PatientVisitRecordResp;
import com.prinono.updentalpro.pojo.response.PatientEchoResp;
import com.prinono.updentalpro.pojo.response.PatientResp;
import com.prinono.updentalpro.pojo.response.PreviewableModelResp;
import com.prinono.updentalpro.pojo.response.TreatyResp;
import com.prinono.updentalpro.repository.AttachmentRepository;
import com.prinono.updentalpro.repository.BrandRepository;
import com.prinono.updentalpro.repository.OrderRepository;
import com.prinono.updentalpro.repository.PatientRepository;
import com.prinono.updentalpro.repository.ToothRepository;
import com.prinono.updentalpro.service.FileService;
import com.prinono.updentalpro.service.IntraoralHardWareService;
import com.prinono.updentalpro.service.PatientService;
import com.prinono.updentalpro.util.BeanCopierUtil;
import com.prinono.updentalpro.util.DateUtil;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

@Service
public class PatientServiceImpl implements PatientService {
    private static final Logger log = LoggerFactory.getLogger(PatientServiceImpl.class);

    /**
     * Classpath template path whose {{language}} placeholder is replaced by the language value:
     * "zh-cn" or "en" in getPatientWord, or whatever the caller passes to getPatientWordByte.
     */
    private static final String PATIENT_WORD_RESOURCE="template/{{language}}/patient.docx";
    /**
     * Template used instead of the general one when the order is a Repair order.
     */
    private static final String PATIENT_WORD_RESOURCE_REPAIR="template/{{language}}/patient_repair.docx";

    @Autowired
    private PatientRepository patientRepository;
    @Autowired
    private OrderRepository orderRepository;
    @Autowired
    private DictionaryMapper dictionaryMapper;
    /**
     * Read for the Accept-Language header, which picks the generated unknown-patient name and the
     * export language.
     */
    @Autowired
    private HttpServletRequest httpServletRequest;
    @Autowired
    private FileService fileService;
    @Autowired
    private FileOpreation fileOpreation;
    @Autowired
    private ToothRepository toothRepository;
    @Autowired
    private BrandRepository brandRepository;
    @Autowired
    private AttachmentRepository attachmentRepository;
    @Autowired
    private ColorMapper colorMapper;
    /**
     * Target of getPatientWord, which writes the rendered document into this response as a
     * download.
     */
    @Autowired
    private HttpServletResponse httpServletResponse;
    @Autowired
    private IntraoralHardWareService intraoralHardWareService;
    @Autowired
    private International international;

    /**
     * Used by getPatientVisitRecord to list each order's previewable models.
     */
    @Autowired
    private FileService filesService;

    @Override
    public Patient savePatient(PatientReq patientReq) {
        // The request is copied into a new entity; an empty id means create, any other id means
        // edit.
        Patient patient = BeanCopierUtil.copy(patientReq,Patient.class);
        if(ObjectUtils.isEmpty(patient.getId())){
            //新增
            if(ObjectUtils.isEmpty(patient.getName())){
                //判断是否存在过未知患者 获取末尾序号
                int unknowPatientNumberMax =patientRepository.getUnknowPatientNumberMax();
                // Only an exact "zh-cn" header gets the Chinese name. "zh-CN", "zh-cn,en;q=0.9" or
                // a missing header all fall to the English branch, so a number of 3 gives
                // "unknownPatient3".
                if("zh-cn".equals(httpServletRequest.getHeader("Accept-Language")))
                    patient.setName("未知患者"+unknowPatientNumberMax);
                else
                    patient.setName("unknownPatient"+unknowPatientNumberMax);
                patient.setUnknownPatientNumber(unknowPatientNumberMax);
            }
            // New records start as existing, and their create, modify and last-order times are all
            // set to the current time.
            patient.setIsExist(true);
            patient.setModifyTime(DateUtil.getNowTime());
            patient.setCreateTime(DateUtil.getNowTime());
            patient.setLastOrderTime(DateUtil.getNowTime());
            patientRepository.save(patient);
        }else {
            //编辑
            Patient oldPatient=patientRepository.getById(patient.getId());
            // If no stored record is found, the order sync is skipped but the update below still
            // runs.
            if(!ObjectUtils.isEmpty(oldPatient))
                if (!oldPatient.getName().equals(patient.getName()) ||
                        !Objects.equals(oldPatient.getMedicalNumber(), patient.getMedicalNumber()) ||
                        !Objects.equals(oldPatient.getDoctorId(),patient.getDoctorId())) {
                    //同步更新该患者订单中的患者及医生信息
                    List<Order> orderList= orderRepository.getOrderListByPatientId(patient.getId());
                    // Each order is written back on its own, one update per order. Doctor name is
                    // copied along, but a change to it alone does not start this sync.
                    for (Order order : orderList) {
                        order.setPatientName(patient.getName());
                        order.setMidicalNumber(patient.getMedicalNumber());
                        order.setDoctorId(patient.getDoctorId());
                        order.setDoctorName(patient.getDoctorName());
                        orderRepository.updateById(order);
                    }
                }
            // Edits only refresh the modify time; the create time comes from whatever the request
            // carried.
            patient.setModifyTime(DateUtil.getNowTime());
            patientRepository.updateById(patient);
        }
        return patient;
    }

    @Override
    public Boolean deletePatient(Long patientId) {
        return patientRepository.deletePatient(patientId);
    }

    @Override
    public PageResult<PatientResp> pagePatient(PageQuery<PatientPageReq> pageQuery) {
        // The repository does the filtering and paging; only the page content is converted, and
        // the page metadata is copied back unchanged.
        PageResult<Patient> patientPageResult=patientRepository.pagePatient(pageQuery.getFilter(),pageQuery.getSize(),pageQuery.getCurrent());
        List<Patient> patientList=patientPageResult.getContentData();
        List<PatientResp> resultList=conversionPatientResps(patientList);
        return new PageResult<>(patientPageResult.getPageNum(),patientPageResult.getPageSize(),
                patientPageResult.getTotalSize(),patientPageResult.getTotalPages(),resultList);
    }

    @NotNull
    private List<PatientResp> conversionPatientResps(List<Patient> patientList) {
        // Indexes the page's entities by id so each copied response can find its source lists.
        // Collectors.toMap throws IllegalStateException if two entries share an id.
        Map<Long,Patient> patientMap=patientList.stream().collect(Collectors.toMap(Patient::getId, p -> p));

        List<PatientResp> resultList= BeanCopierUtil.copyList(patientList,PatientResp.class);
        // Each dictionary type is loaded once per page and used as an id-to-name lookup for every
        // patient, not queried per patient.
        Map<Long,String> pastMedicalHistoryMap= dictionaryMapper.getListByType(DictionaryTypeEunm.Past_Medical_History.code).
                stream().collect(Collectors.toMap(Dictionary::getId, Dictionary::getName));
        Map<Long,String> oralHabitsMap= dictionaryMapper.getListByType(DictionaryTypeEunm.Oral_Habits.code).
                stream().collect(Collectors.toMap(Dictionary::getId, Dictionary::getName));
        for (PatientResp patientResp : resultList) {
            Patient patient= patientMap.get(patientResp.getId());
            // A null id list becomes an empty list, and each id is mapped to its dictionary name
            // translated under the "dictionary" key. Unlike getPatientDetail, the free-text remark
            // is not added here.
            patientResp.setPastMedicalHistoryList(Optional.ofNullable(patient.getPastMedicalHistory()).orElse(new ArrayList<>())
                    .stream().map(pastMedicalHistoryId->{
                        return international.getSingleConvert("dictionary",pastMedicalHistoryMap.get(pastMedicalHistoryId));
                    }).collect(Collectors.toList()));
            patientResp.setOralHabitsList(Optional.ofNullable(patient.getOralHabits()).orElse(new ArrayList<>())
                    .stream().map(oralHabitsId->{
                        return international.getSingleConvert("dictionary",oralHabitsMap.get(oralHabitsId));
                    }).collect(Collectors.toList()));
        }
        return resultList;
    }

    @Override
    public List<PatientEchoResp> getAllPatientList() {
        List<Patient> patientList=patientRepository.getAllPatientList();
        // Plain field copy, with no dictionary translation.
        return BeanCopierUtil.copyList(patientList,PatientEchoResp.class);
    }

    @Override
    public PatientEchoResp getPatientEcho(Long patientId) {
        Patient patient=patientRepository.getById(patientId);
        return BeanCopierUtil.copy(patient,PatientEchoResp.class);
    }

    @Override
    public PatientResp getPatientDetail(Long patientId) {
        Patient patient=patientRepository.getById(patientId);
        // The copy is made first, and the lists below then overwrite or fill the display fields.
        PatientResp patientResp=BeanCopierUtil.copy(patient,PatientResp.class);
        //既往史
        List<String> pastMedicalHistoryNameList= dictionaryMapper.getListByIds(patient.getPastMedicalHistory()).stream()
                .map(dictionary->international.getSingleConvert("dictionary",dictionary.getName()))
                .collect(Collectors.toList());
        // A non-blank remark is appended after the translated names; two history ids plus a remark
        // give a list of three entries.
        if(!StringUtils.isBlank(patient.getPastMedicalHistoryRemark()))
            pastMedicalHistoryNameList.add(patient.getPastMedicalHistoryRemark());
        patientResp.setPastMedicalHistoryList(pastMedicalHistoryNameList);
        // The raw ids and remark are returned alongside the display list.
        patientResp.setPastMedicalHistory(patient.getPastMedicalHistory());
        patientResp.setPastMedicalHistoryRemark(patient.getPastMedicalHistoryRemark());
        //口内习惯
        List<String> oralHabitsNameList= dictionaryMapper.getListByIds(patient.getOralHabits()).stream()
                .map(dictionary->international.getSingleConvert("dictionary",dictionary.getName()))
                .collect(Collectors.toList());
        if(!StringUtils.isBlank(patient.getOralHabitsRemark()))
            oralHabitsNameList.add(patient.getOralHabitsRemark());
        patientResp.setOralHabitsList(oralHabitsNameList);
        patientResp.setOralHabits(patient.getOralHabits());
        patientResp.setOralHabitsRemark(patient.getOralHabitsRemark());
        return patientResp;
    }

    @Override
    public List<PatientVisitRecordResp> getPatientVisitRecord(Long patientId,String rootPath) {
        // One visit record is built per order of this patient, in the order the repository returns
        // them.
        List<Order> orderList=orderRepository.getOrderListByPatientId(patientId);
        List<PatientVisitRecordResp> resultList=new ArrayList<>();
        // Prescriptions for all orders are fetched in one batch and keyed by order id; an order
        // with no entry gets a null prescription.
        Map<Long, TreatyResp> treatyRespMap=intraoralHardWareService.getTreatyRespMap(orderList.stream().map(Order::getId).
                collect(Collectors.toList()));
        for (Order order : orderList) {
            PatientVisitRecordResp patientVisitRecordResp=new PatientVisitRecordResp();
            patientVisitRecordResp.setOrderId(order.getId());
            patientVisitRecordResp.setType(order.getType());
            patientVisitRecordResp.setModifyTime(order.getModifyTime());
            //处方信息
            patientVisitRecordResp.setTreatyResp(treatyRespMap.get(order.getId()));
            // Each order's previewable models are looked up separately, using the caller's root
            // path.
            OrderFilesReq orderFilesReq = new OrderFilesReq();
            orderFilesReq.setOrderId(order.getId());
            orderFilesReq.setRootPath(rootPath);
            List<PreviewableModelResp> previewableModels = filesService.getPreviewableModels(orderFilesReq);
            //正畸模型默认不预览
            List<PreviewableModelResp> orthPreviewableModelResps;
            // The orthodontic subset is only built when models exist; the assignment inside the
            // condition holds that subset for the call below.
            if (!CollectionUtils.isEmpty(previewableModels)&& !CollectionUtils.isEmpty(orthPreviewableModelResps = previewableModels.stream()
                    .filter(e -> e.getGroupType().equals(GroupTypeEnum.ORTH.code)).collect(Collectors.toList()))) {
                setPreviewableModelRespPreview(orthPreviewableModelResps,false);
            }

            patientVisitRecordResp.setPreviewableModels(previewableModels);
            resultList.add(patientVisitRecordResp);
        }
        // Returning here for a patient with no orders keeps get(0) below from throwing
        // IndexOutOfBoundsException.
        if(CollectionUtils.isEmpty(resultList))
            return resultList;
        //先展开第一个
        resultList.forEach(e -> setPreviewableModelRespPreview(e.getPreviewableModels(), false));
        setPreviewableModelRespPreview(resultList.get(0).getPreviewableModels(), true);
        return resultList;
    }

    /**
     * Sets the flag on each group and on every model inside it; groups with a null or empty model
     * list only get the group flag.
     */
    private static void setPreviewableModelRespPreview(List<PreviewableModelResp> previewableModels , Boolean isPreview) {
        previewableModels.forEach(previewableModelResp -> {
            previewableModelResp.setIsPreview(isPreview);
            if (!CollectionUtils.isEmpty(previewableModelResp.getModels()))
                previewableModelResp.getModels().forEach(modelDto -> modelDto.setIsPreview(isPreview));
        });
    }
    @Override
    public byte[] getPatientWordByte(Long orderId,String language) {
        // The order is loaded here only to choose the repair or general template;
        // buildPatientWordDto loads it again for the content.
        Order order = orderRepository.getById(orderId);
        PatientWordDto patientWord=buildPatientWordDto(orderId, language);
       // If an IOException occurs while rendering, it is logged and the bytes written so far,
       // possibly none, are returned.
       return  outPutTemplateByte(language, patientWord,order);
    }

    @Override
    public void getPatientWord(Long orderId) {
        // 获取请求头中的语言设置，用于多语言支持
        String header = "zh-cn".equals(httpServletRequest.getHeader("Accept-Language")) ? "zh-cn" : "en";
        // 根据语言构造需要展示的患者Word数据传输对象
        PatientWordDto patientWord=buildPatientWordDto(orderId, header);
        // 输出模板，准备生成文档
        outPutTemplate(header, patientWord);
    }

    /**
     * 构建患者词语数据传输对象（PatientWordDto）
     *
     * @param orderId  订单ID，用于查询订单信息
     * @param language 语言标识，用于本地化处理
     * @return 返回构造后的PatientWordDto对象，如果订单未关联患者则返回null
     */
    private PatientWordDto buildPatientWordDto(Long orderId, String language) {
        // 初始化PatientWordDto对象
        PatientWordDto patientWord=new PatientWordDto();
        // 根据订单ID从数据库获取订单信息
        Order order= orderRepository.getById(orderId);
        // 如果订单未关联患者，返回null
        if(Objects.isNull(order.getPatientId()))
            return null;
        // 设置基础信息到PatientWordDto对象
        putSimpleValue(language, order,patientWord);
        // 处理图片数据
        putImage(order,patientWord);
        // 处理口腔数据
        putOral(order,patientWord);
        // 处理X光数据
        putXray(order,patientWord);
        // 构造牙位数据列表
        putToothList(orderId, patientWord, language);
        // 返回构造后的PatientWordDto对象
        return patientWord;
    }

    /**
     * 将简单值放入患者文档DTO对象中。
     * 此方法用于根据订单信息和患者信息，设置患者文档DTO的基本信息。
     *
     * @param prefix 语言前缀，用于处理多语言支持
     * @param order 订单信息对象
     * @param patientWord 患者文档数据传输对象，用于存放和传输患者信息
     */
    private void putSimpleValue(String prefix, Order order , PatientWordDto patientWord) {
        // 根据订单绑定的患者ID获取患者信息
        Patient patient=patientRepository.getById(order.getPatientId());
        // 设置医生姓名到文档DTO中
        patientWord.setDoctorName(order.getDoctorName());
        // 设置患者姓名到文档DTO中
        patientWord.setPatientName(patient.getName());
        // 设置订单类型，根据前缀进行国际化处理
        patientWord.setOrderType(OrderTypeEnum.translateOrderType(order.getType(),prefix));
        // 设置患者病历号到文档DTO中
        patientWord.setMedicalRecordNum(patient.getMedicalNumber());
        // 设置患者备注信息到文档DTO中
        patientWord.setRemark(order.getPatientLawsuit());
        // 根据患者性别设置文档DTO中的性别信息，支持中英文
        if (Objects.nonNull(patient.getGender())){
            // Only an exact "zh-cn" prefix gets Chinese labels; every other language gets English.
            if("zh-cn".equals(prefix)){
                // Gender 1 maps to female, and any other non-null value maps to male.
                patientWord.setSex(patient.getGender().equals(1) ? "女" : "男");
            }else {
                patientWord.setSex(patient.getGender().equals(1) ? "female" : "male");
            }
        }
        // 如果患者有出生日期信息，则格式化出生日期并设置到文档DTO中
        if (Objects.nonNull(patient.getBirthday())){
            // 定义日期格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
            // 格式化出生日期
            String birthday = sdf.format(new Date(patient.getBirthday() * 1000L));
            // 设置格式化后的出生日期到文档DTO中
            patientWord.setBirthday(birthday);
        }

    }
    /**
     * 将订单中的附件图片信息打包到患者文档对象中
     *
     * @param order 订单对象，包含需要处理的附件图片信息
     * @param patientWord 患者文档对象，用于接收打包后的图片信息
     */
    private void putImage(Order order,PatientWordDto patientWord){
        // 初始化图片列表和附件列表
        List<PictureRenderData> image=new ArrayList<>();
        // This empty list is always replaced by one of the two repository results below.
        List<Attachment> attachmentList=new ArrayList<>();
        // 根据订单类型，获取相应的附件列表
        if(order.getType().equals(OrderTypeEnum.Repair.code)){
            // Repair orders take attachments of every type code, while other orders take only
            // patient photographs, oral imaging and repair/implant attachments. So for non-repair
            // orders, oral images also appear in the oral section.
            attachmentList= attachmentRepository.getAttachmentListByType2(AttachmentTypeEnum.allCode(),order.getId());
        }else{
            attachmentList= attachmentRepository.getAttachmentListByType(
                    Arrays.asList(AttachmentTypeEnum.PATIENT_PHOTOGRAPH,AttachmentTypeEnum.ORAL_IMAGING,AttachmentTypeEnum.REPAIR_AND_PLANT_ATTACHMENT),order.getId());

        }
        // 遍历附件列表，将每张图片转换为PictureRenderData并添加到图片列表中
        for (Attachment attachment : attachmentList) {
            // 如果不是图片类型则跳过
            if (!isImage(attachment.getName())) {
                // Attachments that are not images are skipped rather than failing the render.
                continue;
            }
            // The cloud URL is rewritten through httpsPathSplicing and stored back on the loaded
            // attachment object. putOral and putXray use the stored URL as is.
            attachment.setCloudUrl(fileOpreation.httpsPathSplicing(attachment.getCloudUrl()));
            // Each picture is drawn at a fixed 120 by 120 size, and its type is guessed from the
            // file name extension.
            PictureRenderData pictureRenderData = Pictures.ofUrl(encodeChineseUrlPart(attachment.getCloudUrl()), PictureType.suggestFileType(attachment.getName()))
                    .size(120, 120)
                    .create();
            image.add(pictureRenderData);
        }
        // 将打包后的图片信息设置到患者文档对象中
        patientWord.setImage(image);
    }

    /**
     * Decides by extension alone: the text after the last dot, lowercased with Locale.ROOT.
     * "scan.JPG" gives "jpg" and true, "model.stl" gives false, and "README" or "photo." (empty
     * extension) give false.
     */
    public static boolean isImage(String fileName) {
        if (fileName == null || !fileName.contains(".")) {
            return false;
        }

        // 常见的图片后缀列表
        List<String> imageExtensions = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "tiff", "svg");

        // 获取文件扩展名并转为小写
        String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);

        // 判断是否在图片后缀列表中
        return imageExtensions.contains(extension);
    }

    /**
     * Fills the oral section with ORAL_IMAGING attachments only, using the same image filter, URL
     * encoding and size as putImage.
     */
    private void putOral(Order order,PatientWordDto patientWord){
        List<PictureRenderData> image=new ArrayList<>();
        List<Attachment> attachmentList= attachmentRepository.getAttachmentListByType(AttachmentTypeEnum.ORAL_IMAGING,order.getId());
        for (Attachment attachment : attachmentList) {
            if (!isImage(attachment.getName())) {
                continue;
            }
            PictureRenderData pictureRenderData=null;
            pictureRenderData = Pictures.ofUrl(encodeChineseUrlPart(attachment.getCloudUrl()), PictureType.suggestFileType(attachment.getName()))
                    .size(120, 120)
                    .create();
            image.add(pictureRenderData);
        }
        patientWord.setOral(image);
    }

    /**
     * 将字符串编码成URL部分。
     *
     * @param part 需要编码的URL部分。
     * @return 编码后的URL部分。如果编码失败，返回原始字符串。
     */
    private static String encodeChineseUrlPart(String part) {
        try {
            // 使用UTF-8字符集对URL部分进行编码
            String encoded = URLEncoder.encode(part, StandardCharsets.UTF_8.name());
            // 替换特定字符以符合URL的编码规则
            encoded = encoded.replace("%2F", "/").replace("%3A", ":").replace("%3F", "?").replace("%3D", "=").replace("%26", "&").replace("+", "%20");
            return encoded;
        } catch (UnsupportedEncodingException e) {
            // 如果编码失败，则返回原始字符串
            return part;
        }
    }
    /**
     * Builds a picture for every REPAIR_AND_PLANT_ATTACHMENT without the extension check or URL
     * encoding. Any exception is logged with the file name and that file is skipped. The result is
     * stored in the X-ray field, replacing what was there.
     */
    private void putAttachment(Order order,PatientWordDto patientWord){
        List<PictureRenderData> image=new ArrayList<>();
        List<Attachment> attachmentList= attachmentRepository.getAttachmentListByType(AttachmentTypeEnum.REPAIR_AND_PLANT_ATTACHMENT,order.getId());
        for (Attachment attachment : attachmentList) {
            try {
                PictureRenderData pictureRenderData = Pictures.ofUrl(attachment.getCloudUrl(), PictureType.suggestFileType(attachment.getName()))
                        .size(120, 120)
                        .create();
                image.add(pictureRenderData);
            }catch (Exception e) {
                log.info("存在非image文件,不打入压缩包{}", attachment.getName());
            }
        }
        patientWord.setXray(image);
    }

    /**
     * Fills the X-ray section from X_RAY attachments, with the same filtering, encoding and size
     * as putOral.
     */
    private void putXray(Order order,PatientWordDto patientWord){
        List<PictureRenderData> image=new ArrayList<>();
        List<Attachment> attachmentList= attachmentRepository.getAttachmentListByType(AttachmentTypeEnum.X_RAY,order.getId());
        for (Attachment attachment : attachmentList) {
            if (!isImage(attachment.getName())) {
                continue;
            }
            PictureRenderData pictureRenderData = Pictures.ofUrl(encodeChineseUrlPart(attachment.getCloudUrl()), PictureType.suggestFileType(attachment.getName()))
                    .size(120, 120)
                    .create();
            image.add(pictureRenderData);
        }
        patientWord.setXray(image);
    }

    /**
     * 根据订单ID、患者词Dto和语言环境，将牙齿信息放入患者词Dto中。
     *
     * @param orderId 订单ID，用于查询与订单相关的牙齿信息。
     * @param patientWord 患者词Dto，用于存放查询到的牙齿信息。
     * @param language 语言环境，用于查询牙齿信息时的国际化支持。
     */
    private void putToothList(Long orderId, PatientWordDto patientWord, String language) {
        // 根据订单ID和非外部牙齿标志，获取牙齿列表
        List<Tooth> teeth = toothRepository.listByCondition(new SerachToothDto().setOrderId(orderId).setIsExternal(false));
        // 初始化患者词Dto中的牙齿列表
        List<PatientWordDto.Tooth> list = new ArrayList<>();
        // 遍历牙齿列表，构建并填充患者词Dto中的牙齿信息
        for (Tooth t : teeth) {
            PatientWordDto.Tooth tooth = new PatientWordDto.Tooth();
            // Rows follow the repository order of the order's non-external teeth.
            tooth.setTooth(t.getNumber());
            // 设置修复类型，如果修复类型为空，则设置为空字符串
            tooth.setStyleType(Objects.isNull(t.getRepairType())?
                    "":international.getSingleConvert("styleType",String.valueOf(t.getRepairType()),new Locale(language)));
            // The brand is fetched per tooth by id; a tooth without a brand, or with a blank brand
            // name, leaves the material cell empty.
            String brandName="";
            if(Objects.nonNull(t.getBrandId()))
                brandName=brandRepository.getById(t.getBrandId()).getName();
            // The brand name is translated under the "FinishMaterial" key; it is also passed as
            // the final argument of the call.
            tooth.setFinishMaterialName(StringUtils.isBlank(brandName)?"":international.getSingleConvert("FinishMaterial",brandName,new Locale(language),brandName));
            // 设置颜色名称
            tooth.setColorName(Objects.isNull(t.getColorId())? "":colorMapper.getSingleColorNameById(t.getColorId()));
            // 设置缺牙标志，修复类型为空返回空串，为桥体返回“√”，否则返回“-”
            tooth.setMissTooth(Objects.isNull(t.getRepairType())?"":StyleTypeEnum.judgeIsPontoon(Long.valueOf(t.getRepairType()))?"√":"-");
            // The missing-tooth column shows "√" for pontic repair types and "-" for other types,
            // and is empty when no type is set.
            list.add(tooth);
        }
        // 将填充好的牙齿信息设置到患者词Dto中
        patientWord.setToothList(list);
    }

    /**
     * Picks the template by comparing the order's raw type code with Repair, unlike
     * outPutTemplate, which compares the translated type label. The toothList binding with
     * LoopRowTableRenderPolicy repeats one table row per tooth.
     */
    private byte[] outPutTemplateByte(String header, PatientWordDto patientWord, Order order ) {
        //开启行循环
        Configure config = Configure.builder()
                .bind("toothList", new LoopRowTableRenderPolicy()).build();
        XWPFTemplate template=null;
        // 创建一个 ByteArrayOutputStream 来存储输出
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String path;
            if(order.getType().equals(OrderTypeEnum.Repair.code)){
                path = PATIENT_WORD_RESOURCE_REPAIR.replace("{{language}}", header);
            } else{
                path = PATIENT_WORD_RESOURCE.replace("{{language}}", header);
            }

            // The template is read through this class's class loader, compiled with the row-loop
            // config and rendered from the DTO.
            template = XWPFTemplate.compile(new ClassPathResource(path, PatientServiceImpl.class.getClassLoader()).getInputStream(), config).render(patientWord);
            // 将模板写入 ByteArrayOutputStream
            template.write(bos);
            //4,刷出
            bos.flush();
            //5,关闭资源
            PoitlIOUtils.closeQuietlyMulti(template, bos);
        }catch (IOException e){
            // On an IOException the error is only logged, and the method still returns the buffer
            // contents.
            log.error("outPutTemplateByte error",e);
        }
        // Reading bytes after closeQuietlyMulti works because closing the commons-io
        // ByteArrayOutputStream has no effect.
        return  bos.toByteArray();
    }

    /**
     * A null DTO, which buildPatientWordDto returns when the order has no patient, writes nothing
     * to the response.
     */
    private void outPutTemplate(String header, PatientWordDto patientWord){
        if(Objects.isNull(patientWord))
            return;
        //开启行循环
        Configure config = Configure.builder()
                .bind("toothList", new LoopRowTableRenderPolicy()).build();
        XWPFTemplate template=null;
        try {
            // The repair template is chosen when the DTO's translated order type equals the
            // translated Repair label in the same language.
            String path = Objects.equals(OrderTypeEnum.translateOrderType(OrderTypeEnum.Repair.code, header), patientWord.getOrderType()) ? PATIENT_WORD_RESOURCE_REPAIR : PATIENT_WORD_RESOURCE;
            template =XWPFTemplate.compile(new ClassPathResource(path.replace("{{language}}",header)).getInputStream(), config).render(patientWord);
            // 输出流，响应
            httpServletResponse.setContentType("application/octet-stream"); //响应流
            // 设置文件名
            httpServletResponse.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(patientWord.getPatientName() + ".docx", "UTF-8")); //响应头
            // The document is written through a buffer; the buffer is flushed before the
            // underlying response stream so no bytes are left behind.
            OutputStream out=httpServletResponse.getOutputStream();
            BufferedOutputStream bos= new BufferedOutputStream(out);
            template.write(bos);
            //4,刷出
            bos.flush();
            out.flush();
            //5,关闭资源
            PoitlIOUtils.closeQuietlyMulti(template, bos, out);
        }catch (IOException e){
            // Any IOException from loading the template or writing the response is logged. The
            // content type and filename headers may already be set by then.
            log.error("outPutTemplate error",e);
        }
    }
}
