/*
 * Builds and lays out a multi-level Excel header from front-end column definitions. Column maps
 * are first turned into a tree of group and field containers. From that tree, the visible fields
 * are flattened into an ordered caption map, the tree depth gives the header height, and a
 * recursive fill writes captions into a rows-by-columns grid. The grid is then written to a sheet
 * and merged, so that group captions span their fields and short columns reach down to the last
 * header row. Two grid forms exist side by side: a list-based one with its own fill and merge, and
 * a String array one used with setAndMergeHeadCell.
 */
package kd.swc.hsbp.business.export;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.KeyValue;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;

/**
 * 导出表头-分录信息辅助类
 */
public class SWCExportEntryHelper {
    //将前端获取的表头的参数转换为EntryColumnInfo对象
    public static EntryColumnWrapper convertToEntryColumnInfo(List<Map<String, Object>> columns) {
        // The wrapper starts with an empty list that convertToEntryColumn fills in place.
        EntryColumnWrapper wrapper = new EntryColumnWrapper(Lists.newArrayList());
        //默认的列
        Set<String> defaultColSet = Sets.newHashSet("rk", "seq");
        convertToEntryColumn(columns, wrapper.getContainers(), defaultColSet);
        return wrapper;
    }

    public static void convertToEntryColumn(List<Map<String, Object>> columns,
                                            List<EntryColumnContainer> containers,
                                            Set<String> defaultColSet) {
        //拼headers
        for (Map<String, Object> col : columns) {
            // Each map must hold dataIndex as a String, header as a LocaleString and children,
            // when present, as a list of maps; other types fail on the cast.
            String dataIndex = (String) col.get("dataIndex");
            List<Map<String, Object>> children = (List<Map<String, Object>>) col.get("children");
            LocaleString header = (LocaleString) col.get("header");
            boolean visible;
            Object visibleValue = col.get("visible");
            // An explicit true visible wins; otherwise only an Integer vi equal to 63 makes the
            // column visible, so a missing or false visible with no vi leaves it hidden.
            if (visibleValue != null && (Boolean) visibleValue) {
                visible = true;
            } else {
                Object vi = col.get("vi");
                visible = vi instanceof Integer && (Integer) vi == 63;
            }

            // 非默认列且没有editor的列：有子列时作为分组处理，否则跳过
            if (!defaultColSet.contains(dataIndex) && !col.containsKey("editor")) {
                if (children != null && !children.isEmpty()) {
                    //表示有成组的列
                    EntryColumnContainer group = new EntryColumnContainer();
                    group.setHeader(header);
                    group.setKey(dataIndex);
                    group.setVisible(visible);
                    group.setType(EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode());
                    group.setChild(new ArrayList<>());
                    containers.add(group);
                    // Children go into the group's own list, so nesting in the input stays nesting
                    // in the tree.
                    convertToEntryColumn(children, group.getChild(), defaultColSet);
                }
                continue;
            }

            //如果不是分组，那是单列
            EntryColumnContainer entryField = new EntryColumnContainer();
            entryField.setKey(dataIndex);
            entryField.setHeader(header);
            entryField.setVisible(visible);
            entryField.setType(EntryColumnContainer.EntryColumnTypeEnum.ENTRY_FILED.getCode());
            containers.add(entryField);
        }
    }

    //将所有的分录的字段提出出来,返回推断出分录标题
    public static Map<String, KeyValue> getEntryFieldCaptions(List<EntryColumnContainer> containers) {
        // Flattens depth-first, so caption order follows the left-to-right order of leaf columns
        // in the header.
        List<EntryColumnContainer> tempList = new ArrayList<EntryColumnContainer>(10);
        for (EntryColumnContainer container : containers)
            fetchEntryFieldCaption(container, tempList);
        // LinkedHashMap keeps that order; a repeated key keeps its first position but takes the
        // later header, so the map can be smaller than the field list, and its size sets the grid
        // width used by ListExporter.
        Map<String, KeyValue> captions = new LinkedHashMap<String, KeyValue>(16);
        for (EntryColumnContainer column : tempList) {
            captions.put(column.getKey(), new KeyValue(column.getKey(), column.getHeader().toString()));
        }
        return captions;
    }

    //遍历将分录的可见字段列找出来，放入list
    public static void fetchEntryFieldCaption(EntryColumnContainer container, List<EntryColumnContainer> list) {
        // Groups are descended whatever their own visible flag; only fields are filtered by
        // visibility.
        if (container.getType() == EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode())
            for (EntryColumnContainer childContainer : container.getChild())
                fetchEntryFieldCaption(childContainer, list);
        else if (container.getType() == EntryColumnContainer.EntryColumnTypeEnum.ENTRY_FILED.getCode() && container
                .isVisible())
            list.add(container);
    }


    //计算分录面板的高度
    public static int calcSheetHeadHeight(List<EntryColumnContainer> containers) {
        // Height is one row for a field and one plus the tallest child for a group, taking the
        // maximum over siblings; e.g. [field, group[field, group[field]]] gives max(1, 1+2) = 3,
        // and an empty list gives 0.
        int height = 0;
        for (EntryColumnContainer container : containers) {
            int tempHeight = 1;
            if (container.getType() == EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode())
                tempHeight += calcSheetHeadHeight(container.getChild());
            if (tempHeight > height)
                height = tempHeight;
        }
        return height;
    }

    //生成空白二维数组
    public static List<List<String>> initSheetHeadContainer(int width, int height) {
        // Rows are ArrayList copies filled with null, so set can place a caption at any column.
        List<List<String>> containerArr = new ArrayList<List<String>>(height);
        for (int i = 0; i < height; i++)
            containerArr.add(new ArrayList<String>(Collections.nCopies(width, null)));
        return containerArr;
    }

    //填充二维数组
    public static void fillSheetHead(List<EntryColumnContainer> containers, List<List<String>> arr, int startRowIndex, int startCellIndex) {
        int rowIndex = startRowIndex;
        int cellIndex = startCellIndex;
        // Returns when the start lies outside the grid, so children deeper than the grid height
        // write nothing.
        if (startRowIndex >= arr.size() || startCellIndex >= arr.get(0).size())
            return;
        for (int i = 0; i < containers.size(); i++) {
            // Hidden containers take no column, matching getEntryFieldNum, which skips hidden
            // fields.
            if (!containers.get(i).isVisible())
                continue;
            String headerName = containers.get(i).getHeader().toString();
            arr.get(rowIndex).set(cellIndex, headerName);
            if (EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode() == containers.get(i).getType()) {
                EntryColumnContainer entryGroup = containers.get(i);
                fillSheetHead(entryGroup.getChild(), arr, rowIndex + 1, cellIndex);
                int fieldCount = getEntryFieldNum(entryGroup);
                // Unlike fillSheetHeadArray, the group name is repeated across every column the
                // group spans; mergeSheetHeadCell relies on these repeats to find horizontal runs.
                for (int j = cellIndex; j < cellIndex + fieldCount; j++)
                    arr.get(rowIndex).set(j, headerName);
                // A group advances by its visible field count; a group with no visible fields
                // advances by 0, so the next sibling writes into the same cell.
                cellIndex += fieldCount;
            } else
                cellIndex++;

            // Stops once the row is full, since later siblings would fall outside the grid.
            if (cellIndex >= arr.get(0).size())
                return;
        }
    }

    /**
     * Counts visible leaf fields under a container; e.g. a group holding visible a, hidden b and a
     * subgroup with visible c gives 2.
     */
    private static int getEntryFieldNum(EntryColumnContainer container) {
        int sum = 0;
        if (EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode() == container.getType())
            for (EntryColumnContainer columnContainer : container.getChild())
                sum += getEntryFieldNum(columnContainer);
        else if (container.isVisible())
            sum++;
        return sum;
    }


    //优化合并
    public static void mergeSheetHeadCell(List<List<String>> arr, SXSSFSheet sheet) {
        // Needs at least one row, because the width is taken from the first row.
        int rowcount = arr.size();
        int cellcount = arr.get(0).size();
        //横向
        for (int r = 0; r < rowcount; r++) {
            // Horizontal pass: colsource marks the start of the current run of equal non-null
            // captions and coltarget scans right; a run is merged when the next cell differs, is
            // null or the row ends. E.g. [G, G, x] merges columns 0 to 1 and leaves x alone.
            int colsource = 0;
            int coltarget = 1;
            while (colsource < cellcount && coltarget < cellcount) {
                if (arr.get(r).get(colsource) == null) {
                    colsource++;
                    coltarget++;
                    continue;
                }
                // A null in the last column ends the scan for this row.
                if (arr.get(r).get(coltarget) == null && coltarget == cellcount - 1)
                    break;
                if (arr.get(r).get(coltarget) != null) {
                    if (!arr.get(r).get(coltarget).equals(arr.get(r).get(colsource)))
                        colsource = coltarget;
                    if (colsource < coltarget && (coltarget + 1 == cellcount || !arr.get(r).get(colsource).equals(arr.get(r).get(coltarget + 1)) || arr.get(r).get(coltarget + 1) == null)) {
                        sheet.addMergedRegion(new CellRangeAddress(r, r, colsource, coltarget));
                    }
                }
                coltarget++;
            }
        }
        //竖向
        for (int c = 0; c < cellcount; c++) {
            // Vertical pass: a caption followed by nulls is merged down to the bottom row or to
            // the row before the next caption; e.g. column [x, null, a] merges rows 0 to 1, while
            // [G, a] merges nothing.
            int rowsource = 0;
            int rowtarget = 1;
            while (rowsource < rowcount && rowtarget < rowcount) {
                if (arr.get(rowsource).get(c) == null) {
                    rowsource++;
                    rowtarget++;
                    continue;
                }
                if (arr.get(rowtarget).get(c) == null && rowtarget == rowcount - 1 && rowsource < rowtarget) {
                    sheet.addMergedRegion(new CellRangeAddress(rowsource, rowtarget, c, c));
                    break;
                }
                if (arr.get(rowtarget).get(c) != null) {
                    // Adjacent non-null cells move the start down without a merge.
                    if (rowsource == rowtarget - 1)
                        rowsource++;
                    if (rowsource < rowtarget - 1) {
                        sheet.addMergedRegion(new CellRangeAddress(rowsource, rowtarget - 1, c, c));
                        rowsource = rowtarget;
                    }
                }
                rowtarget++;
            }
        }

    }


    //初始化数组
    public static void fillSheetHeadArray(List<EntryColumnContainer> containers, String[][] arr, int startRowIndex, int startCellIndex) {
        // Writes each group's caption only in its first column and leaves the rest of its span
        // null; e.g. group G over a, b plus field x in a 2 x 3 grid gives rows [G, null, x] and
        // [a, b, null].
        int rowIndex = startRowIndex;
        int cellIndex = startCellIndex;
        if (startRowIndex >= arr.length || startCellIndex >= arr[0].length)
            return;
        for (int i = 0; i < containers.size(); i++) {
            if (!containers.get(i).isVisible())
                continue;
            String headerName = containers.get(i).getHeader().toString();
            arr[rowIndex][cellIndex] = headerName;
            if (EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode() == containers.get(i).getType()) {
                EntryColumnContainer entryGroup = containers.get(i);
                fillSheetHeadArray(entryGroup.getChild(), arr, rowIndex + 1, cellIndex);
                int fieldCount = getEntryFieldNum(entryGroup);
                // Skips past the group's visible fields; the nulls left in its row tell
                // setAndMergeHeadCell how far the caption must span.
                cellIndex += fieldCount;
            }else{
				cellIndex ++;
			}
            if (cellIndex >= arr[0].length)
                return;
        }
    }

    /**
     * Writes the array into the sheet from row 0 with one centred style, then merges vertically
     * for columns whose bottom cell is empty and horizontally for empty runs in the upper rows.
     * The array must have at least one row, since its last row is read directly.
     */
    public static void setAndMergeHeadCell(SXSSFSheet sheet,String[][] array, CellStyle style) {
        //设置样式
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setVerticalAlignment(VerticalAlignment.CENTER);
        //填值
        for (int i = 0; i < array.length; i++) {
            SXSSFRow row = sheet.createRow(i);
            row.setHeight((short) 700);
            for (int j = 0; j < array[i].length; j++) {
                SXSSFCell cell = row.createCell(j);
                cell.setCellStyle(style);
                cell.setCellValue(array[i][j]);
            }
        }

        //最后一行为空的列向上纵向合并到第一个非空单元格，途经的空单元格按行记录下来，横向合并时跳过
        Map<Integer, List<Integer>> map = new HashMap<>();
        for (int c = 0; c < array[array.length - 1].length; c++) {
            String value = array[array.length - 1][c];
            // E.g. with rows [G, null, x] and [a, b, null], column 2 is empty at the bottom, so
            // rows 0 to 1 of column 2 are merged under x.
            if (SWCStringUtils.isEmpty(value)) {
                for (int r = array.length - 2; r >= 0; r--) {
                    if (SWCStringUtils.isNotEmpty(array[r][c])) {
                        sheet.addMergedRegion(new CellRangeAddress(r, array.length - 1, c, c));
                        break;
                    } else {
                        // Empty cells passed on the way up are recorded per row so the horizontal
                        // pass does not fold them into a neighbour's span.
                        List<Integer> list = map.get(r);
                        if (null == list || list.isEmpty()) {
                            list = new ArrayList<>();
                            list.add(c);
                            map.put(r, list);
                        } else {
                            list.add(c);
                            map.put(r, list);
                        }
                    }

                }
            }
        }
        // Number of consecutive empty cells seen since the last non-empty cell in the current row.
        int mergerNum = 0;
        for (int r = 0; r < array.length - 1; r++) {
            for (int c = 0; c < array[r].length; c++) {
                //如果map记录中存在需要跳过的列，跳过，不影响格局
                List<Integer> list = map.get(r);
                if (list == null || (list != null && !list.contains(c))) {
                    if (SWCStringUtils.isEmpty(array[r][c])) {
                        // A run of empty cells reaching the row end is merged with the cell just
                        // before it; e.g. [G, null, null] merges columns 0 to 2.
                        if (++mergerNum != 0 && c == array[r].length - 1) {//一直到达列尾是空则合并
                            sheet.addMergedRegion(new CellRangeAddress(r, r, c - mergerNum, c));
                            mergerNum = 0;
                        }
                    } else if (mergerNum != 0) {//不为空,收集之前的空值进行合并
                        // A non-empty cell closes the run, and the span starts at the caption
                        // before the empty cells, so [G, null, x] merges columns 0 to 1.
                        sheet.addMergedRegion(new CellRangeAddress(r, r, c - mergerNum - 1, c - 1));
                        mergerNum = 0;
                    }
                }
                // A recorded column also ends a pending run, so a horizontal span stops before a
                // column already merged vertically.
                if (mergerNum != 0 && list != null && list.contains(c)) {
                    sheet.addMergedRegion(new CellRangeAddress(r, r, c - mergerNum - 1, c - 1));
                    mergerNum = 0;
                }
            }
        }
    }

}
