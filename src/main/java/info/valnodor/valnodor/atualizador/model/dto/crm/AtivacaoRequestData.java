/*
 * Carries the three values of an activation request (cnpjcpf, ie and identificador). Each field
 * has a Feign @Param name equal to its field name, and the values are set through the constructor
 * or the setters.
 */
package info.valnodor.valnodor.atualizador.model.dto.crm;

import feign.Param;

public class AtivacaoRequestData {
    @Param("cnpjcpf")
    private String cnpjcpf;
    @Param("ie")
    private String ie;
    @Param("identificador")
    private String identificador;
    
    public AtivacaoRequestData(String cnpjcpf, String ie, String identificador) {
        this.cnpjcpf = cnpjcpf;
        this.ie = ie;
        this.identificador = identificador;
    }
    public AtivacaoRequestData() {
    }
    public String getCnpjcpf() {
        return cnpjcpf;
    }
    public String getIe() {
        return ie;
    }
    public String getIdentificador() {
        return identificador;
    }
    public void setCnpjcpf(String cnpjcpf) {
        this.cnpjcpf = cnpjcpf;
    }
    public void setIe(String ie) {
        this.ie = ie;
    }
    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }
    
    

}
