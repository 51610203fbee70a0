/*
 * Key names for the arguments of asynchronous SQL requests, with ParamType naming the form the
 * parameters come in: hash map, array or record.
 */
package com.pelrerix.common;

public class SqlConst {
	/**
	 * Константы для типов вызываемых sql'ками ассинхронных запросов
	 */

	public static class ParamConst {
		public static String paramType = "paramtype";
		public static String sqlType = "sqltype";
		public static String arrayParam = "arrayparam";
		public static String dbrecord = "dbrecord";

		public static class ParamType {
			public static String type_hashMap = "hashmap";
			public static String type_array = "arrya";
			public static String type_record = "record";

		}
	}
}
