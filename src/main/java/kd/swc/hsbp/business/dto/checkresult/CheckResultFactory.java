/*
 * Creates CheckResult objects, either with an explicit flag or through passResult and failResult,
 * which fix the flag to true and false respectively.
 */
package kd.swc.hsbp.business.dto.checkresult;

/**
 * CheckResult对象的工厂类
 */
public class CheckResultFactory {

    private CheckResultFactory() {
    }
    public static CheckResult getCheckResult(Boolean pass,String message) {
        return new CheckResult(pass, message);
        
    }
    
    public static CheckResult passResult(String message) {
        return new CheckResult(true, message);
    }
    
    public static CheckResult failResult(String message) {
        return new CheckResult(false, message);
    }
}
