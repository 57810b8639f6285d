/*
 * Checks that ClienteFTP throws ExcecaoAtualizador when the server rejects the login or refuses a
 * download. It also checks that the refused download leaves the local file's content untouched.
 * The server gets an Ftplet that answers every download start with 550.
 */
package info.valnodor.valnodor.atualizador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import info.valnodor.valnodor.atualizador.exceptions.ExcecaoAtualizador;
import info.valnodor.valnodor.atualizador.views.Atualizador;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JProgressBar;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.junit.jupiter.api.Test;

import stubs.ServidorFtp;

class ClienteFTPTest {

    @Test
    void loginOuTransferenciaRecusadosFalhamSemTocarNoArquivoLocal() throws Exception {
        // The client runs with this shared state in place: the loaded configuration and the static
        // progress bar of Atualizador.
        ErpConfig.init();
        Atualizador.jpbProgress = new JProgressBar();
        File pasta = Files.createTempDirectory(new File(ErpUtil.PASTA_LOCAL_APP).toPath(), "ftp").toFile();
        // The served file exists, so a failure can only come from the refusal, not from a missing
        // file.
        Files.writeString(new File(pasta, "ValnoDor-Plus.zip").toPath(), "do servidor");
        File local = new File(pasta, "local.zip");
        Files.writeString(local.toPath(), "cópia local");

        FtpServer servidor = ServidorFtp.iniciar(pasta, new DefaultFtplet() {
            @Override
            public FtpletResult onDownloadStart(FtpSession sessao, FtpRequest pedido) throws FtpException, IOException {
                sessao.write(new DefaultFtpReply(FtpReply.REPLY_550_REQUESTED_ACTION_NOT_TAKEN, "Recusado"));
                // SKIP keeps the server from running the transfer itself, so the client gets only
                // this 550 and no data.
                return FtpletResult.SKIP;
            }
        });
        try {
            // The user is right but the password is wrong, and the rejection must surface from
            // open.
            assertThrows(ExcecaoAtualizador.class, () -> new ClienteFTP("valnodor", "errada").open());

            ClienteFTP cliente = new ClienteFTP();
            // The no-argument client must open without error, so only the download is refused.
            cliente.open();
            assertThrows(ExcecaoAtualizador.class, () -> cliente.downloadFile("ValnoDor-Plus.zip", local));
            cliente.disconnect();
        } finally {
            servidor.stop();
        }
        // Checked after the server stops: the refused download must not have emptied or replaced
        // local.zip.
        assertEquals("cópia local", Files.readString(local.toPath()));
    }
}
