/*
 * Declares an empty Protocol class with no fields or methods.
 */
package kr.co.draviria.iotpass.lte.user.utils;

public class Protocol {

}
