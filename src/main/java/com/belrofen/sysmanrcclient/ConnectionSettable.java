package com.belrofen.sysmanrcclient;

/**
 * Implemented by components that need to know the ConnectionBean of the connection.
 */
interface ConnectionSettable {
	/**
	 * Gives the component the bean of the connection it serves.
	 */
	void setConnection(ConnectionBean connection);
}
