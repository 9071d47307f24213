package com.solvalio.pdf.document;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.parser.OutlineNode;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

public interface Document2 {

    int getPageCount();

    Page getPage(int pageIndex);

    int getLayerCount();

    Layer getLayer(int layerIndex);

    void addDocumentListener(IDocumentListener listener);

    void removeDocumentListener(IDocumentListener listener);

    /**
     * Prints the document using the given PrintSettings.
     *
     * @param printSettings specifies the print settings
     * @exception java.awt.print.PrinterException if printing fails
     */
    void print(PrintSettings printSettings) throws PrinterException;

    /**
     * Prints the document with the given PrinterJob and PrintSettings.
     *
     * @param printJob the PrinterJob
     * @param printSettings specifies the print settings
     * @exception java.awt.print.PrinterException if printing fails
     */
    void print(PrinterJob printJob, PrintSettings printSettings) throws PrinterException;

    Vector getBookmarks() throws PDFException;

    /**
     * Returns the document information like Title, Author etc
     */
    DocumentInfo getDocumentInfo();

    /**
     * Returns the outline node catalog that is a part of this Document.
     */
    OutlineNode getCatalog();
}
