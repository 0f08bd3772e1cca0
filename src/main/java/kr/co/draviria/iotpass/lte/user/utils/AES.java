/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package kr.co.draviria.iotpass.lte.user.utils;

public class AES {
}
