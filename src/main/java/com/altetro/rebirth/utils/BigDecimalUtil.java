/*
 * Does decimal add, subtract, multiply and divide by turning each operand into a BigDecimal built
 * from its string form, then returns the result as a Float. The Float and Integer overloads turn
 * their arguments into strings and hand off to the String versions, so all the arithmetic is in
 * one place. The Float result means any precision BigDecimal kept is rounded away at the end.
 */
package com.altetro.rebirth.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {

	/**
	 * 提供精确的加法运算。
	 * 
	 * @param v1
	 *            被加数
	 * @param v2
	 *            加数
	 * @return 两个参数的和
	 */

	public static Float add(String v1, String v2) {
		BigDecimal b1 = toBigDecimal(v1);
		BigDecimal b2 = toBigDecimal(v2);

		// floatValue() rounds the exact sum to the nearest float, so results like 0.3 come back as
		// the float nearest 0.3.
		return b1.add(b2).floatValue();
	}

	public static Float add(Float v1, Float v2) {

		// Float.toString gives the shortest decimal that names the float, for example 0.1f gives
		// "0.1", so the BigDecimal is 0.1 and not the float's full binary expansion. A null
		// argument throws NullPointerException.
		return add(v1.toString(), v2.toString());

	}

	/**
	 * 提供精确的减法运算。
	 * 
	 * @param v1
	 *            被减数
	 * @param v2
	 *            减数
	 * @return 两个参数的差
	 */

	public static Float subtract(String v1, String v2) {
		BigDecimal b1 = toBigDecimal(v1);
		BigDecimal b2 = toBigDecimal(v2);
		return b1.subtract(b2).floatValue();
	}

	public static Float subtract(Float v1, Float v2) {

		return subtract(v1.toString(), v2.toString());
	}

	/**
	 * 提供精确的乘法运算。
	 * 
	 * @param v1
	 *            被乘数
	 * @param v2
	 *            乘数
	 * @return 两个参数的积
	 */

	public static Float multiply(String v1, String v2) {
		BigDecimal b1 = toBigDecimal(v1);
		BigDecimal b2 = toBigDecimal(v2);
		return b1.multiply(b2).floatValue();
	}

	public static Float multiply(Float v1, Float v2) {

		return multiply(v1.toString(), v2.toString());
	}

	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指 定精度，以后的数字按mode指定的方式舍入。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位。
	 * @param mode
	 *            舍入模式
	 * @return 两个参数的商
	 */

	public static Float divide(String v1, String v2, Integer scale, Integer mode) {
		BigDecimal b1 = toBigDecimal(v1);
		BigDecimal b2 = toBigDecimal(v2);

		// scale is the number of digits after the decimal point and mode is a BigDecimal.ROUND_*
		// constant. A zero divisor throws ArithmeticException.
		return b1.divide(b2, scale, mode).floatValue();
	}

	public static Float divide(Float v1, Float v2, Integer scale, Integer mode) {

		return divide(v1.toString(), v2.toString(), scale, mode);
	}
	public static Float divide(Integer v1, Integer v2, Integer scale, Integer mode) {
		// Unlike the other overloads, a null or zero divisor gives 0 instead of an exception. v1
		// must not be null.
		if(v2 == null) return Float.valueOf(0);
		if(v2 == 0) return Float.valueOf(0);
		return divide(v1.toString(), v2.toString(), scale, mode);
	}

	public static BigDecimal toBigDecimal(String s) {
		// Throws NumberFormatException for text that is not a decimal number, and
		// NullPointerException for null.
		return new BigDecimal(s);
	}

	public static BigDecimal toBigDecimal(Float f) {
		return toBigDecimal(f.toString());
	}

	public static void main(String[] args) {
		int success=200;
		int taskCount=37;
		// 200 / 37 = 5.4054..., rounded half-up to 2 places gives 5.41. Widening the float to
		// double then prints the float's nearest value, not exactly 5.41.
		Float ff = divide(success, taskCount, 2, BigDecimal.ROUND_HALF_UP);
		double d = ff.floatValue();
		System.out.println(d);
	}
}
