/*
 * States of a small view: hidden, shown, or being dragged.
 */
package com.welvivel.fishfinder.tsbk.enums;

public enum ESmallViewType {
	hide,
	show,
	drag
}
