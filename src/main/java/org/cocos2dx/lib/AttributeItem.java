package org.cocos2dx.lib;

/**
 * Plain field holder with package-private fields and no validation.
 */
class AttributeItem {
	eAttributeType nType;
	boolean bValid;
	int nlength;
	int nlocation;
	String strValue;
}
