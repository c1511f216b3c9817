/*
 * Lists the keywords a formula may contain, each with the code used in parsed text and a
 * localisable alias that is loaded on each getAlias call. ConditionEnum and OperatorEnum both
 * build their entries from these codes.
 */
package kd.swc.hsbp.business.formula.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

public enum FormulaKeyEnum {
	
	IF("IF",new SWCI18NParam("如果","FormulaDataServiceHelper_0", "swc-hsbp-business")),
	ELSEIF("ELSEIF", new SWCI18NParam("再滤","FormulaDataServiceHelper_1", "swc-hsbp-business")),
	ELSE("ELSE", new SWCI18NParam("其余","FormulaDataServiceHelper_2", "swc-hsbp-business")),
	THEN("THEN", new SWCI18NParam("那么","FormulaDataServiceHelper_3", "swc-hsbp-business")),
	AND("AND", new SWCI18NParam("并且","FormulaDataServiceHelper_4", "swc-hsbp-business")),
	OR("OR", new SWCI18NParam("或者","FormulaDataServiceHelper_5", "swc-hsbp-business")),
	/**
	 * The constant is LIKE but its code is "CONTAIN". OperatorEnum.CONTAIN takes both this code
	 * and this alias.
	 */
	LIKE("CONTAIN", new SWCI18NParam("包含","FormulaDataServiceHelper_7", "swc-hsbp-business")),
	RESULT("RESULT", new SWCI18NParam("结果","FormulaDataServiceHelper_6", "swc-hsbp-business"))
	;
	
	private String code;
	private SWCI18NParam alias;
	public String getCode() {
		return code;
	}
	public String getAlias() {
		return alias.loadKDString();
	}
	FormulaKeyEnum(String code,SWCI18NParam alias){
		this.code = code;
		this.alias = alias;
	}
}
