/*
 * Holds an activation reply: a status string, a message string and a nested AtivacaoResponseData
 * with the record details. The no-argument constructor and the setters let it be filled field by
 * field, and data stays null if it is never set.
 */
package info.valnodor.valnodor.atualizador.model.dto.crm;

public class AtivacaoResponse {
    private String status;
    private String message;
    private AtivacaoResponseData data;
    
    public AtivacaoResponse(String status, String message, AtivacaoResponseData data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }
    public AtivacaoResponse() {
    }
    public String getStatus() {
        return status;
    }
    public String getMessage() {
        return message;
    }
    public AtivacaoResponseData getData() {
        return data;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setData(AtivacaoResponseData data) {
        this.data = data;
    }
    
    
}
