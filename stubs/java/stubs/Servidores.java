package stubs;

import java.io.File;

/**
 * Inicia os stand-ins HTTPS e FTP sobre a pasta servida (primeiro argumento), para uma execução à
 * mão (stubs/iniciar.sh); param quando o processo termina.
 */
public class Servidores {

    public static void main(String[] args) throws Exception {
        File pasta = new File(args[0]);
        ServidorHttps.iniciar(pasta);
        ServidorFtp.iniciar(pasta);
        System.out.println("Stand-ins servindo " + pasta.getAbsolutePath());
    }
}
