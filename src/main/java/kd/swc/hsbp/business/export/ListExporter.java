/*
 * Writes a tabular export into one streaming Excel sheet: the constructor turns a tree of column
 * containers into a header that can span several merged rows, then write appends data rows beneath
 * it. The flattened list of visible field captions fixes the column count and order. The same list
 * supplies each column's optional extend data, which chooses between a number, date or text cell.
 * rowCount is shared state holding the index of the last written row, so the header must be built
 * before write is called.
 */
package kd.swc.hsbp.business.export;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.mvc.export.ExcelWriter;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.streaming.SXSSFSheet;

public class ListExporter extends ExcelWriter {
    private SXSSFSheet sheet;
	private ExportSheetStyle styles;
	private List<KeyValue> fieldCaptions;
	/**
	 * Index of the last row written; each write call continues from it.
	 */
	private int rowCount =0;

	public ListExporter(String sheetName, EntryColumnWrapper wrapper) {
        this.sheet = wb.createSheet(sheetName);
        this.styles = new ExportSheetStyle(wb);
		Map<String, KeyValue> captions = SWCExportEntryHelper.getEntryFieldCaptions(wrapper.getContainers());
		fieldCaptions = new ArrayList<>(captions.values());
		// Runs only after fieldCaptions is filled, because its size is the loop bound.
		setColumnWidth();

        //初始化列头
		String[][] headArray = new String[SWCExportEntryHelper.calcSheetHeadHeight(wrapper.getContainers())][captions.size()];
		SWCExportEntryHelper.fillSheetHeadArray(wrapper.getContainers(),headArray,0,0);
		SWCExportEntryHelper.setAndMergeHeadCell(this.sheet,headArray, this.styles.getTitleStyle());
		// Points at the last header row so the pre-increment in write puts the first data row
		// right below it; with a 2-row header rowCount is 1 and data starts at row 2.
		rowCount = headArray.length - 1;
		// Borders are added after the header cells were styled, but those cells share this
		// workbook style, so they still show the borders.
		setBorderStyle(this.styles.getTitleStyle());
	}

    public void write(List<List<Object>> dataRows) {
		// Rows are appended in list order, and each row needs at least as many entries as there
		// are captions.
		for (List<Object> row : dataRows) {
			this.writeLine(row, ++rowCount);
		}
	}

    private void setColumnWidth() {
        for (int col = 0; col < this.fieldCaptions.size(); col++) {
            this.sheet.setColumnWidth(col, 2816);
        }
    }

    public void writeLine(List<Object> row, int r) {
        // Entry i of the row goes to caption i and sheet column i; a blank value creates no cell
        // but still advances col.
        int col = 0;
        for (int i = 0; i < fieldCaptions.size(); i++) {
            Object value = row.get(i);
            if (StringUtils.isBlank(value)) {
                col++;
                continue;
            }
            // extend is optional per caption: element 0 selects the cell kind and element 2 the
            // alignment passed to the style lookup; without it the value is written as text with
            // the default alignment.
            Object[] colExtend = fieldCaptions.get(i).extend;
            String align = "default";
            if(colExtend != null){
                align = (String)colExtend[2];
                if(colExtend[0].equals(2)){
                    // Values of kind 2 that are neither NumberPrecision nor a Map are written as
                    // plain text.
                    if (!(value instanceof NumberPrecision) && !(value instanceof Map<?, ?>)) {
                        createCell(this.wb, getRow(this.sheet, r), col++, this.styles.getTextStyle(align)).setCellValue(value.toString());
                    } else {
                        // The value is converted to JSON so its result entry gives the number,
                        // falling back to 0, while the whole map is passed to the decimal style
                        // lookup.
                        JSONObject dataMap = (JSONObject) JSONObject.toJSON(value);
                        BigDecimal decimal = new BigDecimal(dataMap.getOrDefault("result", 0).toString());
                        createCell(this.wb, getRow(this.sheet, r), col++, this.styles.getDecimalStyle(this.wb, dataMap, align)).setCellValue(decimal
                                .doubleValue());
                    }
                    continue;
                }else if(colExtend[0].equals(3)){
					try{
						SimpleDateFormat dateformat;
						Date datetime;
						// A Long is taken as epoch milliseconds; anything else is parsed from its
						// string form, where H, m and s accept one or more digits.
						if (value instanceof Long) {
							 datetime = new Date(((Long)value).longValue());
						} else {
							dateformat = new SimpleDateFormat("yyyy-MM-dd H:m:s");
							datetime = dateformat.parse(value.toString());
						}
						createCell(this.wb, getRow(this.sheet, r), col++, this.styles.getDatetimeStyle(align)).setCellValue(datetime);
					} catch(ParseException e){
						// Text that does not match the pattern is kept as its string, under the
						// date style.
						createCell(this.wb, getRow(this.sheet, r), col++, this.styles.getDateStyle(align)).setCellValue(value.toString());
					}
                    continue;
                }
            }
            // Fallback for columns without extend or of any other kind; BigDecimal uses
            // toPlainString so no exponent notation appears.
            createCell(this.wb, getRow(this.sheet, r), col++, this.styles.getTextStyle(align)).setCellValue(
                    (value instanceof BigDecimal) ? ((BigDecimal) value).toPlainString() : ((value == null) ? "" : value.toString()));
        }
    }
	
	 private void setBorderStyle(CellStyle style) {
	        style.setBorderTop(BorderStyle.THIN);
	        style.setBorderBottom(BorderStyle.THIN);
	        style.setBorderLeft(BorderStyle.THIN);
	        style.setBorderRight(BorderStyle.THIN);
	    }

}
