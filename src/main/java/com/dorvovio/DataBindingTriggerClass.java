/*
 * Empty class, annotated to suppress all warnings, that declares no members.
 */
package com.dorvovio;

@SuppressWarnings("ALL")
public class DataBindingTriggerClass {

}
