package org.elteto.provider;

import java.sql.SQLException;
import java.util.List;

import org.elteto.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * An abstract Hibernate implementation of the <code>QueryProvider</code>
 * interface.
 * 
 */
public abstract class AbstractHibernateQueryProvider implements QueryProvider {

	/**
	 * The HibernateTemplate used to query the database.  This is set to static,
	 * so that no matter how many times this class is instantiated, this one
	 * instance of the HibernateTemplate is shared.
	 */
	private static HibernateTemplate hibernateTemplate;

	/**
	 * Given a criteria object and the first and maximum number of results,
	 * this method returns a list of querified results. This method uses
	 * buildCriteria which should be implemented by the sub-class.
	 * 
	 * @param criteria
	 *            The intermediate criteria.
	 * @param firstResult
	 *            The index of the first result being requested.
	 * @param maxResults
	 *            The number of results to retrieve.
	 * @return a list of objects that match the requested results page.
	 */
	public List<?> getObjects(final Criteria criteria, final int firstResult,
			final int maxResults) {
		// Runs through the shared template, so a NullPointerException results if
		// setHibernateTemplate was never called or got null.
		List<?> results = hibernateTemplate.executeFind(new HibernateCallback() {
			public Object doInHibernate(Session session)
					throws HibernateException, SQLException {
				// The subclass builds the query against the session the template supplies for this
				// call.
				final org.hibernate.Criteria hibernateCriteria = buildCriteria(
						criteria, session);
				// The fetch size of 100 is fixed, whatever page size is asked for; firstResult and
				// maxResults decide which rows come back, for example 200 and 100 give rows 200 to
				// 299.
				return hibernateCriteria.setFetchSize(100).setFirstResult(
						firstResult).setMaxResults(maxResults).list();
			}
		});

		return results;
	}

	/**
	 * The <code>HibernteTemplate</code>that this class should use in order to
	 * communicate with the Hibernate Session. Only the first template set is
	 * kept.
	 * 
	 * @param template
	 *            The HibernateTemplate with which this class will communicate to
	 *            the DB.
	 */
	public static void setHibernateTemplate(HibernateTemplate template) {
		// First non-null template wins for every instance and subclass; later calls are ignored,
		// and a null passed first leaves the slot open.
		if (AbstractHibernateQueryProvider.hibernateTemplate == null) {
			AbstractHibernateQueryProvider.hibernateTemplate = template;
		}
	}

	/**
	 * A method that should take a non-hibernate specific criteria, convert it to
	 * a Hibernate specific criteria and return it.
	 * 
	 * @param criteria The intermediate criteria.
	 * @param session The Hibernate session on which the results will be queried.
	 */
	public abstract org.hibernate.Criteria buildCriteria(Criteria criteria,
			Session session);

}
