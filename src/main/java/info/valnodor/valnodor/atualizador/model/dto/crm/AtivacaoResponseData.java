package info.valnodor.valnodor.atualizador.model.dto.crm;

import lombok.Data;

/**
 * Field names use underscores so they match the reply keys directly; renaming a field or its
 * accessors changes which key is read.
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
}
