/*
 * Groups a template's rows by kind and paints them onto a Graphics2D with one scorecard's data:
 * barcode marks first, then fixed labels and lines, then data text.
 */
package au.com.elriren.print.gas;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

public class TemplateData {
    private TemplateDataRow headerRow;
    private List<TemplateDataRow> barcodeRows = new ArrayList<TemplateDataRow>();
    private List<TemplateDataRow> constantRows = new ArrayList<TemplateDataRow>();
    private List<TemplateDataRow> dataRows = new ArrayList<TemplateDataRow>();

    public TemplateDataRow getHeaderRow() {
        return headerRow;
    }

    void setHeaderRow(TemplateDataRow headerRow) {
        this.headerRow = headerRow;
    }

    /**
     * Type 0 rows are barcode marks and type 1 rows are data text; every other type, including
     * unknown ones, goes to the constant list.
     */
    public void addTemplateDataRow(TemplateDataRow row){
        if(row.isBarcodeMark()){
            barcodeRows.add(row);
        } else if (row.isText()){
            dataRows.add(row);
        } else {
            constantRows.add(row);
        }
    }

    public void paint(ScorecardData scorecardData, Graphics2D graphics) {
        for(TemplateDataRow dataRow : barcodeRows){
            if(dataRow.isDisplayable()){
                dataRow.paintBarcode(barcodeRows, scorecardData, graphics);
            }
        }
        for(TemplateDataRow dataRow : constantRows){
            if(dataRow.isDisplayable()){
                dataRow.paintConstant(graphics);
            }
        }
        // The counter advances for hidden rows too, so the nth text row added always reads data
        // item n.
        int rowId = 1;
        for(TemplateDataRow dataRow : dataRows){
            if(dataRow.isDisplayable()){
                dataRow.paintData(rowId, scorecardData, graphics);
            }
            rowId++;
        }

    }

}
