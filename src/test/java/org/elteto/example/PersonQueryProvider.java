/*
 * Builds the Hibernate Criteria query behind the inherited getObjects: every Person ordered by
 * ascending name, optionally filtered by a name prefix. The org.elteto Criteria passed in must be
 * a PersonCriteria, or the cast fails.
 */
package org.elteto.example;

import org.apache.commons.lang.StringUtils;
import org.elteto.provider.AbstractHibernateQueryProvider;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Lists the people by name, narrowed to the criteria's name prefix when it has one.
 */
public class PersonQueryProvider extends AbstractHibernateQueryProvider {

	public Criteria buildCriteria(org.elteto.Criteria criteria, Session session) {
		Criteria hibernateCriteria = session.createCriteria(Person.class).addOrder(Order.asc("name"));
		String namePrefix = ((PersonCriteria) criteria).getNamePrefix();
		// A null, empty or whitespace-only prefix adds no restriction, so all people are listed;
		// MatchMode.START makes a prefix such as Al match names like Al%.
		if (StringUtils.isNotBlank(namePrefix)) {
			hibernateCriteria.add(Restrictions.like("name", namePrefix, MatchMode.START));
		}
		return hibernateCriteria;
	}
}
