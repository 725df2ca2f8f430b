/*
 * Plain data holder for one attribute's type, validity flag, location, length and string value.
 */
package org.cocos2dx.lib;

class AttributeItem {
	eAttributeType nType;
	boolean bValid;
	int nlength;
	int nlocation;
	String strValue;
}
