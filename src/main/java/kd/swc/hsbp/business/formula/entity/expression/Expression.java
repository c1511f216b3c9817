/*
 * Base of the expression node classes, holding only the node type. Most subclasses set that type
 * in their constructors, and all of them inherit Serializable from here.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import java.io.Serializable;

import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class Expression implements Serializable{

	private static final long serialVersionUID = -6488058140097086408L;
	private ExpressionNodeTypeEnum type;

	public ExpressionNodeTypeEnum getType() {
		return type;
	}

	public void setType(ExpressionNodeTypeEnum type) {
		this.type = type;
	}
	 
}
