/*
 * Holds one branch of a conditional formula: the guard node, the nodes that form its body, and the
 * ConditionEnum keyword it stands for. Body nodes are appended in order through addExpression, or
 * the whole list is swapped through setExpressionNodes. getExpressions returns a read-only view.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.swc.hsbp.business.formula.entity.OriginalNode;
import kd.swc.hsbp.business.formula.enums.ConditionEnum;

public class ConditionExpression extends Expression {
	
	private static final long serialVersionUID = 5093575357956145523L;
	private OriginalNode condition;
	/**
	 * Set here and again in the constructor, so each instance starts with an empty, mutable list
	 * either way.
	 */
	private List<OriginalNode> expressions = new ArrayList<>();
	/**
	 * The constructor does not set this, so it stays null until setConditionEnum is called.
	 */
	private ConditionEnum conditionEnum;
	public ConditionExpression(OriginalNode condition) {
		super();
		this.condition = condition;
		this.expressions = new ArrayList<>();
	}
	
	public ConditionEnum getConditionEnum() {
		return conditionEnum;
	}

	public void setConditionEnum(ConditionEnum conditionEnum) {
		this.conditionEnum = conditionEnum;
	}

	public OriginalNode getCondition() {
		return condition;
	}

	public void setCondition(OriginalNode condition) {
		this.condition = condition;
	}

	public List<OriginalNode> getExpressions() {
		// A read-only view over the live list, not a copy, so later additions are visible through
		// it.
		return Collections.unmodifiableList(expressions);
	}
	
	public void setExpressionNodes(List<OriginalNode> expressions) {
		this.expressions = Collections.unmodifiableList(expressions);
	}

	public void addExpression(OriginalNode expression) {
		this.expressions.add(expression);
	}
}
