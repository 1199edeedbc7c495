/*
 * Maps an integer sex flag to a constant and its display label: 1 is man, 0 is woman, and -1 is
 * none, whose label is empty.
 */
package com.privavo.doctor.ui.models;

public enum Sex {
	
	none {
		@Override
		public int getFlag() {
			return -1;
		}

		@Override
		public String getString() {
			return "";
		}
	},
	man {
		@Override
		public int getFlag() {
			return 1;
		}

		@Override
		public String getString() {
			return "男";
		}
	},
	woman {
		@Override
		public int getFlag() {
			return 0;
		}

		@Override
		public String getString() {
			return "女";
		}
	};

	public abstract int getFlag();
	public abstract String getString();
	
	/**
	 * A flag with no match, such as 5, falls back to none.
	 */
	public static Sex getSexByFlag(int flag){
		Sex result = none;
		for(Sex gender : Sex.values()){
			if(gender.getFlag() == flag){
				result = gender;
				break;
			}
		}
		return result;
	}
}
