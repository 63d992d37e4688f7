/*
 * One meta key entry, sorted by name; the constructor used sets its kind: mouse buttons, a key sym
 * with a key event, or a key sym alone with both flags false.
 */
package com.belrofen.sysmanrcclient;

class MetaKeyBase implements Comparable<MetaKeyBase> {
	boolean isMouse;

	boolean isKeyEvent;

	int mouseButtons;

	int keySym;

	int keyEvent;

	String name;

	MetaKeyBase(int mouseButtons, String name) {
		this.mouseButtons = mouseButtons;
		this.name = name;
		isMouse = true;
		isKeyEvent = false;
	}

	MetaKeyBase(String name, int keySym, int keyEvent) {
		this.name = name;
		this.keySym = keySym;
		this.keyEvent = keyEvent;
		isMouse = false;
		isKeyEvent = true;
	}

	MetaKeyBase(String name, int keySym) {
		this.name = name;
		this.keySym = keySym;
		isMouse = false;
		isKeyEvent = false;
	}

	@Override
	public int compareTo(MetaKeyBase other) {
		return name.compareTo(other.name);
	}
}
