// Stand-in for the platform interface kd.bos.list.IListView: the view of an open list.
package kd.bos.list;

import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

public interface IListView {

    Object getFocusRowPkId();

    ListSelectedRow getCurrentSelectedRowInfo();

    List<ListSelectedRow> getSelectedRows();

    String getBillFormId();
}
