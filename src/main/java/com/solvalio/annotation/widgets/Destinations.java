/*
 * Turns outline items and link destinations of a PDF document into Action objects. addOutlineItems
 * follows each item's Next entry and hands every item to resolveAction, which picks an action by
 * the item's S name. A GoTo destination goes through resolveDestination, which reads an explicit
 * destination array directly, or looks up a name in the catalog's Dests dictionary or, when that
 * is absent, in the Names/Dests name tree. findPageIndex then turns the page reference into a
 * zero-based page index by counting leaf pages depth-first through the Pages tree.
 */
package com.solvalio.annotation.widgets;

import com.solvalio.render.actions.Action;
import com.solvalio.render.actions.GoToAction;
import com.solvalio.render.actions.GoToRemoteAction;
import com.solvalio.render.actions.LaunchAction;
import com.solvalio.render.actions.NullAction;
import com.solvalio.render.actions.UriAction;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.NameTree;
import com.solvalio.pdf.parser.NumberUtil;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Vector;

public class Destinations {
	
	public static final String destKey = "D";
	public static final String fileKey = "F"; 

	
	/**
	 * Walks an outline chain and appends one resolved action per item, in chain order, to actions.
	 */
	public static void addOutlineItems(PdfDictionary root, PdfDictionary item, Vector actions) throws PDFException{
		addOutlineItems(root, item, actions, Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>()));
	}

	private static void addOutlineItems(PdfDictionary root, PdfDictionary item, Vector actions, Set<PdfDictionary> visited) throws PDFException {
		// visited.add returns false for an item already seen, which ends the walk instead of
		// looping forever on a cyclic chain.
		while(item != null && visited.add(item)) {
			actions.add(resolveAction(root, item));
			PdfObject next = item.get("Next");
			// Clearing item first means a Next entry that is missing, or is neither a dictionary
			// nor an array, ends the loop.
			item = null;
			if(next != null) {
				if(next instanceof PdfDictionary)
					item = (PdfDictionary)next;
				else if(next instanceof PdfArray) {
					// Each array entry is walked as a chain of its own, in array order, and the
					// loop ends after the array because item stays null.
					PdfArray entries = (PdfArray)next;
					for(int i = 0; i < entries.size(); ++i) {
						addOutlineItems(root, (PdfDictionary)PdfObject.resolve(entries.get(i)), actions, visited);
					}
				}
			}
		}
	}

	/**
	 * A destination array yields a page index from its first element. A string or name is looked
	 * up, and the value found is either an array or a dictionary holding the array under D. Any
	 * other destination type throws.
	 */
	public static Action resolveDestination(PdfObject destination, PdfDictionary root) throws PDFException {
		String destinationName;
		PdfArray destinationInfo = null;
		PdfDictionary destinationDict;
		if(destination instanceof PdfArray) {
			destinationInfo = (PdfArray)destination;
			return new GoToAction(findPageIndex(root, destinationInfo.get(0)));
		} else if(destination instanceof PdfString || destination instanceof PdfName) {			
			if(destination instanceof PdfString)
				destinationName = new String(((PdfString)destination).getChars());
			else
				destinationName = ((PdfName)destination).getName();
			
			// The Dests dictionary takes priority, and the Names tree is consulted only when it is
			// absent. A name missing from the tree yields a NullAction, while a value in Dests
			// that is neither an array nor a dictionary throws.
			PdfDictionary dests = (PdfDictionary)PdfObject.resolve(root.get("Dests"));
			if(dests == null) {
				PdfDictionary names = (PdfDictionary)PdfObject.resolve(root.get("Names"));
				if(names != null) {
					PdfDictionary destsInNames = (PdfDictionary)PdfObject.resolve(names.get("Dests"));
					PdfObject destinationObj = NameTree.lookup(destsInNames, destinationName);
					if(destinationObj != null && !(destinationObj instanceof PdfNull)) {
						if(destinationObj instanceof PdfArray) {
							destinationInfo = (PdfArray)destinationObj;
							return new GoToAction(findPageIndex(root, destinationInfo.get(0)));
						} else if(destinationObj instanceof PdfDictionary) {
							destinationDict = (PdfDictionary)destinationObj;
							destinationInfo = (PdfArray)destinationDict.get(Destinations.destValueKey);
							return new GoToAction(findPageIndex(root, destinationInfo.get(0)));
						} else
							throw new PDFException("Invalid destination info: " + destinationName);
					} else { // no matching destination in the name tree
						return new NullAction();
					}
				} else
					throw new PDFException("Invalid destination: " + destinationName);
			} else {
				PdfObject destinationObj = PdfObject.resolve(dests.get(destinationName));
				if(destinationObj instanceof PdfArray) {
					destinationInfo = (PdfArray)destinationObj;
					return new GoToAction(findPageIndex(root, destinationInfo.get(0)));
				} else if(destinationObj instanceof PdfDictionary) {
					destinationDict = (PdfDictionary)destinationObj;
					destinationInfo = (PdfArray)destinationDict.get(Destinations.destValueKey);
					return new GoToAction(findPageIndex(root, destinationInfo.get(0)));
				} else
					throw new PDFException("Invalid destination info: " + destinationName);
			}
		} else
			throw new PDFException("Invalid destination.");
	}
	
	/**
	 * The key under which a destination dictionary stores its explicit destination array.
	 */
	private static final String destValueKey = "D";

	/**
	 * GoTo defers to resolveDestination. GoToR builds a remote jump only when D is an array,
	 * otherwise a NullAction. URI wraps the string. Launch reads F case-insensitively. Any other S
	 * name throws.
	 */
	private static Action resolveAction(PdfDictionary root, PdfDictionary item) throws PDFException {
		PdfName type = (PdfName)item.get("S");
		if(type.isName("GoTo")) {
			PdfObject destination = item.get("D");
			return resolveDestination(destination, root);
		} else if(type.isName("GoToR")) {
			Action result;
			PdfObject destination = item.get("D");
			if(destination instanceof PdfArray) {
				PdfArray destinationArray = (PdfArray)destination;
				// For a remote jump the first element is converted directly to a number, unlike
				// local jumps, where it is resolved to a page dictionary.
				int pageIndex = NumberUtil.toInt(destinationArray.get(0));
				PdfObject fileSpec = item.get("F");
				fileSpec = PdfObject.resolve(fileSpec);
				String relatedFile = getFileName(fileSpec);
				result = new GoToRemoteAction(relatedFile, pageIndex);
			} else result = new NullAction();
			return result;
		} else if(type.isName("URI")) {
			return new UriAction(((PdfString)item.get("URI")).getString());
		} else if(type.isName("Launch")) {
			PdfObject fileSpec = item.getIgnoreCase("F");
			fileSpec = PdfObject.resolve(fileSpec);
			String relatedFile = getFileName(fileSpec);
			return new LaunchAction(relatedFile);
		} else
			throw new PDFException("Unsupported action: " + type);
	}
	
	private static final String destsKey = "Dests";

	
	/**
	 * A mutable holder, so that every level of the recursive search advances one shared count.
	 */
	private static class PageCounter {
		public int count;
	}

	/**
	 * A PdfNull page gives -1. Example: Kids [A, N] with N's Kids [B, C] and target C: A counts 1,
	 * N is entered, B counts 2, C matches, and the result is 2.
	 */
	public static int findPageIndex(PdfDictionary root, PdfObject pageObj) throws PDFException {
		if(pageObj instanceof PdfNull)
			return -1;
		PdfDictionary destPage = (PdfDictionary)PdfObject.resolve(pageObj);
		PdfDictionary pages = (PdfDictionary)PdfObject.resolve(root.getIgnoreCase("Pages"));
		PdfArray kids = (PdfArray)pages.getIgnoreCase("Kids");
		
		PageCounter counter = new PageCounter();
		searchPageIndex(kids, destPage, counter);
		
		return counter.count;
	}

	private static boolean searchPageIndex(PdfArray kids, PdfDictionary destPage, PageCounter counter) throws PDFException {
		return searchPageIndex(kids, destPage, counter, Collections.newSetFromMap(new IdentityHashMap<PdfDictionary, Boolean>()));
	}

	private static boolean searchPageIndex(PdfArray kids, PdfDictionary destPage, PageCounter counter, Set<PdfDictionary> visited) throws PDFException {
		
		
		for (int i = 0; i < kids.size(); i++) {
			PdfDictionary kid = (PdfDictionary)PdfObject.resolve(kids.get(i));
			
			PdfArray kids2 = (PdfArray)kid.getIgnoreCase("Kids");
			if(kids2 == null) {
				// Pages are compared by object identity, not by content.
				if(kid == destPage) {
					return true;
				} else {
					counter.count++;
				}
				
			} else { // deeper
				// Only intermediate nodes are tracked, so a node reached again is skipped, along
				// with every leaf below it.
				if (!visited.add(kid)) {
					continue;
				}
				boolean found = searchPageIndex(kids2, destPage, counter, visited);
				if (found) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * A string file spec is used as is, and a dictionary supplies its F entry as a string. Any
	 * other type, or null, gives null.
	 */
	private static String getFileName(PdfObject fileSpecObj) {
		String relatedFile = null;
		if(fileSpecObj instanceof PdfString) {
			relatedFile = ((PdfString)fileSpecObj).getString();
		} else if(fileSpecObj instanceof PdfDictionary) {
			fileSpecObj = ((PdfDictionary)fileSpecObj).get("F");
			relatedFile = ((PdfString)fileSpecObj).getString();
		}
		return relatedFile;
	}
	

}
