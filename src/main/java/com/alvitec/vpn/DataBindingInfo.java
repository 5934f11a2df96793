/*
 * Declares an empty public class with no fields or methods.
 */
package com.alvitec.vpn;

public class DataBindingInfo {
}
