package com.prinono.updentalpro.frame.helper;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 目录下没有 MeshIO 库时以异常结束, 由调用方的 catch 处理
 */
class EncryptConvertUtilTest {

    @Test
    void missingNativeLibraryFailsWithAnException(@TempDir Path emptyDir) {
        assertThrows(IOException.class, () -> EncryptConvertUtil.encryptAndTransfer(new byte[]{1, 2}, "up.usmg", emptyDir.toString(), "auth"));
        assertThrows(IOException.class, () -> EncryptConvertUtil.encryptAndTransferV2(new byte[]{1, 2}, "low.usmg", emptyDir.toString(), "auth", new double[16]));
    }
}
