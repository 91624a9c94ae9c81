/*
 * Generic base repository holding an injected JPA EntityManager. Subclasses reach it and its
 * underlying Hibernate Session through protected accessors.
 */
package com.galvedor.microservices.core.repository;

import jakarta.persistence.EntityManager;

import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(value = "baseRepository")
public class BaseRepository<T> {
	
	private EntityManager entityManager;
	
	protected EntityManager getEntityManager() {
        return entityManager;
    }
	
	@Autowired
	public void setEntityManager(EntityManager entityManager) {
	    this.entityManager = entityManager;
	}

    /**
     * unwrap exposes the Hibernate Session behind the JPA EntityManager and throws if the
     * persistence provider cannot supply one.
     */
    protected Session getCurrentSession() {
    	return getEntityManager().unwrap(Session.class);
    }
}
