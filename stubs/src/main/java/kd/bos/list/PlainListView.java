// Stand-in implementation of the platform interface kd.bos.list.IListView: a list of one entity with its selection.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

public class PlainListView implements IListView {

    private final String billFormId;

    private final List<ListSelectedRow> selectedRows = new ArrayList<>();

    private ListSelectedRow focusRow;

    public PlainListView(String billFormId) {
        this.billFormId = billFormId;
    }

    public Object getFocusRowPkId() {
        return focusRow == null ? null : focusRow.getPrimaryKeyValue();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return focusRow;
    }

    public void setFocusRow(ListSelectedRow focusRow) {
        this.focusRow = focusRow;
    }

    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    public String getBillFormId() {
        return billFormId;
    }
}
