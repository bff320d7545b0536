package com.yalantis.contextmenu.lib;

/**
 * Stand-in for the context-menu library's menu entry, which no registry here serves: the module
 * screens only name the type.
 */
public class MenuObject {
}
