/*
 * Downloads an updater archive over HTTP into the working directory in 2048-byte chunks, posting
 * progress to the static Swing widgets of Atualizador. It then stamps the local file with the
 * modification time reported for the same file name under a second URL. Returns true only when
 * both steps succeed; a non-200 status or any exception shows a dialog and returns false.
 */
package info.valnodor.valnodor.atualizador.services;

import info.valnodor.valnodor.atualizador.util.CalcUtil;
import info.valnodor.valnodor.atualizador.views.Atualizador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrmService {

  private static final Logger log = LoggerFactory.getLogger("CrmService");



  private static final String API_URL = "https://crm-host.example/api/v1";

  public boolean downloadAtualizador() {
    boolean downloadRealizado = false;
    String nomeArquivo = "Atualizador-2.0.zip";
    String destino = System.getProperty("user.dir") + File.separator + nomeArquivo;
    try (CloseableHttpClient httpClient = HttpClients.createDefault();
         CloseableHttpResponse response = httpClient.execute(new HttpGet(API_URL + "/files-download?file=" + nomeArquivo));) {

      int statusCode = response.getStatusLine().getStatusCode();

      if (statusCode == 200) {

        // getContentLength gives -1 when no length is sent; CalcUtil returns zero for a
        // non-positive total, so the bar stays at 0 while bytes are still written.
        long totalSize = response.getEntity().getContentLength();

        InputStream inputStream = response.getEntity().getContent();
        try (FileOutputStream fileOutputStream = new FileOutputStream(destino)) {

          byte[] buffer = new byte[2048];
          int bytesRead;
          long bytesReadTotal = 0;

          while ((bytesRead = inputStream.read(buffer)) != -1) {
            fileOutputStream.write(buffer, 0, bytesRead);
            bytesReadTotal += bytesRead;
            // The dividend keeps scale 2 from the 100.00 constant, so 512 of 2048 bytes gives
            // 51200.00/2048 = 25.00, shown as bar value 25 and label "25%".
            final BigDecimal porcentagem = CalcUtil.getPorcentagemBigDecimal(new BigDecimal(bytesReadTotal), new BigDecimal(totalSize));
            final String porcentagemFormatada = CalcUtil.getPorcentagem(new BigDecimal(bytesReadTotal), new BigDecimal(totalSize));
            // Swing components are updated on the event thread, so each chunk queues its own
            // update instead of touching them from this thread.
            SwingUtilities.invokeLater(() -> {
              Atualizador.jpbProgress.setValue(porcentagem.intValue());
              Atualizador.jlProgressoMensagem.setText("Baixando atualizações " + nomeArquivo + ", aguarde...");
              Atualizador.jlProgressoPorcentagem.setText(porcentagemFormatada);
            });
          }

          // Only the header is used; getLastModified yields 0 when none is reported, which stamps
          // the file with the epoch start.
          URLConnection atualizadorZip = new URL("https://crm-host.example/sistema/" + nomeArquivo).openConnection();
          long atualizadorZipLastModified = atualizadorZip.getLastModified();
          Instant instantAtualizadorZip = Instant.ofEpochMilli(atualizadorZipLastModified);
          Files.setLastModifiedTime(Paths.get(destino), FileTime.from(instantAtualizadorZip));

        }

        downloadRealizado = true;

      } else {

        JOptionPane.showMessageDialog(null, "Problemas ao baixar atualização, código: " + statusCode);
        downloadRealizado = false;

      }

    } catch (Exception e) {

      // Also reached if the timestamp step fails after the file was fully written.
      JOptionPane.showMessageDialog(null, "Problemas ao baixar atualização");
      downloadRealizado = false;

    }

    return downloadRealizado;
  }
}
