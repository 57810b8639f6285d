/*
 * Runs ErpUtil's backup, extract and cleanup steps directly in the working folder. The first pass
 * uses a valid zip. The second uses the same zip cut in half, where extraction must throw and
 * restauraArquivoExe must bring back the jar from before the attempt.
 */
package info.valnodor.valnodor.atualizador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class ErpUtilTest {

    @Test
    void etapa3ExtraiOZipERestauraOExecutavelQuandoFalha() throws Exception {
        Path pasta = Paths.get(ErpUtil.PASTA_LOCAL_APP);
        Path exe = pasta.resolve(ErpUtil.ERP_EXE);
        Path bpk = pasta.resolve(ErpUtil.ERP_EXE + ".bpk");
        Files.writeString(exe, "antigo");
        Path zip = pasta.resolve("ValnoDor-Teste.zip");
        try (ZipOutputStream saida = new ZipOutputStream(Files.newOutputStream(zip))) {
            saida.putNextEntry(new ZipEntry(ErpUtil.ERP_EXE));
            saida.write("novo".repeat(1000).getBytes(StandardCharsets.UTF_8));
            // A nested entry with no directory entry checks that parent folders get created.
            saida.putNextEntry(new ZipEntry("config/sistema.txt"));
            saida.write("configurado".getBytes(StandardCharsets.UTF_8));
        }

        ErpUtil.backupArquivoExe();
        ErpUtil.unZipFolder(zip);
        // After a successful extraction the backup is removed.
        ErpUtil.removeExeBpk();
        assertEquals("novo".repeat(1000), Files.readString(exe));
        assertEquals("configurado", Files.readString(pasta.resolve("config/sistema.txt")));
        assertFalse(Files.exists(bpk));

        byte[] completo = Files.readAllBytes(zip);
        // Keeping only the first half cuts off the zip's end, so opening or reading it must fail
        // with IOException.
        Files.write(zip, Arrays.copyOf(completo, completo.length / 2));
        ErpUtil.backupArquivoExe();
        // The backup holds the good jar, which is then overwritten as a failed extraction would
        // leave it. The restore must bring back "novo" and use up the .bpk.
        Files.writeString(exe, "danificado");
        assertThrows(IOException.class, () -> ErpUtil.unZipFolder(zip));
        ErpUtil.restauraArquivoExe();
        assertEquals("novo".repeat(1000), Files.readString(exe));
        assertFalse(Files.exists(bpk));
    }
}
