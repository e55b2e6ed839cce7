/*
 * Empty base type that Group extends; it adds no state or behavior.
 */
package com.melrabex.chatroulette.structs;

public class GroupInstant {
}
