/*
 * Empty user type with no fields or behaviour.
 */
package com.elneno.yqapp.bean;

public class User {
}
