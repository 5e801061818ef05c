/*
 * Stand-in for the host platform's metadata of an entity or a field: its name.
 */
package kd.bos.dataentity.metadata;

public interface Named {
	String getName();
}
