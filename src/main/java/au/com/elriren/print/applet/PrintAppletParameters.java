/*
 * Holds print job settings in a string-keyed map that can be written to and parsed from a flat
 * text form of name=value pairs joined by ';;'. One constructor parses that text and caches the
 * page count. The other seeds only the printer service class name, which getPrinterService later
 * loads by reflection. toString writes the form that the parsing constructor reads.
 */
package au.com.elriren.print.applet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PrintAppletParameters {

    /**
     * Pairs without a value are dropped, because split discards trailing empty strings: 'a='
     * yields one element. A value containing a second '=' is cut there, so 'a=b=c' stores 'b'.
     */
    public PrintAppletParameters(String data) {
        if (data == null) throw new AssertionError("data is null");
        if (data.length() == 0) throw new AssertionError("data is empty");

        String[] nvPairs = data.split(SEPARATOR);
        for (int i = 0; i < nvPairs.length; ++i) {
            String[] nameValue = nvPairs[i].split("=");
            if (nameValue.length > 1) {
                map.put(nameValue[0], nameValue[1]);
            }
        }

        // The page count is cached only when the stored text is all digits; otherwise it stays 0.
        Object pageCountObject = map.get(KEY_PAGE_COUNT);
        if (pageCountObject != null && String.valueOf(pageCountObject).matches("[0-9]+")) {
            pageCount = Integer.valueOf(String.valueOf(pageCountObject));
        }
    }

    public PrintAppletParameters(Class printerService) {
        map.put(KEY_PRINTER_SERVICE_CLASS_NAME, printerService.getName());
    }

    public String get(Object key) {
        final Object value = map.get(key);
        return (value == null) ? "" : String.valueOf(value);
    }

    public Map getMap() {
        return Collections.unmodifiableMap(map);
    }

    public Set getKeySet() {
        return map.keySet();
    }

    /**
     * Null values are stored as a single space, unlike putMarkEmpty, which stores '-'.
     */
    public void put(String name, Object value) {
        map.put(name, (value != null) ? value : " ");
    }

    public void putMarkEmpty(String name, Object value) {
        map.put(name, (value != null) ? value : "-");
    }

    public void putAll(PrintAppletParameters sourceMap) {
        if (sourceMap != null)
            map.putAll(sourceMap.map);
    }

    /**
     * Keys are sorted so the output is stable, and every pair, including the last, ends with ';;':
     * {b=2, a=1} gives 'a=1;;b=2;;'.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        Iterator i = new TreeSet(map.keySet()).iterator();
        Object key;
        Object value;
        while (i.hasNext()) {
            key = i.next();
            value = map.get(key);
            buffer.append(key).append("=").append(value).append(SEPARATOR);
        }
        return buffer.toString();
    }

    /**
     * Keeps the map entry and the cached field in step, so both toString and getPageCount see the
     * count.
     */
    public void setPageCount(int count) {
        map.put(KEY_PAGE_COUNT, new Integer(count));
        pageCount = count;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setTemplateUrl(String templateUrl) {
        map.put(KEY_TEMPLATE_URL, templateUrl);
    }

    public String getTemplateUrl() {
        return (String) map.get(KEY_TEMPLATE_URL);
    }

    public Class getPrinterService() throws ClassNotFoundException {
        return Class.forName((String) map.get(KEY_PRINTER_SERVICE_CLASS_NAME));
    }

    private final Map map = new HashMap();
    private int pageCount = 0;
    private static final String SEPARATOR = ";;";
    private static String KEY_PAGE_PREFIX = "page";
    private static String KEY_PAGE_COUNT = KEY_PAGE_PREFIX + ".count";
    private static String KEY_TEMPLATE_URL = "templateUrl";
    private static String KEY_PRINTER_SERVICE_CLASS_NAME = "printerServiceClassName";
}
