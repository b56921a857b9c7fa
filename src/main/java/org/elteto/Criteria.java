package org.elteto;

/**
 * This interface is intended as a marker interface to allow different types of
 * ORM/data-access frameworks to use their own defined Criteria object (whether
 * it be a Hibernate Criteria, AbstractDAO Criteria or the like). The
 * implementing class of this interface will know how to interpret the objects
 * implementing this interface.
 * 
 * There are no methods defined by this interface as such.
 */
public interface Criteria {

}
