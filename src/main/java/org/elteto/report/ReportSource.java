package org.elteto.report;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSource;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The JRDataSource implementation that iterates through the current
 * ReportDataSource object.
 * 
 */
public class ReportSource extends JRAbstractBeanDataSource {

    /**
     * The bean that is to be accessed for a field..
     */
    protected Object bean;

    /**
     * The index of the object to be queried by the report.
     */
    protected int index;

    /**
     * The underlying data source to be queried during the filling of the report.
     */
    private ReportDataSource dataSource;

    /**
     * @see net.sf.jasperreports.engine.data.JRAbstractBeanDataSource#JRAbstractBeanDataSource(boolean)
     */
    public ReportSource(ReportDataSource dataSource) {
        // Passing true makes the parent treat field descriptions as bean property paths.
        super(true);
        this.dataSource = dataSource;
        // Reading begins at index zero, the first object of the data source.
        index = 0;
    }

    /**
     * Moves the datasource to contain the first element in the query result.
     */
    public void moveFirst() throws JRException {
        index = 0;
        // Loads the first object at once, but index stays zero, so the next call to next() fetches
        // index zero again.
        bean = dataSource.getObject(index);
    }

    /**
     * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
     */
    public Object getFieldValue(JRField field) throws JRException {
        Object obj = null;

        try {
            String fieldName = field.getName();

            // Field names are bean property names, nested paths included, read from the object
            // last returned by next().
            obj = PropertyUtils.getProperty(bean, fieldName);
        } catch (Exception e) {
            throw new JRException(e);
        }

        return obj;
    }

    /**
     * @see net.sf.jasperreports.engine.JRDataSource#next()
     */
    public boolean next() throws JRException {
        // Advances past the object it reads; a null from the data source ends iteration, so a null
        // inside the data also stops the report there.
        bean = dataSource.getObject(index++);
        if (bean != null) {
            return true;
        } else {
            return false;
        }
    }

}
