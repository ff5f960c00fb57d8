// Stand-in for the list-visibility-utils library (not served by the registries here): the type the app names.
package com.volokh.danylo.visibility_utils.scroll_utils;

public interface ItemsPositionGetter {
}
