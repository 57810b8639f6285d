/*
 * Turns an encrypted string into plain text through the static decrypt factory, which is the only
 * caller of the private constructor. The resulting object only carries that text for getData, so
 * when decryption fails it throws and no instance is built.
 */
package info.valnodor.valnodor.atualizador.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Configuração remota: Base64 de um IV de 16 bytes seguido do texto cifrado em AES/CBC/PKCS5Padding,
 * com a chave em UTF-8.
 */
public class AesCipher {

    private final String data;

    private AesCipher(String data) {
        this.data = data;
    }

    public static AesCipher decrypt(String chave, String texto) throws Exception {
        byte[] conteudo = Base64.getDecoder().decode(texto);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 key bytes are used directly as the AES key, so there must be 16, 24 or 32 of
        // them. The IV is a copy of the first 16 decoded bytes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(chave.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(Arrays.copyOf(conteudo, 16)));
        byte[] decifrado = cipher.doFinal(conteudo, 16, conteudo.length - 16);
        return new AesCipher(new String(decifrado, StandardCharsets.UTF_8));
    }

    public String getData() {
        return data;
    }
}
