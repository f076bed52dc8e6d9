/*
 * A group entry with an id and a name; two items are equal when their ids are both null or equal
 * and their names are both null or equal.
 */
package com.pelreria.core4voip.activity;

final public class GroupItem {
	public String id;
	public String name;

	@Override
	public final boolean equals(Object obj) {
		boolean result = false;
		if (obj != null) {
			GroupItem other = ((GroupItem) obj);
			if (other.id == null) {
				if (this.id == null) {
					if (other.name == null) {
						if (this.name == null)
							result = true;
					} else if (other.name.equals(this.name))
						result = true;
				}
			} else if (other.id.equals(id)
					&& (this.name == null ? other.name == null : this.name.equals(other.name)))
				result = true;
		}
		return result;
	}
}
