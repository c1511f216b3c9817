/*
 * Wraps one parsed node as an expression typed INT. The constructor sets that type, and setValue
 * can swap the wrapped node afterwards.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import kd.swc.hsbp.business.formula.entity.OriginalNode;
import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class IntExpression extends Expression {
	
	private static final long serialVersionUID = 8432831914209368225L;
	private OriginalNode value;
	
	public IntExpression(OriginalNode value) {
		super();
		super.setType(ExpressionNodeTypeEnum.INT);
		this.value = value;
	}
	
	public OriginalNode getValue() {
		return value;
	}

	public void setValue(OriginalNode value) {
		this.value = value;
	}
	
}
