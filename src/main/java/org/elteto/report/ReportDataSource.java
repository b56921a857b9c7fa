package org.elteto.report;

import java.io.Serializable;

/**
 * Objects that will act as data sources to a Jasper report implement
 * this interface.
 * 
 */
public interface ReportDataSource extends Serializable {

	/**
	 * Gets an object from an underlying data source that may be queried by a
	 * Jasper report. This object may be a number of different types and may 
	 * incorporate objects from a number of different APIs. 
	 * 
	 * @param index The index of the object to retrieve.
	 * 
	 * @return The object located at the given index in the underlying data
	 * source.
	 */
	Object getObject(int index);

}
