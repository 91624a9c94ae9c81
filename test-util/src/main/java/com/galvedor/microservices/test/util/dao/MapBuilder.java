/*
 * Fluent builder for a string-keyed HashMap, started with one entry by create and extended by put.
 */
package com.galvedor.microservices.test.util.dao;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
	
	private MapBuilder(){}
	
	private Map<String, Object> map;
	
	/**
	 * This is the only entry point, since the constructor is private and leaves map null.
	 */
	public static MapBuilder create(String key, Object value){
		MapBuilder mapBuilder = new MapBuilder();
		mapBuilder.setMap(new HashMap<String, Object>());
		mapBuilder.getMap().put(key, value);
		return mapBuilder;
	}
	
	public Map<String, Object> build(){
		return this.getMap();
	}
	
	public MapBuilder put(String key, Object value){
		this.getMap().put(key, value);
		return this;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
	
}
