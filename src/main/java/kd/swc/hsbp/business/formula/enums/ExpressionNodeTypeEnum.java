/*
 * Enumerates the kinds of expression node, each with a short lowercase name and a localisable
 * description. The expression classes set one of these on themselves so consumers can branch on
 * node type.
 */
package kd.swc.hsbp.business.formula.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

public enum ExpressionNodeTypeEnum {
	
	CONDITION("condition", new SWCI18NParam("条件表达式", "ExpressionNodeTypeEnum_0", "swc-hsbp-business")),
	FUN("fun", new SWCI18NParam("函数表达式", "ExpressionNodeTypeEnum_1", "swc-hsbp-business")),
	STR("str", new SWCI18NParam("字符串表达式", "ExpressionNodeTypeEnum_2", "swc-hsbp-business")),
	NUM("num", new SWCI18NParam("数字表达式", "ExpressionNodeTypeEnum_3", "swc-hsbp-business")),
	INT("int", new SWCI18NParam("整数表达式", "ExpressionNodeTypeEnum_4", "swc-hsbp-business")),
	ITEM("item", new SWCI18NParam("项目表达式", "ExpressionNodeTypeEnum_5", "swc-hsbp-business")),
	OPER("oper", new SWCI18NParam("操作符表达式", "ExpressionNodeTypeEnum_6", "swc-hsbp-business")),
	CAL("cal", new SWCI18NParam("运算表达式", "ExpressionNodeTypeEnum_7", "swc-hsbp-business")),
	ANNO("anno", new SWCI18NParam("注释", "ExpressionNodeTypeEnum_8", "swc-hsbp-business")),
	RESULT("result", new SWCI18NParam("结果表达式", "ExpressionNodeTypeEnum_9", "swc-hsbp-business")),
	BOOLEAN("boolean", new SWCI18NParam("布尔表达式", "ExpressionNodeTypeEnum_10", "swc-hsbp-business"));
	
	/**
	 * A lowercase tag such as "fun", which differs from the constant's own name() "FUN".
	 */
	private String name;
	private SWCI18NParam desc;
	public String getName() {
		return name;
	}
	public String getDesc() {
		// Loaded through loadKDString on every call rather than stored as a string, so each call
		// builds the text anew.
		return desc.loadKDString();
	}
	ExpressionNodeTypeEnum(String name,SWCI18NParam desc){
		this.name = name;
		this.desc = desc;
	}
	
}
