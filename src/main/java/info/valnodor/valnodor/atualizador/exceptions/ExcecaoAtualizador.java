/*
 * A checked exception whose message is the given text, a newline, and the full stack trace of ex.
 */
package info.valnodor.valnodor.atualizador.exceptions;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ExcecaoAtualizador extends Exception {
    public ExcecaoAtualizador(String str, Exception ex){
        super(str+"\n"+ ExceptionUtils.getStackTrace(ex));
    }
}
