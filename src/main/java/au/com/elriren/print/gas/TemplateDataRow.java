/*
 * Describes one template element parsed from a CSV row, with positions and sizes in millimetres,
 * and draws it onto a Graphics2D after converting to dots. The type id selects the painting path:
 * TemplateData calls paintBarcode, paintConstant or paintData. Barcode rows look up the rows named
 * 101 and 103 among their siblings to place their marks. Text placement uses font metrics to add
 * alignment and baseline offsets.
 */
package au.com.elriren.print.gas;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.List;

public class TemplateDataRow {
    /**
     * Equals 72 / 25.4, that is, 72 dots per inch expressed per millimetre.
     */
    private static double DOTS_PER_MILLIMETRE = 2.8346456692913385827;

    private int typeId;
    private String name;
    private String include;
    private float xPos;
    private float yPos;
    private int size;
    private int style;
    private float length;
    private float height;
    private int alignment;
    private String displayedText = "";

    /**
     * Expects at least ten columns: type, name, include flag, x, y, font size, style, length,
     * height and alignment. An optional eleventh column supplies the displayed text. A malformed
     * number throws NumberFormatException.
     */
    public TemplateDataRow(String[] csvData){
        typeId = new Integer(csvData[0].trim()).intValue();
        name = csvData[1].trim();
        include = csvData[2].trim();
        xPos = new Float(csvData[3]).floatValue();
        yPos = new Float(csvData[4]).floatValue();
        size = new Integer(csvData[5].trim()).intValue();
        style = new Integer(csvData[6].trim()).intValue();
        length = new Float(csvData[7]).floatValue();
        height = new Float(csvData[8]).floatValue();
        alignment = new Integer(csvData[9].trim()).intValue();
        if(csvData.length > 10){
            displayedText = csvData[10].trim();
        }
   }

    public float getyPos() {
		return yPos;
	}

	public String getName() {
        return name;
    }

    private int getHorizontalStart(){
        return convertToDots(xPos);
    }

    private int getHorizontalEnd(){
        return convertToDots(xPos+length);
    }

    private int getVerticalStart(){
        return convertToDots(yPos);
    }

    private int getVerticalEnd(){
        return convertToDots(yPos+height);
    }

    /**
     * Style 1 is bold, 2 is italic, and anything else is plain; size is the point size.
     */
    private Font getFont() {
        int fontStyle = Font.PLAIN;
        switch (style){
            case 1: fontStyle = Font.BOLD;break;
            case 2: fontStyle = Font.ITALIC;break;
        }
        return new Font("ArialNarrow", fontStyle, size);
    }

    private AttributedString getAttributedString(String text){
        AttributedString attributedString = new AttributedString(text);
        attributedString.addAttribute(TextAttribute.FONT,getFont());
        return attributedString;
    }

    /**
     * Rows show only when the include flag is 'Y', in any case.
     */
    public boolean isDisplayable(){
        return include == null || "Y".equalsIgnoreCase(include);
    }

    /**
     * Truncates toward zero: 10 mm gives 28.35, which is drawn at 28 dots.
     */
    private int convertToDots(float valueInMills){
        return (int)(valueInMills * DOTS_PER_MILLIMETRE);
    }

    private int convertToDots(double valueInMills){
        return (int)(valueInMills * DOTS_PER_MILLIMETRE);
    }

    private double convertToMillis(double valueInDots){
        return (valueInDots / DOTS_PER_MILLIMETRE);
    }


    /**
     * Missing items come back as '' and draw nothing. Adding the text height to the top edge puts
     * the baseline about one line below the row's y position.
     */
    public void paintData( int itemId, ScorecardData scorecardData, Graphics2D graphics) {
        String data = scorecardData.getItem(itemId);
        if(data != null && data.length() > 0 ){
            graphics.drawString(getAttributedString(data).getIterator(),
                getHorizontalStart() + getHorizontalPadding(graphics, data),
                getVerticalStart() + getVerticalPadding(graphics, data));
        }
    }

    /**
     * Rows named 101 to 104 must all be present, or IllegalStateException is thrown, and this
     * row's name must parse as an integer. Barcode n below 16 reads bits 2n-2 and 2n-1 and draws a
     * 2-point vertical tick at its x for each set bit. The first tick spans 1.5 to 4.5 mm below
     * row 101's y; the second runs from 2.5 mm above to 0.5 mm below row 103's y. Bar 15 uses bits
     * 28 and 29, which are always set. The stroke stays set on graphics.
     */
    public void paintBarcode(List<TemplateDataRow> barcodeRows, ScorecardData scorecardData, Graphics2D graphics) {
        Integer[] scorecardId = scorecardData.getBinaryScorecardId();
        float yPos101 = getYPos("101", barcodeRows);
        // rows 102 and 104 are only looked up so that a missing one fails
        getYPos("102", barcodeRows);
        float yPos103 = getYPos("103", barcodeRows);
        getYPos("104", barcodeRows);
        int barcodeId = new Integer(getName()).intValue();
        if(barcodeId < 16){
            if(scorecardId[2*barcodeId-2].intValue() == 1){
                graphics.setStroke(new BasicStroke(2.0f));
                graphics.drawLine(getHorizontalStart(), convertToDots(yPos101+1.5), getHorizontalStart(), convertToDots(yPos101+4.5));
            }
            if(scorecardId[2*barcodeId-1].intValue() == 1){
                graphics.setStroke(new BasicStroke(2.0f));
                graphics.drawLine(getHorizontalStart(), convertToDots(yPos103-2.5), getHorizontalStart(), convertToDots(yPos103+.5));
            }
        }
    }

    /**
     * Type 2 draws its fixed text, type 3 draws a 1-point vertical line of the row's height at x,
     * and type 4 draws a horizontal line of its length at y; other types draw nothing.
     */
    public void paintConstant(Graphics2D graphics) {
        switch (typeId){
            case 2:
                if(displayedText != null && displayedText.length() > 0 ) {
                    graphics.drawString(getAttributedString(displayedText).getIterator(),
                        getHorizontalStart() + getHorizontalPadding(graphics, displayedText),
                        getVerticalStart() + getVerticalPadding(graphics, displayedText));
                }
                break;
            case 3: {
                graphics.setStroke(new BasicStroke(1.0f));
                graphics.drawLine(getHorizontalStart(), getVerticalStart(), getHorizontalStart(),getVerticalEnd());
            } break;
            case 4: {
                graphics.setStroke(new BasicStroke(1.0f));
                graphics.drawLine(getHorizontalStart(), getVerticalStart(), getHorizontalEnd(), getVerticalStart());
            } break;
            default:
        }
    }

    public boolean isBarcodeMark() {
        return typeId == 0;
    }

    public boolean isText() {
        return typeId == 1;
    }

    public boolean isLabel() {
        return typeId == 2;
    }

    public boolean isVerticalLine() {
        return typeId == 3;
    }

    public boolean isHorizontalLine() {
        return typeId == 4;
    }

    /**
     * Yields null for non-text rows and when the displayed text is not an integer.
     */
    public Integer getDataId() {
        try{
            return isText() ? new Integer(displayedText) : null;
        } catch(NumberFormatException e){
            return null;
        }
    }

    private double getTextWidthInDots(Graphics2D graphics, String text) {
        return graphics.getFontMetrics(getFont()).getStringBounds(text, graphics).getWidth();
    }

    private double getTextHeightInDots(Graphics2D graphics, String text) {
        return graphics.getFontMetrics(getFont()).getStringBounds(text, graphics).getHeight();
    }

    /**
     * Alignment 0 centres the text within length and alignment 2 right-aligns it; any other value,
     * or text at least as wide as the box, gets no padding. A 20 mm wide string in a 40 mm centred
     * box gets 10 mm, or 28 dots.
     */
    private int getHorizontalPadding(Graphics2D graphics, String text) {
        double paddingInMillis = 0.0;
        if(isLabel() || isText()){
            double lenInDots = getTextWidthInDots(graphics, text);
            double lenInMillis = convertToMillis(lenInDots);
            if(alignment == 0 && lenInMillis < length){ 
                paddingInMillis = (length - lenInMillis)/2;
            } else if (alignment == 2 && lenInMillis < length){
                paddingInMillis = length - lenInMillis;
            }
        }
        return convertToDots(paddingInMillis);
    }

    /**
     * The round trip through millimetres only truncates, so the result is the text height in whole
     * dots; non-text rows get 0.
     */
    private int getVerticalPadding(Graphics2D graphics, String text) {
        if(isLabel() || isText()){
            double heightInDots = getTextHeightInDots(graphics, text);
            double heightInMillis = convertToMillis(heightInDots);
            return convertToDots(heightInMillis);
        } else {
            return 0;
        }
    }


    /**
     * Returns the y of the first sibling whose name matches exactly.
     */
    private float getYPos(String labelName, List<TemplateDataRow> barcodeRows) {
        for(TemplateDataRow barcodeRow : barcodeRows){
            if(barcodeRow.getName().equals(labelName)){
                return barcodeRow.getyPos();
            }
        }
        throw new IllegalStateException("Barcode row not found : " + labelName);
    }
}
