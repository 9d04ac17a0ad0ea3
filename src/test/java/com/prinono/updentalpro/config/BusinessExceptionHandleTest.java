package com.prinono.updentalpro.config;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 控制器抛出的业务异常以 R 的形式返回给调用方
 */
class BusinessExceptionHandleTest {

    @RestController
    static class TinyController {

        @GetMapping("/ok")
        R<String> ok() {
            return R.success("done");
        }

        @GetMapping("/offline")
        R<String> offline() {
            throw new BusinessRuntimeException(StateCodeEnum.THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION);
        }

        @GetMapping("/plain")
        R<String> plain() {
            throw new BusinessRuntimeException("订单不存在!");
        }
    }

    @Test
    void businessExceptionBecomesResponseWithItsCode() throws Exception {
        MockMvc mockMvc = MockMvcBuilders.standaloneSetup(new TinyController())
                .setControllerAdvice(new BusinessExceptionHandle()).build();

        mockMvc.perform(get("/ok")).andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data").value("done"));
        mockMvc.perform(get("/offline")).andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(5110049))
                .andExpect(jsonPath("$.msg").value("请联网再使用此功能！"));
        // 只有消息的业务异常按失败码返回
        mockMvc.perform(get("/plain")).andExpect(status().isOk())
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("订单不存在!"));
    }
}
