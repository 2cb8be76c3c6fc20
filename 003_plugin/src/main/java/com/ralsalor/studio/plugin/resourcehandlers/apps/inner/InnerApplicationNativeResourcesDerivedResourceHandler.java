/*
 * Empty class: it declares no fields or methods, only the implicit constructor.
 */
package com.ralsalor.studio.plugin.resourcehandlers.apps.inner;

public class InnerApplicationNativeResourcesDerivedResourceHandler {
}
