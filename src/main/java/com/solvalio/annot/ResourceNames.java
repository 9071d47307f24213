package com.solvalio.annot;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.util.Hashtable;

/**
 * Assigns and remembers resource names for fonts, images and forms in a
 * page's resource dictionary.
 */

public class ResourceNames {
    /**
     * Counters start at 1 and only increase, so a name is never handed out twice by one instance.
     */
    private int fontCounter = 1;
    private Hashtable fontNames = new Hashtable();

    private int imageCounter = 1;
    private Hashtable imageNames = new Hashtable();

    private int formCounter = 1;
    private Hashtable formNames = new Hashtable();

    /**
     * Registers an image under the page's XObject resources.
     *
     * @param page the page dictionary
     * @param ref  the image reference
     * @return the resource name of the image
     */
    public String addImageResource(PdfDictionary page, PdfReference ref) throws PDFException {
        // Keyed by the referenced object, so two references to the same object get the same name.
        // The cache is per instance, so one instance should serve one page dictionary.
        if (imageNames.containsKey(ref.getObject())) {
            return (String) imageNames.get(ref.getObject());
        }

        PdfDictionary resources = getOrCreateResources(page);
        PdfDictionary imageTable = (PdfDictionary) PdfObject.resolve(resources.getIgnoreCase("XObject"));
        if (imageTable == null) {
            imageTable = new PdfDictionary();

            resources.put("XObject", imageTable);
        }

        // Skips names the table already holds. A parsed page that already has Img1 and Img2 gets
        // Img3.
        String imageName = "Img" + imageCounter++;
        while (imageTable.getIgnoreCase(imageName) != null) {
            imageName = "Img" + imageCounter++;
        }

        imageTable.put(imageName, ref);
        imageNames.put(ref.getObject(), imageName);

        return imageName;
    }

    /**
     * Registers a font under the page's Font resources.
     *
     * @param page the page dictionary
     * @param ref  the font reference
     * @return the resource name of the font
     */
    public String addFontResource(PdfDictionary page, PdfReference ref)
            throws PDFException {
        if (fontNames.containsKey(ref.getObject())) {
            return (String) fontNames.get(ref.getObject());
        }

        PdfDictionary resources = getOrCreateResources(page);

        PdfDictionary fontTable = (PdfDictionary) PdfObject.resolve(resources.getIgnoreCase("Font"));
        if (fontTable == null) {
            fontTable = new PdfDictionary();
            resources.put("Font", fontTable);
        }

        String fontName = "Font" + fontCounter++;
        while (fontTable.getIgnoreCase(fontName) != null) {
            fontName = "Font" + fontCounter++;
        }

        fontTable.put(fontName, ref);
        fontNames.put(ref.getObject(), fontName);

        return fontName;
    }

    /**
     * Registers a form under the page's XObject resources.
     *
     * @param page the page dictionary
     * @param ref  the form reference
     * @return the resource name of the form
     * @exception PDFException
     */
    public String addFormResource(PdfDictionary page, PdfReference ref)
            throws PDFException {
        if (formNames.containsKey(ref.getObject())) {
            return (String) formNames.get(ref.getObject());
        }

        PdfDictionary resources = getOrCreateResources(page);
        // Forms share the XObject dictionary with images. The distinct prefix and the existence
        // check keep their names apart.
        PdfDictionary formTable = (PdfDictionary) PdfObject.resolve(resources.getIgnoreCase("XObject"));
        if (formTable == null) {
            formTable = new PdfDictionary();

            resources.put("XObject", formTable);
        }

        String formName = "Form" + formCounter++;
        while (formTable.getIgnoreCase(formName) != null) {
            formName = "Form" + formCounter++;
        }

        formTable.put(formName, ref);
        formNames.put(ref.getObject(), formName);

        return formName;
    }

    /**
     * Returns the page's Resources dictionary, creating it if missing.
     *
     * @param page the page dictionary
     * @return the resources dictionary
     * @exception PDFException
     */
    public PdfDictionary getOrCreateResources(PdfDictionary page)
            throws PDFException {

        PdfDictionary resources = (PdfDictionary) PdfObject.resolve(page.getIgnoreCase("Resources"));
        if (resources == null) {
            resources = new PdfDictionary();
            // The new Resources dictionary is stored directly in the page, not through a
            // reference.
            page.put("Resources", resources);
        }

        return resources;
    }

}
