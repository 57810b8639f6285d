/*
 * Holds the parts of an access key: a verificador string, cnpjCpf, ie and an expiry date. Lombok
 * @ToString builds toString from all four fields, and the no-argument constructor with the setters
 * lets the object be filled one field at a time.
 */
package info.valnodor.valnodor.atualizador.model.dto.crm;

import java.time.LocalDate;

import lombok.ToString;

@ToString
 public class ChaveDeAcesso {
    private String verificador;
    private String cnpjCpf;
    private String ie;
    
    /**
     * A LocalDate has no time or zone, so the expiry is compared by calendar day only.
     */
    private LocalDate dataExpiracao;
    
    public ChaveDeAcesso(String verificador, String cnpjCpf, String ie, LocalDate dataExpiracao) {
        this.verificador = verificador;
        this.cnpjCpf = cnpjCpf;
        this.ie = ie;
        this.dataExpiracao = dataExpiracao;
    }
    public ChaveDeAcesso() {
    }
    public String getVerificador() {
        return verificador;
    }
    public String getCnpjCpf() {
        return cnpjCpf;
    }
    public String getIe() {
        return ie;
    }
    public LocalDate getDataExpiracao() {
        return dataExpiracao;
    }
    public void setVerificador(String verificador) {
        this.verificador = verificador;
    }
    public void setCnpjCpf(String cnpjCpf) {
        this.cnpjCpf = cnpjCpf;
    }
    public void setIe(String ie) {
        this.ie = ie;
    }
    public void setDataExpiracao(LocalDate dataExpiracao) {
        this.dataExpiracao = dataExpiracao;
    }
    
}
