/*
 * Wraps one parsed node as an expression typed BOOLEAN. The constructor sets that type so
 * consumers can branch on getType, and setValue can replace the wrapped node later.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import kd.swc.hsbp.business.formula.entity.OriginalNode;
import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class BooleanExpression extends Expression {
	
	private static final long serialVersionUID = 872231618283266200L;
	private OriginalNode value;
	
	public BooleanExpression(OriginalNode value) {
		super();
		super.setType(ExpressionNodeTypeEnum.BOOLEAN);
		this.value = value;
	}

	public OriginalNode getValue() {
		return value;
	}

	public void setValue(OriginalNode value) {
		this.value = value;
	}
}
