// Stand-in for the platform class kd.bos.entity.datamodel.NumberPrecision: a number with its decimal places.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;

public class NumberPrecision {

    private final BigDecimal result;

    private final int precision;

    public NumberPrecision(BigDecimal result, int precision) {
        this.result = result;
        this.precision = precision;
    }

    public BigDecimal getResult() {
        return result;
    }

    public int getPrecision() {
        return precision;
    }
}
