package com.solvalio.document2;

import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps optional content group dictionaries to Layer objects. The list keeps the order in which
 * layers were added.
 */
public class LayerRegistry {
	
	private Hashtable layerMap = new Hashtable();
	private Vector layerList = new Vector();
	
	public Vector readLayers(PdfDictionary catalog) throws PDFException {
		
		// Only the default configuration D is read, and layers come only from its Order array.
		// Without OCProperties, D or Order, the list is returned unchanged.
		PdfDictionary oc = (PdfDictionary) PdfObject.resolve(catalog.get("OCProperties"));

		if (oc != null) {
			
			PdfDictionary defCfg = (PdfDictionary) PdfObject.resolve(oc.get("D"));
			
			if (defCfg != null) {
				PdfName baseState = (PdfName) PdfObject.resolve(defCfg.get("BaseState"));
				
				int state = Layer.STATE_ON;
				if (baseState != null && baseState.isName("OFF"))
					state = Layer.STATE_OFF;
	
				// Membership is tested on resolved objects, the same kind that the Order entries
				// resolve to below.
				HashSet onSet = new HashSet();
				PdfArray onArr = (PdfArray) PdfObject.resolve(defCfg.get("ON"));
				if (onArr != null) {
					for (int i = 0; i < onArr.size(); i++) {
						PdfObject group = PdfObject.resolve(onArr.get(i));
						onSet.add(group);
					}
				}
				
				HashSet offSet = new HashSet();
				PdfArray offArr = (PdfArray) PdfObject.resolve(defCfg.get("OFF"));
				if (offArr != null) {
					for (int i = 0; i < offArr.size(); i++) {
						PdfObject group = PdfObject.resolve(offArr.get(i));
						offSet.add(group);
					}
				}
				
				PdfArray orderArr = (PdfArray) PdfObject.resolve(defCfg.get("Order"));
				if (orderArr != null) {
					// A nested array lists the groups under the entry before it and is read in its
					// place; a string labels such a list and is skipped.
					Vector order = new Vector((Vector) orderArr.getValue());
					for (int i = 0; i < order.size(); i++) {
						PdfObject entry = PdfObject.resolve((PdfObject) order.get(i));
						if (entry instanceof PdfArray)
							order.addAll(i + 1, (Vector) entry.getValue());
						if (!(entry instanceof PdfDictionary))
							continue;
						PdfDictionary layerDict = (PdfDictionary) entry;
						PdfString name = (PdfString) layerDict.get("Name");
						
						// ON is checked before OFF, so a group listed in both is visible.
						// Otherwise the base state applies, e.g. BaseState OFF makes an unlisted
						// group STATE_OFF.
						int layerState = state;					
						if(onSet.contains(layerDict))
							layerState = Layer.STATE_ON;
						else if(offSet.contains(layerDict))
							layerState = Layer.STATE_OFF;					
				
						Layer l = new Layer(name.getString(), layerState);	
						layerList.add(l);
						// Each call appends, so reading twice into one registry lists every layer
						// twice.
						layerMap.put(layerDict, l);
					}
				}
			}			
		}
				
		return layerList;
	}

	/**
	 * Lookup the layer associated with an optional content object.
	 * @param ref
	 * @return Layer, or null if not found.
	 */
	public Layer getLayerFor(PdfDictionary ref) {
		return (Layer) layerMap.get(ref);
	}

	/**
	 * Register a layer object in the layer map.
	 * @param ref
	 * @param layer
	 */
	public void putLayer(PdfDictionary ref, Layer layer) {
		// Appends even if ref is already mapped, so the list can hold more entries than the map.
		layerMap.put(ref, layer);
		layerList.add(layer);
	}

	/**
	 * Returns the number of layers in this registry.
	 * @return count
	 */
	public int getLayerCount() {
		return layerList.size();
	}
	
	/**
	 * Return a layer by index.
	 * @param index
	 * @return layer
	 */
	public Layer getLayer(int index) {
		return (Layer) layerList.get(index);
	}

}
