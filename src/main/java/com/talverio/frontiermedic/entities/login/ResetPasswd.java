/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.talverio.frontiermedic.entities.login;

public class ResetPasswd {
}
