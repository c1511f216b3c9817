// Stand-in for the platform class kd.bos.entity.datamodel.ListSelectedRow: a selected row of a list.
package kd.bos.entity.datamodel;

public class ListSelectedRow {

    private final Object primaryKeyValue;

    private final String billStatus;

    private final String name;

    private final String number;

    public ListSelectedRow(Object primaryKeyValue, String billStatus, String name, String number) {
        this.primaryKeyValue = primaryKeyValue;
        this.billStatus = billStatus;
        this.name = name;
        this.number = number;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
