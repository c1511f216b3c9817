/*
 * Checks the lookups and classifiers in FormulaUtils that formula parsing relies on. These cover
 * operator and condition-word maps, operator priority comparison, prefix tests on node text,
 * number and integer-range checks, map-to-bean conversion, and the position order of OriginalNode.
 * Each check calls a static method with a literal and compares the result.
 */
package kd.swc.hsbp.business.formula.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.swc.hsbp.business.formula.entity.FormulaInfo;
import kd.swc.hsbp.business.formula.entity.OriginalNode;
import kd.swc.hsbp.business.formula.entity.SalaryItem;
import kd.swc.hsbp.business.formula.entity.expression.OperatorExpression;
import kd.swc.hsbp.business.formula.enums.ConditionEnum;
import kd.swc.hsbp.business.formula.enums.DataTypeEnum;
import kd.swc.hsbp.business.formula.enums.OperatorEnum;

class FormulaUtilsTest {

    /**
     * Line and start column set the node's position, which only the sorting test depends on.
     */
    private static OriginalNode node(int line, int col, String text) {
        OriginalNode n = new OriginalNode();
        n.setLineIndex(line);
        n.setStartColumnIndex(col);
        n.setNodeText(text);
        return n;
    }

    /**
     * The position is fixed at 0,0 because priority depends only on the operator text.
     */
    private static OperatorExpression op(String text) {
        return new OperatorExpression(node(0, 0, text));
    }

    @Test
    void mapsOperatorsAndConditionWords() {
        Map<String, OperatorEnum> ops = FormulaUtils.getOperatorMap();
        assertEquals(OperatorEnum.PLUS, ops.get("+"));
        assertEquals(OperatorEnum.GTOREQUAL, ops.get(">="));
        assertEquals(OperatorEnum.AND, ops.get("并且"));
        assertEquals(OperatorEnum.CONTAIN, ops.get("包含"));
        Map<String, ConditionEnum> conds = FormulaUtils.getConditionMap();
        assertEquals(ConditionEnum.IF, conds.get("如果"));
        assertEquals(ConditionEnum.ELSEIF, conds.get("再滤"));
        // A condition word maps to the expression fragment it stands for, here "){".
        assertEquals("){", conds.get("那么").getExpression());
        assertEquals(OperatorEnum.OR, FormulaUtils.getOperatorEnum(op("或者")));
        assertTrue(FormulaUtils.isOperation("!="));
        // Bracketed item text such as SL[a] is not an operator.
        assertFalse(FormulaUtils.isOperation("SL[a]"));
    }

    @Test
    void ranksPriorities() {
        // A positive result means the first operator binds tighter; operators of one level compare
        // as 0.
        assertTrue(FormulaUtils.compareOperatorPriority(OperatorEnum.MULTIPLY, OperatorEnum.PLUS) > 0);
        assertEquals(0, FormulaUtils.compareOperatorPriority(OperatorEnum.DIVIDE, OperatorEnum.MULTIPLY));
        // An open bracket ranks above "*", a logical AND below a comparison, and CONTAIN above OR.
        assertTrue(FormulaUtils.compareOperatorPriority(op("("), op("*")) > 0);
        assertTrue(FormulaUtils.compareOperatorPriority(op("并且"), op(">")) < 0);
        assertTrue(FormulaUtils.compareOperatorPriority(op("包含"), op("或者")) > 0);
    }

    @Test
    void classifiesNodesAndNumbers() {
        assertTrue(FormulaUtils.isFunction("FC[round]"));
        assertTrue(FormulaUtils.isSalaryItem("SL[a]"));
        assertFalse(FormulaUtils.isSalaryItem("BC[a]"));
        assertTrue(FormulaUtils.isBusinessItem("BC[a]"));
        assertTrue(FormulaUtils.isSDItem("SD[a]") && FormulaUtils.isBSItem("BS[a]"));
        // subStringNodetext returns the text between the brackets.
        assertEquals("CU650", FormulaUtils.subStringNodetext("BS[CU650]"));
        // isNumber accepts a sign and an exponent but rejects a second decimal point.
        assertTrue(FormulaUtils.isNumber("-1.5e3"));
        assertFalse(FormulaUtils.isNumber("1.5.3"));
        assertTrue(FormulaUtils.isInteger("+42"));
        assertFalse(FormulaUtils.isInteger("4.2"));
        assertTrue(FormulaUtils.isString("\"abc\""));
        // 2147483647 is Integer.MAX_VALUE, so only a value one above it counts as too large.
        assertTrue(FormulaUtils.isGtMaxInteger("2147483648"));
        assertFalse(FormulaUtils.isGtMaxInteger("2147483647"));
        assertTrue(FormulaUtils.isLtMinInteger("-2147483649"));
        assertEquals("amount", FormulaUtils.getShowTypeById(1020L));
        // getDataType maps the type name "Amount" to NUMBERIC.
        assertEquals(DataTypeEnum.NUMBERIC, DataTypeEnum.getDataType("Amount"));
    }

    @Test
    void buildsBeansAndOrdersNodes() {
        // Keys are matched to bean properties by name, and the string "NUMBERIC" is converted to
        // the enum constant.
        SalaryItem item = FormulaUtils.map2Bean(Map.of("uniqueCode", "SL001", "dataType", "NUMBERIC",
                "scale", 2, "dataroundId", 1010L), SalaryItem.class);
        assertEquals("SL001", item.getUniqueCode());
        assertEquals(DataTypeEnum.NUMBERIC, item.getDataType());
        assertEquals(2, item.getScale());

        FormulaInfo info = new FormulaInfo();
        info.setOriginalNodes(Arrays.asList(node(1, 0, "c"), node(0, 5, "b"), node(0, 2, "a")));
        // The getter returns an unmodifiable list, so the nodes are copied before sorting.
        assertThrows(UnsupportedOperationException.class, () -> info.getOriginalNodes().add(node(2, 0, "d")));
        List<OriginalNode> sorted = new ArrayList<>(info.getOriginalNodes());
        // Sorting by line, then column, gives (0,2) a, (0,5) b, (1,0) c, which concatenates to
        // "abc".
        Collections.sort(sorted);
        assertEquals("abc", sorted.stream().map(OriginalNode::getNodeText).reduce("", String::concat));
    }
}
