/*
 * Tests the export of a grid's column tree to an xlsx sheet. Column maps built by col() go through
 * SWCExportEntryHelper.convertToEntryColumnInfo, which drops hidden columns and columns that have
 * neither an editor nor children. ListExporter then writes a header as deep as the deepest group,
 * with merged cells, followed by the data rows. The first two tests check the conversion and read
 * the written file back with XSSFWorkbook to check captions, merged ranges and cell texts. The
 * third drives the header fill and merge steps directly on a streaming sheet.
 */
package kd.swc.hsbp.business.export;

import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.dataentity.entity.LocaleString;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

class ListExporterTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so written files never
     * collide between tests.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void setUp() {
        // Runs before every test so each one starts from the same fixture state.
        TestFixture.reset();
    }

    /** a grid column: key, caption, shown, editable, children */
    private static Map<String, Object> col(String key, String caption, Object visible, boolean editor,
        Map<?, ?>... children) {
        Map<String, Object> col = new HashMap<>();
        col.put("dataIndex", key);
        col.put("header", new LocaleString(caption));
        // An Integer visibility is stored under "vi" instead of "visible"; the column "base" uses
        // this form with 63 and is still expected in the export.
        col.put(visible instanceof Integer ? "vi" : "visible", visible);
        // An empty map is enough to count as an editor; the tests expect columns without one to be
        // dropped unless they have children or are the default "seq" column.
        if (editor) {
            col.put("editor", new HashMap<>());
        }
        if (children.length > 0) {
            // Children are copied into a mutable list rather than kept as the fixed-size
            // Arrays.asList view.
            col.put("children", new ArrayList<>(Arrays.asList(children)));
        }
        return col;
    }

    /** group of two shown children (one by vi 63) and a hidden one, two plain columns, a hidden one, a column without editor */
    private static List<Map<String, Object>> columns() {
        return Arrays.asList(
            col("pay", "工资", true, false, col("base", "基本工资", 63, true), col("bonus", "奖金", true, true),
                col("extra", "补贴", false, true)),
            col("name", "姓名", true, true), col("paydate", "发薪日期", true, true),
            col("memo", "备注", false, true), col("op", "操作", true, false));
    }

    @Test
    void convertLeavesOutHiddenAndNonEditableColumns() {
        // "extra" and "memo" are hidden and "op" has no editor, so only the group's two shown
        // children and the two plain columns survive.
        EntryColumnWrapper wrapper = SWCExportEntryHelper.convertToEntryColumnInfo(columns());
        assertEquals(4, wrapper.getContainers().size()); // "op" has no editor and no children
        // The caption map keeps column order: group children first, in their own order, then the
        // plain columns.
        assertEquals(Arrays.asList("base", "bonus", "name", "paydate"),
            new ArrayList<>(SWCExportEntryHelper.getEntryFieldCaptions(wrapper.getContainers()).keySet()));
        // The height is two: one row for the group caption and one for its children.
        assertEquals(2, SWCExportEntryHelper.calcSheetHeadHeight(wrapper.getContainers()));
        // the default column "seq" is kept without an editor
        EntryColumnWrapper seq = SWCExportEntryHelper.convertToEntryColumnInfo(
            Arrays.asList(col("seq", "序号", true, false)));
        // The caption map's values are LocaleString objects, compared here through their value
        // field.
        assertEquals("序号", SWCExportEntryHelper.getEntryFieldCaptions(seq.getContainers()).get("seq").value);
        assertEquals(1, SWCExportEntryHelper.calcSheetHeadHeight(seq.getContainers()));
    }

    @Test
    void writesMergedHeaderAndRowsToXlsx() throws Exception {
        // The first argument becomes the sheet name, which is looked up again when the file is
        // read back.
        ListExporter exporter = new ListExporter("工资明细",
            SWCExportEntryHelper.convertToEntryColumnInfo(columns()));
        Map<String, Object> decimal = new LinkedHashMap<>();
        decimal.put("result", new BigDecimal("8000.50"));
        // Values are positional, one per exported leaf column. In the first row the "" leaves its
        // cell absent. In the second row the " " and null only have to read as "" through texts().
        exporter.write(Arrays.asList(
            Arrays.asList(decimal, "", "张三", "2024-01-31"),
            Arrays.asList(new BigDecimal("1E+3"), " ", "李四", null)));
        Path file = dir.resolve("export.xlsx");
        // The try block closes the stream before XSSFWorkbook reopens the file.
        try (OutputStream out = Files.newOutputStream(file)) {
            exporter.flush(out);
        }

        try (XSSFWorkbook wb = new XSSFWorkbook(file.toFile())) {
            Sheet sheet = wb.getSheet("工资明细");
            // The group caption sits in column A and spans A1:B1, so B1 reads as empty.
            assertEquals(Arrays.asList("工资", "", "姓名", "发薪日期"), texts(sheet.getRow(0)));
            assertEquals("基本工资", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals("奖金", sheet.getRow(1).getCell(1).getStringCellValue());
            Set<String> merged = new TreeSet<>();
            for (CellRangeAddress range : sheet.getMergedRegions()) {
                merged.add(range.formatAsString());
            }
            // A group merges across its child columns on the first row; a column without children
            // merges down both header rows.
            assertEquals(new TreeSet<>(Arrays.asList("A1:B1", "C1:C2", "D1:D2")), merged);

            // data starts below the two header rows; blank values leave their cell out
            Row first = sheet.getRow(2);
            // A map value is written as its string form, and the BigDecimal inside keeps its
            // scale, so it reads "8000.50".
            assertEquals("{result=8000.50}", first.getCell(0).getStringCellValue());
            assertNull(first.getCell(1));
            assertEquals("张三", first.getCell(2).getStringCellValue());
            assertEquals("2024-01-31", first.getCell(3).getStringCellValue());
            Row second = sheet.getRow(3);
            // 1E+3 is written in plain notation as "1000", not in exponent form.
            assertEquals(Arrays.asList("1000", "", "李四", ""), texts(second));
            // Two header rows plus two data rows give a last row index of 3.
            assertEquals(4, sheet.getLastRowNum() + 1);
        }
    }

    @Test
    void headerArrayMergesEachGroupAndEachColumnWithoutChildren() throws Exception {
        // groups at the start and at the end of the row
        List<EntryColumnContainer> containers = SWCExportEntryHelper.convertToEntryColumnInfo(Arrays.asList(
            col("pay", "工资", true, false, col("base", "基本工资", true, true), col("bonus", "奖金", true, true)),
            col("name", "姓名", true, true),
            col("deduct", "扣款", true, false, col("tax", "个税", true, true), col("fund", "公积金", true, true))))
            .getContainers();
        // Five leaf columns (base, bonus, name, tax, fund) by two header rows; fillSheetHead
        // starts filling at row 0, column 0.
        List<List<String>> head = SWCExportEntryHelper.initSheetHeadContainer(5, 2);
        SWCExportEntryHelper.fillSheetHead(containers, head, 0, 0);
        try (SXSSFWorkbook wb = new SXSSFWorkbook()) {
            SXSSFSheet sheet = wb.createSheet();
            SWCExportEntryHelper.mergeSheetHeadCell(head, sheet);
            Set<String> merged = new TreeSet<>();
            for (CellRangeAddress range : sheet.getMergedRegions()) {
                merged.add(range.formatAsString());
            }
            // Each group spans its own two children (A1:B1 and D1:E1), while "name" in between
            // spans both rows.
            assertEquals(new TreeSet<>(Arrays.asList("A1:B1", "C1:C2", "D1:E1")), merged);
        }
    }

    /**
     * Reads the first four cells and maps an absent cell to "", so absent and empty cells compare
     * alike.
     */
    private static List<String> texts(Row row) {
        List<String> texts = new ArrayList<>();
        for (int c = 0; c < 4; c++) {
            texts.add(row.getCell(c) == null ? "" : row.getCell(c).getStringCellValue());
        }
        return texts;
    }
}
