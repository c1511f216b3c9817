/*
 * Holds a pass flag and a message for the outcome of a check; instances are created only through
 * the protected constructor, which CheckResultFactory calls.
 */
package kd.swc.hsbp.business.dto.checkresult;

/**
 * 检查结果实体类
 */
public class CheckResult {
    private Boolean pass;
    
    private String message;

    public boolean isPass() {
        return pass;
    }
    private CheckResult() {
    }
    
    protected CheckResult(boolean pass,String message) {
        this.pass = pass;
        this.message = message;
    }
    
    public String getMessage() {
        return message;
    }
}
