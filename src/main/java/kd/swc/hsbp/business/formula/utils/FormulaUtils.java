/*
 * Helpers for reading formula text. They build lookup tables from the displayed keyword or alias
 * to the condition and operator enums, and they rank operators by precedence so two operators can
 * be compared. They also test a token's kind by its bracketed prefix such as SL[ or FC[, check
 * number text against int limits, and map data type ids to display type names. The lookup tables
 * are rebuilt on every call rather than cached. map2Bean converts a map to a bean through a
 * fastjson round trip.
 */
package kd.swc.hsbp.business.formula.utils;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.formula.entity.expression.OperatorExpression;
import kd.swc.hsbp.business.formula.enums.ConditionEnum;
import kd.swc.hsbp.business.formula.enums.FormulaKeyEnum;
import kd.swc.hsbp.business.formula.enums.OperatorEnum;

public class FormulaUtils {

    private static Log logger                     = LogFactory.getLog(FormulaUtils.class);

    //获取公式中的条件
    public static Map<String, ConditionEnum> getConditionMap(){
        // Keys are the localized keyword aliases from getFormulaKeyName, so lookups must use the
        // displayed text. A constant whose name is outside that switch is keyed under null, and a
        // later such constant overwrites an earlier one.
        Map<String, ConditionEnum> conditionKeyMap = new HashMap<>(16);
        for (ConditionEnum conditionKeyEnum: ConditionEnum.values()) {
            conditionKeyMap.put(getFormulaKeyName(conditionKeyEnum.getName()), conditionKeyEnum);
        }
        return conditionKeyMap;
    }

    //获取公式中的运算符
    public static Map<String, OperatorEnum> getOperatorMap(){
        Map<String, OperatorEnum> operationMap = new HashMap<>();
        for (OperatorEnum operationEnum: OperatorEnum.values()) {
            //不支持and、or、contain事件的多语化
            if (operationEnum == OperatorEnum.AND || operationEnum == OperatorEnum.OR || operationEnum == OperatorEnum.CONTAIN) {
                operationMap.put(getFormulaKeyName(operationEnum.getName()), operationEnum);
            } else {
                operationMap.put(operationEnum.getAlias(), operationEnum);
            }
        }
        return operationMap;
    }

    public static int getOpertorPriority(OperatorEnum operatorEnum) {
        int priority = 0;
        // A higher value binds tighter: parentheses 9, multiply and divide 6, plus and subtract 5,
        // comparisons and CONTAIN 2, AND and OR 1. Any other constant falls through to 0, and a
        // null argument throws NullPointerException at the switch.
        switch (operatorEnum) {
            case LPARENTHESES:
            case RPARENTHESES: priority = 9; break;
            case MULTIPLY:
            case DIVIDE: priority = 6; break;
            case PLUS:
            case SUBTRACT: priority = 5; break;
            case EQUAL:
            case UNEQUAL:
            case GT:
            case LT:
            case GTOREQUAL:
            case LTOREQUAL:
            case CONTAIN: priority = 2; break;
            case AND:
            case OR: priority = 1; break;
        }
        return priority;
    }

    /** 返回大于0，data1优先级大，小于0，data1优先级小，等于0，两者相同 */
    public static int compareOperatorPriority(OperatorEnum data1, OperatorEnum data2) {
        // Example: MULTIPLY against PLUS gives 6 - 5 = 1, so MULTIPLY ranks higher; EQUAL against
        // LT gives 0.
        return getOpertorPriority(data1) - getOpertorPriority(data2);
    }

    /** 返回大于0，data1优先级大，小于0，data1优先级小，等于0，两者相同 */
    public static int compareOperatorPriority(OperatorExpression data1, OperatorExpression data2) {
        // Builds the same table as getOperatorMap to resolve each node text. Text not in the table
        // yields null, and getOpertorPriority then throws on the null switch.
        Map<String, OperatorEnum> operationMap = new HashMap<>();
        for (OperatorEnum operationEnum: OperatorEnum.values()) {
            //不支持and、or、contain事件的多语化
            if (operationEnum == OperatorEnum.AND || operationEnum == OperatorEnum.OR || operationEnum == OperatorEnum.CONTAIN) {
                operationMap.put(getFormulaKeyName(operationEnum.getName()), operationEnum);
            } else {
                operationMap.put(operationEnum.getAlias(), operationEnum);
            }
        }
        OperatorEnum operatorEnum1 = operationMap.get(data1.getOperation().getNodeText());
        OperatorEnum operatorEnum2 = operationMap.get(data2.getOperation().getNodeText());
        return getOpertorPriority(operatorEnum1) - getOpertorPriority(operatorEnum2);
    }

    public static OperatorEnum getOperatorEnum(OperatorExpression data) {
        Map<String, OperatorEnum> operationMap = new HashMap<>();
        for (OperatorEnum operationEnum: OperatorEnum.values()) {
            //不支持and、or多语化，只转换关系运算符成对应语言的value值
            if (operationEnum == OperatorEnum.AND || operationEnum == OperatorEnum.OR) {
                operationMap.put(getFormulaKeyName(operationEnum.getName()), operationEnum);
            } else {
                operationMap.put(operationEnum.getAlias(), operationEnum);
            }
        }

        return operationMap.get(data.getOperation().getNodeText());
    }


    /**
     * 把map对象转成JavaBean对象
     *
     * @param map   存放数据的map对象
     * @param clazz 待转换的JavaBean对象
     * @return 转换后的JavaBean对象
     */
    public static <T> T map2Bean(Map<String, Object> map, Class<T> clazz) {
        if (map == null) {
            return null;
        }
        T bean = null;
        try {
            // Serializes the map to a JSON string and parses that into the class, matching
            // properties by name; any failure is logged and gives null.
            bean = JSON.parseObject(JSON.toJSONString(map), clazz);
        } catch (Exception e) {
            logger.error(e);
        }
        return bean;
    }

    /**
     * 去除字符串前后缀
     * @param nodeText
     * @return
     */
    public static String subStringNodetext(String nodeText) {
        if (null == nodeText) {
            return null;
        }
        // Drops the first three characters, a prefix such as "SL[", and the last one, so "SL[abc]"
        // gives "abc". Text shorter than three characters throws StringIndexOutOfBoundsException.
        return nodeText.substring(3, nodeText.length() - 1);
    }

    /**
     * 判断是否是运算符
     *
     * @param nodeText
     * @return
     */
    public static boolean isOperation(String nodeText) {
        // Matches only exact aliases or localized keywords, and rebuilds the table on each call.
        if (getOperatorMap().containsKey(nodeText)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是函数
     *
     * @param nodeText
     * @return
     */
    public static boolean isFunction(String nodeText) {
        if (null == nodeText) {
            return false;
        }
        // Both ends are required: "FC[x]" is true, while "FC[x" is false.
        if (nodeText.startsWith("FC[") && nodeText.endsWith("]")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是业务数据项
     *
     * @param nodeText
     * @return
     */
    public static boolean isBusinessItem(String nodeText) {
        if (null == nodeText) {
            return false;
        }
        if (nodeText.startsWith("BC[") && nodeText.endsWith("]")) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否是薪酬项目
     * @param nodeText
     * @return
     */
    public static boolean isSalaryItem(String nodeText) {
        if (null == nodeText) {
            return false;
        }
        if (nodeText.startsWith("SL[") && nodeText.endsWith("]")) {
            return true;
        }
        return false;
    }

    /**
     * 是否是动态项
     * @param nodeText
     * @return
     */
    public static boolean isSDItem(String nodeText) {
        if (null == nodeText) {
            return false;
        }
        if (nodeText.startsWith("SD[") && nodeText.endsWith("]")) {
            return true;
        }
        return false;
    }
    /**
     * 是否是静态项
     * @param nodeText
     * @return
     */
    public static boolean isBSItem(String nodeText) {
        if (null == nodeText) {
            return false;
        }
        if (nodeText.startsWith("BS[") && nodeText.endsWith("]")) {
            return true;
        }
        return false;
    }


    /**
     * 判断是否是数字
     * @param str
     * @return
     */
    public static boolean isNumber(String str) {
        boolean flag = false;
        try {
            // BigDecimal accepts signs, decimals and exponent forms such as "1E3". Null or
            // malformed text is caught and gives false.
            new BigDecimal(str);
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 判断是否是整型数
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        // Matches an optional sign then zero or more digits, so "" and "-" also match. Length is
        // not limited, so range needs isGtMaxInteger and isLtMinInteger. Null throws.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断是否字符型数据，根据alias判断，因为整型、数字型数据也在String对象中
     * @param str
     * @return
     */
    public static boolean isString(String str) {
        // Text values start with the QUOT alias, which tells them apart from number text held in
        // the same String type. Null throws.
        return str.startsWith(OperatorEnum.QUOT.getAlias());
    }

    /**
     * 判断是否大于最大的整型
     * @param value
     * @return
     */
    public static boolean isGtMaxInteger(String value) {
        if (null == value) {
            return false;
        }
        // Compared as BigDecimal, so values beyond long range also work: "2147483648" is true and
        // "2147483647" false. Non-numeric text throws NumberFormatException.
        BigDecimal maxValue = new BigDecimal(String.valueOf(Integer.MAX_VALUE));
        BigDecimal compareValue = new BigDecimal(value);
        if (maxValue.compareTo(compareValue) < 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否小于最小的整型
     * @param value
     * @return
     */
    public static boolean isLtMinInteger(String value) {
        if (null == value) {
            return false;
        }
        // Mirrors isGtMaxInteger: "-2147483649" is true and "-2147483648" false.
        BigDecimal minValue = new BigDecimal(String.valueOf(Integer.MIN_VALUE));
        BigDecimal compareValue = new BigDecimal(value);
        if (minValue.compareTo(compareValue) > 0) {
            return true;
        }
        return false;
    }

    public static String getFormulaKeyName(String key){
        String name = null;
        // A null key throws NullPointerException, and an unknown key returns null. CONTAIN maps to
        // the LIKE alias.
        switch (key){
            case "IF": name = FormulaKeyEnum.IF.getAlias(); break;
            case "ELSEIF": name = FormulaKeyEnum.ELSEIF.getAlias(); break;
            case "ELSE": name = FormulaKeyEnum.ELSE.getAlias(); break;
            case "THEN": name = FormulaKeyEnum.THEN.getAlias(); break;
            case "AND": name = FormulaKeyEnum.AND.getAlias(); break;
            case "OR": name = FormulaKeyEnum.OR.getAlias(); break;
            case "CONTAIN": name = FormulaKeyEnum.LIKE.getAlias(); break;
            case "RESULT": name = FormulaKeyEnum.RESULT.getAlias(); break;
        }
        return name;
    }

    /*
     * 将数据类型id转成showType字符串
     */
    public static String getShowTypeById(long dataTypeId) {
        String showType = null;
        // Ids 1010 through 1060, in steps of ten, each map to one name; any other id returns null.
        if (dataTypeId == 1010l) {
            showType = "num";
        } else if (dataTypeId == 1020l) {
            showType = "amount";
        } else if (dataTypeId == 1030l) {
            showType = "text";
        } else if (dataTypeId == 1040l) {
            showType = "int";
        } else if (dataTypeId == 1050l) {
            showType = "date";
        } else if (dataTypeId == 1060l) {
            showType = "bool";
        }
        return showType;
    }


}
