/*
 * A payload-free expression created with the OPER node type and no other state.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class SpecialExpression extends Expression{

	private static final long serialVersionUID = -579286662075427549L;

	public SpecialExpression() {
		super();
		super.setType(ExpressionNodeTypeEnum.OPER);
	}
}
