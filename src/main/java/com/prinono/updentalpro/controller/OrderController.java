/*
 * Maps the order endpoints under localNet/order onto OrderService. These cover creating and
 * deleting orders, paging and listing, detail and status lookups, capability checks such as auto
 * process, auto design and expatriate ordering, returns, export paths and nest orders. Nearly
 * every handler forwards its parameters unchanged and wraps the service result in an R success
 * response. The paging handler also passes the total count. expatriateOrder hands back the
 * service's own R. Handlers whose service call yields nothing send an empty success.
 */
package com.prinono.updentalpro.controller;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.dto.SorealMessageDto;
import com.prinono.updentalpro.pojo.entity.ProcessDetail;
import com.prinono.updentalpro.pojo.request.AddIntraoralMakeReq;
import com.prinono.updentalpro.pojo.request.BaseOrderSendReq;
import com.prinono.updentalpro.pojo.request.ExportPathReq;
import com.prinono.updentalpro.pojo.request.OrderPageReq;
import com.prinono.updentalpro.pojo.request.ReprocessingReq;
import com.prinono.updentalpro.pojo.request.SaveNestOrderReq;
import com.prinono.updentalpro.pojo.request.SaveOrderReq;
import com.prinono.updentalpro.pojo.response.CreateOrderInformation;
import com.prinono.updentalpro.pojo.response.ExportAuthResp;
import com.prinono.updentalpro.pojo.response.ExportPathResp;
import com.prinono.updentalpro.pojo.response.NeckEdgeLineAbleResp;
import com.prinono.updentalpro.pojo.response.OrderDetailResp;
import com.prinono.updentalpro.pojo.response.OrderEchoResp;
import com.prinono.updentalpro.pojo.response.OrderPageResp;
import com.prinono.updentalpro.pojo.response.PatientInfo;
import com.prinono.updentalpro.pojo.response.ReprocessingResp;
import com.prinono.updentalpro.pojo.response.SendContractLabResp;
import com.prinono.updentalpro.pojo.response.SimpleOrderInfo;
import com.prinono.updentalpro.pojo.response.StatusResp;
import com.prinono.updentalpro.pojo.response.SubModelAndSerialResp;
import com.prinono.updentalpro.pojo.response.SysStandardRes;
import com.prinono.updentalpro.service.OrderService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/order")
public class OrderController {

    /**
     * The single service holding all order logic; the controller itself keeps nothing between
     * requests.
     */
    @Autowired
    private OrderService orderService;


    /**
     * Sends back the Long id produced by the service for the saved order.
     */
    @PostMapping("saveOrder")
    public R<Long> saveOrder(@RequestBody SaveOrderReq orderDto) {
        return R.success(orderService.saveOrder(orderDto));
    }

    /**
     * The creation data depends on the orderType passed in; the process list for an existing order
     * comes from getCreateOrderProcessByOrderId instead.
     */
    @GetMapping("getInformationForCreatingOrder")
    public R<CreateOrderInformation> getInformationForCreatingOrder(@RequestParam Integer orderType) {
        return R.success(orderService.getInformationForCreatingOrder(orderType));
    }

    @GetMapping("getColor")
    public R<List<SysStandardRes>> getColor() {
        return R.success(orderService.getChairColors());
    }

    @GetMapping("getCreateOrderProcess")
    public R<List<ProcessDetail>> getCreateOrderProcess(@RequestParam Integer orderType) {
        return R.success(orderService.getCreateOrderProcess(orderType));
    }

    @GetMapping("getCreateOrderProcessByOrderId")
    public R<List<ProcessDetail>> getCreateOrderProcessByOrderId(@RequestParam Long orderId) {
        return R.success(orderService.getCreateOrderProcessByOrderId(orderId));
    }

    /**
     * Deletion is exposed over GET with the id as a query parameter; the Boolean is whatever the
     * service reports.
     */
    @GetMapping("deleteOrder")
    public R<Boolean> deleteOrder(@RequestParam Long orderId) {
        return R.success(orderService.deleteOrder(orderId));
    }

    /**
     * Mapped to pageOrder despite the method name. Only the current page's rows are sent, with
     * getTotalSize carried alongside so the client can count pages. For example, 10 rows of 57
     * total gives 6 pages at that size.
     */
    @PostMapping("pageOrder")
    public R<List<OrderPageResp>> pagePatient(@RequestBody PageQuery<OrderPageReq> pageQuery) {
        PageResult<OrderPageResp> pageResult = orderService.pageOrder(pageQuery);
        return R.success(pageResult.getContentData(), pageResult.getTotalSize());
    }

    @GetMapping("getOrderEcho")
    public R<OrderEchoResp> getOrderEcho(@RequestParam Long orderId) {
        return R.success(orderService.getOrderEcho(orderId));
    }

    /**
     * rootPath is optional, so when the client omits it, null is what reaches the service.
     */
    @GetMapping("getOrderDetail")
    public R<OrderDetailResp> getOrderDetail(@RequestParam("orderId") Long orderId,@RequestParam(value = "rootPath",required = false)String rootPath) {
        return R.success(orderService.getOrderDetail(orderId,rootPath));
    }

    @GetMapping("incStartVersion")
    public R<Integer> incStartVersion(@RequestParam Long orderId) {
        return R.success(orderService.incStartVersion(orderId));
    }

    @GetMapping("isNeckEdgeLineAble")
    public R<NeckEdgeLineAbleResp> isNeckEdgeLineAble(@RequestParam Long orderId) {
        return R.success(orderService.isNeckEdgeLineAble(orderId));
    }

    @GetMapping("isNeedProcess")
    public R<Integer> isNeedProcess(@RequestParam Long orderId) {
        return R.success(orderService.isNeedProcess(orderId));
    }

    /**
     * 订单是否支持自动加工
     */
    @GetMapping("isSupportAutoProcess")
    public R<Integer> isSupportAutoProcess(@RequestParam Long orderId) {
        return R.success(orderService.isSupportAutoProcess(orderId));
    }

    /**
     * 支持异地下单，查询可选择的所有供应商
     */
    @PostMapping("expatriateOrder")
    public  R<List<SubModelAndSerialResp>> expatriateOrder(@RequestBody BaseOrderSendReq baseOrderSendReq){
        // The service's R is returned directly instead of being wrapped, so whatever status and
        // data it builds reach the client unchanged.
        return orderService.expatriateOrder(baseOrderSendReq);
    }

    /**
     * The service call returns nothing here. The client gets an empty success whenever the save
     * finishes without throwing.
     */
    @PostMapping("saveIntraoralMake")
    public R saveIntraoralMake(@RequestBody AddIntraoralMakeReq request){
        orderService.saveIntraoralMake(request);
        return R.success();
    }

    @GetMapping("isSupportAutoDesign")
    public R<Integer> isSupportAutoDesign(@RequestParam Long orderId) {
        return R.success(orderService.isSupportAutoDesign(orderId));
    }

    @GetMapping("isSupportExpatriate")
    public R<Integer> isSupportExpatriate(@RequestParam Long orderId) {
        return R.success(orderService.isSupportExpatriate(orderId));
    }

    @GetMapping("getPageFromDetail")
    public R<Integer> getPageFromDetail(@RequestParam Long orderId) {
        return R.success(orderService.getPageFromDetail(orderId));
    }

    @GetMapping("getStatusByOrderId")
    public R<StatusResp> getStatusByOrderId(@RequestParam Long orderId) {
        return R.success(orderService.getStatusByOrderId(orderId));
    }

    @GetMapping("getCuspyCompany")
    public R<Long> getCuspyCompany() {
        return R.success(orderService.getCuspyCompany());
    }

    @GetMapping("getOrderReturnList")
    public R<List<Integer>> getOrderReturnList(@RequestParam Long orderId) {
        return R.success(orderService.getOrderReturnList(orderId));
    }

    /**
     * Both orderId and returnType are required; if either is missing, Spring rejects the request
     * before the service runs.
     */
    @GetMapping("returnOrder")
    public R<Boolean> returnOrder(@RequestParam("orderId") Long orderId,@RequestParam("returnType") Integer returnType) {
        return R.success(orderService.returnOrder(orderId,returnType));
    }

    @GetMapping("getPublicOrderId")
    public R<Long> getPublicOrderId(@RequestParam Long orderId){
        return R.success(orderService.getPublicOrderId(orderId));
    }

    @GetMapping("getOrderType")
    public R<Integer> getOrderType(@RequestParam Long orderId){
        return R.success(orderService.getOrderType(orderId));
    }


    @GetMapping("getPatientToothInfo")
    public R<SimpleOrderInfo> getPatientToothInfo(@RequestParam Long orderId){
        return R.success(orderService.getPatientToothInfo(orderId));
    }


    @GetMapping("getTodaySimpleOrderList")
    public R<List<SimpleOrderInfo>> getTodaySimpleOrderList(){
        return R.success(orderService.getTodaySimpleOrderList());
    }

    @GetMapping("getSorealMessageList")
    public R<List<SorealMessageDto>> getSorealMessageList(){
        return R.success(orderService.getSorealMessageList());
    }

    /**
     * The key arrives under the parameter name id, not orderId as in most handlers here.
     */
    @GetMapping("isSendContractLab")
    public R<SendContractLabResp> isSendContractLab(@RequestParam Long id){
        return R.success(orderService.isSendContractLab(id));

    }

    @GetMapping("getExportAuth")
    public R<ExportAuthResp> getExportAuth(@RequestParam Long orderId){
        return R.success(orderService.getExportAuth(orderId));

    }

    @PostMapping("getExportPath")
    public R<ExportPathResp> getExportPath(@RequestBody ExportPathReq exportPathReq){
        return R.success(orderService.getExportPath(exportPathReq));
    }

    @GetMapping("getPatientByOrderId")
    public R<PatientInfo> getPatientByOrderId(@RequestParam Long orderId){
        return R.success(orderService.getPatientByOrderId(orderId));
    }

    /**
     * Both nest-order saves return a Long id. This one builds from a SaveNestOrderReq; the next
     * builds from a ReprocessingReq.
     */
    @PostMapping("saveNestOrder")
    public  R<Long> saveNestOrder(@RequestBody SaveNestOrderReq saveNestOrderReq){
        return R.success(orderService.saveNestOrder(saveNestOrderReq));
    }

    @PostMapping("saveNestOrderByToothNumbers")
    public  R<Long> saveNestOrderByToothNumbers(@RequestBody ReprocessingReq reprocessingReq){
        return R.success(orderService.saveNestOrderByToothNumbers(reprocessingReq));
    }

    /**
     * Looked up by ncId rather than by the orderId used by most handlers in this class.
     */
    @GetMapping("getReprocessingByNcId")
    public R<ReprocessingResp> getReprocessingByNcId(@RequestParam Long ncId){
        return R.success(orderService.getReprocessingByNcId(ncId));
    }

    /**
     * Mapped to getAllOrderStatus. It takes the bare OrderPageReq filter, not wrapped in a
     * PageQuery, and returns a list of Integer values.
     */
    @PostMapping("getAllOrderStatus")
    public R<List<Integer>> getOrderStatus(@RequestBody OrderPageReq orderPageReq){
        return R.success(orderService.getOrderStatus(orderPageReq));
    }

    /**
     * As with saveIntraoralMake, no data is placed in the response; completion without an
     * exception is the only signal.
     */
    @GetMapping("updateOrderMillingFinish")
    public R updateOrderMillingFinish(@RequestParam Long orderId){
        orderService.updateOrderMillingFinish(orderId);
        return R.success();
    }

    @GetMapping("judgeOrderMilling")
    public R<Boolean> judgeOrderMilling(@RequestParam Long orderId){
        return R.success(orderService.judgeOrderMilling(orderId));
    }
    //判断是否能异地下单
    @GetMapping("isExpatriate")
    public R<Boolean> isExpatriate(@RequestParam Long orderId){
        return R.success(orderService.isExpatriate(orderId));
    }
}
