/*
 * Parses one comma-separated scorecard print request into its id, template, printer, two float
 * offsets and a 1-based list of data items. It also encodes the id as a 30-entry bit pattern for
 * barcode marks.
 */
package au.com.elriren.print.gas;

import au.com.elriren.autoscore.server.gasWriter.httpWriter.HandleRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ScorecardData {
    private Integer scorecardId;
    private String template;
    private String printer;
    private float verticalOffset;
    private float horizontalOffset;
    private List<String> data = new ArrayList<String>();

    /**
     * At least five fields are needed; any parse error or short input is logged and rethrown
     * unchecked.
     */
    public ScorecardData(String dataStr) {
        String[] params = dataStr.split(",");
        try {
            scorecardId = new Integer(params[0]);
            template = params[1];
            printer = params[2];
            verticalOffset = new Float(params[3]).floatValue();
            horizontalOffset = new Float(params[4]).floatValue();
            for(int i = 5; i< params.length; i++){
                data.add(params[i]);
            }
        } catch (Exception e){
            Logger.getLogger(HandleRequest.class).error("Error Printing Card", e);
            throw new RuntimeException(e);
        }

    }

    public Integer getScorecardId() {
        return scorecardId;
    }

    public String getTemplate() {
        return template;
    }

    public String getPrinter() {
        return printer;
    }

    public float getVerticalOffset() {
        return verticalOffset;
    }

    public float getHorizontalOffset() {
        return horizontalOffset;
    }

    /**
     * Items are 1-based: id 1 returns the sixth comma field, and a null id or one past the end
     * gives ''.
     */
    public String getItem(Integer id){
        return (id!= null && id <= data.size()) ? data.get(id.intValue()-1) : "";
    }

    /**
     * Entries 0 to 25 hold the id in binary, most significant bit first and zero-padded on the
     * left; entries 26 to 29 are always 1. For id 5 ('101'), entries 23 and 25 are 1, and entries
     * 0 to 22 and 24 are 0.
     */
    public Integer[] getBinaryScorecardId() {
        Integer[] binaryId = new Integer[30];
        String idAsStr = Integer.toBinaryString(scorecardId.intValue());
        for(int i = 0; i< 26-idAsStr.length(); i++){
            binaryId[i] = new Integer(0);
        }
        for(int i = 0; i<idAsStr.length(); i++){
            binaryId[26-idAsStr.length()+i] = new Integer(idAsStr.substring(i,i+1));
        }
        for(int i = 26; i<30; i++){
            binaryId[i]= new Integer(1);
        }
        return binaryId;
    }
}
