/*
 * Callback that receives an open Hibernate session to run work against.
 */
package com.galvedor.microservices.test.util.dao;

import org.hibernate.Session;

public interface ExecuteInSession {
	
	public void execute(Session session);
	
}
