/*
 * Lombok @Data generates accessors, equals, hashCode and toString for these three fields.
 */
package info.valnodor.valnodor.atualizador.model.dto.crm.files;

import lombok.Data;

@Data
public class FilesResponsePlus {
    private Long size;
    private int lastModified;
    private String lastModifiedFormatted;
}
