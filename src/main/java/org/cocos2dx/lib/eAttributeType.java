/*
 * Declares an enum with no constants, so it has no values.
 */
package org.cocos2dx.lib;

enum eAttributeType {
}
