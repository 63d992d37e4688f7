/*
 * Shared string keys, prefixed with the package name, for a connection and its ID.
 */
package com.belrofen.sysmanrcclient;

public class VncConstants {
  public static final String CONNECTION = "com.belrofen.sysmanrcclient.CONNECTION";
  public static final String ID = "com.belrofen.sysmanrcclient.CONNECTION_ID";
}
