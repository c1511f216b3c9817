/*
 * Shared constants for the formula module: table and entity identifiers, keys for storing formula
 * data in caches and maps, filter and field-mapping keys, item-kind prefixes, operation keys and
 * permission item ids. There is no behavior here. Each value is a key that a writer and a reader
 * must both use, so changing one value changes what every piece of code using it stores or looks
 * up.
 */
package kd.swc.hsbp.business.formula.constants;

public class FormulaConstants {
	
	public static final String HSAS_FORMULA = "hsas_formula";
	
	public static final String HSAS_FORMULABASE = "hsas_formulabase";
	
	public static final String HSAS_FORMULAHIS = "hsas_formulahis";
	
	public static final String HSBS_FILTERS = "hsbs_itemdefinefilters";
	
	/**
	 * 公式缓存的sign
	 */
	public static final String FORMULA_KEY = "swc_formula";
	
	/**
	 * 缓存中存储的公式数据对应的key
	 */
	public static final String CACHE_FORMULA_DEPENDON_SALARTITEM = "formula_dependon_salaryitem";
	
	/**
	 * 缓存中存储的全部项目及函数的数据key
	 */
	public static final String CACHE_ITEMORFUNC_USED_FOR_FORMULA = "itemorfunc_used_for_formula";
	
	/**
	 * 公式里依赖的薪酬项目
	 */
	public static final String DEPENDONSITEM_KEY = "dependonsitem";
	
	/**
	 * 公式里依赖的函数关联的薪酬项目
	 */
	public static final String DEPENDONSITEMFORFUNC_KEY = "dependonsitemforfunc";
	
	/**
	 * 公式里依赖的薪酬核算引用项目
	 */
	public static final String DEPENDONBITEM_KEY = "dependonbitem";
	
	/**
	 * 公式里依赖的函数
	 */
	public static final String DEPENDONFUNC_KEY = "dependonfunc";
	
	/**
	 * 公式里依赖的业务引用项目
	 */
	public static final String DEPENDONBSITEM_KEY = "dependonbsitem";
	
	
	/**
	 * 筛选条件操作符
	 */
	public static final String OPERATORTYPE = "operatorType";
	
	/**
	 * 筛选条件值
	 */
	public static final String OTHERTYPE = "otherType";
	
	/**
	 * 字段对应的别名
	 */
	public static final String FIELDALIAS = "fieldalias";
	
	
	/**
	 * hsas_formulabase相关字段
	 */
	public static final String QUERY = "query";
	/**
	 * Field names that go with QUERY. The value read under SRCTYPE is one of the string codes
	 * SRCTYPE_NOTHING, SRCTYPE_ENTITY or SRCTYPE_ENUM defined further down.
	 */
	public static final String SRCTYPE = "srctype";
	public static final String SRCENTITY = "srcentity";
	public static final String SRCENUM = "srcenum";
	public static final String SRCFIELD = "srcfield";
	
	
	/**
	 * hsbs_itemdefine相关字段
	 */
	public static final String HSBS_ITEMDEFINE = "hsbs_itemdefine";
	
	/**
	 * hsbs_field相关字段
	 */
	public static final String HSBS_FIELD = "hsbs_field";
	
	/**
	 * 枚举相关
	 */
	public static final String HSBS_ENUMCONFIG = "hsbs_enumconfig";	
	
	/**
	 * Identifier kept beside HSBS_ENUMCONFIG, with the same hsbs_ prefix as the other hsbs
	 * identifiers.
	 */
	public static final String HSBS_ITEMSRCFIELD = "hsbs_itemsrcfield";
	
	public static final String RELATIONTYPE_1002_S = "1002_S";
	
	/**
	 * Key name written in mixed case, unlike the lowercase field names around it, so any lookup
	 * must match this exact spelling.
	 */
	public static final String FIELDMAPLIST = "fieldMapList";
	/**
	 * 实体字段及值 map
	 * K:字段名  V:值  
	 */
	public static final String RELATIONMAP = "relationMap";
	
	/**
	 * Identifier with the same hsas_ prefix as HSAS_FORMULA and its neighbours.
	 */
	public static final String HSAS_CALTABLE = "hsas_caltable";
	
	/**
	 * 存储薪酬项的额外数据，用于部分比例分摊策略。key 为薪酬项标识
	 */
	public static final String SIITEMMAP = "siItemMap";
	
	/**
	 * 存储业务项的额外数据，用于部分比例分摊策略。key 为业务项标识
	 */
	public static final String BIITEMMAP = "biItemMap";
	
	
	/**
	 * Map key name that sits beside SIITEMMAP and BIITEMMAP and uses the same mixed-case style.
	 */
	public static final String ITEMPRORATECOVERMAP = "itemProrateCoverMap";
	
	
	/**
	 * 复杂薪酬项默认页面展示的字段映射.
	 */
	public static final String RELATIONFIELD = "relationfield";
	/**
	 * Field key names listed with RELATIONFIELD under the same field-mapping comment; ENUMNAME and
	 * ENUMVALUE pair the two sides of an enum entry.
	 */
	public static final String RELATIONTYPE = "relationtype";
	public static final String FIELDIMPORT = "fieldimport";
	public static final String DELETEENTRY = "deleteentry";
	public static final String QUERYFIELDS = "queryfields";
	public static final String ENUMNAME = "enumname";
	public static final String ENUMVALUE= "enumvalue";
	
	/**
	 * The source-type codes are the strings "0", "1" and "2", not ints, so a check must compare
	 * strings; for example the int 1 does not equal SRCTYPE_ENTITY.
	 */
	public static final String SRCTYPE_NOTHING = "0";
	public static final String SRCTYPE_ENTITY = "1";
	public static final String SRCTYPE_ENUM = "2";
	
	/**
	 * Lowercase field keys used for a source field's number, its name and a list of source fields.
	 */
	public static final String SRCFIELDNUM  = "srcfieldnum";
	public static final String SRCFIELDNAME = "srcfieldname";
	public static final String SRCFIELDSLIST = "srcfieldslist";
	
	
	/**
	 * 缓存项目及函数的key
	 */
	public static final String CACHE_ALLDATA = "allItemAndFuncData";
	/**
	 * Key names for the function group and for the salary, BC, BS and SD item groups. FUNCKEY is
	 * the only one in mixed case, so lookups must copy its spelling exactly.
	 */
	public static final String FUNCKEY = "funcKey";
	public static final String SALARYITEMKEY = "salaryitemkey";
	public static final String BCITEMKEY = "bcitemkey";
	public static final String BSITEMKEY = "bsitemkey";
	public static final String SDITEMKEY = "sditemkey";
	
	/**
	 * 项目标识
	 */
	public static final String SL = "SL";//变量
	public static final String BC = "BC";//薪酬核算
	public static final String BS = "BS";//业务数据
	public static final String SD = "SD";//薪酬数据
	public static final String FC = "FC";//函数

	//左中括号
	public static final String LEFT_BRACKET = "[";
	//右中括号
	public static final String RIGHT_BRACKET = "]";
	
	/**
	 * 拼接的辅助分割字符串(用于缓存多语言错误信息)
	 */
	public static final String SPLIT_STRING = "_@_";
	
	/**
	 * A single underscore, distinct from the three-character SPLIT_STRING above.
	 */
	public static final String UNDERLINE = "_";
	
	public static final String ITEMTREENODE = "itemTreeNode";
	
	
	/**
	 * 薪酬核算表取数的缓存key
	 */
	public static final String CACHE_CALTABLESTATE_KEY = "cache_caltablestate_key_%s";
	/**
	 * Like CACHE_CALTABLESTATE_KEY, this is a String.format template with one %s; for example
	 * String.format(CACHE_CALTABLEIDLIST_KEY, "42") gives "cache_caltableIdList_key_42".
	 */
	public static final String CACHE_CALTABLEIDLIST_KEY = "cache_caltableIdList_key_%s";
	
	/**
	 * 填报、填报撤回、审核、反填报、删除、放弃、暂存、查看更改记录 标识
	 */
	public static final String PERMITEMID_SUBMIT = "804f6478000000ac";
	/**
	 * The permission item ids are opaque strings and are used exactly as written; they have no
	 * format that code should parse.
	 */
	public static final String PERMITEMID_UNSUBMIT = "80513207000000ac";
	public static final String PERMITEMID_AUDIT = "47162f66000000ac";
	public static final String PERMITEMID_MODIFYAFTERAUDIT = "4730fc9f000029ae";
	public static final String PERMITEMID_DELETE = "4715e1f1000000ac";
	public static final String PERMITEMID_ABANDON = "0=KX5+R7YTRT"; 
	public static final String PERMITEMID_SAVE = "0=KX5+QVF5+R"; 
	public static final String PERMITEMID_VIEWHIS = "0=KX5+QZ1K6A"; 
	/**
	 * MODIFYAFTERAUDIT, ABANDON and VIEWHIS all start with "donothing_", while SAVE and
	 * SAVEASDRAFT are plain words.
	 */
	public static final String MODIFYAFTERAUDIT = "donothing_modifyafteraudit";
	public static final String PERMITEMID_MODIFY = "4715a0df000000ac";
	
	/**
	 * A String.format template with one %s slot, filled the same way as the cal-table cache keys.
	 */
	public static final String APP_CACHE_KEY_FORMULA_HIS = "app_cache_key_formula_his_%s";

	public static final String ABANDON = "donothing_abandon";

	public static final String VIEWHIS = "donothing_viewhis";
	public static final String SAVE = "save";
	public static final String SAVEASDRAFT = "saveasdraft";
	
	/**
	 * Integer operation codes: 1 means add and 2 means delete. Zero or any other value matches
	 * neither constant.
	 */
	public static final int OPERATE_ADD = 1;
	public static final int OPERATE_DEL = 2;

	/**
	 * 项目日志辅助key
	 */
	public static final String ITEMRESULTWITHOUTPRORATION = "resultWithoutProration";
	/**
	 * Pairs with ITEMRESULTWITHOUTPRORATION as the helper keys for item logs.
	 */
	public static final String ITEMPRORATERESULT = "itemProrationResult";

}
