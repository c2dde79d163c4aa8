/*
 * Sorts "#" after every other sort letter and otherwise by String.compareTo of the sort letters:
 * "B" comes before "Z", and "Z" comes before "#".
 */
package com.talverio.frontiermedic.module.group;

import com.talverio.frontiermedic.entities.group.LinkMan;

import java.util.Comparator;

/** Orders contacts by their section letter, "#" last. */
public class PinyinComparator implements Comparator<LinkMan> {
	@Override
	public int compare(LinkMan o1, LinkMan o2) {
		// Two "#" entries fall through to compareTo and compare as equal.
		if (o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
			return 1;
		} else if (!o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
