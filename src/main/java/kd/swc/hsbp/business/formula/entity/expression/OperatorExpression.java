/*
 * Wraps the node for one operator token as an expression typed OPER. SpecialExpression carries the
 * same OPER type, so telling the two apart needs an instanceof check rather than getType alone.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import kd.swc.hsbp.business.formula.entity.OriginalNode;
import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class OperatorExpression extends Expression{
	
	private static final long serialVersionUID = 8781150592617922425L;
	private OriginalNode operation;	
	public OperatorExpression(OriginalNode operation) {
		super();
		super.setType(ExpressionNodeTypeEnum.OPER);
		this.operation = operation;
	}
	
	public OriginalNode getOperation() {
		return operation;
	}

	public void setOperation(OriginalNode operation) {
		this.operation = operation;
	}
	
}
