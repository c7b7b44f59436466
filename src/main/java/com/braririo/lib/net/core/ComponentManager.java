/*
 * Empty generic base for managers of one ServiceComponent subtype.
 */
package com.braririo.lib.net.core;

public abstract class ComponentManager<T extends ServiceComponent> {
}
