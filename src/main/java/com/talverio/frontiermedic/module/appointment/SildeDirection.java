/*
 * Swipe direction the calendar fragment records between page changes, with NO_SILDE as the idle
 * state.
 */
package com.talverio.frontiermedic.module.appointment;

/** 往左滑还是往右滑，默认是不动 */
enum SildeDirection {
	RIGHT, 
	LEFT, 
	NO_SILDE
}
