// Stand-in for the platform class kd.bos.mvc.export.ExcelWriter: an Apache POI streaming workbook with row and cell helpers.
package kd.bos.mvc.export;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelWriter {

    protected SXSSFWorkbook wb = new SXSSFWorkbook();

    /** the row at the index, created when missing */
    protected Row getRow(Sheet sheet, int rowIndex) {
        Row row = sheet.getRow(rowIndex);
        return row != null ? row : sheet.createRow(rowIndex);
    }

    /** a new cell of the row at the column, with the style */
    protected Cell createCell(Workbook workbook, Row row, int col, CellStyle style) {
        Cell cell = row.createCell(col);
        cell.setCellStyle(style);
        return cell;
    }

    /** writes the workbook as .xlsx to the stream and frees its temporary files */
    public void flush(OutputStream out) throws IOException {
        wb.write(out);
        wb.dispose();
    }
}
