/*
 * Wraps one parsed node as an expression typed NUM, which is separate from the INT type
 * IntExpression uses, so consumers tell the two apart by getType.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import kd.swc.hsbp.business.formula.entity.OriginalNode;
import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class NumExpression extends Expression {
	
	private static final long serialVersionUID = 8571649075036624681L;
	private OriginalNode value;
	
	public NumExpression(OriginalNode value) {
		super();
		super.setType(ExpressionNodeTypeEnum.NUM);
		this.value = value;
	}
	
	public OriginalNode getValue() {
		return value;
	}

	public void setValue(OriginalNode value) {
		this.value = value;
	}
}
