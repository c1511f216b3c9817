/*
 * Represents a function call in a parsed formula: the node naming the function, its argument
 * expressions in call order, and a free-form map of function metadata. Arguments are appended
 * through addParameter or replaced wholesale through setParameter. getParameter hands out a
 * read-only view of the current list.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.swc.hsbp.business.formula.entity.OriginalNode;
import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class FunExpression extends Expression {
	
	private static final long serialVersionUID = -4741170318789600485L;
	private OriginalNode function;
	private List<Expression> parameter;
	/**
	 * Not set in the constructor, so it stays null until setFuncInfoMap is called. The stored map
	 * is the caller's own instance, not a copy.
	 */
	private Map<String, Object> funcInfoMap;
	
	public FunExpression(OriginalNode function) {
		super();
		super.setType(ExpressionNodeTypeEnum.FUN);
		this.function = function;
		this.parameter = new ArrayList<>();
	}
	
	public OriginalNode getFunction() {
		return function;
	}

	public void setFunction(OriginalNode function) {
		this.function = function;
	}

	public List<Expression> getParameter() {
		return Collections.unmodifiableList(parameter);
	}

	public void setParameter(List<Expression> parameter) {
		this.parameter = Collections.unmodifiableList(parameter);
	}
	
	public void addParameter(Expression param) {
		this.parameter.add(param);
	}

	public Map<String, Object> getFuncInfoMap() {
		return funcInfoMap;
	}

	public void setFuncInfoMap(Map<String, Object> funcInfoMap) {
		this.funcInfoMap = funcInfoMap;
	}
}
