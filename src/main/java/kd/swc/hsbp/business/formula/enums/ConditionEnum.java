/*
 * Pairs each conditional keyword code from FormulaKeyEnum with the script fragment it is rewritten
 * into. For example, IF maps to "if(", and ELSEIF maps to "}else if(".
 */
package kd.swc.hsbp.business.formula.enums;

public enum ConditionEnum {
	
	IF(FormulaKeyEnum.IF.getCode(), "if("),
	THEN(FormulaKeyEnum.THEN.getCode(), "){"),
	ELSEIF(FormulaKeyEnum.ELSEIF.getCode(), "}else if("),
	ELSE(FormulaKeyEnum.ELSE.getCode(), "){"),
	;
	
	private String name;
	private String expression;
	public String getName() {
		return name;
	}
	public String getExpression() {
		return expression;
	}
	ConditionEnum(String name,String expression){
		this.name = name;
		this.expression = expression;
	}
}
