// Stand-in for the platform class kd.bos.entity.operate.result.OperationResult: the errors an operation reports;
// it succeeded when there are none.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public void addErrorInfo(String message) {
        errors.add(() -> message);
    }
}
