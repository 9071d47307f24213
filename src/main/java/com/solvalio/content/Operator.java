package com.solvalio.content;

/**
 * A content operator that takes part in both rendering and text extraction.
 */
public interface Operator extends TextCollector {
}
