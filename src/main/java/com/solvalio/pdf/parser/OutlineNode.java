/*
 * Builds a tree of Swing tree nodes from a PDF outline dictionary chain. buildNode reads one
 * item's title and destinations, then recurses into its First child and walks the sibling Next
 * links. Each node keeps its parent, its children in document order, and a leaf flag that is
 * cleared only when a First entry exists. The TreeNode queries are answered from those fields.
 */
package com.solvalio.pdf.parser;

import com.solvalio.annotation.widgets.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

public class OutlineNode implements TreeNode {
	private OutlineNode parent;
	private String title;
	private boolean leaf;
	private Vector children;
	private Vector destinations;

	private OutlineNode(OutlineNode parent, String title) {
		this.parent = parent;
		this.title = title;
		leaf = true;
		children = new Vector();
	}

	public static OutlineNode buildNode(OutlineNode parent, PdfDictionary item, PdfDictionary catalog) throws PDFException {
		PdfString titleObj = (PdfString) PdfObject.resolve(item.getIgnoreCase("Title"));
		String title = null;
		if (titleObj != null) {
			title = titleObj.getString();
		}
		OutlineNode node = new OutlineNode(parent, title);

		// An action takes precedence over a direct Dest entry. When neither exists, destinations
		// stays null and getDestinations returns null.
		PdfDictionary anAction = (PdfDictionary) PdfObject.resolve(item.get("A"));
		
		PdfObject dest = PdfObject.resolve(item.get("Dest"));
		if (anAction != null) {
			node.destinations = new Vector();
			
			Destinations.addOutlineItems(catalog, anAction, node.destinations);
		} else if (dest != null) {
			node.destinations = new Vector();
			node.destinations.add(Destinations.resolveDestination(dest, catalog));
		}

		PdfDictionary child = (PdfDictionary) PdfObject.resolve(item.getIgnoreCase("First"));
		if (child != null) {
			node.leaf = false;
			
			while (child != null) {
				OutlineNode newChild = OutlineNode.buildNode(node, child, catalog);
				node.children.add(newChild);
				
				// Siblings are found by following Next from each child until it resolves to null,
				// while recursion builds each child's own subtree.
				child = (PdfDictionary) PdfObject.resolve(child.getIgnoreCase("Next"));
			}
		}

		return node;
	}

	public Vector getDestinations() {
		return destinations;
	}
	
	public int getChildCount() {
		return children.size();
	}

	/**
	 * Mirrors isLeaf: only nodes built with a First entry allow children.
	 */
	public boolean getAllowsChildren() {
		if (!leaf) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isLeaf() {
		return leaf;
	}
	
	public Enumeration children() {
		return children.elements();
	}
	
	public TreeNode getParent() {
		return parent;
	}
	
	public TreeNode getChildAt(int i) {
		return (TreeNode) children.get(i);
	}
	
	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	public String toString() {
		return title;
	}
}
