/*
 * Holds a files reply: a nested FilesResponsePlus with size and modification details, and a config
 * string. @ToString prints both, with plus rendered by its own toString.
 */
package info.valnodor.valnodor.atualizador.model.dto.crm.files;

import lombok.ToString;

@ToString
public class FilesResponse {
    private FilesResponsePlus plus;
    private String config;
    
    public FilesResponse(FilesResponsePlus plus, String config) {
        this.plus = plus;
        this.config = config;
    }
    public FilesResponse() {
    }
    public FilesResponsePlus getPlus() {
        return plus;
    }
    public String getConfig() {
        return config;
    }
    public void setPlus(FilesResponsePlus plus) {
        this.plus = plus;
    }
    public void setConfig(String config) {
        this.config = config;
    }
    
    
    
}
