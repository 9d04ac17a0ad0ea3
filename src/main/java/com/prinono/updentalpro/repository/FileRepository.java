/*
 * Queries and soft-deletes File documents through the Mongo lambda chain wrappers inherited from
 * ServiceImpl. Every read method filters on isExist true, so only live files come back. Deletes
 * set isExist to false instead of removing documents. buildCondition turns a SearchFileDto into a
 * query chain that listByCondition and oneByCondition finish. Most delete methods fetch the
 * matches, set the flag on each in memory and write them back with one batch update by id.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.conditions.query.LambdaQueryChainWrapper;
import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.enums.ProcessEnum;
import com.prinono.updentalpro.pojo.dto.searchdto.SearchFileDto;
import com.prinono.updentalpro.pojo.entity.File;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class FileRepository extends ServiceImpl<File> {

  /**
   * Each filter is added only when its DTO field is non-null, or non-empty for the collection
   * fields, so an empty DTO matches every live file. gt is strict: a file created exactly at
   * gtCreateTime is left out. The isExist condition is always added.
   */
  private LambdaQueryChainWrapper<File> buildCondition(SearchFileDto searchFileDto) {
    return lambdaQuery().eq(Objects.nonNull(searchFileDto.getOrderId()), File::getOrderId, searchFileDto.getOrderId())
            .gt(Objects.nonNull(searchFileDto.getGtCreateTime()), File::getCreateTime, searchFileDto.getGtCreateTime())
            .eq(Objects.nonNull(searchFileDto.getResource()), File::getResource, searchFileDto.getResource())
            .eq(Objects.nonNull(searchFileDto.getType()), File::getType, searchFileDto.getType())
            .eq(Objects.nonNull(searchFileDto.getProcess()), File::getProcess, searchFileDto.getProcess())
            .eq(Objects.nonNull(searchFileDto.getPublicModelId()), File::getPublicModelId, searchFileDto.getPublicModelId())
            .in(!CollectionUtils.isEmpty(searchFileDto.getInResource()), File::getResource, searchFileDto.getInResource())
            .in(!CollectionUtils.isEmpty(searchFileDto.getInType()), File::getType, searchFileDto.getInType())
            .nin(!CollectionUtils.isEmpty(searchFileDto.getNotInType()), File::getType, searchFileDto.getNotInType())
            .eq(File::getIsExist, true);
  }

  public List<File> listByOrderId(Long orderId) {
    return lambdaQuery().eq(File::getOrderId, orderId).eq(File::getIsExist, true).list();
  }

  /**
   * The result list is empty, not null, when nothing matches.
   */
  public List<File> listByCondition(SearchFileDto searchFileDto) {
    return buildCondition(searchFileDto).list();
  }

  /**
   * Soft delete: the document stays in the collection with isExist false, and no existence check
   * is made first.
   */
  public void deleteModelById(Long id) {
    lambdaUpdate().set(File::getIsExist, false).eq(File::getId, id).update();
  }

  public void deleteModelByIds(List<Long> ids) {
    lambdaUpdate().set(File::getIsExist, false).in(File::getId, ids).update();
  }

  /**
   * An empty or null types list drops the type filter, so every live file of the order is
   * returned.
   */
  public List<File> listByOrderIdAndTypes(Long orderId, List<Integer> types) {
    return lambdaQuery().eq(File::getOrderId, orderId).in(!CollectionUtils.isEmpty(types), File::getType, types).eq(File::getIsExist, true).list();
  }

  public List<File> listByOrderIdAndType(Long orderId, Integer type) {
    return lambdaQuery().eq(File::getOrderId, orderId).eq(File::getType, type).eq(File::getIsExist, true).list();
  }

  /**
   * An empty or null resources list drops the resource filter, as in listByOrderIdAndTypes.
   */
  public List<File> listByOrderIdAndResources(Long orderId, List<Integer> resources) {
    return lambdaQuery().eq(File::getOrderId, orderId).in(!CollectionUtils.isEmpty(resources), File::getResource, resources).eq(File::getIsExist, true).list();
  }

  /**
   * Either list may be empty to skip its filter; with both empty this matches listByOrderId.
   */
  public List<File> listByOrderIdInResourcesInTypes(Long orderId, List<Integer> resources, List<Integer> types) {
    return lambdaQuery().eq(File::getOrderId, orderId)
            .in(!CollectionUtils.isEmpty(resources), File::getResource, resources)
            .in(!CollectionUtils.isEmpty(types), File::getType, types).eq(File::getIsExist, true).list();
  }

  /**
   * Sorting by id descending puts the highest id first: for matches with ids 3 and 7, file 7 is
   * returned. Returns null when nothing matches.
   */
  public File oneByCondition(SearchFileDto searchFileDto) {
    List<File> list = buildCondition(searchFileDto).orderByDesc(File::getId).list();
    if (CollectionUtils.isEmpty(list)) {
      return null;
    }

    return list.get(0);
  }

  public List<File> listByIds(Collection<Long> ncIds) {
    return lambdaQuery().in(File::getId, ncIds).eq(File::getIsExist, true).list();
  }

  public List<File> listByOrderIdsAndType(List<Long> orderIds, Integer type) {
    return lambdaQuery().in(File::getOrderId, orderIds).eq(File::getType, type).eq(File::getIsExist, true).list();
  }

  public Boolean deleteByOrderIdAndTypes(Long orderId, List<Integer> types) {
    // Files with process 0 are excluded, and the isExist flag is not checked, so already deleted
    // files that match are written again.
    List<File> fileList = lambdaQuery().eq(File::getOrderId, orderId).ne(File::getProcess, 0).in(File::getType, types).list();
    // Returns true when nothing matches, so callers see success even when no update ran.
    if(CollectionUtils.isEmpty(fileList)){
      return true;
    }
    fileList.forEach(file -> file.setIsExist(false));
    // Returns the batch update result for all matched files together.
    return this.updateBatchByIds(fileList);
  }

  public Boolean deleteByOrderIdAndType(Long orderId, Integer type) {
    // Unlike deleteByOrderIdAndTypes, this matches files of any process value.
    List<File> fileList = lambdaQuery().eq(File::getOrderId, orderId).eq(File::getType, type).list();
    if(CollectionUtils.isEmpty(fileList)){
      return true;
    }
    fileList.forEach(file -> file.setIsExist(false));
    return this.updateBatchByIds(fileList);
  }

  public List<File> selectByCloudUrl(String url) {
    return lambdaQuery().eq(File::getCloudUrl, url).eq(File::getIsExist, true).list();
  }

  public Boolean deleteModelByTypes(Long orderId, List<Integer> typelist) {
    List<File> fileList = lambdaQuery().eq(File::getOrderId, orderId)
        .in(File::getType, typelist).list();
    if(CollectionUtils.isEmpty(fileList)){
      return true;
    }
    fileList.forEach(file -> file.setIsExist(false));
    return this.updateBatchByIds(fileList);
  }

  public Boolean deleteModelByResource(Long orderId, Integer resource) {
    List<File> fileList = lambdaQuery().eq(File::getOrderId, orderId)
        .eq(File::getResource, resource).list();
    if(CollectionUtils.isEmpty(fileList)){
      return true;
    }
    fileList.forEach(file -> file.setIsExist(false));
    return this.updateBatchByIds(fileList);
  }

  public Boolean deleteModelByTypesAndResource(Long orderId, List<Integer> typelist,
      List<Integer> resources) {
    List<File> fileList = lambdaQuery().eq(File::getOrderId, orderId)
        .in(File::getType, typelist).in(File::getResource, resources).list();
    if(CollectionUtils.isEmpty(fileList)){
      return true;
    }
    fileList.forEach(file -> file.setIsExist(false));
    return this.updateBatchByIds(fileList);
  }

  /**
   * Each file is saved with its own updateById call. The method returns false only for an empty or
   * null list; otherwise it returns true whatever the individual updates return.
   */
  public Boolean updateModelNoProcess(List<File> fileList) {
    if (CollectionUtils.isEmpty(fileList)) {
      return false;
    }
    for(File file : fileList){
      // Changes the caller's File objects in place before each is saved.
      file.setProcess(ProcessEnum.no.code);
      this.updateById(file);
    }

    return true;
  }

  /**
   * Runs two queries and puts the files whose replaceId equals id first, followed by the file with
   * that id. Both sets include live files only.
   */
  public List<File> getByIdOrReplaceId(Long id) {
    List<File> fileList = lambdaQuery().eq(File::getId, id).eq(File::getIsExist, true).list();
    List<File> fileList1 = lambdaQuery().eq(File::getReplaceId, id).eq(File::getIsExist, true).list();
    fileList1.addAll(fileList);
    return fileList1;
  }

  public Boolean deleteByOrderId(Long orderId) {
    // Matches every file of the order, including ones already flagged as deleted.
    List<File> fileList = lambdaQuery().eq(File::getOrderId, orderId).list();
    if (CollectionUtils.isEmpty(fileList)) {
      return true;
    }
    fileList.forEach(file -> file.setIsExist(false));
    return this.updateBatchByIds(fileList);
  }

}
