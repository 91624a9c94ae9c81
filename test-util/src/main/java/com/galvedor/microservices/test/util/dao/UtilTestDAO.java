package com.galvedor.microservices.test.util.dao;

import jakarta.persistence.EntityManagerFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.Transactional;

/**
 * Test helper DAO. Every public operation below opens its own Session from the unwrapped
 * SessionFactory and closes it, so it never joins the caller's Spring transaction.
 */
@Repository("utilTestDAO")
@EnableTransactionManagement
@Transactional
public class UtilTestDAO {

	private final Logger LOG = LogManager.getLogger(UtilTestDAO.class);
	
	private static final int SEARCH 		= 0;
	private static final int SEARCH_PARAMS 	= 1;
	private static final int UPDATE_DELETE 	= 2;

	private final SessionFactory sessionFactory;

	@Autowired
	public UtilTestDAO(EntityManagerFactory entityManagerFactory) {
		this.sessionFactory = entityManagerFactory.unwrap(SessionFactory.class);
	}
	
	/**
     * Rollback the transaction
     *
     * @param transaction the transaction
     */
    private void rollbackTransaction(Transaction transaction) {
        if (transaction != null) {
        	transaction.rollback();
        }
    }
	
	/**
     * Close the Session.
     *
     * @param session
     */
    public void closeSession(final Session session) {
        if (session != null)
            session.close();
    }
    
    /**
     * Open a new Session.
     *
     * @return the session
     */
    public Session openSession() {
        return this.sessionFactory.openSession();
    }

	/**
	 * Execute database queries and encode their response(s) in a Map
	 * 
	 * Response(s) are stored with the key of the selected option
	 * 
	 * @param hql    the hql statement
	 * @param option select between the available choices
	 * @param params the array of substitution parameters
	 * @return a Map of response(s)
	 */
	private Map<Integer, Object> execute(String hql, int option, String... params) {

		Session session = sessionFactory.openSession();
		Transaction transaction = null;
		Map<Integer, Object> mapResult = new HashMap<>();

		try {

			Query query = session.createQuery(hql);

			switch (option) {

			case SEARCH:
				this.search(query.list(), mapResult);
				break;
			case SEARCH_PARAMS:
				this.searchParams(query, mapResult, params);
				break;
			case UPDATE_DELETE:
				transaction = session.beginTransaction();
				this.updateDelete(query, mapResult);
				transaction.commit();
				break;
			default:
				// This is thrown inside the try, so the catch below wraps it as well.
				throw new RuntimeException("Please select an Operation");
			}

		} catch (Exception ex) {
			if (transaction != null)
				try {
					transaction.rollback();
				} catch (IllegalStateException e1) {
					throw new RuntimeException("Unrecoverable Exception",e1);
				}
			throw new RuntimeException("unrecoverable Exception", ex);
		} finally {
			if (session != null)
				session.close();
		}

		return mapResult;
	}

	/**
	 * Process the result of a find operation
	 * 
	 * @param result  the result of the find query
	 * @param mapResult   the map
	 */
	private <T> void search(List<T> result, Map<Integer, Object> mapResult) {
		mapResult.put(SEARCH, result);
	}

	/**
	 * Process the result of a find operation that uses parameters in
	 * the query
	 *
	 * @param query     the query
	 * @param mapResult the map
	 * @param params    the params that substitute the inquiry variables
	 */
	@SuppressWarnings("unchecked")
	private void searchParams(Query query, Map<Integer, Object> mapResult, String... params) {
		for (int index = 0; index < params.length; index++) {
			query.setParameter(index + 1, params[index]);
		}

		mapResult.put(SEARCH_PARAMS, query.list());
	}

	/**
	 * Process the result of a delete operation
	 * 
	 * @param query     the query
	 * @param mapResult the map
	 */
	private void updateDelete(Query query, Map<Integer, Object> mapResult) {
		int executionSize = query.executeUpdate();
		mapResult.put(UPDATE_DELETE, executionSize);
	}
	
	/**
	 * Find a list of values using the given hql
	 * 
	 * @param hql the hql
	 * @return the list of objects
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> find(String hql) {
		return (List<T>) execute(hql, SEARCH).get(SEARCH);
	}

	/**
	 * Find a list of values using the given hql
	 * 
	 * @param hql    The hql
	 * @param params Inquired parameters
	 * 
	 * @return the list of objects
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> find(String hql, String... params) {
		return (List<T>) execute(hql, SEARCH_PARAMS, params).get(SEARCH_PARAMS);
	}
    
    /**
	 * Delete element(s) from the database using the given hql
	 * 
	 * @param hql the hql
	 */
	public void delete(String hql, String... param) {
		execute(String.format(hql, (Object[]) param), UPDATE_DELETE);
	}
	
	/**
	 * A Collection value is bound as a list for IN (:key) clauses, and any other value is bound as
	 * a single parameter. A null or empty map leaves the query unbound.
	 */
	private void prepareNamedQuery(Map<String, Object> parameters, Query query) {
		if (parameters != null && parameters.size() > 0) {
			Set<String> keySet = parameters.keySet();
			
			for (String key : keySet) {
				Object param = parameters.get(key);
				
				if (param instanceof Collection<?>) {
					query.setParameterList(key, (Collection<?>) param);
				}else {
					query.setParameter(key, param);
				}
			}
		}
	}
	
	/**
	 * Execute an HQL query
	 *
	 * @param hql the hql
	 */
	public void executeHQL(String hql) {
		Session session = null;
		Transaction transaction = null;
		try {
			session = openSession();
			transaction = session.beginTransaction();
			@SuppressWarnings("deprecation")
			Query query = session.createQuery(hql);
			query.executeUpdate();
			transaction.commit();
		} catch (Exception e) {
			rollbackTransaction(transaction);
			throw new RuntimeException("unrecoverable Exception", e);
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Execute a native SQL query
	 *
	 * @param sql the sql
	 */
	public void executeSQL(String sql) {
		Session session = null;
		Transaction transaction = null;
		try {
			session = openSession();
			transaction = session.beginTransaction();
			@SuppressWarnings("deprecation")
			Query query = session.createNativeQuery(sql);
			query.executeUpdate();
			transaction.commit();
		} catch (Exception e) {
			rollbackTransaction(transaction);
			throw new RuntimeException("unrecoverable Exception", e);
		} finally {
			closeSession(session);
		}
	}

    
    /**
     * Updates entities using a named parameter query
     * 
     * @param hql the hql
     * @param parameters The name of the named parameter and its value respectively
     */
    public void executeUpdateNamedParameter(String hql, Map<String, Object> parameters) {
		Session session = null;
        Transaction transaction = null;
        try {
            session = openSession();
            transaction = session.beginTransaction();
            @SuppressWarnings("deprecation")
			Query query = session.createQuery(hql);
            prepareNamedQuery(parameters, query);
            query.executeUpdate();
            transaction.commit();
        } catch (Exception e) {
        	rollbackTransaction(transaction);
            throw new RuntimeException("unrecoverable Exception", e);
        } finally {
            closeSession(session);
        }
    }

	
	/**
	 * Retrieve entities using a named parameter query
	 *  
	 * @param hql The named query
	 * @param parameters The name of the named parameter and its value respectively
	 * @return A list of objects that fit the query
	 */
    @SuppressWarnings("unchecked")
	public <T> List<T> retrieveNamedParameter(String hql, Map<String, Object> parameters) {
        Session session = null;
        try {
            session = openSession();
            Query query = session.createQuery(hql);
            prepareNamedQuery(parameters, query);
            // The list is read fully before the finally block closes the session. Lazy
            // associations on the returned entities are then detached.
            return query.list();
        } catch (Exception e) {
        	e.printStackTrace();
            throw new RuntimeException("unrecoverable Exception", e);
        } finally {
            closeSession(session);
        }
    }
	
	/**
	 * Insert an Entity in the database
	 * 
	 * @param entity The entity
	 */
	public <T> void loadTestData(T entity) {
		Session session = null;
		Transaction transaction = null;
		try {
			session = openSession();
			transaction = session.beginTransaction();
			session.save(entity);
			transaction.commit();
		} catch (Exception e) {
			rollbackTransaction(transaction);
			LOG.error(e.getMessage(), e);
			throw new RuntimeException("unrecoverable Exception", e);
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Insert a Collection of values into the database
	 * 
	 * @param entity The collection of objects
	 */
	public <T> void loadTestData(Collection<T> entity) {
		for (T value : entity)
            loadTestData(value);
	}
	
	/**
	 * Insert values into the database
	 * 
	 * @param entity The array of objects
	 */
	public <T> void loadTestData(T... entity) {
		for (T value : entity)
            loadTestData(value);
	}
	
	/**
	 * Update an Entity in the database
	 * 
	 * @param entity The entity
	 */
	public <T> void updateTestData(T entity) {
		Session session = null;
		Transaction transaction = null;
		try {
			session = openSession();
			transaction = session.beginTransaction();
			session.update(entity);
			transaction.commit();
		} catch (Exception e) {
			rollbackTransaction(transaction);
			throw new RuntimeException("unrecoverable Exception", e);
		} finally {
			closeSession(session);
		}
	}
	

	/**
	 * Update an Entity in the database ignoring any intercepting operations 
	 * 
	 * @param entity The entity
	 */
	public <T> void updateTestDataBypassInterceptor(T entity) {
		Session session = null;
		Transaction transaction = null;
		try {
			session = sessionFactory.withOptions().noInterceptor().openSession();
			transaction = session.beginTransaction();
			session.update(entity);
			transaction.commit();
		} catch (Exception e) {
			rollbackTransaction(transaction);
			throw new RuntimeException("unrecoverable Exception", e);
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Update a List of Entities in the database ignoring any intercepting operations 
	 * 
	 * @param entityList The List of entities
	 */
	public <T> void updateTestDataBypassInterceptor(List<T> entityList) {
		for(T value : entityList) {
			updateTestDataBypassInterceptor(value);
		}
	}
	
	/**
	 * Update a collection of values in the database
	 * 
	 * @param entity The list of entities
	 */
	public <T> void updateTestData(Collection<T> entity) {
		for (T value : entity)
            updateTestData(value);
	}
	
	/**
	 * Update an array of values in the database
	 * 
	 * @param entity The list of entities
	 */
	public <T> void updateTestData(T... entity) {
		for (T value : entity)
            updateTestData(value);
	}
	
	/**
	 * Executes an action in a session without interceptor and without transaction
	 * 
	 * @param executable action to perform
	 */
	public void executeInNonTransactionalSession(ExecuteInSession executable) {
        Session session = null;
        try {
        	session = sessionFactory.withOptions().noInterceptor().openSession();
			executable.execute(session);
		} finally {
			closeSession(session);
		}
	}
	
	
}
