/*
 * Serializable bean for one grid cell, made only of getters and setters.
 */
package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * One cell of the service grid: either a service or a directory entry, by type, under a type name.
 */
public class SvcsEntity implements Serializable {
	/**
	 * Declared explicitly so Java serialization does not derive the id from the class shape, which
	 * would shift with any member change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The setters do not tie type to which of serviceEntity or numberEntity is filled; both may be
	 * set or both null.
	 */
	private int type;
	private String typeName;
	private ServiceEntity serviceEntity;
	private NumberEntity numberEntity;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public ServiceEntity getServiceEntity() {
		return serviceEntity;
	}

	public void setServiceEntity(ServiceEntity serviceEntity) {
		this.serviceEntity = serviceEntity;
	}

	public NumberEntity getNumberEntity() {
		return numberEntity;
	}

	public void setNumberEntity(NumberEntity numberEntity) {
		this.numberEntity = numberEntity;
	}
}
