package info.valnodor.valnodor.atualizador.model.dto.crm;

import lombok.Data;

/**
 * Field names use underscores so they match the reply keys directly; renaming a field or its
 * accessors changes which key is read. Lombok would generate the same accessors that are written
 * out here.
 */
@Data
public class AtivacaoResponseData {
    private Long id;
    private String name;
    private String fantasy;
    private String cnpjcpf;
    private String state_registration;
    private String situation;
    private String access_key;
    /**
     * Held as int, so an absent value reads as 0 rather than null.
     */
    private int update_automatic;

    public Long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getFantasy() {
        return fantasy;
    }
    public String getCnpjcpf() {
        return cnpjcpf;
    }
    public String getState_registration() {
        return state_registration;
    }
    public String getSituation() {
        return situation;
    }
    public String getAccess_key() {
        return access_key;
    }
    public int getUpdate_automatic() {
        return update_automatic;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setFantasy(String fantasy) {
        this.fantasy = fantasy;
    }
    public void setCnpjcpf(String cnpjcpf) {
        this.cnpjcpf = cnpjcpf;
    }
    public void setState_registration(String state_registration) {
        this.state_registration = state_registration;
    }
    public void setSituation(String situation) {
        this.situation = situation;
    }
    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }
    public void setUpdate_automatic(int update_automatic) {
        this.update_automatic = update_automatic;
    }
}
