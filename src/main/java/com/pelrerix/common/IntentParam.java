package com.pelrerix.common;

/**
 * Названия данных, передаваемых через аргументы Intent
 */
public abstract class IntentParam {

    /** Действие над связанной сущностью (ActionType), <code>Integer</code> */
    public static final String ACTION = "action";
    /** ИД связанной сущности, <code>String</code> */
    public static final String ID = "id";
    /** Партнер (контрагент)*/
	public static final String PARTNER = "acPartner";


    /**
     * The ACTION extra carries getValue() as an Integer: NEW is 0 and EDIT is 1.
     */
    public enum ActionType {
        NEW(0), EDIT(1);

		private int value;

        ActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
