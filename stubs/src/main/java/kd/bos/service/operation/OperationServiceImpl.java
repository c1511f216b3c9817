// Stand-in for the platform class kd.bos.service.operation.OperationServiceImpl: the save operation checks the
// must-input fields (head and entry rows) and, when none is empty, saves through the data store.
package kd.bos.service.operation;

import java.util.Collection;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;

/**
 * Only the save operation is served here, and any other key throws KDException, unlike the
 * platform, which runs any operation the form defines; save checks must-input fields through entry
 * rows and stores only when none is empty.
 */
public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities,
        OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new KDException("operation " + operationKey + " is not served by the stand-in");
        }
        OperationResult result = new OperationResult();
        for (DynamicObject dataEntity : dataEntities) {
            checkMustInput(dataEntity, result);
        }
        if (result.isSuccess()) {
            ORM.save(dataEntities);
        }
        return result;
    }

    private void checkMustInput(DynamicObject dataEntity, OperationResult result) {
        for (IDataEntityProperty one : dataEntity.getDataEntityType().getProperties().values()) {
            DynamicProperty property = (DynamicProperty) one;
            Object value = dataEntity.get(property.getName());
            if ("entry".equals(property.getType())) {
                ((Collection<?>) value).forEach(row -> checkMustInput((DynamicObject) row, result));
            } else if (property.isMustInput() && isEmpty(value)) {
                result.addErrorInfo(String.format("请填写“%s”。", property.getName()));
            }
        }
    }

    private static boolean isEmpty(Object value) {
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null || "0".equals(pk.toString()) || pk.toString().trim().isEmpty();
        }
        if (value instanceof ILocaleString) {
            value = ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value == null || value.toString().trim().isEmpty();
    }
}
