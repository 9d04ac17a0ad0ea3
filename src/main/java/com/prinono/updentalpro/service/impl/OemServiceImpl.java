/*
 * Serves OEM branding from OemMapper, using the entry named by oem.mark when oem.enabled is true
 * and the default entry otherwise. Both lookups first wait up to five seconds for the mapper to
 * report any OEM rows, then go ahead even if the wait timed out. The default entry, id -1, gets
 * its contact text from the request's Accept-Language header.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.dao.OemMapper;
import com.prinono.updentalpro.pojo.dto.OemDto;
import com.prinono.updentalpro.pojo.entity.Oem;
import com.prinono.updentalpro.pojo.response.OemResp;
import com.prinono.updentalpro.service.OemService;
import com.prinono.updentalpro.util.BeanCopierUtil;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class OemServiceImpl implements OemService {

    private static final Logger log = LoggerFactory.getLogger(OemServiceImpl.class);

    @Value("${oem.enabled:false}")
    private Boolean enabled;

    @Value("${oem.mark:''}")
    private String mark;

    @Autowired
    private OemMapper oemMapper;
    @Autowired
    private HttpServletRequest httpServletRequest;

    /**
     * timeout is an absolute epoch-millisecond deadline, not a duration. The method polls every 10
     * ms until getAll returns a non-empty result. An interruption restores the interrupt flag and
     * stops waiting; any other exception is logged and retried recursively while the deadline has
     * not passed.
     */
    private void waitMapperReady(long timeout) {
        try {
            while (oemMapper.getAll() == null || oemMapper.getAll().isEmpty()) {
                if (System.currentTimeMillis() > timeout) {
                    log.error("OEM配置加载超时，接口不可用！");
                    return;
                }
                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            log.error("OEM配置加载发生异常，接口不可用！", e);
        } catch (Exception e) {
            log.error("OEM配置加载发生异常，接口不可用！", e);
            if (System.currentTimeMillis() <= timeout) {
                this.waitMapperReady(timeout);
            }
        }
    }

    @Override
    public OemResp getOemDetail() {
        waitMapperReady(System.currentTimeMillis() + 5000);
        OemResp oemResp = new OemResp();
        oemResp.setEnabled(enabled);
        Oem oem = enabled ? oemMapper.oneByMark(mark) : oemMapper.defaultOem();
        isSoreal(oem);
        oemResp.setOem(BeanCopierUtil.copy(oem, OemDto.class));
        return oemResp;
    }

    @Override
    public String oemMark() {
        waitMapperReady(System.currentTimeMillis() + 5000);
        Oem oem = enabled ? oemMapper.oneByMark(mark) : oemMapper.defaultOem();
        return oem.getMark();
    }

    @Override
    public Boolean isOem() {
        return enabled;
    }

    // 默认OEM（id为-1）按请求语言设置联系信息
    public void isSoreal(Oem oem){
        // Only the exact header value zh-cn picks the Chinese text; a header such as
        // zh-CN,zh;q=0.9 gets the English one.
        if (oem.getId().equals(-1L)){
            oem.setContactContext("zh-cn".equals(httpServletRequest.getHeader("Accept-Language")) ? "示例软件公司":"Example Software");
        }
    }

}
