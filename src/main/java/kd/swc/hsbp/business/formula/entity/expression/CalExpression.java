/*
 * Groups child expressions under one CAL-typed node. Callers append children one at a time or swap
 * in a whole list, and readers get a read-only view.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class CalExpression extends Expression {
	
	private static final long serialVersionUID = 7350805217119329212L;
	private List<Expression> parameter;
	
	public CalExpression() {
		super();
		super.setType(ExpressionNodeTypeEnum.CAL);
		// A fresh ArrayList, so addParamter can append children in call order from the start.
		this.parameter = new ArrayList<>();
	}
	
	public List<Expression> getParameter() {
		// Wraps rather than copies, so children added later through addParamter also show up in a
		// view that was already handed out.
		return Collections.unmodifiableList(parameter);
	}

	public void setParameter(List<Expression> parameter) {
		this.parameter = Collections.unmodifiableList(parameter);
	}

	public void addParamter(Expression param) {
		this.parameter.add(param);
	}
}
