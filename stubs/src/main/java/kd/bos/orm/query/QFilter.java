// Stand-in for the platform class kd.bos.orm.query.QFilter: a condition on a property path, joined by and/or,
// evaluated on the rows of the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class QFilter implements Serializable {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null", null);
    }

    /** a filter joining the entity's table in SQL: its text is kept for the database, not evaluated on store rows */
    public static QFilter joinSQL(String entityName, String sql) {
        return new QFilter(entityName, "joinsql", sql);
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** whether a row of the store meets this filter and the ones joined to it, from left to right */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> candidates = property.matches("-?\\d+") && !row.containsProperty(property)
            ? Arrays.asList((Object) property) : ORM.values(row, property);
        if (candidates.isEmpty()) {
            candidates = Arrays.asList((Object) null);
        }
        for (Object candidate : candidates) {
            if (matches(candidate)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object actual) {
        switch (cp) {
            case "is null":
                return actual == null;
            case "=":
                return actual != null && compare(actual, value) == 0;
            case "!=":
            case "<>":
                return actual == null || compare(actual, value) != 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case "in":
                return actual != null && inValues(actual);
            case "not in":
                return actual == null || !inValues(actual);
            case "like":
                String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return actual != null && String.valueOf(actual).matches(regex);
            case "joinsql":
                throw new UnsupportedOperationException("a SQL join is not evaluated on the in-memory store: " + value);
            default:
                throw new IllegalArgumentException("compare operator " + cp + " not supported");
        }
    }

    private boolean inValues(Object actual) {
        Collection<?> values;
        if (value instanceof Collection) {
            values = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            values = Arrays.asList((Object[]) value);
        } else if (value instanceof long[]) {
            values = Arrays.stream((long[]) value).boxed().collect(java.util.stream.Collectors.toList());
        } else {
            values = Arrays.asList(value);
        }
        for (Object one : values) {
            if (one != null && compare(actual, one) == 0) {
                return true;
            }
        }
        return false;
    }

    /** compares a stored value with a filter value: numbers by value, dates by time, booleans as 1/0, else as text */
    public static int compare(Object actual, Object expected) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        if (expected instanceof DynamicObject) {
            expected = ((DynamicObject) expected).getPkValue();
        }
        if (actual instanceof Boolean) {
            actual = (Boolean) actual ? "1" : "0";
        }
        if (expected instanceof Boolean) {
            expected = (Boolean) expected ? "1" : "0";
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        BigDecimal left = number(actual);
        BigDecimal right = number(expected);
        if (left != null && right != null && (actual instanceof Number || expected instanceof Number)) {
            return left.compareTo(right);
        }
        return String.valueOf(actual).compareTo(String.valueOf(expected));
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number || value instanceof String) {
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(").append(property).append(' ').append(cp).append(' ');
        text.append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value).append(')');
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return text.toString();
    }
}
