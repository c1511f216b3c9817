/*
 * Maps each operator or punctuation token to its name, the symbol or keyword alias it appears as
 * in formulas, and a code. Entries with an empty code, such as the parentheses, brackets, quote,
 * comma and space, carry no code of their own.
 */
package kd.swc.hsbp.business.formula.enums;

public enum OperatorEnum {

	PLUS("PLUS", "+", "plus"),

	SUBTRACT("SUBTRACT", "-", "subtract"),

	MULTIPLY("MULTIPLY", "*", "multiply"),

	DIVIDE("DIVIDE", "/", "divide"),

	LPARENTHESES("LPARENTHESES", "(", ""),

	RPARENTHESES("RPARENTHESES", ")", ""),
	
	LBRACKET("LBRACKET", "[", ""),

	RBRACKET("RBRACKET", "]", ""),

	EQUAL("EQUAL", "=", "isEqual"),
	
	UNEQUAL("UNEQUAL", "!=", "unEqual"),

	GT("GT", ">", "gt"),

	LT("LT", "<", "lt"),

	GTOREQUAL("GTOREQUAL", ">=", "gtOrEqual"),

	LTOREQUAL("LTOREQUAL", "<=", "ltOrEqual"),

	QUOT("QUOT", "\"", ""),

	COMMA("COMMA", ",", ""),

	EMPTY("EMPTY", " ", ""),
	
	/**
	 * These aliases come from FormulaKeyEnum.getAlias while this enum initialises. The loaded text
	 * is therefore fixed for the life of the class rather than fetched on each getAlias call.
	 */
	AND(FormulaKeyEnum.AND.getCode(), FormulaKeyEnum.AND.getAlias(), "&&"),

	OR(FormulaKeyEnum.OR.getCode(), FormulaKeyEnum.OR.getAlias(), "||"),
	
	RESULT(FormulaKeyEnum.RESULT.getCode(), FormulaKeyEnum.RESULT.getAlias(), "result"),
	
	CONTAIN(FormulaKeyEnum.LIKE.getCode(), FormulaKeyEnum.LIKE.getAlias(), "indexOf")
	
	;
	private String name;

	private String alias;
	
	private String code;

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}

	public String getCode() {
		return code;
	}

	OperatorEnum(String name, String alias, String code) {
		this.name = name;
		this.alias = alias;
		this.code = code;
	}

}
