package org.pridetra.db;

import java.io.Serializable;

/** Base of the entities that the app maps from the server's answers (see Table and Column). */
public abstract class DataEntity<T extends DataEntity<T>> implements Serializable {
	private static final long serialVersionUID = 1L;
}
