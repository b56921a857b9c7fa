package org.elteto.provider.web.context;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.elteto.application.ApplicationProperties;
import org.elteto.provider.AbstractHibernateQueryProvider;
import org.springframework.context.ApplicationContext;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * A listener sub-class that initiates any Hibernate connections when the
 * application is started.
 * 
 */
public class HQueryProviderContextListener implements ServletContextListener {

	/**
	 * Not used.
	 */
	public void contextDestroyed(ServletContextEvent sce) {
	}

	/**
	 * Initializes Hibernate connectivity.
	 */
	public void contextInitialized(ServletContextEvent sce) {
		// Runs once at startup so providers have a template before any report queries.
		initHibernateQueryProvider(sce.getServletContext());
	}

	/**
	 * Convenience method to setup a single-use HibernateQueryProvider.
	 * 
	 * @param servletContext
	 *            The ServletContext of the applcation.
	 */
	private void initHibernateQueryProvider(ServletContext servletContext) {
		try {
			// Throws if no Spring web context was registered, which lands in the catch below.
			ApplicationContext webAppContext = WebApplicationContextUtils
					.getRequiredWebApplicationContext(servletContext);
			// The bean name comes from the hibernate.template property; a missing property or a
			// bean of another type also ends in the catch.
			HibernateTemplate hibernateTemplate = (HibernateTemplate) webAppContext
					.getBean(ApplicationProperties.get("hibernate.template"));

			AbstractHibernateQueryProvider.setHibernateTemplate(hibernateTemplate);
		} catch (Exception e) {
			// Startup continues on failure; the template stays unset and the failure only shows
			// later when a query runs.
			System.out.println("There was a problem setting up "
					+ AbstractHibernateQueryProvider.class.getSimpleName()
					+ ": " + e.getMessage());
		}
	}

}
