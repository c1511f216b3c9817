/*
 * Checks that the factory's pass and fail results carry the given message and pass flag, and that
 * getCheckResult with false gives a failing result.
 */
package kd.swc.hsbp.business.dto.checkresult;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CheckResultFactoryTest {

    @Test
    void givesPassAndFailResults() {
        CheckResult pass = CheckResultFactory.passResult("ok");
        assertTrue(pass.isPass());
        assertEquals("ok", pass.getMessage());
        CheckResult fail = CheckResultFactory.failResult("名称不能为空");
        assertFalse(fail.isPass());
        assertEquals("名称不能为空", fail.getMessage());
        assertFalse(CheckResultFactory.getCheckResult(false, "x").isPass());
    }
}
