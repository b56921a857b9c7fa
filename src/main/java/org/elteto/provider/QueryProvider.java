package org.elteto.provider;

import java.util.List;

import org.elteto.Criteria;

/**
 * Objects that implement this interface allow communicating with a data
 * source.
 * 
 */
public interface QueryProvider {

	/**
	 * This method will return a list of objects of any type based on the given
	 * criteria, starting from the given first result to a maximum number
	 * of results.
	 * 
	 * @param criteria The intermediate criteria that will be used to generate the
	 * query.
	 * @param firstResult The index of the first result being requested.
	 * @param maxResults The maximum number of results to return in the query
	 * results.
	 * @return The list of query results.
	 */
	public List<?> getObjects(Criteria criteria, int firstResult,
			int maxResults);

}
