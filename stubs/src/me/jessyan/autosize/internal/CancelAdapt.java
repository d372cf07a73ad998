/*
 * Stand-in for AndroidAutoSize's marker interface (me.jessyan:autosize, not served): an activity
 * that implements it keeps the system density.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
