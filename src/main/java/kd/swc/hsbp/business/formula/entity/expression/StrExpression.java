/*
 * Wraps one parsed node as an expression typed STR. The constructor sets the type, and setValue
 * can replace the wrapped node.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import kd.swc.hsbp.business.formula.entity.OriginalNode;
import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class StrExpression extends Expression {
	
	private static final long serialVersionUID = 4119940168740352128L;
	private OriginalNode value;
	
	public StrExpression(OriginalNode value) {
		super();
		super.setType(ExpressionNodeTypeEnum.STR);
		this.value = value;
	}

	public OriginalNode getValue() {
		return value;
	}

	public void setValue(OriginalNode value) {
		this.value = value;
	}

}
