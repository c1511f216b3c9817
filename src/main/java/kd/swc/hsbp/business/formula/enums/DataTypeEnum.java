/*
 * Lists the value types a formula can hold and maps loosely spelled type names onto them.
 */
package kd.swc.hsbp.business.formula.enums;

public enum DataTypeEnum {
	NUMBERIC,
	STRING,
	BOOLEAN,
	INTEGER,
	DATE
	;
	
	/**
	 * Matches case-insensitively against fixed aliases. For example, "Amount" gives NUMBERIC and
	 * "INT" gives INTEGER. An unknown name or null falls through every branch and returns null
	 * rather than throwing.
	 */
	public static DataTypeEnum getDataType(String name){
		DataTypeEnum re = null;
		if("string".equalsIgnoreCase(name) || "text".equalsIgnoreCase(name))
			re = STRING;
		else if("decimal".equalsIgnoreCase(name)
				|| "amount".equalsIgnoreCase(name)
				|| "numberic".equalsIgnoreCase(name)
				|| "bigdecimal".equalsIgnoreCase(name)
				|| "num".equalsIgnoreCase(name))
			re = NUMBERIC;
		else if("boolean".equalsIgnoreCase(name) || "bool".equalsIgnoreCase(name))
			re = BOOLEAN;
		else if("integer".equalsIgnoreCase(name) || "int".equalsIgnoreCase(name))
			re = INTEGER;
		else if("date".equalsIgnoreCase(name))
			re = DATE;
		return re;
		
	}
}
