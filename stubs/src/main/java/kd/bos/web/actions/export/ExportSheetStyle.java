// Stand-in for the platform class kd.bos.web.actions.export.ExportSheetStyle: cell styles of an export workbook, made once per kind.
package kd.bos.web.actions.export;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

public class ExportSheetStyle {

    private final Workbook wb;

    private final Map<String, CellStyle> styles = new HashMap<>();

    public ExportSheetStyle(Workbook wb) {
        this.wb = wb;
    }

    public CellStyle getTitleStyle() {
        return style("title", "default", null);
    }

    public CellStyle getTextStyle(String align) {
        return style("text", align, "@");
    }

    public CellStyle getDateStyle(String align) {
        return style("date", align, "yyyy-mm-dd");
    }

    public CellStyle getDatetimeStyle(String align) {
        return style("datetime", align, "yyyy-mm-dd hh:mm:ss");
    }

    /** number format with the "precision" of the data (decimal places), 2 when it has none */
    public CellStyle getDecimalStyle(Workbook workbook, Map<String, Object> data, String align) {
        Object precision = data.get("precision");
        int scale = precision == null ? 2 : Integer.parseInt(precision.toString());
        return style("decimal" + scale, align, scale > 0 ? "#,##0." + "0".repeat(scale) : "#,##0");
    }

    private CellStyle style(String kind, String align, String format) {
        return styles.computeIfAbsent(kind + "|" + align, k -> {
            CellStyle style = wb.createCellStyle();
            if (format != null) {
                style.setDataFormat(wb.createDataFormat().getFormat(format));
            }
            style.setAlignment(alignment(align));
            return style;
        });
    }

    private static HorizontalAlignment alignment(String align) {
        if ("left".equals(align)) {
            return HorizontalAlignment.LEFT;
        }
        if ("center".equals(align)) {
            return HorizontalAlignment.CENTER;
        }
        if ("right".equals(align)) {
            return HorizontalAlignment.RIGHT;
        }
        return HorizontalAlignment.GENERAL;
    }
}
