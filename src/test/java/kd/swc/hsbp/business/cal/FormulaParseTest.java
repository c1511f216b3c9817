/*
 * Exercises FormulaParse through a small calculation subclass. It covers per-section values scaled
 * by proportions and rounded by item settings, summing them into a total, single-period results, a
 * boolean result, first-write-wins on results, and the error messages for division by zero and for
 * integer overflow and underflow.
 */
package kd.swc.hsbp.business.cal;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.Test;

import kd.swc.hsbp.common.vo.SalaryItemVO;

class FormulaParseTest {

    /** 计算类：按期间计算BC_PAY（最后一期加奖金），BC_AVG = 奖金/3，出勤超过20天记BC_FULL */
    static class PayCalc extends FormulaParse {
        @Override
        public void calculate() {
            // calculate declares no checked exceptions, so any thrown by the helpers are rethrown
            // wrapped.
            try {
                for (String section : getItemSectionList("BC_PAY")) {
                    setCurrentSectionKey(section);
                    BigDecimal base = getFieldValueAsBigDecimal("SL_BASE", section, "BC_PAY");
                    // The end-section set holds only 16@30, so only that section adds the bonus.
                    // That gives 10000.555 in 1@15 and 6000.019 + 100 in 16@30, each then halved
                    // by its proportion.
                    addResultValue("BC_PAY", checkIfLastSection() ? plus(base, getFieldValueAsBigDecimal("SL_BONUS")) : base, section);
                }
                // The sum is of the already rounded section values, 5000.27 + 3050.00 = 8050.27;
                // summing the unrounded values and rounding down would give 8050.28.
                sumItemResultValue("BC_PAY");
                addResultValue("BC_AVG", divide(getFieldValueAsBigDecimal("SL_BONUS"), new BigDecimal(3)), "1@30");
                // 22 days is more than 20, so BC_FULL is set even though it has no item settings
                // in the unique-code map.
                if (gt(getFieldValueAsInteger("SL_DAYS"), 20)) {
                    addResultValue("BC_FULL", Boolean.TRUE, "1@30");
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Builds item settings from a decimal scale and a rounding rule id.
     */
    private static SalaryItemVO item(int scale, long roundId) {
        SalaryItemVO vo = new SalaryItemVO();
        vo.setScale(scale);
        vo.setDataroundId(roundId);
        return vo;
    }

    @Test
    void calculatesRoundsAndSplitsBySection() {
        PayCalc calc = new PayCalc();
        calc.setSection(true);
        // Parameters may be strings, which the BigDecimal and Integer getters convert; the section
        // values below likewise mix BigDecimal and String.
        calc.setParams(Map.of("SL_BONUS", "100", "SL_DAYS", "22"));
        calc.setSectionParamMap(Map.of("1@15", Map.of("SL_BASE", new BigDecimal("10000.555")),
                "16@30", Map.of("SL_BASE", "6000.019")));
        calc.setItemSectionMap(Map.of("BC_PAY", List.of("1@15", "16@30")));
        calc.setEndSectionSet(Set.of("16@30"));
        calc.setProportionMap(Map.of("BC_PAY", Map.of("1@15", new BigDecimal("0.5"), "16@30", new BigDecimal("0.5"))));
        calc.setUniqueCodeMap(Map.of("BC_PAY", item(2, 1020L), "BC_AVG", item(2, 1030L)));

        calc.calculate();

        // 5000.2775 -> 5000.27 (下取整)，(6000.019 + 100) * 0.5 = 3050.0095 -> 3050.00
        Map<String, Object> sections = calc.getItemSectionResultMap().get("BC_PAY");
        assertEquals(new BigDecimal("5000.27"), sections.get("1@15"));
        assertEquals(new BigDecimal("3050.00"), sections.get("16@30"));
        assertEquals(new BigDecimal("8050.27"), calc.getResultValueAsBigDecimal("BC_PAY"));
        // 100 / 3 = 33.3333333333 -> 33.34 (上取整)，单期间项目直接进结果
        assertEquals(new BigDecimal("33.34"), calc.getResultMap().get("BC_AVG"));
        assertTrue(calc.getResultValueAsBoolean("BC_FULL"));
        // 已有结果不被覆盖
        calc.addResultValue("BC_AVG", BigDecimal.ONE);
        assertEquals(new BigDecimal("33.34"), calc.getResultMap().get("BC_AVG"));
    }

    @Test
    void divideByZeroAndIntegerOverflowFail() {
        FormulaParse parse = new FormulaParse();
        // The BigDecimal and the int overloads both reject a zero divisor with the same message.
        Exception e = assertThrows(Exception.class, () -> parse.divide(BigDecimal.TEN, BigDecimal.ZERO));
        assertEquals("除数不能为零", e.getMessage());
        assertEquals("除数不能为零", assertThrows(Exception.class, () -> parse.divide(1, 0)).getMessage());
        // Integer sums and differences that leave the int range fail with a message instead of
        // wrapping around.
        e = assertThrows(Exception.class, () -> parse.plus(Integer.MAX_VALUE, 1));
        assertEquals("两个整数相加的结果数据过大，超出了整数的最大值(2147483647)", e.getMessage());
        e = assertThrows(Exception.class, () -> parse.subtract(Integer.MIN_VALUE, 1));
        assertEquals("两个整数相减的结果数据过小，小于整数的最小值(-2147483648)", e.getMessage());
    }
}
